/*
 * Page arithmetic for a questionnaire whose page 0 is the summary and page i + 1 shows question i.
 */
package app.evrinor.incase.utilities;

import android.app.Activity;

import app.evrinor.incase.constants.Questionnaires;
import app.evrinor.incase.database.entity.Question;

import java.util.List;

public class QuestionnaireUtils {

    /**
     * The page of the first unanswered question after the current page, or the summary page when
     * every later question has been answered.
     */
    public static int getNextIncompleteQuestionIndex(Activity activity, List<Question> questions,
                                                     String questionnaireName, int currentPage) {
        for (int index = currentPage; index < questions.size(); index++) {
            if (questions.get(index).getRead_at() == null) {
                return index + 1;
            }
        }
        return Questionnaires.SUMMARY_SCREEN_POSITION;
    }
}
