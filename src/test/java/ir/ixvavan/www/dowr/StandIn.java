/*
 * Static helpers that every test shares. start brings up GameServer on the port named by the
 * ServerSetting property and resets the app's singletons by reflection. waitFor advances the main
 * looper in small steps while real threads answer.
 */
package ir.ixvavan.www.dowr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.network.ServerSetting;
import ir.ixvavan.www.dowr.network.VolleyManager;
import ir.ixvavan.www.dowr.socket.SocketClient;

/** Test helper: the stand-in game servers on loopback, and waiting for the app's answers. */
public class StandIn {

    /**
     * Starts the servers once where the app's setting (set by the build) points, and the app as a
     * new process has it: AppPreferences (made once by init), VolleyManager (its held requests, its
     * "check-user failed" flag) and SocketClient (its connection, which a test may have dropped) would
     * otherwise keep an earlier test's state for the JVM's life.
     * Frames then wait for the clock (the screens' endless animations would otherwise keep the
     * looper busy for ever).
     */
    public static void start() {
        String server = System.getProperty(ServerSetting.PROPERTY);
        // The port is the text after the last colon, so a value such as host:port gives its port.
        // A missing property throws NullPointerException, and a non-numeric port throws
        // NumberFormatException.
        GameServer.start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
        set(VolleyManager.class, "instance", null);
        set(VolleyManager.class, "checkUserFailed", false);
        set(AppPreferences.class, "instance", null);
        set(SocketClient.class, "instance", null);
        // init runs after the field is cleared, so it builds a new AppPreferences for this test's
        // application.
        AppPreferences.init(RuntimeEnvironment.getApplication());
        // Paused frames run only as the looper clock moves, which is why waitFor and the tests
        // advance it.
        ShadowChoreographer.setPaused(true);
    }

    private static void set(Class<?> owner, String field, Object value) {
        try {
            // Static fields only: null is passed as the target object.
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, 20 ms of its clock a step, until the condition holds (real threads answer meanwhile); false after 30 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each step moves the looper clock 20 ms and then sleeps 20 ms of real time, so
            // network threads can reply. A condition that holds after three steps returns with 60
            // ms of looper clock gone. The 30 s limit is wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait just as a timeout would.
                return false;
            }
        }
        return false;
    }
}
