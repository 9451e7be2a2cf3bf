/*
 * Binds the screen-reader layout: a ConstraintLayout root with a bar of image buttons, a timeline,
 * a title and a text-to-speech text view. Both inflate paths end in bind, which fetches nine
 * children in a fixed order and stops at the first missing one. It then throws a
 * NullPointerException with that view's resource name. The ttsOverlay field is the root itself, so
 * it is never looked up and can never be the reported view.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdelia.reader.R;

public final class FragmentScreenReaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ImageButton fastBack;

  @NonNull
  public final ImageButton fastForward;

  @NonNull
  public final ImageButton nextChapter;

  @NonNull
  public final ImageButton playPause;

  @NonNull
  public final ImageButton prevChapter;

  @NonNull
  public final ConstraintLayout timeline;

  @NonNull
  public final TextView titleView;

  /**
   * Same object as rootView, which is also what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout ttsOverlay;

  @NonNull
  public final TextView ttsTextView;

  private FragmentScreenReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout controls, @NonNull ImageButton fastBack,
      @NonNull ImageButton fastForward, @NonNull ImageButton nextChapter,
      @NonNull ImageButton playPause, @NonNull ImageButton prevChapter,
      @NonNull ConstraintLayout timeline, @NonNull TextView titleView,
      @NonNull ConstraintLayout ttsOverlay, @NonNull TextView ttsTextView) {
    this.rootView = rootView;
    this.controls = controls;
    this.fastBack = fastBack;
    this.fastForward = fastForward;
    this.nextChapter = nextChapter;
    this.playPause = playPause;
    this.prevChapter = prevChapter;
    this.timeline = timeline;
    this.titleView = titleView;
    this.ttsOverlay = ttsOverlay;
    this.ttsTextView = ttsTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScreenReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScreenReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, or addView below throws.
    View root = inflater.inflate(R.layout.fragment_screen_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScreenReaderBinding bind(@NonNull View rootView) {
    // Overwritten before each lookup, so on a break it holds the id just found absent; the overlay
    // assignment in between leaves it alone.
    int id;
    missingId: {
      // Lookup order decides which id is reported when several views are absent: controls is
      // checked first and tts_textView last.
      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.fast_back;
      ImageButton fastBack = ViewBindings.findChildViewById(rootView, id);
      if (fastBack == null) {
        break missingId;
      }

      id = R.id.fast_forward;
      ImageButton fastForward = ViewBindings.findChildViewById(rootView, id);
      if (fastForward == null) {
        break missingId;
      }

      id = R.id.next_chapter;
      ImageButton nextChapter = ViewBindings.findChildViewById(rootView, id);
      if (nextChapter == null) {
        break missingId;
      }

      id = R.id.play_pause;
      ImageButton playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.prev_chapter;
      ImageButton prevChapter = ViewBindings.findChildViewById(rootView, id);
      if (prevChapter == null) {
        break missingId;
      }

      id = R.id.timeline;
      ConstraintLayout timeline = ViewBindings.findChildViewById(rootView, id);
      if (timeline == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Taken from the root by a cast rather than searched, so no null check follows. If the root
      // is not a ConstraintLayout, this throws ClassCastException before tts_textView is checked.
      ConstraintLayout ttsOverlay = (ConstraintLayout) rootView;

      id = R.id.tts_textView;
      TextView ttsTextView = ViewBindings.findChildViewById(rootView, id);
      if (ttsTextView == null) {
        break missingId;
      }

      return new FragmentScreenReaderBinding((ConstraintLayout) rootView, controls, fastBack,
          fastForward, nextChapter, playPause, prevChapter, timeline, titleView, ttsOverlay,
          ttsTextView);
    }
    // Resolves the id against the root's resources to give a readable name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
