/*
 * Binds the popup_mobi_to_epub layout to typed view fields so callers need no id lookups of their
 * own. Both inflate overloads inflate that layout, add the root to a parent only when asked, and
 * pass it to bind. bind looks up nine child views by id in a fixed order. Only when all nine are
 * found is an instance built, so every public field of a returned binding is non-null and none is
 * reassigned afterwards. Otherwise bind throws a NullPointerException that names the first missing
 * view.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obdelia.reader.R;

public final class PopupMobiToEpubBinding implements ViewBinding {
  /**
   * The root is private and reached through getRoot, which returns it typed as LinearLayout rather
   * than plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonCancel;

  @NonNull
  public final MaterialButton buttonSend;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarSpinner;

  @NonNull
  public final TextView txtState;

  @NonNull
  public final TextView txtUrl;

  @NonNull
  public final LinearLayout viewButtons;

  @NonNull
  public final LinearLayout viewConverting;

  @NonNull
  public final LinearLayout viewOops;

  private PopupMobiToEpubBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonCancel, @NonNull MaterialButton buttonSend,
      @NonNull ProgressBar progressBar, @NonNull ProgressBar progressBarSpinner,
      @NonNull TextView txtState, @NonNull TextView txtUrl, @NonNull LinearLayout viewButtons,
      @NonNull LinearLayout viewConverting, @NonNull LinearLayout viewOops) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSend = buttonSend;
    this.progressBar = progressBar;
    this.progressBarSpinner = progressBarSpinner;
    this.txtState = txtState;
    this.txtUrl = txtUrl;
    this.viewButtons = viewButtons;
    this.viewConverting = viewConverting;
    this.viewOops = viewOops;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMobiToEpubBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and gets no layout params from a container
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMobiToEpubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even though attaching is false here, so the inflater can generate its
    // LayoutParams for the root; attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.popup_mobi_to_epub, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since parent is dereferenced on this
      // call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMobiToEpubBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // The lookups run in this order, so when both buttonSend and txtUrl are missing, the
      // exception names buttonSend, the earlier one.
      id = R.id.buttonCancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonSend;
      MaterialButton buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarSpinner;
      ProgressBar progressBarSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressBarSpinner == null) {
        break missingId;
      }

      id = R.id.txtState;
      TextView txtState = ViewBindings.findChildViewById(rootView, id);
      if (txtState == null) {
        break missingId;
      }

      id = R.id.txtUrl;
      TextView txtUrl = ViewBindings.findChildViewById(rootView, id);
      if (txtUrl == null) {
        break missingId;
      }

      // The layout id view_buttons is paired with the field viewButtons on this line.
      id = R.id.view_buttons;
      LinearLayout viewButtons = ViewBindings.findChildViewById(rootView, id);
      if (viewButtons == null) {
        break missingId;
      }

      id = R.id.viewConverting;
      LinearLayout viewConverting = ViewBindings.findChildViewById(rootView, id);
      if (viewConverting == null) {
        break missingId;
      }

      id = R.id.viewOops;
      LinearLayout viewOops = ViewBindings.findChildViewById(rootView, id);
      if (viewOops == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; a root of another type fails
      // here with a ClassCastException, even after all nine lookups succeeded.
      return new PopupMobiToEpubBinding((LinearLayout) rootView, buttonCancel, buttonSend,
          progressBar, progressBarSpinner, txtState, txtUrl, viewButtons, viewConverting, viewOops);
    }
    // The name has the form package:type/entry, e.g. com.obdelia.reader:id/txtUrl when txtUrl is the
    // first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
