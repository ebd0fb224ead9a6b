/*
 * Plays the online mode against StandIn's socket server, which also plays the other players. Each
 * test either drives a SocketClient directly or walks through the activities in order: room list,
 * game, results dialog, voting, profile. Every server reply arrives asynchronously, so each step
 * waits on StandIn.waitFor for a view or field to change before asserting. The helpers next and
 * follow catch the intent an activity starts and build its target. results waits until the results
 * dialog's rows have arrived, and firstRow reads a field of row 0. Game steps depend on each
 * other: each round's results must be acknowledged with the tick before the next round's views
 * appear.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import dowr.standin.SocketServer;
import ir.ixvavan.www.dowr.OnGameOnline.Dialogs.DialogDisconnection;
import ir.ixvavan.www.dowr.OnGameOnline.Dialogs.DialogFinishedGame.DialogList;
import ir.ixvavan.www.dowr.OnGameOnline.GroupsOfGame.GroupsOfGamesActivity;
import ir.ixvavan.www.dowr.OnGameOnline.OnGameOnlineActivity;
import ir.ixvavan.www.dowr.OnGameOnline.OnlineVotingActivity;
import ir.ixvavan.www.dowr.OnGameOnline.ProfileUsers.profileUser;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.socket.SocketClient;

/** The online mode against the stand-in socket server, which plays the other players. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Before
    public void servers() {
        // The servers must be listening before any activity or client is built, because
        // connections start on creation.
        StandIn.start();
        // The clues are played by the platform's player: it is told they last a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Recording a clue and writing its file need these runtime permissions; without them the
        // talker's start button would not reach the recording state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Waits for `from` to start an activity of class cls: its intent. */
    static Intent next(Activity from, Class<? extends Activity> cls) {
        // getNextStartedActivity drains one intent per call. Intents for other classes are skipped
        // and discarded while polling until one for cls turns up or the wait fails.
        AtomicReference<Intent> next = new AtomicReference<>();
        assertTrue("opens " + cls.getSimpleName(), StandIn.waitFor(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))
                next.set(intent);
            return next.get() != null;
        }));
        return next.get();
    }

    /** The activity of class cls that `from` starts, built. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The started intent is passed to the new activity, so extras such as the player name
        // reach it as they would on a device.
        return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
    }

    /**
     * Resolves an id from its name at run time, so loops can address numbered views such as
     * ivWord1 to ivWord21 and ivLetter1 onward.
     */
    static View view(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The results screen `game` opens, once its rows came. */
    static DialogList results(Activity game) {
        DialogList results = follow(game, DialogList.class);
        ListView rows = results.findViewById(R.id.lvdialog);
        // Asserting is only valid once the adapter exists and holds at least one row, since
        // firstRow reads row 0.
        assertTrue(StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        return results;
    }

    static String firstRow(DialogList results, int id) {
        ListView rows = results.findViewById(R.id.lvdialog);
        // Builds the view for row 0 from the adapter instead of reading a child of the list, so it
        // works before the list has been laid out.
        return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(id)).getText().toString();
    }

    @Test
    public void socketSendsQueuedMessagesOnceConnectedAndRoutesRepliesByState() throws Exception {
        SocketClient client = new SocketClient();
        AtomicReference<JSONObject> rooms = new AtomicReference<>(), profile = new AtomicReference<>();
        // Handlers are keyed by state, and each reply is routed to the handler registered for the
        // state it carries.
        client.registerHandler(SocketClient.STATE_6, rooms::set);
        client.registerHandler(SocketClient.STATE_18, profile::set);
        // Both are sent before the connection exists: they wait, then go out in order.
        client.send(SocketClient.STATE_6);
        client.send(SocketClient.STATE_18);
        assertTrue(StandIn.waitFor(() -> rooms.get() != null && profile.get() != null));
        // The server answers the room request with exactly three rooms, which rooms() also waits
        // for.
        assertEquals(3, new JSONArray(rooms.get().getString("result")).length());
        assertTrue(new JSONArray(profile.get().getString("result")).getJSONObject(0).has("profileName"));
    }

    /** The online launcher's screen, once its three rooms came. */
    static GroupsOfGamesActivity rooms() {
        GroupsOfGamesActivity rooms = Robolectric.buildActivity(GroupsOfGamesActivity.class).setup().get();
        ListView list = rooms.findViewById(R.id.lvGames);
        // The list's child count only reaches 3 after the reply has been handled and the adapter
        // laid out, so this also waits for the room request itself.
        assertTrue(StandIn.waitFor(() -> list.getChildCount() == 3));
        return rooms;
    }

    /** From the online launcher: the rooms, a name typed and the second room tapped. */
    static OnGameOnlineActivity join(String name) {
        GroupsOfGamesActivity rooms = rooms();
        ListView list = rooms.findViewById(R.id.lvGames);
        ((EditText) rooms.findViewById(R.id.et_nameUser)).setText(name);
        // Child 1 is the second of the three rooms. The typed name goes along as the
        // "usernameserver" extra that the game activity reads.
        list.getChildAt(1).performClick();
        return follow(rooms, OnGameOnlineActivity.class);
    }

    @Test
    public void theRoomListJoinsTheTappedRoomUnderTheTypedName() {
        AppPreferences.getInstance().setUserId("online-join");
        GroupsOfGamesActivity rooms = rooms();
        ListView list = rooms.findViewById(R.id.lvGames);
        View green = list.getChildAt(1);
        assertEquals("اتاق سبز", ((TextView) green.findViewById(R.id.tv_name_game)).getText().toString());
        // The room image loads after the list is shown, so the test waits for it before reading
        // the player count.
        assertTrue(StandIn.waitFor(() -> ((ImageView) green.findViewById(R.id.im_game)).getDrawable() != null));
        int players = Integer.parseInt(((TextView) green.findViewById(R.id.tv_number)).getText().toString());

        ((EditText) rooms.findViewById(R.id.et_nameUser)).setText("مینا");
        green.performClick();
        Intent game = shadowOf(rooms).getNextStartedActivity();
        assertEquals(OnGameOnlineActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("مینا", game.getStringExtra("usernameserver"));

        // the server now counts the player in that room
        ListView list2 = rooms().findViewById(R.id.lvGames);
        // players + 1 is added as a number before the string is appended. For example, 4 players
        // before the join makes "5".
        assertEquals(players + 1 + "", ((TextView) list2.getChildAt(1).findViewById(R.id.tv_number)).getText().toString());

        // a closed rooms screen leaves the app-wide client no handler of its own
        Robolectric.buildActivity(GroupsOfGamesActivity.class).setup().destroy();
        // The client's handler map is read by reflection. After the screen is destroyed, STATE_6
        // must map to nothing, so replies no longer reach a dead activity.
        Map<String, ?> handlers = ReflectionHelpers.getField(SocketClient.getInstance(), "handlers");
        assertNull(handlers.get(SocketClient.STATE_6));
    }

    @Test
    public void roundsAsTalkerGuesserVoterAndArbiterEachEndInTheResults() throws Exception {
        AppPreferences.getInstance().setUserId("online-round");
        OnGameOnlineActivity game = join("رضا");

        // talker: the word, then a clue recorded, sent, uploaded and handed on
        assertTrue(StandIn.waitFor(() -> game.findViewById(R.id.tvWordTalker) != null && text(game, R.id.tvWordTalker).length() > 0));
        String word = text(game, R.id.tvWordTalker);
        TextView start = game.findViewById(R.id.btnStartTalker);
        start.performClick();
        // The button's label changes once recording has begun. The second click then stops the
        // recording and sends the clue.
        assertTrue(StandIn.waitFor(() -> start.getText().toString().equals("ارسال")));
        File clue = new File((String) ReflectionHelpers.getField(game, "recordingPath"));
        // The recorder's directory may not exist in the test file system, so it is created before
        // the clue file is written.
        clue.getParentFile().mkdirs();
        Files.write(clue.toPath(), new byte[]{1, 2, 3}); // what the recorder writes on a device
        start.performClick();
        // Row 0 names the talker, and the results also show the word that was spoken.
        DialogList results = results(game);
        assertEquals("رضا", firstRow(results, R.id.tv_dialog_name));
        assertEquals(word, text(results, R.id.tvCorrectWord));
        results.findViewById(R.id.iv_tick).performClick();

        // guesser: the clue, the letters placed (one taken back and placed again), sent
        assertTrue(StandIn.waitFor(() -> game.findViewById(R.id.tvWord1) != null && text(game, R.id.tvWord1).length() > 0));
        // Only as many of the 21 slots are visible as the word has letters. The count drives how
        // many letter tiles are clicked below.
        int places = 0;
        for (int i = 1; i <= 21; i++)
            places += view(game, "ivWord" + i).getVisibility() == View.VISIBLE ? 1 : 0;
        assertTrue(places > 0);
        game.findViewById(R.id.ivPlayVoice).performClick();
        // the clue is fetched off the UI thread, then plays
        MediaPlayer heard = ReflectionHelpers.getField(game, "player");
        // Right after the click the player is only preparing, which shows the clue is fetched
        // asynchronously rather than on the click itself.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(heard).getState());
        assertTrue(StandIn.waitFor(heard::isPlaying));
        // Each letter tile click fills the next free slot, so clicking one tile per visible slot
        // fills every slot.
        for (int i = 1; i <= places; i++)
            view(game, "ivLetter" + i).performClick();
        String first = text(game, R.id.tvW1);
        assertNotEquals("", first);
        // Tapping a filled slot empties it and puts its letter back at the first letter position,
        // tvWord1. Clicking letter tile 1 again refills slot 1 with the same letter.
        game.findViewById(R.id.ivWord1).performClick();
        assertEquals("", text(game, R.id.tvW1));
        assertEquals(first, text(game, R.id.tvWord1));
        game.findViewById(R.id.ivLetter1).performClick();
        assertEquals(first, text(game, R.id.tvW1));
        game.findViewById(R.id.ivSend).performClick();
        results = results(game);
        assertEquals("رضا", firstRow(results, R.id.tv_dialog_name));
        // "-" is what a guess that timed out shows, so any other value means the send happened
        // within the time.
        assertNotEquals("-", firstRow(results, R.id.tv_dialog_time));
        results.findViewById(R.id.iv_tick).performClick();

        // voter: the clue and its word, a yes
        OnlineVotingActivity vote = follow(game, OnlineVotingActivity.class);
        assertTrue(StandIn.waitFor(() -> vote.findViewById(R.id.ivPlayVoiceVoting).getVisibility() == View.VISIBLE
                && text(vote, R.id.tvWordVoting).length() > 0));
        vote.findViewById(R.id.ivPlayVoiceVoting).performClick();
        // The play button is disabled as soon as it is clicked, so the clue can only be started
        // once per vote.
        assertFalse(vote.findViewById(R.id.ivPlayVoiceVoting).isEnabled());
        MediaPlayer voice = ReflectionHelpers.getField(vote, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(voice).getState());
        assertTrue(StandIn.waitFor(voice::isPlaying));
        vote.findViewById(R.id.ivYes).performClick();
        // A yes vote closes the voting screen at once. The vote then appears in the game's results
        // as the answer in the time column.
        assertTrue(vote.isFinishing());
        results = results(game);
        assertEquals("بله", firstRow(results, R.id.tv_dialog_time));
        results.findViewById(R.id.iv_tick).performClick();

        // arbiter: the page shows while the others answer, then the results
        assertTrue(StandIn.waitFor(() -> game.findViewById(R.id.pbArbiter) != null));
        // On the arbiter page the validity control stays disabled while the other players answer.
        assertFalse(game.findViewById(R.id.ivValidity).isEnabled());
        results = results(game);
        assertTrue(text(results, R.id.tvCorrectWord).length() > 0);
        results.findViewById(R.id.iv_tick).performClick();

        // talker again, then a guesser whose 25 seconds run out: its "-" answer ends the round as a send would
        assertTrue(StandIn.waitFor(() -> game.findViewById(R.id.tvWordTalker) != null && text(game, R.id.tvWordTalker).length() > 0));
        // Instead of recording, the clue's url is sent directly over the app-wide client, which
        // ends the talker round just as an upload would.
        SocketClient.getInstance().send(SocketClient.STATE_3, new Pair<>("url", "clue"));
        results(game).findViewById(R.id.iv_tick).performClick();
        assertTrue(StandIn.waitFor(() -> game.findViewById(R.id.tvWord1) != null && text(game, R.id.tvWord1).length() > 0));
        // Advancing the main looper 25 seconds runs the guesser's countdown to its end. The
        // disabled send button and "25" in the results show the timeout answered on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertFalse(game.findViewById(R.id.ivSend).isEnabled());
        assertEquals("25", firstRow(results(game), R.id.tv_dialog_time));
    }

    /** A fresh player's third round (the voter's), the first two played by the client's own messages. */
    static OnlineVotingActivity voter(String userId) {
        AppPreferences.getInstance().setUserId(userId);
        OnGameOnlineActivity game = Robolectric.buildActivity(OnGameOnlineActivity.class,
                new Intent().putExtra("usernameserver", userId)).setup().get();
        SocketClient client = SocketClient.getInstance();
        assertTrue(StandIn.waitFor(() -> game.findViewById(R.id.tvWordTalker) != null && text(game, R.id.tvWordTalker).length() > 0));
        client.send(SocketClient.STATE_3, new Pair<>("url", "clue"));
        client.send(SocketClient.EVENT_RESULTS_SEEN);
        assertTrue(StandIn.waitFor(() -> game.findViewById(R.id.tvWord1) != null && text(game, R.id.tvWord1).length() > 0));
        client.send(SocketClient.STATE_7, new Pair<>("word", "-"), new Pair<>("time", "25"));
        client.send(SocketClient.EVENT_RESULTS_SEEN);
        OnlineVotingActivity vote = follow(game, OnlineVotingActivity.class);
        assertTrue(StandIn.waitFor(() -> vote.findViewById(R.id.ivPlayVoiceVoting).getVisibility() == View.VISIBLE));
        return vote;
    }

    @Test
    public void votingNoOrTheTimeoutVotesOnceAndCloses() {
        OnlineVotingActivity vote = voter("online-no");
        vote.findViewById(R.id.ivNo).performClick();
        assertTrue(vote.isFinishing());
        // The results dialog is built without an intent and still fills its rows from the server,
        // so the vote can be checked without following the game.
        DialogList results = Robolectric.buildActivity(DialogList.class).setup().get();
        assertTrue(StandIn.waitFor(() -> ((ListView) results.findViewById(R.id.lvdialog)).getAdapter() != null));
        assertEquals("خیر", firstRow(results, R.id.tv_dialog_time));

        vote = voter("online-timeout");
        // Twenty-one seconds is past the voting countdown. The screen then closes by itself and
        // "-" is recorded as the vote.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(vote.isFinishing());
        DialogList results2 = Robolectric.buildActivity(DialogList.class).setup().get();
        assertTrue(StandIn.waitFor(() -> ((ListView) results2.findViewById(R.id.lvdialog)).getAdapter() != null));
        assertEquals("-", firstRow(results2, R.id.tv_dialog_time));
    }

    @Test
    public void thePlayerListsLauncherEntryListsPlayersAndATappedOneOpensTheirProfile() throws Exception {
        AppPreferences.getInstance().setUserId("online-profile");
        // as a home screen finds it: the launcher entries the package manager resolves, by label
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The entry is found among the package's launcher activities by its label, as a home
        // screen would list it, rather than by class name.
        ResolveInfo entry = pm.queryIntentActivities(launcher, 0).stream()
                .filter(r -> r.loadLabel(pm).toString().equals("Dowr players")).findFirst().get();
        Activity list = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class),
                new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).setup().get();
        ListView players = list.findViewById(R.id.lvPlayerList);
        assertTrue(StandIn.waitFor(() -> players.getChildCount() > 0));
        players.getChildAt(0).performClick();
        // The start is read from the application, which records activities started from any
        // context.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(profileUser.class.getName(), next.getComponent().getClassName());
        profileUser profile = Robolectric.buildActivity(profileUser.class, next).setup().get();
        RecyclerView rows = profile.findViewById(R.id.rvProfile);
        // Three profile rows must arrive from the server before the name is checked. That name is
        // built from the user id set above.
        assertTrue(StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3));
        assertEquals("بازیکن online-profile", text(profile, R.id.tvProfileName));
        profile.findViewById(R.id.ivbackMessage).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aLostConnectionOpensTheDisconnectionNoticeAndAnUnreachableServerDoesNot() throws Exception {
        // nothing listens there: the connection is never made, the message waits, no notice
        String host = SocketClient.SERVER_HOST;
        // SERVER_HOST is a mutable static, so a client built now connects to an address nothing
        // listens on. The finally block restores it so later clients in this test reach the server
        // again.
        SocketClient.SERVER_HOST = "127.0.0.2";
        try {
            SocketClient nowhere = new SocketClient();
            nowhere.send(SocketClient.STATE_6);
            // The connection runs in the client's connectTask. Its reaching FINISHED means the
            // attempt has ended; no disconnection notice may follow, since a connection never made
            // is not a lost one.
            AsyncTask<?, ?, ?> connect = ReflectionHelpers.getField(nowhere, "connectTask");
            assertTrue(StandIn.waitFor(() -> connect.getStatus() == AsyncTask.Status.FINISHED));
        } finally {
            SocketClient.SERVER_HOST = host;
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the rooms came over the connection, then the server's side of it closes
        AppPreferences.getInstance().setUserId("online-drop");
        GroupsOfGamesActivity rooms = rooms();
        // The server side closes this user's connection, and the rooms screen must respond by
        // starting the disconnection notice. next asserts that it does.
        SocketServer.drop("online-drop");
        next(rooms, DialogDisconnection.class);
    }
}
