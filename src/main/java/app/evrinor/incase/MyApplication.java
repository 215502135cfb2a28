/*
 * Serves as the process-wide Application object: it keeps a static handle to itself, records each
 * live activity and the one currently resumed through lifecycle callbacks, and counts started
 * activities to detect when the app comes to the foreground, at which point it requests the app
 * version from the server. At creation it subscribes to the auth and app-update publishers, so an
 * unauthorised event logs the user out and update events surface as a top-anchored Snackbar or a
 * non-cancellable dialog on the resumed activity. The analytics helpers send screen views,
 * exceptions and events through the shared APP tracker with automatic activity tracking switched
 * off. UI work triggered by publisher callbacks is posted to the main looper so it runs on the UI
 * thread whatever thread delivers the event.
 */
package app.evrinor.incase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.evrinor.incase.events.AppUpdateEventPublisher;
import app.evrinor.incase.events.AuthEventPublisher;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.utilities.AnalyticsTrackers;
import app.evrinor.incase.utilities.extensions.EdgeToEdgeUtil;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;
import app.evrinor.incase.utilities.ui.ToastUtil;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import io.sentry.android.core.performance.AppStartMetrics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MyApplication extends Application implements
        AuthEventPublisher.UnauthorisedListener,
        AppUpdateEventPublisher.AppUpdateListener {

    public static final String TAG = "MyApplication";
    /**
     * Set in onCreate and returned by getInstance; it is null until the framework has created the
     * Application.
     */
    private static MyApplication mInstance;

    // Centralized management of active activities
    private static final List<Activity> activeActivities = Collections.synchronizedList(new LinkedList<>());

    // For showing Dialogs or SnackBars safely
    private static WeakReference<Activity> currentActivityRef = null;

    // For tracking if the app is in the foreground
    private int runningActivitiesCount = 0;
    /**
     * Works together with runningActivitiesCount. The flag turns true when the count of started
     * activities goes from 0 to 1 and false when it returns to 0. Moving from one activity to
     * another in this app starts the new one before stopping the old one, so the count stays above
     * 0 and no extra version request fires.
     */
    private boolean isAppInForeground = false;

    /**
     * Finishes all tracked activities in the application.
     */
    public static void finishAllActivities() {
        // Create a copy to avoid ConcurrentModificationException while iterating
        List<Activity> activitiesToFinish = new ArrayList<>(activeActivities);
        for (Activity activity : activitiesToFinish) {
            // Activities that are already finishing or destroyed are skipped so finish() is not
            // called on them again; the list itself is only pruned later, when onActivityDestroyed
            // fires.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    /**
     * Gets the currently active Activity.
     * @return The current Activity, or null if none is tracked.
     */
    public static Activity getCurrentActivity() {
        // The weak reference is emptied by onActivityPaused, by onActivityDestroyed or by garbage
        // collection. Callers get null in each of those cases as well as before the first resume.
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    @Override
    public void onCreate() {
        // The Sentry app-start hooks bracket the whole of onCreate: this call comes before
        // super.onCreate and onApplicationPostCreate is the last statement, so everything in
        // between counts as application creation time.
        AppStartMetrics.onApplicationCreate(this);
        super.onCreate();
        // Assigned before any other initialisation so code reached from the later steps can
        // already call getInstance.
        mInstance = this;

        // Initialize activity and foreground tracking
        registerActivityLifecycle();

        // Initialize AnalyticsTrackers singleton
        AnalyticsTrackers.initialize(this);
        // Disable auto GA for Activities by default - handle manually if needed
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP, this).enableAutoActivityTracking(false);

        // Other initializations
        JodaTimeAndroid.init(this);

        // From here on this object receives onUserUnauthorised, onAppUpdateAvailable and
        // onAppUpdateRequired; onTerminate removes both subscriptions.
        AuthEventPublisher.INSTANCE.subscribe(this);
        AppUpdateEventPublisher.INSTANCE.subscribe(this);
        AppStartMetrics.onApplicationPostCreate(this);
    }

    /**
     * Returns the instance stored in onCreate, or null if called before onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Gets the default GA tracker.
     * @return The default Tracker.
     */
    public synchronized Tracker getGoogleAnalyticsTracker() {
        // Needs AnalyticsTrackers.initialize from onCreate to have run first. Auto activity
        // tracking is switched off again on every call, so screen views come only from
        // trackScreenView.
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP, this);
        tracker.enableAutoActivityTracking(false);
        return tracker;
    }

    /**
     * Tracks a screen view with the given screen name.
     * @param viewName The name of the screen to track.
     */
    public void trackScreenView(String viewName) {
        Tracker t = getGoogleAnalyticsTracker();
        t.setScreenName(viewName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        try {
            // Flushes queued hits right away instead of waiting for the library's own dispatch.
            // Any failure is swallowed because the hit has already been handed to the tracker by
            // send.
            GoogleAnalytics.getInstance(this).dispatchLocalHits();
        } catch (Exception e) {
            // No problem
        }
    }

    /**
     * Tracks an exception with the default GA tracker.
     * @param e The exception to track.
     */
    public void trackException(Exception e) {
        // A null exception sends nothing. Otherwise StandardExceptionParser builds the description
        // from the current thread's name and the exception, and the hit is marked non-fatal.
        if (e != null) {
            Tracker t = getGoogleAnalyticsTracker();
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(this, null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    /**
     * Tracks an event with the default GA tracker.
     * @param category The event category.
     * @param action The event action.
     * @param label The event label.
     */
    public void trackEvent(String category, String action, String label) {
        // Sends one event hit with no value set; going through getGoogleAnalyticsTracker turns
        // auto activity tracking off again here too.
        Tracker t = getGoogleAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    private void registerActivityLifecycle() {
        // A single callback object handles every activity: it applies edge-to-edge insets on
        // creation, keeps activeActivities and currentActivityRef up to date, and drives the
        // foreground count.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Check if the activity has a root view
                if (activity.findViewById(android.R.id.content) != null) {
                    // Set a background color behind the system bars
                    ColorDrawable border = new ColorDrawable(ContextCompat.getColor(activity, R.color.button_background));

                    // Apply edge-to-edge insets
                    // Only activities that have a content view get the insets, with the
                    // button_background colour drawn behind the system bars; activities without
                    // one are still added to the list below.
                    EdgeToEdgeUtil.INSTANCE.applyEdgeToEdgeInsets(activity, border);
                }

                // Added on creation and removed in onActivityDestroyed, so the list holds each
                // activity from its creation until its destruction.
                activeActivities.add(activity); // Add to centralized list
            }

            public void onActivityStarted(Activity activity) {
                // Foreground detection
                runningActivitiesCount++;
                // Fires only on the 0-to-1 transition. For example, the first activity starts: the
                // count becomes 1 and the flag is false, so the flag is set and getAppVersion
                // runs. A second activity starting makes the count 2, and nothing is requested.
                if (runningActivitiesCount == 1 && !isAppInForeground) {
                    isAppInForeground = true;
                    getAppVersion();
                }
            }

            // Each resume replaces the reference, so the most recently resumed activity is the
            // target for update Snackbars and dialogs; the weak reference does not keep that
            // activity alive.
            @Override
            public void onActivityResumed(Activity activity) {
                // track the current activity
                currentActivityRef = new WeakReference<>(activity);
            }

            // The reference is cleared only when the paused activity is the one it points to; if a
            // newer activity's reference is already stored, it is left in place.
            @Override
            public void onActivityPaused(Activity activity) {
                // Clear the current activity reference
                if (currentActivityRef != null && currentActivityRef.get() == activity) {
                    // clear() empties the reference object without nulling the field, so
                    // getCurrentActivity returns null while currentActivityRef stays non-null.
                    currentActivityRef.clear();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Foreground detection
                runningActivitiesCount--;
                if (runningActivitiesCount == 0 && isAppInForeground) {
                    isAppInForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Dropping the activity keeps finishAllActivities from reaching it, and clearing a
                // matching reference stops getCurrentActivity from returning it after destruction.
                activeActivities.remove(activity); // Remove from centralized list
                if (currentActivityRef != null && currentActivityRef.get() == activity) {
                    currentActivityRef.clear();
                }
            }
        });
    }

    @Override
    public void onUserUnauthorised() {
        // Posted to the main looper so the toast and the logout run on the UI thread; the toast is
        // shown before logMeOut(false) is called.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Several refused requests of one session log out once: the first one blanks LOGIN_TOKEN.
            if (new SharedPreferencesUtil().getSharedPrefString(this, "LOGIN_TOKEN", "").isEmpty()) {
                return;
            }
            ToastUtil.INSTANCE.showShortToast(getApplicationContext(),"You have been logged out of the app. Please log back in.");
            Users.getInstance(this).logMeOut(false);
        });
    }

    @Override
    public void onAppUpdateAvailable() {
        showTapToUpdateSnackBar();
    }

    private void showTapToUpdateSnackBar() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The resumed activity is read only when the posted task runs, so the Snackbar targets
            // whatever activity is current then. With no live activity, the notice is dropped.
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null && !currentActivity.isFinishing()) {
                // Ensure we anchor the Snackbar to a View
                View anchorView = currentActivity.findViewById(android.R.id.content);
                // The decor view's root serves as the fallback anchor when the content view is
                // missing.
                if (anchorView == null) {
                    // Fallback to decor view if android.R.id.content is not found
                    anchorView = currentActivity.getWindow().getDecorView().getRootView();
                }

                if (anchorView != null) {
                    Snackbar snackbar = Snackbar.make(anchorView, "An app update is available.", Snackbar.LENGTH_LONG)
                            .setAction("TAP TO UPDATE", view -> openPlayStoreForUpdate(currentActivity));

                    View snackbarView = snackbar.getView();
                    // The Snackbar view's layout params are cast to FrameLayout.LayoutParams so
                    // their gravity can be set to TOP, which moves the bar from the bottom to the
                    // top of the screen.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                    params.gravity = Gravity.TOP;
                    snackbarView.setLayoutParams(params);

                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.action_complete_background));
                    snackbar.setActionTextColor(ContextCompat.getColor(currentActivity, R.color.white));
                    snackbar.show();
                }
            }
        });
    }

    private void openPlayStoreForUpdate(Context context) {
        // A null context returns without any feedback.
        if (context == null) return;
        final String packageName = getPackageName();
        // Tries the market: scheme first so the store app opens directly, then the https store
        // page, and shows a toast if neither intent resolves. For example, on a device with a
        // browser but no store app, the first resolveActivity returns null and the web page opens.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        if (!(context instanceof Activity)) {
            // Started from the application context, the store needs a task of its own.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(marketIntent);
            } else if (webIntent.resolveActivity(context.getPackageManager()) != null){
                context.startActivity(webIntent);
            } else {
                ToastUtil.INSTANCE.showShortToast(context, "Could not open Play Store. Please update manually.");
            }
        } catch (Exception e) {
            // Any exception from resolving or launching is logged and turned into a toast, so a
            // failed launch does not propagate out of the Snackbar or dialog handler.
            Timber.e(e, "Exception while trying to launch Play Store from Snackbar action.");
            ToastUtil.INSTANCE.showShortToast(context, "Error opening Play Store.");
        }
    }

    @Override
    public void onAppUpdateRequired() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Uses the same resumed-activity lookup as the Snackbar path. Here, a missing activity
            // still gets a response: a long toast, followed by a store launch three seconds later.
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null && !currentActivity.isFinishing()) {
                AlertDialog dialog = getAppUpdateRequiredAlertDialog(currentActivity);
                // Ensure the activity is still valid to show the dialog.
                if (!currentActivity.isFinishing()) {
                    // isFinishing is checked again after the builder work, right before show, and
                    // showing is skipped on an activity that has begun finishing.
                    dialog.show();
                }
            } else {
                // Fallback to a Toast if no activity is available
                ToastUtil.INSTANCE.showLongToast(getApplicationContext(),"This app requires an update. Please update to continue using the app.");
                // Open the Play Store after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Uses the application context because no activity was available when the task
                    // ran.
                    openPlayStoreForUpdate(getApplicationContext());
                }, 3000); // 3 second delay
                Timber.w("onAppUpdateRequired: No current activity or activity is finishing. Could not show dialog. Showing Toast and attempting delayed Play Store launch.");
            }
        });
    }

    private AlertDialog getAppUpdateRequiredAlertDialog(Activity currentActivity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
        alertDialogBuilder.setTitle("Update Required");
        alertDialogBuilder.setMessage("An update is required to continue using the app. Please update to the latest version.");

        // Button to go to Play Store
        alertDialogBuilder.setPositiveButton("Update Now", (dialog, which) -> {
            // Pressing this button opens the store, and AlertDialog dismisses on a button press by
            // default, so this button is the only way out of the dialog.
            openPlayStoreForUpdate(currentActivity);
        });

        alertDialogBuilder.setCancelable(false); // Prevent dismissing by tapping outside or back press

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        // setCancelable(false) already blocks dismissal by back; this listener also consumes BACK
        // so it can show a toast explaining why nothing happens. Other keys fall through to
        // default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Provide feedback that the dialog cannot be dismissed
                ToastUtil.INSTANCE.showShortToast(currentActivity,"Update is required.");
                return true; // Consume the back press
            }
            return false; // Don't consume other keys
        });
        return dialog;
    }

    /**
     * Requests the app version from the server; the response itself is not handled here.
     */
    public void getAppVersion() {
        // Called from onActivityStarted on each background-to-foreground transition. enqueue runs
        // the request asynchronously, so the lifecycle callback returns at once.
        IncaseApiClient
                .getAnonymousInstance(true)
                .getAppVersionApi()
                .getAppVersion()
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    /**
     * Called to invoke cleanup work.
     */
    @Override
    public void onTerminate() {
        // Removes the subscriptions made in onCreate before calling super. The platform invokes
        // onTerminate only in emulated environments, so on devices the subscriptions last as long
        // as the process.
        AuthEventPublisher.INSTANCE.unsubscribe(this);
        AppUpdateEventPublisher.INSTANCE.unsubscribe(this);
        super.onTerminate();
    }
}
