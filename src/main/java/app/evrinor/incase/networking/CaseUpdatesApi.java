/*
 * The user's cases and each case's updates (with their documents and questionnaires).
 */
package app.evrinor.incase.networking;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CaseUpdatesApi {

    @GET("/api/v1/cases")
    Call<JsonArray> getCases();

    @GET("/api/v1/cases/{id}/updates")
    Call<JsonArray> getUpdatesForCase(@Path("id") long caseId);
}
