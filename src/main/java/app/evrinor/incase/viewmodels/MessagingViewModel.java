/*
 * Lists the messages of one case. init(caseId) records the id, obtains the Users and Messaging
 * repositories and takes the case's message LiveData. refreshMessagingForCase passes an id and an
 * optional spinner straight to Messaging, and logMeOut passes straight to Users.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.entity.Message;
import app.evrinor.incase.repositories.Messaging;
import app.evrinor.incase.repositories.Users;

import java.util.List;

public class MessagingViewModel extends AndroidViewModel {
    private Messaging messaging;
    private LiveData<List<Message>> messageList;
    /**
     * Starts at -1 so that isInitialized can tell no case has been set; any id of 0 or more counts
     * as set.
     */
    private long caseId = -1;
    Users users;

    public MessagingViewModel(@NonNull Application application) {
        super(application);
    }

    public void init(final long caseId) {
        this.caseId = caseId;
        this.users = Users.getInstance(this.getApplication().getApplicationContext());
        this.messaging = Messaging.getInstance(this.getApplication().getApplicationContext());
        this.messageList = this.messaging.getCaseMessaging(caseId);
    }

    public boolean isInitialized() {
        return caseId > -1 || this.messaging != null;
    }


    public LiveData<List<Message>> getMessageList() {
        return this.messageList;
    }

    public void logMeOut() {
        this.users.logMeOut(true);
    }

    public void refreshMessagingForCase(long id, Dialog spinner) {
        this.messaging.refreshMessagingForCase(id, spinner);
    }
}
