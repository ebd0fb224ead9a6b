/*
 * Plain holder for one row of the player list. Every value is kept as text, coins and itemNumber
 * included.
 */
package ir.ixvavan.www.dowr.OnGameOnline.PlayerList;

/**
 * One row of the player list: name, picture URL, coins, and the number its profile opens with.
 */
public class PlayerListItem {
    public String name;
    public String image;
    public String coin;
    public String itemNumber;

    public PlayerListItem(String name, String image, String coin, String itemNumber) {
        this.name = name;
        this.image = image;
        this.coin = coin;
        this.itemNumber = itemNumber;
    }
}
