/*
 * Room entity for a named step of a case, with a position number and the time it was last updated.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `processes` table.
 */
@Entity(tableName = "processes")
public class Process {
    @PrimaryKey
    public long id;
    @ColumnInfo(name = "case_id")
    public long caseId;
    public String name;
    /**
     * A plain int, so it reads as 0 when not set.
     */
    public int position;
    @ColumnInfo(name = "updated_at")
    public Date updatedAt;
}
