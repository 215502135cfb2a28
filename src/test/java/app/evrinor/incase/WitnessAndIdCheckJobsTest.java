/*
 * Runs the witness entry flow and the ID-check questionnaire against BackendRule's server, logging
 * in with case data before each test. The witness test fills in WitnessDetailsActivity, checks
 * phone validation and follows the started intents through ConfirmWitnessActivity to
 * SignatureCaptureActivity. The ID-check tests first start feature flags through OptimizelyService
 * with the datafile host set to the local server, then open update 106 with
 * QuestionnaireJobsTest's helpers. Results are read from the server state and from the applicant
 * and question DAOs.
 */
package app.evrinor.incase;

import static app.evrinor.incase.BackendRule.await;
import static app.evrinor.incase.BackendRule.context;
import static app.evrinor.incase.BackendRule.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.helpers.IdApplicantHelper;
import app.evrinor.incase.otp.ConfirmWitnessActivity;
import app.evrinor.incase.ui.questiontypes.QuestionnaireActivityNew;
import app.evrinor.incase.utilities.OptimizelyService;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;
import app.evrinor.incase.witness.WitnessDetailsActivity;

import com.google.gson.JsonObject;
import com.optimizely.ab.android.shared.DatafileConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WitnessAndIdCheckJobsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set again before each test by logIn, so every test works on the database returned by that
     * login.
     */
    private AppDatabase db;

    @Before
    public void logIn() throws Exception {
        db = BackendRule.loginWithCaseData();
    }

    @Test
    public void aWitnessIsEnteredCheckedAndSentBeforeSigning() throws Exception {
        // The signatory id is stored in shared preferences before the witness screen is built.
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
        // A number as short as +44123 fails validation and is reported as an error on the phone
        // field.
        activity.findViewById(R.id.witness_details_next_btn).performClick();
        assertEquals("Incorrect phone number", phone.getError().toString());

        phone.setText("+447400123456");
        activity.findViewById(R.id.witness_details_next_btn).performClick();
        // The form is locked while the details are sent.
        assertFalse(activity.findViewById(R.id.witness_details_next_btn).isEnabled());
        // The server's first witness object is read before the wait, which then observes it being
        // filled in.
        JsonObject witness = backend.backend.state().getAsJsonArray("witnesses").get(0).getAsJsonObject();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("Sam Witness", witness.get("name").getAsString());
        assertEquals("+447400123456", witness.get("telephone_number").getAsString());
        assertEquals(ConfirmWitnessActivity.class.getName(), next[0].getComponent().getClassName());

        ConfirmWitnessActivity confirm = Robolectric.buildActivity(ConfirmWitnessActivity.class, next[0]).setup().get();
        confirm.findViewById(R.id.confirm_witness_next_button).performClick();
        Intent signing = shadowOf(confirm).getNextStartedActivity();
        assertEquals(SignatureCaptureActivity.class.getName(), signing.getComponent().getClassName());
        // The document id of 701 passed into the witness screen must reach the signature screen
        // unchanged.
        assertEquals(701L, signing.getLongExtra("DOCUMENT_ID", -1));
    }

    @Test
    public void theIdCheckIsStartedSubmittedAndThenReadsAsStarted() throws Exception {
        startFeatureFlags();
        QuestionnaireActivityNew questionnaire = QuestionnaireJobsTest.openFromItsUpdate(106L);
        // Production's datafile has id_check_v2 off: the summary shows first.
        assertEquals(0, ((ViewPager) questionnaire.findViewById(R.id.questionnaire_view_pager)).getCurrentItem());
        QuestionnaireJobsTest.summary(questionnaire).getChildAt(0).performClick();
        await(() -> QuestionnaireJobsTest.page(questionnaire, "IdCheckFragment") != null);
        QuestionnaireJobsTest.button(QuestionnaireJobsTest.page(questionnaire, "IdCheckFragment"), "Start ID check").performClick();
        // Starting the check must lead to a dialog that is still showing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Starting the check leaves a local applicant for questionnaire 503 with review status
        // init, and the server marks the question's started_at.
        assertEquals("init", off(() -> db.applicantDao().getApplicantByQuestionnaireId(503).getReviewStatus()));
        JsonObject question = backend.backend.state().getAsJsonArray("updates").get(4).getAsJsonObject()
                .getAsJsonArray("questionnaires").get(0).getAsJsonObject().getAsJsonArray("questions").get(0).getAsJsonObject();
        assertFalse(question.get("started_at").isJsonNull());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !question.getAsJsonObject("value").get("completed_at").isJsonNull());
        // The local question id1 holds its value as a JSON string. The wait looks for completed_at
        // followed by a quoted value starting with 2, which a null completed_at does not match.
        await(() -> db.questionsDao().getSyncQuestion("id1").getValue().contains("completed_at\":\"2"));
        QuestionnaireActivityNew again = QuestionnaireJobsTest.openFromItsUpdate(106L);
        // Reopened after completion, the questionnaire must not accept answers.
        assertFalse(again.isQuestionnaireEnabled());

        // A second start is refused.
        IdApplicantHelper.createApplicant(context(), 503, () -> { });
        // A second createApplicant for questionnaire 503 must be refused with the already-started
        // toast.
        await(() -> context().getString(R.string.id_check_already_started_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDevelopmentFlagSkipsTheIdentityChecksSummary() throws Exception {
        // Feature flags are started while the development environment is selected, and production
        // is selected again only afterwards. The questionnaire then opens straight on its first
        // question at index 1 rather than on the summary.
        AccountJobsTest.switchTo(R.id.dev_button);
        startFeatureFlags();
        AccountJobsTest.switchTo(R.id.production_button);
        QuestionnaireActivityNew questionnaire = QuestionnaireJobsTest.openFromItsUpdate(106L);
        await(() -> ((ViewPager) questionnaire.findViewById(R.id.questionnaire_view_pager)).getCurrentItem() == 1);
    }

    /** Optimizely starts as after a login; its datafile download is refused on this machine, so the bundled datafile is used. */
    private static void startFeatureFlags() throws Exception {
        // Datafile downloads are pointed at the local server.
        DatafileConfig.defaultHost = "http://localhost:4000";
        // The user is cleared so the wait below can pass only after this init has set it again.
        OptimizelyService.user = null;
        OptimizelyService.init(context(), "1");
        // The SDK gives up its download after about 15 s; a start that an earlier test's login began may come first.
        await(() -> OptimizelyService.user != null && OptimizelyService.optimizelyClient == OptimizelyService.optimizelyManager.getOptimizely(), 30000);
    }
}
