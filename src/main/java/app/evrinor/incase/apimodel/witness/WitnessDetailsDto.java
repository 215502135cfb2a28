/*
 * A signature's witness as the API sends it.
 */
package app.evrinor.incase.apimodel.witness;

public class WitnessDetailsDto {
    /**
     * id and document_id are long, so a value absent from the data stays 0.
     */
    private long id;
    private String name;
    private String email;
    private String telephone_number;
    private long document_id;
    private long user_id;
    /**
     * signature_id is text, like Witness.signatureId, which WitnessDao filters on.
     */
    private String signature_id;
    /**
     * signed_at is kept as raw text rather than a Date, just as Witness.signedAt is.
     */
    private String signed_at;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone_number() {
        return telephone_number;
    }

    public long getDocument_id() {
        return document_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getSignature_id() {
        return signature_id;
    }

    public String getSigned_at() {
        return signed_at;
    }
}
