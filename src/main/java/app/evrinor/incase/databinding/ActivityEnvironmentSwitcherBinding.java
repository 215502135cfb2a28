/*
 * Binds the views of the environment switcher layout to typed fields, so callers need no lookups
 * of their own. Either inflate method builds the layout and passes its root to bind. bind finds
 * each of the eleven required children by id and constructs the binding only when all are present;
 * otherwise it throws, naming the missing id. All view fields are final and set once in the
 * private constructor, so a binding exists only when every view was found.
 */
package app.evrinor.incase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.evrinor.incase.R;
import app.evrinor.incase.ui.CapitalisedTitleView;

import com.google.android.material.appbar.AppBarLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

public final class ActivityEnvironmentSwitcherBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot; bind casts the view it is given to this type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RadioButton devButton;

  @NonNull
  public final Button envSaveButton;

  @NonNull
  public final LinearLayout environmentLayout;

  @NonNull
  public final EditText identifierEt;

  @NonNull
  public final EditText identifierInt;

  @NonNull
  public final CapitalisedTitleView informationToolbarTitle;


  @NonNull
  public final Toolbar messageToolbar;

  @NonNull
  public final RadioButton productionButton;

  @NonNull
  public final SegmentedGroup segmented2;

  @NonNull
  public final RadioButton stagingButton;

  private ActivityEnvironmentSwitcherBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull RadioButton devButton,
      @NonNull Button envSaveButton, @NonNull LinearLayout environmentLayout,
      @NonNull EditText identifierEt, @NonNull EditText identifierInt,
      @NonNull CapitalisedTitleView informationToolbarTitle,
      @NonNull Toolbar messageToolbar, @NonNull RadioButton productionButton,
      @NonNull SegmentedGroup segmented2, @NonNull RadioButton stagingButton) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.devButton = devButton;
    this.envSaveButton = envSaveButton;
    this.environmentLayout = environmentLayout;
    this.identifierEt = identifierEt;
    this.identifierInt = identifierInt;
    this.informationToolbarTitle = informationToolbarTitle;
    this.messageToolbar = messageToolbar;
    this.productionButton = productionButton;
    this.segmented2 = segmented2;
    this.stagingButton = stagingButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnvironmentSwitcherBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout without a parent and without attaching it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnvironmentSwitcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, then adds the root itself, so the
    // returned root is the layout's own view rather than the parent. A true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_environment_switcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnvironmentSwitcherBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Labelled block: every failed lookup breaks out to the throw below, while a full set of views
    // returns from inside it.
    missingId: {
      // Lookups run in this order, so when several views are absent, the first one in this
      // sequence is the one reported.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.dev_button;
      RadioButton devButton = ViewBindings.findChildViewById(rootView, id);
      if (devButton == null) {
        break missingId;
      }

      id = R.id.env_save_button;
      Button envSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (envSaveButton == null) {
        break missingId;
      }

      id = R.id.environment_layout;
      LinearLayout environmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (environmentLayout == null) {
        break missingId;
      }

      id = R.id.identifier_et;
      EditText identifierEt = ViewBindings.findChildViewById(rootView, id);
      if (identifierEt == null) {
        break missingId;
      }

      id = R.id.identifier_int;
      EditText identifierInt = ViewBindings.findChildViewById(rootView, id);
      if (identifierInt == null) {
        break missingId;
      }

      id = R.id.information_toolbar_title;
      CapitalisedTitleView informationToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (informationToolbarTitle == null) {
        break missingId;
      }


      id = R.id.message_toolbar;
      Toolbar messageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (messageToolbar == null) {
        break missingId;
      }

      id = R.id.production_button;
      RadioButton productionButton = ViewBindings.findChildViewById(rootView, id);
      if (productionButton == null) {
        break missingId;
      }

      id = R.id.segmented2;
      SegmentedGroup segmented2 = ViewBindings.findChildViewById(rootView, id);
      if (segmented2 == null) {
        break missingId;
      }

      id = R.id.staging_button;
      RadioButton stagingButton = ViewBindings.findChildViewById(rootView, id);
      if (stagingButton == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, otherwise this cast throws ClassCastException.
      return new ActivityEnvironmentSwitcherBinding((ConstraintLayout) rootView, appBarLayout,
          devButton, envSaveButton, environmentLayout, identifierEt, identifierInt,
          informationToolbarTitle, messageToolbar, productionButton, segmented2, stagingButton);
    }
    // id still holds the last id tried, which is the one that failed; getResourceName turns it
    // into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
