/*
 * A question page that adds nothing to QuestionFragment; newInstance only attaches the question.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class FreeTextFragment extends QuestionFragment {

    public static FreeTextFragment newInstance(Question question) {
        return withQuestion(new FreeTextFragment(), question);
    }
}
