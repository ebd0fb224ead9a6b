/*
 * Robolectric tests of the home activity: it shows the coins the server holds for this device,
 * starts on the middle pager page, switches pages from its icons and the back key, keeps its pages
 * after being recreated, and remembers the sound toggle. StandIn is started before each test, and
 * each check waits until registration or the views it needs are in.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.database.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void servers() {
        // Runs before every test so that registration and the coin lookup can complete.
        StandIn.start();
    }

    @Test
    public void startShowsHomeWithTheServersCoinsAndSwitchesTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationClass);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        TextView coin = activity.findViewById(R.id.tvCoinDown);
        // Waits for registration and for a coin text, which arrives from the server after the
        // screen is shown.
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isDeviceRegistered() && coin.getText().length() > 0));
        assertEquals(GameServer.user(AppPreferences.getInstance().getUserId()).coin + "", coin.getText().toString());
        assertEquals(5, activity.viewPager.getAdapter().getCount());
        // Five pages, and the home page starts on page 2.
        assertEquals(2, activity.viewPager.getCurrentItem());

        activity.findViewById(R.id.ivRoulette).performClick();
        assertEquals(3, activity.viewPager.getCurrentItem());
        // Back goes from page 3 to page 2 instead of leaving.
        activity.onBackPressed();
        assertEquals(2, activity.viewPager.getCurrentItem());

        // recreated, as on a rotation: what is loaded through the adapter reaches the pages shown
        Bundle state = new Bundle();
        // State is saved before the old activity is destroyed, and the new one is built from that
        // state.
        home.saveInstanceState(state).pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup(state);
        // After the restore, the fragments reached through the static adapter are the ones added
        // to the new activity.
        assertTrue(MainActivity.pagerAdapter.getShopFragment().isAdded());
        assertTrue(MainActivity.pagerAdapter.getNewsFragment().isAdded());
    }

    @Test
    public void soundToggleMutesAndIsRemembered() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sound views may not exist at first, so the test waits until they are found.
        assertTrue(StandIn.waitFor(() -> activity.findViewById(R.id.set_sound) != null));
        View soundOff = activity.findViewById(R.id.set_sound_b);
        activity.findViewById(R.id.set_sound).performClick();
        assertFalse(AppPreferences.getInstance().isSoundOn());
        assertEquals(View.VISIBLE, soundOff.getVisibility());

        // A new activity reads the saved setting and shows the sound-off view again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> again.findViewById(R.id.set_sound_b) != null));
        assertEquals(View.VISIBLE, again.findViewById(R.id.set_sound_b).getVisibility());
        // Tapping the sound-off view turns the sound back on and hides that view.
        again.findViewById(R.id.set_sound_b).performClick();
        assertTrue(AppPreferences.getInstance().isSoundOn());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.set_sound_b).getVisibility());
    }
}
