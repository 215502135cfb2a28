package app.evrinor.incase.ui.questiontypes;

import app.evrinor.incase.database.entity.Question;

/** A type with an attachment part: its files are uploaded before the answer is sent, as on a file upload page. */
public class RadioAttachmentRadioFragment extends FileUploadFragment {

    public static RadioAttachmentRadioFragment newInstance(Question question) {
        return withQuestion(new RadioAttachmentRadioFragment(), question);
    }
}
