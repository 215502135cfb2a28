/*
 * Exposes the signatures of one questionnaire. The constructor obtains the Questionnaires
 * repository, and init(questionnaireId) points the public signatures LiveData at that
 * questionnaire's signatures.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.entity.QuestionnaireSignature;
import app.evrinor.incase.repositories.Questionnaires;

import java.util.List;

public class QuestionnairePartySelectionViewModel extends AndroidViewModel {

    /**
     * Stays null until init is called, so it can be observed only afterwards.
     */
    public LiveData<List<QuestionnaireSignature>> signatures;
    private final Questionnaires questionnaireRepository;

    public QuestionnairePartySelectionViewModel(@NonNull Application application) {
        super(application);
        questionnaireRepository = Questionnaires.getInstance(application);
    }

    public void init(long questionnaireId) {
        signatures = questionnaireRepository.getQuestionnaireSignaturesLiveData(questionnaireId);
    }
}
