/*
 * Robolectric tests of what MainActivity fetches and shows at start-up, run against GameServer.
 * Some tests change GameServer's static fields (latestVersion, down, refused) and restore them in
 * finally. Server answers arrive asynchronously, so assertions wait through StandIn.waitFor on
 * something each answer changes: a count, a view's visibility or a table row. Started screens are
 * read from the activity's shadow, which records each startActivity intent in order.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Set;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.network.VolleyManager;

/** Device registration, the feeds (news, coin packages, online videos, defaults), update prompt, word levels. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @Before
    public void servers() throws ReflectiveOperationException {
        StandIn.start();
    }


    /** The launcher activity, run until its first frame has laid out the pager's pages. */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // pagerAdapter is static on MainActivity, so it refers to the adapter of the activity
        // built last.
        assertTrue(StandIn.waitFor(() -> MainActivity.pagerAdapter.getShopFragment().getView() != null));
        return activity;
    }

    /** Whether the screens started since the last look include the "needs internet" info dialog. */
    static boolean askedForInternet(MainActivity activity) {
        boolean asked = false;
        // getNextStartedActivity removes each intent it returns, so one call sees only the screens
        // started since the previous call. asked is true if any of them matches.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            asked |= i.getComponent() != null && InfoDialog.class.getName().equals(i.getComponent().getClassName())
                    && "برای مشاهده اطلاعات این صفحه نیاز به اینترنت است".equals(i.getStringExtra("message"));
        return asked;
    }

    /** A first start, waited for until check-user has answered: later starts are registered ones. */
    static MainActivity register() {
        MainActivity activity = start();
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isDeviceRegistered()));
        return activity;
    }

    static long wordLevels() {
        // Counts the rows of word_levels; the upload tests wait for it to reach 0.
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "word_levels");
    }

    @Test
    public void firstStartRegistersAndFillsNewsShopVideosAndDefaults() {
        MainActivity activity = start();
        MainActivity.MainPagerAdapter pages = MainActivity.pagerAdapter;
        RecyclerView videos = pages.getVideoFragment().getView().findViewById(R.id.listView);
        GridView shop = pages.getShopFragment().getView().findViewById(R.id.gridShop);
        // One wait covers all four feeds, since they answer in no fixed order: 2 news items, 3
        // videos, 6 shop cards and a saved defaults row.
        assertTrue(StandIn.waitFor(() -> DatabaseHelper.getInstance().getDefaults() != null && pages.getNewsFragment().getNewsCount() == 2
                && videos.getAdapter().getItemCount() == 3 && shop.getAdapter().getCount() == 6));
        String id = AppPreferences.getInstance().getUserId();
        // The coin view shows, as text, the coin count GameServer holds for this user.
        assertEquals(GameServer.user(id).coin + "", ((TextView) activity.findViewById(R.id.tvCoinDown)).getText().toString());
        // giftCoins is taken from the moaref_coin_to column of the defaults.
        assertEquals("100", DatabaseHelper.getInstance().getDefaults().giftCoins);
        // get-category was asked before check-user had answered: sent once it had, it brought the server's 18th list
        assertTrue(DatabaseHelper.getInstance().getCategories().stream().anyMatch(c -> c.title.equals("18")));
        // the two built-in cards, then the packages (the banner package leaves the grid)
        View card = shop.getAdapter().getView(3, null, shop);
        assertEquals("500", ((TextView) card.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("10000", ((TextView) card.findViewById(R.id.tvPrice2)).getText().toString());
        assertEquals("16%", ((TextView) card.findViewById(R.id.tvOff)).getText().toString());
        // With the feeds loaded, opening the shop starts no internet prompt.
        activity.findViewById(R.id.ivShop).performClick();
        assertFalse(askedForInternet(activity));
    }

    @Test
    public void registeredStartPromptsUpdateOnlyAboveVersion11() {
        // A first run registers, so the start() calls below take the registered path, which asks
        // for the version.
        register();
        // its upload is sent after get-version: once the rows are gone, the version has been answered
        DatabaseHelper.getInstance().saveWordLevel("مبل", "1", "4", "2");
        // The server's version 11 is not above the app's, so no prompt dialog appears.
        MainActivity same = start();
        assertTrue(StandIn.waitFor(() -> wordLevels() == 0));
        // Checked only after the rows have gone, when the version answer has already been handled.
        assertNull(ShadowDialog.getLatestDialog());

        // A static on GameServer, so the finally below puts 11 back for the tests that follow.
        GameServer.latestVersion = 12;
        try {
            MainActivity newer = start();
            assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            // The message quotes the version number the server gave.
            assertEquals("نسخه 12 بازی آماده است", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertFalse(newer.isFinishing()); // mforce 0: "never mind" only closes the prompt
            // The earlier activity is checked too: pressing the button must end neither screen.
            assertFalse(same.isFinishing());
        } finally {
            GameServer.latestVersion = 11;
        }
    }

    @Test
    public void registeredStartUploadsWordLevelsAndDeletesThem() {
        register();
        // The third argument is the time the uploaded report must carry, "12".
        DatabaseHelper.getInstance().saveWordLevel("یخچال", "0", "12", "3");
        start();
        // The table being empty shows the upload has gone out and the rows have been removed.
        assertTrue(StandIn.waitFor(() -> wordLevels() == 0));
        GameServer.User user = GameServer.user(AppPreferences.getInstance().getUserId());
        // The newest entry in the user's reports on GameServer is the one this start sent.
        String sent = user.reports.get(user.reports.size() - 1).toString();
        // The JSON text is also the failure message, so a mismatch shows what was actually sent.
        assertTrue(sent, sent.contains("\"word\":\"یخچال\"") && sent.contains("\"time\":\"12\""));
    }

    @Test
    public void newsBadgeCountsUnseenNewsAndOpeningTheNewsPageMarksThemSeen() {
        MainActivity activity = start();
        TextView badge = activity.findViewById(R.id.tvNewsCount);
        // The badge appears once the news has loaded unseen; it reads 2, the number of news items
        // the server gives.
        assertTrue(StandIn.waitFor(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivNewsCountBg).getVisibility());

        activity.findViewById(R.id.ivNews).performClick();
        // ivNews moves the pager to page 4. Opening it hides the badge and marks every news item
        // seen in the database.
        assertEquals(4, activity.viewPager.getCurrentItem());
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, DatabaseHelper.getInstance().getUnseenNewsCount());
        // The news is already stored, so the page shows it without the internet prompt.
        assertFalse(askedForInternet(activity));
        ListView list = MainActivity.pagerAdapter.getNewsFragment().getView().findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("لیست پوشاک اضافه شد", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        // The time is relative to now, so only the ending is checked, whatever the item's age in
        // days.
        assertTrue(((TextView) row.findViewById(R.id.txtTime)).getText().toString().endsWith(" روز پیش"));
    }

    @Test
    public void serverDownDoesNotCrashAndShopAndNewsAskForInternet() {
        // Marked registered so that no check-user request is made; the seven requests counted
        // below are the rest.
        AppPreferences.getInstance().markDeviceRegistered(); // registered: check-user is not asked
        // refused counts the requests the down server turned away; it is reset so this test counts
        // from 0.
        GameServer.refused = 0;
        GameServer.down = true;
        try {
            MainActivity activity = start();
            // categories, words, news, shop, videos, defaults, version: each refused, and its error delivered to the app
            RequestQueue queue = ReflectionHelpers.<VolleyManager>getStaticField(VolleyManager.class, "instance").getRequestQueue();
            // The queue's private set of in-flight requests, read by reflection; it becomes empty
            // once every request's error has been handled.
            Set<?> inFlight = ReflectionHelpers.getField(queue, "mCurrentRequests");
            assertTrue(StandIn.waitFor(() -> GameServer.refused >= 7 && inFlight.isEmpty()));
            // Called only to drain the intents started during start-up, so the checks below see
            // just what the clicks start.
            askedForInternet(activity);
            activity.findViewById(R.id.ivShop).performClick();
            // With no data from the server, the shop shows the internet prompt.
            assertTrue(askedForInternet(activity));
            activity.findViewById(R.id.ivNews).performClick();
            assertTrue(askedForInternet(activity));
        } finally {
            // Restored even when an assertion fails, because down is static and would break the
            // tests that follow.
            GameServer.down = false;
        }
    }
}
