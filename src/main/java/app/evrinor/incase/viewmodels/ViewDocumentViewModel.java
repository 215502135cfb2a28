/*
 * Drives document viewing by delegating to the Documents repository singleton. The constructor
 * shares the repository's pdfFilePath LiveData, and setActivity supplies the Activity passed along
 * with retrieval requests. setCurrentDocumentId and downloadAttachment start retrieval of a
 * document or an attachment, and markCurrentDocumentAsRead uses the last id stored by
 * setCurrentDocumentId. init reads the saved login token from the app's private preferences and
 * builds an authorized documents API client.
 */
package app.evrinor.incase.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.evrinor.incase.R;
import app.evrinor.incase.database.entity.Document;
import app.evrinor.incase.networking.DocumentsApi;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.repositories.Documents;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ViewDocumentViewModel extends AndroidViewModel {
    public static String TAG = "ViewDocumentViewModel";
    public LiveData<Document> currentDocument;
    /**
     * Refers to the repository's own LiveData rather than a new one, so changes made there reach
     * observers of this view model.
     */
    public MutableLiveData<String> pdfFilePath;
    Executor executor = Executors.newSingleThreadExecutor();
    private long currentDocumentId;
    private DocumentsApi documentsApi;
    private Application application;
    private Activity activity;

    public ViewDocumentViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        // auto-initialize
        this.pdfFilePath = Documents.getInstance(application.getApplicationContext()).pdfFilePath;

    }

    /**
     *  Stores the id and asks the repository to retrieve the document.
     *
     * @param currentDocumentId
     */
    public void setCurrentDocumentId(long currentDocumentId, boolean isMessaging) {
        this.currentDocumentId = currentDocumentId;

        // Passes whatever setActivity last stored, which is null if setActivity was never called,
        // so setActivity has to come first for a non-null activity.
        Documents.getInstance(application.getApplicationContext()).retrieveDocument(currentDocumentId, activity, isMessaging);
    }

    public void downloadAttachment(long documentId) {

        Documents.getInstance(application.getApplicationContext()).retrieveAttachedDocument(documentId, activity);
    }


    /**
     *  Activity handed to the repository when retrieving documents.
     * @param activity
     */
    public void setActivity(Activity activity) {

        this.activity = activity;

    }

    public void init() {
        SharedPreferences sharedPref = application.getSharedPreferences(
                application.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Falls back to an empty token when nothing is stored under LOGIN_TOKEN.
        String authorizationToken = sharedPref.getString("LOGIN_TOKEN", "");
        this.documentsApi = IncaseApiClient.getAuthorizedInstance(authorizationToken, false).getDocumentsApi();

    }

    public void markCurrentDocumentAsRead() {
        // Marks the default id 0 if setCurrentDocumentId was never called.
        Documents.getInstance(this.application).markAsRead(this.currentDocumentId);
    }

    public long getCurrentDocumentId() {
        return this.currentDocumentId;
    }
}
