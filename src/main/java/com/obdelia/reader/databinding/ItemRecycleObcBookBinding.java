/*
 * Holds the views of the item_recycle_obc_book layout (cover, download icon, author, blurb, title,
 * a view-more text and a row for rating stars) and the bound OBCBook, and offers factories to
 * inflate that layout or bind a view that is already inflated. Every inflate overload ends in
 * inflateInternal with the layout id, and every bind overload ends in the base bind with the same
 * id, so callers receive the concrete binding registered for that layout. The book is stored in
 * mBook, which the subclass's setter fills and getBook returns.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obdelia.reader.R;
import com.obdelia.reader.data.OBCBook;

public abstract class ItemRecycleObcBookBinding extends ViewDataBinding {
  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView imgDownload;

  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewBlurb;

  @NonNull
  public final TextView textviewTitle;

  @NonNull
  public final TextView textviewViewMore;

  @NonNull
  public final LinearLayout viewRatingStars;

  @Bindable
  protected OBCBook mBook;

  protected ItemRecycleObcBookBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView coverImage, ImageView imgDownload, TextView textviewAuthor, TextView textviewBlurb,
      TextView textviewTitle, TextView textviewViewMore, LinearLayout viewRatingStars) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coverImage = coverImage;
    this.imgDownload = imgDownload;
    this.textviewAuthor = textviewAuthor;
    this.textviewBlurb = textviewBlurb;
    this.textviewTitle = textviewTitle;
    this.textviewViewMore = textviewViewMore;
    this.viewRatingStars = viewRatingStars;
  }

  public abstract void setBook(@Nullable OBCBook book);

  @Nullable
  public OBCBook getBook() {
    return mBook;
  }

  @NonNull
  public static ItemRecycleObcBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component from DataBindingUtil, so the deprecated overload below does the
    // work.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRecycleObcBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by its id and returns the binding registered for it,
    // attached to root only if attachToRoot is true.
    return ViewDataBinding.<ItemRecycleObcBookBinding>inflateInternal(inflater, R.layout.item_recycle_obc_book, root, attachToRoot, component);
  }

  @NonNull
  public static ItemRecycleObcBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRecycleObcBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the returned root is not attached, and the caller must add it
    // to a parent.
    return ViewDataBinding.<ItemRecycleObcBookBinding>inflateInternal(inflater, R.layout.item_recycle_obc_book, null, false, component);
  }

  public static ItemRecycleObcBookBinding bind(@NonNull View view) {
    // Passes the default component from DataBindingUtil to the overload below.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemRecycleObcBookBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the result of the base bind, which is typed as the general binding class.
    return (ItemRecycleObcBookBinding)bind(component, view, R.layout.item_recycle_obc_book);
  }
}
