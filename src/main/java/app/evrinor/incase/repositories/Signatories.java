/*
 * Gives read-only access to a document's signatories as LiveData, queried by document id through
 * the signatories DAO. One lazily created instance is shared, and the synchronized getInstance
 * makes concurrent first calls create it only once.
 */
package app.evrinor.incase.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.DocumentSignature;

import java.util.List;

public class Signatories {
    private static Signatories instance;
    AppDatabase db;

    public static synchronized Signatories getInstance(Context context) {
        if (instance == null) {
            instance = new Signatories(context);
        }
        return instance;
    }

    private Signatories(Context context) {
        this.db = AppDatabase.getDatabase(context);
    }

    public LiveData<List<DocumentSignature>> getSignatoriesForDocument(long documentId) {
        return db.signatoriesDao().getSignatoriesForDocument(documentId);
    }
}
