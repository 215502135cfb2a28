package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

/** A type with an attachment part: its files are uploaded before the answer is sent, as on a file upload page. */
public class RadioFreeTextAttachmentCheckboxFragment extends FileUploadFragment {

    /** Forms with the new TA validation check their answers by that form's rules. */
    boolean isNewTAFormValidation;

    public static RadioFreeTextAttachmentCheckboxFragment newInstance(Question question, boolean isNewTAFormValidation) {
        RadioFreeTextAttachmentCheckboxFragment fragment = withQuestion(new RadioFreeTextAttachmentCheckboxFragment(), question);
        fragment.isNewTAFormValidation = isNewTAFormValidation;
        return fragment;
    }
}
