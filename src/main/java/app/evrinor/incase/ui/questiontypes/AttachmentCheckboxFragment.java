package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class AttachmentCheckboxFragment extends QuestionFragment {

    public static AttachmentCheckboxFragment newInstance(Question question) {
        return withQuestion(new AttachmentCheckboxFragment(), question);
    }
}
