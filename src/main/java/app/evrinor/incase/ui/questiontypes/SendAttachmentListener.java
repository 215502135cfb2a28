/*
 * Outcome of uploading a question's attachments.
 */
package app.evrinor.incase.ui.questiontypes;

public interface SendAttachmentListener {

    void onSuccessfulResponse();

    void onErrorResponse();

    void onException();

    void onAttachmentsError();
}
