/*
 * Previews one recorded video, whose path arrives in the intent's "url" extra, and lets the user
 * delete it, share it or send it to a contest. initViews sizes the border and the TextureView from
 * the first frame's aspect ratio and wires the three buttons. Playback starts only once the
 * TextureView reports its surface, and the MediaPlayer is paused, resumed and released with the
 * activity and the surface. Joining goes through InfoDialog: a confirmed result with
 * contestRequestCode comes back in onActivityResult, which uploads the file as multipart data and,
 * on success, records the file name in DatabaseHelper so the join button refuses that video later.
 */
package ir.ixvavan.www.dowr.Dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.FontUtil.FontSpannableUtil;
import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.camera.DeviceUtils;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.network.ApiEndpoints;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDialog extends DowrActivity implements TextureView.SurfaceTextureListener {

    /**
     * Filled from the intent in initViews; delete, share and upload each build a new File from
     * this path.
     */
    String videoPath = "";
    MediaPlayer mediaPlayer;
    ImageView shareButton;
    ImageView deleteButton;
    ImageView joinButton;
    /**
     * Its name is the key stored for a contest entry and checked by the join button; its length is
     * the divisor for upload progress.
     */
    File videoFile;
    TextView progressText;
    ProgressBar progressBar;
    int counter = 0;
    ImageView borderView;
    private TextureView videoView;
    private int contestRequestCode = 3000;

    String logTag = "tag";

    /**
     * The intent must carry the url extra: a null path makes the File constructor throw a
     * NullPointerException before any view is set up.
     */
    private void initViews() {
        videoPath = getIntent().getStringExtra("url");
        videoFile = new File(videoPath);

        videoView = (TextureView) findViewById(R.id.videoView);
        borderView = (ImageView) findViewById(R.id.borderVideo);

        // A frame is read only to learn the video's shape; any failure, including a null frame
        // from getFrameAtTime, drops to the catch and keeps the square border.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            retriever.setDataSource(videoFile.getAbsolutePath());
            Bitmap image = retriever.getFrameAtTime();
            int height = image.getHeight();
            int width = image.getWidth();

            if(width != height){
                borderView.setImageResource(R.drawable.vl_back_videos_rect);
                ViewGroup.LayoutParams borderParams = borderView.getLayoutParams();
                // The border width is a fixed 335dp height scaled by the frame ratio. On a
                // density-2.0 screen with a 1280x720 frame: 670 px times 1.778 is about 1191.1,
                // floored to 1191. The video view is then made 9dp smaller in both width and
                // height so the border frames it.
                borderParams.width = (int) Math.floor(dpToPx(335) * ((float)width/height));
                borderView.setLayoutParams(borderParams);

                ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
                videoParams.width = borderParams.width - dpToPx(9);
                videoParams.height = borderParams.height - dpToPx(9);
                videoView.setLayoutParams(videoParams);
            }

        }catch (Exception e) {
            // keep the default square border if the frame cannot be read
        }
        // Release sits outside the first try, so it runs even when reading the frame failed; any
        // error it raises is ignored.
        try {
            retriever.release();
        } catch (Exception ignored) {
        }

        progressText = (TextView) findViewById(R.id.tvProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        joinButton = (ImageView) findViewById(R.id.ivJoin);
        // Playback does not start here; it waits for onSurfaceTextureAvailable once the view has a
        // surface.
        videoView.setSurfaceTextureListener(this);

        deleteButton = (ImageView) findViewById(R.id.ivDelete);
        shareButton = (ImageView) findViewById(R.id.ivShare);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The font is loaded from assets on each tap, only to style the confirmation
                // message.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Bahij_Myriad_Arabic-Bold.ttf");
                new AlertDialog.Builder(VideoDialog.this)
                        .setTitle("")
                        .setMessage(FontSpannableUtil.createSpannable(typeface, "آیا مطمئن هستید ؟ "))
                        .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On a successful delete, MainActivity.videosChanged is set and the
                                // screen closes. On failure, the screen stays open.
                                File fileToDelete = new File(videoPath);
                                if(fileToDelete.delete()){
                                    MainActivity.videosChanged = true;
                                    Toast.makeText(VideoDialog.this, "ویدیو حذف شد", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                                else{
                                    Toast.makeText(VideoDialog.this, "مشکلی در پاک کردن ویدیو پیش آمد", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).show();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is shared as a content URI under the authority made of the package name
                // plus .fileprovider; getUriForFile needs that provider declared in the manifest
                // and the path within its configured folders.
                Uri videoUri = FileProvider.getUriForFile(VideoDialog.this, getPackageName() + ".fileprovider", new File(videoPath));
                DeviceUtils.shareVideo(VideoDialog.this, videoUri);
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the file name, not the full path, matching what saveContestUrl stores
                // after a successful upload.
                boolean registered = DatabaseHelper.getInstance().hasContestUrl(videoFile.getName());
                if(registered){
                    InfoDialog.show(VideoDialog.this, 4000, "خطا", "این ویدیو قبلا در مسابقه شرکت کرده است");
                }
                else{
                    String message = "ویدیو خود را به ما ارسال کنید . ویدیو شما در صورت تایید در پیج اینستاگرام دور قرار داده خواهد شد";
                    // contestRequestCode ties this dialog's result to the upload in onActivityResult. The
                    // error dialog above uses 4000, so confirming it starts nothing.
                    InfoDialog.show(VideoDialog.this, contestRequestCode, "مسابقه", message);
                }
            }
        });
    }

    /**
     * Converts density-independent pixels to device pixels, truncating: 9dp on a density-2.0
     * screen gives 18.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Hides the status bar with a window flag and then the action bar; when the theme has no
     * action bar, getSupportActionBar returns null and the catch absorbs the resulting exception.
     */
    @Override
    public void setFullScreen(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try{
            getSupportActionBar().hide();
        }catch (Exception e){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the contest dialog started with this.contestRequestCode uploads. The
        // join button stays disabled until a response or an error arrives, so a second upload
        // cannot start meanwhile.
        if(requestCode == this.contestRequestCode && resultCode == Activity.RESULT_OK){
            try {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                joinButton.setEnabled(false);
                // Sends the stored user id and the video file as multipart fields user_id and
                // video, tagged upload and at high priority.
                AndroidNetworking.upload(ApiEndpoints.setVideoUrl)
                        .addMultipartParameter("user_id",AppPreferences.getInstance().getUserId())
                        .addMultipartFile("video",new File(videoPath))
                        .setTag("upload")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setUploadProgressListener(new UploadProgressListener() {
                            @Override
                            public void onProgress(long bytesUploaded, long totalBytes) {
                                // Percent of the file's length sent so far, truncated: 2,500,000
                                // of 10,000,000 bytes gives 25. Reaching 100 means the file has
                                // gone out but the server has not answered yet, hence the
                                // wait-for-processing notice.
                                int progress = (int)(((float)bytesUploaded / (float)videoFile.length()) * 100);
                                progressBar.setProgress(progress);
                                progressText.setText(progress + " درصد");
                                if(progress == 100){
                                    Toast.makeText(VideoDialog.this,"ویدیو بارگذاری شد. لطفا تا پردازش کمی صبر کنید", Toast.LENGTH_SHORT).show();
                                    Toast.makeText(VideoDialog.this,"ویدیو بارگذاری شد. لطفا تا پردازش کمی صبر کنید", Toast.LENGTH_LONG).show();
                                }
                            }
                        }).getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Records this file name as entered, which the join button checks
                            // before offering the contest again.
                            DatabaseHelper.getInstance().saveContestUrl(videoFile.getName());
                            progressBar.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                            joinButton.setEnabled(true);
                            // 3004 differs from contestRequestCode, so closing the result dialog does not
                            // start another upload.
                            InfoDialog.show(VideoDialog.this, 3004, response.getString("title"), response.getString("description"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // Hides the progress views and re-enables the join button so the user can
                        // try again; nothing is recorded.
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        joinButton.setEnabled(true);
                        InfoDialog.show(VideoDialog.this, 3004, "خطا", "متاسفانه در آپلود فایل مشکلی پیش آمد . لطفا اینترنت خود را بررسی نمایید");
                    }
                });
            }
            catch (Exception ex){
                // A failure while building or starting the request is shown as a toast with the
                // exception message.
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stops and releases the player before closing; setting it to null keeps onPause and
     * onSurfaceTextureDestroyed from touching a released player.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_dialog);
        initViews();
        // Applied after initViews, once the layout and its views already exist.
        setFullScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mediaPlayer != null){
            // pause rather than stop so that onResume can start playback again
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mediaPlayer != null){
            mediaPlayer.start();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            mediaPlayer = MediaPlayer.create(VideoDialog.this, Uri.fromFile(videoFile));
            // create() gives null for a file the player cannot open; the screen then shows no preview.
            if (mediaPlayer == null)
                return;
            mediaPlayer.setLooping(true);
            Surface videoSurface = new Surface(surface);
            mediaPlayer.setSurface(videoSurface);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // create() hands back a player that is already prepared, so the preview starts here.
            mediaPlayer.start();
        }
        catch (IllegalArgumentException e) {
            Log.d(logTag, e.getMessage());
        } catch (SecurityException e) {
            Log.d(logTag, e.getMessage());
        } catch (IllegalStateException e) {
            Log.d(logTag, e.getMessage());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

    /**
     * The player goes with its surface, and a surface made anew gets a new one. Returning true lets
     * the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
}
