package app.evrinor.incase;

public class AttachmentElement {
}
