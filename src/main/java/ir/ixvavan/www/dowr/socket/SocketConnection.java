/*
 * connect opens the socket, starts a named reader thread, and only then calls onConnected, so a
 * first message can reach the listener before onConnected does. onConnected runs on the thread
 * that called connect; onMessage and onDisconnected run on the reader thread. sendMessage writes
 * through the shared writer under the object's lock. Every failure ends in close: a broken write
 * closes the socket, readLine in the reader then stops, and the reader reports onDisconnected.
 */
package ir.ixvavan.www.dowr.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import ir.ixvavan.www.dowr.network.ServerSetting;

/**
 * The game server's TCP connection: one message a line, UTF-8, to the host given and the port
 * ServerSetting.port(8083). A reader thread hands each incoming line to the listener, and tells
 * it when the connection it read from is closed or breaks.
 */
public class SocketConnection {

    public interface ConnectionListener {
        void onConnected();

        void onMessage(String message);

        void onDisconnected();
    }

    private final ConnectionListener listener;
    private final String host;
    /**
     * volatile because connect sets it on one thread while the reader thread and senders read it.
     */
    private volatile Socket socket;
    /**
     * Set in connect; sendMessage uses it only after isConnected has passed.
     */
    private Writer writer;

    public SocketConnection(ConnectionListener listener, String host) {
        this.listener = listener;
        this.host = host;
    }

    /**
     * Connects (blocking, so not on the main thread), starts the reader and tells the listener.
     * When the server cannot be reached the connection stays unconnected.
     */
    public void connect() {
        try {
            socket = new Socket(host, ServerSetting.port(8083));
            writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        // readLine returns null when the server closes its side, which ends the
                        // loop just as an IOException does.
                        while ((line = reader.readLine()) != null)
                            listener.onMessage(line);
                    } catch (IOException ignored) {
                    }
                    // Closing first makes isConnected false before the listener hears of the
                    // disconnection.
                    close();
                    listener.onDisconnected();
                }
            }, "socket-reader").start();
            listener.onConnected();
        } catch (IOException e) {
            e.printStackTrace();
            // Closes a socket that was opened before a later step failed; in that case neither the
            // reader nor onConnected runs.
            close();
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        // Copied into a local so that all three checks test the same socket while connect may be
        // setting the field.
        return s != null && s.isConnected() && !s.isClosed();
    }

    /**
     * Sends one message as a line; nothing is sent while unconnected.
     */
    public synchronized void sendMessage(String message) {
        // Messages sent while unconnected are dropped, not queued.
        if (!isConnected())
            return;
        try {
            writer.write(message + "\n");
            // Flushed after every line, so each message goes out at once instead of waiting in the
            // writer's buffer.
            writer.flush();
        } catch (IOException e) {
            // Closing the socket makes the reader's readLine fail, so the listener then hears
            // onDisconnected from the reader thread.
            close();
        }
    }

    private void close() {
        try {
            // Errors on close are ignored; closing an already closed socket has no effect.
            if (socket != null)
                socket.close();
        } catch (IOException ignored) {
        }
    }
}
