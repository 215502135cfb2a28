/*
 * A case's messages, each with its sender and attachments.
 */
package app.evrinor.incase.networking;

import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MessageApi {

    @GET("/api/v1/cases/{id}/messages")
    Call<JsonArray> getMessagesForCase(@Path("id") long caseId);
}
