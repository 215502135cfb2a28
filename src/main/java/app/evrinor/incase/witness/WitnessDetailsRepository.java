/*
 * Wraps the witness API calls and the local witness lookup. Each network method creates a fresh
 * LiveData, enqueues the Retrofit call asynchronously and returns at once. The LiveData later
 * receives the Response for any HTTP status, or null when the call fails outright. Values are set
 * with postValue, which may be called from any thread.
 */
package app.evrinor.incase.witness;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.apimodel.witness.WitnessDetailsDto;
import app.evrinor.incase.database.entity.Witness;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.repositories.DeskDrawer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WitnessDetailsRepository {
    public MutableLiveData<Response<ResponseBody>> patchWitnessDetails(
            String authToken, String witnessId, WitnessDetails witnessDetails) {
        MutableLiveData<Response<ResponseBody>> retrofitMutableLiveData = new MutableLiveData<>();
        // With null details nothing is sent, and the returned LiveData never emits.
        if (witnessDetails != null) {
            Call<ResponseBody> call = IncaseApiClient.getAuthorizedInstance(authToken, false)
                    .getWitnessApi().patchWitnessDetails(witnessId, witnessDetails);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    retrofitMutableLiveData.postValue(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    retrofitMutableLiveData.postValue(null);
                }
            });
        }

        return retrofitMutableLiveData;
    }

    public MutableLiveData<Response<WitnessDetailsDto>> getWitnessDetails(
            String authToken, String witnessId) {
        MutableLiveData<Response<WitnessDetailsDto>> retrofitMutableLiveData = new MutableLiveData<>();
        Call<WitnessDetailsDto> call = IncaseApiClient.getAuthorizedInstance(authToken, false)
                .getWitnessApi().getWitnessDetails(witnessId);
        call.enqueue(new Callback<WitnessDetailsDto>() {
            @Override
            public void onResponse(Call<WitnessDetailsDto> call, Response<WitnessDetailsDto> response) {
                retrofitMutableLiveData.postValue(response);
            }

            @Override
            public void onFailure(Call<WitnessDetailsDto> call, Throwable throwable) {
                retrofitMutableLiveData.postValue(null);
            }
        });
        return retrofitMutableLiveData;
    }

    /**
     * Returns, as a LiveData, the local witness record for the document and signatory from the
     * shared DeskDrawer repository.
     */
    public LiveData<Witness> getWitnessBySignatoryId(Context context, long documentId, String signatoryId) {
        DeskDrawer deskDrawer = DeskDrawer.getInstance(context);
        return deskDrawer.getWitnessBySignatoryId(documentId, signatoryId);
    }
}
