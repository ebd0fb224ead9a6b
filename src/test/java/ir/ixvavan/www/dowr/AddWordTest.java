/*
 * Robolectric tests of the word-sending screen, run against the servers that StandIn starts. Each
 * test starts from a home screen registered with GameServer, drives AddWordActivity by clicks, and
 * uses StandIn.waitFor for answers that arrive on other threads. The first test walks the whole
 * path: shop card, help, category choice, a sent word and a refused repeat. The second writes the
 * user's words straight into GameServer and checks that a recycled row view is reset for each
 * word.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.Dialogs.AddWordCategorySelectionDialog;
import ir.ixvavan.www.dowr.Dialogs.AddwordDialog;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.database.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AddWordTest {

    @Before
    public void servers() {
        // The servers run before any activity is built, because the home screen sends its requests
        // as soon as it starts.
        StandIn.start();
    }

    /** The home screen, registered with the server. */
    static MainActivity home() {
        // setup runs create, start and resume, so the screen's first requests have already been
        // sent when it returns.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registration answers asynchronously. Waiting for the flag means the user id read
        // afterwards, as GameServer.user does in the second test, already exists on the server.
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isDeviceRegistered()));
        return home;
    }

    static String text(View row, int id) {
        // Reads the text of a row's child by id; used on rows built through getView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Sends the typed word: what the status dialog then says. */
    static String send(AddWordActivity add, String word) {
        ((EditText) add.findViewById(R.id.category)).setText(word);
        // The word goes to the server, so the outcome comes back in an InfoDialog the screen
        // starts, not in a toast.
        add.findViewById(R.id.ivAddWord).performClick();
        InfoDialog status = OnlineTest.follow(add, InfoDialog.class);
        // The dialog's description is the text each caller compares with the expected outcome.
        return ((TextView) status.findViewById(R.id.tvDescription)).getText().toString();
    }

    @Test
    public void wordsSentFromTheShopCardAreListedAndARepeatIsRefused() {
        MainActivity home = home();
        GridView shop = home.findViewById(R.id.gridShop);
        // The card at index 1 can be clicked only once at least two children are laid out in the
        // grid.
        assertTrue(StandIn.waitFor(() -> shop.getChildCount() > 1));
        shop.getChildAt(1).findViewById(R.id.layout).performClick(); // the "send words" card
        AddWordActivity add = OnlineTest.follow(home, AddWordActivity.class);

        // the first visit opens the two-page help; its icons follow the page
        AddwordDialog help = OnlineTest.follow(add, AddwordDialog.class);
        ViewPager pager = help.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1 marks iv_swipe_icon and page 0 marks iv_swipe_icon2, so the icon order is the
        // reverse of the page order.
        pager.setCurrentItem(1);
        // getCreatedFromResId names the resource the ImageView's drawable was made from.
        assertEquals(R.drawable.swipe_icon_select, shadowOf(((ImageView) help.findViewById(R.id.iv_swipe_icon)).getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(0);
        assertEquals(R.drawable.swipe_icon_select, shadowOf(((ImageView) help.findViewById(R.id.iv_swipe_icon2)).getDrawable()).getCreatedFromResId());

        ListView list = add.findViewById(R.id.listview);
        assertTrue(StandIn.waitFor(() -> add.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE));
        // The sent words are read once the progress bar leaves; sent is their count before this
        // test adds one.
        int sent = list.getAdapter().getCount();
        // With no category chosen, the add button only shows a toast and sends nothing.
        add.findViewById(R.id.ivAddWord).performClick();
        assertEquals("لطفا قبل از ثبت کلمه لیستی را انتخاب کنید", ShadowToast.getTextOfLatestToast());

        // a category chosen from the server's list, then its help
        add.findViewById(R.id.tvCategoryNameSelect).performClick();
        // The picker is started for a result. The test builds it from that intent and later passes
        // its result back by hand with receiveResult.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        AddWordCategorySelectionDialog categories = Robolectric.buildActivity(AddWordCategorySelectionDialog.class, pick).setup().get();
        ListView rows = categories.findViewById(R.id.listview);
        // The rows come from the server; the one at index 2 is the category the test picks.
        assertTrue(StandIn.waitFor(() -> rows.getChildCount() > 2));
        assertEquals("انسان", text(rows.getChildAt(2), R.id.tvCategoryName));
        rows.getChildAt(2).findViewById(R.id.layout).performClick();
        // A click only sets the picker's result code and intent; receiveResult is what delivers
        // them to AddWordActivity's onActivityResult.
        shadowOf(add).receiveResult(pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        assertEquals("انسان", ((TextView) add.findViewById(R.id.tvCategoryNameSelect)).getText().toString());
        TextView categoryHelp = add.findViewById(R.id.tvListDescription);
        // The category's description arrives after the choice, so the test waits for it before
        // checking its text.
        assertTrue(StandIn.waitFor(() -> categoryHelp.getVisibility() == View.VISIBLE));
        assertTrue(categoryHelp.getText().toString().contains("انسان"));

        // A category without a word gives a different toast and still sends nothing.
        add.findViewById(R.id.ivAddWord).performClick();
        assertEquals("لطفا کلمه را وارد کنید", ShadowToast.getTextOfLatestToast());

        // After a successful send the list is read again from the server, so the new word appears
        // at index sent.
        assertEquals("کلمه شما با موفقیت ثبت شد", send(add, "ابروی پیوسته"));
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() == sent + 1));
        // A null convertView makes getView build a fresh row for the new last entry.
        View row = list.getAdapter().getView(sent, null, list);
        assertEquals("ابروی پیوسته", text(row, R.id.tvCategoryName));
        assertEquals("در حال بررسی", text(row, R.id.tvStatus));
        assertEquals("انسان", text(row, R.id.tvList));
        // Sending a word the server already holds gets a different status text.
        assertEquals("متاسفانه این کلمه قبلا در دیتابیس ثبت شده است", send(add, "دندان"));

        // the help opened once only
        AddWordActivity again = Robolectric.buildActivity(AddWordActivity.class).setup().get();
        // Drains every activity the second screen started; any that names AddwordDialog fails the
        // test.
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(started.getComponent()).contains(AddwordDialog.class.getName()));
    }

    @Test
    public void eachRowShowsItsOwnReviewStateAfterARowIsRecycled() throws Exception {
        home();
        // The user record GameServer keeps for this device; the word list request returns its
        // words.
        List<JSONObject> words = GameServer.user(AppPreferences.getInstance().getUserId()).words;
        int first;
        // Changed under the GameServer class lock, which the server's threads also use when
        // reading these lists. first is the index where the three new entries start.
        synchronized (GameServer.class) {
            first = words.size();
            // The three entries differ in word, status_word, status_category and coin, so each row
            // variant is shown once, in this order, at first to first+2.
            words.add(new JSONObject("{word:'_', status_word:'0', status_category:'3', accept_description:'', coin:'0', list_name:'کتاب ها'}"));
            words.add(new JSONObject("{word:'کلاه', status_word:'1', status_category:'0', accept_description:'', coin:'5', list_name:'پوشاک'}"));
            words.add(new JSONObject("{word:'پالتو', status_word:'3', status_category:'0', accept_description:'', coin:'0', list_name:'پوشاک'}"));
        }
        AddWordActivity add = Robolectric.buildActivity(AddWordActivity.class).setup().get();
        ListView list = add.findViewById(R.id.listview);
        // Uses >= because the list may already hold other words; the three added ones are at its
        // end.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() >= first + 3));

        // Passing null builds a new row. The next two calls pass that row back, as a ListView does
        // when it recycles a row on scrolling.
        View row = list.getAdapter().getView(first, null, list); // a list suggested: no word
        // The entry whose word is "_" hides the word view and gets the red background; the next
        // row has to undo both.
        assertEquals(View.GONE, row.findViewById(R.id.tvCategoryName).getVisibility());
        assertEquals("تایید نشد", text(row, R.id.tvStatus));
        assertEquals(R.drawable.back_sendwords_red, shadowOf(((ImageView) row.findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId());

        row = list.getAdapter().getView(first + 1, row, list); // the same row shows an accepted word
        // The reused row must show its word views again, or the accepted word would stay hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvCategoryName).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivWord).getVisibility());
        assertEquals("کلاه", text(row, R.id.tvCategoryName));
        // The status text is built from the entry's coin value, 5, instead of a fixed label.
        assertEquals("+5 سکه", text(row, R.id.tvStatus));
        assertEquals(R.drawable.back_sendwords_green, shadowOf(((ImageView) row.findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId());

        row = list.getAdapter().getView(first + 2, row, list); // and a refused one
        // Going back from green to red: the refused entry must set the text and the red background
        // again on the reused row.
        assertEquals("تایید نشد", text(row, R.id.tvStatus));
        assertEquals(R.drawable.back_sendwords_red, shadowOf(((ImageView) row.findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId());
    }
}
