/*
 * Document files, read confirmation and signature upload.
 */
package app.evrinor.incase.networking;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface DocumentsApi {

    /**
     * Both file downloads return a raw ResponseBody for the caller to stream. The caller must
     * close it.
     */
    @GET("/api/v1/documents/{id}/file")
    Call<ResponseBody> getDocumentFile(@Path("id") long documentId);

    @GET("/api/v1/attachments/{id}/file")
    Call<ResponseBody> getAttachmentFile(@Path("id") long attachmentId);

    /**
     * Posts an empty body and gets a JsonObject back.
     */
    @POST("/api/v1/documents/{id}/read")
    Call<JsonObject> markAsRead(@Path("id") long documentId);

    /**
     * The signature image is one part. Each entry of fields becomes one more form part, named by
     * its map key.
     */
    @Multipart
    @POST("/api/v1/documents/{id}/signature")
    Call<JsonObject> signDocument(@Path("id") long documentId, @Part MultipartBody.Part signature,
                                  @PartMap Map<String, RequestBody> fields);
}
