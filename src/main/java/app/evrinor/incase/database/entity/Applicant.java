/*
 * Room entity for one applicant row. Each column is a public field that Room reads and writes
 * directly, with getters and setters around it. The id and the two foreign numbers are boxed Long,
 * so a null can be held in memory rather than forced to zero.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `Applicant` table.
 */
@Entity(tableName = "Applicant")
public class Applicant {
    /**
     * The key is supplied by the caller, not generated, because autoGenerate is not set.
     */
    @PrimaryKey
    public Long id;
    /**
     * applicantId is a text identifier kept separate from the numeric primary key id.
     */
    @ColumnInfo(name = "applicant_id")
    public String applicantId;
    public String token;
    public String info;
    @ColumnInfo(name = "review_status")
    public String reviewStatus;
    @ColumnInfo(name = "user_id")
    public Long userId;
    @ColumnInfo(name = "questionnaire_id")
    public Long questionnaireId;

    /**
     * Room builds rows through this no-argument constructor and then sets the public fields.
     */
    public Applicant() {
    }

    @Ignore
    public Applicant(Long id, String applicantId, String token, String info, String reviewStatus, Long userId,
                     Long questionnaireId) {
        this.id = id;
        this.applicantId = applicantId;
        this.token = token;
        this.info = info;
        this.reviewStatus = reviewStatus;
        this.userId = userId;
        this.questionnaireId = questionnaireId;
    }

    public Long getId() { return id; }
    public String getApplicantId() { return applicantId; }
    public String getToken() { return token; }
    public String getInfo() { return info; }
    public String getReviewStatus() { return reviewStatus; }
    public Long getUserId() { return userId; }
    public Long getQuestionnaireId() { return questionnaireId; }
    public void setId(Long id) { this.id = id; }
    public void setApplicantId(String applicantId) { this.applicantId = applicantId; }
    public void setToken(String token) { this.token = token; }
    public void setInfo(String info) { this.info = info; }
    public void setReviewStatus(String reviewStatus) { this.reviewStatus = reviewStatus; }
    public void setUserId(Long userId) { this.userId = userId; }
    public void setQuestionnaireId(Long questionnaireId) { this.questionnaireId = questionnaireId; }
}
