/*
 * Declares the data-binding type for the cloud books layout: public final references to its three
 * buttons, progress bar, list, empty-state text and button row. It extends ViewDataBinding, so
 * instances come from the library's inflateInternal and bind helpers rather than from a
 * constructor call. Those helpers build a concrete subclass for this layout id. The overloads
 * without a component argument fill in DataBindingUtil's default component and delegate to the
 * deprecated overloads that take one.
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

public abstract class FragmentUserCloudBooksBinding extends ViewDataBinding {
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
  public final RelativeLayout viewButtons;

  /**
   * Protected, so only subclasses construct it, passing views they have already located; the first
   * three arguments go straight to the ViewDataBinding base.
   */
  protected FragmentUserCloudBooksBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton buttonNext, MaterialButton buttonPrev, MaterialButton buttonReload,
      ProgressBar progressBar, RecyclerView recyclerView, TextView textviewEmpty,
      RelativeLayout viewButtons) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonNext = buttonNext;
    this.buttonPrev = buttonPrev;
    this.buttonReload = buttonReload;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.textviewEmpty = textviewEmpty;
    this.viewButtons = viewButtons;
  }

  @NonNull
  public static FragmentUserCloudBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component, so the result matches the four-argument overload called with
    // that component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserCloudBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentUserCloudBooksBinding>inflateInternal(inflater, R.layout.fragment_user_cloud_books, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserCloudBooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserCloudBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and detached, so the root gets no layout params from a container.
    return ViewDataBinding.<FragmentUserCloudBooksBinding>inflateInternal(inflater, R.layout.fragment_user_cloud_books, null, false, component);
  }

  @NonNull
  public static FragmentUserCloudBooksBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUserCloudBooksBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library returning the binding for fragment_user_cloud_books, so the
    // view passed in must be the root of that layout.
    return (FragmentUserCloudBooksBinding)bind(component, view, R.layout.fragment_user_cloud_books);
  }
}
