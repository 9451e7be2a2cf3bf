/*
 * Concrete binding for the book item. It maps six views from the inflated layout, keeps dirty bits
 * in mDirtyFlags, and on each rebind copies the book's title and author into two text views.
 * setBook and invalidateAll set bits and request a rebind. executeBindings takes and clears the
 * bits under the lock and writes both texts when either bit is set. The cover image, the bottom
 * bar and the download text are only found by id and passed to the base class; nothing here writes
 * to them.
 */
package com.obdelia.reader.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obdelia.reader.BR;
import com.obdelia.reader.R;

public class ItemRecycleBookBindingImpl extends ItemRecycleBookBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view that has an id but no binding expression to its slot in the bindings array: 3
    // for the cover, 4 for the bottom bar and 5 for the download text. Slots 0 to 2 are the root,
    // the title and the author.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.bookshelf_coverImage, 3);
    sViewsWithIds.put(R.id.view_bottom, 4);
    sViewsWithIds.put(R.id.textview_download_new_version, 5);
  }

  @NonNull
  private final com.google.android.material.card.MaterialCardView mboundView0;

  private long mDirtyFlags = -1L;

  public ItemRecycleBookBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Six slots, because the highest index used is 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ItemRecycleBookBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[5]
        , (android.widget.RelativeLayout) bindings[4]
        );
    // Only the three views that are written by bindings (root, title and author) have their tags
    // cleared.
    this.bookshelfTitleText.setTag(null);
    this.mboundView0 = (com.google.android.material.card.MaterialCardView) bindings[0];
    this.mboundView0.setTag(null);
    this.textviewAuthor.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces any pending bits with 0x2 alone; the mask 0x3 in executeBindings still treats
      // this as dirty.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any id other than BR.book returns false, so the caller knows this layout has no such
    // variable.
    if (BR.book == variableId) {
      setBook((org.readium.r2.customapp.domain.model.Book) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setBook(@Nullable org.readium.r2.customapp.domain.model.Book Book) {
    this.mBook = Book;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Listeners are told at once, while the text views only change on the later rebind.
    notifyPropertyChanged(BR.book);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field count is 0, so no observed field ever requests a rebind.
    switch (localFieldId) {
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the bits under the lock keeps a setBook call made during binding
      // pending for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    org.readium.r2.customapp.domain.model.Book book = mBook;
    java.lang.String bookTitle = null;
    java.lang.String bookAuthor = null;

    if ((dirtyFlags & 0x3L) != 0) {



        // A null book leaves both strings null, and both text views are set to null. For example,
        // right after construction the flags are 0x2, and 0x2 & 0x3 = 2, so the first pass writes
        // both texts even before setBook is called.
        if (book != null) {
          // read book.title
          bookTitle = book.getTitle();
          // read book.author
          bookAuthor = book.getAuthor();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.bookshelfTitleText, bookTitle);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewAuthor, bookAuthor);
    }
  }
}
