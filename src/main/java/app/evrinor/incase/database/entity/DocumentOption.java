/*
 * Room entity for one name/value option of a document, keyed by a String id and read by
 * document_id.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `document_options` table.
 */
@Entity(tableName = "document_options")
public class DocumentOption {
    @PrimaryKey
    @NonNull
    public String id = "";
    @ColumnInfo(name = "document_id")
    public long documentId;
    public String name;
    public String value;
}
