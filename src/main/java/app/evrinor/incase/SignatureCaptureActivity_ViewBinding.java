/*
 * Wires the signature screen's five views into the activity's fields and clears them again. The
 * one-argument constructor uses the window's decor view as the search root. Each lookup is
 * required, so a missing id or a view of the wrong type in the layout throws while binding. unbind
 * nulls the fields and can run only once.
 */
package app.evrinor.incase;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureCaptureActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null marks the bindings as already released
   * and makes a second unbind throw IllegalStateException.
   */
  private SignatureCaptureActivity target;

  @UiThread
  public SignatureCaptureActivity_ViewBinding(SignatureCaptureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureCaptureActivity_ViewBinding(SignatureCaptureActivity target, View source) {
    this.target = target;

    target.signButton = Utils.findRequiredViewAsType(source, R.id.btn_sign, "field 'signButton'", Button.class);
    target.signaturePad = Utils.findRequiredViewAsType(source, R.id.signaturepad, "field 'signaturePad'", SignaturePad.class);
    target.clearSignaturePad = Utils.findRequiredViewAsType(source, R.id.clear_signature_pad, "field 'clearSignaturePad'", ImageView.class);
    target.signProgressBar = Utils.findRequiredViewAsType(source, R.id.sign_progress_bar, "field 'signProgressBar'", ProgressBar.class);
    target.signAboveTextView = Utils.findRequiredViewAsType(source, R.id.tv_sign_above_here, "field 'signAboveTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SignatureCaptureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signButton = null;
    target.signaturePad = null;
    target.clearSignaturePad = null;
    target.signProgressBar = null;
    target.signAboveTextView = null;
  }
}
