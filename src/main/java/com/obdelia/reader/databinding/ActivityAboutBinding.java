/*
 * Binds R.layout.activity_about: inflate builds the view tree and passes it to bind, which finds
 * the toolbar and two text views by ID and returns them together with the root. bind can also be
 * called on its own for a tree inflated elsewhere. Fields are final and set only through the
 * private constructor, so bind either returns a binding holding every view or throws; it never
 * returns a partial one.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdelia.reader.R;

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appBar;

  @NonNull
  public final TextView textviewOpenSourceLicenses;

  @NonNull
  public final TextView textviewPrivacy;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull Toolbar appBar,
      @NonNull TextView textviewOpenSourceLicenses, @NonNull TextView textviewPrivacy) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.textviewOpenSourceLicenses = textviewOpenSourceLicenses;
    this.textviewPrivacy = textviewPrivacy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root stays detached and its layout attributes are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets layout parameters suited to it. With attachToRoot
    // false the inflater returns the new root itself, which bind needs; attaching is done by hand
    // below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its ID for the error message.
    int id;
    missingId: {
      Toolbar appBar = ViewBindings.findChildViewById(rootView, R.id.app_bar);
      if (appBar == null) {
        id = R.id.app_bar;
        break missingId;
      }

      TextView textviewOpenSourceLicenses = ViewBindings.findChildViewById(rootView, R.id.textview_open_source_licenses);
      if (textviewOpenSourceLicenses == null) {
        id = R.id.textview_open_source_licenses;
        break missingId;
      }

      TextView textviewPrivacy = ViewBindings.findChildViewById(rootView, R.id.textview_privacy);
      if (textviewPrivacy == null) {
        id = R.id.textview_privacy;
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose top element is another type throws
      // ClassCastException here, after every lookup has succeeded.
      return new ActivityAboutBinding((LinearLayout) rootView, appBar, textviewOpenSourceLicenses,
          textviewPrivacy);
    }
    // The name has the package:type/entry form, for example com.obdelia.reader:id/app_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
