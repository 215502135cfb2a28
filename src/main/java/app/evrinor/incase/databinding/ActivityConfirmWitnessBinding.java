/*
 * Binds the views of activity_confirm_witness.xml to typed fields, as view binding would generate it.
 */
package app.evrinor.incase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import app.evrinor.incase.R;

/**
 * Holds the root view and one button of the confirm-witness screen.
 */
public final class ActivityConfirmWitnessBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button confirmWitnessNextButton;

    private ActivityConfirmWitnessBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.confirmWitnessNextButton = rootView.findViewById(R.id.confirm_witness_next_button);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // The returned view is what the activity passes to setContentView.
        return rootView;
    }

    @NonNull
    public static ActivityConfirmWitnessBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent means the root's layout_ attributes are not applied. The cast
        // throws ClassCastException if the layout's root is not a LinearLayout.
        return new ActivityConfirmWitnessBinding((LinearLayout) inflater.inflate(R.layout.activity_confirm_witness, null, false));
    }
}
