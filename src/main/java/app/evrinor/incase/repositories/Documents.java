/*
 * Documents of case updates: listed from the local database; their files fetched from the
 * backend into the cache (the path is posted to pdfFilePath); reading confirmed and signatures
 * uploaded to the backend.
 */
package app.evrinor.incase.repositories;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Document;
import app.evrinor.incase.networking.DocumentsApi;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.AuthHelper;
import app.evrinor.incase.utilities.DateUtils;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import timber.log.Timber;

/**
 * One instance per process, built from the application context. All network and database work here
 * runs on a single worker thread, so downloads, read confirmations and signature uploads run one
 * at a time, in the order they were queued.
 */
public class Documents {

    private static Documents instance;
    private final Context context;
    private final AppDatabase db;
    /**
     * With one thread, a second request queued behind a download starts only after that download
     * has stored its path.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Shared by every retrieveDocument and retrieveAttachedDocument call. Each result is posted
     * from the worker thread, either a path or null on failure, and carries no id of the request
     * it answers.
     */
    public final MutableLiveData<String> pdfFilePath = new MutableLiveData<>();

    /**
     * Synchronized so that concurrent first calls build a single instance. It keeps the
     * application context rather than the caller's, so the singleton never holds an Activity.
     */
    public static synchronized Documents getInstance(Context context) {
        if (instance == null) {
            instance = new Documents(context.getApplicationContext());
        }
        return instance;
    }

    private Documents(Context context) {
        this.context = context;
        this.db = AppDatabase.getDatabase(context);
    }

    /**
     * The token is read on every call, so each request uses the token current at that moment.
     */
    private DocumentsApi api() {
        return IncaseApiClient.getAuthorizedInstance(AuthHelper.INSTANCE.getAuthToken(context), false).getDocumentsApi();
    }

    /**
     * Reads only the local database; no network refresh happens here.
     */
    public LiveData<List<Document>> getDocumentsForUpdate(long updateId) {
        return db.documentDao().getDocumentsForUpdate(updateId);
    }

    /**
     * Posts the path of the document's file, fetching it first unless it is already cached. A
     * message attachment's file is fetched as an attachment.
     */
    public void retrieveDocument(long documentId, Activity activity, boolean isMessaging) {
        // Attachments skip the cached-file check below and are downloaded on every request.
        if (isMessaging) {
            retrieveAttachedDocument(documentId, activity);
            return;
        }
        executor.execute(() -> {
            Document document = db.documentDao().getSyncDocumentFor(documentId);
            // A stored path counts only if the file still exists, because the system may clear the
            // cache directory; otherwise the file is fetched again.
            if (document != null && document.filePath != null && new File(document.filePath).exists()) {
                pdfFilePath.postValue(document.filePath);
                return;
            }
            // The file is saved in the cache as document_<id>.pdf. For example, id 42 gives
            // document_42.pdf, overwriting any earlier copy of that document.
            String path = download(api().getDocumentFile(documentId), "document_" + documentId + ".pdf");
            // A failed download leaves the stored path as it was, but showFile still posts null.
            if (path != null) {
                db.documentDao().updateFilePath(path, documentId);
            }
            showFile(path, activity);
        });
    }

    public void retrieveAttachedDocument(long attachmentId, Activity activity) {
        executor.execute(() -> {
            // The attachment's file name has no extension; for example, id 7 gives attachment_7.
            String path = download(api().getAttachmentFile(attachmentId), "attachment_" + attachmentId);
            if (path != null) {
                // The message DAO takes the id first, unlike the document DAO's
                // updateFilePath(path, id).
                db.messageDao().updateFilePath(attachmentId, path);
            }
            showFile(path, activity);
        });
    }

