/*
 * Account endpoints used before a user holds a token: email check, verification email, login and
 * setting a new password.
 */
package app.evrinor.incase.networking;

import app.evrinor.incase.auth.model.EmailDto;
import app.evrinor.incase.auth.model.LoginCredentialsDto;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation from these annotations.
 */
public interface UsersApi {

    /**
     * Credentials go as a raw JsonObject, so the keys are whatever the caller puts in it.
     */
    @POST("/api/v1/login")
    Call<LoginCredentialsDto> login(@Body JsonObject credentials);

    /**
     * Retrofit leaves out a query parameter whose value is null. With a null introducerId, the URL
     * carries only identifier, for example.
     */
    @POST("/api/v1/users/check-email")
    Call<EmailDto> checkEmail(@Body JsonObject email, @Query("identifier") String identifier,
                              @Query("introducer_id") String introducerId);

    /**
     * Takes the same body and query parameters as checkEmail but posts to the verify endpoint.
     */
    @POST("/api/v1/users/verify")
    Call<EmailDto> verifyUser(@Body JsonObject email, @Query("identifier") String identifier,
                              @Query("introducer_id") String introducerId);

    @POST("/api/v1/users/password")
    Call<LoginCredentialsDto> setNewPassword(@Body JsonObject passwords);
}
