/*
 * Declares case and organisation storage: inserts that return a long, batch update and delete,
 * observable LiveData queries alongside a synchronous case list, and bulk or by-id deletion.
 */
package app.evrinor.incase.database.dao;

import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.entity.Case;
import app.evrinor.incase.database.entity.Organisation;

import java.util.List;

public interface CaseDao {
    long insert(Case kase);

    long insert(Organisation organisation);

    void update(Case... cases);

    void delete(Case... cases);

    void deleteAll();

    LiveData<List<Case>> getAllCases();

    List<Case> getAllCasesSync();

    LiveData<Case> getCase(long id);

    LiveData<Integer> getSumOfOutstandingCasesApartFromCurrentCase(long caseId);

    void deleteCaseById(long caseId);

    void deleteAllOrganisations();
}
