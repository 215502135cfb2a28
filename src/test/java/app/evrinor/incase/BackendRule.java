package app.evrinor.incase;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import static org.robolectric.Shadows.shadowOf;

/** A fresh backend replacement on the production port (localhost:4000) for each test. */
public class BackendRule extends ExternalResource {

    BackendServer backend;

    @Override
    protected void before() throws Throwable {
        backend = new BackendServer(new String(Files.readAllBytes(Paths.get("stubs/seed.json"))));
        backend.start(4000);
    }

    @Override
    protected void after() {
        backend.stop();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for work that the app does in background. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
