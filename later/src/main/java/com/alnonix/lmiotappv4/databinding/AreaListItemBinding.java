/*
 * Builds and holds typed references to the views of one area list row inflated from
 * R.layout.area_list_item. Either inflate overload inflates the layout unattached, adds it to the
 * parent only on request, and then hands the root to bind. bind looks up the seven child IDs in a
 * fixed order and, only when all are found, passes them with the root to the private constructor.
 * A missing ID ends bind with a NullPointerException naming that ID, so a binding object exists
 * only when every view is present.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.ControlProgress;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds one area list row. Seven child views are required, and bind either returns with all of
 * them or throws, so callers never null-check the fields.
 */
public final class AreaListItemBinding implements ViewBinding {
  /**
   * The row's top-level view, returned by getRoot. It is the same object the inflater produced or
   * the caller passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView itemRvAreaSecondAllOff;

  @NonNull
  public final ImageView itemRvAreaSecondAllOn;

  @NonNull
  public final LinearLayout itemRvAreaSecondControlLayout;

  @NonNull
  public final ControlProgress itemRvAreaSecondControlProgress;

  @NonNull
  public final TextView itemRvAreaSecondCountTv;

  @NonNull
  public final ImageView itemRvAreaSecondIconIv;

  @NonNull
  public final TextView itemRvAreaSecondTitleTv;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private AreaListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView itemRvAreaSecondAllOff, @NonNull ImageView itemRvAreaSecondAllOn,
      @NonNull LinearLayout itemRvAreaSecondControlLayout,
      @NonNull ControlProgress itemRvAreaSecondControlProgress,
      @NonNull TextView itemRvAreaSecondCountTv, @NonNull ImageView itemRvAreaSecondIconIv,
      @NonNull TextView itemRvAreaSecondTitleTv) {
    this.rootView = rootView;
    this.itemRvAreaSecondAllOff = itemRvAreaSecondAllOff;
    this.itemRvAreaSecondAllOn = itemRvAreaSecondAllOn;
    this.itemRvAreaSecondControlLayout = itemRvAreaSecondControlLayout;
    this.itemRvAreaSecondControlProgress = itemRvAreaSecondControlProgress;
    this.itemRvAreaSecondCountTv = itemRvAreaSecondCountTv;
    this.itemRvAreaSecondIconIv = itemRvAreaSecondIconIv;
    this.itemRvAreaSecondTitleTv = itemRvAreaSecondTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AreaListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Rows inflated this way have no parent to resolve their root layout attributes. Passing the
    // parent with attachToParent false keeps those attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AreaListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build layout params for the root from
    // parent, yet leaves the root detached.
    View root = inflater.inflate(R.layout.area_list_item, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, but its search starts at root, not parent, so views elsewhere in
    // parent are never picked up.
    return bind(root);
  }

  @NonNull
  public static AreaListItemBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its value survives the break and reaches the exception
    // code.
    int id;
    // The break exits with id holding the first ID not found, so only one missing view is reported
    // even if several are absent.
    missingId: {
      id = R.id.item_rv_area_second_all_off;
      ImageView itemRvAreaSecondAllOff = ViewBindings.findChildViewById(rootView, id);
      if (itemRvAreaSecondAllOff == null) {
        break missingId;
      }

      id = R.id.item_rv_area_second_all_on;
      ImageView itemRvAreaSecondAllOn = ViewBindings.findChildViewById(rootView, id);
      if (itemRvAreaSecondAllOn == null) {
        break missingId;
      }

      id = R.id.item_rv_area_second_control_layout;
      LinearLayout itemRvAreaSecondControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemRvAreaSecondControlLayout == null) {
        break missingId;
      }

      // The result is typed as ControlProgress, so a view of another type under this ID fails with
      // ClassCastException at this assignment rather than returning null.
      id = R.id.item_rv_area_second_control_progress;
      ControlProgress itemRvAreaSecondControlProgress = ViewBindings.findChildViewById(rootView, id);
      if (itemRvAreaSecondControlProgress == null) {
        break missingId;
      }

      id = R.id.item_rv_area_second_count_tv;
      TextView itemRvAreaSecondCountTv = ViewBindings.findChildViewById(rootView, id);
      if (itemRvAreaSecondCountTv == null) {
        break missingId;
      }

      id = R.id.item_rv_area_second_icon_iv;
      ImageView itemRvAreaSecondIconIv = ViewBindings.findChildViewById(rootView, id);
      if (itemRvAreaSecondIconIv == null) {
        break missingId;
      }

      // For example, if only the title view is missing, the six earlier lookups succeed and id
      // still holds R.id.item_rv_area_second_title_tv when the break fires.
      id = R.id.item_rv_area_second_title_tv;
      TextView itemRvAreaSecondTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (itemRvAreaSecondTitleTv == null) {
        break missingId;
      }

      // Throws ClassCastException if the row's root is not a ConstraintLayout.
      return new AreaListItemBinding((ConstraintLayout) rootView, itemRvAreaSecondAllOff,
          itemRvAreaSecondAllOn, itemRvAreaSecondControlLayout, itemRvAreaSecondControlProgress,
          itemRvAreaSecondCountTv, itemRvAreaSecondIconIv, itemRvAreaSecondTitleTv);
    }
    // Reached only through a break, so id here is always one of the seven lookup IDs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
