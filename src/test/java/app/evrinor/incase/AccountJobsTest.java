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
import android.widget.EditText;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.auth.ui.LoginActivity;
import app.evrinor.incase.ui.LockableViewPager;
import app.evrinor.incase.utilities.Constants;

import app.evrinor.incase.auth.model.CheckEmailResult;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.NetworkConfiguration;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.utilities.JwtUtils;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;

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
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final SharedPreferencesUtil preferences = new SharedPreferencesUtil();

    @Test
    public void loginKeepsTheTokenAndAWrongPasswordShowsTheError() throws Exception {
        Users users = Users.getInstance(context());
        users.logMeIn("alex@example.com", "wrong");
        await(() -> users.loginErrorsLiveData.getValue() != null);
        assertTrue(users.loginErrorsLiveData.getValue().contains("Wrong email or password"));

        users.logMeIn("alex@example.com", "correct-horse");
        await(() -> !preferences.getSharedPrefString(context(), "LOGIN_TOKEN", "none").equals("none"));
        String token = preferences.getSharedPrefString(context(), "LOGIN_TOKEN", "none");
        assertEquals(Integer.valueOf(1), JwtUtils.INSTANCE.getUserIdFromJwt(token));
    }

    @Test
    public void emailCheckTellsAccountsApartAndAResetIsSent() throws Exception {
        Users users = Users.getInstance(context());
        LiveData<CheckEmailResult> known = users.checkUserEmail("alex@example.com", true);
        LiveData<CheckEmailResult> unverified = users.checkUserEmail("sam@example.com", false);
        LiveData<CheckEmailResult> unknown = users.checkUserEmail("nobody@example.com", true);
        LiveData<Integer> reset = users.verifyUser("alex@example.com");
        await(() -> known.getValue() != null && unverified.getValue() != null && unknown.getValue() != null && reset.getValue() != null);
        assertEquals(200, known.getValue().getResponseCode());
        assertEquals(401, unverified.getValue().getResponseCode());
        assertEquals(404, unknown.getValue().getResponseCode());
        assertEquals(Integer.valueOf(200), reset.getValue());
    }

    @Test
    public void aLoginRegistersTheDeviceOnceAndLoggingOutRemovesIt() throws Exception {
        logInOnTheScreens();
        await(() -> devices(preferences.getSharedPrefString(context(), "FIREBASE_TOKEN", "")).size() == 1);
        String deviceToken = preferences.getSharedPrefString(context(), "FIREBASE_TOKEN", "");
        assertEquals(1, devices(deviceToken).get(0).get("user_id").getAsInt());

        // The same user again: the device is sent again and kept once.
        preferences.saveSharedPrefString(context(), "FIREBASE_TOKEN", "");
        Users.getInstance(context()).logMeIn("alex@example.com", "correct-horse");
        await(() -> preferences.getSharedPrefString(context(), "FIREBASE_TOKEN", "").equals(deviceToken));
        Thread.sleep(500);
        assertEquals(1, devices(deviceToken).size());

        preferences.saveSharedPrefString(context(), Constants.SELECTED_CASE_ID, "11");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BackendRule.button(home, "Log out").performClick();
        await(() -> devices(deviceToken).isEmpty());
        assertTheLoginScreenOpensOnceOnItsEmailPage();
        assertNull(off(() -> Users.getInstance(context()).getLoginCredentialsSync()));
    }

    @Test
    public void aRefusedTokenLeadsOnceToTheLoginScreen() throws Throwable {
        BackendRule.login();
        // A restarted backend replacement signs with a new key: the kept token is refused.
        backend.after();
        backend.before();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> login.isFinishing());
        Robolectric.buildActivity(CaseSelectionActivity.class).setup();
        assertTheLoginScreenOpensOnceOnItsEmailPage();
    }

    private void logInOnTheScreens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> login.findViewById(R.id.btn_email_next) != null);
        ((EditText) login.findViewById(R.id.et_email)).setText("alex@example.com");
        login.findViewById(R.id.btn_email_next).performClick();
        LockableViewPager pager = login.findViewById(R.id.login_viewpager);
        await(() -> pager.getCurrentItem() == 1);
        ((EditText) login.findViewById(R.id.et_password)).setText("correct-horse");
        login.findViewById(R.id.btn_log_me_in).performClick();
        await(login::isFinishing);
        assertTrue(startedScreens(new ArrayList<>()).contains(CaseSelectionActivity.class.getName()));
    }

    /** Once the log-out has gone through, exactly one login screen was started, and it stays on its email page. */
    private void assertTheLoginScreenOpensOnceOnItsEmailPage() throws Exception {
        List<String> started = new ArrayList<>();
        await(() -> startedScreens(started).contains(LoginActivity.class.getName()));
        Thread.sleep(500);
        startedScreens(started);
        assertEquals(1, started.stream().filter(LoginActivity.class.getName()::equals).count());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> login.findViewById(R.id.btn_email_next) != null);
        assertEquals(0, ((LockableViewPager) login.findViewById(R.id.login_viewpager)).getCurrentItem());
        assertFalse(startedScreens(new ArrayList<>()).contains(CaseSelectionActivity.class.getName()));
    }

    private List<JsonObject> devices(String token) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement device : backend.backend.state().getAsJsonArray("devices")) {
            if (!token.isEmpty() && token.equals(device.getAsJsonObject().get("token").getAsString())) {
                found.add(device.getAsJsonObject());
            }
        }
        return found;
    }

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
    public void environmentSwitcherChangesTheServer() {
        EnvironmentSwitcherActivity activity = Robolectric.buildActivity(EnvironmentSwitcherActivity.class).setup().get();
        activity.findViewById(R.id.staging_button).performClick();
        activity.findViewById(R.id.env_save_button).performClick();
        assertEquals(EnvironmentSwitcherActivity.STAGING_SERVER, NetworkConfiguration.INCASE_API_BASEURL);
        NetworkConfiguration.INCASE_API_BASEURL = EnvironmentSwitcherActivity.PRODUCTION_SERVER;
        IncaseApiClient.getAnonymousInstance(true);
    }
}
