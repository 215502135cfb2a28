/*
 * A question page whose fields, values and sending all come from QuestionFragment and the
 * question's type.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class RadioDateFragment extends QuestionFragment {

    public static RadioDateFragment newInstance(Question question) {
        return withQuestion(new RadioDateFragment(), question);
    }
}
