/*
 * Maps six layouts' resource ids and root-view tag strings to their generated binding classes.
 * getDataBinder turns a resource id into a local code from 1 to 6 through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag against the expected string, and builds
 * the matching BindingImpl. getLayoutId goes the other way, from tag to resource id, through
 * InnerLayoutIdLookup, and convertBrIdToString names BR property ids through InnerBrLookup. All
 * tables are static and filled once in static initializers, so the tag strings there and in the
 * switch must stay in step.
 */
package com.obdelia.reader;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obdelia.reader.databinding.FragmentCommunityBooksBindingImpl;
import com.obdelia.reader.databinding.FragmentUserCloudBooksBindingImpl;
import com.obdelia.reader.databinding.ItemRecycleAuthorBindingImpl;
import com.obdelia.reader.databinding.ItemRecycleBookBindingImpl;
import com.obdelia.reader.databinding.ItemRecycleObcBookBindingImpl;
import com.obdelia.reader.databinding.ItemRecycleObcShelfBookBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{
    /**
     * Local codes start at 1 because SparseIntArray.get returns 0 for an absent key, which
     * getDataBinder reads as an unknown layout.
     */
    private static final int LAYOUT_FRAGMENTCOMMUNITYBOOKS = 1;
    private static final int LAYOUT_FRAGMENTUSERCLOUDBOOKS = 2;
    private static final int LAYOUT_ITEMRECYCLEAUTHOR = 3;
    private static final int LAYOUT_ITEMRECYCLEBOOK = 4;
    private static final int LAYOUT_ITEMRECYCLEOBCBOOK = 5;
    private static final int LAYOUT_ITEMRECYCLEOBCSHELFBOOK = 6;
    /**
     * Keyed by R.layout id and valued by the LAYOUT_ code, sized for the six layouts registered
     * below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;
    
    static {
        (INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6)).put(R.layout.fragment_community_books, LAYOUT_FRAGMENTCOMMUNITYBOOKS);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_cloud_books, LAYOUT_FRAGMENTUSERCLOUDBOOKS);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_recycle_author, LAYOUT_ITEMRECYCLEAUTHOR);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_recycle_book, LAYOUT_ITEMRECYCLEBOOK);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_recycle_obc_book, LAYOUT_ITEMRECYCLEOBCBOOK);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_recycle_obc_shelf_book, LAYOUT_ITEMRECYCLEOBCSHELFBOOK);
    }
    
    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent dataBindingComponent, final View view, final int layoutId) {
        // A layout id that was never registered comes back as 0, which the check below turns into
        // a null result instead of an exception.
        final int n = DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (n <= 0) {
            return null;
        }
        // A registered layout must carry a root tag, so an untagged view is rejected before any
        // binding is built.
        final Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Example: layoutId R.layout.item_recycle_book maps to 4, so the tag must equal
        // layout/item_recycle_book_0, and any other tag throws IllegalArgumentException naming the
        // value received.
        switch (n) {
            default: {
                return null;
            }
            case LAYOUT_ITEMRECYCLEOBCSHELFBOOK: {
                // Each tag string checked here must match the key used for the same layout in
                // InnerLayoutIdLookup.
                if ("layout/item_recycle_obc_shelf_book_0".equals(tag)) {
                    return new ItemRecycleObcShelfBookBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_recycle_obc_shelf_book is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMRECYCLEOBCBOOK: {
                if ("layout/item_recycle_obc_book_0".equals(tag)) {
                    return new ItemRecycleObcBookBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_recycle_obc_book is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMRECYCLEBOOK: {
                if ("layout/item_recycle_book_0".equals(tag)) {
                    return new ItemRecycleBookBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_recycle_book is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMRECYCLEAUTHOR: {
                if ("layout/item_recycle_author_0".equals(tag)) {
                    return new ItemRecycleAuthorBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_recycle_author is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTUSERCLOUDBOOKS: {
                if ("layout/fragment_user_cloud_books_0".equals(tag)) {
                    return new FragmentUserCloudBooksBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_user_cloud_books is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTCOMMUNITYBOOKS: {
                if ("layout/fragment_community_books_0".equals(tag)) {
                    return new FragmentCommunityBooksBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_community_books is invalid. Received: " + tag);
            }
        }
    }
    
    /**
     * For a registered layout this only checks that the first view is tagged, and every call that
     * does not throw returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent dataBindingComponent, final View[] views, final int layoutId) {
        if (views != null && views.length != 0 && DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0
                && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
    
    @Override
    public int getLayoutId(final String tag) {
        if (tag == null) {
            return 0;
        }
        // Unknown tags miss the map and fall through to 0, the same value used for absent layout
        // ids.
        final Integer layoutId = DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.get(tag);
        if (layoutId != null) {
            return layoutId;
        }
        return 0;
    }
    
    @Override
    public String convertBrIdToString(final int brId) {
        // SparseArray.get returns null for any id other than 0, 1 or 2.
        return DataBinderMapperImpl.InnerBrLookup.sKeys.get(brId);
    }
    
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Returns exactly one dependency, the mapper from the data-binding base adapters library.
        final ArrayList<DataBinderMapper> list = new ArrayList<DataBinderMapper>(1);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }
    
    /**
     * Keeping the table in a nested class means the JVM builds it only when sKeys is first read.
     */
    private static class InnerBrLookup
    {
        static final SparseArray<String> sKeys;
        
        static {
            (sKeys = new SparseArray<String>(3)).put(BR._all, "_all");
            InnerBrLookup.sKeys.put(BR.author, "author");
            InnerBrLookup.sKeys.put(BR.book, "book");
        }
    }
    
    /**
     * Tag-to-layout table for getLayoutId, also built on first access, and each key mirrors a tag
     * checked in getDataBinder.
     */
    private static class InnerLayoutIdLookup
    {
        static final HashMap<String, Integer> sKeys;
        
        static {
            sKeys = new HashMap<String, Integer>(6);
            DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.put("layout/fragment_community_books_0", R.layout.fragment_community_books);
            DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.put("layout/fragment_user_cloud_books_0", R.layout.fragment_user_cloud_books);
            DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.put("layout/item_recycle_author_0", R.layout.item_recycle_author);
            DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.put("layout/item_recycle_book_0", R.layout.item_recycle_book);
            DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.put("layout/item_recycle_obc_book_0", R.layout.item_recycle_obc_book);
            DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.put("layout/item_recycle_obc_shelf_book_0", R.layout.item_recycle_obc_shelf_book);
        }
    }
}
