/*
 * A bank question page, adding nothing to QuestionFragment except a factory that attaches its
 * question.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class BankFragment extends QuestionFragment {

    public static BankFragment newInstance(Question question) {
        return withQuestion(new BankFragment(), question);
    }
}
