/*
 * Binds the popup_passphrase layout, rooted at a ScrollView, to typed fields for its title,
 * description, hint, password input and four buttons. inflate creates the tree, adds it to a
 * parent only when asked, and calls bind, which looks up nine children by id in a fixed order. A
 * binding is built only after every lookup succeeds, so all its fields are non-null. The first
 * failed lookup instead throws a NullPointerException naming that view's resource.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obdelia.reader.R;

public final class PopupPassphraseBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot as a ScrollView, so callers get the scroll container
   * itself.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button forgotLink;

  @NonNull
  public final Button helpLink;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextInputEditText password;

  /**
   * Bound separately from password, so callers can reach TextInputLayout's own methods without
   * walking the view tree.
   */
  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextView title;

  private PopupPassphraseBinding(@NonNull ScrollView rootView, @NonNull Button cancelButton,
      @NonNull Button confirmButton, @NonNull TextView description, @NonNull Button forgotLink,
      @NonNull Button helpLink, @NonNull TextView hint, @NonNull TextInputEditText password,
      @NonNull TextInputLayout passwordLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.description = description;
    this.forgotLink = forgotLink;
    this.helpLink = helpLink;
    this.hint = hint;
    this.password = password;
    this.passwordLayout = passwordLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupPassphraseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupPassphraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching stays false lets the inflater build layout params for the
    // ScrollView root. Attaching is done by the addView below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.popup_passphrase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupPassphraseBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // The lookup order sets which id the exception names: with cancel_button present and both
      // forgot_link and title missing, forgot_link is reported.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.forgot_link;
      Button forgotLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotLink == null) {
        break missingId;
      }

      // findChildViewById returns its generic type unchecked, so if a view under this id is not a
      // Button, the assignment throws a ClassCastException rather than the missing-view exception.
      id = R.id.help_link;
      Button helpLink = ViewBindings.findChildViewById(rootView, id);
      if (helpLink == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Requires the layout root to be a ScrollView; another root type fails on this cast after
      // all nine lookups succeeded.
      return new PopupPassphraseBinding((ScrollView) rootView, cancelButton, confirmButton,
          description, forgotLink, helpLink, hint, password, passwordLayout, title);
    }
    // The name reads like com.obdelia.reader:id/confirm_button when confirm_button is the first view
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
