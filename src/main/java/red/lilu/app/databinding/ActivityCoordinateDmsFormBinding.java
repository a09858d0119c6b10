/*
 * Binds the coordinate entry form layout, whose root is a ScrollView, to typed fields: two
 * buttons, two radio groups with their four radio buttons, six text input layouts, six edit texts
 * and a title. inflate builds the view tree and passes its root to bind. bind looks up each view
 * by ID in the order the fields are declared and stops at the first one not found. A binding is
 * returned only when all twenty-one views exist; otherwise a NullPointerException names the
 * missing ID. Once built, every field keeps the view found at bind time.
 */
package red.lilu.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import red.lilu.app.R;

/**
 * Holds no state beyond the views it was given; callers read the public fields directly.
 */
public final class ActivityCoordinateDmsFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  /**
   * Radio groups for the lat and lon sides; the buttons latNorth/latSouth and lonEast/lonWest are
   * bound separately as their own fields.
   */
  @NonNull
  public final RadioGroup groupLat;

  @NonNull
  public final RadioGroup groupLon;

  /**
   * Six text input layouts, lat and lon each with D, M and S, are followed by the six edit texts
   * with the same suffixes.
   */
  @NonNull
  public final TextInputLayout inputLayoutLatD;

  @NonNull
  public final TextInputLayout inputLayoutLatM;

  @NonNull
  public final TextInputLayout inputLayoutLatS;

  @NonNull
  public final TextInputLayout inputLayoutLonD;

  @NonNull
  public final TextInputLayout inputLayoutLonM;

  @NonNull
  public final TextInputLayout inputLayoutLonS;

  @NonNull
  public final RadioButton latNorth;

  @NonNull
  public final RadioButton latSouth;

  @NonNull
  public final RadioButton lonEast;

  @NonNull
  public final RadioButton lonWest;

  @NonNull
  public final TextInputEditText textLatD;

  @NonNull
  public final TextInputEditText textLatM;

  @NonNull
  public final TextInputEditText textLatS;

  @NonNull
  public final TextInputEditText textLonD;

  @NonNull
  public final TextInputEditText textLonM;

  @NonNull
  public final TextInputEditText textLonS;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so instances come only from bind, which passes views in the same order as the field
   * declarations.
   */
  private ActivityCoordinateDmsFormBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonOk, @NonNull RadioGroup groupLat,
      @NonNull RadioGroup groupLon, @NonNull TextInputLayout inputLayoutLatD,
      @NonNull TextInputLayout inputLayoutLatM, @NonNull TextInputLayout inputLayoutLatS,
      @NonNull TextInputLayout inputLayoutLonD, @NonNull TextInputLayout inputLayoutLonM,
      @NonNull TextInputLayout inputLayoutLonS, @NonNull RadioButton latNorth,
      @NonNull RadioButton latSouth, @NonNull RadioButton lonEast, @NonNull RadioButton lonWest,
      @NonNull TextInputEditText textLatD, @NonNull TextInputEditText textLatM,
      @NonNull TextInputEditText textLatS, @NonNull TextInputEditText textLonD,
      @NonNull TextInputEditText textLonM, @NonNull TextInputEditText textLonS,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.groupLat = groupLat;
    this.groupLon = groupLon;
    this.inputLayoutLatD = inputLayoutLatD;
    this.inputLayoutLatM = inputLayoutLatM;
    this.inputLayoutLatS = inputLayoutLatS;
    this.inputLayoutLonD = inputLayoutLonD;
    this.inputLayoutLonM = inputLayoutLonM;
    this.inputLayoutLonS = inputLayoutLonS;
    this.latNorth = latNorth;
    this.latSouth = latSouth;
    this.lonEast = lonEast;
    this.lonWest = lonWest;
    this.textLatD = textLatD;
    this.textLatM = textLatM;
    this.textLatS = textLatS;
    this.textLonD = textLonD;
    this.textLonM = textLonM;
    this.textLonS = textLonS;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCoordinateDmsFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoordinateDmsFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root afterwards, so parent still supplies layout params;
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_coordinate_dms_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoordinateDmsFormBinding bind(@NonNull View rootView) {
    // Always holds the ID last looked up, so a break leaves it pointing at the view that was not
    // found.
    int id;
    missingId: {
      // Lookups run in field order, so if button_ok and text_title were both absent, the message
      // would name button_ok only.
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

      id = R.id.group_lat;
      RadioGroup groupLat = rootView.findViewById(id);
      if (groupLat == null) {
        break missingId;
      }

      id = R.id.group_lon;
      RadioGroup groupLon = rootView.findViewById(id);
      if (groupLon == null) {
        break missingId;
      }

      id = R.id.input_layout_lat_d;
      TextInputLayout inputLayoutLatD = rootView.findViewById(id);
      if (inputLayoutLatD == null) {
        break missingId;
      }

      id = R.id.input_layout_lat_m;
      TextInputLayout inputLayoutLatM = rootView.findViewById(id);
      if (inputLayoutLatM == null) {
        break missingId;
      }

      id = R.id.input_layout_lat_s;
      TextInputLayout inputLayoutLatS = rootView.findViewById(id);
      if (inputLayoutLatS == null) {
        break missingId;
      }

      id = R.id.input_layout_lon_d;
      TextInputLayout inputLayoutLonD = rootView.findViewById(id);
      if (inputLayoutLonD == null) {
        break missingId;
      }

      id = R.id.input_layout_lon_m;
      TextInputLayout inputLayoutLonM = rootView.findViewById(id);
      if (inputLayoutLonM == null) {
        break missingId;
      }

      id = R.id.input_layout_lon_s;
      TextInputLayout inputLayoutLonS = rootView.findViewById(id);
      if (inputLayoutLonS == null) {
        break missingId;
      }

      // These four IDs are camel case unlike the rest, so they must match the layout file exactly
      // as written.
      id = R.id.latNorth;
      RadioButton latNorth = rootView.findViewById(id);
      if (latNorth == null) {
        break missingId;
      }

      id = R.id.latSouth;
      RadioButton latSouth = rootView.findViewById(id);
      if (latSouth == null) {
        break missingId;
      }

      id = R.id.lonEast;
      RadioButton lonEast = rootView.findViewById(id);
      if (lonEast == null) {
        break missingId;
      }

      id = R.id.lonWest;
      RadioButton lonWest = rootView.findViewById(id);
      if (lonWest == null) {
        break missingId;
      }

      id = R.id.text_lat_d;
      TextInputEditText textLatD = rootView.findViewById(id);
      if (textLatD == null) {
        break missingId;
      }

      id = R.id.text_lat_m;
      TextInputEditText textLatM = rootView.findViewById(id);
      if (textLatM == null) {
        break missingId;
      }

      id = R.id.text_lat_s;
      TextInputEditText textLatS = rootView.findViewById(id);
      if (textLatS == null) {
        break missingId;
      }

      id = R.id.text_lon_d;
      TextInputEditText textLonD = rootView.findViewById(id);
      if (textLonD == null) {
        break missingId;
      }

      id = R.id.text_lon_m;
      TextInputEditText textLonM = rootView.findViewById(id);
      if (textLonM == null) {
        break missingId;
      }

      id = R.id.text_lon_s;
      TextInputEditText textLonS = rootView.findViewById(id);
      if (textLonS == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = rootView.findViewById(id);
      if (textTitle == null) {
        break missingId;
      }

      // Assumes the layout's root is a ScrollView; another root type throws ClassCastException
      // instead of the missing-view error.
      return new ActivityCoordinateDmsFormBinding((ScrollView) rootView, buttonCancel, buttonOk,
          groupLat, groupLon, inputLayoutLatD, inputLayoutLatM, inputLayoutLatS, inputLayoutLonD,
          inputLayoutLonM, inputLayoutLonS, latNorth, latSouth, lonEast, lonWest, textLatD, textLatM,
          textLatS, textLonD, textLonM, textLonS, textTitle);
    }
    // The name comes back as "package:id/entry", e.g. a missing text_lat_s gives a message ending
    // in ":id/text_lat_s".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
