package mic.app.gastosdecompras;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdecompras.server.apiV2.ServerDatabase;
import mic.app.gastosdecompras.utils.Functions;
import stub.AppServer;

/** Each test runs the app against a fresh server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AppServer server;
    protected Application app;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start();
        new Functions(app).getSharedPreferences().edit().putString("server_url", server.url()).apply();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (Volley answers there), 10 s at most. */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Syncs as the reports screen's pull does, and waits until it succeeds. */
    protected void syncAndWait() {
        boolean[] done = {false};
        new ServerDatabase(app).sync().requestSyncChanges((success, error, message) -> done[0] = success);
        await(() -> done[0]);
    }
}
