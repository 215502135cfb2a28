package app.evrinor.incase.ui.questiontypes;

public class SendAttachmentListener {
}
