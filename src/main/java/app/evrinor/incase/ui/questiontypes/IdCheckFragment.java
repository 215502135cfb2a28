/*
 * The ID check question: Start runs openSumSubSDK, which creates the applicant and its access
 * token on the backend and opens the identity verification with that token (the stand-in in
 * stubs/ for the outside SDK). Once the check is submitted the case data is refreshed, so the
 * question reads as started and completed.
 */
package app.evrinor.incase.ui.questiontypes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.evrinor.incase.R;
import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.helpers.IdApplicantHelper;
import app.evrinor.incase.networking.NetworkConfiguration;
import app.evrinor.incase.repositories.DeskDrawer;
import app.evrinor.incase.repositories.IdCheckManager;

import idverification.IdentityVerificationStandIn;

public class IdCheckFragment extends QuestionFragment {

    private long questionnaireId;

    public static IdCheckFragment newInstance(long questionnaireId, Question question) {
        IdCheckFragment fragment = withQuestion(new IdCheckFragment(), question);
        fragment.questionnaireId = questionnaireId;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        answer.setVisibility(View.GONE);
        layout.getChildAt(layout.getChildCount() - 1).setVisibility(View.GONE);
        Button start = new Button(inflater.getContext());
        start.setText(R.string.start_id_check);
        start.setOnClickListener(v -> openSumSubSDK());
        layout.addView(start, layout.indexOfChild(answer));
        return layout;
    }

    public void openSumSubSDK() {
        IdApplicantHelper.createApplicant(requireContext(), questionnaireId, () ->
                IdentityVerificationStandIn.open(requireActivity(), NetworkConfiguration.INCASE_API_BASEURL,
                        IdCheckManager.getInstance().getToken(), () -> {
                            Toast.makeText(requireContext(), "ID check submitted", Toast.LENGTH_SHORT).show();
                            DeskDrawer.getInstance(requireContext()).refreshCaseData();
                        }));
    }
}
