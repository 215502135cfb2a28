/*
 * The user's cases and everything filed under them (updates, their documents and questionnaires):
 * read from the local database as LiveData, and refreshed from the backend into it.
 */
package app.evrinor.incase.repositories;

import android.app.Dialog;
import android.content.Context;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.apimodel.Updates.CaseUpdateDocumentDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateDto;
import app.evrinor.incase.apimodel.Updates.CaseUpdateQuestionnairesDto;
import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Case;
import app.evrinor.incase.database.entity.CaseUpdate;
import app.evrinor.incase.database.entity.Document;
import app.evrinor.incase.database.entity.DocumentDates;
import app.evrinor.incase.database.entity.DocumentOption;
import app.evrinor.incase.database.entity.DocumentReadConfirmation;
import app.evrinor.incase.database.entity.DocumentSignature;
import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.database.entity.QuestionnaireSignature;
import app.evrinor.incase.database.entity.Questionnaires;
import app.evrinor.incase.database.entity.Witness;
import app.evrinor.incase.networking.CaseUpdatesApi;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.AuthHelper;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;
import timber.log.Timber;

/**
 * One instance per process. Network and database writes run on a single background thread, while
 * reads return Room LiveData that refreshes when those writes commit.
 */
public class DeskDrawer {

    private static DeskDrawer instance;
    /**
     * Always the application context, so the singleton does not hold an activity.
     */
    private final Context context;
    private final AppDatabase db;
    /**
     * A single thread runs submitted tasks one at a time in submission order. refreshCaseData
     * depends on this: the cases are stored before their updates are fetched.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * synchronized so that two threads calling at once cannot build two instances, each with its
     * own executor.
     */
    public static synchronized DeskDrawer getInstance(Context context) {
        if (instance == null) {
            instance = new DeskDrawer(context.getApplicationContext());
        }
        return instance;
    }

    private DeskDrawer(Context context) {
        this.context = context;
        this.db = AppDatabase.getDatabase(context);
    }

    /**
     * A client is fetched for each request with the token read at that moment, so a token saved
     * after login is picked up without rebuilding this object.
     */
    private CaseUpdatesApi api() {
        return IncaseApiClient.getAuthorizedInstance(AuthHelper.INSTANCE.getAuthToken(context), false).getCaseUpdatesApi();
    }

    /** Replaces the stored cases with the backend's list; the dialog, if any, closes when done. */
    public void refreshCasesForUser(Dialog dialog) {
        executor.execute(() -> {
            try {
                // execute() blocks, which is why this runs on the executor and not the caller's
                // thread.
                Response<JsonArray> response = api().getCases().execute();
                // On an error status or an empty body nothing is written, and the cases already
                // stored remain.
                if (response.isSuccessful() && response.body() != null) {
                    Case[] cases = ApiUtils.SNAKE_CASE_GSON.fromJson(response.body(), Case[].class);
                    // The delete and the inserts commit together. Observers never see an empty
                    // table in between, and a failing insert rolls the delete back.
                    db.runInTransaction(() -> {
                        db.caseDao().deleteAll();
                        for (Case kase : cases) {
                            db.caseDao().insert(kase);
                        }
                    });
                }
            } catch (IOException | RuntimeException e) {
                Timber.e(e, "Cases not refreshed");
            }
            dismiss(dialog);
        });
    }

