/*
 * A QuestionFragment subclass with no overrides. Its fields depend on the question type, not on
 * this class.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class MultiSelectFragment extends QuestionFragment {

    public static MultiSelectFragment newInstance(Question question) {
        return withQuestion(new MultiSelectFragment(), question);
    }
}
