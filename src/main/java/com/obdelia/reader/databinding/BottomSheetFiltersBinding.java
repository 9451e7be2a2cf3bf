/*
 * Binds the bottom_sheet_filters layout: a LinearLayout root with a hashtag autocomplete field,
 * add, clear and filter MaterialButtons, two images, genre and sort spinners, two hashtag text
 * views, a LinearLayout of buttons and a RelativeLayout hashtag area. inflate creates the tree and
 * hands the root to bind, which looks up the twelve children in the order they are declared. On
 * success they are stored in final fields; on the first miss bind throws NullPointerException with
 * that id's resource name.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obdelia.reader.R;

public final class BottomSheetFiltersBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind requires the root it receives to be a LinearLayout, or its cast
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up first in bind, so a layout lacking it is reported under this id even if other
   * children are also missing.
   */
  @NonNull
  public final AutoCompleteTextView autoCompleteTVHashtags;

  @NonNull
  public final MaterialButton buttonAddHashtag;

  @NonNull
  public final MaterialButton buttonClear;

  @NonNull
  public final MaterialButton buttonFilter;

  @NonNull
  public final ImageView imgClearHashtags;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final Spinner spinnerGenre;

  @NonNull
  public final Spinner spinnerSort;

  @NonNull
  public final TextView textviewHashtags;

  @NonNull
  public final TextView textviewHashtagsTag;

  @NonNull
  public final LinearLayout viewButtons;

  @NonNull
  public final RelativeLayout viewHashtags;

  /**
   * Only bind calls this, after all twelve lookups returned views, so no public field can be null.
   */
  private BottomSheetFiltersBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView autoCompleteTVHashtags,
      @NonNull MaterialButton buttonAddHashtag, @NonNull MaterialButton buttonClear,
      @NonNull MaterialButton buttonFilter, @NonNull ImageView imgClearHashtags,
      @NonNull ImageView imgClose, @NonNull Spinner spinnerGenre, @NonNull Spinner spinnerSort,
      @NonNull TextView textviewHashtags, @NonNull TextView textviewHashtagsTag,
      @NonNull LinearLayout viewButtons, @NonNull RelativeLayout viewHashtags) {
    this.rootView = rootView;
    this.autoCompleteTVHashtags = autoCompleteTVHashtags;
    this.buttonAddHashtag = buttonAddHashtag;
    this.buttonClear = buttonClear;
    this.buttonFilter = buttonFilter;
    this.imgClearHashtags = imgClearHashtags;
    this.imgClose = imgClose;
    this.spinnerGenre = spinnerGenre;
    this.spinnerSort = spinnerSort;
    this.textviewHashtags = textviewHashtags;
    this.textviewHashtagsTag = textviewHashtagsTag;
    this.viewButtons = viewButtons;
    this.viewHashtags = viewHashtags;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the caller adds the returned root wherever it
    // is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false leaves attaching to the addView below, which runs only for attachToParent
    // true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetFiltersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // findChildViewById infers its return type from the assignment, so a view of another type
      // under this id throws ClassCastException here instead of breaking out.
      id = R.id.autoCompleteTVHashtags;
      AutoCompleteTextView autoCompleteTVHashtags = ViewBindings.findChildViewById(rootView, id);
      if (autoCompleteTVHashtags == null) {
        break missingId;
      }

      id = R.id.buttonAddHashtag;
      MaterialButton buttonAddHashtag = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddHashtag == null) {
        break missingId;
      }

      id = R.id.button_clear;
      MaterialButton buttonClear = ViewBindings.findChildViewById(rootView, id);
      if (buttonClear == null) {
        break missingId;
      }

      id = R.id.button_filter;
      MaterialButton buttonFilter = ViewBindings.findChildViewById(rootView, id);
      if (buttonFilter == null) {
        break missingId;
      }

      id = R.id.imgClearHashtags;
      ImageView imgClearHashtags = ViewBindings.findChildViewById(rootView, id);
      if (imgClearHashtags == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.spinner_genre;
      Spinner spinnerGenre = ViewBindings.findChildViewById(rootView, id);
      if (spinnerGenre == null) {
        break missingId;
      }

      id = R.id.spinnerSort;
      Spinner spinnerSort = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSort == null) {
        break missingId;
      }

      // Example: if textviewHashtags and viewHashtags are both absent, the break comes here with
      // id set to R.id.textviewHashtags; textviewHashtagsTag, view_buttons and viewHashtags are
      // not searched.
      id = R.id.textviewHashtags;
      TextView textviewHashtags = ViewBindings.findChildViewById(rootView, id);
      if (textviewHashtags == null) {
        break missingId;
      }

      id = R.id.textviewHashtagsTag;
      TextView textviewHashtagsTag = ViewBindings.findChildViewById(rootView, id);
      if (textviewHashtagsTag == null) {
        break missingId;
      }

      id = R.id.view_buttons;
      LinearLayout viewButtons = ViewBindings.findChildViewById(rootView, id);
      if (viewButtons == null) {
        break missingId;
      }

      // Last lookup: passing it means every child is present and the constructor below runs.
      id = R.id.viewHashtags;
      RelativeLayout viewHashtags = ViewBindings.findChildViewById(rootView, id);
      if (viewHashtags == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout happens only here, after all lookups, so a root of
      // the wrong type fails only once every child has been found.
      return new BottomSheetFiltersBinding((LinearLayout) rootView, autoCompleteTVHashtags,
          buttonAddHashtag, buttonClear, buttonFilter, imgClearHashtags, imgClose, spinnerGenre,
          spinnerSort, textviewHashtags, textviewHashtagsTag, viewButtons, viewHashtags);
    }
    // getResourceName maps the id left by the break to its name for the message; the numeric value
    // alone would not say which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
