/*
 * A file the user picked to send, by its URI.
 */
package app.evrinor.incase;

import android.net.Uri;

public class AttachmentElement {

    private final Uri fileUri;

    public AttachmentElement(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public Uri getFileUri() {
        return fileUri;
    }
}
