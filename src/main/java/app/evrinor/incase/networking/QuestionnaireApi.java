/*
 * Questionnaire endpoints: fetch one, save answers, and upload the signature that completes it.
 */
package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.Updates.CaseUpdateQuestionnairesDto;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Retrofit builds the implementation from these annotations.
 */
public interface QuestionnaireApi {

    @GET("/api/v1/questionnaires/{id}")
    Call<JsonObject> getQuestionnaire(@Path("id") long questionnaireId);

    /**
     * This call and updateQuestionWithResponse PATCH the same URL with the same JSON body. They
     * differ only in how the converter reads the reply: as a raw JsonObject or as a
     * CaseUpdateQuestionnairesDto.
     */
    @PATCH("/api/v1/questionnaires/{id}")
    Call<JsonObject> updateQuestion(@Path("id") long questionnaireId, @Body JsonObject body);

    @PATCH("/api/v1/questionnaires/{id}")
    Call<CaseUpdateQuestionnairesDto> updateQuestionWithResponse(@Path("id") long questionnaireId, @Body JsonObject body);

    /**
     * The signature image plus three text parts: date-time, time zone and the questionnaire
     * signature id. The questionnaire id fills the path, not a part.
     */
    @Multipart
    @POST("/api/v1/questionnaires/{id}/signature")
    Call<JsonObject> signQuestionnaire(@Part MultipartBody.Part signature,
                                       @Part("signature_datetime") RequestBody signatureDatetime,
                                       @Part("signature_timezone") RequestBody signatureTimezone,
                                       @Part("questionnaire_signature_id") RequestBody questionnaireSignatureId,
                                       @Path("id") long questionnaireId);
}
