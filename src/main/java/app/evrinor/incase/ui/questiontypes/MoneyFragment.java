/*
 * A plain QuestionFragment page. newInstance sets its question, and the type string drives its
 * fields.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class MoneyFragment extends QuestionFragment {

    public static MoneyFragment newInstance(Question question) {
        return withQuestion(new MoneyFragment(), question);
    }
}
