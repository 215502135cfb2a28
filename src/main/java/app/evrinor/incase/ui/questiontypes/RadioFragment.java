/*
 * A plain QuestionFragment page. The radio field, if any, appears only when the type string
 * contains "radio".
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class RadioFragment extends QuestionFragment {

    public static RadioFragment newInstance(Question question) {
        return withQuestion(new RadioFragment(), question);
    }
}
