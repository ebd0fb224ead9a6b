/*
 * Launches one screen outside the normal test run. main runs show through JUnitCore, so
 * Robolectric's runner, native graphics and the 411x731 dp screen apply; it prints each failure's
 * trace and exits with 0 or 1. show starts the servers, builds the activity named by a system
 * property and lets it run for four seconds. It then draws the window to a PNG, prints the visible
 * texts and names any screen started over it.
 */
package ir.ixvavan.www.dowr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's launcher (run on its own by build/start.sh, not a test): starts the stand-in
 * servers, launches an activity (property dowr.activity, MainActivity by default) under Robolectric,
 * lets it settle, writes a screenshot (property dowr.screenshot) and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

    public static void main(String[] args) {
        // Request.method runs only show, under the class's @RunWith and @Config, so the Android
        // environment exists for it.
        Result result = new JUnitCore().run(Request.method(Start.class, "show"));
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        StandIn.start();
        Class<?> screen = Class.forName(System.getProperty("dowr.activity", MainActivity.class.getName()));
        // A named class that does not extend Activity fails at asSubclass with ClassCastException.
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
        long settled = System.currentTimeMillis() + 4000;
        // The condition is only a wall-clock deadline, so waitFor keeps running the looper in 20
        // ms steps for about four seconds. Its result is ignored.
        StandIn.waitFor(() -> System.currentTimeMillis() > settled);
        View root = activity.getWindow().getDecorView();
        // An ARGB_8888 bitmap the size of the decor view. PNG is lossless, so the quality of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("dowr.screenshot", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // peek leaves the intent in the queue, and only the next started intent is reported.
        Intent over = shadowOf(activity).peekNextStartedActivity();
        if (over != null) // a screen of the app, or the platform's (the permission request)
            System.out.println("Opened over it: " + (over.getComponent() != null ? over.getComponent().getShortClassName() : over.getAction()));
    }

    private static void printTexts(View view) {
        // Hidden views are skipped along with all their children, and so are empty texts. The walk
        // is depth-first in child order.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
