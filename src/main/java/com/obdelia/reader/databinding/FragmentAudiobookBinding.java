/*
 * Binds the fragment_audiobook layout, a LinearLayout root with a cover image, a title, a seek
 * bar, position and duration labels and a row of skip and play/pause buttons, into nine typed
 * fields. inflate builds the tree and passes it to bind, which resolves the nine ids one after
 * another and returns a binding only when all are present. The first absent id stops the search,
 * so later views are not looked up and the exception names just that one.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdelia.reader.R;

public final class FragmentAudiobookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ImageView coverView;

  @NonNull
  public final ImageButton playPause;

  @NonNull
  public final TextView publicationTitle;

  @NonNull
  public final ImageButton skipBackward;

  @NonNull
  public final ImageButton skipForward;

  @NonNull
  public final SeekBar timelineBar;

  @NonNull
  public final TextView timelineDuration;

  @NonNull
  public final TextView timelinePosition;

  /**
   * Only bind calls this constructor, after every lookup has succeeded, so each field is non-null
   * and fixed for the binding's life.
   */
  private FragmentAudiobookBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout controls, @NonNull ImageView coverView,
      @NonNull ImageButton playPause, @NonNull TextView publicationTitle,
      @NonNull ImageButton skipBackward, @NonNull ImageButton skipForward,
      @NonNull SeekBar timelineBar, @NonNull TextView timelineDuration,
      @NonNull TextView timelinePosition) {
    this.rootView = rootView;
    this.controls = controls;
    this.coverView = coverView;
    this.playPause = playPause;
    this.publicationTitle = publicationTitle;
    this.skipBackward = skipBackward;
    this.skipForward = skipForward;
    this.timelineBar = timelineBar;
    this.timelineDuration = timelineDuration;
    this.timelinePosition = timelinePosition;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudiobookBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent, so the root gets no layout params from a
    // container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudiobookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here; the view joins it through addView
    // below when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_audiobook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudiobookBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup writes id before searching, so when a break leaves this block the throw below
    // reports the view that failed; for example, if timelineBar is absent, id is R.id.timelineBar
    // and the two checks after it never run.
    missingId: {
      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.coverView;
      ImageView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.playPause;
      ImageButton playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.publicationTitle;
      TextView publicationTitle = ViewBindings.findChildViewById(rootView, id);
      if (publicationTitle == null) {
        break missingId;
      }

      id = R.id.skipBackward;
      ImageButton skipBackward = ViewBindings.findChildViewById(rootView, id);
      if (skipBackward == null) {
        break missingId;
      }

      id = R.id.skipForward;
      ImageButton skipForward = ViewBindings.findChildViewById(rootView, id);
      if (skipForward == null) {
        break missingId;
      }

      id = R.id.timelineBar;
      SeekBar timelineBar = ViewBindings.findChildViewById(rootView, id);
      if (timelineBar == null) {
        break missingId;
      }

      id = R.id.timelineDuration;
      TextView timelineDuration = ViewBindings.findChildViewById(rootView, id);
      if (timelineDuration == null) {
        break missingId;
      }

      id = R.id.timelinePosition;
      TextView timelinePosition = ViewBindings.findChildViewById(rootView, id);
      if (timelinePosition == null) {
        break missingId;
      }

      // The root view itself is cast, so a layout whose root is not a LinearLayout fails here with
      // ClassCastException instead of the missing-view error.
      return new FragmentAudiobookBinding((LinearLayout) rootView, controls, coverView, playPause,
          publicationTitle, skipBackward, skipForward, timelineBar, timelineDuration,
          timelinePosition);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
