/*
 * Finds the views of the item_recycle_bookmark layout by id and keeps them in final fields, so an
 * adapter can fill them without searching again. Both inflate overloads only inflate the layout
 * and pass the root to bind. bind checks each required child in turn and either builds the binding
 * or throws, naming the first missing id. The root itself is also stored as bookmarkItem, so the
 * layout's root must be a ConstraintLayout.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdelia.reader.R;

public final class ItemRecycleBookmarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bookmarkChapter;

  /**
   * The same object as rootView: bind casts the root into this field instead of searching for a
   * child.
   */
  @NonNull
  public final ConstraintLayout bookmarkItem;

  @NonNull
  public final TextView bookmarkProgression;

  @NonNull
  public final TextView bookmarkTimestamp;

  @NonNull
  public final ImageView overflow;

  private ItemRecycleBookmarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bookmarkChapter, @NonNull ConstraintLayout bookmarkItem,
      @NonNull TextView bookmarkProgression, @NonNull TextView bookmarkTimestamp,
      @NonNull ImageView overflow) {
    this.rootView = rootView;
    this.bookmarkChapter = bookmarkChapter;
    this.bookmarkItem = bookmarkItem;
    this.bookmarkProgression = bookmarkProgression;
    this.bookmarkTimestamp = bookmarkTimestamp;
    this.overflow = overflow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecycleBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecycleBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, then adds the view itself, so bind
    // always gets the inflated root and not the parent; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_recycle_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecycleBookmarkBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The labeled block lets any failed lookup jump straight to the throw below, with id still
    // holding the view that was not found.
    missingId: {
      id = R.id.bookmark_chapter;
      TextView bookmarkChapter = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkChapter == null) {
        break missingId;
      }

      // The cast needs no lookup, but it throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout bookmarkItem = (ConstraintLayout) rootView;

      id = R.id.bookmark_progression;
      TextView bookmarkProgression = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkProgression == null) {
        break missingId;
      }

      id = R.id.bookmark_timestamp;
      TextView bookmarkTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkTimestamp == null) {
        break missingId;
      }

      id = R.id.overflow;
      ImageView overflow = ViewBindings.findChildViewById(rootView, id);
      if (overflow == null) {
        break missingId;
      }

      return new ItemRecycleBookmarkBinding((ConstraintLayout) rootView, bookmarkChapter,
          bookmarkItem, bookmarkProgression, bookmarkTimestamp, overflow);
    }
    // getResourceName turns the numeric id into its resource name. For example, if
    // bookmark_timestamp is absent, id holds R.id.bookmark_timestamp and the message ends with
    // that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
