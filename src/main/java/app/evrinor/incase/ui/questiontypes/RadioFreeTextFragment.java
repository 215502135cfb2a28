/*
 * Inherits every behaviour from QuestionFragment. newInstance just attaches the question whose
 * type decides the part fields.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class RadioFreeTextFragment extends QuestionFragment {

    public static RadioFreeTextFragment newInstance(Question question) {
        return withQuestion(new RadioFreeTextFragment(), question);
    }
}
