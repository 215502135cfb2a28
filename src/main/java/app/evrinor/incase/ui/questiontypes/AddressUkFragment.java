/*
 * A UK address question page, adding nothing to QuestionFragment beyond a factory that attaches
 * its question.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class AddressUkFragment extends QuestionFragment {

    public static AddressUkFragment newInstance(Question question) {
        return withQuestion(new AddressUkFragment(), question);
    }
}
