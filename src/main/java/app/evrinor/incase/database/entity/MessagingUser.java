/*
 * Room entity mapping a messaging user's numeric id to a display name.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `messaging_users` table.
 */
@Entity(tableName = "messaging_users")
public class MessagingUser {
    /**
     * The key is supplied by the caller rather than generated.
     */
    @PrimaryKey
    public long id;
    public String name;
}
