/*
 * Inflates or binds the OTA update dialog layout and holds its LinearLayout root, a ProgressBar
 * and a state TextView. Both inflate overloads end in bind. bind looks up progress_bar, then
 * update_state_tv, and either builds the binding or throws, naming the first id missing.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alnonix.lmiotappv4.R;

/** Binds ota_update_dialog.xml: its root and the views the screen uses, each required. */
public final class OtaUpdateDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Required child: a binding exists only once this view was found.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView updateStateTv;

  private OtaUpdateDialogBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar, @NonNull TextView updateStateTv) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.updateStateTv = updateStateTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtaUpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OtaUpdateDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the layout root is returned. It is added to parent by hand only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.ota_update_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtaUpdateDialogBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup the block is left with id holding that id, for example R.id.update_state_tv
    // when only the progress bar was found.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.update_state_tv;
      TextView updateStateTv = ViewBindings.findChildViewById(rootView, id);
      if (updateStateTv == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a LinearLayout.
      return new OtaUpdateDialogBinding((LinearLayout) rootView, progressBar, updateStateTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
