/*
 * A split UK address question page, adding only a factory that attaches the question to
 * QuestionFragment.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class AddressUkSplitFragment extends QuestionFragment {

    public static AddressUkSplitFragment newInstance(Question question) {
        return withQuestion(new AddressUkSplitFragment(), question);
    }
}
