package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

public class RadioFreeTextAttachmentCheckboxFragment extends QuestionFragment {

    /** Forms with the new TA validation check their answers by that form's rules. */
    boolean isNewTAFormValidation;

    public static RadioFreeTextAttachmentCheckboxFragment newInstance(Question question, boolean isNewTAFormValidation) {
        RadioFreeTextAttachmentCheckboxFragment fragment = withQuestion(new RadioFreeTextAttachmentCheckboxFragment(), question);
        fragment.isNewTAFormValidation = isNewTAFormValidation;
        return fragment;
    }
}
