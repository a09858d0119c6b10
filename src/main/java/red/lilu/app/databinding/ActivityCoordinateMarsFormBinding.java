/*
 * Binds the single lat/lon entry form layout, whose root is a ScrollView, to typed fields. inflate
 * builds the view tree and passes its root to bind. bind looks up the two buttons, two text input
 * layouts, two edit texts, a tip text and a title by ID. A binding is returned only when all eight
 * views are found; otherwise an exception names the first missing ID.
 */
package red.lilu.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import red.lilu.app.R;

/**
 * Each field is final and set once by the private constructor, so it keeps the view found at bind
 * time.
 */
public final class ActivityCoordinateMarsFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  /**
   * Text input layouts and the edit texts textLat/textLon are bound as separate fields, so callers
   * reach each one directly.
   */
  @NonNull
  public final TextInputLayout inputLayoutLat;

  @NonNull
  public final TextInputLayout inputLayoutLon;

  @NonNull
  public final TextInputEditText textLat;

  @NonNull
  public final TextInputEditText textLon;

  /**
   * A second text view next to the title; it is required like every other field, so a layout
   * without text_tip fails to bind.
   */
  @NonNull
  public final TextView textTip;

  @NonNull
  public final TextView textTitle;

  private ActivityCoordinateMarsFormBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonOk,
      @NonNull TextInputLayout inputLayoutLat, @NonNull TextInputLayout inputLayoutLon,
      @NonNull TextInputEditText textLat, @NonNull TextInputEditText textLon,
      @NonNull TextView textTip, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.inputLayoutLat = inputLayoutLat;
    this.inputLayoutLon = inputLayoutLon;
    this.textLat = textLat;
    this.textLon = textLon;
    this.textTip = textTip;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCoordinateMarsFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoordinateMarsFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root afterwards, so parent still supplies layout params;
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_coordinate_mars_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoordinateMarsFormBinding bind(@NonNull View rootView) {
    // Records the ID of each lookup before it runs, so after a break it names the view that came
    // back null.
    int id;
    missingId: {
      // Checks run in field order and stop at the first null, so only one missing ID is ever
      // reported.
      id = R.id.button_cancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_ok;
      Button buttonOk = rootView.findViewById(id);
      if (buttonOk == null) {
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

      id = R.id.text_lat;
      TextInputEditText textLat = rootView.findViewById(id);
      if (textLat == null) {
        break missingId;
      }

      id = R.id.text_lon;
      TextInputEditText textLon = rootView.findViewById(id);
      if (textLon == null) {
        break missingId;
      }

      id = R.id.text_tip;
      TextView textTip = rootView.findViewById(id);
      if (textTip == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = rootView.findViewById(id);
      if (textTitle == null) {
        break missingId;
      }

      // Assumes the layout's root is a ScrollView; another root type throws ClassCastException
      // here.
      return new ActivityCoordinateMarsFormBinding((ScrollView) rootView, buttonCancel, buttonOk,
          inputLayoutLat, inputLayoutLon, textLat, textLon, textTip, textTitle);
    }
    // getResourceName gives the "package:id/entry" form, e.g. a missing text_tip ends the message
    // with ":id/text_tip".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
