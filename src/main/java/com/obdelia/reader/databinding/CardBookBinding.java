/*
 * Binds the card_book layout, a MaterialCardView root holding a cover image and author and title
 * text views. Both inflate overloads pass the new root to bind, which finds the three children in
 * order and stores them in final fields, or throws NullPointerException naming the first id it
 * cannot find.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.obdelia.reader.R;

public final class CardBookBinding implements ViewBinding {
  /**
   * Unlike the LinearLayout roots of the dialog and sheet bindings, this root is a
   * MaterialCardView, and getRoot returns that type.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewTitle;

  private CardBookBinding(@NonNull MaterialCardView rootView, @NonNull ImageView imageviewCover,
      @NonNull TextView textviewAuthor, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.imageviewCover = imageviewCover;
    this.textviewAuthor = textviewAuthor;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the addView below does so only when attachToParent is true, and
    // throws NullPointerException if parent is null then.
    View root = inflater.inflate(R.layout.card_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardBookBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.textview_author;
      TextView textviewAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textviewAuthor == null) {
        break missingId;
      }

      // Example: with the cover and author found but textview_title absent, id holds
      // R.id.textview_title at the break, and that name goes into the exception message.
      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // Reached only with all three children found; a root that is not a MaterialCardView throws
      // ClassCastException at this cast.
      return new CardBookBinding((MaterialCardView) rootView, imageviewCover, textviewAuthor,
          textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
