/*
 * Holds the backend base URL. The environment switcher (ApiUtils.setEnvironmentSwitcherValues)
 * overwrites it with the server that the user picked before any API client is built.
 */
package app.evrinor.incase.networking;

public class NetworkConfiguration {

    public static String INCASE_API_BASEURL = "http://localhost:4000/";
}
