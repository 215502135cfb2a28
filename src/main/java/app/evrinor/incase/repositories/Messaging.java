/*
 * A case's messages with their senders and attachments: read from the local database, refreshed
 * from the backend.
 */
package app.evrinor.incase.repositories;

import android.app.Dialog;
import android.content.Context;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Attachment;
import app.evrinor.incase.database.entity.Message;
import app.evrinor.incase.database.entity.MessagingUser;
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
 * A per-process singleton. Its refreshes run on its own single worker thread, one after another.
 */
public class Messaging {

    private static Messaging instance;
    private final Context context;
    private final AppDatabase db;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that one instance is built; it keeps the application context, not the
     * caller's.
     */
    public static synchronized Messaging getInstance(Context context) {
        if (instance == null) {
            instance = new Messaging(context.getApplicationContext());
        }
        return instance;
    }

    private Messaging(Context context) {
        this.context = context;
        this.db = AppDatabase.getDatabase(context);
    }

    /**
     * Reads only the local database; refreshMessagingForCase is what fetches newer messages.
     */
    public LiveData<List<Message>> getCaseMessaging(long caseId) {
        return db.messageDao().getCaseMessages(caseId);
    }

    /** Stores the case's messages as the backend holds them; the dialog, if any, closes when done. */
    public void refreshMessagingForCase(long caseId, Dialog dialog) {
        executor.execute(() -> {
            try {
                Response<JsonArray> response = IncaseApiClient.getAuthorizedInstance(
                        AuthHelper.INSTANCE.getAuthToken(context), false)
                        .getMessagingApi().getMessagesForCase(caseId).execute();
                // An unsuccessful response changes nothing. Messages are only inserted, never
                // deleted, so rows the server no longer returns stay stored.
                if (response.isSuccessful() && response.body() != null) {
                    // One transaction for the whole response. An exception part way, such as an
                    // element that is not an object, rolls back this refresh's inserts and is
                    // logged below.
                    db.runInTransaction(() -> {
                        for (JsonElement element : response.body()) {
                            JsonObject object = element.getAsJsonObject();
                            Message message = ApiUtils.SNAKE_CASE_GSON.fromJson(object, Message.class);
                            // The case id comes from the request, not from the message JSON.
                            message.caseId = caseId;
                            db.messageDao().insert(message);
                            // The sender is optional; when present it is stored as its own
                            // MessagingUser row.
                            if (object.has("sender")) {
                                db.messageDao().insert(ApiUtils.SNAKE_CASE_GSON.fromJson(object.get("sender"), MessagingUser.class));
                            }
                            // A missing attachments key counts as no attachments.
                            JsonArray attachments = object.has("attachments") ? object.getAsJsonArray("attachments") : new JsonArray();
                            for (JsonElement attachmentElement : attachments) {
                                Attachment attachment = ApiUtils.SNAKE_CASE_GSON.fromJson(attachmentElement, Attachment.class);
                                // Attachments are linked through message.id as parsed from the
                                // JSON.
                                attachment.messageId = message.id;
                                db.messageDao().insert(attachment);
                            }
                        }
                    });
                }
            } catch (IOException | RuntimeException e) {
                Timber.e(e, "Messages not refreshed");
            }
            // Reached on success and failure alike, so a showing dialog always closes.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}
