/*
 * Gives typed access to the eight child views of the map_window_place layout: the bubble title,
 * description, subdescription and image, and four button_ TextViews. inflate creates the tree from
 * that layout and passes it to bind. bind resolves each id under the root and builds the object
 * only when all eight views are found. The fields are final, so a binding keeps pointing at the
 * same views, and getRoot returns the LinearLayout that holds them.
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

public final class MapWindowPlaceBinding implements ViewBinding {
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

  /**
   * The button_ fields are typed TextView, so the layout may use a TextView or a subclass such as
   * Button for them. Any other view type makes bind fail with ClassCastException.
   */
  @NonNull
  public final TextView buttonClose;

  @NonNull
  public final TextView buttonDelete;

  @NonNull
  public final TextView buttonEdit;

  @NonNull
  public final TextView buttonLocationToPlace;

  private MapWindowPlaceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bubbleDescription, @NonNull ImageView bubbleImage,
      @NonNull TextView bubbleSubdescription, @NonNull TextView bubbleTitle,
      @NonNull TextView buttonClose, @NonNull TextView buttonDelete, @NonNull TextView buttonEdit,
      @NonNull TextView buttonLocationToPlace) {
    this.rootView = rootView;
    this.bubbleDescription = bubbleDescription;
    this.bubbleImage = bubbleImage;
    this.bubbleSubdescription = bubbleSubdescription;
    this.bubbleTitle = bubbleTitle;
    this.buttonClose = buttonClose;
    this.buttonDelete = buttonDelete;
    this.buttonEdit = buttonEdit;
    this.buttonLocationToPlace = buttonLocationToPlace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapWindowPlaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapWindowPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_window_place, parent, false);
    // The tree was inflated with attachToRoot false, so it joins the parent only here. The parent
    // must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapWindowPlaceBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Example: if only bubble_title is missing, the first three lookups succeed and the block is
    // exited with id still set to R.id.bubble_title. The exception message then carries that id's
    // resource name.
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

      id = R.id.button_location_to_place;
      TextView buttonLocationToPlace = rootView.findViewById(id);
      if (buttonLocationToPlace == null) {
        break missingId;
      }

      // Reached only after all eight lookups return non-null; the cast assumes the layout root is
      // a LinearLayout.
      return new MapWindowPlaceBinding((LinearLayout) rootView, bubbleDescription, bubbleImage,
          bubbleSubdescription, bubbleTitle, buttonClose, buttonDelete, buttonEdit,
          buttonLocationToPlace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
