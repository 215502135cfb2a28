/*
 * Holds the witness repository for the details screen and passes its network calls and local
 * lookup straight through. One of the init overloads must run before any other method, because the
 * repository field starts out null. It also builds the database record from downloaded details and
 * writes it on a background thread.
 */
package app.evrinor.incase.witness;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.apimodel.witness.WitnessDetailsDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Witness;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class WitnessDetailsViewModel extends AndroidViewModel {
    private WitnessDetailsRepository witnessDetailsRepository;

    public WitnessDetailsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Uses the supplied repository instead of creating a new one.
     */
    public void init(WitnessDetailsRepository repository) {
        witnessDetailsRepository = repository;
    }

    public void init() {
        witnessDetailsRepository = new WitnessDetailsRepository();
    }

    public LiveData<Response<ResponseBody>> patchWitnessDetails(String authToken, String witnessId, WitnessDetails witnessDetails) {
        return witnessDetailsRepository.patchWitnessDetails(authToken, witnessId, witnessDetails);
    }

    public LiveData<Response<WitnessDetailsDto>> getWitnessDetails(String authToken, String witnessId) {
        return witnessDetailsRepository.getWitnessDetails(authToken, witnessId);
    }

    public LiveData<Witness> getWitnessByDocumentIdAndSignatoryId(Context context, long documentId, String signatoryId) {
        return witnessDetailsRepository.getWitnessBySignatoryId(context, documentId, signatoryId);
    }

    /**
     * Server values are used for the id, contact, document, user and signing fields. Address, tag
     * and update_id are kept from the existing local record, which must be non-null.
     */
    public void insertWitnessToDb(AppDatabase db, WitnessDetailsDto dto, Witness witnessDb) {
        Witness witness = new Witness(
                dto.getId(),
                dto.getName(),
                dto.getEmail(),
                dto.getTelephone_number(),
                witnessDb.getAddress(),
                witnessDb.getTag(),
                dto.getDocument_id(),
                witnessDb.getUpdate_id(),
                dto.getUser_id(),
                dto.getSignature_id(),
                dto.getSigned_at()
        );

        // A new single-thread executor for each call moves the insert off the caller's thread, so
        // the method returns before the write finishes; shutdown frees its thread after the write.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(() -> {
            db.witnessDao().insert(witness);
        });
        executorService.shutdown();
    }
}
