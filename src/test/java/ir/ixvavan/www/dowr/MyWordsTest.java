/*
 * Drives the user's own word list from start to finish. The category dialog's my-words button
 * opens MyWordsActivity, and two words are added through its text field and add button. Tapping a
 * row does not delete it directly: it starts an InfoDialog, and the accepted result, handed back
 * to the word screen by hand, removes the row. The word left over must then be the one a game
 * started from the "-1" category tile shows. The GameTest helpers open, started, text and tile
 * follow the intents that each click starts and read views by id.
 */
package ir.ixvavan.www.dowr;

import static ir.ixvavan.www.dowr.GameTest.open;
import static ir.ixvavan.www.dowr.GameTest.started;
import static ir.ixvavan.www.dowr.GameTest.text;
import static ir.ixvavan.www.dowr.GameTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ir.ixvavan.www.dowr.Dialogs.CategoryDialog;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;

/** The user's own words, from the category screen's "my words" button into a game. */
@RunWith(RobolectricTestRunner.class)
public class MyWordsTest {

    @Test
    public void ownWordsAreAddedDeletedAndComeUpInAGame() throws ReflectiveOperationException {
        GameTest.home(getClass());
        ActivityController<CategoryDialog> categories = Robolectric.buildActivity(CategoryDialog.class).setup();
        categories.get().findViewById(R.id.category_my_word).performClick();
        MyWordsActivity words = open(MyWordsActivity.class);
        for (String word : new String[]{"کلمه یک", "کلمه دو"}) {
            ((EditText) words.findViewById(R.id.etMyWord)).setText(word);
            words.findViewById(R.id.ivAddMyWord).performClick();
        }
        ListView list = words.findViewById(R.id.lvMyWords);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is the top of the list. Clicking it only starts the confirmation dialog whose
        // intent is fetched next, so nothing is removed yet.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent ask = started(InfoDialog.class);
        InfoDialog confirm = Robolectric.buildActivity(InfoDialog.class, ask).setup().get();
        confirm.findViewById(R.id.ivAccept).performClick();
        // The confirmation runs as its own activity, so its result code and intent are delivered
        // to the word screen here. Only then does the count drop from 2 to 1. The remaining row 0
        // is the first word typed, which shows the later word sat on top and was the one deleted.
        shadowOf(words).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("کلمه یک", text(list.getAdapter().getView(0, null, list), R.id.textViewWord));
        words.onBackPressed();
        assertTrue(words.isFinishing());

        // The tile keyed "-1" holds the user's words. The category screen is paused after the tap,
        // as it would be when the game opens over it.
        tile(categories.get(), "-1").findViewById(R.id.lineItem).performClick();
        categories.pause();
        OnGameActivity game = Robolectric.buildActivity(OnGameActivity.class).setup().get();
        game.findViewById(R.id.btn_shoro).performClick();
        // Only one word is left in that category, so the first word shown after the start button
        // can only be that one.
        assertEquals("کلمه یک", text(game, R.id.textViewWord));
        game.onBackPressed();
        game.onBackPressed();
    }
}
