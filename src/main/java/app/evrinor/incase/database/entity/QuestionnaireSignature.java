/*
 * Room entity for one party's signature on a questionnaire. It is keyed by a caller-supplied long
 * id, unlike DocumentSignature's String id, and ordered by signedIndex.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `questionnaire_signatures` table.
 */
@Entity(tableName = "questionnaire_signatures")
public class QuestionnaireSignature {
    @PrimaryKey
    public long id;
    @ColumnInfo(name = "questionnaire_id")
    public long questionnaireId;
    @ColumnInfo(name = "party_name")
    public String partyName;
    @ColumnInfo(name = "signed_index")
    public int signedIndex;
    /**
     * Stored as milliseconds through Converters and null while unset.
     */
    @ColumnInfo(name = "completed_at")
    public Date completedAt;
    @ColumnInfo(name = "updated_at")
    public Date updatedAt;

    public long getId() { return id; }
}
