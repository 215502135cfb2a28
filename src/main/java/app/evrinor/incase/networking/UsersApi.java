package app.evrinor.incase.networking;

public class UsersApi {
}
