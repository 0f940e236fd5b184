/*
 * Maps a control screen layout onto typed fields: two buttons, a color wheel, two seek bars of
 * different classes, a power button, a status text and the included header. inflate builds the
 * view tree and hands it to bind. bind looks up each required child in a fixed order and throws at
 * the first missing one; otherwise it builds the binding through the private constructor.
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
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.ColorWheelView;
import com.alnonix.lmiotappv4.widget.SeekBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDeviceControlColorSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button changeBtn;

  @NonNull
  public final ColorWheelView colorWheelView;

  @NonNull
  public final Button detailBtn;

  @NonNull
  public final ViewDeviceControlHeaderBinding header;

  /**
   * An AppCompatSeekBar, while tempSeekBar uses the app's own SeekBar class; each is cast to its
   * declared type in bind, so the layout must use matching classes under these ids.
   */
  @NonNull
  public final AppCompatSeekBar lightSeekBar;

  @NonNull
  public final ImageButton powerBtn;

  @NonNull
  public final TextView statusMsgTv;

  @NonNull
  public final SeekBar tempSeekBar;

  /**
   * Only bind calls this, after all eight lookups have succeeded; changeBtn and detailBtn share
   * the Button type, so their order must match bind's call.
   */
  private FragmentDeviceControlColorSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button changeBtn, @NonNull ColorWheelView colorWheelView,
      @NonNull Button detailBtn, @NonNull ViewDeviceControlHeaderBinding header,
      @NonNull AppCompatSeekBar lightSeekBar, @NonNull ImageButton powerBtn,
      @NonNull TextView statusMsgTv, @NonNull SeekBar tempSeekBar) {
    this.rootView = rootView;
    this.changeBtn = changeBtn;
    this.colorWheelView = colorWheelView;
    this.detailBtn = detailBtn;
    this.header = header;
    this.lightSeekBar = lightSeekBar;
    this.powerBtn = powerBtn;
    this.statusMsgTv = statusMsgTv;
    this.tempSeekBar = tempSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceControlColorSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlColorSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root for bind; when attachToParent
    // is true, parent must be non-null, and the view is added before bind verifies the children.
    View root = inflater.inflate(R.layout.fragment_device_control_color_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceControlColorSwitchBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Example: with temp_seekBar absent, every earlier lookup succeeds, id ends as
    // R.id.temp_seekBar, and the break sends control to the throw that names it.
    missingId: {
      id = R.id.change_btn;
      Button changeBtn = ViewBindings.findChildViewById(rootView, id);
      if (changeBtn == null) {
        break missingId;
      }

      id = R.id.color_wheel_view;
      ColorWheelView colorWheelView = ViewBindings.findChildViewById(rootView, id);
      if (colorWheelView == null) {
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
      // Exceptions from the nested header bind pass straight out, before light_seekBar is looked
      // up.
      ViewDeviceControlHeaderBinding headerBinding = ViewDeviceControlHeaderBinding.bind(header);

      id = R.id.light_seekBar;
      AppCompatSeekBar lightSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (lightSeekBar == null) {
        break missingId;
      }

      id = R.id.power_btn;
      ImageButton powerBtn = ViewBindings.findChildViewById(rootView, id);
      if (powerBtn == null) {
        break missingId;
      }

      id = R.id.status_msg_tv;
      TextView statusMsgTv = ViewBindings.findChildViewById(rootView, id);
      if (statusMsgTv == null) {
        break missingId;
      }

      id = R.id.temp_seekBar;
      SeekBar tempSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (tempSeekBar == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all children were found; a root of another
      // type raises ClassCastException here.
      return new FragmentDeviceControlColorSwitchBinding((ConstraintLayout) rootView, changeBtn,
          colorWheelView, detailBtn, headerBinding, lightSeekBar, powerBtn, statusMsgTv,
          tempSeekBar);
    }
    // Converts the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
