/*
 * Binds the settings screen layout to a tile-scaling switch, a cache text view and a toolbar.
 * inflate creates activity_setting unattached and adds it to the parent only on request. bind then
 * looks up the three views by ID and throws for the first one absent. The CoordinatorLayout root
 * is kept private and read through getRoot.
 */
package red.lilu.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import red.lilu.app.R;

public final class ActivitySettingBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SwitchMaterial switchMapTilesScaledToDpi;

  @NonNull
  public final TextView textCacheMap;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySettingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SwitchMaterial switchMapTilesScaledToDpi, @NonNull TextView textCacheMap,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.switchMapTilesScaledToDpi = switchMapTilesScaledToDpi;
    this.textCacheMap = textCacheMap;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout root, not the parent, is returned and bound.
    // parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // Checked in order: if both the switch and the cache text are missing, only the switch's ID
      // is reported.
      id = R.id.switch_map_tiles_scaled_to_dpi;
      SwitchMaterial switchMapTilesScaledToDpi = rootView.findViewById(id);
      if (switchMapTilesScaledToDpi == null) {
        break missingId;
      }

      id = R.id.text_cache_map;
      TextView textCacheMap = rootView.findViewById(id);
      if (textCacheMap == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only here, so a root of the wrong type shows up only after all three IDs
      // have been found.
      return new ActivitySettingBinding((CoordinatorLayout) rootView, switchMapTilesScaledToDpi,
          textCacheMap, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
