/*
 * Holds the three text views of a shelf-book card and the book they show, and offers the ways to
 * obtain a binding. Each inflate overload ends in ViewDataBinding.inflateInternal for
 * item_recycle_obc_shelf_book, the shorter ones supplying DataBindingUtil's default component.
 * bind instead wraps a view that is already inflated.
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
import com.obdelia.reader.data.OBCShelfBook;

/**
 * Binding for item_recycle_obc_shelf_book. The subclass fills the title, author and shelf name
 * texts from an OBCShelfBook.
 */
public abstract class ItemRecycleObcShelfBookBinding extends ViewDataBinding {
  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewShelfName;

  @NonNull
  public final TextView textviewTitle;

  @Bindable
  protected OBCShelfBook mBook;

  protected ItemRecycleObcShelfBookBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView textviewAuthor, TextView textviewShelfName,
      TextView textviewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textviewAuthor = textviewAuthor;
    this.textviewShelfName = textviewShelfName;
    this.textviewTitle = textviewTitle;
  }

  /**
   * Implementations store the book and schedule a rebind; null empties the texts.
   */
  public abstract void setBook(@Nullable OBCShelfBook book);

  @Nullable
  public OBCShelfBook getBook() {
    return mBook;
  }

  @NonNull
  public static ItemRecycleObcShelfBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRecycleObcShelfBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the parent only supplies layout parameters, and the caller adds the
    // view itself.
    return ViewDataBinding.<ItemRecycleObcShelfBookBinding>inflateInternal(inflater, R.layout.item_recycle_obc_shelf_book, root, attachToRoot, component);
  }

  @NonNull
  public static ItemRecycleObcShelfBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRecycleObcShelfBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent: the card is inflated without a parent's layout parameters and is not attached.
    return ViewDataBinding.<ItemRecycleObcShelfBookBinding>inflateInternal(inflater, R.layout.item_recycle_obc_shelf_book, null, false, component);
  }

  public static ItemRecycleObcShelfBookBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemRecycleObcShelfBookBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the inflated root of this layout; the result is cast from the general
    // binding returned for the layout id.
    return (ItemRecycleObcShelfBookBinding)bind(component, view, R.layout.item_recycle_obc_shelf_book);
  }
}
