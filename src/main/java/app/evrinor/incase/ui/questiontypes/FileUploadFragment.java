package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class FileUploadFragment extends QuestionFragment {

    public static FileUploadFragment newInstance(Question question) {
        return withQuestion(new FileUploadFragment(), question);
    }
}
