/*
 * Binds the fragment_books layout, a CoordinatorLayout root with an add-book floating button, a
 * RecyclerView of books and a progress bar. inflate creates the tree and bind looks up the three
 * children by id in that order, returning a binding only when all exist and otherwise throwing a
 * NullPointerException naming the first missing id.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obdelia.reader.R;

public final class FragmentBooksBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton bookshelfAddBookFab;

  @NonNull
  public final RecyclerView bookshelfBookList;

  @NonNull
  public final ProgressBar bookshelfProgressBar;

  /**
   * Reached only from bind once all three views are found, so no field is null.
   */
  private FragmentBooksBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton bookshelfAddBookFab,
      @NonNull RecyclerView bookshelfBookList, @NonNull ProgressBar bookshelfProgressBar) {
    this.rootView = rootView;
    this.bookshelfAddBookFab = bookshelfAddBookFab;
    this.bookshelfBookList = bookshelfBookList;
    this.bookshelfProgressBar = bookshelfProgressBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens in the next step if requested, and
    // then parent has to be non-null.
    View root = inflater.inflate(R.layout.fragment_books, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBooksBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // The layout ids carry the bookshelf_ prefix with an underscore while the fields use camel
      // case, so renaming an id means changing the lookup here, not the field name.
      id = R.id.bookshelf_addBookFab;
      FloatingActionButton bookshelfAddBookFab = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfAddBookFab == null) {
        break missingId;
      }

      id = R.id.bookshelf_bookList;
      RecyclerView bookshelfBookList = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfBookList == null) {
        break missingId;
      }

      id = R.id.bookshelf_progressBar;
      ProgressBar bookshelfProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfProgressBar == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if the layout root is not a
      // CoordinatorLayout.
      return new FragmentBooksBinding((CoordinatorLayout) rootView, bookshelfAddBookFab,
          bookshelfBookList, bookshelfProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
