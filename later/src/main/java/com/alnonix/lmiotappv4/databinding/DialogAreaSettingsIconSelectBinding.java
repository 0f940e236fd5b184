/*
 * Inflates or binds the area-settings icon-select dialog layout and holds its LinearLayout root, a
 * back view typed only as View, and a RecyclerView. Both inflate overloads route into bind. bind
 * checks the two ids in order and builds the binding only if both are present; otherwise it
 * throws, naming the missing id.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alnonix.lmiotappv4.R;

/** Binds dialog_area_settings_icon_select.xml: its root and the views the screen uses, each required. */
public final class DialogAreaSettingsIconSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so callers get no ImageView methods without a cast.
   */
  @NonNull
  public final View backIv;

  @NonNull
  public final RecyclerView recyclerView;

  private DialogAreaSettingsIconSelectBinding(@NonNull LinearLayout rootView, @NonNull View backIv, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.backIv = backIv;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAreaSettingsIconSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAreaSettingsIconSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root comes back rather than the parent; attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_area_settings_icon_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAreaSettingsIconSelectBinding bind(@NonNull View rootView) {
    int id;
    // A lookup returning null breaks out with id left at the failing id, for example
    // R.id.recycler_view when only back_iv was found.
    missingId: {
      id = R.id.back_iv;
      View backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast requires the dialog root to be a LinearLayout, otherwise a ClassCastException is
      // thrown after both lookups succeed.
      return new DialogAreaSettingsIconSelectBinding((LinearLayout) rootView, backIv, recyclerView);
    }
    // Resolves the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
