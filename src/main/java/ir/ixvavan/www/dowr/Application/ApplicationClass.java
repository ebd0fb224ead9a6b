/*
 * Holds process-wide state in statics: the application context, set in onCreate, and one shared
 * MediaPlayer. The player is created on the first playMusic that has sound on and lives until
 * releaseMusic. Screens call activityResumed and activityPaused so the music follows whichever
 * screen is in front. stopMusic rewinds and keeps the player; releaseMusic frees it, so the next
 * playMusic creates a new one.
 */
package ir.ixvavan.www.dowr.Application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.ixvavan.www.dowr.GetCoin.FreeCoinAlarm;
import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;

/**
 * The application: start-up (settings, database, image loader, the daily free-coin reminder) and
 * the background music that the screens play and pause.
 */
public class ApplicationClass extends Application {
    /**
     * Null until onCreate runs, so both getters return null before then.
     */
    private static Context context;
    private static MediaPlayer music;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // playMusic reads AppPreferences.getInstance, so the settings are set up here before any
        // screen can play music.
        AppPreferences.init(this);
        DatabaseHelper.initialize(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        // The reminder fires a day after the last start, then daily; each start replaces it.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 and the same intent give an equal PendingIntent on every start, and that
        // equality is what lets the new alarm replace the old one.
        PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, FreeCoinAlarm.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The alarm is inexact, so the system may shift delivery to batch it with others.
        // RTC_WAKEUP counts in wall-clock time and wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, reminder);
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Returns the same context as getAppContext.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Plays the looping music unless the sound is off in the settings.
     */
    public static void playMusic() {
        if (!AppPreferences.getInstance().isSoundOn())
            return;
        if (music == null) {
            music = MediaPlayer.create(context, R.raw.music);
            // create returns null when the resource cannot be prepared; music then stays null and
            // a later call tries again.
            if (music == null)
                return;
            music.setLooping(true);
        }
        // start is skipped while the track is already playing, so a resumed screen continues it
        // where it is.
        if (!music.isPlaying())
            music.start();
    }

    public static void pauseMusic() {
        if (music != null && music.isPlaying())
            music.pause();
    }

    /**
     * Pauses and rewinds, so the next playMusic starts from the beginning.
     */
    public static void stopMusic() {
        if (music != null) {
            pauseMusic();
            // Rewinds after pausing; because the player is kept, playMusic restarts from 0 without
            // creating a new one.
            music.seekTo(0);
        }
    }

    public static void releaseMusic() {
        if (music != null) {
            music.release();
            // Cleared after release, so playMusic builds a new player instead of using the
            // released one.
            music = null;
        }
    }

    /**
     * activityPaused and activityResumed only pause and play; the player stays in place as screens
     * change.
     */
    public static void activityPaused() {
        pauseMusic();
    }

    public static void activityResumed() {
        playMusic();
    }
}
