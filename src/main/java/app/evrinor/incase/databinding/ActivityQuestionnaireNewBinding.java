/*
 * Binds the views of activity_questionnaire_new.xml to typed fields, as view binding would generate it.
 */
package app.evrinor.incase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import app.evrinor.incase.ui.LockableViewPager;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import app.evrinor.incase.R;

/**
 * Gives the questionnaire screen typed access to its pager, toolbar and action buttons.
 */
public final class ActivityQuestionnaireNewBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * The pager is the app's LockableViewPager, not the platform ViewPager, so code that uses this
     * field gets that class's methods.
     */
    @NonNull
    public final LockableViewPager questionnaireViewPager;

    @NonNull
    public final Button questionnaireSummarySignButton;

    @NonNull
    public final ImageView questionnaireBackButton;

    @NonNull
    public final ImageView questionnaireCloseImage;

    @NonNull
    public final TextView toolbarTitle;

    @NonNull
    public final Button questionInfoButton;

    @NonNull
    public final Button nfcVideoButton;

    /**
     * The ConstraintLayout that holds the screen's buttons.
     */
    @NonNull
    public final ConstraintLayout buttonsLayout;

    private ActivityQuestionnaireNewBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.questionnaireViewPager = rootView.findViewById(R.id.questionnaire_view_pager);
        this.questionnaireSummarySignButton = rootView.findViewById(R.id.questionnaire_summary_sign_button);
        this.questionnaireBackButton = rootView.findViewById(R.id.questionnaire_back_button);
        this.questionnaireCloseImage = rootView.findViewById(R.id.questionnaire_close_image);
        this.toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        this.questionInfoButton = rootView.findViewById(R.id.question_info_button);
        this.nfcVideoButton = rootView.findViewById(R.id.nfc_video_button);
        this.buttonsLayout = rootView.findViewById(R.id.buttons_layout);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same LinearLayout that inflate created. Pass it to setContentView before
        // using the fields.
        return rootView;
    }

    @NonNull
    public static ActivityQuestionnaireNewBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes are dropped. The cast requires the
        // layout's root to be a LinearLayout, otherwise it throws ClassCastException.
        return new ActivityQuestionnaireNewBinding((LinearLayout) inflater.inflate(R.layout.activity_questionnaire_new, null, false));
    }
}
