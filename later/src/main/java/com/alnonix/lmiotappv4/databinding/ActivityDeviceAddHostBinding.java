/*
 * Gives the host-adding screen typed access to the toolbar, RippleView and text view of
 * activity_device_add_host. inflate builds the tree and passes it to bind. bind finds the three
 * views by id and builds the binding only when all of them exist; otherwise it throws.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;
import com.alnonix.lmiotappv4.widget.RippleView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binds activity_device_add_host.xml: the toolbar, the ripple while the LAN is searched and the entry to the QR scan, each looked up by its id.
 */
public final class ActivityDeviceAddHostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AlnonixToolbar toolbar;

  @NonNull
  public final RippleView rippleView;

  @NonNull
  public final TextView qrScannerTv;

  /**
   * Private, so that only bind, after its null checks, can create a binding.
   */
  private ActivityDeviceAddHostBinding(@NonNull LinearLayout rootView, @NonNull AlnonixToolbar toolbar, @NonNull RippleView rippleView, @NonNull TextView qrScannerTv) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.rippleView = rippleView;
    this.qrScannerTv = qrScannerTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceAddHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceAddHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here. Attaching is done separately, so bind
    // receives the inflated root and not the parent.
    View root = inflater.inflate(R.layout.activity_device_add_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceAddHostBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break carries the failing id to the exception
    // below. The toolbar is checked first, then ripple_view, then qr_scanner_tv.
    missingId: {
      id = R.id.toolbar;
      AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.ripple_view;
      RippleView rippleView = ViewBindings.findChildViewById(rootView, id);
      if (rippleView == null) {
        break missingId;
      }

      id = R.id.qr_scanner_tv;
      TextView qrScannerTv = ViewBindings.findChildViewById(rootView, id);
      if (qrScannerTv == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a LinearLayout.
      return new ActivityDeviceAddHostBinding((LinearLayout) rootView, toolbar, rippleView, qrScannerTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
