/*
 * Binds the banner_free_books layout: a LinearLayout root holding a RelativeLayout banner and two
 * text views, a title and a title shadow. inflate builds the view tree and passes its root to
 * bind, which looks up the three children in a fixed order and either stores them in final fields
 * or throws NullPointerException naming the first absent id.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdelia.reader.R;

public final class BannerFreeBooksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout banner;

  @NonNull
  public final TextView textviewTitle;

  @NonNull
  public final TextView textviewTitleShadow;

  private BannerFreeBooksBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout banner,
      @NonNull TextView textviewTitle, @NonNull TextView textviewTitleShadow) {
    this.rootView = rootView;
    this.banner = banner;
    this.textviewTitle = textviewTitle;
    this.textviewTitleShadow = textviewTitleShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerFreeBooksBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the root gets no
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerFreeBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that attachToParent alone decides whether parent.addView runs;
    // true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.banner_free_books, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerFreeBooksBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run banner, textview_title, then textview_title_shadow; if several are missing, only
    // the first in that order is reported.
    missingId: {
      id = R.id.banner;
      RelativeLayout banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      id = R.id.textview_title_shadow;
      TextView textviewTitleShadow = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitleShadow == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded, so no field is null; the cast requires the
      // root passed to bind to be a LinearLayout.
      return new BannerFreeBooksBinding((LinearLayout) rootView, banner, textviewTitle,
          textviewTitleShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
