/*
 * Maps the activity_profile_favorite_book layout to typed, final references for its eight named
 * child views, including textviewNoBooks. Inflation through either inflate method ends in bind,
 * which can also be called on a tree inflated elsewhere. bind checks each required child in a
 * fixed order and returns a complete binding, or throws for the first one missing. getRoot gives
 * back the outer LinearLayout, which is the view to attach or set as content.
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

public final class ActivityProfileFavoriteBookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appBar;

  @NonNull
  public final MaterialButton buttonSave;

  @NonNull
  public final TextInputEditText edittextFavoriteBook;

  @NonNull
  public final ImageView imgFavoriteBookCheck;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextInputLayout textinputFavoriteBook;

  @NonNull
  public final TextView textviewNoBooks;

  @NonNull
  public final RelativeLayout viewEdit;

  /**
   * Private, so instances come only from bind, after every argument has been found non-null.
   */
  private ActivityProfileFavoriteBookBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar appBar, @NonNull MaterialButton buttonSave,
      @NonNull TextInputEditText edittextFavoriteBook, @NonNull ImageView imgFavoriteBookCheck,
      @NonNull RecyclerView recyclerView, @NonNull TextInputLayout textinputFavoriteBook,
      @NonNull TextView textviewNoBooks, @NonNull RelativeLayout viewEdit) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.buttonSave = buttonSave;
    this.edittextFavoriteBook = edittextFavoriteBook;
    this.imgFavoriteBookCheck = imgFavoriteBookCheck;
    this.recyclerView = recyclerView;
    this.textinputFavoriteBook = textinputFavoriteBook;
    this.textviewNoBooks = textviewNoBooks;
    this.viewEdit = viewEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileFavoriteBookBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching; the caller places the returned
    // root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileFavoriteBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own root instead of parent, which
    // is what bind needs; parent only supplies layout params. A true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_profile_favorite_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileFavoriteBookBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the error path knows which ID failed.
    int id;
    // Breaking out of this block bypasses the constructor call and goes to the throw below.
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

      id = R.id.edittext_favorite_book;
      TextInputEditText edittextFavoriteBook = ViewBindings.findChildViewById(rootView, id);
      if (edittextFavoriteBook == null) {
        break missingId;
      }

      id = R.id.img_favorite_book_check;
      ImageView imgFavoriteBookCheck = ViewBindings.findChildViewById(rootView, id);
      if (imgFavoriteBookCheck == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textinput_favorite_book;
      TextInputLayout textinputFavoriteBook = ViewBindings.findChildViewById(rootView, id);
      if (textinputFavoriteBook == null) {
        break missingId;
      }

      // Example: a layout without textview_no_books passes the first six lookups, leaves id at
      // R.id.textview_no_books and breaks here.
      id = R.id.textview_no_books;
      TextView textviewNoBooks = ViewBindings.findChildViewById(rootView, id);
      if (textviewNoBooks == null) {
        break missingId;
      }

      id = R.id.view_edit;
      RelativeLayout viewEdit = ViewBindings.findChildViewById(rootView, id);
      if (viewEdit == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityProfileFavoriteBookBinding((LinearLayout) rootView, appBar, buttonSave,
          edittextFavoriteBook, imgFavoriteBookCheck, recyclerView, textinputFavoriteBook,
          textviewNoBooks, viewEdit);
    }
    // Resolves the failed ID to its full resource name, so the message identifies the view by name
    // rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
