/*
 * Drives questionnaire screens end to end under Robolectric against the server that BackendRule
 * runs. Each test logs in with case data and opens QuestionnaireActivityNew, either directly or
 * through an update's MessageActivity. It then taps summary rows and page buttons and checks the
 * server's recorded JSON and the local DAOs. Pages are found by fragment class simple name and
 * buttons by exact label, so renaming either breaks these lookups. Several held JSON objects are
 * read from state() before an action and awaited on afterwards, so those waits pass only if the
 * server changes the same objects in place.
 */
package app.evrinor.incase;

import static app.evrinor.incase.BackendRule.await;
import static app.evrinor.incase.BackendRule.context;
import static app.evrinor.incase.BackendRule.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.ui.questiontypes.QuestionnaireActivityNew;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Bitmap work for real, which the PNG attachments written by these
 * tests depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionnaireJobsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Works through the questionnaire of message 501: free text, a yes/no answer first tried
     * offline and then changed, a date, a mandatory upload and a signature.
     */
    @Test
    public void aClientAnswersAttachesSignsAndSubmits() throws Exception {
        AppDatabase db = BackendRule.loginWithCaseData();
        Intent intent = new Intent(context(), QuestionnaireActivityNew.class);
        intent.putExtra("MESSAGE_ID", 501L);
        intent.putExtra("MESSAGE_TITLE", "Client details");
        QuestionnaireActivityNew activity = Robolectric.buildActivity(QuestionnaireActivityNew.class, intent).setup().get();
        // This questionnaire's summary has five rows. Row 0 opens the first question at pager
        // index 1, because index 0 is the summary page itself.
        await(() -> page(activity, "SummaryFragment") != null && summary(activity).getChildCount() == 5);
        summary(activity).getChildAt(0).performClick();
        await(() -> pager(activity).getCurrentItem() == 1);
        ((TextView) ((ViewGroup) page(activity, "FreeTextFragment")).getChildAt(1)).setText("Alex Client");
        button(page(activity, "FreeTextFragment"), "Next").performClick();
        await(() -> pager(activity).getCurrentItem() == 2);
        // Offline, the page says so and stops its spinner.
        ViewGroup booleanPage = (ViewGroup) page(activity, "BooleanFragment");
        // The server is started again on port 4000 right after the offline checks, so the rest of
        // the test can reach it.
        backend.backend.stop();
        button(booleanPage, "Yes").performClick();
        await(() -> "Network error. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinning(booleanPage));
        backend.backend.start(4000);
        // The answer was kept on the phone and the page moved on; the client goes back and changes it.
        pager(activity).setCurrentItem(2);
        button(page(activity, "BooleanFragment"), "No").performClick();
        // "No" skips the mortgage amount: the date comes next.
        await(() -> pager(activity).getCurrentItem() == 3 && page(activity, "DateFragment") != null && page(activity, "MoneyFragment") == null);
        ((TextView) ((ViewGroup) page(activity, "DateFragment")).getChildAt(1)).setText("2027-03-01");
        button(page(activity, "DateFragment"), "Next").performClick();
        await(() -> pager(activity).getCurrentItem() == 4);

        // The proof of address is mandatory.
        button(page(activity, "FileUploadFragment"), "Next").performClick();
        // Pressing Next with nothing attached must only show this toast.
        await(() -> "Please attach a file".equals(ShadowToast.getTextOfLatestToast()));
        button(page(activity, "FileUploadFragment"), "Attach a file").performClick();
        // A real 4x4 PNG is written to the cache directory, so the Uri handed back to the upload
        // page points at a readable image.
        File proof = new File(context().getCacheDir(), "proof.png");
        try (FileOutputStream out = new FileOutputStream(proof)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The request code of the picker that Attach a file launched is read from the shadow. The
        // result is then dispatched to the activity's ActivityResultRegistry, so the registered
        // callback receives the proof file's Uri as though a user had picked it.
        int picker = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        activity.getActivityResultRegistry().dispatchResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(proof)));
        await(() -> true);
        button(page(activity, "FileUploadFragment"), "Next").performClick();
        // After the last question the pager is back on the summary at index 0. The attachment must
        // also be stored locally for questionnaire 501 under question q5.
        await(() -> pager(activity).getCurrentItem() == 0 && db.questionnairesDao().numberOfQuestionAttachmentsWithQuestionnaireId(501, "q5") == 1);

        activity.findViewById(R.id.questionnaire_summary_sign_button).performClick();
        // Robolectric does not launch started activities by itself, so the intent from the sign
        // button is taken from the shadow and the signature screen is built by hand.
        SignatureCaptureActivity signing = Robolectric.buildActivity(SignatureCaptureActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // This first tap comes before anything is drawn on the pad, so it must be refused with the
        // toast checked next.
        signing.findViewById(R.id.btn_sign).performClick();
        assertEquals("Please check if the signature is visible and try again.", ShadowToast.getTextOfLatestToast());
        draw(signing.findViewById(R.id.signaturepad));
        signing.findViewById(R.id.btn_sign).performClick();
        // The questionnaire is read from the second entry of the server's updates, before the wait
        // that watches its completed_at.
        JsonObject held = backend.backend.state().getAsJsonArray("updates").get(1).getAsJsonObject()
                .getAsJsonArray("questionnaires").get(0).getAsJsonObject();
        await(() -> !held.get("completed_at").isJsonNull());
        assertEquals("Alex Client", held.getAsJsonArray("questions").get(0).getAsJsonObject().get("value").getAsString());
        // Question index 2 is the mortgage amount that the No answer skipped, so the server must
        // hold it as not enabled.
        assertFalse(held.getAsJsonArray("questions").get(2).getAsJsonObject().get("enabled").getAsBoolean());
        assertEquals("q5", backend.backend.state().getAsJsonArray("attachments").get(0).getAsJsonObject().get("question_id").getAsString());
    }

    /**
     * Update 105 opens a one-question questionnaire with two named parties. Each party signs in
     * turn through the party selection screen, and once both have signed, a further answer is
     * refused.
     */
    @Test
    public void twoNamedPartiesSignOneAfterTheOtherAndACompletedQuestionnaireRefusesChanges() throws Exception {
        BackendRule.loginWithCaseData();
        QuestionnaireActivityNew activity = openFromItsUpdate(105L);
        answerTheFirstQuestion(activity, "Alex Client and Jo Client");

        JsonObject held = backend.backend.state().getAsJsonArray("updates").get(3).getAsJsonObject()
                .getAsJsonArray("questionnaires").get(0).getAsJsonObject();
        for (String party : new String[]{"Alex Client", "Jo Client"}) {
            activity.findViewById(R.id.questionnaire_summary_sign_button).performClick();
            QuestionnairePartySelectionActivity parties = Robolectric.buildActivity(QuestionnairePartySelectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            // The wait also checks who may still sign. On the first pass (Alex Client) the Alex
            // button must be enabled. On the second pass (Jo Client) it must be disabled, because
            // Alex has already signed.
            await(() -> BackendRule.button(parties, "Jo Client") != null && !BackendRule.button(parties, "Alex Client").isEnabled() == party.equals("Jo Client"));
            BackendRule.button(parties, party).performClick();
            SignatureCaptureActivity signing = Robolectric.buildActivity(SignatureCaptureActivity.class, shadowOf(parties).getNextStartedActivity()).setup().get();
            draw(signing.findViewById(R.id.signaturepad));
            signing.findViewById(R.id.btn_sign).performClick();
            // A one-element array lets the lambda store the started intent, because a lambda may
            // capture only effectively final locals.
            Intent[] back = new Intent[1];
            await(() -> (back[0] = shadowOf(signing).getNextStartedActivity()) != null);
            assertEquals("Joint declaration", back[0].getStringExtra("MESSAGE_TITLE"));
            // Signing returns to a fresh QuestionnaireActivityNew built from the intent the
            // signature screen started, and the next pass and the final answer use that new
            // activity.
            activity = Robolectric.buildActivity(QuestionnaireActivityNew.class, back[0]).setup().get();
        }
        for (JsonElement signature : held.getAsJsonArray("questionnaire_signatures")) {
            assertFalse(signature.getAsJsonObject().get("completed_at").isJsonNull());
        }
        assertFalse(held.get("completed_at").isJsonNull());

        // Answering again once the questionnaire is complete must bring up an alert instead of
        // saving the answer.
        answerTheFirstQuestion(activity, "Alex Client");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This questionnaire has already been completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void pagesByTypeKeepChoicesRulesMoneyPartsAndTheSignButtonFollowsTheRequiredAnswers() throws Exception {
        AppDatabase db = BackendRule.loginWithCaseData();
        QuestionnaireActivityNew activity = openFromItsUpdate(107L);
        // Update 107's summary has six rows, and the sign button starts disabled while required
        // answers are missing.
        await(() -> page(activity, "SummaryFragment") != null && summary(activity).getChildCount() == 6);
        assertFalse(activity.findViewById(R.id.questionnaire_summary_sign_button).isEnabled());
        // The questions of the sixth update in the server state are read here, before the loop's
        // waits, which then observe in-place changes.
        JsonArray held = backend.backend.state().getAsJsonArray("updates").get(5).getAsJsonObject()
                .getAsJsonArray("questionnaires").get(0).getAsJsonObject().getAsJsonArray("questions");

        // "Yes" skips the lease question; "No" brings it back.
        for (String choice : new String[]{"Yes", "No"}) {
            open(activity, "freehold");
            radio(page(activity, "RadioFragment"), choice).setChecked(true);
            button(page(activity, "RadioFragment"), "Next").performClick();
            // On Yes, the wait needs question l1 disabled both in the local questions table and on
            // the server (entry 1). On No, it needs both enabled again.
            boolean skipped = choice.equals("Yes");
            await(() -> db.questionsDao().getSyncQuestion("l1").isEnabled() != skipped
                    && held.get(1).getAsJsonObject().get("enabled").getAsBoolean() != skipped);
        }

        open(activity, "Agreed price");
        ((TextView) page(activity, "MoneyFragment").findViewWithTag("amount")).setText("250000");
        button(page(activity, "MoneyFragment"), "Next").performClick();
        // The money answer reaches the server as an object of amount and currency. GBP is expected
        // even though only 250000 was typed.
        await(() -> !held.get(3).getAsJsonObject().get("value").isJsonNull());
        assertEquals("GBP", held.get(3).getAsJsonObject().getAsJsonObject("value").get("currency").getAsString());
        assertEquals(250000, held.get(3).getAsJsonObject().getAsJsonObject("value").get("amount").getAsInt());

        open(activity, "building works");
        // The combined radio, text, attachment and checkbox page is found by its fragment class
        // name and kept for the steps that follow.
        View works = page(activity, "RadioFreeTextAttachmentCheckboxFragment");
        radio(works, "Yes").setChecked(true);
        ((TextView) works.findViewWithTag("text")).setText("A new roof in 2020");
        button(works, "Attach a file").performClick();
        File certificate = new File(context().getCacheDir(), "roof.png");
        try (FileOutputStream out = new FileOutputStream(certificate)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same registry dispatch as in the first test delivers the roof certificate's Uri to
        // the page.
        activity.getActivityResultRegistry().dispatchResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(certificate)));
        await(() -> true);
        button(works, "Next").performClick();
        // The wait ends once the server's value for question index 4 has gained its text key.
        await(() -> held.get(4).getAsJsonObject().getAsJsonObject("value").has("text"));
        JsonObject worksValue = held.get(4).getAsJsonObject().getAsJsonObject("value");
        // The Yes choice is held as the first entry of choices with selected set to 1, and the
        // uploaded file is filed under question c1.
        assertEquals(1, worksValue.getAsJsonArray("choices").get(0).getAsJsonObject().get("selected").getAsInt());
        assertEquals("A new roof in 2020", worksValue.get("text").getAsString());
        assertEquals("c1", backend.backend.state().getAsJsonArray("attachments").get(0).getAsJsonObject().get("question_id").getAsString());

        // Information moves on without an answer.
        open(activity, "searches");
        // The current index is recorded first because an information page has no answer; moving
        // off that index is the only sign that Next worked.
        int information = pager(activity).getCurrentItem();
        button(page(activity, "InformationFragment"), "Next").performClick();
        await(() -> pager(activity).getCurrentItem() != information);
        // Question index 5, the information page, must still hold a null value on the server.
        assertTrue(held.get(5).getAsJsonObject().get("value").isJsonNull());

        // Back on the summary, the sign button must become enabled now that the required answers
        // have been given.
        pager(activity).setCurrentItem(0);
        await(() -> activity.findViewById(R.id.questionnaire_summary_sign_button).isEnabled());
    }

    /** Opens the update's questionnaire from the update screen, as a user does. */
    static QuestionnaireActivityNew openFromItsUpdate(long updateId) throws Exception {
        Intent update = new Intent(context(), MessageActivity.class);
        update.putExtra("MESSAGE_ID", updateId);
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, update).setup().get();
        // The button is awaited because the update screen fills its content after setup.
        await(() -> BackendRule.button(message, "Open questionnaire") != null);
        BackendRule.button(message, "Open questionnaire").performClick();
        Intent[] opened = new Intent[1];
        // Each await pass takes the next started intent from the shadow. An intent without
        // MESSAGE_ID is consumed and passed over, and the wait ends on the first one that carries
        // it.
        await(() -> (opened[0] = shadowOf(message).getNextStartedActivity()) != null && opened[0].hasExtra("MESSAGE_ID"));
        QuestionnaireActivityNew questionnaire = Robolectric.buildActivity(QuestionnaireActivityNew.class, opened[0]).setup().get();
        await(() -> page(questionnaire, "SummaryFragment") != null);
        return questionnaire;
    }

    /** Taps the summary row of the question with that name. */
    private static void open(QuestionnaireActivityNew activity, String name) throws Exception {
        pager(activity).setCurrentItem(0);
        await(() -> summary(activity).getChildCount() > 0);
        for (int i = 0; i < summary(activity).getChildCount(); i++) {
            // Every row whose text contains the name gets clicked, not just the first, so a name
            // that matches several rows clicks each of them.
            if (((TextView) summary(activity).getChildAt(i)).getText().toString().contains(name)) {
                summary(activity).getChildAt(i).performClick();
            }
        }
        // The wait ends once the pager has left the summary at index 0.
        await(() -> pager(activity).getCurrentItem() > 0);
    }

    /**
     * Returns the first CompoundButton under the page whose text contains name, ignoring case, as
     * findViewsWithText matches, or null when there is none.
     */
    private static android.widget.CompoundButton radio(View page, String name) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        page.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof android.widget.CompoundButton) {
                return (android.widget.CompoundButton) view;
            }
        }
        return null;
    }

    private static void answerTheFirstQuestion(QuestionnaireActivityNew activity, String answer) throws Exception {
        // Expects a summary of exactly one row, then answers its free-text question and waits for
        // the pager to return to the summary.
        await(() -> page(activity, "SummaryFragment") != null && summary(activity).getChildCount() == 1);
        summary(activity).getChildAt(0).performClick();
        await(() -> pager(activity).getCurrentItem() == 1);
        ((TextView) ((ViewGroup) page(activity, "FreeTextFragment")).getChildAt(1)).setText(answer);
        button(page(activity, "FreeTextFragment"), "Next").performClick();
        await(() -> pager(activity).getCurrentItem() == 0);
    }

    private static ViewPager pager(QuestionnaireActivityNew activity) {
        // Holds the summary at index 0 and the question pages after it.
        return activity.findViewById(R.id.questionnaire_view_pager);
    }

    /** The summary's rows, below its show-all choice. */
    static ViewGroup summary(QuestionnaireActivityNew activity) {
        return (ViewGroup) ((ViewGroup) page(activity, "SummaryFragment")).getChildAt(1);
    }

    /**
     * Searches only the activity's top-level support fragments, not child fragments, and returns
     * the view of the first one whose simple class name equals type, or null if none is attached.
     */
    static View page(QuestionnaireActivityNew activity, String type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals(type)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static boolean spinning(ViewGroup page) {
        // Only direct children of the page are checked, so a progress bar nested deeper is not
        // counted.
        for (int child = 0; child < page.getChildCount(); child++) {
            if (page.getChildAt(child) instanceof ProgressBar && page.getChildAt(child).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the whole label exactly among the page's touchable views and returns null when
     * nothing matches.
     */
    static Button button(View page, String label) {
        for (View view : page.getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
                return (Button) view;
            }
        }
        return null;
    }
}
