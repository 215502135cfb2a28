/*
 * Identity check applicant: created for a questionnaire, then asked for a fresh access token.
 */
package app.evrinor.incase.networking;

import app.evrinor.incase.apimodel.IdCheck.ApplicantDto;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IdCheckApi {

    @POST("/api/v1/questionnaires/{id}/applicant")
    Call<ApplicantDto> createApplicant(@Path("id") long questionnaireId);

    @POST("/api/v1/applicants/{id}/token")
    Call<ApplicantDto> loadApplicantToken(@Path("id") long applicantId);
}
