/*
 * Robolectric tests of the client's case screens and repositories, run after logging in and
 * storing case data from a seeded backend. They check which cases are stored and what is stored
 * under them, reading and signing a document through the repository, a questionnaire answer that
 * disables a later question, and the screen path from case selection through an update's documents
 * to signing and the witness step. Results are read from the Room database through off() or from
 * the backend's JSON state.
 */
package app.evrinor.incase;

import static app.evrinor.incase.BackendRule.await;
import static app.evrinor.incase.BackendRule.button;
import static app.evrinor.incase.BackendRule.text;
import static app.evrinor.incase.BackendRule.context;
import static app.evrinor.incase.BackendRule.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Case;
import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.repositories.Documents;
import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.repositories.Processes;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.witness.WitnessDetailsActivity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaseJobsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private AppDatabase db;

    /**
     * JUnit runs the rule's before() first, so the backend is up when loginWithCaseData logs in
     * and waits until questionnaire 501 holds its five questions.
     */
    @Before
    public void logIn() throws Exception {
        db = BackendRule.loginWithCaseData();
    }

    @Test
    public void theClientSeesOnlyTheirCasesWithUpdatesProcessesAndMessages() throws Exception {
        List<Case> cases = off(() -> db.caseDao().getAllCasesSync());
        // The seed client stores two cases, and neither is case 13.
        assertEquals(2, cases.size());
        assertFalse(cases.stream().anyMatch(kase -> kase.id == 13));

        // Both refreshes start before the single await, which holds until case 11 has one process
        // and one message stored.
        Processes.getInstance(context()).refreshProcessForCase(11);
        Messaging.getInstance(context()).refreshMessagingForCase(11, null);
        await(() -> db.processDao().getSyncProcessList(11).size() == 1 && db.messageDao().getSyncCaseMessages(11).size() == 1);
        // The (Object) casts pick assertEquals(Object, Object), so each boxed result is compared
        // with a boxed literal; 1L matches the Long that the count returns.
        assertEquals((Object) 3, off(() -> db.processDao().getAllSyncProcessStepsForCase(201).size()));
        assertEquals((Object) 1L, off(() -> db.processDao().countNotReadedSteps(201)));
        assertEquals((Object) 1, off(() -> db.messageDao().getSyncMessageAttachment(301).size()));
        assertEquals("J. Smith", off(() -> db.messageDao().getSyncMessageUser(900).name));
        // A signatures row must exist for document 701.
        assertNotNull(off(() -> db.documentDao().getSyncSignaturesForDoc(701)));
    }

    @Test
    public void aDocumentIsReadThenSigned() throws Exception {
        Documents documents = Documents.getInstance(context());
        // markAsRead completes in the background; the wait ends once read_at is stored for
        // document 701.
        documents.markAsRead(701);
        await(() -> db.documentDao().getSyncDocumentFor(701).getRead_at() != null);

        // A bare activity goes to signDocument, and its finishing is the sign that the signing has
        // completed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        documents.signDocument(new byte[]{1, 2, 3}, 701, 103, null, null, "rc-1",
                DateUtils.toISO8601UTC(new Date()), DateUtils.toISO8601UTC(new Date()), "opt-1", "sig-1", "date-1", activity);
        await(activity::isFinishing);
        // documentInState() is updates[2].documents[0] in the backend state, and its first
        // signature now has signed_at set.
        JsonObject signature = documentInState().getAsJsonArray("signatures").get(0).getAsJsonObject();
        assertFalse(signature.get("signed_at").isJsonNull());
        // The local signature row has signedAt set as well.
        assertNotNull(off(() -> db.documentDao().getSyncSignaturesFor(701, "Alex Client").signedAt));
    }

    @Test
    public void aDisabledQuestionFollowsTheServersRule() throws Exception {
        // q2's stored value JSON gets "no" as its answer, and before that q3 starts out enabled.
        Question booleanQuestion = off(() -> db.questionsDao().getSyncQuestion("q2"));
        assertTrue(off(() -> db.questionsDao().getSyncQuestion("q3").isEnabled()));
        org.json.JSONObject answer = new org.json.JSONObject(booleanQuestion.getValue()).put("value", "no");
        app.evrinor.incase.repositories.Questionnaires questionnaires = app.evrinor.incase.repositories.Questionnaires
                .getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // off() blocks until sendQuestionnaire returns, and the checks right after expect the
        // server's rule already stored.
        off(() -> {
            questionnaires.sendQuestionnaire(answer, booleanQuestion, 501, null, null);
            return null;
        });
        // After the "no" answer q3 is disabled while q4 stays enabled.
        assertFalse(off(() -> db.questionsDao().getSyncQuestion("q3").isEnabled()));
        assertTrue(off(() -> db.questionsDao().getSyncQuestion("q4").isEnabled()));
    }

    @Test
    public void aClientPicksACaseAndReadsAndSignsTheDocumentsOfAnUpdate() throws Exception {
        CaseSelectionActivity selection = Robolectric.buildActivity(CaseSelectionActivity.class).setup().get();
        // The case buttons appear once the cases load; the second case is the one chosen.
        await(() -> button(selection, "Sale of 9 Oak Lane") != null);
        button(selection, "Purchase of 4 Elm Road").performClick();

        // Home is built from the intent that case selection started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        await(() -> button(home, "Contract to sign") != null && text(home, "Purchase") && text(home, "Searches") && button(home, "checklist.txt") != null);
        // Text from the other case's update must not appear.
        assertFalse(text(home, "Sale instructions received"));
        // A message's attachment opens through the messaging path, and its file can be viewed.
        button(home, "checklist.txt").performClick();
        // The attachment screen is built from the intent that Home started for the attachment
        // button.
        ViewDocumentActivity attachment = Robolectric.buildActivity(ViewDocumentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> text(attachment, "attachment_401"));
        assertViewedByAnotherApp(attachment);
        button(home, "Contract to sign").performClick();

        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> button(message, "terms.pdf") != null);
        // Edge to edge with the keyboard closed, the update still clears the navigation bar.
        View content = message.findViewById(android.R.id.content);
        // A 48 px navigation-bar inset is dispatched to the content view, and its bottom padding
        // must follow it.
        ViewCompat.dispatchApplyWindowInsets(content, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build());
        assertEquals(48, content.getPaddingBottom());
        // A refresh of the database does not repeat the buttons.
        Processes.getInstance(context()).refreshProcessForCase(11);
        // Refreshing the processes and case data rewrites the stored rows while the message screen
        // is open.
        app.evrinor.incase.repositories.DeskDrawer.getInstance(context()).refreshCaseData();
        // The pause and the one-pass await let the refresh reach the screen before the views are
        // counted.
        Thread.sleep(500);
        await(() -> true);
        ArrayList<View> found = new ArrayList<>();
        message.getWindow().getDecorView().findViewsWithText(found, "terms.pdf", View.FIND_VIEWS_WITH_TEXT);
        // After the refresh, exactly one view shows "terms.pdf".
        assertEquals(1, found.size());

        button(message, "terms.pdf").performClick();
        Intent documentIntent = shadowOf(message).getNextStartedActivity();
        ViewDocumentActivity document = Robolectric.buildActivity(ViewDocumentActivity.class, documentIntent).setup().get();
        await(() -> text(document, "document_702.pdf") && button(document, "Sole owner") != null);
        assertViewedByAnotherApp(document);
        // Pressing Sign before choosing a party shows the choose_party_first toast and starts no
        // screen.
        button(document, "Sign").performClick();
        assertEquals(context().getString(R.string.choose_party_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(document).getNextStartedActivity());
        // The read confirmation is stored before the party is chosen.
        button(document, "I have read this document").performClick();
        await(() -> db.documentDao().getSyncDocumentFor(702).getRead_at() != null);
        // An option, then the signatory, then Sign opens the signature capture screen.
        button(document, "Sole owner").performClick();
        button(document, "Alex Client").performClick();
        button(document, "Sign").performClick();
        SignatureCaptureActivity signing = Robolectric.buildActivity(SignatureCaptureActivity.class, shadowOf(document).getNextStartedActivity()).setup().get();
        // draw() dispatches one down, nineteen move and one up event, giving the pad a stroke to
        // save.
        BackendRule.draw(signing.findViewById(R.id.signaturepad));
        signing.findViewById(R.id.btn_sign).performClick();
        await(signing::isFinishing);
        // updates[2].documents[1] in the backend state holds the signature with the option chosen
        // above and a confirmed read.
        JsonObject held = backend.backend.state().getAsJsonArray("updates").get(2).getAsJsonObject().getAsJsonArray("documents").get(1).getAsJsonObject();
        JsonObject signature = held.getAsJsonArray("signatures").get(0).getAsJsonObject();
        assertFalse(signature.get("signed_at").isJsonNull());
        assertEquals("opt-2", signature.get("option_id").getAsString());
        assertFalse(held.getAsJsonArray("read_confirmations").get(0).getAsJsonObject().get("confirmed_read_at").isJsonNull());

        // Signed by every party: Sign is off, and the next document starts without these choices.
        ViewDocumentActivity signed = Robolectric.buildActivity(ViewDocumentActivity.class, documentIntent).setup().get();
        // Reopened from the same intent, the signed document shows its signatory and Sign as
        // disabled.
        await(() -> button(signed, "Alex Client") != null && !button(signed, "Alex Client").isEnabled());
        assertFalse(button(signed, "Sign").isEnabled());
        // The stored SIGNATORY_UUID is cleared after signing, so the next document starts without
        // a choice.
        assertNull(new app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil().getSharedPrefString(context(), "SIGNATORY_UUID", null));

        // A TR1 document takes a witness first.
        button(message, "contract.pdf").performClick();
        ViewDocumentActivity contract = Robolectric.buildActivity(ViewDocumentActivity.class, shadowOf(message).getNextStartedActivity()).setup().get();
        await(() -> button(contract, "Alex Client") != null);
        button(contract, "Alex Client").performClick();
        button(contract, "Sign").performClick();
        // For this document Sign opens WitnessDetailsActivity instead of the signature capture
        // screen.
        assertEquals(WitnessDetailsActivity.class.getName(), shadowOf(contract).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * "View document" starts a chooser; its wrapped EXTRA_INTENT must be an ACTION_VIEW on a
     * content URI from the app's file provider authority.
     */
    private static void assertViewedByAnotherApp(ViewDocumentActivity screen) {
        button(screen, "View document").performClick();
        Intent view = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("app.evrinor.incase.fileprovider", view.getData().getAuthority());
    }

    /**
     * Used by aDocumentIsReadThenSigned to find document 701's entry in the backend state.
     */
    private JsonObject documentInState() {
        return backend.backend.state().getAsJsonArray("updates").get(2).getAsJsonObject()
                .getAsJsonArray("documents").get(0).getAsJsonObject();
    }
}
