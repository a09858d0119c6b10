/*
 * Binds the main screen's layout to typed fields. inflate builds the activity_main layout without
 * attaching it, optionally adds it to a parent, and hands the root to bind. bind looks up each
 * required child by resource ID and stops at the first one that is absent. Otherwise it passes
 * every view to the private constructor, which stores them in final fields. The root must be a
 * ConstraintLayout and is exposed both through getRoot and through layoutRoot.
 */
package red.lilu.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.osmdroid.views.MapView;

import red.lilu.app.R;

/**
 * Holds one reference per view that bind found. The constructor is private, so instances come only
 * from bind, and every field is set and non-null once an object exists.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top of the inflated tree, returned by getRoot. It is the same object that bind also stores in
   * layoutRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageCenter;

  @NonNull
  public final ImageView imageDeviceOrientation;

  @NonNull
  public final ImageView imageMyLocation;

  @NonNull
  public final LinearLayout layerHeight;

  @NonNull
  public final ImageView layerHeightCheck;

  @NonNull
  public final LinearLayout layerSatellite;

  @NonNull
  public final ImageView layerSatelliteCheck;

  @NonNull
  public final FrameLayout layoutMenu;

  @NonNull
  public final LinearLayout layoutMenuA;

  @NonNull
  public final LinearLayout layoutMenuB;

  @NonNull
  public final FrameLayout layoutMenuBoxA;

  @NonNull
  public final FrameLayout layoutMenuBoxB;

  @NonNull
  public final FrameLayout layoutMenuBoxC;

  @NonNull
  public final ImageView layoutMenuIcon;

  @NonNull
  public final FrameLayout layoutMyLocation;

  /**
   * Not looked up by ID. bind casts the root view itself into this field, so it is always the same
   * object as getRoot().
   */
  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final LinearLayout layoutState;

  /**
   * An osmdroid map view. The binding only stores the reference and does nothing else with it.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final LinearLayout roadEditor;

  @NonNull
  public final Button roadEditorAdd;

  @NonNull
  public final Button roadEditorCancel;

  @NonNull
  public final Button roadEditorDel;

  @NonNull
  public final Button roadEditorSave;

  @NonNull
  public final LinearLayout stateRecordTrack;

  @NonNull
  public final ImageView stateRecordTrackIcon;

  @NonNull
  public final SwitchMaterial switchTrack;

  @NonNull
  public final TextView textLocation;

  @NonNull
  public final TextView textLogo;

  /**
   * Private so the null checks in bind cannot be skipped. Argument order must match both the field
   * list and the call in bind, because many parameters share a type and a swap would still
   * compile.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageCenter,
      @NonNull ImageView imageDeviceOrientation, @NonNull ImageView imageMyLocation,
      @NonNull LinearLayout layerHeight, @NonNull ImageView layerHeightCheck,
      @NonNull LinearLayout layerSatellite, @NonNull ImageView layerSatelliteCheck,
      @NonNull FrameLayout layoutMenu, @NonNull LinearLayout layoutMenuA,
      @NonNull LinearLayout layoutMenuB, @NonNull FrameLayout layoutMenuBoxA,
      @NonNull FrameLayout layoutMenuBoxB, @NonNull FrameLayout layoutMenuBoxC,
      @NonNull ImageView layoutMenuIcon, @NonNull FrameLayout layoutMyLocation,
      @NonNull ConstraintLayout layoutRoot, @NonNull LinearLayout layoutState, @NonNull MapView map,
      @NonNull LinearLayout roadEditor, @NonNull Button roadEditorAdd,
      @NonNull Button roadEditorCancel, @NonNull Button roadEditorDel,
      @NonNull Button roadEditorSave, @NonNull LinearLayout stateRecordTrack,
      @NonNull ImageView stateRecordTrackIcon, @NonNull SwitchMaterial switchTrack,
      @NonNull TextView textLocation, @NonNull TextView textLogo) {
    this.rootView = rootView;
    this.imageCenter = imageCenter;
    this.imageDeviceOrientation = imageDeviceOrientation;
    this.imageMyLocation = imageMyLocation;
    this.layerHeight = layerHeight;
    this.layerHeightCheck = layerHeightCheck;
    this.layerSatellite = layerSatellite;
    this.layerSatelliteCheck = layerSatelliteCheck;
    this.layoutMenu = layoutMenu;
    this.layoutMenuA = layoutMenuA;
    this.layoutMenuB = layoutMenuB;
    this.layoutMenuBoxA = layoutMenuBoxA;
    this.layoutMenuBoxB = layoutMenuBoxB;
    this.layoutMenuBoxC = layoutMenuBoxC;
    this.layoutMenuIcon = layoutMenuIcon;
    this.layoutMyLocation = layoutMyLocation;
    this.layoutRoot = layoutRoot;
    this.layoutState = layoutState;
    this.map = map;
    this.roadEditor = roadEditor;
    this.roadEditorAdd = roadEditorAdd;
    this.roadEditorCancel = roadEditorCancel;
    this.roadEditorDel = roadEditorDel;
    this.roadEditorSave = roadEditorSave;
    this.stateRecordTrack = stateRecordTrack;
    this.stateRecordTrackIcon = stateRecordTrackIcon;
    this.switchTrack = switchTrack;
    this.textLocation = textLocation;
    this.textLogo = textLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container layout parameters are applied to the root and nothing
   * is attached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, the inflater uses it only to resolve the root's layout attributes;
   * attaching is done separately below. If attachToParent is true, parent must be non-null,
   * because addView is called on it.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root rather than the
    // parent, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // The view is attached before bind runs, so if bind then throws for a missing ID, the view
      // stays in the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated view whose tree holds every required ID. findViewById searches
   * the root and its descendants, so IDs can sit at any depth. The root must be a
   * ConstraintLayout, or the casts below throw ClassCastException.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Breaking out of this block skips the return, and id still holds the value that failed.
    missingId: {
      // id is set before each lookup, so the error path reports exactly the lookup that returned
      // null. For example, if image_center is found but image_device_orientation is not, the
      // message names image_device_orientation.
      id = R.id.image_center;
      ImageView imageCenter = rootView.findViewById(id);
      if (imageCenter == null) {
        break missingId;
      }

      id = R.id.image_device_orientation;
      ImageView imageDeviceOrientation = rootView.findViewById(id);
      if (imageDeviceOrientation == null) {
        break missingId;
      }

      id = R.id.image_my_location;
      ImageView imageMyLocation = rootView.findViewById(id);
      if (imageMyLocation == null) {
        break missingId;
      }

      id = R.id.layer_height;
      LinearLayout layerHeight = rootView.findViewById(id);
      if (layerHeight == null) {
        break missingId;
      }

      id = R.id.layer_height_check;
      ImageView layerHeightCheck = rootView.findViewById(id);
      if (layerHeightCheck == null) {
        break missingId;
      }

      id = R.id.layer_satellite;
      LinearLayout layerSatellite = rootView.findViewById(id);
      if (layerSatellite == null) {
        break missingId;
      }

      id = R.id.layer_satellite_check;
      ImageView layerSatelliteCheck = rootView.findViewById(id);
      if (layerSatelliteCheck == null) {
        break missingId;
      }

      id = R.id.layout_menu;
      FrameLayout layoutMenu = rootView.findViewById(id);
      if (layoutMenu == null) {
        break missingId;
      }

      id = R.id.layout_menu_a;
      LinearLayout layoutMenuA = rootView.findViewById(id);
      if (layoutMenuA == null) {
        break missingId;
      }

      id = R.id.layout_menu_b;
      LinearLayout layoutMenuB = rootView.findViewById(id);
      if (layoutMenuB == null) {
        break missingId;
      }

      id = R.id.layout_menu_box_a;
      FrameLayout layoutMenuBoxA = rootView.findViewById(id);
      if (layoutMenuBoxA == null) {
        break missingId;
      }

      id = R.id.layout_menu_box_b;
      FrameLayout layoutMenuBoxB = rootView.findViewById(id);
      if (layoutMenuBoxB == null) {
        break missingId;
      }

      id = R.id.layout_menu_box_c;
      FrameLayout layoutMenuBoxC = rootView.findViewById(id);
      if (layoutMenuBoxC == null) {
        break missingId;
      }

      id = R.id.layout_menu_icon;
      ImageView layoutMenuIcon = rootView.findViewById(id);
      if (layoutMenuIcon == null) {
        break missingId;
      }

      id = R.id.layout_my_location;
      FrameLayout layoutMyLocation = rootView.findViewById(id);
      if (layoutMyLocation == null) {
        break missingId;
      }

      // The root is taken directly rather than searched, so it needs no null check. A root of
      // another type throws ClassCastException here, before the lookups that follow.
      ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

      id = R.id.layout_state;
      LinearLayout layoutState = rootView.findViewById(id);
      if (layoutState == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = rootView.findViewById(id);
      if (map == null) {
        break missingId;
      }

      id = R.id.road_editor;
      LinearLayout roadEditor = rootView.findViewById(id);
      if (roadEditor == null) {
        break missingId;
      }

      id = R.id.road_editor_add;
      Button roadEditorAdd = rootView.findViewById(id);
      if (roadEditorAdd == null) {
        break missingId;
      }

      id = R.id.road_editor_cancel;
      Button roadEditorCancel = rootView.findViewById(id);
      if (roadEditorCancel == null) {
        break missingId;
      }

      id = R.id.road_editor_del;
      Button roadEditorDel = rootView.findViewById(id);
      if (roadEditorDel == null) {
        break missingId;
      }

      id = R.id.road_editor_save;
      Button roadEditorSave = rootView.findViewById(id);
      if (roadEditorSave == null) {
        break missingId;
      }

      id = R.id.state_record_track;
      LinearLayout stateRecordTrack = rootView.findViewById(id);
      if (stateRecordTrack == null) {
        break missingId;
      }

      id = R.id.state_record_track_icon;
      ImageView stateRecordTrackIcon = rootView.findViewById(id);
      if (stateRecordTrackIcon == null) {
        break missingId;
      }

      id = R.id.switch_track;
      SwitchMaterial switchTrack = rootView.findViewById(id);
      if (switchTrack == null) {
        break missingId;
      }

      id = R.id.text_location;
      TextView textLocation = rootView.findViewById(id);
      if (textLocation == null) {
        break missingId;
      }

      id = R.id.text_logo;
      TextView textLogo = rootView.findViewById(id);
      if (textLogo == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again for the rootView field,
      // so rootView and layoutRoot refer to one object.
      return new ActivityMainBinding((ConstraintLayout) rootView, imageCenter,
          imageDeviceOrientation, imageMyLocation, layerHeight, layerHeightCheck, layerSatellite,
          layerSatelliteCheck, layoutMenu, layoutMenuA, layoutMenuB, layoutMenuBoxA, layoutMenuBoxB,
          layoutMenuBoxC, layoutMenuIcon, layoutMyLocation, layoutRoot, layoutState, map,
          roadEditor, roadEditorAdd, roadEditorCancel, roadEditorDel, roadEditorSave,
          stateRecordTrack, stateRecordTrackIcon, switchTrack, textLocation, textLogo);
    }
    // getResourceName returns the full package:type/entry name, so a missing map view gives a name
    // ending in :id/map rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a binding with null fields, so callers never receive a partial
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
