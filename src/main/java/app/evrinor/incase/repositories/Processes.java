/*
 * A case's processes and their steps: read from the local database, refreshed from the backend.
 */
package app.evrinor.incase.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Process;
import app.evrinor.incase.database.entity.Steps;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.AuthHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;
import timber.log.Timber;

/**
 * A per-process singleton. Its refreshes run one at a time on its own worker thread.
 */
public class Processes {

    private static Processes instance;
    private final Context context;
    private final AppDatabase db;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that one instance is built; it keeps the application context, not the
     * caller's.
     */
    public static synchronized Processes getInstance(Context context) {
        if (instance == null) {
            instance = new Processes(context.getApplicationContext());
        }
        return instance;
    }

    private Processes(Context context) {
        this.context = context;
        this.db = AppDatabase.getDatabase(context);
    }

    /**
     * Reads only the local database; refreshProcessForCase fetches from the backend.
     */
    public LiveData<List<Process>> getCaseProcesses(long caseId) {
        return db.processDao().getCaseProcesses(caseId);
    }

    public LiveData<List<Steps>> getAllProcessStepsForCase(long caseId) {
        return db.processDao().getAllProcessStepsForCase(caseId);
    }

    public LiveData<List<Steps>> getReadAtActiveSteps(long updateId, long processId) {
        return db.processDao().getReadAtActiveSteps(processId);
    }

    /** Replaces the case's stored processes and steps with the backend's. */
    public void refreshProcessForCase(long caseId) {
        executor.execute(() -> {
            try {
                Response<JsonArray> response = IncaseApiClient.getAuthorizedInstance(
                        AuthHelper.INSTANCE.getAuthToken(context), false)
                        .getCaseProcessApi().getProcessesForCase(caseId).execute();
                // A failed or empty-bodied response returns before the transaction, so the stored
                // processes stay as they are.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                // Deletes and inserts share one transaction, so an exception part way rolls back
                // the deletes as well and the old processes remain.
                db.runInTransaction(() -> {
                    // For each old process, its steps are removed first and then the process
                    // itself.
                    for (Process old : db.processDao().getSyncProcessList(caseId)) {
                        db.processDao().deleteAllStepsForProcess(old.id);
                        db.processDao().deleteProcess(old.id);
                    }
                    for (JsonElement element : response.body()) {
                        JsonObject object = element.getAsJsonObject();
                        Process process = ApiUtils.SNAKE_CASE_GSON.fromJson(object, Process.class);
                        // The case id comes from the request, not from the process JSON.
                        process.caseId = caseId;
                        db.processDao().insert(process);
                        // A process without a steps key gets no steps.
                        JsonArray steps = object.has("steps") ? object.getAsJsonArray("steps") : new JsonArray();
                        for (JsonElement stepElement : steps) {
                            JsonObject step = stepElement.getAsJsonObject();
                            // process_id and case_id are written into the step JSON before
                            // parsing, so the snake-case mapping links the row. Either value
                            // already in the JSON is replaced.
                            step.addProperty("process_id", process.id);
                            step.addProperty("case_id", caseId);
                            db.processDao().insert(ApiUtils.SNAKE_CASE_GSON.fromJson(step, Steps.class));
                        }
                    }
                });
            } catch (IOException | RuntimeException e) {
                Timber.e(e, "Processes not refreshed");
            }
        });
    }
}
