/*
 * Room entity for one message in a case, with its sender id and the times it was inserted and
 * read.
 */
package app.evrinor.incase.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room row of the `messages` table.
 */
@Entity(tableName = "messages")
public class Message {
    @PrimaryKey
    public long id;
    @ColumnInfo(name = "case_id")
    public long caseId;
    public String body;
    @ColumnInfo(name = "sender_id")
    public long senderId;
    /**
     * Both Date columns are stored as epoch milliseconds; readAt stays null until set.
     */
    @ColumnInfo(name = "inserted_at")
    public Date insertedAt;
    @ColumnInfo(name = "read_at")
    public Date readAt;
}
