/*
 * Robolectric tests that drive the four-player game through its screens: the play button, name
 * entry, category choice and purchase, settings, the turn clock, and the victory dialog. Before
 * each test, home() starts StandIn, gives the class a device of its own and waits until
 * registration, defaults and categories have arrived. Screens hand over through started-activity
 * intents: a click queues an intent, and started() or open() takes it off the queue, so each test
 * checks its screens in the order they were opened. play() advances the main looper and the view
 * animations together, because nothing is drawn and animation listeners would otherwise never
 * fire. The asserts read state from AppPreferences, the local database through query(), and
 * GameServer's record for this device's user.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.Dialogs.BuyCategoryDialog;
import ir.ixvavan.www.dowr.Dialogs.CategoryDialog;
import ir.ixvavan.www.dowr.Dialogs.PlayerNameDialog;
import ir.ixvavan.www.dowr.Dialogs.SettingDialog;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.Banner;
import ir.ixvavan.www.dowr.model.UserProfile;

/** The four-player game, from the home page's play button to the victory dialog. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Built fresh for every test; the purchase test reads its coin text to see that a purchase
     * reached the home page.
     */
    MainActivity home;
    /**
     * Fetched only after home() has started the app and its data has arrived, so the tests use the
     * same singletons as the screens.
     */
    AppPreferences prefs;
    DatabaseHelper db;

    /**
     * Runs before every test, so no test depends on screens or dialogs left by another.
     */
    @Before
    public void home() throws ReflectiveOperationException {
        home = home(getClass());
        prefs = AppPreferences.getInstance();
        db = DatabaseHelper.getInstance();
    }

    /**
     * The home page as a new process shows it, on a device of its own (the server keeps its coins and
     * categories apart), once the categories and defaults are in. The music is off: Robolectric's
     * media player would replay the looping music at every step of a game's long clock.
     */
    static MainActivity home(Class<?> test) throws ReflectiveOperationException {
        // Started before the activity is built, because building it begins the registration and
        // sync that the wait below checks for.
        StandIn.start();
        // Build.SERIAL becomes the test class's simple name, so for example every GameTest method
        // shares one device record and other test classes get their own.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", test.getSimpleName());
        // Every media source reports a 1000 ms duration and no preparation delay, so players can
        // prepare on any path the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Set before the activity is built, so its music is never started.
        AppPreferences.getInstance().setSoundOn(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() has already run create, start, resume and made the activity visible; the data it
        // requests may still be on its way.
        DatabaseHelper db = DatabaseHelper.getInstance();
        // The server's words in too (category 18 is the server's own): a later sync would make played words playable again.
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isDeviceRegistered() && db.getDefaults() != null && db.getCategories().size() > 18
                && !"0".equals(query("select count(*) from words where category_id=18"))));
        // Returned only once the wait above has succeeded; otherwise assertTrue fails the test
        // first.
        return home;
    }

    /** The intent of the next started activity of this class (others started meanwhile are passed over). */
    static Intent started(Class<?> screen) {
        // Each call takes one intent off the queue, and intents for other screens are thrown away;
        // a second call for the same screen therefore needs a second start.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                return i;
        // Reached when the queue runs empty without a matching component.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /**
     * Builds the screen with the intent that was actually sent, so its extras reach it; that
     * intent is then gone from the queue.
     */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Runs the clock in 50 ms frames, stepping the view animations as drawing each frame would. */
    static void play(Activity activity, long millis) {
        // Counts whole 50 ms frames and rounds up: 58000 gives 1160 frames, 1250 gives 25, and
        // 2100 gives 42.
        for (long t = 0; t < millis; t += 50) {
            // Moves the looper's clock forward and runs every message that falls due within the
            // frame, including the game's timer posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Runs after the idle, so each animation is sampled at the new clock time.
            frame(activity.getWindow().getDecorView());
        }
    }

    private static void frame(View view) {
        // getTransformation moves the animation to the current animation time and calls its
        // listeners' start and end callbacks, which drawing would otherwise do.
        if (view.getAnimation() != null)
            view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        // Recurses only into children that are visible or still animating; a hidden child with no
        // animation is skipped together with all of its descendants.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE || child.getAnimation() != null)
                frame(child);
        }
    }

    /** The tile CategoryDialog's grid shows for this category. */
    static View tile(CategoryDialog screen, String categoryId) {
        // Assumes the grid's adapter lists categories in the same order as getCategories(), since
        // the index found here is passed to getView().
        List<Banner> categories = DatabaseHelper.getInstance().getCategories();
        for (int i = 0; i < categories.size(); i++)
            if (categories.get(i).title.equals(categoryId)) {
                GridView grid = screen.findViewById(R.id.gridView);
                // A null convertView makes the adapter build a new view for that position, with
                // the state and click listeners it attaches; it is not the view the grid is
                // showing.
                return grid.getAdapter().getView(i, null, grid);
            }
        throw new AssertionError("no tile " + categoryId);
    }

    /**
     * The resource id the ImageView's drawable was created from, for comparison with R.drawable
     * ids.
     */
    static int drawable(View tile, int id) {
        return shadowOf(((ImageView) tile.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(Object screen, int id) {
        // Anything that is neither an Activity nor a Dialog is cast to View, so another type
        // throws ClassCastException.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Sends the losers' punishment from the game's judge dialog and waits until the server has it for this game type. */
    static void judge(Activity game, String punishment, String gameType) {
        // The punishment is typed into the dialog that the judge icon has just opened, which is
        // the latest one.
        game.findViewById(R.id.ivJudge).performClick();
        Dialog judge = ShadowDialog.getLatestDialog();
        ((EditText) judge.findViewById(R.id.etJudge)).setText(punishment);
        judge.findViewById(R.id.AddListOkBtn).performClick();
        // Looks up the server's record for the user id the app has saved, so only this device's
        // reports are searched.
        GameServer.User user = GameServer.user(AppPreferences.getInstance().getUserId());
        // Waits until a report has both this description and this game_type; matching both keeps
        // an earlier judge report from satisfying the check.
        assertTrue(StandIn.waitFor(() -> user.reports.stream().anyMatch(r -> r.optString("description").equals(punishment) && r.optString("game_type").equals(gameType))));
    }

    /** The seconds a team's mode-2 clock shows ("-1.2s"). */
    static double seconds(Activity game, int id) {
        // Removes every '-' and 's' before parsing: "-1.2s" becomes "1.2" and parses to 1.2, so
        // the sign is always dropped.
        return Double.parseDouble(text(game, id).replaceAll("[-s]", ""));
    }

    static String query(String sql, String... args) {
        // try-with-resources closes the cursor; the result is the first column of the first row,
        // or null when there are no rows.
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, args)) {
            // count(*) always returns a row, so an empty match reads "0", never null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void namesFromThePlayButtonAreSavedAndOpenTheCategories() {
        // pagerAdapter is static, so the home page built in setup is reachable without keeping the
        // activity.
        MainActivity.pagerAdapter.getHomeFragment().playImage.performClick();
        PlayerNameDialog names = open(PlayerNameDialog.class);
        names.findViewById(R.id.imageentekhabfour).performClick();
        int[] fields = {R.id.editname_01, R.id.editname_02, R.id.editname_03, R.id.editname_04};
        String[] typed = {"Ali", "Sara", "Reza", "Mina"};
        for (int i = 0; i < 4; i++)
            ((EditText) names.findViewById(fields[i])).setText(typed[i]);
        // Shuffling only reorders the names, so the set of field texts must still equal the set
        // that was typed.
        names.findViewById(R.id.shuffle_names).performClick();
        HashSet<String> shuffled = new HashSet<>();
        for (int field : fields)
            shuffled.add(text(names, field));
        assertEquals(new HashSet<>(Arrays.asList(typed)), shuffled);

        ((EditText) names.findViewById(R.id.editname_04)).setText(" ");
        // Read after the shuffle because the shuffle has moved the names between fields.
        String down = text(names, R.id.editname_01);
        names.findViewById(R.id.imageYes).performClick();
        assertEquals(4, prefs.getPlayerCount());
        assertEquals(down, prefs.getPersonDown());
        assertEquals("آبی 2", prefs.getPersonLeft());
        assertTrue(names.isFinishing());
        // Saving the names finishes this screen and leads to the category screen.
        started(CategoryDialog.class);
    }

    @Test
    public void categoryTilesToggleAreStoredAndLeadOnOrBack() {
        // The controller is kept so that the screen can be paused and resumed before the database
        // is read.
        ActivityController<CategoryDialog> screen = Robolectric.buildActivity(CategoryDialog.class).setup();
        CategoryDialog categories = screen.get();
        // Category 1 starts bought (plain background, no price); category 18 starts locked and
        // tagged as new.
        View bought = tile(categories, "1"), fresh = tile(categories, "18");
        assertEquals(R.drawable.background_unselected, drawable(bought, R.id.ivBackGround));
        assertEquals(View.GONE, bought.findViewById(R.id.tvPrice).getVisibility());
        assertEquals(R.drawable.background_lock, drawable(fresh, R.id.ivBackGround));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.ivTagNew).getVisibility());

        // The play image on the home page starts without an animation and gets one once a category
        // is selected.
        assertTrue(MainActivity.pagerAdapter.getHomeFragment().playImage.getAnimation() == null);
        bought.findViewById(R.id.lineItem).performClick();
        assertEquals(R.drawable.background_selected, drawable(bought, R.id.ivBackGround));
        assertTrue(MainActivity.pagerAdapter.getHomeFragment().playImage.getAnimation() != null);
        // Tapping the locked tile opens the purchase screen instead of selecting the category.
        fresh.findViewById(R.id.lineItem).performClick();
        started(BuyCategoryDialog.class);
        // The database is read only after a pause and resume; one category is selected because the
        // locked tile was not, and category 18 is now marked as seen.
        screen.pause().resume();
        assertEquals(1, db.countSelectedCategories());
        assertEquals("1", query("select seen from category where id=18"));

        categories.findViewById(R.id.ivOk).performClick();
        started(SettingDialog.class);
        // A second, fresh category screen: its back button leads to name entry, while OK above led
        // on to settings.
        Robolectric.buildActivity(CategoryDialog.class).setup().get().findViewById(R.id.ivBack).performClick();
        started(PlayerNameDialog.class);
    }

    @Test
    public void buyingACategorySpendsCoinsAndTooFewCoinsOpenTheShop() {
        GameServer.User user = GameServer.user(prefs.getUserId());
        // Server and local profile both get 160 coins, so the balance is the same on both sides
        // before buying.
        user.coin = 160;
        UserProfile profile = db.getUser();
        profile.coin = "160";
        db.saveUser(profile);
        Banner cheap = null, dear = null;
        // cheap is the first unlocked category with grade 150 or less; dear is the last unlocked
        // one above 200, more than the 160 coins can pay for.
        for (Banner c : db.getCategories())
            if (!c.isLocked && Integer.parseInt(c.grade) <= 150 && cheap == null)
                cheap = c;
            else if (!c.isLocked && Integer.parseInt(c.grade) > 200)
                dear = c;
        CategoryDialog categories = Robolectric.buildActivity(CategoryDialog.class).setup().get();

        tile(categories, cheap.title).findViewById(R.id.lineItem).performClick();
        Intent request = started(BuyCategoryDialog.class);
        BuyCategoryDialog buy = Robolectric.buildActivity(BuyCategoryDialog.class, request).setup().get();
        buy.findViewById(R.id.ivAccept).performClick();
        // Accepting goes through the server, so the test waits until the purchase screen finishes.
        assertTrue(StandIn.waitFor(buy::isFinishing));
        // grade is taken as the price: with a grade of 120, for example, 40 coins are left.
        int left = 160 - Integer.parseInt(cheap.grade);
        assertEquals(left, user.coin);
        assertEquals("" + left, db.getUser().coin);
        assertEquals("" + left, text(home, R.id.tvCoinDown));
        // The result is delivered by hand because separately built activities are not linked; the
        // category screen then reloads the tile without its price.
        shadowOf(categories).receiveResult(request, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        assertEquals(View.GONE, tile(categories, cheap.title).findViewById(R.id.tvPrice).getVisibility());

        tile(categories, dear.title).findViewById(R.id.lineItem).performClick();
        request = started(BuyCategoryDialog.class);
        buy = Robolectric.buildActivity(BuyCategoryDialog.class, request).setup().get();
        buy.findViewById(R.id.ivAccept).performClick();
        // Without enough coins the result sends the home pager to page 1, closes the category
        // screen and leaves the server's coins unchanged.
        shadowOf(categories).receiveResult(request, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        assertEquals(1, home.viewPager.getCurrentItem());
        assertTrue(categories.isFinishing());
        assertEquals(left, user.coin);
    }

    @Test
    public void settingsAreSavedAtOnceAndPlayRefusesUntilAllIsThere() {
        // Each press is saved to the preferences at once, so they can be read without closing the
        // screen.
        SettingDialog settings = Robolectric.buildActivity(SettingDialog.class).setup().get();
        settings.findViewById(R.id.increase_round_icon).performClick();
        assertEquals(7, prefs.getRound());
        settings.findViewById(R.id.decrease_round_icon).performClick();
        settings.findViewById(R.id.decrease_round_icon).performClick();
        settings.findViewById(R.id.decrease_timer_icon).performClick();
        settings.findViewById(R.id.decrease_difficulty_icon).performClick();
        settings.findViewById(R.id.set_next_btn).performClick();
        assertEquals(3, prefs.getRound());
        assertEquals(1, prefs.getTimer());
        assertEquals(3, prefs.getDifficulty());
        assertTrue(!prefs.isNextWord());

        // With no category selected, play is refused with a toast and the category screen is
        // opened.
        settings.findViewById(R.id.imageYesSetting).performClick();
        assertEquals("حداقل یک لیست انتخاب کنید!", ShadowToast.getTextOfLatestToast());
        started(CategoryDialog.class);

        // With a category selected, play is refused next because no player names are saved.
        db.setCategorySelected("1", true);
        settings = Robolectric.buildActivity(SettingDialog.class).setup().get();
        settings.findViewById(R.id.imageYesSetting).performClick();
        assertEquals("لطفا اسم بازیکنان را وارد کنید.", ShadowToast.getTextOfLatestToast());

        prefs.setPersonDown("A");
        prefs.setPersonTop("B");
        prefs.setPersonRight("C");
        prefs.setPersonLeft("D");
        // With a category and all four names saved, play starts the game screen.
        Robolectric.buildActivity(SettingDialog.class).setup().get().findViewById(R.id.imageYesSetting).performClick();
        started(OnGameActivity.class);
    }

    /**
     * Three rounds of 1 minute: a skip in the first, two guesses and a pause in the second. Red (down
     * and top) holds the table but for the guessed word's second, so its clock runs longer and blue wins.
     */
    @Test
    public void fourPlayerGameIsPlayedToItsVictoryDialog() {
        prefs.setPersonDown("A");
        prefs.setPersonTop("B");
        prefs.setPersonRight("C");
        prefs.setPersonLeft("D");
        prefs.setRound(3);
        prefs.setTimer(1);
        db.setCategorySelected("1", true);
        // The settings screen's play button queues the intent that open() builds the game from.
        Robolectric.buildActivity(SettingDialog.class).setup().get().findViewById(R.id.imageYesSetting).performClick();
        OnGameActivity game = open(OnGameActivity.class);

        // Sent before the first turn; game type "4" is checked against the server's report.
        judge(game, "آواز بخوانند", "4");

        // Starting the turn shows a word to player A and sets that word's played count in the
        // words table.
        game.findViewById(R.id.btn_shoro).performClick();
        String first = text(game, R.id.textViewWord);
        assertEquals("A", text(game, R.id.textName));
        assertEquals("1", query("select max(played) from words where word=? and category_id=1", first));
        // Skipping the word stores a word_levels row for it with pass 1.
        game.findViewById(R.id.RelativeNextWord).performClick();
        assertNotEquals(first, text(game, R.id.textViewWord));
        assertEquals("1", query("select pass from word_levels where word=? order by id desc", first));
        // The turn's clock runs in two parts so that the second round's banner can be checked
        // between them.
        play(game, 58000);
        assertEquals("دور دوم", text(game, R.id.textViewAmade));
        play(game, 2000);

        game.findViewById(R.id.btn_shoro).performClick();
        String guessed = text(game, R.id.textViewWord);
        // A correct guess stores pass 0 for the word and passes the turn to C.
        game.findViewById(R.id.imageViewTable).performClick();
        assertEquals("C", text(game, R.id.textName));
        assertEquals("0", query("select pass from word_levels where word=? order by id desc", guessed));
        play(game, 1250);
        // 1.25 s later a tap on the word card passes the turn to B, giving red the table again.
        game.findViewById(R.id.clWord).performClick();
        assertEquals("B", text(game, R.id.textName));
        // red's clock runs clearly past blue's, however fast the machine
        assertTrue(StandIn.waitFor(() -> seconds(game, R.id.textPointTeam01) > seconds(game, R.id.textPointTeam02) + 0.5));
        // The pause dialog lists the previous words played so far.
        game.findViewById(R.id.imagePause).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertEquals(5, ((ListView) pause.findViewById(R.id.listViewPreviousWords)).getAdapter().getCount());
        // 5 s pass while paused; the assert on red's clock was taken before the pause.
        play(game, 5000);
        // The dialog's play button resumes the game and closes the dialog.
        pause.findViewById(R.id.pause_play_btn).performClick();
        assertTrue(!pause.isShowing());
        play(game, 58000);
        assertEquals("دور سوم", text(game, R.id.textViewAmade));

        game.findViewById(R.id.btn_shoro).performClick();
        // the banner of a turn that was paused and resumed is gone once the next turn is on
        assertEquals(View.INVISIBLE, game.findViewById(R.id.textViewAmade).getVisibility());
        // When the last turn's time runs out, the victory dialog is shown.
        play(game, 58000);
        Dialog victory = ShadowDialog.getLatestDialog();
        // Blue (C and D) wins because red's clock ran longer; the losers' line shows B and A.
        assertEquals("برندگان بازی  C و D", text(victory, R.id.tvWinner));
        assertEquals("مجازات  B و A", text(victory, R.id.tvLoosers));
        // The punishment sent through judge() at the start is shown to the losers.
        assertEquals("آواز بخوانند", text(victory, R.id.tvLoosersPunish));
        assertEquals(View.VISIBLE, victory.findViewById(R.id.clLoosers).getVisibility());
        // The victory dialog's home button finishes the game screen.
        victory.findViewById(R.id.vic_home).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void modeOneEndsOnceATeamHasLostTheMajorityOfTurns() {
        prefs.setGameMode(1);
        prefs.setPersonDown("A");
        prefs.setPersonTop("B");
        prefs.setPersonRight("C");
        prefs.setPersonLeft("D");
        prefs.setRound(3); // 3 / 2 + 1 = 2 lost turns end it
        prefs.setTimer(1);
        db.setCategorySelected("1", true);
        Robolectric.buildActivity(SettingDialog.class).setup().get().findViewById(R.id.imageYesSetting).performClick();
        OnGameActivity game = open(OnGameActivity.class);
        // Each turn runs 65 s, longer than the 1-minute timer; the loop stops early as soon as a
        // dialog appears, and never runs more than three turns.
        for (int turn = 0; turn < 3 && ShadowDialog.getLatestDialog() == null; turn++) {
            game.findViewById(R.id.btn_shoro).performClick();
            play(game, 65000);
        }
        assertNotNull("the game ended", ShadowDialog.getLatestDialog());
        // The dialog that ended the game is the victory dialog, since it has a winner field.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvWinner));
    }

    @Test
    public void aWordLevelSavedWhileTheUploadIsOutWaitsForTheNextOne() throws Exception {
        GameServer.User me = GameServer.user(prefs.getUserId());
        // Saves a word_levels row and starts its upload before the server has answered.
        db.saveWordLevel("sent", "1", "3", "4");
        db.uploadWordLevels();
        db.saveWordLevel("later", "0", "5", "4"); // before the server's answer is handled
        // Once the answer is handled, only the row that was uploaded is deleted; the row saved
        // afterwards stays for the next upload.
        assertTrue(StandIn.waitFor(() -> "0".equals(query("select count(*) from word_levels where word='sent'"))));
        assertEquals("1", query("select count(*) from word_levels where word='later'"));
        // The server's latest report carries "sent" as its first data word, so "later" was not
        // part of that upload.
        assertEquals("sent", me.reports.get(me.reports.size() - 1).getJSONArray("data").getJSONObject(0).getString("word"));
    }

    @Test
    public void backTwiceLeavesTheGameAndRetryStartsAFreshOne() {
        // The game is built directly, without the settings screen, with category 1 selected.
        db.setCategorySelected("1", true);
        OnGameActivity game = Robolectric.buildActivity(OnGameActivity.class).setup().get();
        game.findViewById(R.id.btn_shoro).performClick();
        game.onBackPressed();
        // 2.1 s pass, so the next back press is not taken as the second of a pair.
        play(game, 2100);
        game.onBackPressed();
        assertTrue(!game.isFinishing());
        // This press comes right after the previous one, so the pair leaves the game.
        game.onBackPressed();
        assertTrue(game.isFinishing());

        game = Robolectric.buildActivity(OnGameActivity.class).setup().get();
        game.findViewById(R.id.imagePause).performClick();
        // Retry from the pause dialog finishes this game and starts a new game screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.pause_retry_btn).performClick();
        assertTrue(game.isFinishing());
        started(OnGameActivity.class);
    }
}
