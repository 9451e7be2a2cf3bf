/*
 * Finds the views of the item_recycle_highlight layout (chapter, highlight text, annotation, time
 * stamp, overflow icon and a side mark) and keeps them in final fields for an adapter to fill.
 * Both inflate overloads inflate the layout unattached and pass the root to bind. bind searches
 * for each required child in a fixed order and either builds the binding or throws, naming the
 * first missing id. The root itself is stored as bookmarkItem, so the layout's root must be a
 * ConstraintLayout.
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

public final class ItemRecycleHighlightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView annotation;

  /**
   * The same object as rootView; bind casts the root into this field instead of looking up a
   * child.
   */
  @NonNull
  public final ConstraintLayout bookmarkItem;

  @NonNull
  public final TextView highlightChapter;

  @NonNull
  public final ImageView highlightOverflow;

  @NonNull
  public final TextView highlightText;

  @NonNull
  public final TextView highlightTimeStamp;

  /**
   * Typed as a plain View, so any kind of view with the sidemark id satisfies the lookup.
   */
  @NonNull
  public final View sidemark;

  private ItemRecycleHighlightBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView annotation, @NonNull ConstraintLayout bookmarkItem,
      @NonNull TextView highlightChapter, @NonNull ImageView highlightOverflow,
      @NonNull TextView highlightText, @NonNull TextView highlightTimeStamp,
      @NonNull View sidemark) {
    this.rootView = rootView;
    this.annotation = annotation;
    this.bookmarkItem = bookmarkItem;
    this.highlightChapter = highlightChapter;
    this.highlightOverflow = highlightOverflow;
    this.highlightText = highlightText;
    this.highlightTimeStamp = highlightTimeStamp;
    this.sidemark = sidemark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecycleHighlightBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false return the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecycleHighlightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, and the view is added afterwards only on
    // request, so bind always receives the inflated root; attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.item_recycle_highlight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecycleHighlightBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups run in the order annotation, chapter, overflow, text, time stamp and side mark. If
    // several are missing, only the first in this order is named, because id keeps the value of
    // the failed lookup.
    missingId: {
      id = R.id.annotation;
      TextView annotation = ViewBindings.findChildViewById(rootView, id);
      if (annotation == null) {
        break missingId;
      }

      // This cast is not checked against an id; a root that is not a ConstraintLayout throws
      // ClassCastException.
      ConstraintLayout bookmarkItem = (ConstraintLayout) rootView;

      id = R.id.highlight_chapter;
      TextView highlightChapter = ViewBindings.findChildViewById(rootView, id);
      if (highlightChapter == null) {
        break missingId;
      }

      id = R.id.highlight_overflow;
      ImageView highlightOverflow = ViewBindings.findChildViewById(rootView, id);
      if (highlightOverflow == null) {
        break missingId;
      }

      id = R.id.highlight_text;
      TextView highlightText = ViewBindings.findChildViewById(rootView, id);
      if (highlightText == null) {
        break missingId;
      }

      id = R.id.highlight_time_stamp;
      TextView highlightTimeStamp = ViewBindings.findChildViewById(rootView, id);
      if (highlightTimeStamp == null) {
        break missingId;
      }

      id = R.id.sidemark;
      View sidemark = ViewBindings.findChildViewById(rootView, id);
      if (sidemark == null) {
        break missingId;
      }

      return new ItemRecycleHighlightBinding((ConstraintLayout) rootView, annotation, bookmarkItem,
          highlightChapter, highlightOverflow, highlightText, highlightTimeStamp, sidemark);
    }
    // The numeric id becomes a resource name, so the exception message names the missing view and
    // not just a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
