/*
 * Binds the views of the popup_window_user_settings layout to typed, non-null fields, so callers
 * need no findViewById calls or casts. Callers either use inflate, which inflates the layout and
 * passes its root to bind, or call bind directly on a view that is already inflated. bind looks up
 * all 36 child IDs in a fixed order and stops at the first one that is absent, throwing a
 * NullPointerException that names that ID. Only when every lookup succeeds does it call the
 * private constructor, which stores each view as given. An instance holds nothing but these views,
 * and getRoot returns the outer LinearLayout.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.obdelia.reader.R;

public final class PopupWindowUserSettingsBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to LinearLayout; it is private and reachable only through
   * getRoot, as ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout Advanced;

  @NonNull
  public final LinearLayout SettingsTab;

  /**
   * Field names are the layout IDs with each underscore dropped and the next letter capitalised,
   * e.g. alignment_justify becomes alignmentJustify; an ID that already starts with a capital,
   * like TextAlignment, keeps it, so renaming an ID in the XML renames the field.
   */
  @NonNull
  public final RadioGroup TextAlignment;

  @NonNull
  public final RadioButton alignmentJustify;

  @NonNull
  public final RadioButton alignmentLeft;

  @NonNull
  public final RadioGroup appearance;

  @NonNull
  public final RadioButton appearanceDefault;

  @NonNull
  public final RadioButton appearanceNight;

  @NonNull
  public final RadioButton appearanceSepia;

  @NonNull
  public final SeekBar brightness;

  @NonNull
  public final RadioButton columnAuto;

  @NonNull
  public final RadioButton columnOne;

  @NonNull
  public final RadioButton columnTwo;

  @NonNull
  public final RadioGroup columns;

  /**
   * The increase and decrease buttons come in pairs; the lh, ls, pm and ws pairs each also have a
   * Display TextView, while the font pair has no display field here.
   */
  @NonNull
  public final ImageButton fontDecrease;

  @NonNull
  public final ImageButton fontIncrease;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageButton lhDecrease;

  @NonNull
  public final TextView lhDisplay;

  @NonNull
  public final ImageButton lhIncrease;

  @NonNull
  public final ImageButton lsDecrease;

  @NonNull
  public final TextView lsDisplay;

  @NonNull
  public final ImageButton lsIncrease;

  @NonNull
  public final ImageButton pmDecrease;

  @NonNull
  public final TextView pmDisplay;

  @NonNull
  public final ImageButton pmIncrease;

  /**
   * This is a Material Components SwitchMaterial, so the view at this ID must be of that class or
   * the typed assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final SwitchMaterial publisherDefault;

  @NonNull
  public final Spinner spinnerActionSettingsIntervallValues;

  /**
   * Bound by the framework ID android.R.id.tabcontent rather than an app ID, because TabHost finds
   * its content container by that ID.
   */
  @NonNull
  public final FrameLayout tabcontent;

  @NonNull
  public final TabHost tabhost;

  /**
   * Also bound by a framework ID, android.R.id.tabs, the ID TabHost uses to find its TabWidget.
   */
  @NonNull
  public final TabWidget tabs;

  @NonNull
  public final LinearLayout viewBrightness;

  @NonNull
  public final ImageButton wsDecrease;

  @NonNull
  public final TextView wsDisplay;

  @NonNull
  public final ImageButton wsIncrease;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * no checks are repeated here.
   */
  private PopupWindowUserSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout Advanced, @NonNull LinearLayout SettingsTab,
      @NonNull RadioGroup TextAlignment, @NonNull RadioButton alignmentJustify,
      @NonNull RadioButton alignmentLeft, @NonNull RadioGroup appearance,
      @NonNull RadioButton appearanceDefault, @NonNull RadioButton appearanceNight,
      @NonNull RadioButton appearanceSepia, @NonNull SeekBar brightness,
      @NonNull RadioButton columnAuto, @NonNull RadioButton columnOne,
      @NonNull RadioButton columnTwo, @NonNull RadioGroup columns,
      @NonNull ImageButton fontDecrease, @NonNull ImageButton fontIncrease,
      @NonNull ImageView imageView3, @NonNull ImageView imageView4,
      @NonNull ImageButton lhDecrease, @NonNull TextView lhDisplay,
      @NonNull ImageButton lhIncrease, @NonNull ImageButton lsDecrease,
      @NonNull TextView lsDisplay, @NonNull ImageButton lsIncrease,
      @NonNull ImageButton pmDecrease, @NonNull TextView pmDisplay,
      @NonNull ImageButton pmIncrease, @NonNull SwitchMaterial publisherDefault,
      @NonNull Spinner spinnerActionSettingsIntervallValues, @NonNull FrameLayout tabcontent,
      @NonNull TabHost tabhost, @NonNull TabWidget tabs, @NonNull LinearLayout viewBrightness,
      @NonNull ImageButton wsDecrease, @NonNull TextView wsDisplay,
      @NonNull ImageButton wsIncrease) {
    this.rootView = rootView;
    this.Advanced = Advanced;
    this.SettingsTab = SettingsTab;
    this.TextAlignment = TextAlignment;
    this.alignmentJustify = alignmentJustify;
    this.alignmentLeft = alignmentLeft;
    this.appearance = appearance;
    this.appearanceDefault = appearanceDefault;
    this.appearanceNight = appearanceNight;
    this.appearanceSepia = appearanceSepia;
    this.brightness = brightness;
    this.columnAuto = columnAuto;
    this.columnOne = columnOne;
    this.columnTwo = columnTwo;
    this.columns = columns;
    this.fontDecrease = fontDecrease;
    this.fontIncrease = fontIncrease;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.lhDecrease = lhDecrease;
    this.lhDisplay = lhDisplay;
    this.lhIncrease = lhIncrease;
    this.lsDecrease = lsDecrease;
    this.lsDisplay = lsDisplay;
    this.lsIncrease = lsIncrease;
    this.pmDecrease = pmDecrease;
    this.pmDisplay = pmDisplay;
    this.pmIncrease = pmIncrease;
    this.publisherDefault = publisherDefault;
    this.spinnerActionSettingsIntervallValues = spinnerActionSettingsIntervallValues;
    this.tabcontent = tabcontent;
    this.tabhost = tabhost;
    this.tabs = tabs;
    this.viewBrightness = viewBrightness;
    this.wsDecrease = wsDecrease;
    this.wsDisplay = wsDisplay;
    this.wsIncrease = wsIncrease;
  }

  /**
   * Returns the same view instance that bind received, which is the outermost view of the layout
   * when it was created through inflate.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the root's layout_ attributes are not applied
   * against any container and the caller must add getRoot() itself.
   */
  @NonNull
  public static PopupWindowUserSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root rather than parent; a
    // non-null parent only supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.popup_window_user_settings, parent, false);
    // Attaching happens here by hand; attachToParent true with a null parent throws a
    // NullPointerException at addView, so a parent is required whenever attaching is asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end in bind, so the missing-view check and its exception are the same
    // on every path.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds all 36 IDs; rootView itself must be a LinearLayout, or the
   * cast at construction throws ClassCastException after every lookup has passed.
   */
  @NonNull
  public static PopupWindowUserSettingsBinding bind(@NonNull View rootView) {
    // Remembers the ID being looked up so a missing view can be named in the exception.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id holding the ID that was
    // not found; lookups run in field order, so if both Advanced and SettingsTab are missing only
    // Advanced is reported.
    missingId: {
      id = R.id.Advanced;
      // findChildViewById searches the views below rootView and returns null when the ID is
      // absent; its generic result is assigned to a typed local, so a view of the wrong class
      // fails here with ClassCastException rather than yielding null.
      LinearLayout Advanced = ViewBindings.findChildViewById(rootView, id);
      if (Advanced == null) {
        break missingId;
      }

      id = R.id.SettingsTab;
      LinearLayout SettingsTab = ViewBindings.findChildViewById(rootView, id);
      if (SettingsTab == null) {
        break missingId;
      }

      id = R.id.TextAlignment;
      RadioGroup TextAlignment = ViewBindings.findChildViewById(rootView, id);
      if (TextAlignment == null) {
        break missingId;
      }

      id = R.id.alignment_justify;
      RadioButton alignmentJustify = ViewBindings.findChildViewById(rootView, id);
      if (alignmentJustify == null) {
        break missingId;
      }

      id = R.id.alignment_left;
      RadioButton alignmentLeft = ViewBindings.findChildViewById(rootView, id);
      if (alignmentLeft == null) {
        break missingId;
      }

      id = R.id.appearance;
      RadioGroup appearance = ViewBindings.findChildViewById(rootView, id);
      if (appearance == null) {
        break missingId;
      }

      id = R.id.appearance_default;
      RadioButton appearanceDefault = ViewBindings.findChildViewById(rootView, id);
      if (appearanceDefault == null) {
        break missingId;
      }

      id = R.id.appearance_night;
      RadioButton appearanceNight = ViewBindings.findChildViewById(rootView, id);
      if (appearanceNight == null) {
        break missingId;
      }

      id = R.id.appearance_sepia;
      RadioButton appearanceSepia = ViewBindings.findChildViewById(rootView, id);
      if (appearanceSepia == null) {
        break missingId;
      }

      id = R.id.brightness;
      SeekBar brightness = ViewBindings.findChildViewById(rootView, id);
      if (brightness == null) {
        break missingId;
      }

      id = R.id.column_auto;
      RadioButton columnAuto = ViewBindings.findChildViewById(rootView, id);
      if (columnAuto == null) {
        break missingId;
      }

      id = R.id.column_one;
      RadioButton columnOne = ViewBindings.findChildViewById(rootView, id);
      if (columnOne == null) {
        break missingId;
      }

      id = R.id.column_two;
      RadioButton columnTwo = ViewBindings.findChildViewById(rootView, id);
      if (columnTwo == null) {
        break missingId;
      }

      id = R.id.columns;
      RadioGroup columns = ViewBindings.findChildViewById(rootView, id);
      if (columns == null) {
        break missingId;
      }

      id = R.id.font_decrease;
      ImageButton fontDecrease = ViewBindings.findChildViewById(rootView, id);
      if (fontDecrease == null) {
        break missingId;
      }

      id = R.id.font_increase;
      ImageButton fontIncrease = ViewBindings.findChildViewById(rootView, id);
      if (fontIncrease == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.lh_decrease;
      ImageButton lhDecrease = ViewBindings.findChildViewById(rootView, id);
      if (lhDecrease == null) {
        break missingId;
      }

      id = R.id.lh_display;
      TextView lhDisplay = ViewBindings.findChildViewById(rootView, id);
      if (lhDisplay == null) {
        break missingId;
      }

      id = R.id.lh_increase;
      ImageButton lhIncrease = ViewBindings.findChildViewById(rootView, id);
      if (lhIncrease == null) {
        break missingId;
      }

      id = R.id.ls_decrease;
      ImageButton lsDecrease = ViewBindings.findChildViewById(rootView, id);
      if (lsDecrease == null) {
        break missingId;
      }

      id = R.id.ls_display;
      TextView lsDisplay = ViewBindings.findChildViewById(rootView, id);
      if (lsDisplay == null) {
        break missingId;
      }

      id = R.id.ls_increase;
      ImageButton lsIncrease = ViewBindings.findChildViewById(rootView, id);
      if (lsIncrease == null) {
        break missingId;
      }

      id = R.id.pm_decrease;
      ImageButton pmDecrease = ViewBindings.findChildViewById(rootView, id);
      if (pmDecrease == null) {
        break missingId;
      }

      id = R.id.pm_display;
      TextView pmDisplay = ViewBindings.findChildViewById(rootView, id);
      if (pmDisplay == null) {
        break missingId;
      }

      id = R.id.pm_increase;
      ImageButton pmIncrease = ViewBindings.findChildViewById(rootView, id);
      if (pmIncrease == null) {
        break missingId;
      }

      id = R.id.publisher_default;
      SwitchMaterial publisherDefault = ViewBindings.findChildViewById(rootView, id);
      if (publisherDefault == null) {
        break missingId;
      }

      id = R.id.spinner_action_settings_intervall_values;
      Spinner spinnerActionSettingsIntervallValues = ViewBindings.findChildViewById(rootView, id);
      if (spinnerActionSettingsIntervallValues == null) {
        break missingId;
      }

      // The two framework IDs resolve from android.R, not the app's R, so a layout that gave these
      // views app IDs would fail this lookup.
      id = android.R.id.tabcontent;
      FrameLayout tabcontent = ViewBindings.findChildViewById(rootView, id);
      if (tabcontent == null) {
        break missingId;
      }

      // Lookup order only decides which ID is named when several are missing; each view is found
      // independently of the others.
      id = R.id.tabhost;
      TabHost tabhost = ViewBindings.findChildViewById(rootView, id);
      if (tabhost == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      TabWidget tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.view_brightness;
      LinearLayout viewBrightness = ViewBindings.findChildViewById(rootView, id);
      if (viewBrightness == null) {
        break missingId;
      }

      id = R.id.ws_decrease;
      ImageButton wsDecrease = ViewBindings.findChildViewById(rootView, id);
      if (wsDecrease == null) {
        break missingId;
      }

      id = R.id.ws_display;
      TextView wsDisplay = ViewBindings.findChildViewById(rootView, id);
      if (wsDisplay == null) {
        break missingId;
      }

      id = R.id.ws_increase;
      ImageButton wsIncrease = ViewBindings.findChildViewById(rootView, id);
      if (wsIncrease == null) {
        break missingId;
      }

      // Reached only when all 36 lookups returned views; many parameters share a type, so a
      // swapped argument would still compile, and the order must match the constructor exactly.
      return new PopupWindowUserSettingsBinding((LinearLayout) rootView, Advanced, SettingsTab,
          TextAlignment, alignmentJustify, alignmentLeft, appearance, appearanceDefault,
          appearanceNight, appearanceSepia, brightness, columnAuto, columnOne, columnTwo, columns,
          fontDecrease, fontIncrease, imageView3, imageView4, lhDecrease, lhDisplay, lhIncrease,
          lsDecrease, lsDisplay, lsIncrease, pmDecrease, pmDisplay, pmIncrease, publisherDefault,
          spinnerActionSettingsIntervallValues, tabcontent, tabhost, tabs, viewBrightness,
          wsDecrease, wsDisplay, wsIncrease);
    }
    // Turns the numeric ID left by the failed step into its resource name, such as
    // package:id/brightness or android:id/tabs, for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception leaves bind, and so also either inflate, with the name of the first missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
