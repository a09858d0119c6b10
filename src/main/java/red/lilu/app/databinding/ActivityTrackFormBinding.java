/*
 * Binds the track form layout to typed fields: a colour button with its preview, name, remark and
 * tag inputs, sliders for font size and line width, and a toolbar. inflate creates
 * activity_track_form unattached, optionally adds it to a parent, then calls bind. bind resolves
 * each view by ID in declaration order and throws a NullPointerException naming the first missing
 * ID. Otherwise it returns an instance whose fields are all non-null.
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

public final class ActivityTrackFormBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button buttonColor;

  /**
   * Declared as a plain View, so bind accepts any view type for this ID.
   */
  @NonNull
  public final View colorPreview;

  @NonNull
  public final TextInputLayout inputLayoutName;

  @NonNull
  public final TextInputLayout inputLayoutRemark;

  @NonNull
  public final TextInputLayout inputLayoutTag;

  @NonNull
  public final Slider sliderFontSize;

  @NonNull
  public final Slider sliderLineWidth;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind. Both sliders share the Slider type, so swapping
   * sliderFontSize and sliderLineWidth here or in bind would compile and go unnoticed.
   */
  private ActivityTrackFormBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button buttonColor, @NonNull View colorPreview,
      @NonNull TextInputLayout inputLayoutName, @NonNull TextInputLayout inputLayoutRemark,
      @NonNull TextInputLayout inputLayoutTag, @NonNull Slider sliderFontSize,
      @NonNull Slider sliderLineWidth, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonColor = buttonColor;
    this.colorPreview = colorPreview;
    this.inputLayoutName = inputLayoutName;
    this.inputLayoutRemark = inputLayoutRemark;
    this.inputLayoutTag = inputLayoutTag;
    this.sliderFontSize = sliderFontSize;
    this.sliderLineWidth = sliderLineWidth;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrackFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrackFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout parameters only; attaching happens below, so this call returns the
    // layout root for bind.
    View root = inflater.inflate(R.layout.activity_track_form, parent, false);
    if (attachToParent) {
      // Runs before bind, so the view is already in the parent if bind then throws. parent must
      // not be null here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrackFormBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // Setting id before each lookup keeps the error path pointing at the absent view; for
      // example, slider_line_width is reported if only that slider is missing.
      id = R.id.button_color;
      Button buttonColor = rootView.findViewById(id);
      if (buttonColor == null) {
        break missingId;
      }

      id = R.id.color_preview;
      View colorPreview = rootView.findViewById(id);
      if (colorPreview == null) {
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

      id = R.id.slider_line_width;
      Slider sliderLineWidth = rootView.findViewById(id);
      if (sliderLineWidth == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityTrackFormBinding((CoordinatorLayout) rootView, buttonColor, colorPreview,
          inputLayoutName, inputLayoutRemark, inputLayoutTag, sliderFontSize, sliderLineWidth,
          toolbar);
    }
    // Reports the ID by resource name, such as one ending in :id/toolbar, rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
