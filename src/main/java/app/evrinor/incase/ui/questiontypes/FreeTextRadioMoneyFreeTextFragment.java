/*
 * A question page with QuestionFragment's layout and Next unchanged. Its fields come from the
 * question's type string, not from this class.
 */
package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class FreeTextRadioMoneyFreeTextFragment extends QuestionFragment {

    public static FreeTextRadioMoneyFreeTextFragment newInstance(Question question) {
        return withQuestion(new FreeTextRadioMoneyFreeTextFragment(), question);
    }
}
