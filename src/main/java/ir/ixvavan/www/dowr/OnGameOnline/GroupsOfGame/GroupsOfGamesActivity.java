/*
 * Shows the list of game groups the server returns for a STATE_6 request. onCreate registers a
 * STATE_6 handler on the shared SocketClient and then sends the request. The handler parses the
 * "result" field as a JSON array, adds one GameGroup per element on the UI thread, and then sets a
 * new GroupsOfGameAdapter on the list. Every GameGroup holds this screen's user name EditText.
 * onDestroy removes the handler.
 */
package ir.ixvavan.www.dowr.OnGameOnline.GroupsOfGame;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import ir.ixvavan.www.dowr.R;
import ir.ixvavan.www.dowr.socket.SocketClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsOfGamesActivity extends AppCompatActivity {
    ArrayList<GameGroup> games;
    ListView gamesList;

    EditText userNameInput;
    /**
     * Copied from the input once in onCreate, so later typing does not change it.
     */
    public static String userName;
    /**
     * After a response it holds the id of the last array element. An empty array leaves it
     * unchanged.
     */
    public static String currentGameId;
    SocketClient.ResponseHandler roomsHandler;

    private void bindViews() {
        gamesList = (ListView) findViewById(R.id.lvGames);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_of_games);
        bindViews();
        games = new ArrayList<>();
        userNameInput= (EditText) findViewById(R.id.et_nameUser);
        userName=userNameInput.getText().toString();

        // Registered before the request is sent, so the reply cannot arrive before a handler
        // exists. The instance is kept so onDestroy can unregister that same object.
        SocketClient.getInstance().registerHandler(SocketClient.STATE_6, roomsHandler = new SocketClient.ResponseHandler() {
            @Override
            public void onData(JSONObject response) {
                try {

                    // "result" holds the array as a JSON-encoded string. A missing key or
                    // malformed text throws JSONException, which is caught below, so no adapter is
                    // set.
                    JSONArray gameGroups = new JSONArray(response.getString("result"));

                    for (int i = 0; i < gameGroups.length(); i++) {
                        // A missing key in any element throws at this point and drops that element
                        // and every later one.
                        final String image = gameGroups.getJSONObject(i).getString("image");
                        final String name = gameGroups.getJSONObject(i).getString("name");
                        final String players = gameGroups.getJSONObject(i).getString("players");
                        final String moustache = gameGroups.getJSONObject(i).getString("moustache");
                        final String coin = gameGroups.getJSONObject(i).getString("coin");
                        final String gameId = gameGroups.getJSONObject(i).getString("id");
                        currentGameId=gameId;

                        // Every change to games is posted to the UI thread. Posts run in order, so
                        // all the adds finish before the adapter post below runs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                games.add(new GameGroup(image, name, players,gameId, moustache, coin,userNameInput));
                            }
                        });

                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new adapter is built per response, but games is never cleared, so
                            // a second STATE_6 reply appends to the earlier rows.
                            GroupsOfGameAdapter adapter = new GroupsOfGameAdapter(GroupsOfGamesActivity.this, games);
                            gamesList.setAdapter(adapter);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        SocketClient.getInstance().send(SocketClient.STATE_6);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app-wide socket client keeps no handler of a closed screen.
        SocketClient.getInstance().unregisterHandler(SocketClient.STATE_6, roomsHandler);
    }
}
