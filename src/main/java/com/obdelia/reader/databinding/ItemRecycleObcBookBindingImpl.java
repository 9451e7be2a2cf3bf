/*
 * Fills a book card's title, author and blurb texts from an OBCBook. setBook or setVariable stores
 * the book, marks it dirty in mDirtyFlags and asks for a rebind. executeBindings later takes the
 * flags under the object's lock, reads the three strings and pushes them into the text views. The
 * cover, download icon, rating stars and view-more views are only located here and are never
 * written by this binding.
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

public class ItemRecycleObcBookBindingImpl extends ItemRecycleObcBookBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots 1 to 3 are the title, author and blurb texts, found by their binding_N tags.
    sViewsWithIds = new SparseIntArray();
    // Views found by id take slots 4 to 7, after the root card in slot 0 and the three tagged
    // texts.
    sViewsWithIds.put(R.id.coverImage, 4);
    sViewsWithIds.put(R.id.viewRatingStars, 5);
    sViewsWithIds.put(R.id.textview_view_more, 6);
    sViewsWithIds.put(R.id.img_download, 7);
  }

  @NonNull
  private final com.google.android.material.card.MaterialCardView mboundView0;

  /**
   * Bit 0x1 marks the book as changed and bit 0x2 a full rebind; -1 sets every bit until the
   * constructor's invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  public ItemRecycleObcBookBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the inflated tree once and returns the views by slot; 8 covers slots 0 to
    // 7.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ItemRecycleObcBookBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.LinearLayout) bindings[5]
        );
    this.mboundView0 = (com.google.android.material.card.MaterialCardView) bindings[0];
    // Once the views are matched to slots, their binding tags are cleared.
    this.mboundView0.setTag(null);
    this.textviewAuthor.setTag(null);
    this.textviewBlurb.setTag(null);
    this.textviewTitle.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assignment, not OR: any pending book bit is dropped, and 0x2 alone still makes
      // executeBindings rewrite all three texts.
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
    if (BR.book == variableId) {
      setBook((com.obdelia.reader.data.OBCBook) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setBook(@Nullable com.obdelia.reader.data.OBCBook Book) {
    this.mBook = Book;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.book);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        // The layout observes no fields, so a field change never asks for a rebind.
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and clearing the flags together under the lock means a setBook that arrives during
      // binding sets fresh flags for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.obdelia.reader.data.OBCBook book = mBook;
    java.lang.String bookTitle = null;
    java.lang.String bookAuthor = null;
    java.lang.String bookBlurb = null;

    if ((dirtyFlags & 0x3L) != 0) {

        // A null book leaves all three strings null, so the texts are cleared rather than kept
        // from the previous book.
        if (book != null) {
          // read book.title
          bookTitle = book.getTitle();
          // read book.author
          bookAuthor = book.getAuthor();
          // read book.blurb
          bookBlurb = book.getBlurb();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewTitle, bookTitle);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewAuthor, bookAuthor);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewBlurb, bookBlurb);
    }
  }
}
