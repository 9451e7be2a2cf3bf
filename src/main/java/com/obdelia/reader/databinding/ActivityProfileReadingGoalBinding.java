/*
 * Gives typed, final access to the six named child views of the activity_profile_reading_goal
 * layout, among them the goal input, its error text and a subtitle. The inflate methods create the
 * tree and hand it to bind, which is also the entry point for a tree inflated elsewhere. bind
 * finds each required child in turn and throws on the first one absent. getRoot returns the
 * enclosing LinearLayout.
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

public final class ActivityProfileReadingGoalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appBar;

  @NonNull
  public final MaterialButton buttonSave;

  @NonNull
  public final TextInputEditText edittextReadingGoal;

  @NonNull
  public final TextInputLayout textinputReadingGoal;

  @NonNull
  public final TextView textviewError;

  @NonNull
  public final TextView textviewSubtitle;

  private ActivityProfileReadingGoalBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar appBar, @NonNull MaterialButton buttonSave,
      @NonNull TextInputEditText edittextReadingGoal,
      @NonNull TextInputLayout textinputReadingGoal, @NonNull TextView textviewError,
      @NonNull TextView textviewSubtitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.buttonSave = buttonSave;
    this.edittextReadingGoal = edittextReadingGoal;
    this.textinputReadingGoal = textinputReadingGoal;
    this.textviewError = textviewError;
    this.textviewSubtitle = textviewSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileReadingGoalBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the caller must add the returned root to the hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileReadingGoalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflated root comes back rather than parent.
    // Attaching happens below and requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_profile_reading_goal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileReadingGoalBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, which is the missing one whenever a check breaks
    // out.
    int id;
    // Every failed check breaks to the code after this block; the return inside runs only when all
    // six views exist.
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

      id = R.id.edittext_reading_goal;
      TextInputEditText edittextReadingGoal = ViewBindings.findChildViewById(rootView, id);
      if (edittextReadingGoal == null) {
        break missingId;
      }

      id = R.id.textinput_reading_goal;
      TextInputLayout textinputReadingGoal = ViewBindings.findChildViewById(rootView, id);
      if (textinputReadingGoal == null) {
        break missingId;
      }

      id = R.id.textview_error;
      TextView textviewError = ViewBindings.findChildViewById(rootView, id);
      if (textviewError == null) {
        break missingId;
      }

      // Example: when only textview_subtitle is missing, five lookups pass and id is
      // R.id.textview_subtitle at the break.
      id = R.id.textview_subtitle;
      TextView textviewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewSubtitle == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, so a different root type throws ClassCastException.
      return new ActivityProfileReadingGoalBinding((LinearLayout) rootView, appBar, buttonSave,
          edittextReadingGoal, textinputReadingGoal, textviewError, textviewSubtitle);
    }
    // Reports the missing view by its resource name, such as
    // "com.obdelia.reader:id/textview_subtitle".
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is an unchecked NullPointerException, so callers of bind and inflate are not
    // forced to catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
