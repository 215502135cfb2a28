/*
 * Presents the processes of one case and, separately, the active steps read at a given update.
 * init(caseId) stores the id, obtains Users and Processes, and loads the process list.
 * initListOfSteps needs the Processes repository that init assigns, so it must follow init, and it
 * fills the LiveData returned by getReadAtActiveSteps.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.entity.Process;
import app.evrinor.incase.database.entity.Steps;
import app.evrinor.incase.repositories.Processes;
import app.evrinor.incase.repositories.Users;

import java.util.List;

public class ProcessViewModel extends AndroidViewModel {
    private Processes processes;
    private LiveData<List<Process>> processList;
    private  long caseId = -1;
    /**
     * Stays null until initListOfSteps runs; each call replaces it with a new LiveData for the
     * given update and process ids.
     */
    public LiveData<List<Steps>> stepsReadAt;
    private Users users;

    public ProcessViewModel(@NonNull Application application) {
        super(application);
    }

    public void init(final long caseId) {
        this.caseId = caseId;
        this.users = Users.getInstance(this.getApplication().getApplicationContext());
        this.processes = Processes.getInstance(this.getApplication().getApplicationContext());
        this.processList = this.processes.getCaseProcesses(caseId);
    }

    public boolean isInitialized() {
        return caseId > -1 || this.processes != null;
    }


    public LiveData<List<Process>> getProcessList() {
        return this.processList;
    }

    public LiveData<List<Steps>> getReadAtActiveSteps() {
        return stepsReadAt;
    }

    public void initListOfSteps(long updateId, long processId) {
        stepsReadAt = this.processes.getReadAtActiveSteps(updateId, processId);
    }

    public void logMeOut() {
        this.users.logMeOut(true);
    }
}
