/*
 * Binds R.layout.activity_account_manage: inflate turns it into views, and bind collects the
 * toolbar, the delete-account label and the delete-account row by ID along with the LinearLayout
 * root. bind can also wrap a tree inflated another way, provided its root is a LinearLayout
 * holding all three IDs. The first ID not found stops the lookups and is reported as a
 * NullPointerException instead of leaving a null field.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdelia.reader.R;

public final class ActivityAccountManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appBar;

  @NonNull
  public final TextView textviewTagDeleteAccount;

  @NonNull
  public final RelativeLayout viewDeleteAccount;

  private ActivityAccountManageBinding(@NonNull LinearLayout rootView, @NonNull Toolbar appBar,
      @NonNull TextView textviewTagDeleteAccount, @NonNull RelativeLayout viewDeleteAccount) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.textviewTagDeleteAccount = textviewTagDeleteAccount;
    this.viewDeleteAccount = viewDeleteAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_account_manage, parent, false);
    // Attaching is done here rather than by the inflater, so the new root, not parent, is what
    // gets passed on to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountManageBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its ID for the error message.
    int id;
    missingId: {
      Toolbar appBar = ViewBindings.findChildViewById(rootView, R.id.app_bar);
      if (appBar == null) {
        id = R.id.app_bar;
        break missingId;
      }

      TextView textviewTagDeleteAccount = ViewBindings.findChildViewById(rootView, R.id.textview_tag_delete_account);
      if (textviewTagDeleteAccount == null) {
        id = R.id.textview_tag_delete_account;
        break missingId;
      }

      // The row is read as a RelativeLayout; if the layout gives view_delete_account a different
      // type, the assignment throws ClassCastException instead of reporting it missing.
      RelativeLayout viewDeleteAccount = ViewBindings.findChildViewById(rootView, R.id.view_delete_account);
      if (viewDeleteAccount == null) {
        id = R.id.view_delete_account;
        break missingId;
      }

      return new ActivityAccountManageBinding((LinearLayout) rootView, appBar,
          textviewTagDeleteAccount, viewDeleteAccount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
