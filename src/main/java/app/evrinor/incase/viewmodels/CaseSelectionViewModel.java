/*
 * Backs the case-selection screen. It exposes every case from the DeskDrawer repository as
 * LiveData and asks that repository to refresh case data. For a chosen case id, it asks the
 * Processes and Messaging repositories to refresh that case's processes and messages.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.entity.Case;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.repositories.Processes;

import java.util.List;

public class CaseSelectionViewModel extends AndroidViewModel {

    private DeskDrawer deskDrawer;

    public CaseSelectionViewModel(@NonNull Application application) {
        super(application);
        this.deskDrawer = DeskDrawer.getInstance(getApplication());
    }

    public void init() {
    }

    public void refreshDataForCase() {
        // A null dialog is passed rather than a spinner, so this screen hands no progress view to
        // the repository refresh.
        deskDrawer.refreshCaseDataForUser(null);
    }

    public LiveData<List<Case>> getCaseList() {
        return deskDrawer.getAllCases();
    }

    public void initDataForCase(long caseId) {
        Processes processes = Processes.getInstance(getApplication().getApplicationContext());
        Messaging messaging = Messaging.getInstance(getApplication().getApplicationContext());
        // Both refreshes use the same case id, and the messaging refresh also receives null in
        // place of a spinner.
        processes.refreshProcessForCase(caseId);
        messaging.refreshMessagingForCase(caseId, null);
    }
}
