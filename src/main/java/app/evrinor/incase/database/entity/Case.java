package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `cases` table.
 */
@Entity(tableName = "cases")
public class Case {
    /**
     * Room entity for one case, keyed by a caller-supplied id, with display text and a count of
     * outstanding items.
     */
    @PrimaryKey
    public long id;
    public String title;
    public String subject;
    public String organisation;
    public String solicitor;
    /**
     * A plain int, so a missing value reads as 0.
     */
    public int outstanding;

    /**
     * Room maps rows through this no-argument constructor.
     */
    public Case() {
    }

    @Ignore
    public Case(long id, String title, String subject, String organisation, String solicitor, int outstanding) {
        this.id = id;
        this.title = title;
        this.subject = subject;
        this.organisation = organisation;
        this.solicitor = solicitor;
        this.outstanding = outstanding;
    }

    public long getId() { return id; }
    public String getTitle() { return title; }
    public String getSubject() { return subject; }
    public String getOrganisation() { return organisation; }
    public int getOutstanding() { return outstanding; }
}
