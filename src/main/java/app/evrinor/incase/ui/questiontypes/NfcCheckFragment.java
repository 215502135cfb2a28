/*
 * Adds nothing to QuestionFragment. newInstance stores the question, which the inherited page
 * renders and sends.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class NfcCheckFragment extends QuestionFragment {

    public static NfcCheckFragment newInstance(Question question) {
        return withQuestion(new NfcCheckFragment(), question);
    }
}
