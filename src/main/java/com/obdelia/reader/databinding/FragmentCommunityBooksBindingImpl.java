/*
 * Concrete binding for the community-books layout, which has no variables or observed fields. A
 * static table maps ten view ids to slots 1 to 10 of an 11-slot array that mapBindings fills from
 * the tree, with the root in slot 0, and the private constructor passes those slots to the parent
 * fields. The dirty-flag word, guarded by this object's lock, is set by invalidateAll and cleared
 * by executeBindings, which is all the rebinding there is.
 */
package com.obdelia.reader.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.obdelia.reader.R;

public class FragmentCommunityBooksBindingImpl extends FragmentCommunityBooksBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers are array indexes, not ids: R.id.button_next goes to slot 8, so bindings[8]
        // becomes buttonNext in the constructor below.
        sViewsWithIds.put(R.id.view_filters, 1);
        sViewsWithIds.put(R.id.textview_filters, 2);
        sViewsWithIds.put(R.id.textview_goToFilters, 3);
        sViewsWithIds.put(R.id.recycler_view, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
        sViewsWithIds.put(R.id.view_buttons, 6);
        sViewsWithIds.put(R.id.button_prev, 7);
        sViewsWithIds.put(R.id.button_next, 8);
        sViewsWithIds.put(R.id.textview_empty, 9);
        sViewsWithIds.put(R.id.button_reload, 10);
    }
    // views
    @NonNull
    private final CoordinatorLayout mboundView0;

    public FragmentCommunityBooksBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the slot count: the root at index 0 plus the ten mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentCommunityBooksBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[8]
            , (MaterialButton) bindings[7]
            , (MaterialButton) bindings[10]
            , (ProgressBar) bindings[5]
            , (RecyclerView) bindings[4]
            , (TextView) bindings[9]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[1]
            );
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        // The tag on the root is cleared before setRootTag marks it for this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is ever used, since the layout has nothing else to track.
                mDirtyFlags = 0x1L;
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
        // With no variables declared, any id is reported as set and the value is not stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
