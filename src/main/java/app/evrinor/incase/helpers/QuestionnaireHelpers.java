/*
 * Checks and updates questionnaire state for callers that hold a Context. Lookups against the
 * local database run on the shared executor and come back as Futures; isQuestionnaireEnabled
 * blocks on two of them before applying its signature and completion rule. setQuestionReadAt sends
 * the new read time to the API and, once the server accepts it, writes it to the in-memory question
 * and the local database, all in one background task. The static helpers compare page numbers and
 * readiness flags without touching the database.
 */
package app.evrinor.incase.helpers;

import android.content.Context;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.database.entity.Questionnaires;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.utilities.AuthHelper;
import app.evrinor.incase.utilities.AppExecutorService;
import app.evrinor.incase.utilities.DateUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireHelpers {

    public static String TAG = "QuestionnaireHelpers";
    /**
     * Kept for database and token access inside the background tasks below.
     */
    Context context;
    AppDatabase db;

    public QuestionnaireHelpers(Context context) {
        this.context = context;
        this.db = AppDatabase.getDatabase(context);
    }

    public Future<Boolean> isIdCheckQuestionnaire(long questionnaireId) {
        Callable<Boolean> idCheckStatusCallable = () -> {
            List<Question> questions = db.questionsDao().getQuestionsListStaticData(questionnaireId);
            for (Question question : questions) {
                // An exact, case-sensitive type match; the first hit ends the scan.
                if (question.getType().equals("id-check")) {
                    return true;
                }
            }
            return false;
        };

        return AppExecutorService.getInstance().submitRunnable(idCheckStatusCallable);
    }

    public boolean shouldSkipSummaryScreen(List<Question> questions, int questionnaireStartingPage) {
        // Skips only on a first visit, meaning starting page 0 and a first question never read.
        // The list must hold at least one question, or get(0) throws.
        return (questionnaireStartingPage == 0 && questions.get(0).getRead_at() == null);
    }

    public void setQuestionReadAt(Question question, Date syncDate) {

        Callable<Void> questionReadAtUpdater = new Callable<Void>() {
            @Override
            public Void call() throws JSONException, IOException {
                JSONObject questionValue = new JSONObject(question.getValue());
                // Stores the time as an ISO-8601 UTC string in a copy of the value JSON. That copy
                // is then reparsed into Gson because the request body is built from Gson types.
                questionValue.put("read_at", DateUtils.toISO8601UTC(syncDate));

                JsonArray questions = new JsonArray();
                questions.add(JsonParser.parseString(questionValue.toString()).getAsJsonObject());
                JsonObject body = new JsonObject();
                body.add("questions", questions);

                String token = AuthHelper.INSTANCE.getAuthToken(QuestionnaireHelpers.this.context);
                // execute() blocks on the executor thread and its body is discarded; if the
                // request throws or the server refuses it, the local update below does not run.
                if (!IncaseApiClient.getAuthorizedInstance(token, true)
                        .getQuestionnaireApi()
                        .updateQuestion(question.getQuestionnairesId(), body)
                        .execute()
                        .isSuccessful()) {
                    return null;
                }

                question.setRead_at(syncDate);
                AppDatabase.getDatabase(QuestionnaireHelpers.this.context).questionsDao().updateReadAt(question.getRead_at(), question.getId());

                return null;
            }
        };

        // The method returns without waiting, so callers cannot see when the update finishes or
        // whether it failed.
        AppExecutorService.getInstance().submitRunnable(questionReadAtUpdater);
    }

    public boolean isQuestionnaireEnabled(Questionnaires questionnaire) throws ExecutionException, InterruptedException, TimeoutException {
        // get() makes the calling thread wait until the database check finishes.
        boolean isIdCheckQuestionnaire = isIdCheckQuestionnaire(questionnaire.getId()).get();
        if (isIdCheckQuestionnaire) {
            Callable<Question> idCheckLoader = new Callable<Question>() {
                @Override
                public Question call() throws Exception {
                    List<Question> currentQuestionnaireQuestions = QuestionnaireHelpers.this.db.questionsDao().getSyncQuestionsList(questionnaire.getId());
                    return IdCheckHelpers.getIdCheckQuestionFromList(currentQuestionnaireQuestions);
                }
            };

            Future<Question> idCheckLoaderWorker = AppExecutorService.getInstance().submitRunnable(idCheckLoader);
            Question idCheckQuestion = idCheckLoaderWorker.get();

            boolean isIdCheckV2 = IdCheckHelpers.isIdCheckV2(idCheckQuestion);
            if (isIdCheckV2) {
                // For version 2, a non-null started_at disables the questionnaire; version 1
                // questions skip this check and go on to the rule below.
                boolean isIdCheckStarted = !JsonParser.parseString(idCheckQuestion.getValue()).getAsJsonObject().get("started_at").toString().equals("null");

                if (isIdCheckStarted) {
                    return false;
                }
            }

        }

        // && binds before ||: the questionnaire is enabled when signatures are required and all
        // are collected, or when none are required and it is not completed. Example: required 2
        // with 2 signatures gives true, required 2 with 1 gives false, and required 0 with
        // completed_at null gives true.
        return questionnaire.getRequired_signatures() > 0 && questionnaire.getRequired_signatures() == questionnaire.getSignatures() ||
                questionnaire.getRequired_signatures() == 0 && questionnaire.getCompleted_at() == null;
    }

    public Boolean checkIfQuestionDataIsEmpty(String[] fieldsArray, JsonObject question) {
        // A missing or JSON-null value object yields false before any field is checked.
        if (question.has("value") && !question.get("value").isJsonNull()) {
            JsonObject questionValue = question.getAsJsonObject("value");
            for (String field : fieldsArray) {
                if (!questionValue.has(field) || questionValue.get(field).isJsonNull() || questionValue.get(field).getAsString().trim().isEmpty()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    public static Boolean isCurrentScreenSummaryScreen(Integer pageNo) {
        // Objects.equals compares the boxed page number without unboxing, so a null pageNo cannot
        // throw here.
        return Objects.equals(pageNo, app.evrinor.incase.constants.Questionnaires.SUMMARY_SCREEN_POSITION);
    }

    public static boolean isIdCheckQuestionnaireReadyToSign(String questionnaireName, Boolean isSignButtonEnabled, Boolean answersComplete) {
        // The name check tolerates null. Because && short-circuits, the Boolean arguments are
        // unboxed only after the name matches, and a null one then throws NullPointerException.
        return "Identity Check".equals(questionnaireName) && isSignButtonEnabled && answersComplete;
    }

}
