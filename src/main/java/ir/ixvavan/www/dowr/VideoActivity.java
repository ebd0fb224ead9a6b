/*
 * Streams the video into a full-screen VideoView with playback controls. Any playback error ends
 * the screen after a toast.
 */
package ir.ixvavan.www.dowr;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import ir.ixvavan.www.dowr.Application.DowrActivity;

/**
 * Plays the online video whose address comes in the "url" extra.
 */
public class VideoActivity extends DowrActivity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_video);
        videoView = (VideoView) findViewById(R.id.videoView);
        // MediaController gives the user play, pause and seek controls over the view.
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoActivity.this, "متاسفانه در پخش ویدیو مشکلی پیش آمد . لطفا ارتباط اینترنت خود را بررسی نمایید.", Toast.LENGTH_LONG).show();
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own; finish then closes the screen.
                return true;
            }
        });
        // A network stream needs time to buffer, so the user is asked to wait before playback
        // starts.
        Toast.makeText(this, "لطفا تا شروع ویدیو کمی صبر کنید", Toast.LENGTH_SHORT).show();
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // Calling start right after setVideoURI is allowed; VideoView begins playback once
        // preparation completes.
        videoView.start();
    }
}
