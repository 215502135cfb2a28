/*
 * Declares case and organisation storage: inserts that return a long, batch update and delete,
 * observable LiveData queries alongside a synchronous case list, and bulk or by-id deletion.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import app.evrinor.incase.database.entity.Case;
import app.evrinor.incase.database.entity.Organisation;

import java.util.List;

@Dao
public interface CaseDao {
    @Insert(onConflict = REPLACE)
    long insert(Case kase);

    @Insert(onConflict = REPLACE)
    long insert(Organisation organisation);

    @Update
    void update(Case... cases);

    @Delete
    void delete(Case... cases);

    @Query("DELETE FROM cases")
    void deleteAll();

    @Query("SELECT * FROM cases ORDER BY id")
    LiveData<List<Case>> getAllCases();

    @Query("SELECT * FROM cases ORDER BY id")
    List<Case> getAllCasesSync();

    @Query("SELECT * FROM cases WHERE id=:id")
    LiveData<Case> getCase(long id);

    @Query("SELECT IFNULL(SUM(outstanding), 0) FROM cases WHERE id!=:caseId")
    LiveData<Integer> getSumOfOutstandingCasesApartFromCurrentCase(long caseId);

    @Query("DELETE FROM cases WHERE id=:caseId")
    void deleteCaseById(long caseId);

    @Query("DELETE FROM organisations")
    void deleteAllOrganisations();
}
