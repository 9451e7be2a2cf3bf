/*
 * Connects the activity_profile_user_birthday layout to typed, final references for its five named
 * child views: a toolbar, a save button, a birthday input field with its layout, and an error
 * text. Both inflate overloads end in bind, which looks up each child in order and returns the
 * binding or throws for the first missing view. getRoot returns the top LinearLayout.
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

public final class ActivityProfileUserBirthdayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appBar;

  @NonNull
  public final MaterialButton buttonSave;

  @NonNull
  public final TextInputEditText edittextUserBirthday;

  @NonNull
  public final TextInputLayout textinputUserBirthday;

  @NonNull
  public final TextView textviewError;

  private ActivityProfileUserBirthdayBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar appBar, @NonNull MaterialButton buttonSave,
      @NonNull TextInputEditText edittextUserBirthday,
      @NonNull TextInputLayout textinputUserBirthday, @NonNull TextView textviewError) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.buttonSave = buttonSave;
    this.edittextUserBirthday = edittextUserBirthday;
    this.textinputUserBirthday = textinputUserBirthday;
    this.textviewError = textviewError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileUserBirthdayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent, leaving placement of the root to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileUserBirthdayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attachToParent is true, so the result is the layout's own root.
    // The addView below then attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_profile_user_birthday, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileUserBirthdayBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that, after a break, it names the view that was not found.
    int id;
    missingId: {
      id = R.id.app_bar;
      Toolbar appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.button_save;
      MaterialButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.edittext_user_birthday;
      TextInputEditText edittextUserBirthday = ViewBindings.findChildViewById(rootView, id);
      if (edittextUserBirthday == null) {
        break missingId;
      }

      // Example: if textinput_user_birthday is absent, three lookups pass, id holds
      // R.id.textinput_user_birthday, and the break skips textview_error entirely.
      id = R.id.textinput_user_birthday;
      TextInputLayout textinputUserBirthday = ViewBindings.findChildViewById(rootView, id);
      if (textinputUserBirthday == null) {
        break missingId;
      }

      id = R.id.textview_error;
      TextView textviewError = ViewBindings.findChildViewById(rootView, id);
      if (textviewError == null) {
        break missingId;
      }

      // Runs only when all five views were found; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ActivityProfileUserBirthdayBinding((LinearLayout) rootView, appBar, buttonSave,
          edittextUserBirthday, textinputUserBirthday, textviewError);
    }
    // Turns the failed ID into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
