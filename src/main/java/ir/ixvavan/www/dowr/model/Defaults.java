/*
 * Keeps four values of the eleven passed in. referralReward and giftCoins are both set from
 * moarefCoinTo, so they always match; a moarefCoinTo of "100" reads "100" in both. inviterReward
 * comes from moarefCoinFrom and helpNote from videoHelp.
 */
package ir.ixvavan.www.dowr.model;

/**
 * The server's defaults row (get-default), as DatabaseHelper.getDefaults reads columns 1 to 11.
 * The referrer (moaref) columns: coin_from goes to the one who invites, coin_to to the one who
 * enters the code.
 */
public class Defaults {

    /** Coins for entering a referral code (moaref_coin_to), shown in the shop's code row. */
    public String referralReward;
    /** Coins for inviting a friend (moaref_coin_from), shown on the shop's invite tile. */
    public String inviterReward;
    /** Coins the invited friend gets (moaref_coin_to), quoted in the invite message. */
    public String giftCoins;
    /** The note on videos (video_help) added to the help page on sending videos. */
    public String helpNote;

    public Defaults(String updateTime, String updateTitle, String updateText, String updateLink,
                    String updateLinkText, String moarefCoinFrom, String moarefCoinTo, String helpText,
                    String videoInfo, String videoHelp, String rouletteImage) {
        this.referralReward = moarefCoinTo;
        this.inviterReward = moarefCoinFrom;
        this.giftCoins = moarefCoinTo;
        this.helpNote = videoHelp;
    }
}
