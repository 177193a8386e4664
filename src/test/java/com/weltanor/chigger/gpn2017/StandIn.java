package com.weltanor.chigger.gpn2017;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.weltanor.chigger.gpn2017.Library.Communicator;
import com.weltanor.chigger.gpn2017.Library.UpdateActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import conference.ConferenceServer;

/**
 * Runs the stand-in conference server for a test, points the app at it and waits for its replies.
 */
public final class StandIn extends ExternalResource {

    public ConferenceServer server;

    @Override
    protected void before() throws Exception {
        server = new ConferenceServer("stubs/server/conference.json");
        Communicator.SERVER = Communicator.EVENT_HOST = server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /**
     * Launches the activity as the host does and waits until the sync of its first resume ends.
     */
    public static <T extends UpdateActivity> ActivityController<T> launch(Class<T> type, Intent intent)
            throws InterruptedException {
        final ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        waitFor(() -> !controller.get().dialog.isShowing());
        return controller;
    }
}
