/*
 * Checks the shop tab and the full-version restore through Robolectric, against GameServer and the
 * IabHelper market. openShop starts home under its own Build.SERIAL, waits for the shop grid, the
 * shop fragment's coin text and the home coin counter to fill, then selects the shop tab. cell
 * finds a package by the count it shows, and started takes the newest matching intent from the
 * activity's queue. IabHelper.ownForTest sets which SKUs count as bought, so a purchase adds coins
 * only after that call for its SKU. The dialogs are activities, so each test builds them from the
 * intent the previous screen started and hands results back itself.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a.IabHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.Dialogs.CategoryDialog;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.Dialogs.PlayerNameDialog;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.Banner;
import ir.ixvavan.www.dowr.network.ApiEndpoints;

/** The shop page (coin packages, referral code, special banner) and the full-version restore. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Runs before every test, so each one has fresh app singletons and the servers up.
     */
    @Before
    public void servers() throws ReflectiveOperationException {
        StandIn.start();
    }

    /** Home started on a device of its own (the server keeps a user a device), its shop filled, then the shop tab. */
    private static MainActivity openShop(String device) {
        // A new serial is a new server user, so each test's coin counts start from that user's own
        // total.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", device);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> activity.findViewById(R.id.gridShop) != null));
        GridView grid = activity.findViewById(R.id.gridShop);
        // The shop fragment's tvCoinDown, read through the static pagerAdapter.
        TextView reward = MainActivity.pagerAdapter.getShopFragment().getView().findViewById(R.id.tvCoinDown);
        assertTrue(StandIn.waitFor(() -> grid.getChildCount() > 5 && reward.length() > 0 && activity.coinDownText.length() > 0));
        // The tab is selected last, once its content has loaded.
        activity.findViewById(R.id.ivShop).performClick();
        return activity;
    }

    private static GameServer.User me() {
        return GameServer.user(AppPreferences.getInstance().getUserId());
    }

    /** The shop cell showing this count. */
    private static View cell(MainActivity activity, String count) {
        // Only cells that are laid out are searched, so a count scrolled off the grid ends in the
        // AssertionError.
        GridView grid = activity.findViewById(R.id.gridShop);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tvCount)).getText().toString().equals(count))
                return grid.getChildAt(i).findViewById(R.id.layout);
        throw new AssertionError("no cell " + count);
    }

    /** The latest screen the activity started of this class. */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent found = null;
        // Drains the activity's queue of started intents, so a later call sees only intents
        // started after this one. The last match wins, and implicit intents with no component are
        // skipped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                found = i;
        assertTrue("no " + screen.getSimpleName(), found != null);
        return found;
    }

    @Test
    public void coinPackagesPayOnlyWhatTheMarketOwnsAndBuiltInCardsOpenTheirScreens() {
        MainActivity activity = openShop("shop-packages");
        int before = me().coin;
        // No SKU is owned yet, so paying for 200 fails with a toast and the server count stays the
        // same.
        cell(activity, "200").performClick();
        assertEquals("پرداخت موفقیت آمیز نبود", ShadowToast.getTextOfLatestToast());
        assertEquals(before, me().coin);

        IabHelper.ownForTest("coin500");
        cell(activity, "500").performClick();
        // With coin500 owned, the purchase adds 500 on the server and on the counter, then opens a
        // thank-you InfoDialog.
        assertTrue(StandIn.waitFor(() -> me().coin == before + 500 && activity.coinDownText.getText().toString().equals(before + 500 + "")));
        assertEquals("با تشکر از خرید .\n سکه شما افزایش یافت", started(activity, InfoDialog.class).getStringExtra("message"));

        // a free card's row, and an undiscounted package's, scrolled onto a discounted package
        GridView grid = activity.findViewById(R.id.gridShop);
        // Maps each shown count to its adapter position. The first visible position is added
        // because child indices count from the top of the screen.
        Map<String, Integer> at = new HashMap<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            at.put(((TextView) grid.getChildAt(i).findViewById(R.id.tvCount)).getText().toString(), grid.getFirstVisiblePosition() + i);
        for (String hiding : new String[]{"+50", "200"}) {
            // Each row that hides views is built fresh, then passed as convertView for the 500
            // package. The adapter must turn the second price, the background and the discount
            // label back on.
            View row = grid.getAdapter().getView(at.get(hiding), null, grid);
            View reused = grid.getAdapter().getView(at.get("500"), row, grid);
            assertEquals(View.VISIBLE, reused.findViewById(R.id.tvPrice2).getVisibility());
            assertEquals(View.VISIBLE, reused.findViewById(R.id.ivBg).getVisibility());
            assertEquals(View.VISIBLE, reused.findViewById(R.id.tvOff).getVisibility());
        }

        // The +50 card opens AddWordActivity instead of a purchase, and the 50 card opens a
        // dialog.
        cell(activity, "+50").performClick();
        started(activity, AddWordActivity.class);
        cell(activity, "50").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void referralCodeShowsTheServersErrorThenAddsItsCoinsOnce() throws Exception {
        // Registers a second user directly through the check-user endpoint, posting a form field
        // data that holds the JSON id shop-referrer. Its user_id then serves as a valid code.
        HttpURLConnection post = (HttpURLConnection) new URL(ApiEndpoints.checkUserUrl).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("data=" + URLEncoder.encode(new JSONObject().put("id", "shop-referrer").toString(), "UTF-8")).getBytes());
        String referrer = new JSONObject(new String(post.getInputStream().readAllBytes(), "UTF-8")).getString("user_id");

        MainActivity activity = openShop("shop-referred");
        EditText code = activity.findViewById(R.id.etMoarefi);
        // A code of 1 is rejected with the server's error toast, and the referral box stays
        // visible.
        code.setText("1");
        activity.findViewById(R.id.ivCheck).performClick();
        assertTrue(StandIn.waitFor(() -> "کد معرف نامعتبر است".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clMoaref).getVisibility());

        int before = me().coin;
        // The real referrer's id adds 100 coins, records the referrer on the server and hides the
        // box.
        code.setText(referrer);
        activity.findViewById(R.id.ivCheck).performClick();
        assertTrue(StandIn.waitFor(() -> activity.coinDownText.getText().toString().equals(before + 100 + "")));
        assertEquals(referrer, me().referrer);
        assertEquals(View.GONE, activity.findViewById(R.id.clMoaref).getVisibility());
        assertEquals("معرف شما ثبت شد و 100 سکه به شما افزوده شد.", started(activity, InfoDialog.class).getStringExtra("message"));
        // A new home on the same serial still hides the box, so the code can be entered only once.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> later.findViewById(R.id.clMoaref) != null));
        assertEquals(View.GONE, later.findViewById(R.id.clMoaref).getVisibility());
    }

    @Test
    public void specialBannerShowsItsImageAndBuysItsLinksSku() {
        MainActivity activity = openShop("shop-banner");
        ImageView banner = activity.findViewById(R.id.ivSpecial);
        // Both visibility and drawable are waited for, since the image arrives after the banner's
        // data.
        assertTrue(StandIn.waitFor(() -> banner.getVisibility() == View.VISIBLE && banner.getDrawable() != null));
        int before = me().coin;
        // With coin5000 owned, tapping the banner buys the SKU its link names and adds 5000.
        IabHelper.ownForTest("coin5000");
        banner.performClick();
        assertTrue(StandIn.waitFor(() -> me().coin == before + 5000 && activity.coinDownText.getText().toString().equals(before + 5000 + "")));
    }

    /** Taps "bought before?", accepts the question and hands its answer back as the market's return would. */
    private static void restore(CategoryDialog categories) {
        // clBuyBefore asks first through InfoDialog. The test builds the dialog from that intent,
        // accepts it, and passes its result code and intent to CategoryDialog as onActivityResult
        // would get them.
        categories.findViewById(R.id.clBuyBefore).performClick();
        Intent ask = started(categories, InfoDialog.class);
        InfoDialog dialog = Robolectric.buildActivity(InfoDialog.class, ask).setup().get();
        dialog.findViewById(R.id.ivAccept).performClick();
        shadowOf(categories).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void fullVersionRestoreUnlocksEveryCategoryOnlyWhenTheMarketOwnsIt() {
        // This test uses the play flow instead of openShop, and waits only for the device to be
        // registered.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "full-version");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isDeviceRegistered()));
        home.findViewById(R.id.imagePlay).performClick();
        // Each dialog is an activity started by the one before, so the chain is rebuilt from the
        // intents each one records.
        PlayerNameDialog names = Robolectric.buildActivity(PlayerNameDialog.class, started(home, PlayerNameDialog.class)).setup().get();
        names.findViewById(R.id.imageYes).performClick();
        CategoryDialog categories = Robolectric.buildActivity(CategoryDialog.class, started(names, CategoryDialog.class)).setup().get();
        assertEquals(View.VISIBLE, categories.findViewById(R.id.clBuyBefore).getVisibility());

        // Nothing is owned yet, so the restore reports that the full version was not bought.
        restore(categories);
        assertEquals("نسخه کامل با این آیدی بازار خریداری نشده است.", started(categories, InfoDialog.class).getStringExtra("message"));

        // With FullVersion owned, the restore sets the full-checked flag and reports the lists
        // opened.
        IabHelper.ownForTest("FullVersion");
        restore(categories);
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isFullChecked()));
        assertEquals("لیست های برنامه باز شدند.", started(categories, InfoDialog.class).getStringExtra("message"));
        // Every stored category is checked, with its title as the failure message.
        for (Banner category : DatabaseHelper.getInstance().getCategories())
            assertTrue(category.title, category.isLocked);
    }
}
