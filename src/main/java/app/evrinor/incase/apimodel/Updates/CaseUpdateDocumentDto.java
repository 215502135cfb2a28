/*
 * One document of a case update with its signatories, options, dates and read confirmations.
 */
package app.evrinor.incase.apimodel.Updates;

import app.evrinor.incase.database.entity.DocumentDates;
import app.evrinor.incase.database.entity.DocumentOption;
import app.evrinor.incase.database.entity.DocumentReadConfirmation;
import app.evrinor.incase.database.entity.DocumentSignature;
import app.evrinor.incase.database.entity.Witness;

import java.util.Date;
import java.util.List;

public class CaseUpdateDocumentDto {
    public long id;
    public String file_name;
    public String tag;
    /**
     * read_at is a Date, so the reader must turn the API's time text into a Date when filling it.
     */
    public Date read_at;
    /**
     * These lists hold the database entity types themselves, so each item is read straight into
     * the shape stored locally.
     */
    public List<DocumentSignature> signatures;
    public List<DocumentOption> options;
    public List<DocumentDates> dates;
    public List<DocumentReadConfirmation> read_confirmations;
    public List<Witness> witnesses;
}
