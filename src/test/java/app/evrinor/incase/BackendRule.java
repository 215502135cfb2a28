package app.evrinor.incase;

import android.content.Context;
import android.os.Looper;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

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
    public void before() throws Throwable {
        // The app's singletons, and the view model factory, keep the first test's Application; each test starts without them.
        for (Class<?> type : new Class<?>[]{app.evrinor.incase.repositories.Users.class, app.evrinor.incase.repositories.DeskDrawer.class,
                app.evrinor.incase.repositories.Documents.class, app.evrinor.incase.repositories.Messaging.class,
                app.evrinor.incase.repositories.Processes.class, app.evrinor.incase.repositories.Questionnaires.class,
                app.evrinor.incase.database.AppDatabase.class, androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app.evrinor.incase.networking.NetworkConfiguration.INCASE_API_BASEURL = EnvironmentSwitcherActivity.PRODUCTION_SERVER;
        app.evrinor.incase.networking.IncaseApiClient.getAnonymousInstance(true);
        app.evrinor.incase.networking.IncaseApiClient.clearAuthorizedInstance();
        // Earlier tests' Applications stay subscribed to the app-wide publisher; only this test's listens.
        java.lang.reflect.Field listeners = app.evrinor.incase.events.AuthEventPublisher.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(null)).clear();
        app.evrinor.incase.events.AuthEventPublisher.INSTANCE.subscribe((MyApplication) context());
        backend = new BackendServer(new String(Files.readAllBytes(Paths.get("stubs/seed.json"))));
        backend.start(4000);
    }

    @Override
    public void after() {
        backend.stop();
    }

    /** Logs the seed client in through the app, which keeps the token in preferences. */
    static String login() throws Exception {
        // The same client as before, so Users' background wipe of a previous user's data can't race the test.
        new app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil().saveSharedPrefString(context(), "TEMP_EMAIL", "alex@example.com");
        app.evrinor.incase.repositories.Users.getInstance(context()).logMeIn("alex@example.com", "correct-horse");
        await(() -> !app.evrinor.incase.utilities.AuthHelper.INSTANCE.getAuthToken(context()).equals("DEFAULT!!!"));
        return app.evrinor.incase.utilities.AuthHelper.INSTANCE.getAuthToken(context());
    }

    /** Logs in and waits until the client's cases, updates and questionnaires are stored. */
    static app.evrinor.incase.database.AppDatabase loginWithCaseData() throws Exception {
        login();
        app.evrinor.incase.database.AppDatabase db = app.evrinor.incase.database.AppDatabase.getDatabase(context());
        app.evrinor.incase.repositories.DeskDrawer.getInstance(context()).refreshCaseData();
        await(() -> db.questionsDao().getSyncQuestionsList(501).size() == 5);
        return db;
    }

    /** Room refuses the main thread; tests read the database from another one. */
    static <T> T off(Callable<T> query) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(query).get();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for work that the app does in background. */
    static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 10000);
    }

    static void await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!off(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Button button(Activity activity, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && view.isShown()) {
                return (Button) view;
            }
        }
        return null;
    }

    static boolean text(Activity activity, String content) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, content, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Draws a stroke on a signature pad. */
    static void draw(View pad) {
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int step = 1; step < 20; step++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, 10 + step * 10, 10 + step * 5, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, 200, 100, 0));
    }
}
