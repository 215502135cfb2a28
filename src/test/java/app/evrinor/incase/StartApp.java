/*
 * Runs only when the JVM is given the system property start set to true; otherwise the assumption
 * skips the test. It then starts BackendServer on port 4000 with stubs/seed.json, builds
 * LoginActivity, lets the main looper run, prints the visible view tree depth first with each
 * view's id, text and hint, and finally stops the server.
 */
package app.evrinor.incase;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.evrinor.incase.auth.ui.LoginActivity;

import backend.BackendServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The README's start command: backend on localhost:4000, then the launcher screen, printed. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("start"));
        BackendServer backend = new BackendServer(new String(Files.readAllBytes(Paths.get("stubs/seed.json"))));
        backend.start(4000);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling the main looper runs the work already posted, so the printed tree shows what the
        // launcher has displayed by then.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView(), "");
        backend.stop();
    }

    private static void print(View view, String indent) {
        // Returning here skips a hidden view together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                + (((TextView) view).getHint() != null ? " hint=\"" + ((TextView) view).getHint() + "\"" : "") : "";
        // Ids are printed by resource entry name, and a view with no id prints none.
        String id = view.getId() != View.NO_ID ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
