/*
 * Drives the home page through Robolectric against the GameServer that StandIn starts, checking
 * the roulette's free and ad-paid spins, the free-coin offers and the daily reminder alarm. Each
 * test starts home under its own Build.SERIAL, so the server keeps a separate user and a separate
 * free spin of the day for it. me() reads that user's coins from the server and stored() reads the
 * app's local copy, and the spin helpers compare the two. The helpers must run in order: freeSpin
 * opens the roulette tab, pullLever drags the lever, and spinToTheEnd waits for the reward, then
 * advances the looper clock until the tabs are enabled again, which is how the tests tell that the
 * wheel has stopped.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.tapsell.sdk.Tapsell;

/** The roulette page, the home page's free-coin offers and the daily free-coin reminder. */
@RunWith(RobolectricTestRunner.class)
public class RouletteTest {

    /**
     * Runs before every test, so each one starts with the servers up and fresh app singletons.
     * MediaInfo takes a duration and a preparation delay: 3,600,000 ms is one hour, and 0 lets
     * prepare finish at once.
     */
    @Before
    public void servers() throws ReflectiveOperationException {
        StandIn.start();
        // Sounds that outlast a test: past its end the shadow player replays a looping sound for ever at one clock time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Both ad flags are true by default; the ad-failure test changes them for each pull.
        Tapsell.answerForTest(true, true);
    }

    /** Home started on a device of its own (the server keeps a user, and its free spin of the day, a device). */
    private static ActivityController<MainActivity> home(String device) {
        // The serial is what the app sends as its device, so a new value gets a new server-side
        // user. Reusing a value, as the offers test does, brings back the same user and its coins.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", device);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // StandIn.waitFor runs the looper while it polls, so the server's replies are delivered.
        // The page counts as ready once the coin counter has text and tv_message is in the view
        // tree.
        assertTrue(StandIn.waitFor(() -> home.get().coinDownText.length() > 0 && home.get().findViewById(R.id.tv_message) != null));
        return home;
    }

    private static GameServer.User me() {
        // The server's record for the user id the app saved, so coin checks use the server's own
        // count.
        return GameServer.user(AppPreferences.getInstance().getUserId());
    }

    private static String stored() {
        // The count the app keeps in its own database, as a String. Callers compare it with the
        // server's int turned into text.
        return DatabaseHelper.getInstance().getUser().coin;
    }

