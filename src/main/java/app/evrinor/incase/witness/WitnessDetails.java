/*
 * The witness details the user enters, sent to the API as they are.
 */
package app.evrinor.incase.witness;

public class WitnessDetails {
    private String name;
    private String email;
    private String telephone_number;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTelephone_number(String telephone_number) {
        this.telephone_number = telephone_number;
    }
}
