/*
 * Binds the color activity layout to typed fields: inflate builds the view tree and passes its
 * root to bind, which looks up the preview view and four sliders by ID. A binding is returned only
 * when all five are found; otherwise an exception names the first ID that was missing.
 */
package red.lilu.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.slider.Slider;

import red.lilu.app.R;

/**
 * Fields are final and set once in the private constructor, so a binding always refers to the
 * views found when it was made.
 */
public final class ActivityColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View colorPreview;

  @NonNull
  public final Slider sliderA;

  @NonNull
  public final Slider sliderB;

  @NonNull
  public final Slider sliderG;

  @NonNull
  public final Slider sliderR;

  private ActivityColorBinding(@NonNull LinearLayout rootView, @NonNull View colorPreview,
      @NonNull Slider sliderA, @NonNull Slider sliderB, @NonNull Slider sliderG,
      @NonNull Slider sliderR) {
    this.rootView = rootView;
    this.colorPreview = colorPreview;
    this.sliderA = sliderA;
    this.sliderB = sliderB;
    this.sliderG = sliderG;
    this.sliderR = sliderR;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root afterwards, so parent still supplies layout params;
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityColorBinding bind(@NonNull View rootView) {
    // Keeps the ID currently being looked up, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.color_preview;
      View colorPreview = rootView.findViewById(id);
      if (colorPreview == null) {
        break missingId;
      }

      id = R.id.slider_a;
      Slider sliderA = rootView.findViewById(id);
      if (sliderA == null) {
        break missingId;
      }

      id = R.id.slider_b;
      Slider sliderB = rootView.findViewById(id);
      if (sliderB == null) {
        break missingId;
      }

      id = R.id.slider_g;
      Slider sliderG = rootView.findViewById(id);
      if (sliderG == null) {
        break missingId;
      }

      id = R.id.slider_r;
      Slider sliderR = rootView.findViewById(id);
      if (sliderR == null) {
        break missingId;
      }

      // Assumes the layout's root is a LinearLayout; any other root type throws ClassCastException
      // here.
      return new ActivityColorBinding((LinearLayout) rootView, colorPreview, sliderA, sliderB,
          sliderG, sliderR);
    }
    // getResourceName returns the "package:id/entry" form, e.g. a missing slider_b ends the
    // message with ":id/slider_b".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
