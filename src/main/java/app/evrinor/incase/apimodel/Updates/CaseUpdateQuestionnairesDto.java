/*
 * One questionnaire of a case update, with its questions, as the API sends it.
 */
package app.evrinor.incase.apimodel.Updates;

import app.evrinor.incase.database.entity.QuestionnaireSignature;

import java.util.Date;
import java.util.List;

public class CaseUpdateQuestionnairesDto {
    public long id;
    public String name;
    public int required_signatures;
    public int signatures;
    public Date inserted_at;
    public Date updated_at;
    public Date completed_at;
    public List<QuestionValue> questions;
    /** The named parties who sign, when the organisation names its questionnaire signatories. */
    public List<QuestionnaireSignature> questionnaire_signatures;
    public boolean organisation_questionnaire_names;

    public List<QuestionValue> getQuestions() {
        return questions;
    }

    public String getName() {
        return name;
    }
}
