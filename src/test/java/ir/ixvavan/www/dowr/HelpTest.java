/*
 * Robolectric test of the help screen opened from home: its four pager pages, its tab indicator,
 * the help video and its effect on the app's music, and the confirmation dialog that decides
 * whether the help closes. answer() clicks OK, builds the InfoDialog from the intent the help
 * started for a result, and hands that dialog's result back by hand, because separately built
 * activities are not linked. musicPlaying() reads ApplicationClass's static music player by
 * reflection.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import github.chenupt.springindicator.SpringIndicator;
import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.network.ServerSetting;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void servers() {
        // Runs before every test so that the home page can register and load its defaults.
        StandIn.start();
        // Every media source reports a 1000 ms duration and no preparation delay, so the music and
        // the video can prepare on any path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static boolean musicPlaying() {
        // Reads the static field named music by reflection; when it is still unset, the music
        // counts as not playing.
        MediaPlayer music = ReflectionHelpers.getStaticField(ApplicationClass.class, "music");
        return music != null && music.isPlaying();
    }

    /** OK on the help, then the InfoDialog's button `button`: the help gets the dialog's result. */
    static void answer(HelpActivity help, int button) {
        help.findViewById(R.id.ivOk).performClick();
        Intent ask = shadowOf(help).getNextStartedActivityForResult().intent;
        InfoDialog dialog = Robolectric.buildActivity(InfoDialog.class, ask).setup().get();
        assertEquals("اخطار", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString().contains("میخوای دوباره بخونی؟"));
        // Back is ignored: the dialog closes only through one of its buttons.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        // Hands the dialog's result code and intent to the help, which decides whether to stay.
        shadowOf(help).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void helpFromHomeShowsFourPagesAndItsVideoAndClosesOnNo() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        OnlineTest.next(home, HelpActivity.class); // the first start opens it by itself
        // The help's last page ends with defaults.helpNote, so the defaults must have arrived
        // before it is checked.
        assertTrue(StandIn.waitFor(() -> DatabaseHelper.getInstance().getDefaults() != null));
        home.findViewById(R.id.helpIcon).performClick();
        HelpActivity help = OnlineTest.follow(home, HelpActivity.class);

        ViewPager pager = help.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        SpringIndicator indicator = help.findViewById(R.id.indicator);
        assertEquals(4, indicator.getTabs().size());
        indicator.getTabs().get(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        // Waits until a fragment with that title has a view, which is null before the page is
        // created.
        assertTrue(StandIn.waitFor(() -> page(help, "ارسال ویدیو") != null));
        assertTrue(((TextView) page(help, "ارسال ویدیو").findViewById(R.id.tvDescription)).getText().toString()
                .endsWith(DatabaseHelper.getInstance().getDefaults().helpNote));

        // the video, from the server the setting names; the music waits while it plays
        VideoView video = help.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(video);
        // The path is built by ServerSetting.url and contains the host set in the system property
        // named by ServerSetting.PROPERTY.
        assertEquals(ServerSetting.url("http://203.0.113.6:8080/play-video-help"), shadowVideo.getVideoPath());
        assertTrue(shadowVideo.getVideoPath().contains(System.getProperty(ServerSetting.PROPERTY)));
        assertTrue(musicPlaying());
        // Playing the video shows the pause button and stops the music; pausing it shows the play
        // button and restarts the music.
        help.findViewById(R.id.ivPlay).performClick();
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        assertEquals(View.VISIBLE, help.findViewById(R.id.ivPause).getVisibility());
        assertFalse(musicPlaying());
        help.findViewById(R.id.ivPause).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());
        assertEquals(View.VISIBLE, help.findViewById(R.id.ivPlay).getVisibility());
        assertTrue(musicPlaying());

        // Back does not leave the help; it shows a toast pointing to the OK button instead.
        help.onBackPressed();
        assertFalse(help.isFinishing());
        assertEquals("برای رفتن به خانه روی تیک  کلیک کنید", ShadowToast.getTextOfLatestToast());

        // Accepting keeps the help open; cancelling finishes it.
        answer(help, R.id.ivAccept); // read it again: the help stays
        assertFalse(help.isFinishing());
        answer(help, R.id.ivCancel);
        assertTrue(help.isFinishing());
    }

    static View page(Activity help, String title) {
        // Goes through the help's current fragments and matches each one's tvTitle text; returns
        // null when none matches or no fragment has a view yet.
        for (Fragment f : ((HelpActivity) help).getSupportFragmentManager().getFragments())
            if (f.getView() != null && ((TextView) f.getView().findViewById(R.id.tvTitle)).getText().toString().equals(title))
                return f.getView();
        return null;
    }
}
