/*
 * Binds the batch data management layout, whose root is a CoordinatorLayout, to typed fields: a
 * chip group, an action row, a horizontal filter strip, a RecyclerView, an empty-state text and a
 * toolbar. inflate builds the view tree and passes its root to bind, which finds each view by ID.
 * A binding is returned only when all six views are found; otherwise an exception names the first
 * missing ID.
 */
package red.lilu.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;

import red.lilu.app.R;

/**
 * Values are final and set only through the private constructor, so each field keeps the view
 * found at bind time.
 */
public final class ActivityDataBatchManageBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ChipGroup chipGroupTag;

  @NonNull
  public final LinearLayout layoutAction;

  /**
   * Typed as HorizontalScrollView; the layout's layout_filter view must be that class or a
   * subclass, or the lookup assignment fails.
   */
  @NonNull
  public final HorizontalScrollView layoutFilter;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView textEmpty;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityDataBatchManageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ChipGroup chipGroupTag, @NonNull LinearLayout layoutAction,
      @NonNull HorizontalScrollView layoutFilter, @NonNull RecyclerView recycler,
      @NonNull TextView textEmpty, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.chipGroupTag = chipGroupTag;
    this.layoutAction = layoutAction;
    this.layoutFilter = layoutFilter;
    this.recycler = recycler;
    this.textEmpty = textEmpty;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDataBatchManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDataBatchManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root afterwards, so parent still supplies layout params;
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_data_batch_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDataBatchManageBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so on a break it holds the ID that found nothing.
    int id;
    missingId: {
      // Lookups follow field order and stop at the first null; a layout missing both recycler and
      // toolbar reports recycler.
      id = R.id.chip_group_tag;
      ChipGroup chipGroupTag = rootView.findViewById(id);
      if (chipGroupTag == null) {
        break missingId;
      }

      id = R.id.layout_action;
      LinearLayout layoutAction = rootView.findViewById(id);
      if (layoutAction == null) {
        break missingId;
      }

      id = R.id.layout_filter;
      HorizontalScrollView layoutFilter = rootView.findViewById(id);
      if (layoutFilter == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.text_empty;
      TextView textEmpty = rootView.findViewById(id);
      if (textEmpty == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Assumes the root is a CoordinatorLayout; another root type throws ClassCastException here.
      return new ActivityDataBatchManageBinding((CoordinatorLayout) rootView, chipGroupTag,
          layoutAction, layoutFilter, recycler, textEmpty, toolbar);
    }
    // The message ends with the "package:id/entry" name, e.g. ":id/text_empty" when that view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
