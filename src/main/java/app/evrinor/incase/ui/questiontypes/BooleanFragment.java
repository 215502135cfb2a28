package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class BooleanFragment extends QuestionFragment {

    public static BooleanFragment newInstance(Question question) {
        return withQuestion(new BooleanFragment(), question);
    }
}
