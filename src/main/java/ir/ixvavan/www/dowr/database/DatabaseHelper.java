/*
 * Keeps the app's local SQLite store: it creates and migrates nine tables, pulls server updates
 * for categories, words, videos, shop items, news and defaults, and answers the screens' queries
 * over them. initialize(Context) builds the single instance, and getInstance() returns null until
 * it has run. The constructor opens one writable handle that every method and network callback
 * shares. Five sync methods send the newest stored `created` value as the "time" parameter,
 * replace each received row by id with a delete followed by an insert, and then tell the given
 * fragment to reload. syncDefaults sends no time and replaces its whole table.
 */
package ir.ixvavan.www.dowr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.util.Log;

import ir.ixvavan.www.dowr.Fragments.MyVideoFragment;
import ir.ixvavan.www.dowr.Fragments.NewsFragment;
import ir.ixvavan.www.dowr.Fragments.ShopFragment;
import ir.ixvavan.www.dowr.MainActivity;
import ir.ixvavan.www.dowr.model.Banner;
import ir.ixvavan.www.dowr.model.Defaults;
import ir.ixvavan.www.dowr.model.KeyValue;
import ir.ixvavan.www.dowr.model.LabeledValue;
import ir.ixvavan.www.dowr.model.ShopItem;
import ir.ixvavan.www.dowr.model.UserProfile;
import ir.ixvavan.www.dowr.model.WordEntry;
import ir.ixvavan.www.dowr.network.ApiEndpoints;
import ir.ixvavan.www.dowr.network.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared helper: the private constructor means a new instance comes only from initialize, and
 * every query reads columns by position, so the column order in onCreate is part of each reader's
 * contract.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final String tag = "DatabaseHelper";

    /**
     * Set by initialize and replaced on each call to it; null before the first call.
     */
    private static DatabaseHelper instance = null;

    /**
     * Gives the same result as returning the field directly, so callers get null until initialize
     * has run.
     */
    public static DatabaseHelper getInstance() {
        if (instance != null)
            return instance;
        return null;
    }

    /**
     * Call this before any getInstance use. Each call builds a fresh helper, which also opens the
     * database and may run onCreate or onUpgrade on the calling thread.
     */
    public static void initialize(Context context) {
        instance = new DatabaseHelper(context);
    }

    private Context context;

    /**
     * Version 68 is the schema version; opening a file stored at a lower version runs onUpgrade
     * with oldVersion set to that stored value.
     */
    private DatabaseHelper(Context context) {
        super(context, "DowrDatabase", null, 68);
        this.context = context;
        // Instance field initializers run after super() and before this body, so the field is null
        // here and the writable handle is opened at construction rather than on first use.
        if (database == null)
            database = getWritableDatabase();

        // Reopens the handle if getWritableDatabase returned one that is already closed, so later
        // calls find an open handle.
        if (!database.isOpen())
            database = getWritableDatabase();
    }

    /**
     * The one handle used by every query, by the Volley callbacks and by WordSyncTask on its
     * background thread.
     */
    private SQLiteDatabase database = null;

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param database The database.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Readers depend on these positions: buy is index 4, selected 5, price 6, created 8 and
        // seen 9.
        database.execSQL("CREATE TABLE `category` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,\n" +
                "  `name` varchar(150) NOT NULL,\n" +
                "  `img` varchar(150) NOT NULL,\n" +
                "  `cat_order` INTEGER NOT NULL,\n" +
                "  `buy` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `selected` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `price` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `status` INTEGER NOT NULL DEFAULT '1',\n" +
                "  `created`  INTEGER NOT NULL,\n" +
                "  `seen` INTEGER NOT NULL DEFAULT '0'  \n" +
                ") \n");
        // Holds at most one row, written by syncDefaults; getDefaults reads indexes 1 through 11
        // in this column order.
        database.execSQL("CREATE TABLE `defaults` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "  `update_time` INTEGER NOT NULL,\n" +
                "  `update_title` varchar(100) DEFAULT NULL,\n" +
                "  `update_text` varchar(800) DEFAULT NULL,\n" +
                "  `update_link` varchar(300) DEFAULT NULL,\n" +
                "  `update_link_text` varchar(150) DEFAULT NULL,\n" +
                "  `moaref_coin_from` varchar(30) DEFAULT NULL,\n" +
                "  `moaref_coin_to` varchar(30) DEFAULT NULL,\n" +
                "  `help_text` varchar(4000) DEFAULT NULL,\n" +
                "  `video_info` varchar(4000) DEFAULT NULL,\n" +
                "  `video_help` varchar(4000) DEFAULT NULL,\n" +
                "  `roulette_image` varchar(4000) DEFAULT NULL\n" +
                ")  ");

        // Holds one profile row. coin sits at index 9 and defaults to 50 when an insert omits it;
        // age is at index 10.
        database.execSQL("CREATE TABLE `user` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "  `user_id` INTEGER DEFAULT NULL,\n" +
                "  `moaref_id` INTEGER DEFAULT NULL,\n" +
                "  `mobile` bigint(20) DEFAULT NULL,\n" +
                "  `email` varchar(150) DEFAULT NULL,\n" +
                "  `name` varchar(150) DEFAULT NULL,\n" +
                "  `sex` tinyINTEGER DEFAULT NULL ,\n" +
                "  `city_id` INTEGER DEFAULT NULL,\n" +
                "  `img` varchar(150) DEFAULT NULL, \n" +
                "  `coin` INTEGER DEFAULT 50 ,\n" +
                "  `age` INTEGER DEFAULT 0 \n" +
                ")  ");

        // created at index 8 drives the words sync. category_id defaults to -1, which joins to the
        // local category row with id -1, so words saved by saveMyWord fall under that category.
        database.execSQL("CREATE TABLE `words` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "  `category_id` INTEGER NOT NULL DEFAULT '-1',\n" +
                "  `word` varchar(350) NOT NULL,\n" +
                "  `is_my_word` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `false_answer` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `true_answer` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `difficult_ratio` INTEGER NOT NULL DEFAULT '1',\n" +
                "  `status` tinyint(4) NOT NULL DEFAULT '1',\n" +
                "  `created` INTEGER NOT NULL DEFAULT '1',  \n" +
                "  `played` tinyint(4) NOT NULL DEFAULT 0  \n" +
                ") \n");
        // seen at index 5 feeds the unseen badge; created at index 9 is the sync marker;
        // version_start and version_end bound which app versions show the row.
        database.execSQL("CREATE TABLE `news` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "  `title` varchar(350) NOT NULL DEFAULT '-1',\n" +
                "  `image` varchar(350) NOT NULL DEFAULT '-1',\n" +
                "  `description` varchar(350) NOT NULL,\n" +
                "  `type` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `seen` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `version_start` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `version_end` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `status` tinyint(4) NOT NULL DEFAULT '1',\n" +
                "  `created` INTEGER NOT NULL DEFAULT '1'  \n" +
                ") \n");
        // created at index 9 is the sync marker; meta defaults to an empty string to match
        // optString's result when the key is missing.
        database.execSQL("CREATE TABLE `shop` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "  `title` varchar(350) NOT NULL,\n" +
                "  `price1` INTEGER NOT NULL DEFAULT '-1',\n" +
                "  `price2` INTEGER NOT NULL DEFAULT '-1',\n" +
                "  `count` INTEGER NOT NULL,\n" +
                "  `sku` varchar(350) NOT NULL,\n" +
                "  `type` INTEGER NOT NULL,\n" +
                "  `meta` varchar(1000) NOT NULL DEFAULT '',\n" +
                "  `status` tinyint(4) NOT NULL DEFAULT '1',\n" +
                "  `created` INTEGER NOT NULL DEFAULT '1' \n" +
                ") \n");
        // created at index 4 is the sync marker read by syncVideos.
        database.execSQL("CREATE TABLE `video` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "  `image` varchar(350) NOT NULL,\n" +
                "  `url` INTEGER NOT NULL DEFAULT '-1',\n" +
                "  `status` tinyint(4) NOT NULL DEFAULT '1',\n" +
                "  `created` INTEGER NOT NULL DEFAULT '1'  \n" +
                ") \n");
        // Stores urls already recorded by saveContestUrl, so hasContestUrl can test whether a url
        // is present.
        database.execSQL("CREATE TABLE `contest` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "  `url` varchar(850) NOT NULL\n" +
                ") \n");
        // Queue of per-word results written by saveWordLevel and drained by uploadWordLevels.
        database.execSQL("CREATE TABLE `word_levels` (\n" +
                "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "  `word` varchar(850) NOT NULL,\n" +
                "  `pass` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `time` INTEGER NOT NULL DEFAULT '0',\n" +
                "  `type` INTEGER NOT NULL DEFAULT '4',\n" +
                "  `created` INTEGER NOT NULL DEFAULT '1'\n" +
                ") \n");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // While the constructor passes 68, this branch is taken on every upgrade. The
        // drop-and-recreate branch below runs only for a target version under 63.
        if (newVersion >= 63) {
            // IF NOT EXISTS lets this run on databases that already have the table, for example an
            // upgrade from 66 to 68.
            database.execSQL("CREATE TABLE  IF NOT EXISTS `word_levels` (\n" +
                    "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    "  `word` varchar(850) NOT NULL,\n" +
                    "  `pass` INTEGER NOT NULL DEFAULT '0',\n" +
                    "  `time` INTEGER NOT NULL DEFAULT '0',\n" +
                    "  `type` INTEGER NOT NULL DEFAULT '4',\n" +
                    "  `created` INTEGER NOT NULL DEFAULT '1'\n" +
                    ") \n");

            // The guard skips databases that already have the played column, because ALTER TABLE
            // ADD fails on a duplicate column. Example: from 64 the column is added, from 66 it is
            // skipped.
            if (oldVersion < 65)
                database.execSQL("ALTER TABLE words\n" +
                        "  ADD played tinyint(4) NOT NULL DEFAULT 0;");

            // At 68 the words table is rebuilt empty, so every stored word, including custom words
            // and played flags, is lost. The next syncWords then finds no rows and reseeds through
            // DatabaseInit.runSqlFile.
            if (newVersion == 68) {
                database.execSQL("Drop table if exists words ");

                database.execSQL("CREATE TABLE `words` (\n" +
                        "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "  `category_id` INTEGER NOT NULL DEFAULT '-1',\n" +
                        "  `word` varchar(350) NOT NULL,\n" +
                        "  `is_my_word` INTEGER NOT NULL DEFAULT '0',\n" +
                        "  `false_answer` INTEGER NOT NULL DEFAULT '0',\n" +
                        "  `true_answer` INTEGER NOT NULL DEFAULT '0',\n" +
                        "  `difficult_ratio` INTEGER NOT NULL DEFAULT '1',\n" +
                        "  `status` tinyint(4) NOT NULL DEFAULT '1',\n" +
                        "  `created` INTEGER NOT NULL DEFAULT '1',  \n" +
                        "  `played` tinyint(4) NOT NULL DEFAULT 0  \n" +
                        ") \n");
            }

        } else {

            // Every table is dropped first because the CREATE TABLE statements in onCreate lack IF
            // NOT EXISTS and would fail on an existing table.
            database.execSQL("Drop table if exists category ");
            database.execSQL("Drop table if exists defaults ");
            database.execSQL("Drop table if exists user ");
            database.execSQL("Drop table if exists words ");
            database.execSQL("Drop table if exists news ");
            database.execSQL("Drop table if exists shop ");
            database.execSQL("Drop table if exists video ");
            database.execSQL("Drop table if exists contest ");
            database.execSQL("Drop table if exists word_levels ");

            onCreate(database);
        }


    }

    /**
     * Finds the newest category timestamp, seeds the table on first run, then fetches newer
     * categories from the server and replaces them by id inside one transaction.
     */
    public void syncCategories() {

        String lastCreatedTime;
        // Sorted by created descending, so the first row holds the newest timestamp. The local
        // row's created of -1 keeps it from being picked while any server row exists.
        Cursor cursor = database.query("category",
                null, null, null, null, null,
                "created desc");
        cursor.moveToFirst();

        // An empty cursor means an empty table, which leads to the one-time seed below.
        if (!cursor.isAfterLast()) {
            lastCreatedTime = cursor.getString(8);
        } else {
            ContentValues values = new ContentValues();
            // Adds a local category with id -1 that is already bought and seen, so custom words
            // whose category_id defaults to -1 pass the buy=1 join in getPlayableWords. cat_order
            // 9999 places it last in getCategories.
            values.put("id", "-1");
            values.put("name", "کلمات من");
            values.put("img", "kalameman.drawable");
            values.put("cat_order", "9999");
            values.put("buy", "1");
            values.put("status", "1");
            values.put("created", "-1");
            values.put("seen", "1");
            database.insert("category", "", values);
            // The seeder's return value becomes the time sent to the server, so only categories
            // newer than the seed data are requested.
            lastCreatedTime = DatabaseInit.seedCategories(database);
        }

        cursor.close();

        VolleyManager.sendRequest(context, ApiEndpoints.getCategoryUrl,
                new VolleyManager.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // If any row fails, for example a missing key, setTransactionSuccessful is
                        // never reached and endTransaction rolls back the whole batch.
                        database.beginTransaction();
                        try {
                            JSONArray categories = result.getJSONArray("data");
                            for (int i = 0; i < categories.length(); i++) {
                                JSONObject category = categories.getJSONObject(i);
                                // Delete-then-insert replaces the row. Columns not put below fall
                                // back to their defaults, so a replaced category has selected
                                // reset to 0, and seen reset to 0 unless cat_id is below 18.
                                database.delete("category", "id=?", new String[]{category.getString("cat_id")});
                                ContentValues values = new ContentValues();
                                values.put("id", category.getString("cat_id"));
                                values.put("name", category.getString("name"));
                                values.put("img", category.getString("img"));
                                values.put("cat_order", category.getString("cat_order"));
                                // For a JSON null, getString returns the text "null". Example:
                                // "user_id": null gives buy "0", and "user_id": 42 gives buy "1".
                                values.put("buy", category.getString("user_id")
                                        .equals("null") ? "0" : "1");
                                values.put("price", category.getString("price"));
                                values.put("status", category.getString("status"));
                                // max_created is stored as created, so it becomes the "time" sent
                                // on the next sync.
                                values.put("created", category.getString("max_created"));
                                // Ids below 18 are stored as already seen. Example: cat_id 5 gets
                                // seen=1, while cat_id 20 keeps the default 0.
                                if (category.getInt("cat_id") < 18)
                                    values.put("seen", "1");
                                long rowId = database.insert("category", "", values);
                                Log.d("tag", rowId + "");
                            }
                            database.setTransactionSuccessful();
                        } catch (Exception e) {

                        } finally {
                            database.endTransaction();
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }, new Pair<String, String>("time", lastCreatedTime)).start();
    }

    /**
     * Same incremental pattern as syncCategories, but the parsing and inserting of received words
     * runs on WordSyncTask.
     */
    public void syncWords() {

        String lastCreatedTime;

        Cursor cursor = database.query("words",
                null, null, null, null, null,
                "created desc");
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            // Index 8 is created in the words table.
            lastCreatedTime = cursor.getString(8);
        } else {
            Log.d(">>>", "injaa");
            // Seeds an empty table from DatabaseInit.runSqlFile, and its returned time becomes the
            // sync marker.
            lastCreatedTime = DatabaseInit.runSqlFile(database, context);
        }

        cursor.close();

        VolleyManager.sendRequest(context, ApiEndpoints.getWordUrl,
                new VolleyManager.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Log.d(">>>", "get words");
                        // Hands the response to an AsyncTask so the per-row deletes and inserts
                        // run on a background thread.
                        new WordSyncTask().execute(result);
                    }

                    @Override
                    public void onError(String error) {

                    }
                }, new Pair<String, String>("time", lastCreatedTime)).start();
    }

    /**
     * Writes the received words in one transaction on a background thread, using the shared
     * database handle.
     */
    private class WordSyncTask extends AsyncTask<JSONObject, Integer, Void> {
        @Override
        protected Void doInBackground(JSONObject... params) {
            return saveWords(params);
        }

        /**
         * Only params[0] is read. A missing "data" array ends the task in the outer catch, and a
         * bad row rolls back the whole batch in the inner one.
         */
        protected Void saveWords(JSONObject... params) {

            JSONObject result = params[0];
            try {
                JSONArray words = result.getJSONArray("data");
                int max = words.length();
                // An empty array skips the transaction entirely.
                if (words.length() > 0) {
                    database.beginTransaction();
                    try {
                        JSONObject jsonWord;
                        for (int i = 0; i < words.length(); i++) {
                            jsonWord = words.getJSONObject(i);
                            // The replaced row takes defaults for the columns not put here, so
                            // is_my_word, played and the answer counters return to 0. Example:
                            // word 12 stored with played=1 comes back with played=0.
                            database.delete("words", "id=?", new String[]{jsonWord.getString("id")});
                            ContentValues values = new ContentValues();
                            values.put("category_id", jsonWord.getString("category_id"));
                            values.put("id", jsonWord.getString("id"));
                            values.put("word", jsonWord.getString("word"));
                            values.put("difficult_ratio", jsonWord.getString("difficult_ratio"));
                            values.put("status", jsonWord.getString("status"));
                            values.put("created", jsonWord.getString("created"));
                            database.insert("words", "", values);
                            Log.d("tag", " i : " + i + " max : " + max);
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {

                    } finally {
                        database.endTransaction();
                    }


                    Log.d("tag", words.length() + " length word");
                }
            } catch (Exception ex) {

            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns and passes the null result on to
         * finishSync.
         */
        @Override
        protected void onPostExecute(Void result) {
            finishSync(result);
        }

        protected void finishSync(Void result) {

        }
    }

    /**
     * Same incremental pattern without a transaction: rows are written one by one, and
     * loadOnlineVideos is called only if the whole loop finishes.
     */
    public void syncVideos(final MyVideoFragment fragment) {
        String lastCreatedTime;
        Cursor cursor = database.query("video",
                null, null, null, null, null,
                "created desc");
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            // Index 4 is created in the video table; an empty table sends "-1" as the time.
            lastCreatedTime = cursor.getString(4);
        } else {
            lastCreatedTime = "-1";
        }

        VolleyManager.sendRequest(context, ApiEndpoints.getVideoListUrl,
                new VolleyManager.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            JSONArray videos = result.getJSONArray("data");
                            for (int i = 0; i < videos.length(); i++) {
                                JSONObject video = videos.getJSONObject(i);
                                database.delete("video", "id=?", new String[]{video.getString("id")});
                                ContentValues values = new ContentValues();
                                values.put("id", video.getString("id"));
                                values.put("image", video.getString("image"));
                                values.put("url", video.getString("url"));
                                values.put("status", video.getString("status"));
                                values.put("created", video.getString("created"));
                                long rowId = database.insert("video", "", values);
                                Log.d("tag", rowId + "");
                            }
                            fragment.loadOnlineVideos();
                        } catch (Exception ignored) {

                        }


                    }

                    @Override
                    public void onError(String error) {
                    }
                }, new Pair<String, String>("time", lastCreatedTime)).start();
    }

    /**
     * Fetches shop items newer than the newest stored one, replaces them by id, then asks the
     * fragment to reload its list.
     */
    public void syncShop(final ShopFragment fragment) {

        String lastCreatedTime;
        Cursor cursor = database.query("shop",
                null, null, null, null, null,
                "created desc");
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            // Index 9 is created.
            lastCreatedTime = cursor.getString(9);
        } else {
            // "-1" as the time stands for an empty table and is sent the same way as a real
            // timestamp.
            lastCreatedTime = "-1";
        }

        cursor.close();

        VolleyManager.sendRequest(context, ApiEndpoints.getListCoinUrl,
                new VolleyManager.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            JSONArray shop = result.getJSONArray("data");
                            for (int i = 0; i < shop.length(); i++) {
                                JSONObject shopItem = shop.getJSONObject(i);
                                database.delete("shop", "id=?", new String[]{shopItem.getString("id")});
                                ContentValues values = new ContentValues();
                                values.put("id", shopItem.getString("id"));
                                values.put("title", shopItem.getString("title"));
                                values.put("price1", shopItem.getString("price1"));
                                values.put("price2", shopItem.getString("price2"));
                                values.put("count", shopItem.getString("count"));
                                values.put("sku", shopItem.getString("sku"));
                                values.put("type", shopItem.getString("type"));
                                // optString returns an empty string for a missing key, so items
                                // without meta are still saved.
                                values.put("meta", shopItem.optString("meta"));
                                values.put("status", shopItem.getString("status"));
                                values.put("created", shopItem.getString("created"));
                                long rowId = database.insert("shop", "", values);
                                Log.d("tag", rowId + "");

                            }
                            fragment.loadShopItems();
                        } catch (Exception ignored) {

                        }

                    }

                    @Override
                    public void onError(String error) {

                    }
                }, new Pair<String, String>("time", lastCreatedTime)).start();

    }

    /**
     * Like syncShop, but it also sends the app version, and after saving it refreshes both the
     * news list and its badge.
     */
    public void syncNews(final NewsFragment fragment) {
        String lastCreatedTime;
        Cursor cursor = database.query("news",
                null, null, null, null, null,
                "created desc");
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            // Index 9 is created in the news table.
            lastCreatedTime = cursor.getString(9);
        } else {
            lastCreatedTime = "-1";
        }

        VolleyManager.sendRequest(context, ApiEndpoints.getNewsListUrl,
                new VolleyManager.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            JSONArray news = result.getJSONArray("data");
                            for (int i = 0; i < news.length(); i++) {
                                JSONObject news_item = news.getJSONObject(i);
                                database.delete("news", "id=?", new String[]{news_item.getString("id")});
                                ContentValues values = new ContentValues();
                                values.put("id", news_item.getString("id"));
                                values.put("title", news_item.getString("title"));
                                values.put("image", news_item.getString("image"));
                                values.put("description", news_item.getString("description"));
                                // The server's action_type field is stored in the local type
                                // column.
                                values.put("type", news_item.getString("action_type"));
                                values.put("version_start", news_item.getString("version_start"));
                                values.put("version_end", news_item.getString("version_end"));
                                values.put("status", news_item.getString("status"));
                                values.put("created", news_item.getString("created"));
                                long rowId = database.insert("news", "", values);
                                Log.d("tag", rowId + "");

                            }
                            // Reload happens only if every row was saved. An exception skips both
                            // calls but keeps the rows already written.
                            fragment.loadNews();
                            fragment.refreshNewsBadge();
                        } catch (Exception ignored) {

                        }

                    }

                    @Override
                    public void onError(String error) {

                    }
                }, new Pair<String, String>("time", lastCreatedTime),
                new Pair<String, String>("version", MainActivity.appVersionCode + "")).start();


    }

    /**
     * Replaces the single defaults row, then updates the stored coin balance from the same
     * response.
     */
    public void syncDefaults(final ShopFragment fragment) {
        VolleyManager.sendRequest(context, ApiEndpoints.getDefaultUrl,
                new VolleyManager.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {

                        try {
                            JSONObject def_result = result.getJSONObject("data");
                            // An empty where clause deletes every row, so the table keeps only the
                            // row inserted below.
                            database.delete("defaults", "", null);
                            ContentValues values = new ContentValues();
                            values.put("id", def_result.getString("id"));
                            values.put("update_time", def_result.getString("update_time"));
                            values.put("update_title", def_result.getString("update_title"));
                            values.put("update_text", def_result.getString("update_text"));
                            values.put("update_link", def_result.getString("update_link"));
                            values.put("update_link_text", def_result.getString("update_link_text"));
                            values.put("moaref_coin_from", def_result.getString("moaref_coin_from"));
                            values.put("moaref_coin_to", def_result.getString("moaref_coin_to"));
                            values.put("help_text", def_result.getString("help_text"));
                            values.put("video_info", def_result.getString("video_info"));
                            values.put("video_help", def_result.getString("video_help"));
                            // The server key "roulette" maps to the roulette_image column.
                            values.put("roulette_image", def_result.getString("roulette"));
                            database.insert("defaults", "", values);
                            fragment.updateCoinText();
                            // coin is read from the top level of the response, not from "data".
                            // The stored profile is read, its coin replaced and saved back, then
                            // the main activity's coin text is refreshed.
                            UserProfile user = DatabaseHelper.getInstance().getUser();
                            user.coin = result.getString("coin");
                            DatabaseHelper.getInstance().saveUser(user);
                            MainActivity.instance.updateCoinText();
                        } catch (Exception ex) {

                        }


                    }

                    @Override
                    public void onError(String error) {

                    }
                }).start();

    }

    /**
     * Returns active categories in cat_order order, turning the "1"/"0" columns into booleans.
     * Indexes follow onCreate: 4 buy, 5 selected, 6 price, 9 seen.
     */
    public List<Banner> getCategories() {
        List<Banner> list = new ArrayList<>();
        Cursor cursor = database.query("category", null, "status=1", null, null, null, "cat_order");
        cursor.moveToFirst();
        boolean isBought;
        boolean isSelected;
        boolean isSeen;
        while (!cursor.isAfterLast()) {
            isBought = cursor.getString(4).equals("1");
            isSelected = cursor.getString(5).equals("1");
            isSeen = cursor.getString(9).equals("1");
            list.add(new Banner(context, cursor.getString(0),
                    cursor.getString(1), cursor.getString(2), isBought, isSelected,
                    cursor.getString(6), isSeen));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * A played word is skipped by getPlayableWords until that method resets the flags of all
     * eligible words.
     */
    public void markWordPlayed(String wordId) {
        ContentValues values = new ContentValues();
        values.put("played", "1");
        database.update("words", values, "id=" + wordId, null);
    }

    /**
     * A row is shown only when the app version lies strictly between version_start and
     * version_end. Example: version 30 shows a row with 25..40 but hides one with 30..40. Rows
     * come newest first.
     */
    public List<WordEntry> getNews() {
        List<WordEntry> list = new ArrayList<>();
        Cursor cursor = database.query("news", null, "status=1 and " +
                        MainActivity.appVersionCode + ">version_start and " +
                        MainActivity.appVersionCode + " <version_end",
                null, null, null, "created desc");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new WordEntry(
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(9)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Each pair holds the image at index 1 and the url at index 2 of an active video.
     */
    public List<KeyValue> getVideos() {
        List<KeyValue> list = new ArrayList<>();
        Cursor cursor = database.query("video", null, "status=1", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new KeyValue(cursor.getString(1), cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Constructor order is price1, price2, count, sku, type, title, meta, which is table indexes
     * 2–6, then 1, then 7.
     */
    public List<ShopItem> getShopItems() {
        List<ShopItem> list = new ArrayList<>();
        Cursor cursor = database.query("shop", null, "status=1", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new ShopItem(cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(1), cursor.getString(7)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * An empty where clause updates every category, the local -1 row included.
     */
    public void unlockAllCategories() {
        ContentValues values = new ContentValues();
        values.put("buy", "1");
        database.update("category", values, "", null);
    }

    /**
     * Uses the same version window as getNews plus seen=0, so the badge counts only rows getNews
     * would show.
     */
    public int getUnseenNewsCount() {
        Cursor cursor = database.query("news", null,
                "status=1 and seen=0 and " +
                        MainActivity.appVersionCode + ">version_start and " +
                        MainActivity.appVersionCode + " <version_end",
                null, null, null, "");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Marks every news row seen, including rows outside the current version window.
     */
    public void markAllNewsSeen() {
        ContentValues values = new ContentValues();
        values.put("seen", "1");
        database.update("news", values, "", null);
    }

    /**
     * Returns unplayed words from selected and bought categories. When none are left, it clears
     * the played flags of the eligible words and calls itself once more. Example: level 2 with all
     * three ratio-2 words played resets those three, and the second call returns them. If no word
     * matches even with played ignored, it returns an empty list.
     */
    public List<LabeledValue> getPlayableWords() {
        int level = AppPreferences.getInstance().getDifficulty();
        // Levels below 4 keep words of that exact difficulty plus custom words stored with -1.
        // Level 4 or higher applies no difficulty filter.
        String whereQuery = "";
        if (level < 4)
            whereQuery = " and (difficult_ratio=" + level + " or difficult_ratio=-1) ";

        List<LabeledValue> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT words.id, words.word FROM words" +
                " join category on words.category_id=category.id " +
                " WHERE" +
                " category.selected =1 AND category.buy=1 and" +
                " words.status=1 and words.played=0" + whereQuery, new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new LabeledValue(cursor.getString(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        if (list.size() == 0) {
            // every word was played: reset the played flags and start over
            cursor = database.rawQuery("SELECT words.id, words.word FROM words" +
                    " join category on words.category_id=category.id " +
                    " WHERE" +
                    " category.selected =1 AND category.buy=1 and" +
                    " words.status=1" + whereQuery, new String[]{});
            cursor.moveToFirst();
            // This check guards the recursion: a reset happens only when eligible words exist, so
            // the second call finds rows and does not recurse again.
            boolean eligible = !cursor.isAfterLast();
            cursor.close();
            if (eligible) {
                // The EXISTS subquery repeats the join's category conditions, and the appended
                // filter's unqualified difficult_ratio refers to the words row being updated.
                database.execSQL("update  words set played=0 where " +
                        "words.status=1 and exists( select * from category where id =words.category_id " +
                        "  and category.selected =1 AND category.buy=1 limit 1)" + whereQuery);
                list = getPlayableWords();
            }
        }

        return list;
    }

    /**
     * Stores the flag as "1" or "0", the form getCategories and the playable-word join compare
     * against.
     */
    public void setCategorySelected(String catId, boolean selected) {
        ContentValues cv = new ContentValues();
        cv.put("selected", selected ? "1" : "0");
        database.update("category", cv, "id=" + catId, null);
    }

    /**
     * Returns null until syncDefaults has stored a row. Otherwise it passes columns 1 to 11 in
     * table order and skips the id.
     */
    public Defaults getDefaults() {
        String myQuery = "SELECT * from defaults";
        Cursor cursor = database.rawQuery(myQuery, new String[]{});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            return new Defaults(
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getString(11));
        } else
            return null;

    }

    /**
     * Newest custom words first by id; each pair holds the id and the word text from index 2.
     */
    public List<LabeledValue> getMyWords() {
        List<LabeledValue> list = new ArrayList<>();
        Cursor cursor = database.query("words", null, "is_my_word=1", null, null, null, "id desc");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new LabeledValue(cursor.getString(0),
                    cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Counts the categories that getPlayableWords would draw from.
     */
    public int countSelectedCategories() {
        String myQuery = "SELECT * from category   WHERE " +
                "category.selected =1 AND category.buy=1  ";
        return database.rawQuery(myQuery, new String[]{}).getCount();
    }

    /**
     * The table holds one profile. An insert happens only when it is empty; otherwise the first
     * row is updated by its id. Null fields are left out, so an update keeps their stored values,
     * and an insert without coin gets the default of 50.
     */
    public void saveUser(UserProfile user) {
        ContentValues values = new ContentValues();

        // user_id always comes from AppPreferences, overriding whatever the caller set.
        user.userId = AppPreferences.getInstance().getUserId();
        values.put("user_id", user.userId);
        if (user.moarefId != null)
            values.put("moaref_id", user.moarefId);
        if (user.mobile != null)
            values.put("mobile", user.mobile);
        if (user.email != null)
            values.put("email", user.email);
        if (user.name != null)
            values.put("name", user.name);
        if (user.sex != null)
            values.put("sex", user.sex);
        if (user.coin != null)
            values.put("coin", user.coin);
        if (user.age != null)
            values.put("age", user.age);

        Cursor cursor = database.query("user", null, null, null, null, null, "");
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            if (database.insert("user", "", values) == -1) {
                Log.d("database", "error adding user");
            }
        } else {
            database.update("user", values, "id=" + cursor.getString(0), null);
        }
        cursor.close();

    }

    /**
     * An empty table gives a profile whose fields were never assigned here. Indexes 7 and 8
     * (city_id and img) are not read.
     */
    public UserProfile getUser() {
        UserProfile user = new UserProfile();
        Cursor cursor = database.query("user", null, null, null, null, null, "");
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            user.userId = cursor.getString(1);
            user.moarefId = cursor.getString(2);
            user.mobile = cursor.getString(3);
            user.email = cursor.getString(4);
            user.name = cursor.getString(5);
            user.sex = cursor.getString(6);
            user.coin = cursor.getString(9);
            user.age = cursor.getString(10);
        }
        cursor.close();

        return user;
    }

    /**
     * No category is given, so the default -1 links the word to the local category. Difficulty -1
     * lets it pass every level filter in getPlayableWords.
     */
    public void saveMyWord(LabeledValue item) {
        ContentValues values = new ContentValues();
        values.put("word", item.value);
        values.put("is_my_word", "1");
        values.put("difficult_ratio", -1);
        database.insert("words", null, values);
    }

    /**
     * Queues one result row; uploadWordLevels sends queued rows later.
     */
    public void saveWordLevel(String word, String pass, String time, String type) {
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("pass", pass);
        values.put("time", time);
        values.put("type", type);
        database.insert("word_levels", "", values);
    }

    /**
     * Sends all queued rows as one JSON array in the "data" parameter and remembers the id of the
     * last row read, so the callbacks delete only rows up to it.
     */
    public void uploadWordLevels() {
        Cursor cursor = database.query("word_levels", null, null, null, null, null, null);
        cursor.moveToFirst();
        String word;
        String pass;
        String time;
        String type;
        JSONArray array = new JSONArray();
        JSONObject item;
        int count = 0;
        String lastId = null;

        while (!cursor.isAfterLast()) {
            // Each row adds one to count and moves lastId forward, so both describe the batch
            // being sent.
            count++;
            lastId = cursor.getString(0);
            word = cursor.getString(1);
            pass = cursor.getString(2);
            time = cursor.getString(3);
            type = cursor.getString(4);

            item = new JSONObject();
            try {
                item.put("word", word);
                item.put("pass", pass);
                item.put("time", time);
                item.put("type", type);
                array.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (count > 0) {
            // Final copies are needed to read the count and the last row sent inside the callback.
            final int levelCount = count;
            // Wrapped in an array so it can be passed as the where arguments of delete.
            final String[] sent = {lastId};
            VolleyManager.sendRequest(context, ApiEndpoints.setDifficultGradeUrl,
                    new VolleyManager.Callback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            // Only the rows sent are removed; rows saved after the read above wait
                            // for the next upload.
                            database.delete("word_levels", "id<=?", sent);
                        }

                        @Override
                        public void onError(String error) {
                            // drop the backlog when it grows too large to keep retrying
                            if (levelCount > 1000)
                                database.delete("word_levels", "id<=?", sent);
                        }
                    }, new Pair<String, String>("data", array.toString())).start();
        }
    }

    /**
     * Each call adds a row, even for a url already stored.
     */
    public void saveContestUrl(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        database.insert("contest", "", values);
    }

    /**
     * True when at least one stored row equals the url exactly.
     */
    public boolean hasContestUrl(String url) {
        Cursor cursor = database.query("contest", null, "url=?", new String[]{url}, null, null, null);
        cursor.moveToFirst();
        return !cursor.isAfterLast();
    }

    /**
     * The banner's title field is compared against the category id in the where clause.
     */
    public void markCategorySeen(Banner banner) {
        ContentValues values = new ContentValues();
        values.put("seen", "1");
        database.update("category", values, "id=" + banner.title, null);
    }

    /**
     * Removes every custom word with this text, duplicates included. Synced words with the same
     * text stay, because is_my_word must be 1.
     */
    public void deleteMyWord(LabeledValue word) {
        database.delete("words", "word=? and is_my_word=1", new String[]{word.value});
    }
}
