/*
 * Uploads the files attached to one question of a questionnaire.
 */
package app.evrinor.incase.networking;

import com.google.gson.JsonArray;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Retrofit builds the implementation from these annotations.
 */
public interface AttachmentsApi {

    /**
     * Each file part carries its own part name and headers. The question id goes as a separate
     * form part named question_id, and the questionnaire id fills the URL path.
     */
    @Multipart
    @POST("/api/v1/questionnaires/{id}/attachments")
    Call<JsonArray> uploadAttachments(@Part List<MultipartBody.Part> files,
                                      @Part("question_id") RequestBody questionId,
                                      @Path("id") long questionnaireId);
}
