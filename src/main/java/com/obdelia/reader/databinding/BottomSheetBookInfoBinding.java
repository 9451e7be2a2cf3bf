/*
 * Binds the bottom_sheet_book_info layout to thirteen typed fields: a cover image, a close image,
 * a progress bar, text views for author, blurb, download, genre, hashtags, an over-18 notice, a
 * rating and the title, and two LinearLayouts. inflate creates the view tree and hands its root to
 * bind, which is also callable on a root inflated elsewhere. bind finds each child by id in a
 * fixed order, stops at the first one it cannot find and throws NullPointerException naming it;
 * otherwise it builds the instance, whose fields are final and never change afterwards.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdelia.reader.R;

public final class BottomSheetBookInfoBinding implements ViewBinding {
  /**
   * The LinearLayout root handed to bind, exposed through getRoot rather than as a public field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewBlurb;

  @NonNull
  public final TextView textviewDownload;

  @NonNull
  public final TextView textviewGenre;

  @NonNull
  public final TextView textviewHashtags;

  @NonNull
  public final TextView textviewOnlyOver18;

  @NonNull
  public final TextView textviewRatingHtml;

  @NonNull
  public final TextView textviewTitle;

  @NonNull
  public final LinearLayout viewInformation;

  @NonNull
  public final LinearLayout viewRatingStars;

  /**
   * Private, so bind is the only caller, and bind calls it only after every lookup returned a
   * view; each field is therefore non-null from construction on.
   */
  private BottomSheetBookInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView coverImage, @NonNull ImageView imgClose, @NonNull ProgressBar progressBar,
      @NonNull TextView textviewAuthor, @NonNull TextView textviewBlurb,
      @NonNull TextView textviewDownload, @NonNull TextView textviewGenre,
      @NonNull TextView textviewHashtags, @NonNull TextView textviewOnlyOver18,
      @NonNull TextView textviewRatingHtml, @NonNull TextView textviewTitle,
      @NonNull LinearLayout viewInformation, @NonNull LinearLayout viewRatingStars) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.imgClose = imgClose;
    this.progressBar = progressBar;
    this.textviewAuthor = textviewAuthor;
    this.textviewBlurb = textviewBlurb;
    this.textviewDownload = textviewDownload;
    this.textviewGenre = textviewGenre;
    this.textviewHashtags = textviewHashtags;
    this.textviewOnlyOver18 = textviewOnlyOver18;
    this.textviewRatingHtml = textviewRatingHtml;
    this.textviewTitle = textviewTitle;
    this.viewInformation = viewInformation;
    this.viewRatingStars = viewRatingStars;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetBookInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the root then carries no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetBookInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the explicit addView below runs only when
    // attachToParent is true, and throws NullPointerException if parent is null at that point.
    View root = inflater.inflate(R.layout.bottom_sheet_book_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetBookInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The checks run in the order of the fields, from coverImage to viewRatingStars, and that
    // order decides which id the exception names when more than one view is absent.
    missingId: {
      id = R.id.coverImage;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textview_author;
      TextView textviewAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textviewAuthor == null) {
        break missingId;
      }

      id = R.id.textview_blurb;
      TextView textviewBlurb = ViewBindings.findChildViewById(rootView, id);
      if (textviewBlurb == null) {
        break missingId;
      }

      id = R.id.textview_download;
      TextView textviewDownload = ViewBindings.findChildViewById(rootView, id);
      if (textviewDownload == null) {
        break missingId;
      }

      id = R.id.textview_genre;
      TextView textviewGenre = ViewBindings.findChildViewById(rootView, id);
      if (textviewGenre == null) {
        break missingId;
      }

      id = R.id.textview_hashtags;
      TextView textviewHashtags = ViewBindings.findChildViewById(rootView, id);
      if (textviewHashtags == null) {
        break missingId;
      }

      // Example: if both textviewOnlyOver18 and view_information are absent, the break happens
      // here with id set to R.id.textviewOnlyOver18, and the later missing view is not reported.
      id = R.id.textviewOnlyOver18;
      TextView textviewOnlyOver18 = ViewBindings.findChildViewById(rootView, id);
      if (textviewOnlyOver18 == null) {
        break missingId;
      }

      id = R.id.textviewRatingHtml;
      TextView textviewRatingHtml = ViewBindings.findChildViewById(rootView, id);
      if (textviewRatingHtml == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // findChildViewById is generic, so if a view of another type carries this id, the assignment
      // to LinearLayout throws ClassCastException rather than reaching the null check.
      id = R.id.view_information;
      LinearLayout viewInformation = ViewBindings.findChildViewById(rootView, id);
      if (viewInformation == null) {
        break missingId;
      }

      id = R.id.viewRatingStars;
      LinearLayout viewRatingStars = ViewBindings.findChildViewById(rootView, id);
      if (viewRatingStars == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found a view; the cast means a root that is not a
      // LinearLayout fails with ClassCastException here.
      return new BottomSheetBookInfoBinding((LinearLayout) rootView, coverImage, imgClose,
          progressBar, textviewAuthor, textviewBlurb, textviewDownload, textviewGenre,
          textviewHashtags, textviewOnlyOver18, textviewRatingHtml, textviewTitle, viewInformation,
          viewRatingStars);
    }
    // getResourceName turns the numeric id left by the break into its package:id/name form, so the
    // exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
