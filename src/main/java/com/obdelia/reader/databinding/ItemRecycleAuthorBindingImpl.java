/*
 * Concrete binding for the author item. It maps the inflated views into an array, keeps dirty bits
 * for pending changes, and on each rebind copies the author's name into the text view. setAuthor
 * and invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings takes and clears
 * those bits under the object lock, then writes the text only if a relevant bit is set. The
 * constructor ends with invalidateAll, so the first pass writes the text even before any author is
 * set.
 */
package com.obdelia.reader.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obdelia.reader.BR;

public class ItemRecycleAuthorBindingImpl extends ItemRecycleAuthorBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  @NonNull
  private final com.google.android.material.card.MaterialCardView mboundView0;

  /**
   * Bit 0x1 marks a new author and bit 0x2 marks a full invalidation; the starting value of -1
   * counts as dirty until the first binding pass clears it.
   */
  private long mDirtyFlags = -1L;

  public ItemRecycleAuthorBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Two slots are mapped: slot 0 is the card root and slot 1 is the author text view, so no id
    // table is needed.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ItemRecycleAuthorBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        );
    this.mboundView0 = (com.google.android.material.card.MaterialCardView) bindings[0];
    // Clears the tags that were used to find these views during mapping.
    this.mboundView0.setTag(null);
    this.textviewAuthor.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces any pending bits with the invalidation bit alone; executeBindings tests the mask
      // 0x3, so this bit by itself still triggers the text update.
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
    // Any id other than BR.author returns false, which tells the caller that this layout has no
    // such variable.
    if (BR.author == variableId) {
      setAuthor((com.obdelia.reader.data.Author) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAuthor(@Nullable com.obdelia.reader.data.Author Author) {
    this.mAuthor = Author;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Listeners hear about the change at once, while the text view is only updated on the later
    // rebind.
    notifyPropertyChanged(BR.author);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered (local field count 0), so a field change never triggers
    // a rebind here.
    switch (localFieldId) {
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing under the lock means that a setAuthor call made during binding sets
      // fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String authorAuthorName = null;
    com.obdelia.reader.data.Author author = mAuthor;

    if ((dirtyFlags & 0x3L) != 0) {



        // A null author leaves the name null, so the text view is set to null. For example,
        // setAuthor(null) sets bit 0x1, and 0x1 & 0x3 is nonzero, so the text is set to null.
        if (author != null) {
          // read author.authorName
          authorAuthorName = author.getAuthorName();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewAuthor, authorAuthorName);
    }
  }
}
