/*
 * Plain holder for one result row. Every value is kept as text, time and coins included, and is
 * set once by the constructor.
 */
package ir.ixvavan.www.dowr.OnGameOnline.Dialogs.DialogFinishedGame;

/**
 * One player's line of a round's results; color ("red" or "green") picks the row's background.
 */
public class FinishedGameItem {
    public String name;
    public String time;
    public String coin;
    public String color;

    public FinishedGameItem(String name, String time, String coin, String color) {
        this.name = name;
        this.time = time;
        this.coin = coin;
        this.color = color;
    }
}
