/*
 * Holds the views and the bound Author for the item_recycle_author layout, and offers static
 * factories that either inflate that layout or attach to a view that is already inflated. Every
 * inflate overload ends in inflateInternal and every bind overload ends in the base bind call, and
 * both pass the layout id, so callers get back the concrete binding registered for that layout.
 * The Author is kept in mAuthor, which the subclass's setter fills and getAuthor reads back.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obdelia.reader.R;
import com.obdelia.reader.data.Author;

public abstract class ItemRecycleAuthorBinding extends ViewDataBinding {
  /**
   * Text view that shows the author's name once bindings run.
   */
  @NonNull
  public final TextView textviewAuthor;

  @Bindable
  protected Author mAuthor;

  protected ItemRecycleAuthorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textviewAuthor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textviewAuthor = textviewAuthor;
  }

  public abstract void setAuthor(@Nullable Author author);

  @Nullable
  public Author getAuthor() {
    return mAuthor;
  }

  @NonNull
  public static ItemRecycleAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component from DataBindingUtil, so the deprecated overload below does the
    // actual work.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRecycleAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemRecycleAuthorBinding>inflateInternal(inflater, R.layout.item_recycle_author, root, attachToRoot, component);
  }

  @NonNull
  public static ItemRecycleAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRecycleAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the returned root is not attached, and the caller must add it
    // to a parent.
    return ViewDataBinding.<ItemRecycleAuthorBinding>inflateInternal(inflater, R.layout.item_recycle_author, null, false, component);
  }

  public static ItemRecycleAuthorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemRecycleAuthorBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemRecycleAuthorBinding)bind(component, view, R.layout.item_recycle_author);
  }
}
