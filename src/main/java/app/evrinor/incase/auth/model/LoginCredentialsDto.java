package app.evrinor.incase.auth.model;

import com.google.gson.annotations.JsonAdapter;

import java.util.Arrays;

public class LoginCredentialsDto {
    public int id;
    public String email;
    @JsonAdapter(CharArrayTypeAdapter.class)
    public char[] token;

    public LoginCredentialsDto() {
    }

    public void clearToken() {
        if (token != null) {
            Arrays.fill(token, '\u0000');
            token = null;
        }
    }

    @Override
    public String toString() {
        return "LoginCredentialsDto{" +
                "id=" + id +
                ", email='" + email + '\'' +
                ", password='[PROTECTED]'" +
                ", token='" + (token != null ? "[PROTECTED]" : "null") + '\'' +
                '}';
    }
}
