/*
 * Declares the Room queries for messages, their attachments and messaging users. Room provides the
 * implementation at build time. Inserts replace rows with conflicting keys. Reads come in LiveData
 * forms that refresh on table changes and `Sync` forms that block the calling thread.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.evrinor.incase.database.entity.Attachment;
import app.evrinor.incase.database.entity.Message;
import app.evrinor.incase.database.entity.MessagingUser;

import java.util.Date;
import java.util.List;

@Dao
public interface MessagesDao {

    @Insert(onConflict = REPLACE)
    void insert(Message message);

    @Insert(onConflict = REPLACE)
    void insert(Attachment attachment);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(Message... messages);

    @Delete
    void delete(Message... messages);

    @Query("delete from messages")
    void deleteAll();

    /**
     * Newest first and capped at 100. For example, a case with 150 messages yields the 100 most
     * recent, with the oldest 50 left out.
     */
    @Query("select * from messages where case_id=:caseId order by inserted_at desc limit 100")
    LiveData<List<Message>> getCaseMessages(long caseId);

    /**
     * Same query as the LiveData version, but it runs once and returns immediately on the calling
     * thread.
     */
    @Query("select * from messages where case_id=:caseId order by inserted_at desc limit 100")
    List<Message> getSyncCaseMessages(long caseId);

    /**
     * Covers every case, oldest first and with no row limit.
     */
    @Query("select * from messages order by inserted_at")
    LiveData<List<Message>> getAllMessages();

    @Query("UPDATE attachments SET file_path=:filePath WHERE id=:attachmentId")
    void updateFilePath(long attachmentId, String filePath);

    @Query("SELECT * FROM attachments WHERE message_id=:messageId")
    List<Attachment> getSyncMessageAttachment(long messageId);

    @Query("SELECT * FROM messages WHERE id=:messageId")
    Message getSyncMessage(long messageId);

    /**
     * Stores the read time for a single message. The rows of the other tables are left unchanged.
     */
    @Query("UPDATE messages SET read_at=:readAt WHERE id=:messageId")
    void updateReadAt(Date readAt, long messageId);

    @Query("DELETE FROM attachments")
    void deleteAllAttachments();

    @Query("DELETE FROM messaging_users")
    void deleteAllMessagingUsers();

    @Insert(onConflict = REPLACE)
    void insert(MessagingUser user);

    @Query("SELECT * FROM messaging_users WHERE id=:userId")
    MessagingUser getSyncMessageUser(long userId);

}
