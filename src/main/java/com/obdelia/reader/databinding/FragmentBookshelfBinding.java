/*
 * Binds the fragment_bookshelf layout, a CoordinatorLayout root with an add-book button, a book
 * list and a progress bar plus a free-books banner. bind finds each view by id in order; the
 * banner is found first as a plain View and wrapped in its own BannerFreeBooksBinding, so its
 * inner views are reached through that nested binding. A missing id stops the lookups and throws a
 * NullPointerException naming it.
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

public final class FragmentBookshelfBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nested binding for the banner, built from the view under R.id.banner_free_books rather than
   * holding that view directly.
   */
  @NonNull
  public final BannerFreeBooksBinding bannerFreeBooks;

  @NonNull
  public final FloatingActionButton bookshelfAddBookFab;

  @NonNull
  public final RecyclerView bookshelfBookList;

  @NonNull
  public final ProgressBar bookshelfProgressBar;

  private FragmentBookshelfBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BannerFreeBooksBinding bannerFreeBooks,
      @NonNull FloatingActionButton bookshelfAddBookFab,
      @NonNull RecyclerView bookshelfBookList, @NonNull ProgressBar bookshelfProgressBar) {
    this.rootView = rootView;
    this.bannerFreeBooks = bannerFreeBooks;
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
  public static FragmentBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bookshelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookshelfBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.banner_free_books;
      // The banner is fetched as a plain View, not a typed widget, because it is handed on whole
      // to BannerFreeBooksBinding.bind.
      View bannerFreeBooks = ViewBindings.findChildViewById(rootView, id);
      if (bannerFreeBooks == null) {
        break missingId;
      }
      // This nested bind runs before the other lookups, so any exception it throws comes out of
      // this method ahead of any check for the button, list or progress bar.
      BannerFreeBooksBinding binding_bannerFreeBooks = BannerFreeBooksBinding.bind(bannerFreeBooks);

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

      // The root is cast to CoordinatorLayout; a different root type throws ClassCastException
      // here.
      return new FragmentBookshelfBinding((CoordinatorLayout) rootView, binding_bannerFreeBooks,
          bookshelfAddBookFab, bookshelfBookList, bookshelfProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
