/*
 * Declares the typed fields of the fragment_community_books data-binding layout: next, previous
 * and reload buttons, a progress bar, a RecyclerView, empty and filter labels and two
 * RelativeLayout containers. The class is abstract; its static inflate and bind methods go through
 * ViewDataBinding with the layout id, and the object returned is a concrete subclass created by
 * the data-binding library. Overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated ones.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.obdelia.reader.R;

public abstract class FragmentCommunityBooksBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton buttonNext;

  @NonNull
  public final MaterialButton buttonPrev;

  @NonNull
  public final MaterialButton buttonReload;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textviewEmpty;

  @NonNull
  public final TextView textviewFilters;

  @NonNull
  public final TextView textviewGoToFilters;

  @NonNull
  public final RelativeLayout viewButtons;

  @NonNull
  public final RelativeLayout viewFilters;

  /**
   * Subclasses pass the component, the root view and the count of observed local fields straight
   * to ViewDataBinding, then each located view; the view arguments must stay in parameter order,
   * since three share MaterialButton and others share TextView or RelativeLayout, so a swap would
   * still compile.
   */
  protected FragmentCommunityBooksBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton buttonNext, MaterialButton buttonPrev, MaterialButton buttonReload,
      ProgressBar progressBar, RecyclerView recyclerView, TextView textviewEmpty,
      TextView textviewFilters, TextView textviewGoToFilters, RelativeLayout viewButtons,
      RelativeLayout viewFilters) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonNext = buttonNext;
    this.buttonPrev = buttonPrev;
    this.buttonReload = buttonReload;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.textviewEmpty = textviewEmpty;
    this.textviewFilters = textviewFilters;
    this.textviewGoToFilters = textviewGoToFilters;
    this.viewButtons = viewButtons;
    this.viewFilters = viewFilters;
  }

  @NonNull
  public static FragmentCommunityBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCommunityBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the plain view bindings, inflation and attachment are both handled inside
    // ViewDataBinding, which receives attachToRoot directly.
    return ViewDataBinding.<FragmentCommunityBooksBinding>inflateInternal(inflater, R.layout.fragment_community_books, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCommunityBooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCommunityBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCommunityBooksBinding>inflateInternal(inflater, R.layout.fragment_community_books, null, false, component);
  }

  public static FragmentCommunityBooksBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCommunityBooksBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to create for the view; the result is cast
    // to this type.
    return (FragmentCommunityBooksBinding)bind(component, view, R.layout.fragment_community_books);
  }
}
