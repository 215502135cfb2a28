package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class RadioFreeTextAttachmentRadioFragment extends QuestionFragment {

    public static RadioFreeTextAttachmentRadioFragment newInstance(Question question) {
        return withQuestion(new RadioFreeTextAttachmentRadioFragment(), question);
    }
}
