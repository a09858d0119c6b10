/*
 * Gives typed access to the views of the dialog_wait layout: a LinearProgressIndicator and a tips
 * TextView. Either inflate overload creates the tree and passes it to bind. bind checks progress
 * first, then text_tips, and keeps both together with the root LinearLayout. Callers reach the two
 * views through the public fields and the whole tree through getRoot.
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

import com.google.android.material.progressindicator.LinearProgressIndicator;

import red.lilu.app.R;

public final class DialogWaitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final TextView textTips;

  private DialogWaitBinding(@NonNull LinearLayout rootView,
      @NonNull LinearProgressIndicator progress, @NonNull TextView textTips) {
    this.rootView = rootView;
    this.progress = progress;
    this.textTips = textTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWaitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWaitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_wait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWaitBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // The views are checked in this order, so if both are absent the error names progress, the
      // first one tried.
      id = R.id.progress;
      // findViewById returns the declared type; if the layout gives this id another view type, the
      // assignment throws ClassCastException before the null check is reached.
      LinearProgressIndicator progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.text_tips;
      TextView textTips = rootView.findViewById(id);
      if (textTips == null) {
        break missingId;
      }

      return new DialogWaitBinding((LinearLayout) rootView, progress, textTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
