/*
 * Binds R.layout.activity_account_user_email: inflate creates the views, and bind fetches the
 * toolbar, save button, two TextInputEditText fields, their two TextInputLayout wrappers and an
 * error text view, returning them with the LinearLayout root. Both inflate overloads end in bind,
 * and bind can also wrap a tree inflated by other means. Seven lookups run in order and stop at
 * the first absent ID, which becomes a NullPointerException; otherwise every field is set once and
 * never changes.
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

public final class ActivityAccountUserEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appBar;

  @NonNull
  public final MaterialButton buttonSave;

  @NonNull
  public final TextInputEditText edittextUserEmail;

  /**
   * Uses the same ID, edittext_user_password, as the deletion screen's binding; each class
   * searches only under its own root, so the shared ID does not clash.
   */
  @NonNull
  public final TextInputEditText edittextUserPassword;

  @NonNull
  public final TextInputLayout textinputUserEmail;

  @NonNull
  public final TextInputLayout textinputUserPassword;

  @NonNull
  public final TextView textviewError;

  private ActivityAccountUserEmailBinding(@NonNull LinearLayout rootView, @NonNull Toolbar appBar,
      @NonNull MaterialButton buttonSave, @NonNull TextInputEditText edittextUserEmail,
      @NonNull TextInputEditText edittextUserPassword, @NonNull TextInputLayout textinputUserEmail,
      @NonNull TextInputLayout textinputUserPassword, @NonNull TextView textviewError) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.buttonSave = buttonSave;
    this.edittextUserEmail = edittextUserEmail;
    this.edittextUserPassword = edittextUserPassword;
    this.textinputUserEmail = textinputUserEmail;
    this.textinputUserPassword = textinputUserPassword;
    this.textviewError = textviewError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountUserEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountUserEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater hands back the new root rather than parent, which is
    // what bind must receive.
    View root = inflater.inflate(R.layout.activity_account_user_email, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with null, this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountUserEmailBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its ID for the error message.
    int id;
    missingId: {
      Toolbar appBar = ViewBindings.findChildViewById(rootView, R.id.app_bar);
      if (appBar == null) {
        id = R.id.app_bar;
        break missingId;
      }

      MaterialButton buttonSave = ViewBindings.findChildViewById(rootView, R.id.button_save);
      if (buttonSave == null) {
        id = R.id.button_save;
        break missingId;
      }

      TextInputEditText edittextUserEmail = ViewBindings.findChildViewById(rootView, R.id.edittext_user_email);
      if (edittextUserEmail == null) {
        id = R.id.edittext_user_email;
        break missingId;
      }

      // Both edit texts share the TextInputEditText type, so swapping their IDs here would still
      // compile and bind, with the mix-up showing only on screen.
      TextInputEditText edittextUserPassword = ViewBindings.findChildViewById(rootView, R.id.edittext_user_password);
      if (edittextUserPassword == null) {
        id = R.id.edittext_user_password;
        break missingId;
      }

      TextInputLayout textinputUserEmail = ViewBindings.findChildViewById(rootView, R.id.textinput_user_email);
      if (textinputUserEmail == null) {
        id = R.id.textinput_user_email;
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

      // Argument order must follow the constructor's parameters; with two TextInputEditText and
      // two TextInputLayout arguments, a swap would compile silently.
      return new ActivityAccountUserEmailBinding((LinearLayout) rootView, appBar, buttonSave,
          edittextUserEmail, edittextUserPassword, textinputUserEmail, textinputUserPassword,
          textviewError);
    }
    // Reports the first missing ID in lookup order, named like com.obdelia.reader:id/button_save, as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName throws Resources.NotFoundException for an unknown id, but every break above
    // assigns an R.id constant first, so the lookup resolves.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
