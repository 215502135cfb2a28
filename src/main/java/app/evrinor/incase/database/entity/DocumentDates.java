/*
 * Room entity for the date one party set on a document, one row per document_id and party_name.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `document_dates` table.
 */
@Entity(tableName = "document_dates")
public class DocumentDates {
    @PrimaryKey
    @NonNull
    public String id = "";
    @ColumnInfo(name = "document_id")
    public long documentId;
    @ColumnInfo(name = "party_name")
    public String partyName;
    @ColumnInfo(name = "dated_at")
    public Date datedAt;

    public String getId() { return id; }
}
