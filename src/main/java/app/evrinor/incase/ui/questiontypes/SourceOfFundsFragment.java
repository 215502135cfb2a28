/*
 * Adds nothing to the base question page: newInstance attaches the question, and its type decides
 * the fields.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class SourceOfFundsFragment extends QuestionFragment {

    public static SourceOfFundsFragment newInstance(Question question) {
        return withQuestion(new SourceOfFundsFragment(), question);
    }
}
