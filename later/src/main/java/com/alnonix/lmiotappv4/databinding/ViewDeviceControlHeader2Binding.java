/*
 * Binds a layout whose root ConstraintLayout holds a TextView, two ImageViews and a plain View.
 * inflate builds the view tree and passes its root to bind, which finds each required child by id
 * and either returns a binding holding them all or throws, naming the first absent one. The root
 * is exposed twice, through getRoot() and through parentLayout.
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

public final class ViewDeviceControlHeader2Binding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView deviceNameTv;

  public final ImageView header2BackIv;

  public final View headerLine;

  public final ConstraintLayout parentLayout;

  public final ImageView settingsIv;

  private ViewDeviceControlHeader2Binding(ConstraintLayout rootView, TextView deviceNameTv,
      ImageView header2BackIv, View headerLine, ConstraintLayout parentLayout,
      ImageView settingsIv) {
    this.rootView = rootView;
    this.deviceNameTv = deviceNameTv;
    this.header2BackIv = header2BackIv;
    this.headerLine = headerLine;
    this.parentLayout = parentLayout;
    this.settingsIv = settingsIv;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ViewDeviceControlHeader2Binding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ViewDeviceControlHeader2Binding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Not attaching during inflation makes the call return the layout root that bind expects; the
    // view is added to parent afterwards only on request.
    View root = inflater.inflate(R.layout.view_device_control_header_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ViewDeviceControlHeader2Binding bind(View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id holding the first child not found; if
    // header_line is absent, the lookups stop there and settings_iv is never searched for.
    missingId: {
      id = R.id.device_name_tv;
      TextView deviceNameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      id = R.id.header_2_back_iv;
      ImageView header2BackIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (header2BackIv == null) {
        break missingId;
      }

      id = R.id.header_line;
      View headerLine = ViewBindings.findChildViewById(rootView, id);
      if (headerLine == null) {
        break missingId;
      }

      // findChildViewById searches the views below rootView and not rootView itself, so the root
      // is taken by cast instead of by lookup.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.settings_iv;
      ImageView settingsIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (settingsIv == null) {
        break missingId;
      }

      return new ViewDeviceControlHeader2Binding((ConstraintLayout) rootView, deviceNameTv,
          header2BackIv, headerLine, parentLayout, settingsIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
