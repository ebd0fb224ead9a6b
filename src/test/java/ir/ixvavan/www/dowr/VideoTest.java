/*
 * Robolectric tests for recording a game turn, the videos page's grid of local videos (play, share
 * through a content Uri, delete), sending a local video to the server's contest, and the online
 * videos list. Before each test, servers() runs StandIn.start(), mounts external storage and
 * grants the camera, audio and write permissions. Read permission is granted or refused per test
 * by answerStorageRequest, which replays the page's own permission request. videosPage() chains
 * home setup, waiting for registration, the video icon click and a granted answer, so most tests
 * call it before looking at the grid or list. Local videos are files that video() writes into the
 * DowrVideos folder under Pictures.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Supplier;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.Dialogs.VideoDialog;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;

/** Recording a game, my videos (play, share, delete, contest), online videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * The DowrVideos folder under the public Pictures directory, set in servers(); video() creates
     * files here and the recording test compares parents against it.
     */
    File folder;

    @Before
    public void servers() {
        StandIn.start();
        // As on a device: storage mounted, the public folders (Pictures) inside it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Computed only after the public directory is set, since getExternalStoragePublicDirectory
        // reads that setting; files must land here for the videos page to list them.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DowrVideos");
        // What the games ask for; reading the videos is asked for by the videos page itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the home screen, waits for the device's registration and opens the videos page, its storage request granted. */
    static ActivityController<MainActivity> videosPage() {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Other requests wait until check-user has succeeded (see VolleyManagerTest), so the
        // pages' server data depends on this wait.
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isDeviceRegistered()));
        home.get().findViewById(R.id.ivVideo).performClick();
        // Granting here lets the grid be filled from the folder.
        answerStorageRequest(home.get(), PackageManager.PERMISSION_GRANTED);
        return home;
    }

    /** Answers the videos page's request to read the storage, as the user's choice comes back from the platform. */
    static void answerStorageRequest(MainActivity home, int result) {
        assertTrue(StandIn.waitFor(() -> shadowOf(home).getLastRequestedPermission() != null)); // once the pages are laid out
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Fails unless the page asked for exactly READ_EXTERNAL_STORAGE and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Granting in the shadow application before the callback keeps a later permission check by
        // the page consistent with the result delivered; a denied answer grants nothing.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The activity's callback is called directly with the request's own code, as the platform
        // would do after the user's choice.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void refusingTheStorageRequestListsNoVideoAndSaysSo() throws IOException {
        // A video already exists, so an empty grid afterwards comes from the refusal and not from
        // an empty folder.
        video("VID_1.mp4", 10);
        // Built by hand rather than through videosPage, because that helper always grants.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerStorageRequest(home, PackageManager.PERMISSION_DENIED);
        assertEquals("در دریافت پرمیشن مشکلی بوجود آمد", ShadowToast.getTextOfLatestToast());
        // The adapter may not be set at all after a refusal, so a null adapter counts as zero
        // videos.
        assertEquals(0, grid(home).getAdapter() == null ? 0 : grid(home).getAdapter().getCount());
    }

    static GridView grid(Activity home) {
        return home.findViewById(R.id.gridView);
    }

    /** The file a recording of the given length would leave in the videos folder. */
    File video(String name, int length) throws IOException {
        // Creates DowrVideos and its parents if they are missing; when they exist it does nothing.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes length zero bytes, so File.length() equals length; the contest test relies on
            // this to see 70000 reach the server.
            out.write(new byte[length]);
        }
        return file;
    }

    /** Answers the InfoDialog the activity opened last with its accept button; returns its message. */
    static String accept(Activity from) {
        // Takes and removes the next activity started for a result; if none was started, next is
        // null and the following line throws.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // The dialog runs as its own activity built from the same intent.
        InfoDialog info = Robolectric.buildActivity(InfoDialog.class, next.intent).setup().get();
        info.findViewById(R.id.ivAccept).performClick();
        // receiveResult calls the opener's onActivityResult with the request code recorded in
        // next, together with the dialog's result code and intent.
        shadowOf(from).receiveResult(next.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        return next.intent.getStringExtra("message");
    }

    /** Arms recording on a game screen, starts a turn and pauses it; returns the recorder's file. */
    File recordATurn(Class<? extends Activity> screen, String recorderField) throws IOException {
        Activity game = Robolectric.buildActivity(screen).setup().get();
        // The record button opens an InfoDialog that accept() answers before the turn is started.
        game.findViewById(R.id.ivRecordVideo).performClick();
        accept(game);
        game.findViewById(R.id.btn_shoro).performClick();
        // The recorder is read by reflection from the named field, since the game screens keep it
        // under different names; the supplier reads the field anew on each poll, so a recorder
        // created later is still seen.
        Supplier<MediaRecorder> recorder = () -> ReflectionHelpers.getField(game, recorderField);
        assertTrue(StandIn.waitFor(() -> recorder.get() != null && shadowOf(recorder.get()).getState() == ShadowMediaRecorder.STATE_RECORDING));
        // Only the file name of the recorder's output path is used; the file is made in folder
        // with 100 bytes.
        File recording = video(new File(shadowOf(recorder.get()).getOutputPath()).getName(), 100); // what the camera writes

        // Pausing saves the recording; the saved-video dialog is checked by its message and
        // removed from the queue without being answered.
        game.findViewById(R.id.imagePause).performClick();
        assertEquals("ویدیو شما ذخیره شد .", shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("message"));
        game.onBackPressed();
        game.onBackPressed(); // leaves the game (and ends its clock task)
        return recording;
    }

    @Test
    public void recordedTurnsAreSavedWhereTheVideosPageLooks() throws IOException, InterruptedException {
        // Registers camera 0 as a back camera; the no-camera test below omits this.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Every data source gets a 1000 ms duration and no preparation delay, so any MediaPlayer
        // the game opens can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Gives camera 0 a QUALITY_480P profile for the recorder setup to read.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, 1, 2, 1, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        ActivityController<MainActivity> home = videosPage();
        assertTrue(StandIn.waitFor(() -> DatabaseHelper.getInstance().getCategories().size() > 18)); // the server's lists arrived
        // Category 1 is bought in the seed (see DatabaseHelperTest), so selecting it gives the
        // games playable words.
        DatabaseHelper.getInstance().setCategorySelected("1", true);

        // The first turn is recorded on OnGameActivity; the second, after the player count is set
        // to 6, on OnGamesixActivity.
        assertEquals(folder, recordATurn(OnGameActivity.class, "mRecorder").getParentFile());
        Thread.sleep(1000); // recordings are named by the second
        AppPreferences.getInstance().setPlayerCount(6);
        assertEquals(folder, recordATurn(OnGamesixActivity.class, "mediaRecorder").getParentFile());

        // Pausing and resuming home makes the page list the folder again, now with both
        // recordings, and hide the no-video text.
        home.pause().resume();
        assertEquals(2, grid(home.get()).getAdapter().getCount());
        assertEquals(View.GONE, home.get().findViewById(R.id.txtNoVideo).getVisibility());
    }

    @Test
    public void aTurnWhoseCameraCannotBeSetUpClosesTheGameInsteadOfCrashingIt() throws IOException {
        // Called only for registration and the server's categories; the grid is not used.
        videosPage();
        assertTrue(StandIn.waitFor(() -> DatabaseHelper.getInstance().getCategories().size() > 18));
        DatabaseHelper.getInstance().setCategorySelected("1", true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // this device has no camera
        Activity game = Robolectric.buildActivity(OnGameActivity.class).setup().get();
        game.findViewById(R.id.ivRecordVideo).performClick();
        accept(game);
        game.findViewById(R.id.btn_shoro).performClick();
        // The game is expected to finish itself; an exception thrown out of the click would fail
        // the test instead.
        assertTrue(StandIn.waitFor(game::isFinishing));
    }

    @Test
    public void myVideosPlayShareAndDelete() throws IOException {
        File first = video("VID_1.mp4", 10), second = video("VID_2.mp4", 20);
        ActivityController<MainActivity> controller = videosPage();
        MainActivity home = controller.get();
        GridView grid = grid(home);
        // Both files are listed.
        assertEquals(2, grid.getAdapter().getCount());

        // getView with a null convertView builds a fresh cell for position 0; its play icon starts
        // VideoDialog with the file path in the url extra.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivPlay).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDialog.class.getName(), play.getComponent().getClassName());
        File played = new File(play.getStringExtra("url"));
        // The test does not fix the grid order, so either file is accepted.
        assertTrue(played.equals(first) || played.equals(second));
        VideoDialog dialog = Robolectric.buildActivity(VideoDialog.class, play).setup().get();
        // the preview plays once its surface is there
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The surface callback is called by hand, and the player is then read from the field
        // mediaPlayer.
        dialog.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(dialog, "mediaPlayer")).isPlaying());
        // one the player cannot open shows no preview, and the screen stays
        ShadowMediaPlayer.addException(DataSource.toDataSource(dialog, Uri.fromFile(played)), new IOException("unsupported"));
        dialog.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        assertNull(ReflectionHelpers.getField(dialog, "mediaPlayer"));

        // As the platform does for apps targeting API 24 and up (the manifest says 28): a file:// Uri leaving the app is fatal.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            dialog.findViewById(R.id.ivShare).performClick();
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        // The started activity is a chooser whose EXTRA_INTENT holds the send intent.
        Intent share = shadowOf(dialog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The stream must be a content Uri from the app's FileProvider under its videos path, made
        // readable to the receiver by FLAG_GRANT_READ_URI_PERMISSION.
        assertEquals("content://ir.ixvavan.www.dowr.fileprovider/videos/" + played.getName(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        dialog.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> !played.exists()));
        assertTrue(dialog.isFinishing());

        controller.pause().resume();
        // The grid captured earlier is reused; after the resume its adapter counts the one file
        // left.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aContestEntryReachesTheServerOnce() throws IOException {
        video("VID_contest.mp4", 70000);
        MainActivity home = videosPage().get();
        // Position 0 is the only file, the 70000-byte one.
        grid(home).getAdapter().getView(0, null, grid(home)).findViewById(R.id.ivPlay).performClick();
        VideoDialog dialog = Robolectric.buildActivity(VideoDialog.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The server-side user is looked up by the id stored at registration, and the count of its
        // videos before joining is kept.
        GameServer.User user = GameServer.user(AppPreferences.getInstance().getUserId());
        int entries = user.videos.size();

        dialog.findViewById(R.id.ivJoin).performClick();
        // Joining first asks for confirmation; accept() answers it and returns its non-empty
        // message.
        assertFalse(accept(dialog).isEmpty());
        // Waits for a dialog started with request code 3004, which carries the server's answer.
        assertTrue(StandIn.waitFor(() -> shadowOf(dialog).peekNextStartedActivityForResult() != null
                && shadowOf(dialog).peekNextStartedActivityForResult().requestCode == 3004)); // the server's answer
        assertEquals("تبریک", shadowOf(dialog).getNextStartedActivityForResult().intent.getStringExtra("title"));
        assertEquals(entries + 1, user.videos.size());
        // The server stores an entry as name:size, so 70000 shows that the file's full length was
        // counted.
        assertEquals("VID_contest.mp4:70000", user.videos.get(entries));

        // A second join at once starts a dialog with request code 4000 and adds no entry, so a
        // video enters the contest only once.
        dialog.findViewById(R.id.ivJoin).performClick();
        assertEquals(4000, shadowOf(dialog).getNextStartedActivityForResult().requestCode);
        assertEquals(entries + 1, user.videos.size());
    }

    @Test
    public void onlineVideosPlayAndShare() {
        MainActivity home = videosPage().get();
        RecyclerView list = home.findViewById(R.id.listView);
        // The online list is filled from the server with three items; the empty-list text is
        // hidden.
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        assertEquals(View.GONE, home.findViewById(R.id.tvNoVideoOnline).getVisibility());
        // Creating and binding a view holder directly gives a row whose buttons can be clicked
        // without any layout pass.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);

        row.itemView.findViewById(R.id.ivPlay).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        // The first online item plays from a url ending in /video/1.
        assertTrue(play.getStringExtra("url").endsWith("/video/1"));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        // VideoActivity passes that same url to its VideoView, read back through the shadow.
        assertEquals(play.getStringExtra("url"), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());

        row.itemView.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text starts with the video's url; anything after it is not checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(play.getStringExtra("url")));
    }
}
