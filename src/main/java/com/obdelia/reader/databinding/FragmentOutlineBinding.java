/*
 * Binds the outline layout: a LinearLayout root holding a ViewPager2 and a TabLayout. Both inflate
 * methods feed bind, which looks up the pager first and then the tab layout. If either is missing,
 * it throws a NullPointerException carrying the resource name of the first one missing. The class
 * only holds the two views and does not connect them to each other.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obdelia.reader.R;

public final class FragmentOutlineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 outlinePager;

  @NonNull
  public final TabLayout outlineTabLayout;

  private FragmentOutlineBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 outlinePager,
      @NonNull TabLayout outlineTabLayout) {
    this.rootView = rootView;
    this.outlinePager = outlinePager;
    this.outlineTabLayout = outlineTabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOutlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOutlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_outline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutlineBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup, so the error path reports the right view.
    int id;
    missingId: {
      id = R.id.outline_pager;
      ViewPager2 outlinePager = ViewBindings.findChildViewById(rootView, id);
      if (outlinePager == null) {
        break missingId;
      }

      id = R.id.outline_tab_layout;
      TabLayout outlineTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (outlineTabLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with a different root element fails here
      // with ClassCastException.
      return new FragmentOutlineBinding((LinearLayout) rootView, outlinePager, outlineTabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
