/*
 * Inflates every file in the app's layout folder with the app theme, after the font cache has been
 * set up, and fails with the name of any layout that throws while inflating.
 */
package ir.ixvavan.www.dowr;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.ixvavan.www.dowr.FontUtil.TypefaceCache;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout of the app (src/main/res/layout) inflates, with its views, fonts and drawables. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Fills the font cache from the assets before any layout inflates.
        TypefaceCache.init(context.getAssets());
        LayoutInflater inflater = LayoutInflater.from(context);
        // A relative path, read from the test's working directory.
        String[] files = new File("src/main/res/layout").list();
        // Keeps a missing or wrong folder from passing with nothing inflated.
        assertTrue(files.length >= 50);
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                // Looks up the R.layout field by file name; a file with no such field throws
                // NoSuchFieldException, which the catch below does not wrap.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                throw new AssertionError(name, e);
            }
        }
    }
}
