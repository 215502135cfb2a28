/*
 * Hidden screen, opened by ten taps on the login logo, that picks the backend server and the
 * organisation and introducer ids. The choice is kept in preferences and applied through
 * ApiUtils.setEnvironmentSwitcherValues, after which the API clients are rebuilt.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.auth.ui.LoginActivity;
import app.evrinor.incase.databinding.ActivityEnvironmentSwitcherBinding;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.NetworkConfiguration;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.Constants;
import app.evrinor.incase.utilities.IntroducerId;
import app.evrinor.incase.utilities.OrgIdentifier;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;

public class EnvironmentSwitcherActivity extends AppCompatActivity {

    /** The servers run on this machine; the backend replacement in stubs/ serves each port. */
    public static final String PRODUCTION_SERVER = "http://localhost:4000/";
    /**
     * Exactly one of these three matches the saved base URL, or none does. In that case onCreate
     * checks no button.
     */
    public static final String STAGING_SERVER = "http://localhost:4001/";
    public static final String DEV_SERVER = "http://localhost:4002/";

    private ActivityEnvironmentSwitcherBinding binding;
    /**
     * Stores the server and both ids under ENVIRONMENT, ENV_ORG_ID and ENV_INT_ID. The same call
     * in onCreate and save reads them back.
     */
    private final SharedPreferencesUtil preferences = new SharedPreferencesUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEnvironmentSwitcherBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The stored choice is applied first, so the checks and the two text fields below show the
        // values in force now.
        ApiUtils.setEnvironmentSwitcherValues(this);
        // Each button is checked only when its server equals the current base URL by exact string
        // match. A missing or extra trailing slash leaves all three unchecked.
        binding.productionButton.setChecked(NetworkConfiguration.INCASE_API_BASEURL.equals(PRODUCTION_SERVER));
        binding.stagingButton.setChecked(NetworkConfiguration.INCASE_API_BASEURL.equals(STAGING_SERVER));
        binding.devButton.setChecked(NetworkConfiguration.INCASE_API_BASEURL.equals(DEV_SERVER));
        binding.identifierEt.setText(OrgIdentifier.ORG_IDENTIFIER);
        binding.identifierInt.setText(IntroducerId.INTRODUCER_ID);

        binding.envSaveButton.setOnClickListener(v -> save());
    }

    /**
     * Saves the choice, applies it, resets both API clients and then restarts at login. Applying
     * comes before the client calls so they see the new values.
     */
    private void save() {
        // Production is the fallback. With neither staging nor dev checked, for example all three
        // unchecked, production is saved.
        String server = PRODUCTION_SERVER;
        if (binding.stagingButton.isChecked()) {
            server = STAGING_SERVER;
        } else if (binding.devButton.isChecked()) {
            server = DEV_SERVER;
        }
        preferences.saveSharedPrefString(this, Constants.ENVIRONMENT, server);
        // Both ids are trimmed, so stray spaces typed around an id are not saved with it.
        preferences.saveSharedPrefString(this, Constants.ENV_ORG_ID, binding.identifierEt.getText().toString().trim());
        preferences.saveSharedPrefString(this, Constants.ENV_INT_ID, binding.identifierInt.getText().toString().trim());
        ApiUtils.setEnvironmentSwitcherValues(this);
        IncaseApiClient.getAnonymousInstance(true);
        IncaseApiClient.clearAuthorizedInstance();

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK drops every screen of the old task. Back from login cannot
        // return to a screen built for the previous server.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
