/*
 * A QuestionFragment subclass that only supplies newInstance. Layout, answer field and Next are
 * inherited.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class NameFragment extends QuestionFragment {

    public static NameFragment newInstance(Question question) {
        return withQuestion(new NameFragment(), question);
    }
}
