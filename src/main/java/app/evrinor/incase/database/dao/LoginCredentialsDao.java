/*
 * Keeps at most the rows of one small credentials table and exposes them whole. Both reads select
 * every row with no WHERE clause, so Room returns the first row it reads, or null when the table
 * is empty.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import androidx.room.Delete;
import androidx.room.Update;

import app.evrinor.incase.database.entity.LoginCredentials;

/**
 * The signed-in user's id, email and token. The implementation is the hand-kept
 * LoginCredentialsDao_Impl.
 */
@Dao
public interface LoginCredentialsDao {
    /**
     * REPLACE keys on the int id, so inserting with the same id overwrites the stored email and
     * token.
     */
    @Insert(onConflict = REPLACE)
    void insert(LoginCredentials credentials);

    @Delete
    void delete(LoginCredentials... credential);

    @Update
    void update(LoginCredentials... credentials);

    @Query("delete from logincredentials")
    void deleteAll();

    /**
     * Blanks the token but keeps the row, so the email stays on record after the token is removed.
     */
    @Query("UPDATE `logincredentials` SET token=NULL WHERE email = :email")
    void deleteToken(String email);

    @Query("select * from logincredentials")
    LiveData<LoginCredentials> getLoginCredentials();

    @Query("select * from logincredentials")
    LoginCredentials getLoginCredentialsSync();
}
