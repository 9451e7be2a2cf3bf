/*
 * Binds the activity_reader layout, whose root FrameLayout is itself the only exposed view,
 * activityContainer, so bind needs no child lookups.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdelia.reader.R;

public final class ActivityReaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityContainer;

  private ActivityReaderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityContainer) {
    this.rootView = rootView;
    this.activityContainer = activityContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReaderBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, and there is no child lookup here, so without this check a
    // null root would be stored in the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root view itself, so activityContainer and getRoot() return the same
    // object; a root that is not a FrameLayout throws ClassCastException.
    FrameLayout activityContainer = (FrameLayout) rootView;

    return new ActivityReaderBinding((FrameLayout) rootView, activityContainer);
  }
}
