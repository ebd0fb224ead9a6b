/*
 * Keeps the list view in step with the database. Every change goes through DatabaseHelper and is
 * followed by loadWords, which reads the words again and sets a new adapter. Deleting takes two
 * steps: a tap stores the word in wordToDelete and opens InfoDialog with deleteRequestCode.
 * onActivityResult then deletes it only when that request comes back with RESULT_OK.
 */
package ir.ixvavan.www.dowr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.Dialogs.InfoDialog;
import ir.ixvavan.www.dowr.adapters.WordAdapter;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.LabeledValue;

import java.util.List;

/**
 * The user's own words, which the "my words" category plays: a word typed and added is saved, a
 * word tapped is deleted once the dialog is confirmed.
 */
public class MyWordsActivity extends DowrActivity {
    EditText wordInput;
    ListView wordList;
    /**
     * The list last read from the database. Row positions in wordList index into it, so it is
     * always replaced together with the adapter.
     */
    List<LabeledValue> words;
    /**
     * Set by a tap and cleared after a deletion. A cancelled dialog leaves it set until the next
     * tap replaces it.
     */
    LabeledValue wordToDelete;
    /**
     * Tells the delete confirmation's result apart from other results in onActivityResult.
     */
    int deleteRequestCode = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_my_words);
        wordInput = (EditText) findViewById(R.id.etMyWord);
        wordList = (ListView) findViewById(R.id.lvMyWords);
        findViewById(R.id.ivAddMyWord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty and shows the toast instead of
                // saving.
                String word = wordInput.getText().toString().trim();
                if (word.isEmpty()) {
                    Toast.makeText(MyWordsActivity.this, "کلمه ای وارد نکردی", Toast.LENGTH_SHORT).show();
                    return;
                }
                DatabaseHelper.getInstance().saveMyWord(new LabeledValue(null, word));
                wordInput.setText("");
                // The field is cleared and the list read again, so the new word appears as the
                // database returns it.
                loadWords();
            }
        });
        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // words is the list the current adapter was built from, so position picks the
                // tapped word.
                wordToDelete = words.get(position);
                InfoDialog.show(MyWordsActivity.this, deleteRequestCode, "حذف کلمه", "کلمه «" + wordToDelete.value + "» حذف شود؟");
            }
        });
        loadWords();
    }

    private void loadWords() {
        words = DatabaseHelper.getInstance().getMyWords();
        wordList.setAdapter(new WordAdapter(this, words));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold. Another request code, a result other than OK, or no stored word
        // deletes nothing.
        if (requestCode == deleteRequestCode && resultCode == RESULT_OK && wordToDelete != null) {
            DatabaseHelper.getInstance().deleteMyWord(wordToDelete);
            // Cleared so that a later OK result with the same code cannot delete the word again.
            wordToDelete = null;
            loadWords();
        }
    }
}
