package app.evrinor.incase.apimodel.Processes;

/**
 * One step of a case process, as the API sends it and as a `steps` row reads back.
 */
public class Step {
    public String id;
    public String name;
    public String stage;
    public String comment;
    public String snippet;
    public String details;
    public String icon_code;
    public String read_at;
}
