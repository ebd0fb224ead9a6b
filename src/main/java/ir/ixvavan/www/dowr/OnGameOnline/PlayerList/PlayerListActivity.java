/*
 * Shows a player list built locally rather than from the network. onCreate creates 32
 * PlayerListItem entries, two for each index 0 to 15 with last arguments "1" and "2", and binds
 * them to lvPlayerList through PlayerListAdapter.
 */
package ir.ixvavan.www.dowr.OnGameOnline.PlayerList;

import android.os.Bundle;
import android.widget.ListView;

import ir.ixvavan.www.dowr.Application.DowrActivity;
import ir.ixvavan.www.dowr.R;

import java.util.ArrayList;

public class PlayerListActivity extends DowrActivity {
    ArrayList<PlayerListItem> players;
    ArrayList<PlayerListItem> allPlayers;
    ListView playerListView;

    /**
     * Points to the same lvPlayerList view as playerListView.
     */
    ListView listView;

    public void initPlayerList (){
        listView = (ListView)findViewById(R.id.lvPlayerList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);

        initPlayerList();

        allPlayers=new ArrayList<PlayerListItem>();


        players = new ArrayList<>();
        playerListView= (ListView)findViewById(R.id.lvPlayerList);

        for (int i = 0; i <16; i++) {
            players.add(new PlayerListItem("ali"+i,i+" s",i+" $",1+""));
            players.add(new PlayerListItem("ali"+i,i+" s",i+" $",2+""));

        }

        // An application context works here because PlayerListAdapter adds FLAG_ACTIVITY_NEW_TASK
        // when it starts the profile screen.
        PlayerListAdapter playerListAdapter=new PlayerListAdapter(getApplicationContext(), players);
        playerListView.setAdapter(playerListAdapter);

    }
}
