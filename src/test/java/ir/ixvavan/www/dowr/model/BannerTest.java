package ir.ixvavan.www.dowr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.ixvavan.www.dowr.R;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void categoryImageResolvesToAppDrawableAndUrlStays() {
        Context context = RuntimeEnvironment.getApplication();
        Banner seeded = new Banner(context, "1", "name", "ashiamanzel.drawable", false, false, "1", true);
        // The expected value is built from the generated R id, so it holds whatever number the
        // build assigns to that drawable.
        assertEquals("drawable://" + R.drawable.ashiamanzel, seeded.imageUrl);

        Banner remote = new Banner(context, "20", "name", "http://host/img/x.png", false, false, "0", true);
        assertEquals("http://host/img/x.png", remote.imageUrl);
        assertTrue("a grade of 0 locks the tile", remote.isLocked);
    }
}
