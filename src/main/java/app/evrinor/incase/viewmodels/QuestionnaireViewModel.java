/*
 * Gathers questionnaire data around one update id. init stores the id and obtains DeskDrawer;
 * through setMessageId and refresh it loads the selected update and the questionnaire list, then
 * loads the questionnaire and its signatures with that same id. The question list and the
 * per-update questionnaire list are fetched anew on each getter call rather than at init.
 */
package app.evrinor.incase.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.database.entity.CaseUpdate;
import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.database.entity.QuestionnaireSignature;
import app.evrinor.incase.database.entity.Questionnaires;
import app.evrinor.incase.repositories.DeskDrawer;

import java.util.List;

public class QuestionnaireViewModel extends AndroidViewModel {
    public LiveData<CaseUpdate> selectedMessage;
    private DeskDrawer deskDrawer;
    private  long messageId;
    private LiveData<List<Questionnaires>> questionnaireList;
    private LiveData<List<Questionnaires>> questionnaireListForUpdate;
    private LiveData<List<Question>> questionList;
    private LiveData<Questionnaires> questionnaireLiveData;
    private LiveData<List<QuestionnaireSignature>> questionnaireSignaturesLiveData;

    public QuestionnaireViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * deskDrawer has to be assigned before setMessageId, because refresh reads it; messageId is
     * set here and set again inside setMessageId.
     */
    public void init(final long messageId) {
        this.messageId = messageId;
        this.deskDrawer = DeskDrawer.getInstance(this.getApplication().getApplicationContext());
        this.setMessageId(messageId);
        this.questionnaireLiveData = deskDrawer.getQuestionnaireById(messageId);
        this.questionnaireSignaturesLiveData = deskDrawer.getQuestionnaireSignatures(messageId);
    }

    public boolean isInitialized() {
        return messageId > 0 || deskDrawer != null;
    }

    public LiveData<List<Questionnaires>> getQuestionnaireList() {
        return this.questionnaireList;
    }

    /**
     * Each call asks the drawer for a new LiveData and overwrites the field, and observers on an
     * earlier result are not moved to the new one.
     */
    public LiveData<List<Question>> getQuestionList() {
        questionList = deskDrawer.getQuestionList(this.messageId);
        return questionList;
    }

    public LiveData<Questionnaires> getQuestionnaireLiveData() {
        return questionnaireLiveData;
    }

    public LiveData<List<Questionnaires>> getQuestionnaireListForUpdate(long caseId) {
        questionnaireListForUpdate = deskDrawer.getQuestionnairesListForUpdate(caseId);
        return questionnaireListForUpdate;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
        this.refresh();
    }


    private void refresh() {
        this.selectedMessage = this.deskDrawer.getUpdate(this.messageId);
        // This list does not depend on messageId; only the selected update does.
        this.questionnaireList = this.deskDrawer.getQuestionnairesList();
    }


    public LiveData<List<QuestionnaireSignature>> getQuestionnaireSignaturesLiveData() {
        return questionnaireSignaturesLiveData;
    }
}