    /** Hands the downloaded file to the screen; one that could not be downloaded is reported there. */
    private void showFile(String path, Activity activity) {
        // Posted even when null, so observers learn that the request ended. The toast is shown on
        // the UI thread and is skipped when no activity was given.
        pdfFilePath.postValue(path);
        if (path == null && activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "The document could not be downloaded", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Runs the call synchronously on the calling thread, so it is only called from the executor.
     * It returns the written file's absolute path, or null for an unsuccessful response, a missing
     * body, or any I/O or runtime error.
     */
    private String download(Call<ResponseBody> call, String fileName) {
        try {
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            File file = new File(context.getCacheDir(), fileName);
            try (OutputStream out = new FileOutputStream(file)) {
                // bytes() reads the whole body into memory, and one write then stores it.
                out.write(response.body().bytes());
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "File not retrieved");
            return null;
        }
    }

    /** Confirms reading to the backend and keeps the read time it returns. */
    public void markAsRead(long documentId) {
        executor.execute(() -> {
            try {
                Response<JsonObject> response = api().markAsRead(documentId).execute();
                // Only a successful response whose JSON holds read_at updates the row. The stored
                // time is the server's, parsed as ISO 8601 UTC, not the device clock.
                if (response.isSuccessful() && response.body() != null && response.body().has("read_at")) {
                    db.documentDao().updateReadAt(DateUtils.fromISO8601UTC(response.body().get("read_at").getAsString()), documentId);
                }
            } catch (IOException | RuntimeException e) {
                Timber.e(e, "Read confirmation not sent");
            }
        });
    }

    /**
     * Uploads the signature image with the ids of what it signs; on success the signature row
     * takes the signing time and the screen closes.
     */
    public void signDocument(byte[] signature, long documentId, long caseUpdateId, String witnessId,
                             String witnessSignedAt, String documentReadConfirmationId, String documentReadAt,
                             String signedAt, String optionId, String documentSignatureId,
                             String documentDatesId, Activity activity) {
        // The form is built on the calling thread before the task is queued. Null values are left
        // out of it rather than sent as empty parts.
        Map<String, RequestBody> fields = new HashMap<>();
        // caseUpdateId is a primitive, so this field is always present.
        putField(fields, "case_update_id", String.valueOf(caseUpdateId));
        putField(fields, "witness_id", witnessId);
        putField(fields, "witness_signed_at", witnessSignedAt);
        putField(fields, "document_read_confirmation_id", documentReadConfirmationId);
        putField(fields, "read_at", documentReadAt);
        putField(fields, "signed_at", signedAt);
        putField(fields, "option_id", optionId);
        putField(fields, "document_signature_id", documentSignatureId);
        putField(fields, "document_dates_id", documentDatesId);
        // The image part is named signature and declared as PNG, and the bytes are sent as given.
        MultipartBody.Part image = MultipartBody.Part.createFormData("signature", "signature.png",
                RequestBody.create(signature, MediaType.parse("image/png")));
        executor.execute(() -> {
            boolean sent = false;
            try {
                // Only the HTTP status is checked; the response body is not read.
                sent = api().signDocument(documentId, image, fields).execute().isSuccessful();
                if (sent) {
                    // When the parse of signedAt yields null, the device's current time is stored
                    // instead.
                    Date signedDate = DateUtils.fromISO8601UTC(signedAt);
                    db.documentDao().updateSignatureFor(signedDate == null ? new Date() : signedDate, documentSignatureId);
                }
            } catch (IOException | RuntimeException e) {
                Timber.e(e, "Signature not sent");
            }
            // Copied into an effectively final local because the lambda below cannot capture sent,
            // which is reassigned.
            boolean success = sent;
            // activity is used without a null check here, unlike in showFile. The screen is
            // finished only on success, so after a failure it stays open for another try.
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, success ? "The signature has been sent" : "The signature could not be sent",
                        Toast.LENGTH_SHORT).show();
                if (success) {
                    activity.finish();
                }
            });
        });
    }

    /**
     * A null value means that part is omitted from the multipart form.
     */
    private static void putField(Map<String, RequestBody> fields, String name, String value) {
        if (value != null) {
            fields.put(name, ApiUtils.createPartFromString(value));
        }
    }
}
