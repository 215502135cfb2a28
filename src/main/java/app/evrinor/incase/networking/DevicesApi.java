/*
 * Registers and removes the push messaging token of this device.
 */
package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.Device.DeviceDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Both calls identify the device by its push token.
 */
public interface DevicesApi {

    @POST("/api/v1/devices")
    Call<DeviceDto> sendDeviceToken(@Body DeviceDto device);

    /**
     * The token is placed in the URL path. Retrofit URL-encodes path values by default, so
     * reserved characters in the token are escaped.
     */
    @DELETE("/api/v1/devices/{token}")
    Call<ResponseBody> deleteToken(@Path("token") String token);
}
