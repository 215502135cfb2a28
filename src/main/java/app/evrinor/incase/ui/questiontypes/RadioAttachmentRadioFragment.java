package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class RadioAttachmentRadioFragment extends QuestionFragment {

    public static RadioAttachmentRadioFragment newInstance(Question question) {
        return withQuestion(new RadioAttachmentRadioFragment(), question);
    }
}
