package app.evrinor.incase.networking.adapters;

public class AuthAwareCallAdapterFactory {
}
