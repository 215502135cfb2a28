/*
 * A phone number, checked with libphonenumber (UK numbers may be written without +44) and sent in
 * E.164 form; a number that is not valid stays on the page with an error.
 */
package app.evrinor.incase.ui.questiontypes;

import android.widget.Button;
import android.widget.ProgressBar;

import app.evrinor.incase.database.entity.Question;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberFragment extends QuestionFragment {

    public static PhoneNumberFragment newInstance(Question question) {
        return withQuestion(new PhoneNumberFragment(), question);
    }

    @Override
    protected void onNext(ProgressBar progressBar, Button next) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(answer.getText().toString(), "GB");
            if (phoneUtil.isValidNumber(number)) {
                answer.setText(phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164));
                super.onNext(progressBar, next);
                return;
            }
        } catch (NumberParseException ignored) {
            // shown as an invalid number below
        }
        answer.setError("Please enter a valid phone number");
    }
}
