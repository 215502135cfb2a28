/*
 * Room entity for one party's signature slot on a document, ordered by signedIndex and marked done
 * by signedAt.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `document_signatures` table.
 */
@Entity(tableName = "document_signatures")
public class DocumentSignature {
    @PrimaryKey
    @NonNull
    public String id = "";
    @ColumnInfo(name = "document_id")
    public long documentId;
    @ColumnInfo(name = "party_name")
    public String partyName;
    /**
     * DocumentDao.getSyncSignaturesForDoc sorts unsigned rows by this index to pick the next one.
     */
    @ColumnInfo(name = "signed_index")
    public int signedIndex;
    /**
     * Stays null until DocumentDao.updateSignatureFor sets it, and the next-signature query only
     * sees null rows.
     */
    @ColumnInfo(name = "signed_at")
    public Date signedAt;

    public String getId() { return id; }
}
