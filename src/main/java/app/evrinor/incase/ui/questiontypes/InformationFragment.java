package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class InformationFragment extends QuestionFragment {

    public static InformationFragment newInstance(Question question) {
        return withQuestion(new InformationFragment(), question);
    }
}
