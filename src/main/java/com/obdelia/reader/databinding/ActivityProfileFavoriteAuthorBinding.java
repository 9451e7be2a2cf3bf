/*
 * Binds the activity_profile_favorite_author layout to typed references for its eight named child
 * views, so callers reach them without repeated lookups. Both inflate methods build the view tree
 * and pass it to bind, and callers that already hold an inflated tree can call bind directly. bind
 * looks up each required child, then either builds the binding or throws an exception naming the
 * first one missing. The fields are final, so a binding never changes, and getRoot returns the top
 * LinearLayout for the caller to attach or set as content.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obdelia.reader.R;

public final class ActivityProfileFavoriteAuthorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appBar;

  @NonNull
  public final MaterialButton buttonSave;

  @NonNull
  public final TextInputEditText edittextFavoriteAuthor;

  @NonNull
  public final ImageView imgFavoriteAuthorCheck;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextInputLayout textinputFavoriteAuthor;

  @NonNull
  public final TextView textviewError;

  @NonNull
  public final RelativeLayout viewEdit;

  private ActivityProfileFavoriteAuthorBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar appBar, @NonNull MaterialButton buttonSave,
      @NonNull TextInputEditText edittextFavoriteAuthor, @NonNull ImageView imgFavoriteAuthorCheck,
      @NonNull RecyclerView recyclerView, @NonNull TextInputLayout textinputFavoriteAuthor,
      @NonNull TextView textviewError, @NonNull RelativeLayout viewEdit) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.buttonSave = buttonSave;
    this.edittextFavoriteAuthor = edittextFavoriteAuthor;
    this.imgFavoriteAuthorCheck = imgFavoriteAuthorCheck;
    this.recyclerView = recyclerView;
    this.textinputFavoriteAuthor = textinputFavoriteAuthor;
    this.textviewError = textviewError;
    this.viewEdit = viewEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileFavoriteAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root's XML layout params are not resolved
    // against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileFavoriteAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is handed to the inflater only to build layout params for the root. The addView below
    // does the attaching, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_profile_favorite_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileFavoriteAuthorBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a failed check it still holds the ID of the view that was
    // not found.
    int id;
    // A break skips the return and falls to the error code after the block; only a pass in which
    // all eight lookups succeed builds the binding.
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

      id = R.id.edittext_favorite_author;
      TextInputEditText edittextFavoriteAuthor = ViewBindings.findChildViewById(rootView, id);
      if (edittextFavoriteAuthor == null) {
        break missingId;
      }

      id = R.id.img_favorite_author_check;
      ImageView imgFavoriteAuthorCheck = ViewBindings.findChildViewById(rootView, id);
      if (imgFavoriteAuthorCheck == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textinput_favorite_author;
      TextInputLayout textinputFavoriteAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textinputFavoriteAuthor == null) {
        break missingId;
      }

      id = R.id.textview_error;
      TextView textviewError = ViewBindings.findChildViewById(rootView, id);
      if (textviewError == null) {
        break missingId;
      }

      // Example: if the layout lacks view_edit, the seven earlier lookups pass, id stays
      // R.id.view_edit, and the break reports that view.
      id = R.id.view_edit;
      RelativeLayout viewEdit = ViewBindings.findChildViewById(rootView, id);
      if (viewEdit == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; any other root type throws ClassCastException
      // here.
      return new ActivityProfileFavoriteAuthorBinding((LinearLayout) rootView, appBar, buttonSave,
          edittextFavoriteAuthor, imgFavoriteAuthorCheck, recyclerView, textinputFavoriteAuthor,
          textviewError, viewEdit);
    }
    // Turns the numeric ID into its resource name, such as "com.obdelia.reader:id/button_save", so the
    // message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
