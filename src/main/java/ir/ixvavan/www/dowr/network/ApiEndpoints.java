/*
 * Central list of server URLs. Every endpoint is apiUrl plus a fixed path, built once when the
 * class is first loaded. Fields initialize in textual order, so apiUrl must be declared after
 * baseUrl and before the endpoints that use it. Other classes, such as VolleyManager, read these
 * static fields directly.
 */
package ir.ixvavan.www.dowr.network;

public class ApiEndpoints {

	/**
	 * baseUrl is the value ServerSetting.url returns for the default address.
	 */
	public static String baseUrl = ServerSetting.url("http://app-server.example:8082/");
	public static String backupUrl1 =  "http://203.0.113.10:8082/";
	public static String backupUrl2 =  "http://203.0.113.10:8082/";
	public static String backupUrl3 =  "http://203.0.113.10:8082/";
	public static String backupUrl4 =  "http://203.0.113.10:8082/";
    /**
     * apiUrl is copied at class load. Assigning baseUrl or apiUrl later does not change the
     * endpoint strings below, because they were already concatenated.
     */
    public static String apiUrl = baseUrl;
	
	public static String setDifficultGradeUrl = apiUrl + "set-dificult-grade";

	/**
	 * VolleyManager treats any URL containing "register", including set-register, specially: after
	 * a failed user check, its caller gets an immediate connection-error callback.
	 */
	public static String registerUrl = apiUrl + "register";
	public static String setRegisterUrl = apiUrl + "set-register";
	public static String getCategoryUrl = apiUrl + "get-category";
	public static String getUserCategoryUrl = apiUrl + "get-user-category";
	public static String setNewWordUrl = apiUrl + "set-new-word";
	public static String getWordUrl = apiUrl + "get-word";
	public static String setMoarefUrl = apiUrl + "set-moaref";
	public static String setUserProfileUrl = apiUrl + "set-user-profile";
	public static String getListCoinUrl = apiUrl + "get-list-coin";
	public static String getVideoListUrl = apiUrl + "get-video-list";
	public static String getNewsListUrl = apiUrl + "get-news-list";
	public static String getAddWordsUrl = apiUrl + "get-add-words";
	/**
	 * VolleyManager lets URLs containing "check-user" or "full-version" bypass its pending queue,
	 * so these paths must keep those substrings.
	 */
	public static String checkUserUrl = apiUrl + "check-user";
	public static String checkBuyUrl = apiUrl + "check-buy";
	public static String getDefaultUrl = apiUrl + "get-default";
	public static String getVersionUrl = apiUrl + "get-version";
	public static String buyCategoryUrl = apiUrl + "buy-category";
	public static String setGcmTokenUrl = apiUrl + "set-gcm-token";
	public static String setRewardRouletteUrl = apiUrl + "set-reward-roulette";
	public static String getRouletteUrl = apiUrl + "get-roulette";
	public static String setJudgeUrl = apiUrl + "set-judge";
	public static String playVideoUrl = apiUrl + "play-video";
	public static String getAddwordCategoryUrl = apiUrl + "get-addword-category";
	public static String setNewCategoryUrl = apiUrl + "set-new-category";
	public static String setVideoUrl = apiUrl + "set-video";
	public static String setExceptionUrl = apiUrl + "set-exception";
	public static String fullVersionUrl = apiUrl + "full-version";
	public static String getSimillarUrl = apiUrl+"get-simillar";

	public static String getCategoryHelpUrl = apiUrl+"get-category-help";
	public static String setUserValidationUrl = apiUrl+"set-user-validation";
	public static String getPollWordsUrl = apiUrl+"get-poll-words";
	public static String freeCoinUrl = apiUrl+"free-coin";
	public static String setPollUrl = apiUrl+"set-poll";
 
}
