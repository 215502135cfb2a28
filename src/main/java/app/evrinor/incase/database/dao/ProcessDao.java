/*
 * Declares the Room queries for processes and their steps, keyed by case and process ids. Several
 * step queries agree that a step counts as visible only when `active=1` and `status=1`. Read
 * tracking is kept in `read_at`, which is null until a step is seen. The counting, listing and
 * bulk-marking queries therefore move together: after `updateReadAtForAllActiveProcessSteps`,
 * `countNotReadedSteps` for that process returns 0.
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

import app.evrinor.incase.apimodel.Processes.Step;
import app.evrinor.incase.database.entity.Process;
import app.evrinor.incase.database.entity.Steps;

import java.util.Date;
import java.util.List;

@Dao
public interface ProcessDao {

    @Insert(onConflict = REPLACE)
    void insert(Process process);

    @Insert(onConflict = REPLACE)
    void insert(Steps steps);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(Process... processes);

    @Delete
    void delete(Process... processes);

    @Query("delete from processes")
    void deleteAll();

    /**
     * Covers every process across all cases, ordered by `position`.
     */
    @Query("select * from processes order by position")
    LiveData<List<Process>> getAllProcesses();

    @Query("select * from processes WHERE case_id=:caseId")
    LiveData<List<Process>> getCaseProcesses(long caseId);

    @Query("select * from processes WHERE case_id=:caseId")
    List<Process> getSyncProcessList(long caseId);

    @Query("SELECT * FROM processes WHERE id=:processId")
    Process getSyncProcess(long processId);

    /**
     * Excludes steps flagged `reset`, ordered by `jsonapi_key` compared as text.
     */
    @Query("SELECT * FROM steps WHERE process_id=:processId AND reset=0 ORDER BY jsonapi_key")
    List<Steps> getAllSyncProcessStepsForCase(long processId);

    @Query("SELECT * FROM steps WHERE process_id=:processId AND active=1 AND status=1")
    LiveData<List<Steps>> getAllActiveProcessStepsForCase(long processId);

    /**
     * Counts visible steps that are still unread. For example, with 5 active status-1 steps of
     * which 2 have `read_at` set, it returns 3.
     */
    @Query("SELECT COUNT(*) FROM steps WHERE process_id=:processId AND active=1 AND read_at IS NULL AND status=1")
    long countNotReadedSteps(long processId);

    @Query("UPDATE steps SET read_at=:readAt WHERE jsonapi_key=:jsonApiKey")
    void updateReadAtForProcessStep(String jsonApiKey, Date readAt);

    @Query("UPDATE processes SET updated_at=:updatedAt WHERE id=:processId")
    void updateProcessUpdatedAt(Date updatedAt, long processId);

    @Query("SELECT * FROM steps WHERE process_id=:processId")
    List<Step> getSyncStepsForProcess(long processId);

    @Query("SELECT * FROM steps WHERE process_id=:processId AND active=1 AND status=1 AND read_at IS NULL")
    List<Steps> getAllSyncActiveButNotReadSteps(long processId);

    /**
     * Marks every visible step of the process with the same time, including steps that already had
     * a `read_at`.
     */
    @Query("UPDATE steps SET read_at=:readAt WHERE process_id=:processId AND active=1 AND status=1")
    void updateReadAtForAllActiveProcessSteps(Date readAt, long processId);

    @Query("DELETE FROM steps")
    void deleteAllSteps();

    /**
     * Removes only the steps of one process and leaves the process row itself. `deleteProcess`
     * removes the process row.
     */
    @Query("DELETE FROM steps WHERE process_id=:processId")
    void deleteAllStepsForProcess(long processId);

    @Query("DELETE FROM processes WHERE id=:processId")
    void deleteProcess(long processId);

    /**
     * Yields at most one row: the process's visible read step with the most recent `read_at`.
     */
    @Query("select * from steps WHERE active=1 AND status=1 AND process_id=:processId AND read_at IS NOT NULL order by IFNULL(read_at, '00:00') desc limit 1")
    LiveData<List<Steps>> getReadAtActiveSteps(long processId);


    @Query("SELECT * FROM steps WHERE case_id=:caseId")
    LiveData<List<Steps>> getAllProcessStepsForCase(long caseId);
}
