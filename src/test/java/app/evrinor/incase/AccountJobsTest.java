package app.evrinor.incase;

import static app.evrinor.incase.BackendRule.await;
import static app.evrinor.incase.BackendRule.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.auth.model.CheckEmailResult;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.NetworkConfiguration;
import app.evrinor.incase.repositories.Users;
import app.evrinor.incase.utilities.JwtUtils;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    public void environmentSwitcherChangesTheServer() {
        EnvironmentSwitcherActivity activity = Robolectric.buildActivity(EnvironmentSwitcherActivity.class).setup().get();
        activity.findViewById(R.id.staging_button).performClick();
        activity.findViewById(R.id.env_save_button).performClick();
        assertEquals(EnvironmentSwitcherActivity.STAGING_SERVER, NetworkConfiguration.INCASE_API_BASEURL);
        NetworkConfiguration.INCASE_API_BASEURL = EnvironmentSwitcherActivity.PRODUCTION_SERVER;
        IncaseApiClient.getAnonymousInstance(true);
    }
}
