/*
 * Connects the place form layout to typed fields: three buttons, a colour preview, five text input
 * layouts, a font size slider and a toolbar. inflate builds activity_place_form without attaching
 * it, optionally adds it to a parent, and calls bind. bind finds each view by ID and fails on the
 * first one absent. The root must be a CoordinatorLayout, which getRoot returns.
 */
package red.lilu.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;

import red.lilu.app.R;

public final class ActivityPlaceFormBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button buttonColor;

  @NonNull
  public final Button buttonDms;

  @NonNull
  public final Button buttonMars;

  /**
   * Typed only as View, so any view class with this ID satisfies bind, and callers get no
   * widget-specific methods from it.
   */
  @NonNull
  public final View colorPreview;

  @NonNull
  public final TextInputLayout inputLayoutLat;

  @NonNull
  public final TextInputLayout inputLayoutLon;

  @NonNull
  public final TextInputLayout inputLayoutName;

  @NonNull
  public final TextInputLayout inputLayoutRemark;

  @NonNull
  public final TextInputLayout inputLayoutTag;

  @NonNull
  public final Slider sliderFontSize;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so only bind builds instances, after it has checked that every argument is non-null.
   */
  private ActivityPlaceFormBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button buttonColor, @NonNull Button buttonDms, @NonNull Button buttonMars,
      @NonNull View colorPreview, @NonNull TextInputLayout inputLayoutLat,
      @NonNull TextInputLayout inputLayoutLon, @NonNull TextInputLayout inputLayoutName,
      @NonNull TextInputLayout inputLayoutRemark, @NonNull TextInputLayout inputLayoutTag,
      @NonNull Slider sliderFontSize, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonColor = buttonColor;
    this.buttonDms = buttonDms;
    this.buttonMars = buttonMars;
    this.colorPreview = colorPreview;
    this.inputLayoutLat = inputLayoutLat;
    this.inputLayoutLon = inputLayoutLon;
    this.inputLayoutName = inputLayoutName;
    this.inputLayoutRemark = inputLayoutRemark;
    this.inputLayoutTag = inputLayoutTag;
    this.sliderFontSize = sliderFontSize;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaceFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaceFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. Passing false keeps the returned view the layout
    // root that bind expects.
    View root = inflater.inflate(R.layout.activity_place_form, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true. The view is attached before bind
      // runs, so a bind failure leaves it in the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a CoordinatorLayout, or the cast in the return throws ClassCastException once
   * all IDs are found.
   */
  @NonNull
  public static ActivityPlaceFormBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first null, so only one missing ID is reported
      // even if several are absent.
      id = R.id.button_color;
      Button buttonColor = rootView.findViewById(id);
      if (buttonColor == null) {
        break missingId;
      }

      id = R.id.button_dms;
      Button buttonDms = rootView.findViewById(id);
      if (buttonDms == null) {
        break missingId;
      }

      id = R.id.button_mars;
      Button buttonMars = rootView.findViewById(id);
      if (buttonMars == null) {
        break missingId;
      }

      id = R.id.color_preview;
      View colorPreview = rootView.findViewById(id);
      if (colorPreview == null) {
        break missingId;
      }

      id = R.id.input_layout_lat;
      TextInputLayout inputLayoutLat = rootView.findViewById(id);
      if (inputLayoutLat == null) {
        break missingId;
      }

      id = R.id.input_layout_lon;
      TextInputLayout inputLayoutLon = rootView.findViewById(id);
      if (inputLayoutLon == null) {
        break missingId;
      }

      id = R.id.input_layout_name;
      TextInputLayout inputLayoutName = rootView.findViewById(id);
      if (inputLayoutName == null) {
        break missingId;
      }

      id = R.id.input_layout_remark;
      TextInputLayout inputLayoutRemark = rootView.findViewById(id);
      if (inputLayoutRemark == null) {
        break missingId;
      }

      id = R.id.input_layout_tag;
      TextInputLayout inputLayoutTag = rootView.findViewById(id);
      if (inputLayoutTag == null) {
        break missingId;
      }

      id = R.id.slider_font_size;
      Slider sliderFontSize = rootView.findViewById(id);
      if (sliderFontSize == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityPlaceFormBinding((CoordinatorLayout) rootView, buttonColor, buttonDms,
          buttonMars, colorPreview, inputLayoutLat, inputLayoutLon, inputLayoutName,
          inputLayoutRemark, inputLayoutTag, sliderFontSize, toolbar);
    }
    // Turns the integer ID into its package:type/entry name; for example, a missing DMS button
    // gives a name ending in :id/button_dms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
