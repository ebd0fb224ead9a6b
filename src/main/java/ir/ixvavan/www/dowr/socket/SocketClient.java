/*
 * Keeps one socket connection to the game server for the whole app, sends JSON messages keyed by a
 * state string, and routes each reply to the handler registered under that reply's state. Callers
 * use send, which starts ConnectTask on its first use and queues messages until onConnected
 * flushes them through transmit. Replies are parsed as JSON, their "state" picks a handler from
 * the shared handlers map, and that handler receives the "data" object. A disconnection opens the
 * DialogDisconnection screen.
 */
package ir.ixvavan.www.dowr.socket;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ir.ixvavan.www.dowr.Application.ApplicationClass;
import ir.ixvavan.www.dowr.OnGameOnline.Dialogs.DialogDisconnection;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.network.ServerSetting;

public class SocketClient {
    /**
     * ConnectTask hands this host to the new SocketConnection.
     */
    public static String SERVER_HOST = ServerSetting.host("203.0.113.10");

    /**
     * Created on the first getInstance call and then shared, so every screen registers in one
     * handler map and uses one socket.
     */
    private static SocketClient instance;
    /**
     * Holds one handler per state string, so registering again for the same state replaces the
     * earlier handler.
     */
    Map<String, ResponseHandler> handlers = new HashMap<String, ResponseHandler>();
    // Messages queued while the socket is not connected yet
    List<OutgoingMessage> pendingMessages = new ArrayList<OutgoingMessage>();
    /**
     * Stays null until ConnectTask's background thread assigns it, which is why send checks for
     * null before asking isConnected.
     */
    private SocketConnection socket = null;
    /**
     * Set on the first send, so later sends do not start a second connection.
     */
    private ConnectTask connectTask = null;

    public static String STATE_0 = "0";
    public static String STATE_1 = "1";
    public static String STATE_2 = "2";
    public static String STATE_3 = "3";
    public static String STATE_6 = "6";
    public static String STATE_5 = "5";
    public static String STATE_7 = "7";
    public static String STATE_8 = "8";
    public static String STATE_9 = "9";
    public static String STATE_10 = "10";
    public static String STATE_11 = "11";
    public static String STATE_12 = "12";
    public static String STATE_13 = "13";
    public static String STATE_14 = "14";
    public static String STATE_15 = "15";
    public static String STATE_16 = "16";
    public static String STATE_17 = "17";
    public static String STATE_18 = "18";
    public static String STATE_19 = "19";
    public static String STATE_20 = "20";
    public static String STATE_21 = "21";
    public static String STATE_22 = "22";
    // The voting and results events of a round, on states the ones above leave unused.
    public static String EVENT_VOTING_VOICE = STATE_10;
    public static String EVENT_VOTING_WORD = STATE_11;
    public static String EVENT_VOTE = STATE_12;
    public static String EVENT_VOTE_YES = STATE_13;
    public static String EVENT_VOTE_NO = STATE_14;
    public static String EVENT_GAME_RESULTS = STATE_15;
    public static String EVENT_RESULTS_SEEN = STATE_16;

    public static SocketClient getInstance() {
        if (instance == null)
            instance = new SocketClient();
        return instance;
    }

