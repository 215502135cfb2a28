/*
 * Declares the Room queries for questionnaires together with their signatures and attachments.
 * Many queries treat a row as pending upload when `inserted_at` differs from `updated_at` or when
 * `inserted_at` is null. Updating `updated_at` or `completed_at` is what moves a questionnaire
 * into or out of the counts and lists used for syncing. The bulk `DELETE` queries clear one table
 * each, so a full wipe needs several calls.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Delete;

import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.database.entity.QuestionnaireAttachments;
import app.evrinor.incase.database.entity.QuestionnaireSignature;
import app.evrinor.incase.database.entity.Questionnaires;

import java.util.Date;
import java.util.List;

@Dao
public interface QuestionnairesDao {
    @Insert(onConflict = REPLACE)
    void insert(Questionnaires questionnaire);

    /**
     * Returns the signatures in the order given by `signed_index`, and refreshes whenever
     * `questionnaire_signatures` changes.
     */
    @Query("SELECT * FROM questionnaire_signatures WHERE questionnaire_id=:questionnaireId ORDER BY signed_index")
    LiveData<List<QuestionnaireSignature>> getQuestionnaireSignaturesLiveData(long questionnaireId);

    /**
     * A signature is identified by the pair of `signed_index` and `questionnaire_id`. Both
     * timestamps are written in one statement.
     */
    @Query("UPDATE questionnaire_signatures SET completed_at=:completedAt, updated_at=:updatedAt WHERE signed_index=:signedIndex AND questionnaire_id=:questionnaireId" )
    void updateQuestionnaireSignaturesCompletedAtUpdatedAt(Date completedAt, Date updatedAt, int signedIndex, long questionnaireId);

    @Insert(onConflict = REPLACE)
    void insertQuestionnaireSignature(QuestionnaireSignature questionnaireSignature);

    @Delete
    void delete(Questionnaires... questionnaires);

    @Query("UPDATE questionnaires SET completed_at=:completedAt WHERE id=:questionnaireId")
    void updateQuestionnairesCompletedAt(Date completedAt, long questionnaireId);

    @Query("UPDATE questionnaires SET updated_at=:updatedAt WHERE id=:questionnaireId")
    void updateUpdatedAt(long updatedAt, long questionnaireId);

    /**
     * The comparison is null-sensitive. If `inserted_at` equals `updated_at`, the row is not
     * counted. If `inserted_at` is null, it is counted. If `inserted_at` is set but `updated_at`
     * is null, `!=` yields NULL and the row is not counted.
     */
    @Query("SELECT count(*) FROM questionnaires WHERE case_id=:caseId AND (inserted_at!=updated_at OR inserted_at is NULL)")
    long countNumberOfQuestionnairesForUpdate(long caseId);

    /**
     * Narrows the pending count to questionnaires that also have `completed_at` set, so it is
     * never larger than `countNumberOfQuestionnairesForUpdate` for the same case.
     */
    @Query("SELECT count(*) FROM questionnaires WHERE case_id=:caseId AND (inserted_at!=updated_at OR inserted_at is NULL) AND completed_at IS NOT NULL")
    long countCompletedQuestionnairesForUpdate(long caseId);

    @Query("SELECT * FROM questionnaires WHERE case_id=:caseId AND (inserted_at!=updated_at OR inserted_at is NULL)")
    LiveData<List<Questionnaires>> getAllQuestionairesForUpdate(long caseId);

    /**
     * Returns a single object. If several questionnaires share the message id, only one is
     * returned, and if none match the result is null.
     */
    @Query("SELECT * FROM questionnaires WHERE questionnaires.message_id=:messageId")
    Questionnaires getSyncQuestionnaireForMessage(long messageId);

    @Query("SELECT * FROM questions WHERE id=:questionId")
    Question getSyncQuestion(long questionId);

    @Query("SELECT * FROM questionnaires WHERE id=:questionnaireId")
    Questionnaires getSyncQuestionnaire(long questionnaireId);

    @Insert(onConflict = REPLACE)
    void insertAttachment(QuestionnaireAttachments attachment);

    @Insert(onConflict = REPLACE)
    void insertAllQuestionAttachments(List<QuestionnaireAttachments> attachments);

    /**
     * Selects attachments for one question that have no local file yet and meet the same pending
     * rule as questionnaires.
     */
    @Query("SELECT * FROM questionnaire_attachments WHERE file_path IS NULL AND (inserted_at!=updated_at OR inserted_at is NULL) AND questionnaire_id=:questionnaireId AND question_id=:questionId")
    List<QuestionnaireAttachments> getSyncAttachmentsFor(long questionnaireId, String questionId);

    /**
     * Scoped to one questionnaire, whereas `countNumberOfQuestionAttachments` counts the question
     * id across all questionnaires.
     */
    @Query("SELECT count(*) FROM questionnaire_attachments WHERE questionnaire_id=:questionnaireId AND question_id=:questionId")
    long numberOfQuestionAttachmentsWithQuestionnaireId(long questionnaireId, String questionId);

    @Query("SELECT count(*) FROM questionnaire_attachments WHERE question_id=:questionId")
    long countNumberOfQuestionAttachments(String questionId);

    @Query("UPDATE questionnaires SET value = :text WHERE id = :questionnaireId")
    void updateQuestionnairesValue(String text, long questionnaireId);

    @Query("UPDATE questionnaire_attachments SET file_path=:filePath WHERE id=:attachmentId")
    void updateQuestionAttachmentFilePath(long attachmentId, String filePath);

    /**
     * Deletes by attachment id. `deleteQuestionnaireAttachments` instead removes all attachments
     * of one questionnaire at once.
     */
    @Query("DELETE FROM questionnaire_attachments WHERE id=:attachmentId")
    void deleteAttachment(long attachmentId);

    @Query("DELETE FROM questionnaire_attachments WHERE questionnaire_id=:questionnaireId")
    void deleteQuestionnaireAttachments(long questionnaireId);

    @Query("DELETE FROM questionnaire_attachments")
    void deleteAllQuestionnaireAttachments();

    @Query("DELETE FROM questionnaire_signatures")
    void deleteAllQuestionnaireSignatures();

    @Query("DELETE FROM questionnaires")
    void deleteAll();

    @Query("DELETE FROM questionnaires WHERE id=:questionnaireId")
    void deleteQuestionnaire(long questionnaireId);
}
