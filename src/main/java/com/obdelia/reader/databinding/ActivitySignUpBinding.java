/*
 * Binds the activity_sign_up layout, whose root is a ScrollView, to typed final references for
 * fourteen views. These are the username, email, password and confirm-password fields with their
 * layouts, a privacy checkbox and text, two error texts, the sign-up button, and the root itself
 * as mainView. Inflation through either inflate method ends in bind, which can also take a tree
 * inflated elsewhere. bind checks each child in a fixed order and returns the binding only when
 * all are present; otherwise it throws with the resource name of the first missing one.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obdelia.reader.R;

public final class ActivitySignUpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonSignUp;

  @NonNull
  public final CheckBox checkBoxPrivacy;

  @NonNull
  public final TextInputEditText edittextConfirmPassword;

  @NonNull
  public final TextInputEditText edittextEmail;

  @NonNull
  public final TextInputEditText edittextPassword;

  @NonNull
  public final TextInputEditText edittextUsername;

  /**
   * Same object as rootView: bind fills it by casting the root, not by a lookup.
   */
  @NonNull
  public final ScrollView mainView;

  @NonNull
  public final TextView textViewPrivacy;

  @NonNull
  public final TextInputLayout textinputConfirmPassword;

  @NonNull
  public final TextInputLayout textinputEmail;

  @NonNull
  public final TextInputLayout textinputPassword;

  @NonNull
  public final TextInputLayout textinputUsername;

  @NonNull
  public final TextView textviewError;

  @NonNull
  public final TextView textviewPrivacyError;

  /**
   * Private, so instances come only from bind, after every view has been located.
   */
  private ActivitySignUpBinding(@NonNull ScrollView rootView, @NonNull MaterialButton buttonSignUp,
      @NonNull CheckBox checkBoxPrivacy, @NonNull TextInputEditText edittextConfirmPassword,
      @NonNull TextInputEditText edittextEmail, @NonNull TextInputEditText edittextPassword,
      @NonNull TextInputEditText edittextUsername, @NonNull ScrollView mainView,
      @NonNull TextView textViewPrivacy, @NonNull TextInputLayout textinputConfirmPassword,
      @NonNull TextInputLayout textinputEmail, @NonNull TextInputLayout textinputPassword,
      @NonNull TextInputLayout textinputUsername, @NonNull TextView textviewError,
      @NonNull TextView textviewPrivacyError) {
    this.rootView = rootView;
    this.buttonSignUp = buttonSignUp;
    this.checkBoxPrivacy = checkBoxPrivacy;
    this.edittextConfirmPassword = edittextConfirmPassword;
    this.edittextEmail = edittextEmail;
    this.edittextPassword = edittextPassword;
    this.edittextUsername = edittextUsername;
    this.mainView = mainView;
    this.textViewPrivacy = textViewPrivacy;
    this.textinputConfirmPassword = textinputConfirmPassword;
    this.textinputEmail = textinputEmail;
    this.textinputPassword = textinputPassword;
    this.textinputUsername = textinputUsername;
    this.textviewError = textviewError;
    this.textviewPrivacyError = textviewPrivacyError;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller places the returned ScrollView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the returned view is the layout's root and not parent. The
    // addView below does any attaching, and it fails if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.activity_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignUpBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so when a check breaks out it holds the ID that was not found.
    int id;
    // Any failed check jumps past the return to the throw below; all thirteen lookups must succeed
    // to build the binding.
    missingId: {
      id = R.id.button_sign_up;
      MaterialButton buttonSignUp = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignUp == null) {
        break missingId;
      }

      id = R.id.checkBox_privacy;
      CheckBox checkBoxPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxPrivacy == null) {
        break missingId;
      }

      id = R.id.edittext_confirm_password;
      TextInputEditText edittextConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (edittextConfirmPassword == null) {
        break missingId;
      }

      id = R.id.edittext_email;
      TextInputEditText edittextEmail = ViewBindings.findChildViewById(rootView, id);
      if (edittextEmail == null) {
        break missingId;
      }

      id = R.id.edittext_password;
      TextInputEditText edittextPassword = ViewBindings.findChildViewById(rootView, id);
      if (edittextPassword == null) {
        break missingId;
      }

      id = R.id.edittext_username;
      TextInputEditText edittextUsername = ViewBindings.findChildViewById(rootView, id);
      if (edittextUsername == null) {
        break missingId;
      }

      // There is no lookup or null check here: the root is cast directly, and id is not updated,
      // so it still holds R.id.edittext_username. A root that is not a ScrollView throws
      // ClassCastException here, before the remaining lookups run.
      ScrollView mainView = (ScrollView) rootView;

      // Example: if textView_privacy is missing, the six lookups above pass, id becomes
      // R.id.textView_privacy, and the break reports it.
      id = R.id.textView_privacy;
      TextView textViewPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrivacy == null) {
        break missingId;
      }

      id = R.id.textinput_confirm_password;
      TextInputLayout textinputConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (textinputConfirmPassword == null) {
        break missingId;
      }

      id = R.id.textinput_email;
      TextInputLayout textinputEmail = ViewBindings.findChildViewById(rootView, id);
      if (textinputEmail == null) {
        break missingId;
      }

      id = R.id.textinput_password;
      TextInputLayout textinputPassword = ViewBindings.findChildViewById(rootView, id);
      if (textinputPassword == null) {
        break missingId;
      }

      id = R.id.textinput_username;
      TextInputLayout textinputUsername = ViewBindings.findChildViewById(rootView, id);
      if (textinputUsername == null) {
        break missingId;
      }

      id = R.id.textview_error;
      TextView textviewError = ViewBindings.findChildViewById(rootView, id);
      if (textviewError == null) {
        break missingId;
      }

      // This is the last lookup; a layout lacking only textview_privacy_error passes twelve checks
      // and breaks here with this ID.
      id = R.id.textview_privacy_error;
      TextView textviewPrivacyError = ViewBindings.findChildViewById(rootView, id);
      if (textviewPrivacyError == null) {
        break missingId;
      }

      // The root already passed the same cast for mainView, so this cast cannot fail here.
      return new ActivitySignUpBinding((ScrollView) rootView, buttonSignUp, checkBoxPrivacy,
          edittextConfirmPassword, edittextEmail, edittextPassword, edittextUsername, mainView,
          textViewPrivacy, textinputConfirmPassword, textinputEmail, textinputPassword,
          textinputUsername, textviewError, textviewPrivacyError);
    }
    // Converts the last ID tried into its resource name, such as
    // "com.obdelia.reader:id/textview_privacy_error", so the exception names the view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers of inflate or bind are not made to handle a missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
