/*
 * A question page without overrides. Part fields and the object value follow the type string's
 * hyphen-separated parts.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class RadioMoneyFreeTextFragment extends QuestionFragment {

    public static RadioMoneyFreeTextFragment newInstance(Question question) {
        return withQuestion(new RadioMoneyFreeTextFragment(), question);
    }
}
