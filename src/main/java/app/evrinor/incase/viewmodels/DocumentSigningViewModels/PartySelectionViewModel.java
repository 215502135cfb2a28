/*
 * Exposes the live list of signature records that the shared Signatories repository holds for one
 * document.
 */
package app.evrinor.incase.viewmodels.DocumentSigningViewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.entity.DocumentSignature;
import app.evrinor.incase.repositories.Signatories;

import java.util.List;

public class PartySelectionViewModel extends AndroidViewModel {
    public LiveData<List<DocumentSignature>> parties;
    private final Signatories signatories;

    public PartySelectionViewModel(Application application) {
        super(application);
        signatories = Signatories.getInstance(application);
    }

    /**
     * Call this before observing parties, because the field is null until then. A later call
     * installs a new LiveData that existing observers never see.
     */
    public void init(long documentIdentifier) {
        parties = signatories.getSignatoriesForDocument(documentIdentifier);
    }
}
