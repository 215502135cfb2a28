/*
 * Shows one case update and the documents attached to it. The constructor sets nothing up.
 * init(messageId) obtains the DeskDrawer and Documents repositories and a time formatter, then
 * setMessageId stores the id and refresh swaps in fresh LiveData for the update and its document
 * bundle. tidyDate turns a date into colloquial time-since text through that formatter.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.entity.CaseUpdate;
import app.evrinor.incase.database.entity.Document;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.Documents;
import app.evrinor.incase.utilities.SimpleColloquialTimeFormatting;

import java.util.Date;
import java.util.List;

public class MessageViewModel extends AndroidViewModel {
    public LiveData<CaseUpdate> selectedMessage;
    public LiveData<List<Document>> documentBundle;
    public SimpleColloquialTimeFormatting timeFormatting;
    private DeskDrawer deskDrawer;
    private Documents documents;
    private  long messageId;

    public MessageViewModel(@NonNull Application application) {
        super(application);
    }

    public boolean isInitialized() {
        // Becomes true once init has run, because deskDrawer is assigned there; a positive id
        // alone also counts.
        return messageId > 0 || deskDrawer != null;
    }

    public void init(long messageId) {
        this.deskDrawer = DeskDrawer.getInstance(this.getApplication().getApplicationContext());
        this.documents = Documents.getInstance(this.getApplication().getApplicationContext());
        this.timeFormatting = new SimpleColloquialTimeFormatting(this.getApplication().getApplicationContext());
        this.setMessageId(messageId);
    }

    /**
     * refresh reads both repositories, so init must have run before this is called directly.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
        this.refresh();
    }

    public String tidyDate(Date time) {
        return this.timeFormatting.niceTimeSince(time);
    }


    public void refresh() {
        this.selectedMessage = this.deskDrawer.getUpdate(this.messageId);
        this.documentBundle = this.documents.getDocumentsForUpdate(this.messageId);
    }
}
