package app.evrinor.incase.viewmodels;

import android.app.Application;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.entity.Case;
import app.evrinor.incase.database.entity.CaseUpdate;
import app.evrinor.incase.database.entity.Steps;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.repositories.Processes;
import app.evrinor.incase.repositories.Users;

import java.util.List;

public class HomeViewModel extends AndroidViewModel {
    public LiveData<Case> aCase;
    public LiveData<List<CaseUpdate>> updates;
    public LiveData<List<CaseUpdate>> todos;
    public LiveData<List<CaseUpdate>> completed;
    private LiveData<List<Steps>> allStepsForCase;
    /**
     * Comes from the drawer and counts outstanding updates across cases other than the id passed
     * to init.
     */
    private LiveData<Integer> sumOfOutstandingUpdates;

    private Processes processes;
    private Messaging messaging;
    private DeskDrawer drawer;
    private Users users;


    public HomeViewModel(@NonNull Application application) {
        super(application);
        this.users = Users.getInstance(application.getApplicationContext());
        this.drawer = DeskDrawer.getInstance(application.getApplicationContext());

        // for refreshing process and messaging
        this.processes = Processes.getInstance(application.getApplicationContext());
        this.messaging = Messaging.getInstance(application.getApplicationContext());

    }

    /**
     * Each call replaces every LiveData field, so observers attached before a second init keep
     * watching the earlier case's data.
     */
    public void init(long id) {

        this.aCase = drawer.getCase(id);
        this.updates = drawer.getUpdatesForCase(id);
        this.todos = drawer.getTodosForCase(id);
        this.completed = drawer.getCompletedForCase(id);
        this.allStepsForCase = this.processes.getAllProcessStepsForCase(id);
        this.sumOfOutstandingUpdates = drawer.getSumOfOutstandingCasesApartFromCurrentCase(id);

    }

    public LiveData<Integer> getSumOfOutstandingUpdates() {
        return this.sumOfOutstandingUpdates;
    }

    public boolean isInitialized() {
        return this.todos != null;
    }

    public void refreshCaseData(long id, Dialog spinner) {
        // Only the case-data refresh receives the caller's spinner; the case-list refresh and the
        // messaging refresh are given null.
        this.drawer.refreshCasesForUser(null);
        this.drawer.refreshCaseDataForUser(spinner);

        this.processes.refreshProcessForCase(id);
        this.messaging.refreshMessagingForCase(id, null);
    }

    public void logMeOut() {
        this.users.logMeOut(true);
    }

    public LiveData<List<Steps>> getAllProcessStepsForCase() {
        return allStepsForCase;
    }
}
