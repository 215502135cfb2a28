/*
 * Runs the two-step remote setup for an ID check applicant. createApplicant asks the ID check API
 * for an applicant for a questionnaire. On success it records the applicant ids in the
 * IdCheckManager singleton, queues a local database copy and then calls createToken. createToken
 * reads the applicant API id back from that singleton, fetches the applicant token, stores it
 * there and runs the caller's callback, so the callback runs only after both requests succeed.
 * Every other outcome ends in a toast or in silence, never in the callback.
 */
package app.evrinor.incase.helpers;

import android.content.Context;
import android.widget.Toast;

import app.evrinor.incase.R;
import app.evrinor.incase.apimodel.IdCheck.ApplicantDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Applicant;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.repositories.IdCheckManager;
import app.evrinor.incase.utilities.AuthHelper;
import app.evrinor.incase.utilities.AppExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IdApplicantHelper {
    public static void createApplicant(Context context, long questionnaireId, Runnable callback) {
        String token = AuthHelper.INSTANCE.getAuthToken(context);
        final boolean createNewInstance = false;
        Call<ApplicantDto> createApplicant = IncaseApiClient.getAuthorizedInstance(
                token,
                createNewInstance
        ).getIdCheckApi().createApplicant(questionnaireId);

        // enqueue returns at once; Retrofit on Android delivers these callbacks on the main
        // thread, where the Toast calls below must run.
        createApplicant.enqueue(new Callback<ApplicantDto>() {
            @Override
            public void onResponse(Call<ApplicantDto> call, Response<ApplicantDto> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // This must happen before createToken, which reads the applicant API id from
                    // this manager rather than receiving it as an argument.
                    IdCheckManager.getInstance().setApplicant(
                            response.body().getApplicant_id(),
                            response.body().getId()
                    );

                    AppDatabase database = AppDatabase.getDatabase(context);
                    // The insert runs on the shared executor and is not awaited, so the token
                    // request below can start before the row is written.
                    storeApplicantInDatabase(response.body(), database);

                    IdApplicantHelper.createToken(context, callback);
                } else if (response.code() == 450) {
                    Toast.makeText(context, R.string.start_id_check_error, Toast.LENGTH_LONG).show();
                } else if (response.code() == 402) {
                    Toast.makeText(context, R.string.out_of_credit_error, Toast.LENGTH_LONG).show();
                } else if (response.code() == 422) {
                    // try-with-resources closes the error body after it is read once as a string;
                    // for this code a message is shown only when that text contains Applicant.
                    try (ResponseBody errorBody = response.errorBody()) {
                        if (errorBody != null) {
                            String errorString = errorBody.string();
                            if (errorString.contains("Applicant")) {
                                Toast.makeText(context, R.string.id_check_already_started_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "Connection error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // an unreadable error body is ignored
                    }
                }
            }

            @Override
            public void onFailure(Call<ApplicantDto> call, Throwable t) {
                // Clears any token held by the manager when the request itself fails.
                IdCheckManager.getInstance().clearToken();
                Toast.makeText(context, "Connection error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void storeApplicantInDatabase(ApplicantDto applicantDto, AppDatabase database) {
        Future<Void> dbWorker = AppExecutorService.getInstance().submitRunnable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The fourth Applicant field is stored as an empty string, not taken from the
                // response.
                database.applicantDao().insert(
                        new Applicant(
                                applicantDto.getId(),
                                applicantDto.getApplicant_id(),
                                applicantDto.getToken(),
                                "",
                                applicantDto.getReview_status(),
                                applicantDto.getUser_id(),
                                applicantDto.getQuestionnaire_id()
                        )
                );

                return null;
            }
        });
    }

    public static void createToken(Context context, Runnable callback) {
        // Read from IdCheckManager, so setApplicant must have run first, as createApplicant does
        // before calling here.
        long apiApplicantId = IdCheckManager.getInstance().getApplicantApiId();
        String token = AuthHelper.INSTANCE.getAuthToken(context);
        final boolean createNewInstance = false;
        Call<ApplicantDto> loadApplicantToken = IncaseApiClient.getAuthorizedInstance(
                token,
                createNewInstance
        ).getIdCheckApi().loadApplicantToken(
                apiApplicantId
        );

        loadApplicantToken.enqueue(new Callback<ApplicantDto>() {
            @Override
            public void onResponse(Call<ApplicantDto> call, Response<ApplicantDto> response) {
                // Success also requires a token in the body; without one the user sees the same
                // connection error as a failed request.
                if (response.isSuccessful() && response.body() != null && response.body().getToken() != null) {
                    IdCheckManager.getInstance().setToken(
                            response.body().getToken()
                    );

                    // Runs on the callback thread right after the token is stored, so the callback
                    // can read it from IdCheckManager.
                    callback.run();
                } else {
                    Toast.makeText(context, "Connection error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApplicantDto> call, Throwable t) {
                Toast.makeText(context, "Connection error", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
