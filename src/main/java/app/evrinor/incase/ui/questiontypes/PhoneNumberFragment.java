package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class PhoneNumberFragment extends QuestionFragment {

    public static PhoneNumberFragment newInstance(Question question) {
        return withQuestion(new PhoneNumberFragment(), question);
    }
}
