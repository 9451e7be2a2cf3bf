/*
 * Holds the views of the item_recycle_book layout (cover image, title, author, a download text and
 * a bottom bar) and the bound Book, and offers static factories to inflate that layout or bind a
 * view that is already inflated. Every inflate overload ends in inflateInternal with the layout
 * id, and every bind overload ends in the base bind with the same id, so callers receive the
 * concrete binding registered for that layout. The Book is kept in mBook, which the subclass's
 * setter fills and getBook returns.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obdelia.reader.R;

import org.readium.r2.customapp.domain.model.Book;

public abstract class ItemRecycleBookBinding extends ViewDataBinding {
  /**
   * Only held for callers; the concrete binding locates it by id but never writes it from the
   * Book.
   */
  @NonNull
  public final ImageView bookshelfCoverImage;

  @NonNull
  public final TextView bookshelfTitleText;

  @NonNull
  public final TextView textviewAuthor;

  /**
   * Only held for callers; no binding step writes to it.
   */
  @NonNull
  public final TextView textviewDownloadNewVersion;

  @NonNull
  public final RelativeLayout viewBottom;

  @Bindable
  protected Book mBook;

  protected ItemRecycleBookBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bookshelfCoverImage, TextView bookshelfTitleText, TextView textviewAuthor,
      TextView textviewDownloadNewVersion, RelativeLayout viewBottom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bookshelfCoverImage = bookshelfCoverImage;
    this.bookshelfTitleText = bookshelfTitleText;
    this.textviewAuthor = textviewAuthor;
    this.textviewDownloadNewVersion = textviewDownloadNewVersion;
    this.viewBottom = viewBottom;
  }

  public abstract void setBook(@Nullable Book book);

  @Nullable
  public Book getBook() {
    return mBook;
  }

  @NonNull
  public static ItemRecycleBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component from DataBindingUtil, so the deprecated overload below does the
    // actual work.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRecycleBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemRecycleBookBinding>inflateInternal(inflater, R.layout.item_recycle_book, root, attachToRoot, component);
  }

  @NonNull
  public static ItemRecycleBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRecycleBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the root comes back unattached, and the caller must add it to
    // a parent.
    return ViewDataBinding.<ItemRecycleBookBinding>inflateInternal(inflater, R.layout.item_recycle_book, null, false, component);
  }

  public static ItemRecycleBookBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemRecycleBookBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the result of the base bind, which is typed as the general binding class.
    return (ItemRecycleBookBinding)bind(component, view, R.layout.item_recycle_book);
  }
}
