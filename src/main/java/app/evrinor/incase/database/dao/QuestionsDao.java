/*
 * Declares the Room queries for questions and for listing questionnaires. Questions are keyed by a
 * string id and ordered by `position` within a questionnaire. Answers are stored in `value`, read
 * state in `read_at`, and two separate flag columns, `enabled` and `is_enabled`, each have their
 * own update query.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Delete;

import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.database.entity.Questionnaires;

import java.util.Date;
import java.util.List;

@Dao
public interface QuestionsDao {

    @Insert(onConflict = REPLACE)
    void insert(Question question);

    @Delete
    void delete(Question... questions);

    @Query("UPDATE questions SET read_at=:readAt WHERE id=:questionId")
    void updateReadAt(Date readAt, String questionId);

    /**
     * Uses the same pending-upload rule as the questionnaire DAO: `inserted_at` differs from
     * `updated_at` or is null.
     */
    @Query("SELECT * FROM questionnaires WHERE case_id=:caseId AND (inserted_at!=updated_at OR inserted_at is NULL)")
    LiveData<List<Questionnaires>> getQuestionnairesListForUpdate(long caseId);

    @Query("SELECT * FROM questionnaires WHERE case_id=:caseId AND (inserted_at!=updated_at OR inserted_at is NULL)")
    List<Questionnaires> getSyncQuestionnairesListForUpdate(long caseId);

    @Query("SELECT * FROM questionnaires ORDER BY jsonapi_key")
    LiveData<List<Questionnaires>> getQuestionnairesList();

    /**
     * Attachment-with-description questions stay in the list even after being read. Every other
     * question type drops out once `read_at` is set, and the LiveData refreshes accordingly.
     */
    @Query("SELECT * FROM questions WHERE questionnaire_id=:questionnaireId AND (qtype = 'AttachmentsWithDescriptionQuestion' OR read_at is null) ORDER BY position")
    LiveData<List<Question>> getQuestionsList(long questionnaireId);

    /**
     * Unlike `getQuestionsList`, applies no read or type filter, so every question of the
     * questionnaire is returned.
     */
    @Query("SELECT * FROM questions WHERE questionnaire_id=:questionnaireId ORDER BY position")
    List<Question> getQuestionsListStaticData(long questionnaireId);

    @Query("SELECT * FROM questionnaires WHERE id=:questionnaireId")
    LiveData<Questionnaires> getQuestionnaireById(long questionnaireId);

    @Query("SELECT * FROM questions WHERE id=:questionId")
    Question getSyncQuestion(String questionId);

    @Query("SELECT * FROM questions WHERE questionnaire_id=:questionnaireId ORDER BY position" )
    List<Question> getSyncQuestionsList(long questionnaireId);

    @Query("UPDATE questions SET value = :text WHERE id = :questionId")
    void updateValue(String text, String questionId);

    @Query("DELETE FROM questions")
    void deleteAll();

    @Query("DELETE FROM questions WHERE questionnaire_id=:questionnaireId")
    void deleteQuestionsForQuestionnaire(long questionnaireId);

    @Query("UPDATE questions SET enabled = :enabled WHERE id = :questionId")
    void updateEnabled(boolean enabled, String questionId);

    /**
     * Sets the answer and `enabled` together in one statement, so observers never see only one of
     * the two changed.
     */
    @Query("UPDATE questions SET value = :value, enabled =:enabled WHERE id = :questionId")
    void updateValueAndEnabled(String value, boolean enabled, String questionId);

    /**
     * Writes `is_enabled`, a different column from the `enabled` column written by
     * `updateEnabled`.
     */
    @Query("UPDATE questions SET is_enabled = :isEnabled WHERE id = :questionId")
    void updateIsEnabled(boolean isEnabled, String questionId);
}
