package app.evrinor.incase;

public class SendImageAdapter {
}
