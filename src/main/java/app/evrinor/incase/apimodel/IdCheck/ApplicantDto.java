/*
 * An identity check applicant as the API sends it.
 */
package app.evrinor.incase.apimodel.IdCheck;

public class ApplicantDto {
    /**
     * With no constructor or setters, these fields are set only from outside by reflection, as a
     * JSON reader does. Renaming one changes which key it is read from.
     */
    private Long id;
    private String applicant_id;
    private String token;
    private String review_status;
    private Long user_id;
    private Long questionnaire_id;

    public Long getId() {
        return id;
    }

    public String getApplicant_id() {
        return applicant_id;
    }

    public String getToken() {
        return token;
    }

    public String getReview_status() {
        return review_status;
    }

    public Long getUser_id() {
        return user_id;
    }

    public Long getQuestionnaire_id() {
        return questionnaire_id;
    }
}
