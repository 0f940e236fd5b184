/*
 * Exposes the toolbar, icon image, name field and floor label of the area settings layout as
 * non-null fields. The views are found once in bind, which runs from either inflate overload or on
 * a view that is already inflated. The binding is built only when all four views are present, so
 * callers never need to null-check them.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

/** Binds activity_area_settings.xml: its root and the views the screen uses, each required. */
public final class ActivityAreaSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AlnonixToolbar toolbar;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final EditText nameEt;

  @NonNull
  public final TextView floorTv;

  /**
   * Reached only from bind, after each argument has been checked for null.
   */
  private ActivityAreaSettingsBinding(@NonNull LinearLayout rootView, @NonNull AlnonixToolbar toolbar, @NonNull ImageView iconIv, @NonNull EditText nameEt, @NonNull TextView floorTv) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.iconIv = iconIv;
    this.nameEt = nameEt;
    this.floorTv = floorTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAreaSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, leaving the root detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAreaSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_area_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAreaSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run toolbar, icon, name, floor. A break leaves id on the view that failed, and the
    // exception turns that id into its resource name.
    missingId: {
      id = R.id.toolbar;
      AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.icon_iv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.name_et;
      EditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.floor_tv;
      TextView floorTv = ViewBindings.findChildViewById(rootView, id);
      if (floorTv == null) {
        break missingId;
      }

      return new ActivityAreaSettingsBinding((LinearLayout) rootView, toolbar, iconIv, nameEt, floorTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as this NullPointerException rather than as a null return, so
    // callers get either a complete binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