    /** Fetches the updates of every stored case, with their documents and questionnaires. */
    public void refreshCaseDataForUser(Dialog dialog) {
        executor.execute(() -> {
            try {
                // Reads the cases stored right now and fetches them one after another. An
                // IOException on one case ends the loop, so later cases are skipped while earlier
                // ones stay stored.
                for (Case kase : db.caseDao().getAllCasesSync()) {
                    Response<JsonArray> response = api().getUpdatesForCase(kase.id).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        // Each case's updates are stored in a separate transaction.
                        storeUpdates(kase.id, ApiUtils.SNAKE_CASE_GSON.fromJson(response.body(), CaseUpdateDto[].class));
                    }
                }
            } catch (IOException | RuntimeException e) {
                Timber.e(e, "Case updates not refreshed");
            }
            dismiss(dialog);
        });
    }

    /**
     * Neither call passes a dialog. Both go to the same single-thread executor, so updates are
     * fetched only after the cases list has been replaced.
     */
    public void refreshCaseData() {
        refreshCasesForUser(null);
        refreshCaseDataForUser(null);
    }

    /**
     * Updates and their children are only inserted here; nothing in this method deletes rows for
     * updates the server no longer returns.
     */
    private void storeUpdates(long caseId, CaseUpdateDto[] updates) {
        db.runInTransaction(() -> {
            for (CaseUpdateDto dto : updates) {
                // completed is 1 when completed_at is set and 0 when it is null; a completed_at
                // of, say, a timestamp gives 1. The filename and due date are stored as null.
                db.updateDao().insert(new CaseUpdate(dto.id, dto.type, dto.title, null, dto.rating,
                        dto.completed_at != null ? 1 : 0, dto.read_at, dto.created_at, dto.updated_at,
                        null, caseId, dto.sender_name));
                // A null documents or questionnaires list is skipped, not treated as an error.
                if (dto.documents != null) {
                    for (CaseUpdateDocumentDto documentDto : dto.documents) {
                        storeDocument(dto.id, documentDto);
                    }
                }
                if (dto.questionnaires != null) {
                    for (CaseUpdateQuestionnairesDto questionnaireDto : dto.questionnaires) {
                        storeQuestionnaire(caseId, dto.id, questionnaireDto);
                    }
                }
            }
        });
    }

    /**
     * Writes the document row, then every child row, taking the parent id from the arguments and
     * not from the DTO's children.
     */
    private void storeDocument(long updateId, CaseUpdateDocumentDto dto) {
        Document document = new Document();
        document.id = dto.id;
        document.caseUpdateId = updateId;
        document.fileName = dto.file_name;
        document.tag = dto.tag;
        document.read_at = dto.read_at;
        // A document already stored keeps its local filePath, so a file downloaded earlier is
        // still found after the row is written again.
        Document stored = db.documentDao().getSyncDocumentFor(dto.id);
        if (stored != null) {
            document.filePath = stored.filePath;
        }
        db.documentDao().insert(document);
        if (dto.signatures != null) {
            for (DocumentSignature signature : dto.signatures) {
                // The document id is set on each child before insert, overwriting any id the child
                // carried.
                signature.documentId = dto.id;
                db.documentDao().insert(signature);
            }
        }
        if (dto.options != null) {
            for (DocumentOption option : dto.options) {
                option.documentId = dto.id;
                db.documentDao().insert(option);
            }
        }
        if (dto.dates != null) {
            for (DocumentDates dates : dto.dates) {
                dates.documentId = dto.id;
                db.documentDao().insert(dates);
            }
        }
        if (dto.read_confirmations != null) {
            for (DocumentReadConfirmation confirmation : dto.read_confirmations) {
                confirmation.documentId = dto.id;
                db.documentDao().insert(confirmation);
            }
        }
        if (dto.witnesses != null) {
            for (Witness witness : dto.witnesses) {
                witness.documentId = dto.id;
                // Witnesses are the only children that also get the update id.
                witness.updateId = updateId;
                db.witnessDao().insert(witness);
            }
        }
    }

    /**
     * The HAS_ORG_QUESTIONNAIRE_NAMES preference is one key written once per questionnaire. After
     * a refresh it holds the value of the last questionnaire stored.
     */
    private void storeQuestionnaire(long caseId, long updateId, CaseUpdateQuestionnairesDto dto) {
        Questionnaires questionnaire = new Questionnaires();
        questionnaire.id = dto.id;
        questionnaire.caseId = caseId;
        // messageId takes the update id.
        questionnaire.messageId = updateId;
        questionnaire.name = dto.name;
        questionnaire.requiredSignatures = dto.required_signatures;
        questionnaire.signatures = dto.signatures;
        questionnaire.insertedAt = dto.inserted_at;
        questionnaire.updatedAt = dto.updated_at;
        questionnaire.completedAt = dto.completed_at;
        db.questionnairesDao().insert(questionnaire);
        // QuestionnaireActivityNew chooses between signing at once and party selection by these.
        new SharedPreferencesUtil().saveSharedPrefInt(context, "HAS_ORG_QUESTIONNAIRE_NAMES", dto.organisation_questionnaire_names ? 1 : 0);
        if (dto.questionnaire_signatures != null) {
            for (QuestionnaireSignature signature : dto.questionnaire_signatures) {
                signature.questionnaireId = dto.id;
                db.questionnairesDao().insertQuestionnaireSignature(signature);
            }
        }
        // A null questions list returns before the delete, so stored questions stay. An empty list
        // deletes them all and inserts none.
        if (dto.questions == null) {
            return;
        }
        // Deleting first removes questions the server dropped and lets positions be renumbered
        // from zero.
        db.questionsDao().deleteQuestionsForQuestionnaire(dto.id);
        int position = 0;
        for (QuestionValue questionValue : dto.questions) {
            // The answer may be an object (money, choices, an ID check's state); the whole question is kept as the value below.
            JsonObject fields = JsonParser.parseString(questionValue.getJsonString()).getAsJsonObject();
            fields.remove("value");
            Question question = ApiUtils.SNAKE_CASE_GSON.fromJson(fields, Question.class);
            question.questionnairesId = dto.id;
            question.questionnaireName = dto.name;
            question.updateId = updateId;
            // Position follows the response order: the first question gets 0, the second 1, and so
            // on.
            question.position = position++;
            question.value = questionValue.getJsonString();
            // Both columns are set from the same value.
            question.isEnabled = questionValue.isEnabled();
            question.enabled = questionValue.isEnabled();
            db.questionsDao().insert(question);
        }
    }

    /**
     * Used with a null dialog by refreshCaseData, and does nothing for a dialog already closed.
     */
    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Each getter from here down returns a DAO query's LiveData unchanged. Observers receive new
     * rows after a refresh transaction commits.
     */
    public LiveData<List<Case>> getAllCases() {
        return db.caseDao().getAllCases();
    }

    public LiveData<Case> getCase(long id) {
        return db.caseDao().getCase(id);
    }

    /**
     * The DAO query takes the current case's id so that case can be left out of the sum.
     */
    public LiveData<Integer> getSumOfOutstandingCasesApartFromCurrentCase(long caseId) {
        return db.caseDao().getSumOfOutstandingCasesApartFromCurrentCase(caseId);
    }

    public LiveData<CaseUpdate> getUpdate(long id) {
        return db.updateDao().getUpdate(id);
    }

    public LiveData<List<CaseUpdate>> getUpdatesForCase(long caseId) {
        return db.updateDao().getUpdatesForCase(caseId);
    }

    public LiveData<List<CaseUpdate>> getTodosForCase(long caseId) {
        return db.updateDao().getTodosForCase(caseId);
    }

    public LiveData<List<CaseUpdate>> getCompletedForCase(long caseId) {
        return db.updateDao().getCompletedForCase(caseId);
    }

    public LiveData<Questionnaires> getQuestionnaireById(long questionnaireId) {
        return db.questionsDao().getQuestionnaireById(questionnaireId);
    }

    public LiveData<List<QuestionnaireSignature>> getQuestionnaireSignatures(long questionnaireId) {
        return db.questionnairesDao().getQuestionnaireSignaturesLiveData(questionnaireId);
    }

    public LiveData<List<Question>> getQuestionList(long questionnaireId) {
        return db.questionsDao().getQuestionsList(questionnaireId);
    }

    /**
     * Despite the method name, the argument passed on is a case id.
     */
    public LiveData<List<Questionnaires>> getQuestionnairesListForUpdate(long caseId) {
        return db.questionsDao().getQuestionnairesListForUpdate(caseId);
    }

    public LiveData<List<Questionnaires>> getQuestionnairesList() {
        return db.questionsDao().getQuestionnairesList();
    }

    public LiveData<Witness> getWitnessBySignatoryId(long documentId, String signatoryId) {
        return db.witnessDao().getWitnessBySignatoryId(documentId, signatoryId);
    }
}
