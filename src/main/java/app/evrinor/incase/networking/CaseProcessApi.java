/*
 * A case's processes, each with its steps.
 */
package app.evrinor.incase.networking;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CaseProcessApi {

    @GET("/api/v1/cases/{id}/processes")
    Call<JsonArray> getProcessesForCase(@Path("id") long caseId);
}
