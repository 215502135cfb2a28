/*
 * Retrofit endpoint definition that fetches the app's version-check result from the API as an
 * untyped JSON response body.
 */
package app.evrinor.incase.networking;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface AppVersionApi {

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("/api/v1/app/version-check")
    Call<ResponseBody> getAppVersion();

}
