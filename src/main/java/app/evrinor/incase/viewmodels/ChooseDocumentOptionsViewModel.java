/*
 * Holds the document options for one step. The constructor obtains the repository, and
 * init(stepId) replaces the public options LiveData with the repository's options for that step.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.entity.DocumentOption;
import app.evrinor.incase.repositories.DocumentOptions;

import java.util.List;

public class ChooseDocumentOptionsViewModel extends AndroidViewModel {
    /**
     * Stays null until init runs, so observers can be attached only after init.
     */
    public LiveData<List<DocumentOption>> options;
    private final DocumentOptions documentOptions;


    public ChooseDocumentOptionsViewModel(@NonNull Application application) {
        super(application);
        this.documentOptions = DocumentOptions.getInstance(application);

    }

    public void init(long stepId) {
        options = documentOptions.getOptionsForDocument(stepId);
    }
}
