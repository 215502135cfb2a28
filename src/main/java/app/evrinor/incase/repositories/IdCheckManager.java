/*
 * Holds the current identity check applicant (its provider id and API id) and its access token
 * between the applicant and token requests.
 */
package app.evrinor.incase.repositories;

public class IdCheckManager {

    private static IdCheckManager instance;
    private String applicantId;
    private long applicantApiId;
    private String token;

    public static synchronized IdCheckManager getInstance() {
        if (instance == null) {
            instance = new IdCheckManager();
        }
        return instance;
    }

    public synchronized void setApplicant(String applicantId, Long applicantApiId) {
        this.applicantId = applicantId;
        this.applicantApiId = applicantApiId == null ? 0 : applicantApiId;
    }

    public synchronized long getApplicantApiId() {
        return applicantApiId;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized void clearToken() {
        this.token = null;
    }
}
