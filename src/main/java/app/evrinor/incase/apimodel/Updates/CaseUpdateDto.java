/*
 * Plain data holder for one case update, with public snake_case fields for its identity, sender,
 * timestamps, rating, summary and type, plus its attached documents and questionnaires.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.Date;
import java.util.List;

public class CaseUpdateDto {
    public long id;
    public String title;
    public String sender_name;
    public Date created_at;
    public Date updated_at;
    public int todo;
    public float rating;
    public Date completed_at;
    public Date read_at;
    public String summary;
    public String type;
    public List<CaseUpdateDocumentDto> documents;
    public List<CaseUpdateQuestionnairesDto> questionnaires;
}
