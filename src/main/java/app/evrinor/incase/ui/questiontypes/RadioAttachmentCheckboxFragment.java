package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class RadioAttachmentCheckboxFragment extends QuestionFragment {

    public static RadioAttachmentCheckboxFragment newInstance(Question question) {
        return withQuestion(new RadioAttachmentCheckboxFragment(), question);
    }
}
