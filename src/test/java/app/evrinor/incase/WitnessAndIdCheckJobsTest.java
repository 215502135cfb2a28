package app.evrinor.incase;

import static app.evrinor.incase.BackendRule.await;
import static app.evrinor.incase.BackendRule.context;
import static app.evrinor.incase.BackendRule.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.helpers.IdApplicantHelper;
import app.evrinor.incase.otp.ConfirmWitnessActivity;
import app.evrinor.incase.repositories.IdCheckManager;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;
import app.evrinor.incase.witness.WitnessDetailsActivity;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WitnessAndIdCheckJobsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private AppDatabase db;

    @Before
    public void logIn() throws Exception {
        db = BackendRule.loginWithCaseData();
    }

    @Test
    public void aWitnessIsEnteredCheckedAndSentBeforeSigning() throws Exception {
        new SharedPreferencesUtil().saveSharedPrefString(context(), "SIGNATORY_UUID", "sig-1");
        Intent intent = new Intent(context(), WitnessDetailsActivity.class);
        intent.putExtra("DOCUMENT_ID", 701L);
        intent.putExtra("IS_TR1_DOCUMENT", true);
        WitnessDetailsActivity activity = Robolectric.buildActivity(WitnessDetailsActivity.class, intent).setup().get();
        // The held details are fetched first and fill the form.
        java.lang.reflect.Field downloaded = WitnessDetailsActivity.class.getDeclaredField("isWitnessDetailsDownloaded");
        downloaded.setAccessible(true);
        await(() -> downloaded.getBoolean(activity));
        EditText name = activity.findViewById(R.id.witness_name_et);
        EditText email = activity.findViewById(R.id.witness_email_et);
        EditText phone = activity.findViewById(R.id.witness_phone_et);
        name.setText("Sam Witness");
        email.setText("sam@example.com");
        phone.setText("+44123");
        activity.findViewById(R.id.witness_details_next_btn).performClick();
        assertEquals("Incorrect phone number", phone.getError().toString());

        phone.setText("+447400123456");
        activity.findViewById(R.id.witness_details_next_btn).performClick();
        JsonObject witness = backend.backend.state().getAsJsonArray("witnesses").get(0).getAsJsonObject();
        await(() -> "Sam Witness".equals(witness.get("name").getAsString()));
        assertEquals("+447400123456", witness.get("telephone_number").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmWitnessActivity.class.getName(), next.getComponent().getClassName());

        ConfirmWitnessActivity confirm = Robolectric.buildActivity(ConfirmWitnessActivity.class, next).setup().get();
        confirm.findViewById(R.id.confirm_witness_next_button).performClick();
        Intent signing = shadowOf(confirm).getNextStartedActivity();
        assertEquals(SignatureCaptureActivity.class.getName(), signing.getComponent().getClassName());
        assertEquals(701L, signing.getLongExtra("DOCUMENT_ID", -1));
    }

    @Test
    public void anIdCheckApplicantIsStoredAndStartsOnce() throws Exception {
        AtomicBoolean started = new AtomicBoolean();
        IdApplicantHelper.createApplicant(context(), 501, () -> started.set(true));
        await(started::get);
        assertEquals("init", off(() -> db.applicantDao().getApplicantByQuestionnaireId(501).getReviewStatus()));
        assertTrue(IdCheckManager.getInstance().getApplicantApiId() > 0);

        IdApplicantHelper.createApplicant(context(), 501, () -> { });
        await(() -> context().getString(R.string.id_check_already_started_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
