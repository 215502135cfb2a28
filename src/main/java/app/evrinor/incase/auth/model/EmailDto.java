/*
 * Read-only holder pairing an email address with an integer id.
 */
package app.evrinor.incase.auth.model;

public class EmailDto {
    private String email;
    private int id;

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }
}
