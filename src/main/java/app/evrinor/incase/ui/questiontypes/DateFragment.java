/*
 * A date question page that adds only a factory attaching the question to QuestionFragment.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class DateFragment extends QuestionFragment {

    public static DateFragment newInstance(Question question) {
        return withQuestion(new DateFragment(), question);
    }
}
