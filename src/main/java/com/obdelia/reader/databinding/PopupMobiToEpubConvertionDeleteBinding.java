/*
 * Binds the popup_mobi_to_epub_convertion_delete layout, which holds two progress bars and a state
 * text, to typed fields. inflate builds the view tree and defers to bind. bind finds the three
 * child views by id and constructs the binding only when all of them exist. The first absent view
 * ends binding with a NullPointerException naming its resource, so a returned binding has all
 * three fields non-null.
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

import com.obdelia.reader.R;

public final class PopupMobiToEpubConvertionDeleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarSpinner;

  @NonNull
  public final TextView txtState;

  private PopupMobiToEpubConvertionDeleteBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull ProgressBar progressBarSpinner,
      @NonNull TextView txtState) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressBarSpinner = progressBarSpinner;
    this.txtState = txtState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMobiToEpubConvertionDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMobiToEpubConvertionDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_mobi_to_epub_convertion_delete, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; a null parent with true fails on this
      // call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMobiToEpubConvertionDeleteBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // The lookup order progressBar, progressBarSpinner, txtState fixes which id is reported: if
      // the first two are both missing, progressBar is named.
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

      // The cast requires the layout's root to be a LinearLayout, matching the type getRoot
      // returns.
      return new PopupMobiToEpubConvertionDeleteBinding((LinearLayout) rootView, progressBar,
          progressBarSpinner, txtState);
    }
    // Reports the first missing view only, e.g. com.obdelia.reader:id/txtState.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
