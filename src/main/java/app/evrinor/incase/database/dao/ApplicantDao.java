/*
 * Declares the applicant storage operations: insert, lookup by questionnaire id or applicant id,
 * and delete-all.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.evrinor.incase.database.entity.Applicant;

@Dao
public interface ApplicantDao {
    @Insert(onConflict = REPLACE)
    void insert(Applicant applicant);

    @Query("select * from Applicant where questionnaire_id=:questionnaireId")
    Applicant getApplicantByQuestionnaireId(long questionnaireId);

    @Query("select * from Applicant where applicant_id=:applicantId")
    Applicant getApplicantByApplicantId(String applicantId);

    @Query("delete from Applicant")
    void deleteAllApplicants();
}
