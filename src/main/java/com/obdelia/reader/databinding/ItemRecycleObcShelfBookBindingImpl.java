/*
 * Writes an OBCShelfBook's title, author and shelf name into a shelf-book card. Setting the book
 * records a dirty bit and requests a rebind. On the rebind, executeBindings swaps the flags out
 * under the lock and, when either the book bit or the full-rebind bit is set, copies the three
 * strings into their views.
 */
package com.obdelia.reader.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obdelia.reader.BR;

public class ItemRecycleObcShelfBookBindingImpl extends ItemRecycleObcShelfBookBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // No views are located by id: the card and its three texts all come from binding tags.
    sViewsWithIds = null;
  }

  @NonNull
  private final com.google.android.material.card.MaterialCardView mboundView0;

  /**
   * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x2.
   */
  private long mDirtyFlags = -1L;

  public ItemRecycleObcShelfBookBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Slot 0 is the card, 1 to 3 the title, author and shelf name texts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ItemRecycleObcShelfBookBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The super constructor takes author, shelf name and title in that order, so the slots go 2,
    // 3, 1.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[1]
        );
    this.mboundView0 = (com.google.android.material.card.MaterialCardView) bindings[0];
    this.mboundView0.setTag(null);
    this.textviewAuthor.setTag(null);
    this.textviewShelfName.setTag(null);
    // setRootTag then marks the root as belonging to this binding, so a later bind on that view
    // can find it again.
    this.textviewTitle.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any bit still set means the texts lag behind the book.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.book == variableId) {
      setBook((com.obdelia.reader.data.OBCShelfBook) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setBook(@Nullable com.obdelia.reader.data.OBCShelfBook Book) {
    this.mBook = Book;
    synchronized(this) {
      // OR keeps a pending full-rebind bit and adds the book bit to it.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.book);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.obdelia.reader.data.OBCShelfBook book = mBook;
    java.lang.String bookTitle = null;
    java.lang.String bookAuthor = null;
    java.lang.String bookShelfName = null;

    // 0x3 covers both the book bit and the full-rebind bit, so either one refreshes all three
    // texts.
    if ((dirtyFlags & 0x3L) != 0) {

        // A null book writes null to every text, emptying the card.
        if (book != null) {
          // read book.title
          bookTitle = book.getTitle();
          // read book.author
          bookAuthor = book.getAuthor();
          // read book.shelfName
          bookShelfName = book.getShelfName();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewTitle, bookTitle);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewAuthor, bookAuthor);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewShelfName, bookShelfName);
    }
  }
}
