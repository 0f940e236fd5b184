/*
 * Keeps direct references to the views of the fresh-air control layout, so callers can reach them
 * without repeated id lookups. Both inflate methods build the view tree from the layout resource
 * and pass it to bind. bind looks up each child by id in a fixed order, wraps the header subtree
 * in its own binding, and only then calls the private constructor. The first view that cannot be
 * found ends the process with an exception naming its id.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.FunctionButton;
import com.alnonix.lmiotappv4.widget.SignalStrengthView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDeviceControlFreshAirMaichiBinding implements ViewBinding {
  /**
   * Returned by getRoot; because bind casts the root, the layout's top-level view must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button detailBtn;

  /**
   * This is a nested binding over the header subtree rather than a view, so header children are
   * reached through its own fields.
   */
  @NonNull
  public final ViewDeviceControlHeaderBinding header;

  @NonNull
  public final TextView stateTv;

  @NonNull
  public final FunctionButton switchBtn;

  @NonNull
  public final FunctionButton windSpeedBtn;

  @NonNull
  public final SignalStrengthView windSpeedStrengthView;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null.
   */
  private FragmentDeviceControlFreshAirMaichiBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button detailBtn, @NonNull ViewDeviceControlHeaderBinding header,
      @NonNull TextView stateTv, @NonNull FunctionButton switchBtn,
      @NonNull FunctionButton windSpeedBtn, @NonNull SignalStrengthView windSpeedStrengthView) {
    this.rootView = rootView;
    this.detailBtn = detailBtn;
    this.header = header;
    this.stateTv = stateTv;
    this.switchBtn = switchBtn;
    this.windSpeedBtn = windSpeedBtn;
    this.windSpeedStrengthView = windSpeedStrengthView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceControlFreshAirMaichiBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so layout
    // attributes on the root are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlFreshAirMaichiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching, so the parent only supplies layout params here and the
    // add happens below; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_device_control_fresh_air_maichi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceControlFreshAirMaichiBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.detail_btn;
      // A view of the wrong class fails at this cast with a ClassCastException instead of taking
      // the missing-id path.
      Button detailBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (detailBtn == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header is first found as a plain View and then bound, so checks inside that binding
      // run only after the header itself exists.
      ViewDeviceControlHeaderBinding binding_header = ViewDeviceControlHeaderBinding.bind(header);

      id = R.id.state_tv;
      TextView stateTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stateTv == null) {
        break missingId;
      }

      id = R.id.switch_btn;
      FunctionButton switchBtn = (FunctionButton) ViewBindings.findChildViewById(rootView, id);
      if (switchBtn == null) {
        break missingId;
      }

      id = R.id.wind_speed_btn;
      FunctionButton windSpeedBtn = (FunctionButton) ViewBindings.findChildViewById(rootView, id);
      if (windSpeedBtn == null) {
        break missingId;
      }

      id = R.id.wind_speed_strength_view;
      SignalStrengthView windSpeedStrengthView = (SignalStrengthView) ViewBindings.findChildViewById(rootView, id);
      if (windSpeedStrengthView == null) {
        break missingId;
      }

      return new FragmentDeviceControlFreshAirMaichiBinding((ConstraintLayout) rootView, detailBtn,
          binding_header, stateTv, switchBtn, windSpeedBtn, windSpeedStrengthView);
    }
    // This is reached only through a break, so id still holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
