/*
 * Binds the bottom_sheet_contact_form layout: a LinearLayout root with cancel and send
 * MaterialButtons, a message EditText, a close image, a progress bar, info and title text views,
 * and a LinearLayout of buttons. Either inflate overload builds the tree and passes the root to
 * bind, which resolves the eight children in order and stores them in final fields, or throws
 * NullPointerException naming the first id it cannot find.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obdelia.reader.R;

public final class BottomSheetContactFormBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts its argument to LinearLayout before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonCancel;

  @NonNull
  public final MaterialButton buttonSend;

  @NonNull
  public final EditText edittextMsg;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textviewInfo;

  @NonNull
  public final TextView textviewTitle;

  @NonNull
  public final LinearLayout viewButtons;

  /**
   * Private and called only from bind once every lookup has succeeded, so each field holds a view.
   */
  private BottomSheetContactFormBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonCancel, @NonNull MaterialButton buttonSend,
      @NonNull EditText edittextMsg, @NonNull ImageView imgClose, @NonNull ProgressBar progressBar,
      @NonNull TextView textviewInfo, @NonNull TextView textviewTitle,
      @NonNull LinearLayout viewButtons) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSend = buttonSend;
    this.edittextMsg = edittextMsg;
    this.imgClose = imgClose;
    this.progressBar = progressBar;
    this.textviewInfo = textviewInfo;
    this.textviewTitle = textviewTitle;
    this.viewButtons = viewButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetContactFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so nothing is attached and no parent layout
    // params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetContactFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attachToParent decides whether the root is added to parent
    // below, and true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_contact_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetContactFormBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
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

      // The lookup is typed as EditText, so a view of an unrelated type under this id raises
      // ClassCastException at the assignment instead of reaching the null check.
      id = R.id.edittextMsg;
      EditText edittextMsg = ViewBindings.findChildViewById(rootView, id);
      if (edittextMsg == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Example: with buttonSend through progressBar present but textviewInfo absent, id equals
      // R.id.textviewInfo at the break, and textviewTitle and view_buttons are never searched.
      id = R.id.textviewInfo;
      TextView textviewInfo = ViewBindings.findChildViewById(rootView, id);
      if (textviewInfo == null) {
        break missingId;
      }

      id = R.id.textviewTitle;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      id = R.id.view_buttons;
      LinearLayout viewButtons = ViewBindings.findChildViewById(rootView, id);
      if (viewButtons == null) {
        break missingId;
      }

      // All eight children were found to get here; a root that is not a LinearLayout throws
      // ClassCastException at the cast.
      return new BottomSheetContactFormBinding((LinearLayout) rootView, buttonCancel, buttonSend,
          edittextMsg, imgClose, progressBar, textviewInfo, textviewTitle, viewButtons);
    }
    // Converts the id held at the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
