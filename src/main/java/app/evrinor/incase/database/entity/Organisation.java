/*
 * Room entity mapping an organisation id to its name; InformationDao clears the whole table.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `organisations` table.
 */
@Entity(tableName = "organisations")
public class Organisation {
    @PrimaryKey
    public long id;
    public String name;
}
