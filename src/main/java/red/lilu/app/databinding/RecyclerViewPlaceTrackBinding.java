/*
 * Gives typed access to the row views of the recycler_view_place_track layout: two ImageViews, two
 * FrameLayouts, and the name and remark TextViews. inflate creates one row from the layout and
 * bind resolves the six ids beneath its root. If any view is absent, bind throws a
 * NullPointerException naming the first one missing in lookup order. Because the fields are final,
 * a binding stays tied to the views of the single row it was built from.
 */
package red.lilu.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import red.lilu.app.R;

public final class RecyclerViewPlaceTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageCheck;

  @NonNull
  public final ImageView imageView;

  /**
   * layout_check and layout_view are typed FrameLayout, so the layout must declare those ids on a
   * FrameLayout or a subclass of it. Otherwise the typed lookup in bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout layoutCheck;

  @NonNull
  public final FrameLayout layoutView;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textRemark;

  private RecyclerViewPlaceTrackBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageCheck, @NonNull ImageView imageView,
      @NonNull FrameLayout layoutCheck, @NonNull FrameLayout layoutView,
      @NonNull TextView textName, @NonNull TextView textRemark) {
    this.rootView = rootView;
    this.imageCheck = imageCheck;
    this.imageView = imageView;
    this.layoutCheck = layoutCheck;
    this.layoutView = layoutView;
    this.textName = textName;
    this.textRemark = textRemark;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewPlaceTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewPlaceTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives the root layout params from it, so the root's layout_ width
    // and height take effect. Attaching waits for the explicit addView.
    View root = inflater.inflate(R.layout.recycler_view_place_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewPlaceTrackBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // The six lookups run in field order, starting with image_check. If image_check and
      // text_name are both absent, the message names image_check.
      id = R.id.image_check;
      ImageView imageCheck = rootView.findViewById(id);
      if (imageCheck == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.layout_check;
      FrameLayout layoutCheck = rootView.findViewById(id);
      if (layoutCheck == null) {
        break missingId;
      }

      id = R.id.layout_view;
      FrameLayout layoutView = rootView.findViewById(id);
      if (layoutView == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = rootView.findViewById(id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_remark;
      TextView textRemark = rootView.findViewById(id);
      if (textRemark == null) {
        break missingId;
      }

      // The root is cast to LinearLayout because getRoot returns that type; a different root
      // element in the layout throws here.
      return new RecyclerViewPlaceTrackBinding((LinearLayout) rootView, imageCheck, imageView,
          layoutCheck, layoutView, textName, textRemark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
