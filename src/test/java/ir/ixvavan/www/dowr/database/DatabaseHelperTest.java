/*
 * Robolectric tests of DatabaseHelper's word selection and of DatabaseInit's SQL script. The first
 * syncs categories and words, changes three selections, then checks each playable word's category
 * through a separate read-only connection to DowrDatabase. The second runs the script against an
 * empty in-memory database.
 */
package ir.ixvavan.www.dowr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ir.ixvavan.www.dowr.StandIn;
import ir.ixvavan.www.dowr.model.LabeledValue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Before
    public void freshApp() {
        StandIn.start();
    }

    @Test
    public void playableWordsComeOnlyFromSelectedBoughtCategories() {
        DatabaseHelper db = DatabaseHelper.getInstance();
        // Both syncs run before the selections are changed.
        db.syncCategories();
        db.syncWords();
        db.setCategorySelected("1", true);   // bought in the seed
        db.setCategorySelected("2", true);   // not bought
        db.setCategorySelected("6", false);  // bought, not selected

        List<LabeledValue> words = db.getPlayableWords();
        assertFalse(words.isEmpty());
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("DowrDatabase").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (LabeledValue word : words) {
            // A word's key is its row id; its category must be 1, the only category both bought
            // and selected, and the word's value serves as the failure message.
            Cursor cursor = raw.rawQuery("SELECT category_id FROM words WHERE id=?", new String[]{word.key});
            cursor.moveToFirst();
            assertEquals(word.value, "1", cursor.getString(0));
            cursor.close();
        }
        raw.close();
    }

    @Test
    public void aWordScriptThatFailsLeavesTheWordSyncAskingForEveryWord() {
        // no words table here, so the script's statements fail
        SQLiteDatabase empty = SQLiteDatabase.create(null);
        // With every statement failing, runSqlFile is expected to return the string "0".
        assertEquals("0", DatabaseInit.runSqlFile(empty, RuntimeEnvironment.getApplication()));
        empty.close();
    }
}
