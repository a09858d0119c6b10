/*
 * Gives typed access to the views of the dialog_data_import_tips layout. Both inflate overloads
 * build the view tree and pass its root to bind, which finds text_website and keeps it together
 * with the root. getRoot then returns that root so it can be shown as the dialog content.
 */
package red.lilu.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import red.lilu.app.R;

public final class DialogDataImportTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textWebsite;

  private DialogDataImportTipsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textWebsite) {
    this.rootView = rootView;
    this.textWebsite = textWebsite;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDataImportTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDataImportTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params for the root, and adding the
    // root is left to the addView below. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_data_import_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDataImportTipsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.text_website;
      TextView textWebsite = rootView.findViewById(id);
      if (textWebsite == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other type throws
      // ClassCastException here.
      return new DialogDataImportTipsBinding((LinearLayout) rootView, textWebsite);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
