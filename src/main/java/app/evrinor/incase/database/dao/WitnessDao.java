/*
 * Stores witness rows and finds the witness attached to one signature of a document, clearing the
 * whole table in one call.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.evrinor.incase.database.entity.Witness;

@Dao
public interface WitnessDao {
    @Insert(onConflict = REPLACE)
    void insert(Witness witness);

    /**
     * The signature id is a String, like Witness.signatureId. LIMIT 1 returns a single witness
     * even if several rows match.
     */
    @Query("SELECT * FROM witness WHERE document_id=:documentId AND signature_id=:signatoryId LIMIT 1")
    LiveData<Witness> getWitnessBySignatoryId(long documentId, String signatoryId);

    @Query("DELETE FROM witness")
    void deleteAllWitnesses();
}
