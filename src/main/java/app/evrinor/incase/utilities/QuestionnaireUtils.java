/*
 * Page arithmetic for a questionnaire whose page 0 is the summary and page i + 1 shows question i.
 */
package app.evrinor.incase.utilities;

import android.app.Activity;

import app.evrinor.incase.constants.Questionnaires;
import app.evrinor.incase.database.entity.Question;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireUtils {

    /**
     * The index of the first unanswered question after the one on the current page, which is the
     * page that the questionnaire screen moves on from; the summary page when every later question
     * has an answer.
     */
    public static int getNextIncompleteQuestionIndex(Activity activity, List<Question> questions,
                                                     String questionnaireName, int currentPage) {
        for (int index = currentPage; index < questions.size(); index++) {
            if (!hasAnswer(questions.get(index))) {
                return index;
            }
        }
        return Questionnaires.SUMMARY_SCREEN_POSITION;
    }

    private static boolean hasAnswer(Question question) {
        try {
            JSONObject json = new JSONObject(question.getValue());
            return !json.isNull("value") && !json.get("value").toString().isEmpty();
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }
}
