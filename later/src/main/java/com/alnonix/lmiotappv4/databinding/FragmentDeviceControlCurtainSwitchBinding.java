/*
 * Connects the views of a control screen layout to typed fields: three FunctionButton controls, a
 * CurtainView, a seek bar, a status text, a detail button and the included header. Both inflate
 * methods pass the inflated root to bind. bind finds each child by id in a fixed order and throws
 * at the first one missing; otherwise it builds the object through the private constructor. Once
 * built, the object only hands out final references into that view tree.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.CurtainView;
import com.alnonix.lmiotappv4.widget.FunctionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDeviceControlCurtainSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FunctionButton closeBtn;

  @NonNull
  public final CurtainView curtainView;

  @NonNull
  public final Button detailBtn;

  /**
   * A nested binding built from the R.id.header view by ViewDeviceControlHeaderBinding.bind, not a
   * View itself.
   */
  @NonNull
  public final ViewDeviceControlHeaderBinding header;

  @NonNull
  public final FunctionButton openBtn;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final FunctionButton stopBtn;

  /**
   * Receives the views only from bind, once all eight were found; closeBtn, openBtn and stopBtn
   * share the FunctionButton type, so their order must mirror bind's call.
   */
  private FragmentDeviceControlCurtainSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull FunctionButton closeBtn, @NonNull CurtainView curtainView,
      @NonNull Button detailBtn, @NonNull ViewDeviceControlHeaderBinding header,
      @NonNull FunctionButton openBtn, @NonNull AppCompatSeekBar seekBar,
      @NonNull TextView statusTv, @NonNull FunctionButton stopBtn) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.curtainView = curtainView;
    this.detailBtn = detailBtn;
    this.header = header;
    this.openBtn = openBtn;
    this.seekBar = seekBar;
    this.statusTv = statusTv;
    this.stopBtn = stopBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceControlCurtainSwitchBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlCurtainSwitchBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root, not parent, comes back for bind; with
    // attachToParent true, parent must be non-null and receives the view before bind runs.
    View root = inflater.inflate(R.layout.fragment_device_control_curtain_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceControlCurtainSwitchBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Example: if seek_bar is missing, the lookups through open_btn succeed, id holds
    // R.id.seek_bar when the break fires, and status_tv and stop_btn are never searched.
    missingId: {
      id = R.id.close_btn;
      FunctionButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.curtain_view;
      CurtainView curtainView = ViewBindings.findChildViewById(rootView, id);
      if (curtainView == null) {
        break missingId;
      }

      id = R.id.detail_btn;
      Button detailBtn = ViewBindings.findChildViewById(rootView, id);
      if (detailBtn == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Exceptions from the nested bind leave this method directly, before open_btn is looked up.
      ViewDeviceControlHeaderBinding headerBinding = ViewDeviceControlHeaderBinding.bind(header);

      id = R.id.open_btn;
      FunctionButton openBtn = ViewBindings.findChildViewById(rootView, id);
      if (openBtn == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.status_tv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      id = R.id.stop_btn;
      FunctionButton stopBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopBtn == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after every child was found, so a root of
      // another type fails here with ClassCastException.
      return new FragmentDeviceControlCurtainSwitchBinding((ConstraintLayout) rootView, closeBtn,
          curtainView, detailBtn, headerBinding, openBtn, seekBar, statusTv, stopBtn);
    }
    // The id of the failed lookup becomes its full resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
