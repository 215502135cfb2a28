/*
 * A question page with inherited layout and Next. The question's hyphen-separated type picks the
 * part fields.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class MultiSelectFreeTextFragment extends QuestionFragment {

    public static MultiSelectFreeTextFragment newInstance(Question question) {
        return withQuestion(new MultiSelectFreeTextFragment(), question);
    }
}
