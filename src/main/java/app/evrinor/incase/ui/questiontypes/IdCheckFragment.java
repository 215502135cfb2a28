/*
 * The ID check question. The identity-verification SDK is an outside service that is not part of
 * this build: openSumSubSDK creates the applicant and its access token on the backend and shows
 * the applicant's state, which is where the SDK would take over.
 */
package app.evrinor.incase.ui.questiontypes;

import android.widget.Toast;

import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.helpers.IdApplicantHelper;

public class IdCheckFragment extends QuestionFragment {

    private long questionnaireId;

    public static IdCheckFragment newInstance(long questionnaireId, Question question) {
        IdCheckFragment fragment = withQuestion(new IdCheckFragment(), question);
        fragment.questionnaireId = questionnaireId;
        return fragment;
    }

    public void openSumSubSDK() {
        IdApplicantHelper.createApplicant(requireContext(), questionnaireId, () ->
                Toast.makeText(requireContext(), "ID check started", Toast.LENGTH_SHORT).show());
    }
}
