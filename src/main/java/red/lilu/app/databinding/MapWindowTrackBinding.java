/*
 * Gives typed access to the nine child views of the map_window_track layout: the same bubble and
 * button_ views as the place window, plus button_view and text_distance. Either inflate overload
 * builds the tree and hands the root to bind. bind resolves each id in a fixed order and
 * constructs the binding only when every lookup succeeds. A caller reaches the views through the
 * public final fields and the container through getRoot.
 */
package red.lilu.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import red.lilu.app.R;

public final class MapWindowTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bubbleDescription;

  @NonNull
  public final ImageView bubbleImage;

  @NonNull
  public final TextView bubbleSubdescription;

  @NonNull
  public final TextView bubbleTitle;

  @NonNull
  public final TextView buttonClose;

  @NonNull
  public final TextView buttonDelete;

  @NonNull
  public final TextView buttonEdit;

  @NonNull
  public final TextView buttonView;

  /**
   * text_distance is looked up last, so the error names it only if all eight earlier views were
   * found.
   */
  @NonNull
  public final TextView textDistance;

  private MapWindowTrackBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bubbleDescription, @NonNull ImageView bubbleImage,
      @NonNull TextView bubbleSubdescription, @NonNull TextView bubbleTitle,
      @NonNull TextView buttonClose, @NonNull TextView buttonDelete, @NonNull TextView buttonEdit,
      @NonNull TextView buttonView, @NonNull TextView textDistance) {
    this.rootView = rootView;
    this.bubbleDescription = bubbleDescription;
    this.bubbleImage = bubbleImage;
    this.bubbleSubdescription = bubbleSubdescription;
    this.bubbleTitle = bubbleTitle;
    this.buttonClose = buttonClose;
    this.buttonDelete = buttonDelete;
    this.buttonEdit = buttonEdit;
    this.buttonView = buttonView;
    this.textDistance = textDistance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapWindowTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapWindowTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only shapes the root's layout params here; nothing is added to it
    // before the attachToParent check.
    View root = inflater.inflate(R.layout.map_window_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapWindowTrackBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Each step stores the id before looking it up, so at the break id always holds the view that
    // failed. With nine checks, the message names exactly one missing view even when several are
    // absent.
    missingId: {
      id = R.id.bubble_description;
      TextView bubbleDescription = rootView.findViewById(id);
      if (bubbleDescription == null) {
        break missingId;
      }

      id = R.id.bubble_image;
      ImageView bubbleImage = rootView.findViewById(id);
      if (bubbleImage == null) {
        break missingId;
      }

      id = R.id.bubble_subdescription;
      TextView bubbleSubdescription = rootView.findViewById(id);
      if (bubbleSubdescription == null) {
        break missingId;
      }

      id = R.id.bubble_title;
      TextView bubbleTitle = rootView.findViewById(id);
      if (bubbleTitle == null) {
        break missingId;
      }

      id = R.id.button_close;
      TextView buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_delete;
      TextView buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_edit;
      TextView buttonEdit = rootView.findViewById(id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.button_view;
      TextView buttonView = rootView.findViewById(id);
      if (buttonView == null) {
        break missingId;
      }

      id = R.id.text_distance;
      TextView textDistance = rootView.findViewById(id);
      if (textDistance == null) {
        break missingId;
      }

      return new MapWindowTrackBinding((LinearLayout) rootView, bubbleDescription, bubbleImage,
          bubbleSubdescription, bubbleTitle, buttonClose, buttonDelete, buttonEdit, buttonView,
          textDistance);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. An id
    // the resources cannot name raises Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