    /**
     * Builds a JSON object holding "state", the stored user id and each param as its own key, then
     * sends its text from an AsyncTask rather than the calling thread. Params are put last, so a
     * param named "state" or "user_id" overwrites that key. A JSONException is only printed, and
     * the partly filled object is still sent.
     */
    private void transmit(OutgoingMessage message) {
        if (socket.isConnected()) {
            new AsyncTask<String, Void, SocketConnection>() {
                @Override
                protected SocketConnection doInBackground(String... params) {
                    JSONObject data = new JSONObject();
                    List<Pair<String, String>> messageParams = message.params;
                    try {
                        data.put("state", message.state);
                        data.put("user_id", AppPreferences.getInstance().getUserId());
                        for (int i = 0; i < messageParams.size(); i++) {
                            data.put(messageParams.get(i).first, messageParams.get(i).second);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    socket.sendMessage(data.toString());
                    return null;
                }
            }.execute();
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * The handler is called with the "data" object of each reply whose "state" equals stateId.
     */
    public void registerHandler(String stateId, ResponseHandler handler) {
        handlers.put(stateId, handler);
    }

    /**
     * A closed screen takes its handler back; one that a newer screen registered since stays.
     */
    public void unregisterHandler(String stateId, ResponseHandler handler) {
        if (handlers.get(stateId) == handler)
            handlers.remove(stateId);
    }

    /**
     * Copies each pair into a new OutgoingMessage, so the queued message keeps its own list. For
     * example, send("3", new Pair("room", "5")) is sent as {"state":"3","user_id":<stored
     * id>,"room":"5"}.
     */
    public void send(String stateId, Pair<String, String>... params) {
        OutgoingMessage message = new OutgoingMessage();
        message.state = stateId;
        for (int i = 0; i < params.length; i++) {
            message.params.add(new Pair<String, String>(params[i].first, params[i].second));
        }
        // The first send starts ConnectTask; until it has connected, messages wait in pendingMessages.
        if (connectTask == null) {
            connectTask = new ConnectTask();
            connectTask.client = this;
            connectTask.execute();
        }
        // The check and the queueing hold the queue's lock, so a message queued here is not missed
        // by a flush that onConnected runs on the socket's thread.
        synchronized (pendingMessages) {
            if (socket != null && socket.isConnected()) {
                transmit(message);
            } else {
                pendingMessages.add(message);
            }
        }
    }


    public class ConnectTask extends AsyncTask<String, String, SocketConnection> {

        /**
         * Set by send before execute; doInBackground assigns the new connection to this client's
         * socket field.
         */
        SocketClient client;

        @Override
        protected SocketConnection doInBackground(String... message) {
            // Every callback reaches the queue and the handlers through client.
            client.socket = new SocketConnection(new SocketConnection.ConnectionListener() {
                @Override
                public void onConnected() {
                    // The queue is taken whole and emptied, so each message is sent once, in the
                    // order it was queued; one that finds the socket closed again is queued anew.
                    synchronized (client.pendingMessages) {
                        List<OutgoingMessage> queued = new ArrayList<OutgoingMessage>(client.pendingMessages);
                        client.pendingMessages.clear();
                        for (int i = 0; i < queued.size(); i++) {
                            client.transmit(queued.get(i));
                        }
                    }

                }

                @Override
                public void onMessage(String message) {
                    // Null messages are ignored. Text that is not JSON, or that lacks "state" or
                    // "data", throws into the catch and is dropped after its stack trace is
                    // printed. A state with no registered handler is dropped without notice.
                    if (message != null) {
                        try {
                            System.out.println("Return Message from Socket::::: >>>>> " + message);
                            JSONObject resp = new JSONObject(message);
                            String stateName = resp.getString("state");
                            ResponseHandler handler = client.handlers.get(stateName);
                            if (handler != null) {
                                handler.onData(resp.getJSONObject("data"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //in this method we receive incoming messages sent from server
                }

                @Override
                public void onDisconnected() {
                    // The application context is not an Activity, so the intent needs
                    // FLAG_ACTIVITY_NEW_TASK to be started from it.
                    Intent intent = new Intent(ApplicationClass.getAppContext(), DialogDisconnection.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationClass.getAppContext().startActivity(intent);
                }
            }, SERVER_HOST);
            // Once connect returns, a plain text greeting is sent, not a JSON message.
            client.socket.connect();

            if (client.socket != null) {
                client.socket.sendMessage("Initial Message when connected with Socket Server");
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Receives only the "data" object of a reply, on whichever thread calls the listener's
     * onMessage.
     */
    public interface ResponseHandler {
        void onData(JSONObject resp);
    }

    /**
     * The params list keeps the order of the pairs given to send, and transmit puts them into the
     * JSON in that order.
     */
    private class OutgoingMessage {
        public String state;
        public List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
    }

}
