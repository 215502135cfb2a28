/*
 * Room entity holding one signed-in user's id, email and token as plain public fields.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `LoginCredentials` table.
 */
@Entity(tableName = "LoginCredentials")
public class LoginCredentials {
    @PrimaryKey
    public int id;
    public String email;
    /**
     * Can be set to null by LoginCredentialsDao.deleteToken while the row remains.
     */
    public String token;

    public LoginCredentials() {
    }

    @Ignore
    public LoginCredentials(int id, String email, String token) {
        this.id = id;
        this.email = email;
        this.token = token;
    }
}
