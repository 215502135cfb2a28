/*
 * A question page with no behaviour of its own. QuestionFragment builds and sends the answer.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class NINFragment extends QuestionFragment {

    public static NINFragment newInstance(Question question) {
        return withQuestion(new NINFragment(), question);
    }
}
