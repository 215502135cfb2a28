/*
 * Holds only the bulk deletes for the information and organisations tables, with no reads or
 * inserts.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface InformationDao {
    @Query("DELETE FROM information")
    void deleteAllInformation();

    @Query("DELETE FROM organisations")
    void deleteAllOrganisation();
}
