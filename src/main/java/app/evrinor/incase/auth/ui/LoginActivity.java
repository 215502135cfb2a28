/*
 * Hosts the login flow. On creation it checks for stored credentials and either goes straight to
 * case selection or builds a swipe-locked pager of login pages. The pager moves only through the
 * fragment callbacks implemented here, which switch pages or show alerts according to the response
 * codes the fragments pass in, while the back key walks back through the pages. Saved credentials
 * come first from the view model's loginCredentials LiveData and otherwise from a token in
 * SharedPreferences, which is copied into the database before continuing. Opening case selection
 * always goes through startCaseSelectionActivity, which finishes this activity, and onCreate must
 * create the view model before any observer is registered.
 */
package app.evrinor.incase.auth.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.evrinor.incase.CaseSelectionActivity;
import app.evrinor.incase.EnvironmentSwitcherActivity;
import app.evrinor.incase.MyApplication;
import app.evrinor.incase.NewPasswordFragment;
import app.evrinor.incase.R;
import app.evrinor.incase.auth.utilities.LoginPages;
import app.evrinor.incase.auth.viewmodel.LoginViewModel;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.LoginCredentials;
import app.evrinor.incase.ui.LockableViewPager;
import app.evrinor.incase.ui.LoginPagerAdapter;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.ContentResizer;
import app.evrinor.incase.utilities.JwtUtils;
import app.evrinor.incase.utilities.OptimizelyService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class LoginActivity extends AppCompatActivity implements LoginCaptureEmailFragment.LoginCaptureEmailNextClickedCallback,
        LoginCapturePasswordFragment.LoginCapturePasswordFragmentLogMeInClickedCallback,
        PasswordResetFragment.PasswordResetFragmentCallback,
        PasswordVerifyFragment.PasswordVerifyFragmentCallback,
        NewPasswordFragment.OnNewPasswordFragmentListener {

    /**
     * Opened in onCreate from the app's preference file; holds the LOGIN_TOKEN, EMAIL and USER_ID
     * values used to restore a session and to initialize OptimizelyService.
     */
    private SharedPreferences sharedPrefs;
    private ProgressBar loginProgress;
    private LoginViewModel viewModel;

    /**
     * Stays null until initContentView runs, which happens only when no usable token is found;
     * onKeyDown and the error observer check for null for that reason.
     */
    private LockableViewPager viewPager;
    /**
     * Set by onLogMeInClicked so the error observer can clear the typed password after a failed
     * attempt.
     */
    private EditText passwordET;

    /**
     * Saved by onNextClicked and later sent together with the password in onLogMeInClicked.
     */
    private String email;

    private final Handler mHideHandler = new Handler();
    /**
     * Guards initContentView so the adapter and layout listener are set up once, even if the
     * credential observer fires several times with no usable token.
     */
    private boolean isContentViewInitialized = false;
    private final Runnable mHideRunnable = () -> {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be opened before startHomeActivityIfLoggedIn, whose fallback reads the token from
        // these preferences.
        sharedPrefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        setContentView(R.layout.activity_login);
        loginProgress = findViewById(R.id.login_progress);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        RequestOptions options = new RequestOptions().centerCrop();
        Glide.get(this).clearMemory();
        ImageView imageView = findViewById(R.id.login_background_iv);
        Glide.with(this).load(R.drawable.earth1).apply(options).into(imageView);

        MyApplication.getInstance().trackScreenView("login_enter_email");

        // Logo image
        ImageView logoImage = findViewById(R.id.iv_login_logo);
        RequestOptions optionsLogo = new RequestOptions().centerInside();
        Glide.with(this).load(R.drawable.incase_stacked_white).apply(optionsLogo).into(logoImage);

        ApiUtils.setEnvironmentSwitcherValues(this);
        // The view model is created first because initObservers and startHomeActivityIfLoggedIn
        // both observe its LiveData and would fail on a null viewModel.
        initViewModel();
        initObservers();
        // Chooses between skipping login and showing the login pages; the pager and its fragments
        // exist only once this path has called initContentView.
        startHomeActivityIfLoggedIn();

        // A password link opens the page that sets the password, with the link's email and token.
        if (getIntent().getData() != null) {
            NewPasswordFragment newPasswordFragment = new NewPasswordFragment();
            newPasswordFragment.setEmail(getIntent().getData().getQueryParameter("email"));
            newPasswordFragment.setToken(getIntent().getData().getQueryParameter("token"));
            findViewById(R.id.login_viewpager).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.new_password_container, newPasswordFragment).commit();
        }

        //Earlier versions will be given notification permissions automatically
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
            if(!shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                getNotificationPermission();
            }
        }


        // Ten taps on the logo within three seconds open the environment switcher
        logoImage.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    long nowMillis = System.currentTimeMillis();
                    // The window is measured from the first tap, not the last. With taps every 300
                    // ms, the tenth lands at 2700 ms and opens the switcher. Any tap more than
                    // 3000 ms after startMillis restarts the count at 1.
                    if (startMillis == 0 || (nowMillis-startMillis > 3000) ) {
                        startMillis = nowMillis;
                        count = 1;
                    } else { // within the timing window.
                        count++;
                    }
                    // Only the tenth tap in a window triggers; further taps raise count past 10
                    // and do nothing until a new window starts.
                    if (count == 10) {
                        Intent intent = new Intent(LoginActivity.this, EnvironmentSwitcherActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // Consuming ACTION_DOWN makes the view keep receiving the rest of the gesture;
                    // every other action falls through and returns false.
                    return true;
                }
            }
            return false;
        });


    }

    /**
     * Tap-counter state for the logo listener; a startMillis of 0 means no timing window has
     * started yet.
     */
    private int count = 0;
    private long startMillis = 0;

    /**
     * Builds the interactive login UI; reached only from the preferences fallback when no user id
     * can be taken from a stored token, and at most once because of isContentViewInitialized.
     */
    private void initContentView() {

        ContentResizer.assistActivity(this);
        isContentViewInitialized = true;

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Find the view pager and lock swiping between fragments
        viewPager = findViewById(R.id.login_viewpager);
        // With swiping locked, pages change only through the setCurrentItem calls in the fragment
        // callbacks, the error observer and onKeyDown.
        viewPager.setSwipeLocked(true);
        // Create an adapter that knows which fragment should be shown on each page
        LoginPagerAdapter adapter = new LoginPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keyboard keystrokes screen resize listener for logo shrinking/enlarging
        ImageView logoImage = findViewById(R.id.iv_login_logo);
        View rootView = findViewById(android.R.id.content); // Root view to detect layout changes
        // Runs on every layout pass but animates only when the keyboard's visibility flips,
        // compared against wasKeyboardVisible, so repeated layouts with the keyboard open do not
        // restart the animation.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasKeyboardVisible = false; // Track the previous state of the keyboard

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                // Example: a 2000 px root whose visible frame ends at 1200 px leaves 800 px
                // hidden, more than the 100 px threshold, so the keyboard counts as visible.
                int screenHeight = rootView.getRootView().getHeight();
                // If the keyboard takes up more than 5% of the screen, we consider it visible
                boolean isKeyboardNowVisible = (screenHeight - rect.bottom) > screenHeight * 0.05;

                // Check if the visibility state has changed
                if (isKeyboardNowVisible != wasKeyboardVisible) {
                    // Update the state
                    wasKeyboardVisible = isKeyboardNowVisible;

                    if (logoImage != null) {
                        // Animate the logo's scale
                        if (isKeyboardNowVisible) {
                            // Shrinks the logo to 60% over 300 ms while the keyboard is up; the
                            // else branch restores full size when it closes.
                            logoImage.animate()
                                    .scaleX(0.6f)
                                    .scaleY(0.6f)
                                    .setDuration(300)
                                    .setInterpolator(new DecelerateInterpolator())
                                    .start();
                        } else {
                            logoImage.animate()
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setDuration(300)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .start();
                        }
                    }
                }
            }
        });

        // Track a screen view for each selected page
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page index maps to one analytics screen name; positions above 4 are not
                // tracked.
                if (position == 0) {
                    MyApplication.getInstance().trackScreenView("login_enter_email");
                } else if (position == 1) {
                    MyApplication.getInstance().trackScreenView("login_enter_password");
                } else if (position == 2) {
                    MyApplication.getInstance().trackScreenView("login_set_new_password");
                } else if (position == 3) {
                    MyApplication.getInstance().trackScreenView("login_verify_email");
                } else if (position == 4) {
                    MyApplication.getInstance().trackScreenView("login_forgot_password");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code together with RESULT_OK continues to case selection; any other
        // result leaves the user on the login screen.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                startCaseSelectionActivity();
            }
        }
    }

    private void startHomeActivityIfLoggedIn() {
        // Runs for every value of loginCredentials while the activity is alive, so a later value
        // that carries a token also opens case selection. A null value or a null token falls
        // through to the preferences check.
        Observer<LoginCredentials> loginObserver = loginCredentials -> {
            if (loginCredentials != null) {
                if (loginCredentials.token != null) {
                    startCaseSelectionActivity();

                    return;
                }
            }

            //Check SharedPreferences if db has no token
            checkPrefsForTokenAndLoginOrFallbackToLoginPage();
        };

        // Observe the LiveData from the ViewModel
        viewModel.loginCredentials.observe(this, loginObserver);
    }

    /**
     * Restores a session from SharedPreferences. The stored token counts only if JwtUtils returns
     * a user id for it; a null id shows the login pages instead.
     */
    private void checkPrefsForTokenAndLoginOrFallbackToLoginPage(){
        String token = sharedPrefs.getString("LOGIN_TOKEN", null);
        String email = sharedPrefs.getString("EMAIL", null);
        LoginCredentials loginCreds = new LoginCredentials();
        loginCreds.token = token;
        loginCreds.email = email;
        Integer userId = JwtUtils.INSTANCE.getUserIdFromJwt(token);
        if(userId != null){
            loginCreds.id = userId;
            // The restored credentials are written on a background executor. deleteAll runs before
            // insert so they replace any earlier rows, and USER_ID is saved before
            // startCaseSelectionActivity, which reads it.
            AppDatabase db = AppDatabase.getDatabase(getApplicationContext());
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                db.loginCredentialsDao().deleteAll();
                db.loginCredentialsDao().insert(loginCreds);
                // Update SharedPreferences with the userId
                sharedPrefs.edit().putInt("USER_ID", userId).apply();
                startCaseSelectionActivity();
            });
            // shutdown lets the already queued task run to completion but accepts no new work, so
            // the executor's thread ends after the task.
            executor.shutdown();
        } else {
            //No usable token: show the login pages
            if(!isContentViewInitialized){
                initContentView();
            }
        }
    }

    /**
     * Shared exit to the case list. It refreshes cases through the view model, opens
     * CaseSelectionActivity, initializes OptimizelyService with the saved user id, hides the
     * spinner and finishes this activity.
     */
    private void startCaseSelectionActivity() {
        viewModel.refreshCasesForUser(null);
        Intent intent = new Intent(LoginActivity.this, CaseSelectionActivity.class);
        // CLEAR_TOP closes any activities above an existing CaseSelectionActivity instance, and
        // NEW_TASK allows the start to use a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Context mContext = getApplicationContext();
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // USER_ID defaults to 0 when none was stored, in which case OptimizelyService receives the
        // string "0".
        int userId = prefs.getInt("USER_ID", 0);
        OptimizelyService.init(getApplicationContext(), Integer.toString(userId));
        showLoginProgress(false);
        loginProgress.setVisibility(View.GONE);
        // Finishing here removes the login screen from the back stack, so back from case selection
        // does not return to it.
        finish(); // Call finish to close the LoginActivity so the user
        // can't return to it by pressing the back button in the case selection screen
    }

    private void initViewModel() {
        // ViewModelProvider returns the same instance across configuration changes, so init() runs
        // again on that retained instance.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        viewModel.init();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        delayedHide();
    }

    /**
     * Removing pending callbacks first keeps at most one mHideRunnable queued; each call restarts
     * the 100 ms delay.
     */
    private void delayedHide() {
        mHideHandler.removeCallbacks(mHideRunnable);
        // Delay the hide by the provided delay
        int UI_ANIMATION_DELAY = 100;
        mHideHandler.postDelayed(mHideRunnable, UI_ANIMATION_DELAY);
    }


    /**
     * Shows a non-cancelable dialog with an OK button.
     *
     * @param message - message to be shown
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(
                false).setPositiveButton(
                getResources().getString(R.string.button_OK),
                (dialog, id) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Routes the email check result: -1 means no result arrived, 200 advances one page, 401 jumps
     * to page 2, and any other code is reported as an unknown email. The email is stored first in
     * every case, so onLogMeInClicked can use it later.
     */
    @Override
    public void onNextClicked(String email, int verificationCode, JsonObject requestPayload) {
        this.email = email;

        if (verificationCode == -1) {
            // Show alert for connection issue
            showAlert(getResources().getString(R.string.connection_problem));
            return;
        }

        if (verificationCode == 200) {
            // Show password field
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return;
        }

        if (verificationCode == 401) {
            // Show new password field
            viewPager.setCurrentItem(LoginPages.PASSWORD_VERIFY);
        } else {
            // Show alert for email not existing
            showAlert(getResources().getString(R.string.email_not_exists));
        }
    }

    // Handle the back button press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pages 1 and 2 go back to page 0, and higher pages go back to page 1. On page 0, or
        // before the pager exists, the key goes to the default handling, which can close the
        // activity.
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();

            // Check if the back button is pressed and we're not on the first fragment
            if (keyCode == KeyEvent.KEYCODE_BACK && currentItem > 0) {
                // Navigate to the appropriate fragment instead of closing the activity
                if (currentItem == LoginPages.LOGIN_CAPTURE_PASSWORD || currentItem == LoginPages.PASSWORD_VERIFY) {
                    // If on the password fragment, go back to email fragment (index 0)
                    viewPager.setCurrentItem(LoginPages.LOGIN_CAPTURE_EMAIL, true);
                } else {
                    // Other fragments go back to the password fragment (index 1)
                    viewPager.setCurrentItem(LoginPages.LOGIN_CAPTURE_PASSWORD, true);
                }
                return true; // Indicate that the back event has been handled
            }
        }

        // Default back press handling
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLogMeInClicked(String password, EditText et) {
        // Shows the spinner and keeps the password field so a failure can clear it. It then sends
        // the email saved by onNextClicked together with the password. The outcome arrives through
        // the view model's LiveData observed in initObservers.
        showLoginProgress(true);
        passwordET = et;
        viewModel.logMeIn(email, password);
    }

    @Override
    public void onForgotPasswordClicked() {
        // Jumps to page 3; back from there returns to page 1 through onKeyDown.
        viewPager.setCurrentItem(LoginPages.PASSWORD_RESET);
    }

    private void initObservers() {
        // Only logs when the value is null or its token is missing or blank; navigation on
        // credentials is handled by the observer in startHomeActivityIfLoggedIn.
        Observer<LoginCredentials> credObserver = new Observer<LoginCredentials>() {
            @Override
            public void onChanged(@Nullable LoginCredentials loginCredentials) {
                if (loginCredentials == null) {
                    Timber.d("onChanged: loginCredentials was null");
                } else if (loginCredentials.token == null || loginCredentials.token.trim().isEmpty()) {
                    Timber.d("onChanged: loginCredentials TOKEN null");
                }
            }
        };

        Observer<String> errorObserver = new Observer<String>() {
            @Override
            public void onChanged(@Nullable String error) {
                if (error == null) {
                    Timber.d("onChanged: error was null");
                } else if (!error.trim().isEmpty()) {
                    showLoginProgress(false);
                    Toast.makeText(LoginActivity.this, "There has been an error logging you in", Toast.LENGTH_SHORT).show();
                    passwordET.setText("");
                    // The pager can be null if an error arrives before the login pages were built.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(LoginPages.LOGIN_CAPTURE_EMAIL, true);
                    }
                    Timber.d("onChanged: %s", error);
                } else {
                    Timber.d("onChanged: error was empty string");
                }
            }
        };

        // Both observers are bound to this activity's lifecycle, so they stop receiving values
        // once it is destroyed.
        viewModel.getLoginAttemptErrors().observe(this, errorObserver);

        viewModel.loginCredentials.observe(this, credObserver);
    }

    private void showLoginProgress(final boolean showProgress) {
        if (showProgress) {
            loginProgress.setVisibility(View.VISIBLE);
        } else {
            loginProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPasswordResetClick(int verificationCode) {
        // Any code other than 200, including -1, is shown as a connection problem.
        if (verificationCode == 200) {
            Toast.makeText(LoginActivity.this,
                    R.string.email_sent_successfully, Toast.LENGTH_SHORT).show();
        } else {
            showAlert(getResources().getString(R.string.connection_problem));
        }
    }

    /**
     * Handles the already-set-password result: -1 shows a connection alert, 200 moves to the
     * password page, and 401 explains that the account is not verified. Every other code leaves
     * the screen unchanged.
     */
    @Override
    public void onAlreadySetPasswordClick(int verificationCode) {
        if (verificationCode == -1) {
            // Show alert for connection issue
            showAlert(getResources().getString(R.string.connection_problem));
            return;
        }

        if (verificationCode == 200) {
            // Show password field
            viewPager.setCurrentItem(LoginPages.LOGIN_CAPTURE_PASSWORD, true);
        }

        if (verificationCode == 401) {
            // User is not verified; show dialog with information
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.you_are_not_verified_info));
            // The positive button needs no handler body, because AlertDialog dismisses itself when
            // one of its buttons is tapped.
            builder.setPositiveButton("OK", (dialog, which) -> {
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Handles the new-password result: 200 continues to case selection and 500 reports a failed
     * verification. 422 shows nothing here, and any other code is treated as a connection problem.
     */
    @Override
    public void onNewPasswordSetClick(int verificationCode) {
        if (verificationCode == 200) {
            // New password is set; show case selection screen
            startCaseSelectionActivity();
            return;
        }
        if (verificationCode == 500) {
            // Not able to verify - show dialog with information to try again
            showAlert(getResources().getString(R.string.verification_failed));
            return;
        }

        if (verificationCode != 422) {
            // Show connection issue dialog
            showAlert(getResources().getString(R.string.connection_problem));
        }
    }

    /**
     * Request code compared in onActivityResult before continuing to case selection.
     */
    private static final int UPDATE_REQUEST_CODE = 29638;

    //This requests permissions for specific Android versions
    public void getNotificationPermission(){
        try {
            // POST_NOTIFICATIONS is a runtime permission only above API 32, the same check
            // onCreate makes before calling this.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
                String[] permissions = new String[]{android.Manifest.permission.POST_NOTIFICATIONS};
                ActivityCompat.requestPermissions( this ,  permissions,  16 );
            }
        } catch (Exception exc){
            Timber.e(exc);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
