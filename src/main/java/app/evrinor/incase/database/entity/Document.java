/*
 * Room entity for one document in a case update. It is looked up by caseUpdateId, and DocumentDao
 * changes its filePath and read_at in place.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `documents` table.
 */
@Entity(tableName = "documents")
public class Document {
    @PrimaryKey
    public long id;
    @ColumnInfo(name = "case_update_id")
    public long caseUpdateId;
    @ColumnInfo(name = "file_name")
    public String fileName;
    /**
     * DocumentDao.updateFilePath rewrites this column alone.
     */
    @ColumnInfo(name = "file_path")
    public String filePath;
    public String tag;
    /**
     * The field keeps the column's snake_case name; DocumentDao.updateReadAt sets it as
     * milliseconds.
     */
    @ColumnInfo(name = "read_at")
    public Date read_at;

    public long getId() { return id; }
    public long getCaseUpdateId() { return caseUpdateId; }
    public String getFileName() { return fileName; }
    public Date getRead_at() { return read_at; }
}
