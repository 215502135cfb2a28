/*
 * Reads and writes case updates for one case at a time. The list queries return LiveData that Room
 * re-runs when case_updates changes, and each list is sorted newest updated_at first.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.evrinor.incase.database.entity.CaseUpdate;

import java.util.List;

@Dao
public interface CaseUpdateDao {
    /**
     * REPLACE means a row with an existing id is deleted and inserted again, so a re-sent update
     * overwrites the stored one.
     */
    @Insert(onConflict = REPLACE)
    void insert(CaseUpdate update);

    @Query("DELETE FROM case_updates")
    void deleteAll();

    @Query("SELECT * FROM case_updates WHERE id=:id")
    LiveData<CaseUpdate> getUpdate(long id);

    @Query("SELECT * FROM case_updates WHERE case_id=:caseId ORDER BY updated_at DESC")
    LiveData<List<CaseUpdate>> getUpdatesForCase(long caseId);

    /**
     * completed holds 0 or 1. This query keeps the open items (0), and getCompletedForCase keeps
     * the finished ones (1).
     */
    @Query("SELECT * FROM case_updates WHERE case_id=:caseId AND completed=0 ORDER BY updated_at DESC")
    LiveData<List<CaseUpdate>> getTodosForCase(long caseId);

    @Query("SELECT * FROM case_updates WHERE case_id=:caseId AND completed=1 ORDER BY updated_at DESC")
    LiveData<List<CaseUpdate>> getCompletedForCase(long caseId);
}
