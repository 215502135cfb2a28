/*
 * Declares the Room queries that store document signatories and read them in `signed_index` order.
 * Saving replaces a row with a conflicting key. The list is read either as LiveData that refreshes
 * on table changes or once through a blocking call.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.evrinor.incase.database.entity.DocumentSignature;

import java.util.List;

@Dao
public interface SignatoriesDao {

    @Insert(onConflict = REPLACE)
    void save(DocumentSignature esignatureUser);

    @Query("SELECT * FROM document_signatures WHERE document_id =:documentId ORDER BY signed_index")
    LiveData<List<DocumentSignature>> getSignatoriesForDocument(long documentId);

    /**
     * Same query as the LiveData form, but it runs once on the calling thread.
     */
    @Query("SELECT * FROM document_signatures WHERE document_id =:documentId ORDER BY signed_index")
    List<DocumentSignature> getSyncSignatoriesForDocument(long documentId);

}
