/*
 * Plain holder for one room. The values are text, and it also carries a reference to the EditText
 * that the joining name comes from.
 */
package ir.ixvavan.www.dowr.OnGameOnline.GroupsOfGame;

import android.widget.EditText;

/**
 * One room of the room list, with the name field a player joins it under.
 */
public class GameGroup {
    public String image;
    public String name;
    public String players;
    public String gameId;
    public String moustache;
    public String coin;
    /**
     * Holds the view itself, not its text, so the name read through it is whatever is typed at the
     * moment of reading.
     */
    public EditText userNameInput;

    public GameGroup(String image, String name, String players, String gameId, String moustache, String coin, EditText userNameInput) {
        this.image = image;
        this.name = name;
        this.players = players;
        this.gameId = gameId;
        this.moustache = moustache;
        this.coin = coin;
        this.userNameInput = userNameInput;
    }
}
