/*
 * Robolectric tests of the account flows against a seeded local backend. They cover login with
 * wrong and right passwords, the email check's response codes, device registration on login and
 * its removal on logout, a refused token leading back to login, a new account's link setting its
 * password, the minimum-version stop and the environment switcher. Some tests call the Users
 * repository directly and others drive the real screens. All of them wait with await, which checks
 * its condition off the main thread and idles the main looper in between, and they read results
 * from the shared preferences, the Room database or the backend's JSON state.
 */
package app.evrinor.incase;

import static app.evrinor.incase.BackendRule.await;
import static app.evrinor.incase.BackendRule.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.evrinor.incase.BackendRule.off;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.auth.ui.LoginActivity;
import app.evrinor.incase.auth.ui.PasswordVerifyFragment;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.ui.LockableViewPager;
import app.evrinor.incase.utilities.Constants;

import app.evrinor.incase.auth.model.CheckEmailResult;
import app.evrinor.incase.networking.NetworkConfiguration;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.utilities.JwtUtils;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;

import backend.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Before each test the rule clears the app's singletons and API clients and starts a new
     * backend on port 4000 from stubs/seed.json; after each test it stops it, so tests share no
     * server or repository state.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Reads the same preferences file the app writes, which is where the tests find the stored
     * token, device token and email.
     */
    private final SharedPreferencesUtil preferences = new SharedPreferencesUtil();

    @Test
    public void loginKeepsTheTokenAndAWrongPasswordShowsTheError() throws Exception {
        // The wrong password goes first; its message arrives through loginErrorsLiveData, and
        // await stops as soon as any value is posted.
        Users users = Users.getInstance(context());
        users.logMeIn("alex@example.com", "wrong");
        await(() -> users.loginErrorsLiveData.getValue() != null);
        assertTrue(users.loginErrorsLiveData.getValue().contains("Wrong email or password"));

        users.logMeIn("alex@example.com", "correct-horse");
        // LOGIN_TOKEN keeps the "none" default until the successful login stores a token, so a
        // change from the default marks completion.
        await(() -> !preferences.getSharedPrefString(context(), "LOGIN_TOKEN", "none").equals("none"));
        String token = preferences.getSharedPrefString(context(), "LOGIN_TOKEN", "none");
        // The user id inside the stored JWT is 1, the seed client's id; Integer.valueOf keeps both
        // sides boxed Integers for the equality check.
        assertEquals(Integer.valueOf(1), JwtUtils.INSTANCE.getUserIdFromJwt(token));
        // The next login of this user keeps the cached data.
        assertEquals("alex@example.com", preferences.getSharedPrefString(context(), "TEMP_EMAIL", "none"));
    }

    @Test
    public void emailCheckTellsAccountsApartAndAResetIsSent() throws Exception {
        Users users = Users.getInstance(context());
        // All four requests start before the single wait, so they run side by side, and the await
        // below holds until every LiveData has a value.
        LiveData<CheckEmailResult> known = users.checkUserEmail("alex@example.com", true);
        LiveData<CheckEmailResult> unverified = users.checkUserEmail("sam@example.com", false);
        LiveData<CheckEmailResult> unknown = users.checkUserEmail("nobody@example.com", true);
        LiveData<Integer> reset = users.verifyUser("alex@example.com");
        await(() -> known.getValue() != null && unverified.getValue() != null && unknown.getValue() != null && reset.getValue() != null);
        // The codes show how the check tells accounts apart: 200 for the known account, 401 for
        // the one that still needs its link, 404 for an unknown email.
        assertEquals(200, known.getValue().getResponseCode());
        assertEquals(401, unverified.getValue().getResponseCode());
        assertEquals(404, unknown.getValue().getResponseCode());
        assertEquals(Integer.valueOf(200), reset.getValue());
    }

    @Test
    public void aLoginRegistersTheDeviceOnceAndLoggingOutRemovesIt() throws Exception {
        logInOnTheScreens();
        // The token is read afresh on each poll because the app stores it only after login;
        // devices("") matches nothing, so the wait lasts until a token is stored and the backend
        // holds exactly one device with it.
        await(() -> devices(preferences.getSharedPrefString(context(), "FIREBASE_TOKEN", "")).size() == 1);
        String deviceToken = preferences.getSharedPrefString(context(), "FIREBASE_TOKEN", "");
        assertEquals(1, devices(deviceToken).get(0).get("user_id").getAsInt());

        // The same user again: the device is sent again and kept once.
        preferences.saveSharedPrefString(context(), "FIREBASE_TOKEN", "");
        // Clearing the stored token beforehand lets the next await notice the same token being
        // written again by this second login.
        Users.getInstance(context()).logMeIn("alex@example.com", "correct-horse");
        await(() -> preferences.getSharedPrefString(context(), "FIREBASE_TOKEN", "").equals(deviceToken));
        // The pause gives a possible duplicate registration time to reach the backend before the
        // count of one is checked.
        Thread.sleep(500);
        assertEquals(1, devices(deviceToken).size());

        // Home opens with case 11 selected, one of the seed client's cases.
        preferences.saveSharedPrefString(context(), Constants.SELECTED_CASE_ID, "11");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // button() returns the first shown Button whose text matches the label.
        BackendRule.button(home, "Log out").performClick();
        // The logout has gone through once the backend's device list no longer holds this token.
        await(() -> devices(deviceToken).isEmpty());
        assertTheLoginScreenOpensOnceOnItsEmailPage();
        // off() runs the synchronous credentials query on another thread because Room refuses the
        // main thread; null means no stored credentials are left.
        assertNull(off(() -> Users.getInstance(context()).getLoginCredentialsSync()));
    }

    @Test
    public void aRefusedTokenLeadsOnceToTheLoginScreen() throws Throwable {
        // Stores a token signed by the backend that is about to be replaced.
        BackendRule.login();
        // A restarted backend replacement signs with a new key: the kept token is refused.
        backend.after();
        // before() also clears the repositories and API clients, so the app meets the new server
        // holding only the token kept in preferences.
        backend.before();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen finishes by itself when a token is stored; the case selection screen
        // built next sends the refused token.
        await(() -> login.isFinishing());
        Robolectric.buildActivity(CaseSelectionActivity.class).setup();
        assertTheLoginScreenOpensOnceOnItsEmailPage();
    }

    /**
     * Walks the real login screens: email page, then password page, then the hand-off to case
     * selection.
     */
    private void logInOnTheScreens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> login.findViewById(R.id.btn_email_next) != null);
        ((EditText) login.findViewById(R.id.et_email)).setText("alex@example.com");
        // The pager moves from page 0 (email) to page 1 (password) only after the email check
        // answers, hence the wait on getCurrentItem.
        login.findViewById(R.id.btn_email_next).performClick();
        LockableViewPager pager = login.findViewById(R.id.login_viewpager);
        await(() -> pager.getCurrentItem() == 1);
        ((EditText) login.findViewById(R.id.et_password)).setText("correct-horse");
        login.findViewById(R.id.btn_log_me_in).performClick();
        await(login::isFinishing);
        // startedScreens drains the queue of started intents, so each call sees only screens
        // started since the previous call.
        assertTrue(startedScreens(new ArrayList<>()).contains(CaseSelectionActivity.class.getName()));
    }

    /** Once the log-out has gone through, exactly one login screen was started, and it stays on its email page. */
    private void assertTheLoginScreenOpensOnceOnItsEmailPage() throws Exception {
        // This list collects across both drains, so a second start of the login screen shows up in
        // the count.
        List<String> started = new ArrayList<>();
        await(() -> startedScreens(started).contains(LoginActivity.class.getName()));
        // The pause lets a late second start of the login screen arrive before the second drain
        // adds it.
        Thread.sleep(500);
        startedScreens(started);
        assertEquals(1, started.stream().filter(LoginActivity.class.getName()::equals).count());
        // A fresh login screen must open on page 0, the email page, and not on the password page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> login.findViewById(R.id.btn_email_next) != null);
        assertEquals(0, ((LockableViewPager) login.findViewById(R.id.login_viewpager)).getCurrentItem());
        // Nothing started since the second drain may be case selection.
        assertFalse(startedScreens(new ArrayList<>()).contains(CaseSelectionActivity.class.getName()));
    }

    /**
     * Filters the backend's JSON "devices" array by token; an empty token never matches, so an
     * unstored token gives an empty list.
     */
    private List<JsonObject> devices(String token) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement device : backend.backend.state().getAsJsonArray("devices")) {
            if (!token.isEmpty() && token.equals(device.getAsJsonObject().get("token").getAsString())) {
                found.add(device.getAsJsonObject());
            }
        }
        return found;
    }

    /**
     * getNextStartedActivity removes each intent it returns, which is what makes the drain
     * one-shot; intents without a component are skipped.
     */
    private static List<String> startedScreens(List<String> started) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = application.getNextStartedActivity(); intent != null; intent = application.getNextStartedActivity()) {
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getClassName());
            }
        }
        return started;
    }

    @Test
    public void aNewAccountResendsItsLinkAndTheLinkSetsThePassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> login.findViewById(R.id.btn_email_next) != null);
        ((EditText) login.findViewById(R.id.et_email)).setText("sam@example.com");
        login.findViewById(R.id.btn_email_next).performClick();
        // The unverified account's email leads to the PasswordVerifyFragment page, and the test
        // waits for it to be resumed before using it.
        await(() -> page(login, PasswordVerifyFragment.class) != null && page(login, PasswordVerifyFragment.class).isResumed());
        // The resend button waits 30 s from the device's start, long past on a device.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        // With the looper clock moved 30 s ahead, the click sends the resend request, and the
        // toast confirms it.
        page(login, PasswordVerifyFragment.class).requireView().findViewById(R.id.resend_email_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("New verification email has been sent to sam@example.com.", ShadowToast.getTextOfLatestToast());

        // The link carries the email with @ escaped as %40 and the reset token read out of the
        // backend.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("incase://password?email=sam%40example.com&token=" + linkToken("sam@example.com")));
        // Resolving through the package manager checks that the manifest routes this link to
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LoginActivity linked = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        // The linked login screen opens straight on NewPasswordFragment; page() finds it among the
        // fragment manager's fragments.
        NewPasswordFragment newPassword = page(linked, NewPasswordFragment.class);
        ((EditText) newPassword.requireView().findViewById(R.id.et_password)).setText("first-password");
        ((EditText) newPassword.requireView().findViewById(R.id.et_confirm_password)).setText("other-password");
        newPassword.requireView().findViewById(R.id.set_new_password_btn).performClick();
        // Checked right after the click with no await, so the mismatch error is already visible.
        assertEquals(View.VISIBLE, newPassword.requireView().findViewById(R.id.password_error).getVisibility());

        ((EditText) newPassword.requireView().findViewById(R.id.et_confirm_password)).setText("first-password");
        newPassword.requireView().findViewById(R.id.set_new_password_btn).performClick();
        // With matching passwords the screen finishes and hands off to case selection.
        await(linked::isFinishing);
        List<String> started = startedScreens(new ArrayList<>());
        assertTrue(started.contains(CaseSelectionActivity.class.getName()));
        // Sam stays logged in, with Sam's case and the device registered once.
        AppDatabase db = AppDatabase.getDatabase(context());
        // One await covers both effects: the new account's case is stored and its device is
        // registered once.
        await(() -> off(() -> db.caseDao().getAllCasesSync()).size() == 1
                && devices(preferences.getSharedPrefString(context(), "FIREBASE_TOKEN", "")).size() == 1);
        // The pause lets a stray start of the login screen arrive before the check that none
        // happened.
        Thread.sleep(500);
        assertFalse(startedScreens(started).contains(LoginActivity.class.getName()));
        // Case 13 is the case that the seed client's list leaves out.
        assertEquals(13, off(() -> db.caseDao().getAllCasesSync()).get(0).id);
        // The stored token now belongs to user 2, the new account.
        assertEquals(Integer.valueOf(2), JwtUtils.INSTANCE.getUserIdFromJwt(preferences.getSharedPrefString(context(), "LOGIN_TOKEN", "")));
        // Index 1 of the backend's users array is the new account, and its password field holds
        // what was typed.
        assertEquals("first-password", backend.backend.state().getAsJsonArray("users").get(1).getAsJsonObject().get("password").getAsString());
        assertEquals("sam@example.com", preferences.getSharedPrefString(context(), "TEMP_EMAIL", "none"));

        // The link is spent.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        // Second use of the same link: the backend refuses the token, and the verification_failed
        // alert appears.
        newPassword = page(again, NewPasswordFragment.class);
        ((EditText) newPassword.requireView().findViewById(R.id.et_password)).setText("second-password");
        ((EditText) newPassword.requireView().findViewById(R.id.et_confirm_password)).setText("second-password");
        newPassword.requireView().findViewById(R.id.set_new_password_btn).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context().getString(R.string.verification_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void anAppBelowTheMinimumVersionIsStopped() throws Exception {
        // Set before the screen is built, so the app's version check sees a minimum it cannot
        // reach.
        backend.backend.state().addProperty("minimum_app_version", "99.0.0");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) login.findViewById(R.id.et_email)).setText("alex@example.com");
        login.findViewById(R.id.btn_email_next).performClick();
        // The pause and the one-pass await(() -> true) idle the main looper, giving any page
        // change the chance to happen before the check that the pager stays on page 0.
        Thread.sleep(500);
        await(() -> true);
        assertEquals(0, ((LockableViewPager) login.findViewById(R.id.login_viewpager)).getCurrentItem());
    }

    @Test
    public void environmentSwitcherChangesTheServer() throws Exception {
        Users users = Users.getInstance(context());
        // switchTo saves the chosen server through the switcher screen, and the base URL changes
        // at once.
        switchTo(R.id.staging_button);
        assertEquals(EnvironmentSwitcherActivity.STAGING_SERVER, NetworkConfiguration.INCASE_API_BASEURL);
        // Nothing serves staging here; production does.
        LiveData<CheckEmailResult> onStaging = users.checkUserEmail("alex@example.com", true);
        await(() -> onStaging.getValue() != null);
        // The result still arrives, with -1 as its code, because the staging request gets no
        // answer.
        assertEquals(-1, onStaging.getValue().getResponseCode());
        // Back on production, the backend on port 4000 answers with 200.
        switchTo(R.id.production_button);
        LiveData<CheckEmailResult> onProduction = users.checkUserEmail("alex@example.com", true);
        await(() -> onProduction.getValue() != null);
        assertEquals(200, onProduction.getValue().getResponseCode());
    }

    /**
     * Builds the switcher, picks the server button by id and presses save.
     */
    static void switchTo(int server) {
        EnvironmentSwitcherActivity activity = Robolectric.buildActivity(EnvironmentSwitcherActivity.class).setup().get();
        activity.findViewById(server).performClick();
        activity.findViewById(R.id.env_save_button).performClick();
    }

    /**
     * Returns null while no fragment of the type is attached, which the await conditions rely on.
     */
    private static <T extends Fragment> T page(LoginActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private String linkToken(String email) throws Exception {
        java.lang.reflect.Field tokens = BackendServer.class.getDeclaredField("resetTokens");
        tokens.setAccessible(true);
        return ((java.util.Map<String, String>) tokens.get(backend.backend)).get(email);
    }
}
