/*
 * Binds the views of activity_witness_details.xml to typed fields, as view binding would generate it.
 */
package app.evrinor.incase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.google.android.material.textfield.TextInputEditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import app.evrinor.incase.R;

/**
 * Gives the witness-details form typed access to its three text inputs, a progress bar and a next
 * button.
 */
public final class ActivityWitnessDetailsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * TextInputEditText fields return their text through getText(), which yields an Editable, not
     * a String.
     */
    @NonNull
    public final TextInputEditText witnessNameEt;

    @NonNull
    public final TextInputEditText witnessEmailEt;

    @NonNull
    public final TextInputEditText witnessPhoneEt;

    @NonNull
    public final ProgressBar sendProgressBar;

    @NonNull
    public final Button witnessDetailsNextBtn;

    private ActivityWitnessDetailsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.witnessNameEt = rootView.findViewById(R.id.witness_name_et);
        this.witnessEmailEt = rootView.findViewById(R.id.witness_email_et);
        this.witnessPhoneEt = rootView.findViewById(R.id.witness_phone_et);
        this.sendProgressBar = rootView.findViewById(R.id.send_progress_bar);
        this.witnessDetailsNextBtn = rootView.findViewById(R.id.witness_details_next_btn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout created by inflate.
        return rootView;
    }

    @NonNull
    public static ActivityWitnessDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout_ attributes are ignored. The cast throws
        // if the root element is not a LinearLayout.
        return new ActivityWitnessDetailsBinding((LinearLayout) inflater.inflate(R.layout.activity_witness_details, null, false));
    }
}
