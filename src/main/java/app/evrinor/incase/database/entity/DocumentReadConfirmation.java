/*
 * Room entity recording when one party confirmed reading a document. It is keyed by a String id
 * and found by document_id and party_name.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `document_read_confirmations` table.
 */
@Entity(tableName = "document_read_confirmations")
public class DocumentReadConfirmation {
    @PrimaryKey
    @NonNull
    public String id = "";
    @ColumnInfo(name = "document_id")
    public long documentId;
    @ColumnInfo(name = "party_name")
    public String partyName;
    /**
     * Stored as epoch milliseconds through Converters; null while no confirmation is recorded.
     */
    @ColumnInfo(name = "confirmed_read_at")
    public Date confirmedReadAt;

    public String getId() { return id; }
    public Date getConfirmedReadAt() { return confirmedReadAt; }
}
