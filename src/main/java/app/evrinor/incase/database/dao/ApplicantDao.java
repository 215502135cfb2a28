/*
 * Declares the applicant storage operations: insert, lookup by questionnaire id or applicant id,
 * and delete-all.
 */
package app.evrinor.incase.database.dao;

import app.evrinor.incase.database.entity.Applicant;

public interface ApplicantDao {
    void insert(Applicant applicant);

    Applicant getApplicantByQuestionnaireId(long questionnaireId);

    Applicant getApplicantByApplicantId(String applicantId);

    void deleteAllApplicants();
}
