/*
 * Room entity for one update within a case. CaseUpdateDao reads these by caseId, splits them on
 * completed and sorts them by updatedAt. Every Date column is stored as epoch milliseconds through
 * Converters, and a null Date stays null.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `case_updates` table.
 */
@Entity(tableName = "case_updates")
public class CaseUpdate {
    @PrimaryKey
    public long id;
    public String type;
    @ColumnInfo(name = "action_title")
    public String actionTitle;
    public String filename;
    public float progress;
    /**
     * Holds 0 or 1, matching the completed=0 and completed=1 filters in CaseUpdateDao.
     */
    public int completed;
    @ColumnInfo(name = "read_at")
    public Date readAt;
    @ColumnInfo(name = "inserted_at")
    public Date insertedAt;
    /**
     * This column orders every CaseUpdateDao list, newest first.
     */
    @ColumnInfo(name = "updated_at")
    public Date updatedAt;
    @ColumnInfo(name = "due_at")
    public Date dueAt;
    /**
     * Links the update to cases.id and is the filter in every per-case query.
     */
    @ColumnInfo(name = "case_id")
    public long caseId;
    public String sender;

    public CaseUpdate() {
    }

    @Ignore
    public CaseUpdate(long id, String type, String actionTitle, String filename, float progress, int completed,
                      Date readAt, Date insertedAt, Date updatedAt, Date dueAt, long caseId, String sender) {
        this.id = id;
        this.type = type;
        this.actionTitle = actionTitle;
        this.filename = filename;
        this.progress = progress;
        this.completed = completed;
        this.readAt = readAt;
        this.insertedAt = insertedAt;
        this.updatedAt = updatedAt;
        this.dueAt = dueAt;
        this.caseId = caseId;
        this.sender = sender;
    }

    public long getId() { return id; }
    public String getType() { return type; }
    public String getActionTitle() { return actionTitle; }
    public Date getUpdatedAt() { return updatedAt; }
    public String getSender() { return sender; }
}
