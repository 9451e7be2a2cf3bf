/*
 * Holds typed references to the views of the DRM management layout: a scroll-view root, two
 * buttons, two linear layouts and ten text views. Callers either inflate the layout through one of
 * the inflate methods, which both end in bind, or pass an already inflated root to bind directly.
 * bind looks up each child by id and builds the instance only when all of them are present.
 * Otherwise it throws, naming the first absent id. The fields are final, so the view references
 * fixed at construction stay for the object's whole life.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdelia.reader.R;

public final class FragmentDrmManagementBinding implements ViewBinding {
  /**
   * Returned by getRoot with its concrete ScrollView type; it is kept private so callers reach it
   * through that method.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button drmButtonRenew;

  @NonNull
  public final Button drmButtonReturn;

  @NonNull
  public final LinearLayout drmEnd;

  @NonNull
  public final TextView drmLabelActions;

  @NonNull
  public final LinearLayout drmStart;

  @NonNull
  public final TextView drmValueCopiesLeft;

  @NonNull
  public final TextView drmValueEnd;

  @NonNull
  public final TextView drmValueIssued;

  @NonNull
  public final TextView drmValueLicenseType;

  @NonNull
  public final TextView drmValuePrintsLeft;

  @NonNull
  public final TextView drmValueProvider;

  @NonNull
  public final TextView drmValueStart;

  @NonNull
  public final TextView drmValueState;

  @NonNull
  public final TextView drmValueUpdated;

  /**
   * Private, so instances come only from bind, which has already checked that each argument was
   * found.
   */
  private FragmentDrmManagementBinding(@NonNull ScrollView rootView, @NonNull Button drmButtonRenew,
      @NonNull Button drmButtonReturn, @NonNull LinearLayout drmEnd,
      @NonNull TextView drmLabelActions, @NonNull LinearLayout drmStart,
      @NonNull TextView drmValueCopiesLeft, @NonNull TextView drmValueEnd,
      @NonNull TextView drmValueIssued, @NonNull TextView drmValueLicenseType,
      @NonNull TextView drmValuePrintsLeft, @NonNull TextView drmValueProvider,
      @NonNull TextView drmValueStart, @NonNull TextView drmValueState,
      @NonNull TextView drmValueUpdated) {
    this.rootView = rootView;
    this.drmButtonRenew = drmButtonRenew;
    this.drmButtonReturn = drmButtonReturn;
    this.drmEnd = drmEnd;
    this.drmLabelActions = drmLabelActions;
    this.drmStart = drmStart;
    this.drmValueCopiesLeft = drmValueCopiesLeft;
    this.drmValueEnd = drmValueEnd;
    this.drmValueIssued = drmValueIssued;
    this.drmValueLicenseType = drmValueLicenseType;
    this.drmValuePrintsLeft = drmValuePrintsLeft;
    this.drmValueProvider = drmValueProvider;
    this.drmValueStart = drmValueStart;
    this.drmValueState = drmValueState;
    this.drmValueUpdated = drmValueUpdated;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentDrmManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater only so the root's layout params are derived from it;
   * attaching is done separately below. With attachToParent true the parent must be non-null, or
   * addView throws a NullPointerException.
   */
  @NonNull
  public static FragmentDrmManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_drm_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDrmManagementBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it names exactly the view that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below; reaching the
    // return means every view was found. The lookups run in a fixed order, so when several views
    // are absent only the first is reported, drm_button_renew before drm_button_return and so on.
    missingId: {
      id = R.id.drm_button_renew;
      Button drmButtonRenew = ViewBindings.findChildViewById(rootView, id);
      if (drmButtonRenew == null) {
        break missingId;
      }

      id = R.id.drm_button_return;
      Button drmButtonReturn = ViewBindings.findChildViewById(rootView, id);
      if (drmButtonReturn == null) {
        break missingId;
      }

      id = R.id.drm_end;
      LinearLayout drmEnd = ViewBindings.findChildViewById(rootView, id);
      if (drmEnd == null) {
        break missingId;
      }

      id = R.id.drm_label_actions;
      TextView drmLabelActions = ViewBindings.findChildViewById(rootView, id);
      if (drmLabelActions == null) {
        break missingId;
      }

      id = R.id.drm_start;
      LinearLayout drmStart = ViewBindings.findChildViewById(rootView, id);
      if (drmStart == null) {
        break missingId;
      }

      id = R.id.drm_value_copies_left;
      TextView drmValueCopiesLeft = ViewBindings.findChildViewById(rootView, id);
      if (drmValueCopiesLeft == null) {
        break missingId;
      }

      id = R.id.drm_value_end;
      TextView drmValueEnd = ViewBindings.findChildViewById(rootView, id);
      if (drmValueEnd == null) {
        break missingId;
      }

      id = R.id.drm_value_issued;
      TextView drmValueIssued = ViewBindings.findChildViewById(rootView, id);
      if (drmValueIssued == null) {
        break missingId;
      }

      id = R.id.drm_value_license_type;
      TextView drmValueLicenseType = ViewBindings.findChildViewById(rootView, id);
      if (drmValueLicenseType == null) {
        break missingId;
      }

      id = R.id.drm_value_prints_left;
      TextView drmValuePrintsLeft = ViewBindings.findChildViewById(rootView, id);
      if (drmValuePrintsLeft == null) {
        break missingId;
      }

      id = R.id.drm_value_provider;
      TextView drmValueProvider = ViewBindings.findChildViewById(rootView, id);
      if (drmValueProvider == null) {
        break missingId;
      }

      id = R.id.drm_value_start;
      TextView drmValueStart = ViewBindings.findChildViewById(rootView, id);
      if (drmValueStart == null) {
        break missingId;
      }

      id = R.id.drm_value_state;
      TextView drmValueState = ViewBindings.findChildViewById(rootView, id);
      if (drmValueState == null) {
        break missingId;
      }

      id = R.id.drm_value_updated;
      TextView drmValueUpdated = ViewBindings.findChildViewById(rootView, id);
      if (drmValueUpdated == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root element is not a ScrollView.
      return new FragmentDrmManagementBinding((ScrollView) rootView, drmButtonRenew,
          drmButtonReturn, drmEnd, drmLabelActions, drmStart, drmValueCopiesLeft, drmValueEnd,
          drmValueIssued, drmValueLicenseType, drmValuePrintsLeft, drmValueProvider, drmValueStart,
          drmValueState, drmValueUpdated);
    }
    // Turns the numeric id into its resource name, so the message shows the id as written in the
    // layout rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
