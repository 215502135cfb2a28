/*
 * Room entity for one question. It is keyed by a String id and tied by questionnairesId and
 * updateId to its questionnaire and update. The tags list is stored as a JSON array through
 * Converters, and readAt as milliseconds.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;
import java.util.List;

/**
 * Room row of the `questions` table: one question of a questionnaire, with its type (qtype), its
 * JSON value, the rule branch ids and the flags that the questionnaire screen reads.
 */
@Entity(tableName = "questions")
public class Question {
    @PrimaryKey
    @NonNull
    public String id = "";
    @ColumnInfo(name = "questionnaire_id")
    public long questionnairesId;
    @ColumnInfo(name = "questionnaire_name")
    public String questionnaireName;
    @ColumnInfo(name = "update_id")
    public long updateId;
    /**
     * The field is named type while the column is qtype, so raw SQL must use qtype.
     */
    @ColumnInfo(name = "qtype")
    public String type;
    public int position;
    public String value;
    public String information;
    /**
     * Stored as one JSON text column; a null list stays null.
     */
    public List<String> tags;
    /**
     * Boxed Integer, so a missing version is null rather than 0.
     */
    public Integer version;
    public boolean rule;
    @ColumnInfo(name = "skip_to_yes")
    public String skipToYes;
    @ColumnInfo(name = "skip_to_no")
    public String skipToNo;
    /**
     * enabled and isEnabled are separate columns, and isEnabled() below returns the enabled
     * column, not is_enabled.
     */
    public boolean enabled;
    @ColumnInfo(name = "is_enabled")
    public boolean isEnabled;
    @ColumnInfo(name = "read_at")
    public Date readAt;

    public String getId() { return id; }
    public long getQuestionnairesId() { return questionnairesId; }
    public String getQuestionnaireName() { return questionnaireName; }
    public long getUpdateId() { return updateId; }
    public String getType() { return type; }
    public String getValue() { return value; }
    public String getInformation() { return information; }
    public List<String> getTags() { return tags; }
    public Integer getVersion() { return version; }
    public boolean isRule() { return rule; }
    public String getSkipToYes() { return skipToYes; }
    public String getSkipToNo() { return skipToNo; }
    public boolean isEnabled() { return enabled; }
    public Date getRead_at() { return readAt; }
    public void setRead_at(Date readAt) { this.readAt = readAt; }
}
