/*
 * Binds R.layout.activity_account_delete: inflate loads the layout, and bind pulls out the
 * toolbar, delete button, password edit text, its TextInputLayout and the error text by ID, then
 * hands them back with the LinearLayout root. Lookups run in a fixed order and stop at the first
 * view not found, which becomes a NullPointerException naming that ID. Instances exist only
 * through bind and every field is final, so callers never see a half-filled binding.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obdelia.reader.R;

public final class ActivityAccountDeleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appBar;

  @NonNull
  public final MaterialButton buttonDelete;

  @NonNull
  public final TextInputEditText edittextUserPassword;

  @NonNull
  public final TextInputLayout textinputUserPassword;

  @NonNull
  public final TextView textviewError;

  private ActivityAccountDeleteBinding(@NonNull LinearLayout rootView, @NonNull Toolbar appBar,
      @NonNull MaterialButton buttonDelete, @NonNull TextInputEditText edittextUserPassword,
      @NonNull TextInputLayout textinputUserPassword, @NonNull TextView textviewError) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.buttonDelete = buttonDelete;
    this.edittextUserPassword = edittextUserPassword;
    this.textinputUserPassword = textinputUserPassword;
    this.textviewError = textviewError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent and false leaves the root detached, with its layout attributes not matched
    // to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_account_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountDeleteBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its ID for the error message.
    int id;
    missingId: {
      Toolbar appBar = ViewBindings.findChildViewById(rootView, R.id.app_bar);
      if (appBar == null) {
        id = R.id.app_bar;
        break missingId;
      }

      MaterialButton buttonDelete = ViewBindings.findChildViewById(rootView, R.id.button_delete);
      // Example: if both button_delete and textview_error are absent, the search breaks here at
      // button_delete, so only that ID appears in the message and the later IDs are never
      // searched.
      if (buttonDelete == null) {
        id = R.id.button_delete;
        break missingId;
      }

      // The edit text and its TextInputLayout are found separately by their own IDs; bind does not
      // check that one sits inside the other.
      TextInputEditText edittextUserPassword = ViewBindings.findChildViewById(rootView, R.id.edittext_user_password);
      if (edittextUserPassword == null) {
        id = R.id.edittext_user_password;
        break missingId;
      }

      TextInputLayout textinputUserPassword = ViewBindings.findChildViewById(rootView, R.id.textinput_user_password);
      if (textinputUserPassword == null) {
        id = R.id.textinput_user_password;
        break missingId;
      }

      TextView textviewError = ViewBindings.findChildViewById(rootView, R.id.textview_error);
      if (textviewError == null) {
        id = R.id.textview_error;
        break missingId;
      }

      return new ActivityAccountDeleteBinding((LinearLayout) rootView, appBar, buttonDelete,
          edittextUserPassword, textinputUserPassword, textviewError);
    }
    // Java only allows reading id here because every break out of the block assigns it first; a
    // complete search returns inside the block and never reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
