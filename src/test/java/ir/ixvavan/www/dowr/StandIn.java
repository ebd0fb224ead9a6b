package ir.ixvavan.www.dowr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.network.ServerSetting;

/** Test helper: the stand-in game servers on loopback, and waiting for the app's answers. */
public class StandIn {

    /**
     * Starts the servers once where the app's setting (set by the build) points. Frames then wait
     * for the clock (the screens' endless animations would otherwise keep the looper busy for ever).
     */
    public static void start() {
        String server = System.getProperty(ServerSetting.PROPERTY);
        GameServer.start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper, 20 ms of its clock a step, until the condition holds (real threads answer meanwhile); false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
