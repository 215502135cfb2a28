package app.evrinor.incase.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room row of the `information` table: an information text that the backend sends for a case.
 */
@Entity(tableName = "information")
public class Information {
    @PrimaryKey
    public long id;
    public String text;
}
