/*
 * Ties the views of a control screen layout to typed fields: thirteen child views, counting the
 * included header as one, plus the ConstraintLayout root. Both inflate methods end in bind, which
 * looks up each view by id in a fixed order. bind throws at the first view that is missing;
 * otherwise it passes all of them to the private constructor. The header is kept as its own nested
 * binding, and the resulting object holds only final references into the inflated tree.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.FunctionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDeviceControlClothesDryingRackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button detailBtn;

  @NonNull
  public final FunctionButton disinfectBtn;

  @NonNull
  public final FunctionButton downBtn;

  @NonNull
  public final FunctionButton dryingBtn;

  /**
   * A nested binding built by ViewDeviceControlHeaderBinding.bind from the view with R.id.header;
   * the closestool binding above uses a different header binding class.
   */
  @NonNull
  public final ViewDeviceControlHeaderBinding header;

  @NonNull
  public final FunctionButton lightBtn;

  @NonNull
  public final TextView msgTv;

  @NonNull
  public final ImageButton powerBtn;

  /**
   * A ConstraintLayout Group, found by id the same way as the buttons, so a layout without
   * power_group fails bind.
   */
  @NonNull
  public final Group powerGroup;

  @NonNull
  public final TextView powerTv;

  @NonNull
  public final FunctionButton stopBtn;

  @NonNull
  public final FunctionButton upBtn;

  @NonNull
  public final FunctionButton windBtn;

  /**
   * Only bind calls this, after all thirteen lookups have succeeded. Seven parameters are
   * FunctionButton and two are TextView, so their order must follow bind's argument list or fields
   * point at the wrong views.
   */
  private FragmentDeviceControlClothesDryingRackBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button detailBtn, @NonNull FunctionButton disinfectBtn,
      @NonNull FunctionButton downBtn, @NonNull FunctionButton dryingBtn,
      @NonNull ViewDeviceControlHeaderBinding header, @NonNull FunctionButton lightBtn,
      @NonNull TextView msgTv, @NonNull ImageButton powerBtn, @NonNull Group powerGroup,
      @NonNull TextView powerTv, @NonNull FunctionButton stopBtn, @NonNull FunctionButton upBtn,
      @NonNull FunctionButton windBtn) {
    this.rootView = rootView;
    this.detailBtn = detailBtn;
    this.disinfectBtn = disinfectBtn;
    this.downBtn = downBtn;
    this.dryingBtn = dryingBtn;
    this.header = header;
    this.lightBtn = lightBtn;
    this.msgTv = msgTv;
    this.powerBtn = powerBtn;
    this.powerGroup = powerGroup;
    this.powerTv = powerTv;
    this.stopBtn = stopBtn;
    this.upBtn = upBtn;
    this.windBtn = windBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceControlClothesDryingRackBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlClothesDryingRackBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root for bind, while parent
    // still shapes its LayoutParams.
    View root = inflater.inflate(R.layout.fragment_device_control_clothes_drying_rack, parent, false);
    // parent must be non-null when attachToParent is true; the view is attached before bind checks
    // its children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceControlClothesDryingRackBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Example: if light_btn is missing, the four views before header and header itself are found,
    // id then holds R.id.light_btn, that lookup gives null, and the break goes straight to the
    // throw; wind_btn and the other later views are never searched.
    missingId: {
      id = R.id.detail_btn;
      Button detailBtn = ViewBindings.findChildViewById(rootView, id);
      if (detailBtn == null) {
        break missingId;
      }

      id = R.id.disinfect_btn;
      FunctionButton disinfectBtn = ViewBindings.findChildViewById(rootView, id);
      if (disinfectBtn == null) {
        break missingId;
      }

      id = R.id.down_btn;
      FunctionButton downBtn = ViewBindings.findChildViewById(rootView, id);
      if (downBtn == null) {
        break missingId;
      }

      id = R.id.drying_btn;
      FunctionButton dryingBtn = ViewBindings.findChildViewById(rootView, id);
      if (dryingBtn == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Exceptions from the nested bind pass straight out, ahead of the remaining lookups and
      // without the missing-view message.
      ViewDeviceControlHeaderBinding headerBinding = ViewDeviceControlHeaderBinding.bind(header);

      id = R.id.light_btn;
      FunctionButton lightBtn = ViewBindings.findChildViewById(rootView, id);
      if (lightBtn == null) {
        break missingId;
      }

      id = R.id.msg_tv;
      TextView msgTv = ViewBindings.findChildViewById(rootView, id);
      if (msgTv == null) {
        break missingId;
      }

      id = R.id.power_btn;
      ImageButton powerBtn = ViewBindings.findChildViewById(rootView, id);
      if (powerBtn == null) {
        break missingId;
      }

      id = R.id.power_group;
      Group powerGroup = ViewBindings.findChildViewById(rootView, id);
      if (powerGroup == null) {
        break missingId;
      }

      id = R.id.power_tv;
      TextView powerTv = ViewBindings.findChildViewById(rootView, id);
      if (powerTv == null) {
        break missingId;
      }

      id = R.id.stop_btn;
      FunctionButton stopBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopBtn == null) {
        break missingId;
      }

      id = R.id.up_btn;
      FunctionButton upBtn = ViewBindings.findChildViewById(rootView, id);
      if (upBtn == null) {
        break missingId;
      }

      id = R.id.wind_btn;
      FunctionButton windBtn = ViewBindings.findChildViewById(rootView, id);
      if (windBtn == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only here, after all children were found, so a root of
      // another type raises ClassCastException.
      return new FragmentDeviceControlClothesDryingRackBinding((ConstraintLayout) rootView,
          detailBtn, disinfectBtn, downBtn, dryingBtn, headerBinding, lightBtn, msgTv, powerBtn,
          powerGroup, powerTv, stopBtn, upBtn, windBtn);
    }
    // Converts the numeric id of the failed lookup into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