    /** Drags the lever down, as a finger would. */
    private static void pullLever(MainActivity activity) {
        View lever = activity.findViewById(R.id.iv_daste_roulette);
        // Down at (10,10), a move 50 pixels lower to (10,60), then up there, so the three events
        // form one drag. Each event has down time and event time 0 and no meta state.
        lever.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lever.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 60, 0));
        lever.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 60, 0));
    }

    /** After a pull: the server's reward stored, then the wheel's clock run until the tabs are free again. */
    private static void spinToTheEnd(MainActivity activity, int coinBefore) {
        // The shop tab is disabled while the wheel turns, so a disabled tab right after the pull
        // shows the pull was taken.
        assertFalse(activity.findViewById(R.id.ivShop).isEnabled());
        // The server must have added coins, and the app's database must hold the same count, which
        // shows the reward reply was stored.
        assertTrue(StandIn.waitFor(() -> me().coin > coinBefore && stored().equals(me().coin + "")));
        // At most 1200 steps of 50 ms, one minute of looper clock, for the wheel's animation to
        // end and re-enable the tabs.
        for (int i = 0; i < 1200 && !activity.findViewById(R.id.ivShop).isEnabled(); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.findViewById(R.id.ivShop).isEnabled());
        assertEquals(me().coin + "", activity.coinDownText.getText().toString());
    }

    /** The first spin of a day: free. */
    private static void freeSpin(MainActivity activity) {
        // The message tells which kind of spin the next pull gives. Before the first pull of the
        // day it must be the free-spin text.
        activity.findViewById(R.id.ivRoulette).performClick();
        TextView message = activity.findViewById(R.id.tv_message);
        assertTrue(StandIn.waitFor(() -> message.getText().toString().equals("یک دور رایگان بچرخون")));
        int before = me().coin;
        pullLever(activity);
        spinToTheEnd(activity, before);
        // Once the free spin is used, the message changes to the video offer that the next pull
        // asks for.
        assertEquals("یک ویدیو ببین و رایگان بچرخون", message.getText().toString());
    }

    @Test
    public void freeSpinThenASpinAfterARewardedAd() {
        ActivityController<MainActivity> home = home("roulette-spins");
        MainActivity activity = home.get();
        freeSpin(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view then holds the page plus one overlay. A count of 2 shows the burst was
        // added on top.
        assertEquals("a coin burst over the page", 2, content.getChildCount());

        int before = me().coin;
        pullLever(activity);
        // The second pull asks for an ad, and this toast is shown while the ad loads.
        assertTrue(StandIn.waitFor(() -> "لطفا تا بارگذاری ویدیو صبر کنید".equals(ShadowToast.getTextOfLatestToast())));
        // Delivers the ad's queued answer on the main looper before the activity goes through
        // pause and resume.
        shadowOf(Looper.getMainLooper()).idle();
        home.pause().resume(); // back from the ad's own screen
        // The ad's reward must spin the wheel and raise the coins, just as the free spin did.
        spinToTheEnd(activity, before);
    }

    @Test
    public void anAdThatFailsOrIsNotWatchedToTheEndLeavesTheLeverAndTabsWorking() {
        MainActivity activity = home("roulette-ads").get();
        freeSpin(activity);
        int before = me().coin;
        // Two failing answers in turn: first flag false, then first flag true with the second
        // false. Either way the pull disables the tabs, and the app must enable them again without
        // giving coins.
        for (boolean available : new boolean[]{false, true}) {
            Tapsell.answerForTest(available, false);
            pullLever(activity);
            assertFalse("the lever took the pull", activity.findViewById(R.id.ivShop).isEnabled());
            assertTrue(StandIn.waitFor(() -> activity.findViewById(R.id.ivShop).isEnabled()));
        }
        // A third pull after both failures must still be taken. The failed ads added nothing to
        // the server's count.
        pullLever(activity);
        assertFalse("the lever still takes a pull", activity.findViewById(R.id.ivShop).isEnabled());
        assertEquals(before, me().coin);
    }

    @Test
    public void aRewardThatAnswersAfterTheWheelStoppedStillFreesTheLever() {
        MainActivity activity = home("roulette-late").get();
        activity.findViewById(R.id.ivRoulette).performClick();
        TextView message = activity.findViewById(R.id.tv_message);
        assertTrue(StandIn.waitFor(() -> message.getText().toString().equals("یک دور رایگان بچرخون")));
        View lever = activity.findViewById(R.id.iv_daste_roulette);
        // Inside the lock the loop advances the clock just as spinToTheEnd does, so the wheel's
        // animation ends before any reward arrives.
        synchronized (GameServer.class) { // the server holds its answer until the wheel has stopped
            pullLever(activity);
            for (int i = 0; i < 1200 && !activity.findViewById(R.id.ivShop).isEnabled(); i++)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The wheel has stopped, but the lever stays disabled because the reward reply is
            // still held.
            assertFalse(lever.isEnabled());
        }
        // Leaving the block lets the reply through. Only then is the lever enabled, and the
        // message moves on to the video offer, as after a normal free spin.
        assertTrue(StandIn.waitFor(lever::isEnabled));
        assertEquals("یک ویدیو ببین و رایگان بچرخون", message.getText().toString());
    }

    @Test
    public void freeCoinOffersInstagramThenTheAdAddTheirCoins() {
        ActivityController<MainActivity> home = home("free-offers");
        MainActivity activity = home.get();
        // Offers rotate from one start to the next; on this user's first start it is the Instagram
        // page.
        assertEquals("پیج اینستاگرام", ((TextView) activity.findViewById(R.id.offerText)).getText().toString());
        int before = me().coin;
        activity.findViewById(R.id.offerLayout).performClick();
        // Of all the intents the click started, the last ACTION_VIEW one is the page that was
        // opened.
        Intent page = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (Intent.ACTION_VIEW.equals(i.getAction()))
                page = i;
        assertEquals("http://instagram.com/example.page", page.getDataString());
        // The click alone adds 20 coins, on the server and in the database, before the user
        // returns.
        assertTrue(StandIn.waitFor(() -> me().coin == before + 20 && stored().equals(me().coin + "")));
        home.pause().resume(); // back from Instagram
        // After returning, home shows the 20-coin toast and the updated counter.
        assertEquals("20 سکه رایگان گرفتید.", ShadowToast.getTextOfLatestToast());
        assertEquals(me().coin + "", activity.coinDownText.getText().toString());

        for (int start = 0; start < 3; start++) // the offers of the next three starts (Telegram, invite, add word)
            AppPreferences.getInstance().nextFreeOfferNumber();
        // Three more offer steps make this the fifth start, which offers the video. The same
        // serial brings back the same user, so totals build on before + 20.
        ActivityController<MainActivity> fifth = home("free-offers");
        assertEquals("تماشای ویدیو", ((TextView) fifth.get().findViewById(R.id.offerText)).getText().toString());
        fifth.get().findViewById(R.id.offerLayout).performClick();
        // The video offer adds 10, for before + 30 in all. The ad answer is still both flags true
        // from the @Before.
        assertTrue(StandIn.waitFor(() -> me().coin == before + 30 && stored().equals(me().coin + "")));
        fifth.pause().resume(); // back from the ad
        assertEquals("10 سکه رایگان گرفتید.", ShadowToast.getTextOfLatestToast());
        assertEquals(me().coin + "", fifth.get().coinDownText.getText().toString());
    }

    @Test
    public void dailyReminderNotifiesAndOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No activity is started in this test, so the alarm must already be set once @Before has
        // run. It must repeat every AlarmManager.INTERVAL_DAY (86,400,000 ms).
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Fires the alarm's PendingIntent as the system would, then idles the looper so the
        // notification gets posted.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken as the reminder.
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        // From Android 8 (API 26) a notification outside a channel of the app is dropped.
        assertTrue(reminder.getChannelId() != null && manager.getNotificationChannel(reminder.getChannelId()) != null);
        // Tapping the reminder must open MainActivity.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
