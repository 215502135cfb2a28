/*
 * Keeps QuestionFragment's behaviour unchanged. The part fields it shows are chosen by splitting
 * the question's type on hyphens.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class FreeTextRadioRadioMoneyFreeTextFragment extends QuestionFragment {

    public static FreeTextRadioRadioMoneyFreeTextFragment newInstance(Question question) {
        return withQuestion(new FreeTextRadioRadioMoneyFreeTextFragment(), question);
    }
}
