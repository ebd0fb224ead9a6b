/*
 * Keeps the app's settings and counters in the private SharedPreferences file "person_names"
 * behind a single shared instance. init must run once before getInstance is used, and it builds
 * the instance from the application context. Each getter returns a fixed default when its key was
 * never written. Setters save with apply, except setString (and so setException), which uses
 * commit. nextFreeOfferNumber steps a stored counter and skips the offers already marked by
 * markFreeOfferInsta and markFreeOfferTeleg.
 */
package ir.ixvavan.www.dowr.database;

import android.content.Context;
import android.content.SharedPreferences;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.camera.DeviceUtils;

/**
 * This class will store and retrieve the app settings from SharedPreferences in Android.
 *
 */
public class AppPreferences {
    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences("person_names",Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance() {
        return instance; // can be null
    }

    /**
     * Later calls do nothing once the instance exists, so the first call decides which preferences
     * file is used.
     */
    public static void init(Context context) {
        // Only allow single instance to live in application.
        if (instance == null) {
            instance = new AppPreferences(ApplicationClass.getAppContext());
        }
    }

    public boolean isSignedIn() {
        return prefs.getBoolean("IsSignIn", false);
    }

    public void setSignedIn(boolean signedIn) {
        prefs.edit().putBoolean("IsSignIn", signedIn).apply();
    }

    /**
     * This defaults to true, so a fresh install reads as a first run until setFirstRun(false) is
     * called.
     */
    public boolean isFirstRun() {
        return prefs.getBoolean("isFirst", true);
    }

    public void setFirstRun(boolean isFirst) {
        prefs.edit().putBoolean("isFirst", isFirst).apply();
    }

    public int getLength() {
        return prefs.getInt("length", 0);
    }

    public void setLength(int length) {
        prefs.edit().putInt("length", length).apply();
    }

    public boolean isReward() {
        return prefs.getBoolean("IsReward", false);
    }

    public void setReward(boolean isReward) {
        prefs.edit().putBoolean("IsReward", isReward).apply();
    }
    public boolean isNextWord() {
        return prefs.getBoolean("Isnextword", true);
    }

    public void setONGameCount(int count) {
        prefs.edit().putInt("onGameCount", count).apply();
    }

    public int getOnGameCount() {
        return prefs.getInt("onGameCount", 0);
    }


    public void setNextWord(boolean nextWord) {
        prefs.edit().putBoolean("Isnextword", nextWord).apply();
    }

    public void setPersonLeft(String personLeft) {
        prefs.edit().putString("person_Left", personLeft).apply();
    }


    public void setPersonTop(String personTop) {
        prefs.edit().putString("person_Top",personTop).apply();
    }

    public void setPersonTopBanafsh(String personTopBanafsh) {
        prefs.edit().putString("person_Top_banafsh",personTopBanafsh).apply();
    }

    public void setPersonDownBanafsh(String personDownBanafsh) {
        prefs.edit().putString("person_Down_banafsh",personDownBanafsh).apply();
    }



    public void setPersonRight(String personRight) {
        prefs.edit().putString("person_Right",personRight).apply();
    }

    public void setPersonDown(String personDown) {
        prefs.edit().putString("person_Down",personDown).apply();
    }

    /**
     * Each of these person getters returns an empty string when its key was never set.
     */
    public String getPersonTop() {
        return prefs.getString("person_Top", "");
    }
    public String getPersonLeft() {
        return prefs.getString("person_Left", "");
    }
    public String getPersonTopBanafsh() {
        return prefs.getString("person_Top_banafsh", "");
    }
    public String getPersonDownBanafsh() {
        return prefs.getString("person_Down_banafsh", "");
    }
    public String getPersonRight() {
        return prefs.getString("person_Right", "");
    }
    public String getPersonDown() {
        return prefs.getString("person_Down", "");
    }

    /**
     * The default mode is 2 when nothing has been stored yet.
     */
    public int getGameMode() {
        return prefs.getInt("gamemode", 2);
    }

    public void setGameMode(int newGameMode) {
        prefs.edit().putInt("gamemode", newGameMode).apply();
    }

    public void setGcmToken(String token){
        prefs.edit().putString("gcm_token2", token).apply();
    }

   public String getGcmToken(){
       return prefs.getString("gcm_token2", "");
    }

    public boolean isDeviceRegistered(){
        // The flag is stored as the int 1, so an absent key or any other value counts as not
        // registered.
        return prefs.getInt("user_checked3", 0) == 1;
    }

    public void markDeviceRegistered(){
        prefs.edit().putInt("user_checked3",1).apply();
    }

    public String getUserId(){
        // The fallback from DeviceUtils.deviceId() is returned but not saved, and Java evaluates
        // it on every call even when user_id is stored.
        return prefs.getString("user_id",DeviceUtils.deviceId());
    }

    public String getMorefId(){
        // Unlike the other string getters, this one returns null when no id has been saved, so
        // callers must check for null.
        return prefs.getString("moaref_id",null);
    }

    public void setUserId(String userId){
         prefs.edit().putString("user_id",userId).apply();
    }

    public void setMorefId(String morefId){
        prefs.edit().putString("moaref_id",morefId).apply();
    }

    public boolean isMorefSet(){
        // The flag is stored as the string "1", and an absent key reads as "0", which means false.
        return prefs.getString("is_moaref_set","0").equals("1");
    }

    public void markMorefSet(){
        prefs.edit().putString("is_moaref_set","1").apply();
    }

    public boolean isAddWordHelp(){
        return prefs.getBoolean("addword_help",false);
    }

    public void markAddWordHelp(){
        prefs.edit().putBoolean("addword_help",true).apply();
    }


    public int getDifficulty() {
        return prefs.getInt("difficulty",4);
    }
    public void setDifficulty(int difficulty) {
        prefs.edit().putInt("difficulty",difficulty).apply();
    }


    public void setRound(int round) {
        prefs.edit().putInt("round",round).apply();
    }

    public void setCurrentTeam(int team) {
        prefs.edit().putInt("current_team",team).apply();
    }

    public void setCurrentPlayer(int player) {
        prefs.edit().putInt("current_player",player).apply();
    }

    public int getHelpHardWordCount() {
        return prefs.getInt("HELPHARDWORD",0);
    }
    public void incrementHelpHardWord() {
        // Reads the current count and writes it back plus one, so starting from the default of 0
        // the first call stores 1.
        prefs.edit().putInt("HELPHARDWORD",getHelpHardWordCount()+1).apply();
    }
    public int getRound() {
        // Defaults to 5 rounds when none has been set.
        return prefs.getInt("round",5);
    }

    public void setException(String text) {
        setString("exception",text);
    }

    /**
     * Types 0 to 3 each map to their own label, and any other value, including negative ones, gets
     * the fifth label.
     */
    public String getSendTypeLabel(int type){
        if(type == 0)
            return "تماشای ویدیو";
        if(type == 1)
            return "پیج اینستاگرام";
        if(type == 2)
            return "کانال تلگرام";
        if(type == 3)
            return "دعوت دوستان";
        return "ارسال کلمه";
    }

    public void setString(String name,String text) {
        // commit writes synchronously and returns only after the value is stored, unlike the apply
        // used by the other setters.
        prefs
                .edit()
                .putString(name, text)
                .commit();
    }

    public String getException() {
        return prefs.getString("exception", "");
    }

    public void setPlayerCount(int count) {
        prefs.edit().putInt("tedadnafar",count).apply();
    }
    public int getPlayerCount() {

        // Defaults to 4 players when no count has been saved.
        return prefs.getInt("tedadnafar",4);
    }

    public void setTimer(int timer) {
        prefs.edit().putInt("timer",timer).apply();
    }

    public int getTimer() {
         // Defaults to 2 when no timer value has been saved.
         return prefs.getInt("timer",2);
    }

    public void setSoundOn(boolean soundOn) {

        prefs
                .edit()
                .putBoolean("issound",soundOn)
                .apply();

    }

    public boolean isSoundOn() {
        // Sound counts as on until it is explicitly turned off.
        return prefs
                .getBoolean("issound",true);
    }

    public boolean isFullChecked() {
        return prefs
                .getBoolean("IS_FULL_CHECKED2",false);
    }

    public void markFullChecked() {
       prefs.edit()
                .putBoolean("IS_FULL_CHECKED2",true)
                .apply();
    }


///FOR FREE OFFER

    public int nextFreeOfferNumber() {
        // The stored counter advances by one and wraps after 4, so results run from 0 to 4. For
        // example, a stored 4 becomes 5, which wraps to 0.
        int offerNumber =  1 + prefs.getInt("free_offer_number", 0);
        if(offerNumber>4)
            offerNumber=0;
        boolean insta = prefs.getBoolean("free_offer_insta",false);
        boolean teleg = prefs.getBoolean("free_offer_teleg",false);
        // These two checks run in order, so with both offers already marked, a step to 1 moves to
        // 2 and then to 3. For example, a stored 0 with both flags set returns 3.
        if(offerNumber==1 && insta)
            offerNumber++;
        if(offerNumber==2 && teleg)
            offerNumber++;
        // The returned number, including any skip, is what gets stored, so the next call continues
        // from it.
        prefs
                .edit()
                .putInt("free_offer_number",offerNumber)
                .apply();
        return offerNumber;
    }

    /**
     * Nothing in this class clears this flag once it is set, so offer 1 stays skipped from then
     * on.
     */
    public void markFreeOfferInsta() {
        prefs
                .edit()
                .putBoolean("free_offer_insta",true)
                .apply();
    }

    /**
     * Nothing in this class clears this flag once it is set, so offer 2 stays skipped from then
     * on.
     */
    public void markFreeOfferTeleg() {
        prefs
                .edit()
                .putBoolean("free_offer_teleg",true)
                .apply();
    }

    public int getBuyBeforeShowCount(){
        return prefs.getInt("buy_before_show_count",0);
    }

    public void incrementBuyBeforeShowCount(){
        // The count starts at 0 and grows by one on each call.
        prefs.edit().putInt("buy_before_show_count",getBuyBeforeShowCount()+1).apply();
    }

}
