/*
 * Shows the results of a finished online game as a list the player must acknowledge. On creation
 * it registers a handler for the game-results socket event and then requests that event. The
 * reply's "result" array becomes FinishedGameItem rows shown through FinishedGameAdapter, and the
 * entries' word fills the correct-word text. The tick button reports that the results were seen
 * and closes the screen.
 */
package ir.ixvavan.www.dowr.OnGameOnline.Dialogs.DialogFinishedGame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.socket.SocketClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogList extends AppCompatActivity {
    /**
     * Both fields are static, so each new instance of this screen replaces the list and view held
     * by the one before.
     */
    public static ArrayList<FinishedGameItem> finishedGames;
    public static ListView listView;
    ImageView tickButton;
    TextView correctWordText;
    SocketClient.ResponseHandler resultsHandler;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog_finished_game);
        tickButton = (ImageView) findViewById(R.id.iv_tick);
        correctWordText = (TextView) findViewById(R.id.tvCorrectWord);
        tickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocketClient.getInstance().send(SocketClient.EVENT_RESULTS_SEEN);
                DialogList.this.finish();
                // finish only schedules the close, so this still runs, and it keeps a second tap
                // from sending the seen event again.
                tickButton.setEnabled(false);
            }
        });
        finishedGames = new ArrayList<>();
        listView = (ListView) findViewById(R.id.lvdialog);
        // Together with the empty onBackPressed, this leaves the tick button as the only way to
        // close the screen.
        setFinishOnTouchOutside(false);
        loadFinishedGames();
    }

    @Override
    public void onBackPressed() {
        // The back button is disabled
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app-wide socket client keeps no handler of a closed screen.
        SocketClient.getInstance().unregisterHandler(SocketClient.EVENT_GAME_RESULTS, resultsHandler);
    }


    public void loadFinishedGames() {
        // The handler is registered before the request is sent at the end, so the reply finds it
        // in place. It is also kept in resultsHandler so onDestroy can remove the same object.
        SocketClient.getInstance().registerHandler(SocketClient.EVENT_GAME_RESULTS, resultsHandler = new SocketClient.ResponseHandler() {
            @Override
            public void onData(JSONObject response) {
                try {
                    // The "result" value is a string that itself holds a JSON array, hence the
                    // second parse. A missing key in any entry throws, which stops the loop: rows
                    // already posted are added, but no adapter is set.
                    JSONArray games = new JSONArray(response.getString("result"));
                    for (int i = 0; i < games.length(); i++) {
                        final String name = games.getJSONObject(i).getString("name");
                        final String time = games.getJSONObject(i).getString("time");
                        final String coin = games.getJSONObject(i).getString("coin");
                        final String color = games.getJSONObject(i).getString("color");
                        final String word = games.getJSONObject(i).getString("word");
                        // Each row is added on the UI thread. The word is set once per entry, so
                        // the last entry's word is the one left shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishedGames.add(new FinishedGameItem(name, time, coin, color));
                                correctWordText.setText(word);
                            }
                        });
                    }

                    // This runnable is queued after every row runnable, so the adapter is built
                    // over the complete list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FinishedGameAdapter adapter = new FinishedGameAdapter(DialogList.this.getApplicationContext(), finishedGames);
                            listView.setAdapter(adapter);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        SocketClient.getInstance().send(SocketClient.EVENT_GAME_RESULTS);
    }
}
