/*
 * Answers questions about a questionnaire's ID check. areIdQuestionsComplete fetches the
 * questionnaire from the API on the shared executor and yields a Future that is true when every
 * question is completed or has an id-check type. The other helpers work on stored Question
 * objects: they find the id-check question, read its version with a default, and parse its value
 * JSON to see whether completed_at is null.
 */
package app.evrinor.incase.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.evrinor.incase.R;
import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.utilities.AppExecutorService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;
import timber.log.Timber;

public class IdCheckHelpers {
    public static final String TAG = "IdCheckHelpers";
    public static Future<Boolean> areIdQuestionsComplete(long questionnaireId, Activity activity) {
        Callable<Boolean> questionsCompleteCheck = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String PREF_TOKEN_KEY = "LOGIN_TOKEN";
                final String TOKEN_NOT_FOUND_VALUE = "DEFAULTVALUE!!!";
                Context context = activity.getApplicationContext();
                SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // Reads the login token from the app's private preferences, falling back to a
                // fixed string when none is saved.
                String token = sharedPref.getString(PREF_TOKEN_KEY, TOKEN_NOT_FOUND_VALUE);

                Call<JsonObject> fetchQuestionnaires = IncaseApiClient.getAuthorizedInstance(
                        token,
                        true
                ).getQuestionnaireApi().getQuestionnaire(questionnaireId);

                // execute() blocks until the response arrives, which is why this runs inside the
                // executor task instead of on the caller's thread.
                Response<JsonObject> response = fetchQuestionnaires.execute();
                JsonObject jsonObject = response.body();
                // An error status has no body, so the questions are not known to be complete.
                if (jsonObject == null) {
                    return false;
                }
                JsonArray questions = jsonObject.getAsJsonArray("questions");
                for (JsonElement question : questions) {
                    // parseBoolean yields true only for the text true in any letter case, so true
                    // or TRUE count as completed and yes does not.
                    Boolean completed = Boolean.parseBoolean(question.getAsJsonObject().get("completed").getAsString());
                    // The type matches here by case-insensitive substring, so ID-Check-v2 is
                    // skipped, whereas getIdCheckQuestionFromList needs the exact text id-check.
                    if (completed || StringUtils.containsIgnoreCase(question.getAsJsonObject().get("type").getAsString(), "id-check")) {
                        continue;
                    } else {
                        Timber.d("ID Check question incomplete");
                        // Stops at the first incomplete question; an empty question array falls
                        // through to true.
                        return false;
                    }
                }
                Timber.d("Completed IdCheckHelper.areIdQuestionsComplete");
                return true;

            }
        };

        return AppExecutorService.getInstance().submitRunnable(questionsCompleteCheck);
    }

    public static Question getIdCheckQuestionFromList(List<Question> questions) {
        for (Question question : questions) {
            if (question.getType().equals("id-check")) {
                return question;
            }
        }
        // Returns null when no question has the exact type id-check, so callers must check before
        // using the result.
        return null;
    }
    public static Integer getIdCheckQuestionVersion(Question question) {
        // A missing version counts as 1, so isIdCheckV2 is true only when the stored version is
        // exactly 2.
        return question.getVersion() == null ? 1 : question.getVersion();
    }

    public static boolean isIdCheckV2(Question question) {
        return getIdCheckQuestionVersion(question) == 2;
    }
    public static boolean isIdCheckQuestionIncomplete(Question idCheckQuestion) {
        JsonObject questionValue = JsonParser.parseString(idCheckQuestion.getValue()).getAsJsonObject();
        // toString gives JSON text, so a JSON null becomes null while a string value keeps its
        // quotes; only a JSON null counts as incomplete.
        String completedAt = questionValue.getAsJsonObject("value").get("completed_at").toString();
        return completedAt.equals("null");
    }
}
