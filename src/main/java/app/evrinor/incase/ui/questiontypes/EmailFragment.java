/*
 * An email question page that adds only a factory attaching the question to QuestionFragment.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class EmailFragment extends QuestionFragment {

    public static EmailFragment newInstance(Question question) {
        return withQuestion(new EmailFragment(), question);
    }
}
