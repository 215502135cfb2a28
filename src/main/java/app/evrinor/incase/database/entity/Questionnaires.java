/*
 * Room entity for one questionnaire of a case. Its name is the same as the class in the constants
 * package, so imports decide which is meant. It stores the JSON:API key, a value, and the required
 * and current signature counts.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `questionnaires` table.
 */
@Entity(tableName = "questionnaires")
public class Questionnaires {
    @PrimaryKey
    public long id;
    @ColumnInfo(name = "case_id")
    public long caseId;
    @ColumnInfo(name = "message_id")
    public long messageId;
    @ColumnInfo(name = "jsonapi_key")
    public String jsonapiKey;
    public String name;
    public String value;
    /**
     * Compared with signatures, this is the number of signatures the questionnaire asks for; both
     * are plain ints that read as 0 when unset.
     */
    @ColumnInfo(name = "required_signatures")
    public int requiredSignatures;
    public int signatures;
    @ColumnInfo(name = "inserted_at")
    public Date insertedAt;
    @ColumnInfo(name = "updated_at")
    public Date updatedAt;
    /**
     * Stored as epoch milliseconds and null until set.
     */
    @ColumnInfo(name = "completed_at")
    public Date completedAt;

    public long getId() { return id; }
    public int getRequired_signatures() { return requiredSignatures; }
    public int getSignatures() { return signatures; }
    public Date getCompleted_at() { return completedAt; }
}
