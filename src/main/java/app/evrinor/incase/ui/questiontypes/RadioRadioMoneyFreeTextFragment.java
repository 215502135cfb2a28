/*
 * A QuestionFragment subclass with only a factory. A second "radio" part in the type would write
 * to "choices_2".
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class RadioRadioMoneyFreeTextFragment extends QuestionFragment {

    public static RadioRadioMoneyFreeTextFragment newInstance(Question question) {
        return withQuestion(new RadioRadioMoneyFreeTextFragment(), question);
    }
}
