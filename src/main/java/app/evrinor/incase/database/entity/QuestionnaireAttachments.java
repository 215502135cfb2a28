/*
 * Room entity for a file attached to a questionnaire answer. questionId is text, matching
 * Question's String key, and questionnaireId is numeric; path and file_path are separate columns.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `questionnaire_attachments` table.
 */
@Entity(tableName = "questionnaire_attachments")
public class QuestionnaireAttachments {
    @PrimaryKey
    public long id;
    public String path;
    public String filename;
    @ColumnInfo(name = "question_id")
    public String questionId;
    @ColumnInfo(name = "questionnaire_id")
    public long questionnaireId;
    /**
     * Both dates are stored as epoch milliseconds through Converters.
     */
    @ColumnInfo(name = "inserted_at")
    public Date insertedAt;
    @ColumnInfo(name = "updated_at")
    public Date updatedAt;
    @ColumnInfo(name = "file_path")
    public String filePath;

    /**
     * Room uses this constructor and then sets each public field.
     */
    public QuestionnaireAttachments() {
    }

    @Ignore
    public QuestionnaireAttachments(long id, String path, String filename, String questionId, long questionnaireId,
                                    Date insertedAt, Date updatedAt, String filePath) {
        this.id = id;
        this.path = path;
        this.filename = filename;
        this.questionId = questionId;
        this.questionnaireId = questionnaireId;
        this.insertedAt = insertedAt;
        this.updatedAt = updatedAt;
        this.filePath = filePath;
    }

    public String getFilename() { return filename; }
}
