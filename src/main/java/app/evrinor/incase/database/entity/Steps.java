/*
 * Holds one step record as plain fields: text for name, stage, comment, snippet, details and read
 * time, an icon code, a list of child strings, and the numeric ids of its process and case. Values
 * are set once through the full constructor. The no-argument form leaves the strings and the list
 * null and both ids 0, and there are no setters.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.List;

@Entity(tableName = "steps")
public class Steps {
    @PrimaryKey
    @NonNull
    private String id;
    private String name;
    private String stage;
    private String comment;
    private String snippet;
    private String read_at;
    private String details;
    private List<String> children;

    private String icon_code;
    @ColumnInfo(name = "process_id")
    private long processId;
    @ColumnInfo(name = "case_id")
    private long caseId;
    @ColumnInfo(name = "jsonapi_key")
    public String jsonapiKey;
    public boolean reset;
    public boolean active;
    public int status;

    @Ignore
    public Steps() {
    }

    /**
     * Takes read_at before snippet, unlike the field order, so callers must pass arguments in this
     * order.
     */
    public Steps(String id, String name, String stage, String comment, String read_at,
                 String snippet, String details,
                 List<String> children, String icon_code,
                 long processId, long caseId) {
        this.id = id;
        this.name = name;
        this.stage = stage;
        this.comment = comment;
        this.read_at = read_at;
        this.snippet = snippet;
        this.details = details;
        this.children = children;
        this.icon_code = icon_code;
        this.processId = processId;
        this.caseId = caseId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStage() {
        return stage;
    }

    public String getComment() {
        return comment;
    }


    public String getSnippet() {
        return snippet;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Returns the list this object holds, so a caller's changes to it show up here too.
     */
    public List<String> getChildren() {
        return children;
    }

    public String getIcon_code() {
        return icon_code;
    }

    public String getRead_at() {
        return read_at;
    }

    public long getProcessId() {
        return processId;
    }

    public long getCaseId() {
        return caseId;
    }

}
