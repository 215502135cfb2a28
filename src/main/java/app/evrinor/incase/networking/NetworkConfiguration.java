package app.evrinor.incase.networking;

public class NetworkConfiguration {
}
