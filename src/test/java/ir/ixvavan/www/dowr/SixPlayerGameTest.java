/*
 * Plays a whole six-player game through Robolectric with GameTest's static helpers: the
 * player-name dialog, then category and settings, then OnGamesixActivity and its victory dialog.
 * The six names go to red, blue and purple in pairs, which the preferences must record. Switching
 * from six players to four and back must not reorder the purple pair. The round count is lowered
 * twice in settings. The team clocks move partly on real time, through StandIn.waitFor, and partly
 * on looper time, through GameTest.play.
 */
package ir.ixvavan.www.dowr;

import static ir.ixvavan.www.dowr.GameTest.drawable;
import static ir.ixvavan.www.dowr.GameTest.judge;
import static ir.ixvavan.www.dowr.GameTest.open;
import static ir.ixvavan.www.dowr.GameTest.play;
import static ir.ixvavan.www.dowr.GameTest.seconds;
import static ir.ixvavan.www.dowr.GameTest.started;
import static ir.ixvavan.www.dowr.GameTest.text;
import static ir.ixvavan.www.dowr.GameTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ir.ixvavan.www.dowr.Dialogs.CategoryDialog;
import ir.ixvavan.www.dowr.Dialogs.PlayerNameDialog;
import ir.ixvavan.www.dowr.Dialogs.SettingDialog;
import ir.ixvavan.www.dowr.database.AppPreferences;

/** Six players in three teams, from the home page's play button to the victory dialog. */
@RunWith(RobolectricTestRunner.class)
public class SixPlayerGameTest {

    /**
     * Three rounds, no team out: red holds the table half a second, blue an instant and purple the
     * rest, at least half a second more than red, so blue wins and purple, whose clock ran longest,
     * takes the penalty.
     */
    @Test
    public void sixPlayerGameEndsAtTheRoundLimitAndPunishesTheSlowestTeam() throws ReflectiveOperationException {
        GameTest.home(getClass());
        AppPreferences prefs = AppPreferences.getInstance();
        MainActivity.pagerAdapter.getHomeFragment().playImage.performClick();
        PlayerNameDialog names = open(PlayerNameDialog.class);
        names.findViewById(R.id.imageentekhabsix).performClick();
        // Field order is red, red, blue, blue, purple, purple, matching the typed names.
        int[] fields = {R.id.editname_01s, R.id.editname_02s, R.id.editname_03s, R.id.editname_04s, R.id.editname_05s, R.id.editname_06s};
        String[] typed = {"R1", "R2", "B1", "B2", "P1", "P2"};
        for (int i = 0; i < 6; i++)
            ((EditText) names.findViewById(fields[i])).setText(typed[i]);
        names.findViewById(R.id.imageYes).performClick();
        assertEquals(6, prefs.getPlayerCount());
        // Purple's first name lands in the down slot and its second in the top slot.
        assertEquals("P1", prefs.getPersonDownBanafsh());
        assertEquals("P2", prefs.getPersonTopBanafsh());

        // back to the names: toggling the count keeps the purple pair apart
        open(CategoryDialog.class).findViewById(R.id.ivBack).performClick();
        names = open(PlayerNameDialog.class);
        names.findViewById(R.id.imageentekhabfour).performClick();
        names.findViewById(R.id.imageentekhabsix).performClick();
        // After switching to four players and back, fields 5 and 6 must still hold P1 and P2 in
        // that order.
        assertEquals("P1", text(names, R.id.editname_05s));
        assertEquals("P2", text(names, R.id.editname_06s));
        names.findViewById(R.id.imageYes).performClick();

        // Built as a controller this time, so it can be paused after OK, as happens when settings
        // opens over it.
        ActivityController<CategoryDialog> categories = Robolectric.buildActivity(CategoryDialog.class, started(CategoryDialog.class)).setup();
        tile(categories.get(), "1").findViewById(R.id.lineItem).performClick();
        categories.get().findViewById(R.id.ivOk).performClick();
        categories.pause();
        SettingDialog settings = open(SettingDialog.class);
        settings.findViewById(R.id.decrease_round_icon).performClick();
        settings.findViewById(R.id.decrease_round_icon).performClick();
        settings.findViewById(R.id.imageYesSetting).performClick();
        OnGamesixActivity game = open(OnGamesixActivity.class);

        // The punishment set here is the text the victory dialog shows for the losers.
        judge(game, "ظرف بشویند", "6");

        game.findViewById(R.id.btn_shoro).performClick();
        assertEquals("R1", text(game, R.id.textName));
        // Red's clock runs on real time until it shows at least 0.5 s. Tapping the table then
        // hands the turn to blue.
        assertTrue(StandIn.waitFor(() -> seconds(game, R.id.textPointTeam01) >= 0.5));
        game.findViewById(R.id.imageViewTable).performClick();
        assertEquals("B1", text(game, R.id.textName));
        assertEquals(R.drawable.game_down_bname_blue, drawable(game.getWindow().getDecorView(), R.id.ivBg1));
        // Blue's turn lasts 1250 ms of looper clock, then the word tap passes the turn to purple.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        game.findViewById(R.id.clWord).performClick();
        assertEquals("P1", text(game, R.id.textName));
        assertEquals(R.drawable.game_down_bname_purple, drawable(game.getWindow().getDecorView(), R.id.ivBg1));
        // purple's clock runs clearly past red's before the looper plays on, however fast the machine
        assertTrue(seconds(game, R.id.textPointTeam02) < seconds(game, R.id.textPointTeam01));
        // Purple's clock must pass red's by more than 0.5 s before the round is played out, which
        // leaves purple as the slowest team.
        assertTrue(StandIn.waitFor(() -> seconds(game, R.id.textPointTeam03) > seconds(game, R.id.textPointTeam01) + 0.5));
        // 109000 + 3600 ms of looper clock ends round one and shows the second round's title. The
        // last round is played with 109000 + 1600.
        play(game, 109000 + 3600);
        assertEquals("دور دوم", text(game, R.id.textViewAmade));
        game.findViewById(R.id.btn_shoro).performClick();
        play(game, 109000 + 3600);
        game.findViewById(R.id.btn_shoro).performClick();
        play(game, 109000 + 1600);

        Dialog victory = ShadowDialog.getLatestDialog();
        // Blue's pair wins, and purple's pair is named for the penalty, P2 first.
        assertEquals("برندگان بازی  B1 و B2", text(victory, R.id.tvWinner));
        assertEquals(View.VISIBLE, victory.findViewById(R.id.clLoosers).getVisibility());
        assertEquals("مجازات  P2 و P1", text(victory, R.id.tvLoosers));
        assertEquals("ظرف بشویند", text(victory, R.id.tvLoosersPunish));
        // The dialog's home button finishes the game activity.
        victory.findViewById(R.id.vic_home).performClick();
        assertTrue(game.isFinishing());
    }
}
