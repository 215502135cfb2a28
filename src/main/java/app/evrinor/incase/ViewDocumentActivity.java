package app.evrinor.incase;

public class ViewDocumentActivity {
}
