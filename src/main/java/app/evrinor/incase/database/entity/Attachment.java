/*
 * Room entity for one file attached to a message, linked by messageId, with a filename and a
 * separate file_path column.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `attachments` table.
 */
@Entity(tableName = "attachments")
public class Attachment {
    /**
     * The id comes from the caller; Room does not generate it.
     */
    @PrimaryKey
    public long id;
    @ColumnInfo(name = "message_id")
    public long messageId;
    public String filename;
    @ColumnInfo(name = "file_path")
    public String filePath;
}
