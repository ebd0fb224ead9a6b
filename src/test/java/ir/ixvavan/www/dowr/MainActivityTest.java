package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.database.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void servers() {
        StandIn.start();
    }

    @Test
    public void startRegistersTheDeviceAndShowsHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView coin = activity.findViewById(R.id.tvCoinDown);
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isChecked3() && coin.getText().length() > 0));
        assertEquals(GameServer.user(AppPreferences.getInstance().getUserId()).coin + "", coin.getText().toString());
        assertEquals(2, activity.viewPager.getCurrentItem());
    }
}
