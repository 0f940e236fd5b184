/*
 * Binds a header layout whose root ConstraintLayout holds two TextViews and an ImageView. inflate
 * builds the views and passes the root to bind, which finds each child by id and returns the
 * binding, or throws for the first one missing. headerLayout and getRoot() return the same root
 * view.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewDeviceControlHeaderBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView deviceAreaTv;

  public final ImageView deviceIconIv;

  public final TextView deviceNameTv;

  public final ConstraintLayout headerLayout;

  private ViewDeviceControlHeaderBinding(ConstraintLayout rootView, TextView deviceAreaTv,
      ImageView deviceIconIv, TextView deviceNameTv, ConstraintLayout headerLayout) {
    this.rootView = rootView;
    this.deviceAreaTv = deviceAreaTv;
    this.deviceIconIv = deviceIconIv;
    this.deviceNameTv = deviceNameTv;
    this.headerLayout = headerLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ViewDeviceControlHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ViewDeviceControlHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching returns the layout root rather than parent; the view is added
    // afterwards only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.view_device_control_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ViewDeviceControlHeaderBinding bind(View rootView) {
    int id;
    // The order of lookups decides which id gets reported: with both device_icon_iv and
    // device_name_tv absent, the break happens at device_icon_iv, and only that name appears in
    // the message.
    missingId: {
      id = R.id.device_area_tv;
      TextView deviceAreaTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceAreaTv == null) {
        break missingId;
      }

      id = R.id.device_icon_iv;
      ImageView deviceIconIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (deviceIconIv == null) {
        break missingId;
      }

      id = R.id.device_name_tv;
      TextView deviceNameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      ConstraintLayout headerLayout = (ConstraintLayout) rootView;

      return new ViewDeviceControlHeaderBinding((ConstraintLayout) rootView, deviceAreaTv,
          deviceIconIv, deviceNameTv, headerLayout);
    }
    // getResourceName gives the full package:type/entry form, so the message identifies the
    // missing child by its resource name and not by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
