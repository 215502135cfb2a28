/*
 * Reads and updates the details of a document signature's witness.
 */
package app.evrinor.incase.networking;

import app.evrinor.incase.witness.WitnessDetails;
import app.evrinor.incase.apimodel.witness.WitnessDetailsDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

/**
 * Witness ids are Strings and go into the path, URL-encoded by Retrofit.
 */
public interface WitnessApi {

    /**
     * The reply is converted into a WitnessDetailsDto.
     */
    @GET("/api/v1/witnesses/{id}")
    Call<WitnessDetailsDto> getWitnessDetails(@Path("id") String witnessId);

    /**
     * The converter serialises WitnessDetails as the body. The reply is returned unparsed as a
     * ResponseBody.
     */
    @PATCH("/api/v1/witnesses/{id}")
    Call<ResponseBody> patchWitnessDetails(@Path("id") String witnessId, @Body WitnessDetails witnessDetails);
}
