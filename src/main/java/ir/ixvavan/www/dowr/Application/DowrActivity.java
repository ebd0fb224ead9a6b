/*
 * Common base of the app's screens. Its helper is called before setContentView in the subclasses
 * shown and makes the window full screen.
 */
package ir.ixvavan.www.dowr.Application;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Base of the app's screens. setFullScreen hides the status bar and the action bar, as the screens
 * that override it do.
 */
public class DowrActivity extends AppCompatActivity {

    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A theme without an action bar has none to hide.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
