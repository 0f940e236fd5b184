/*
 * Builds a typed holder for the activity_devices_ota layout: a root LinearLayout with a toolbar, a
 * tip text, a refresh layout and a list. The inflate overloads inflate the layout and hand the
 * root to bind, which resolves the four children in order. bind returns the holder only when every
 * one is found; otherwise it throws, naming the first id it did not find.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

/** Binds activity_devices_ota.xml: its root and the views the screen uses, each required. */
public final class ActivityDevicesOtaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AlnonixToolbar toolBar;

  @NonNull
  public final TextView otaTipTextView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so bind is the only way to get an instance, and every field is set to a view that was
   * found.
   */
  private ActivityDevicesOtaBinding(@NonNull LinearLayout rootView, @NonNull AlnonixToolbar toolBar, @NonNull TextView otaTipTextView, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.toolBar = toolBar;
    this.otaTipTextView = otaTipTextView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevicesOtaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevicesOtaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters here; attaching happens through addView, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_devices_ota, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDevicesOtaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tool_bar;
      // The view class is inferred from the variable, so a view of another class under this id
      // throws ClassCastException here.
      AlnonixToolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.ota_tip_text_view;
      TextView otaTipTextView = ViewBindings.findChildViewById(rootView, id);
      if (otaTipTextView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ActivityDevicesOtaBinding((LinearLayout) rootView, toolBar, otaTipTextView, swipeRefreshLayout, recyclerView);
    }
    // id holds the last id tried; e.g. with tool_bar and ota_tip_text_view found but no
    // swipe_refresh_layout, the message ends in id/swipe_refresh_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
