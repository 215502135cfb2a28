/*
 * Room entity for a witness to one signature of a document, keyed by a long id and found by
 * WitnessDao through documentId and signatureId.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `witness` table.
 */
@Entity(tableName = "witness")
public class Witness {
    @PrimaryKey
    public long id;
    public String name;
    public String email;
    @ColumnInfo(name = "telephone_number")
    public String telephoneNumber;
    public String address;
    public String tag;
    @ColumnInfo(name = "document_id")
    public long documentId;
    @ColumnInfo(name = "update_id")
    public long updateId;
    @ColumnInfo(name = "user_id")
    public long userId;
    /**
     * Text, so that it matches the String signatory id passed to
     * WitnessDao.getWitnessBySignatoryId.
     */
    @ColumnInfo(name = "signature_id")
    public String signatureId;
    /**
     * Kept as raw text, so Converters does not turn it into a Date and no date ordering applies.
     */
    @ColumnInfo(name = "signed_at")
    public String signedAt;

    /**
     * Room maps rows through this no-argument constructor.
     */
    public Witness() {
    }

    @Ignore
    public Witness(long id, String name, String email, String telephoneNumber, String address, String tag,
                   long documentId, long updateId, long userId, String signatureId, String signedAt) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.telephoneNumber = telephoneNumber;
        this.address = address;
        this.tag = tag;
        this.documentId = documentId;
        this.updateId = updateId;
        this.userId = userId;
        this.signatureId = signatureId;
        this.signedAt = signedAt;
    }

    /**
     * Returns the numeric key as text; for example, id 42 comes back as "42".
     */
    public String getId() { return String.valueOf(id); }
    public String getAddress() { return address; }
    public String getTag() { return tag; }
    public long getUpdate_id() { return updateId; }
}
