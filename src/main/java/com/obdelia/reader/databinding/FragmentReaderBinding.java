/*
 * Binds the reader layout, whose only bound view is its FrameLayout root. The container field and
 * the root are the same object, so bind does no child lookups and cannot report a missing id.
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

public final class FragmentReaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentReaderContainer;

  private FragmentReaderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentReaderContainer) {
    this.rootView = rootView;
    this.fragmentReaderContainer = fragmentReaderContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReaderBinding bind(@NonNull View rootView) {
    // In Java, casting null succeeds, so without this check a binding holding null views would be
    // returned; instead a null root fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout fragmentReaderContainer = (FrameLayout) rootView;

    return new FragmentReaderBinding((FrameLayout) rootView, fragmentReaderContainer);
  }
}
