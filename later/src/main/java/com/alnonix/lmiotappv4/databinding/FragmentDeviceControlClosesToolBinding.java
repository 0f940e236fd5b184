/*
 * Binds the views of one control screen layout to typed fields, so callers reach each button and
 * text view without looking up ids again. Both inflate methods end in bind, and bind can also be
 * called directly on a root that was inflated elsewhere. bind looks up every required child by id
 * in a fixed order and wraps the included header in its own binding. Only when every lookup
 * succeeds does it pass the results to the private constructor; otherwise the first failed lookup
 * ends in a NullPointerException that names that id.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.DrawableTextView;
import com.alnonix.lmiotappv4.widget.FunctionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDeviceControlClosesToolBinding implements ViewBinding {
  /**
   * Exposed through getRoot; it is the same object that was passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FunctionButton adjustBtn;

  @NonNull
  public final FunctionButton cleanChildBtn;

  @NonNull
  public final FunctionButton cleanManBtn;

  @NonNull
  public final DrawableTextView cleanTimeTv;

  @NonNull
  public final FunctionButton cleanWideBtn;

  @NonNull
  public final FunctionButton cleanWomanBtn;

  @NonNull
  public final FunctionButton dryingBtn;

  @NonNull
  public final DrawableTextView dryingTimeTv;

  @NonNull
  public final FunctionButton flushBtn;

  @NonNull
  public final View headBackgroundView;

  /**
   * Holds a nested binding rather than a View: bind finds the included root by R.id.header and
   * passes it to ViewDeviceControlHeader2Binding.bind, so the header's children are reached
   * through this object's fields.
   */
  @NonNull
  public final ViewDeviceControlHeader2Binding header;

  @NonNull
  public final DrawableTextView healthDataTv;

  @NonNull
  public final DrawableTextView healthMeasurementTv;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final View line;

  @NonNull
  public final View line2;

  @NonNull
  public final FunctionButton pauseBtn;

  @NonNull
  public final DrawableTextView pipelineTv;

  @NonNull
  public final ImageButton powerBtn;

  @NonNull
  public final DrawableTextView seatTempTv;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView stateTv;

  @NonNull
  public final DrawableTextView waterPressureTv;

  @NonNull
  public final DrawableTextView waterTempTv;

  /**
   * Only bind calls this, and only after every lookup returned non-null. There are eight
   * FunctionButton and eight DrawableTextView parameters, so swapping two arguments of the same
   * type still compiles but wires the wrong view to a field; the order must match bind's call
   * exactly.
   */
  private FragmentDeviceControlClosesToolBinding(@NonNull ConstraintLayout rootView,
      @NonNull FunctionButton adjustBtn, @NonNull FunctionButton cleanChildBtn,
      @NonNull FunctionButton cleanManBtn, @NonNull DrawableTextView cleanTimeTv,
      @NonNull FunctionButton cleanWideBtn, @NonNull FunctionButton cleanWomanBtn,
      @NonNull FunctionButton dryingBtn, @NonNull DrawableTextView dryingTimeTv,
      @NonNull FunctionButton flushBtn, @NonNull View headBackgroundView,
      @NonNull ViewDeviceControlHeader2Binding header, @NonNull DrawableTextView healthDataTv,
      @NonNull DrawableTextView healthMeasurementTv, @NonNull ImageView iconIv, @NonNull View line,
      @NonNull View line2, @NonNull FunctionButton pauseBtn, @NonNull DrawableTextView pipelineTv,
      @NonNull ImageButton powerBtn, @NonNull DrawableTextView seatTempTv,
      @NonNull Space space, @NonNull TextView stateTv,
      @NonNull DrawableTextView waterPressureTv, @NonNull DrawableTextView waterTempTv) {
    this.rootView = rootView;
    this.adjustBtn = adjustBtn;
    this.cleanChildBtn = cleanChildBtn;
    this.cleanManBtn = cleanManBtn;
    this.cleanTimeTv = cleanTimeTv;
    this.cleanWideBtn = cleanWideBtn;
    this.cleanWomanBtn = cleanWomanBtn;
    this.dryingBtn = dryingBtn;
    this.dryingTimeTv = dryingTimeTv;
    this.flushBtn = flushBtn;
    this.headBackgroundView = headBackgroundView;
    this.header = header;
    this.healthDataTv = healthDataTv;
    this.healthMeasurementTv = healthMeasurementTv;
    this.iconIv = iconIv;
    this.line = line;
    this.line2 = line2;
    this.pauseBtn = pauseBtn;
    this.pipelineTv = pipelineTv;
    this.powerBtn = powerBtn;
    this.seatTempTv = seatTempTv;
    this.space = space;
    this.stateTv = stateTv;
    this.waterPressureTv = waterPressureTv;
    this.waterTempTv = waterTempTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceControlClosesToolBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the caller has to
    // place getRoot() in a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlClosesToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true LayoutInflater.inflate returns the
    // parent rather than the layout's own root, and bind needs the layout root; passing parent
    // still lets the inflater build matching LayoutParams.
    View root = inflater.inflate(R.layout.fragment_device_control_closes_tool, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly; the view is added before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceControlClosesToolBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Example: if clean_man_btn is absent, the first two lookups succeed, id is set to
    // R.id.clean_man_btn, the third lookup yields null, and the break jumps to the throw with that
    // id; later views are never searched.
    missingId: {
      id = R.id.adjust_btn;
      FunctionButton adjustBtn = ViewBindings.findChildViewById(rootView, id);
      if (adjustBtn == null) {
        break missingId;
      }

      id = R.id.clean_child_btn;
      FunctionButton cleanChildBtn = ViewBindings.findChildViewById(rootView, id);
      if (cleanChildBtn == null) {
        break missingId;
      }

      id = R.id.clean_man_btn;
      FunctionButton cleanManBtn = ViewBindings.findChildViewById(rootView, id);
      if (cleanManBtn == null) {
        break missingId;
      }

      id = R.id.clean_time_tv;
      DrawableTextView cleanTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (cleanTimeTv == null) {
        break missingId;
      }

      id = R.id.clean_wide_btn;
      FunctionButton cleanWideBtn = ViewBindings.findChildViewById(rootView, id);
      if (cleanWideBtn == null) {
        break missingId;
      }

      id = R.id.clean_woman_btn;
      FunctionButton cleanWomanBtn = ViewBindings.findChildViewById(rootView, id);
      if (cleanWomanBtn == null) {
        break missingId;
      }

      id = R.id.drying_btn;
      FunctionButton dryingBtn = ViewBindings.findChildViewById(rootView, id);
      if (dryingBtn == null) {
        break missingId;
      }

      id = R.id.drying_time_tv;
      DrawableTextView dryingTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (dryingTimeTv == null) {
        break missingId;
      }

      id = R.id.flush_btn;
      FunctionButton flushBtn = ViewBindings.findChildViewById(rootView, id);
      if (flushBtn == null) {
        break missingId;
      }

      id = R.id.head_background_view;
      View headBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (headBackgroundView == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Any exception from the nested bind leaves this method directly, before health_data_tv and
      // the remaining ids are looked up.
      ViewDeviceControlHeader2Binding headerBinding = ViewDeviceControlHeader2Binding.bind(header);

      id = R.id.health_data_tv;
      DrawableTextView healthDataTv = ViewBindings.findChildViewById(rootView, id);
      if (healthDataTv == null) {
        break missingId;
      }

      id = R.id.health_measurement_tv;
      DrawableTextView healthMeasurementTv = ViewBindings.findChildViewById(rootView, id);
      if (healthMeasurementTv == null) {
        break missingId;
      }

      id = R.id.icon_iv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.line_2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.pause_btn;
      FunctionButton pauseBtn = ViewBindings.findChildViewById(rootView, id);
      if (pauseBtn == null) {
        break missingId;
      }

      id = R.id.pipeline_tv;
      DrawableTextView pipelineTv = ViewBindings.findChildViewById(rootView, id);
      if (pipelineTv == null) {
        break missingId;
      }

      id = R.id.power_btn;
      ImageButton powerBtn = ViewBindings.findChildViewById(rootView, id);
      if (powerBtn == null) {
        break missingId;
      }

      id = R.id.seat_temp_tv;
      DrawableTextView seatTempTv = ViewBindings.findChildViewById(rootView, id);
      if (seatTempTv == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.state_tv;
      TextView stateTv = ViewBindings.findChildViewById(rootView, id);
      if (stateTv == null) {
        break missingId;
      }

      id = R.id.water_pressure_tv;
      DrawableTextView waterPressureTv = ViewBindings.findChildViewById(rootView, id);
      if (waterPressureTv == null) {
        break missingId;
      }

      id = R.id.water_temp_tv;
      DrawableTextView waterTempTv = ViewBindings.findChildViewById(rootView, id);
      if (waterTempTv == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after every child was found, so a root of
      // another type fails here with ClassCastException.
      return new FragmentDeviceControlClosesToolBinding((ConstraintLayout) rootView, adjustBtn,
          cleanChildBtn, cleanManBtn, cleanTimeTv, cleanWideBtn, cleanWomanBtn, dryingBtn,
          dryingTimeTv, flushBtn, headBackgroundView, headerBinding, healthDataTv,
          healthMeasurementTv, iconIv, line, line2, pauseBtn, pipelineTv, powerBtn, seatTempTv,
          space, stateTv, waterPressureTv, waterTempTv);
    }
    // getResourceName turns the numeric id into its full resource name (package:type/entry), so
    // the message names the view rather than showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
