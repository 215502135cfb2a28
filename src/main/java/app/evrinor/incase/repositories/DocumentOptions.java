/*
 * Process-wide access point for a document's stored signatories and options, returning LiveData
 * straight from the database DAOs.
 */
package app.evrinor.incase.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.DocumentOption;
import app.evrinor.incase.database.entity.DocumentSignature;

import java.util.List;

public class DocumentOptions {

    AppDatabase db ;

    private static DocumentOptions instance = null;

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized DocumentOptions getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new DocumentOptions(applicationContext);
        }

        return instance;
    }
    private DocumentOptions(Context applicationContext) {

        db = AppDatabase.getDatabase(applicationContext);

    }

    public LiveData<List<DocumentSignature>> getSignatoriesForDocument(long documentId) {

        return db.signatoriesDao().getSignatoriesForDocument(documentId);
    }

    public LiveData<List<DocumentOption>> getOptionsForDocument(long documentId) {
        return db.documentDao().getOptionsFor(documentId);
    }
}
