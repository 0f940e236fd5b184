/*
 * Binds the bottom_dialog_device_water_purifier_filter layout. inflate builds it from the resource
 * and hands its root to bind. bind finds six views beneath that root by ID and keeps them, with
 * the root, in final fields. Lookups happen in a fixed order and stop at the first one missing,
 * whose ID becomes the subject of a NullPointerException. The fields mix framework types
 * (ImageView, TextView) with AppCompat ones, and each lookup result is cast to its field's type,
 * so the view class in the layout must be that type or a subclass of it.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BottomDialogDeviceWaterPurifierFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomDialogDeviceWaterPurifierFilterBackIv;

  @NonNull
  public final AppCompatTextView bottomDialogDeviceWaterPurifierFilterRestDayTitle;

  @NonNull
  public final AppCompatTextView bottomDialogDeviceWaterPurifierFilterRestDayValueTv;

  @NonNull
  public final AppCompatSeekBar bottomDialogDeviceWaterPurifierFilterRestSb;

  @NonNull
  public final TextView bottomDialogDeviceWaterPurifierFilterRestValueTv;

  @NonNull
  public final AppCompatTextView bottomDialogDeviceWaterPurifierFilterTitle;

  /**
   * Private; bind is the only caller and passes only views it has checked for null.
   */
  private BottomDialogDeviceWaterPurifierFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomDialogDeviceWaterPurifierFilterBackIv,
      @NonNull AppCompatTextView bottomDialogDeviceWaterPurifierFilterRestDayTitle,
      @NonNull AppCompatTextView bottomDialogDeviceWaterPurifierFilterRestDayValueTv,
      @NonNull AppCompatSeekBar bottomDialogDeviceWaterPurifierFilterRestSb,
      @NonNull TextView bottomDialogDeviceWaterPurifierFilterRestValueTv,
      @NonNull AppCompatTextView bottomDialogDeviceWaterPurifierFilterTitle) {
    this.rootView = rootView;
    this.bottomDialogDeviceWaterPurifierFilterBackIv = bottomDialogDeviceWaterPurifierFilterBackIv;
    this.bottomDialogDeviceWaterPurifierFilterRestDayTitle = bottomDialogDeviceWaterPurifierFilterRestDayTitle;
    this.bottomDialogDeviceWaterPurifierFilterRestDayValueTv = bottomDialogDeviceWaterPurifierFilterRestDayValueTv;
    this.bottomDialogDeviceWaterPurifierFilterRestSb = bottomDialogDeviceWaterPurifierFilterRestSb;
    this.bottomDialogDeviceWaterPurifierFilterRestValueTv = bottomDialogDeviceWaterPurifierFilterRestValueTv;
    this.bottomDialogDeviceWaterPurifierFilterTitle = bottomDialogDeviceWaterPurifierFilterTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomDialogDeviceWaterPurifierFilterBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root is created without container layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomDialogDeviceWaterPurifierFilterBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching so that inflate returns the layout root, not
    // parent; parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.bottom_dialog_device_water_purifier_filter, parent, false);
    // Attaching requires a non-null parent, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomDialogDeviceWaterPurifierFilterBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the ID that failed.
    int id;
    // The labelled block gives every miss a single exit; the return at its end is reached only
    // when all six lookups succeed.
    missingId: {
      id = R.id.bottom_dialog_device_water_purifier_filter_back_iv;
      ImageView bottomDialogDeviceWaterPurifierFilterBackIv = ViewBindings.findChildViewById(rootView, id);
      if (bottomDialogDeviceWaterPurifierFilterBackIv == null) {
        break missingId;
      }

      id = R.id.bottom_dialog_device_water_purifier_filter_rest_day_title;
      AppCompatTextView bottomDialogDeviceWaterPurifierFilterRestDayTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomDialogDeviceWaterPurifierFilterRestDayTitle == null) {
        break missingId;
      }

      id = R.id.bottom_dialog_device_water_purifier_filter_rest_day_value_tv;
      AppCompatTextView bottomDialogDeviceWaterPurifierFilterRestDayValueTv = ViewBindings.findChildViewById(rootView, id);
      if (bottomDialogDeviceWaterPurifierFilterRestDayValueTv == null) {
        break missingId;
      }

      id = R.id.bottom_dialog_device_water_purifier_filter_rest_sb;
      // The lookup result is cast to AppCompatSeekBar; a plain SeekBar with this ID would throw
      // ClassCastException rather than be reported as missing.
      AppCompatSeekBar bottomDialogDeviceWaterPurifierFilterRestSb = ViewBindings.findChildViewById(rootView, id);
      if (bottomDialogDeviceWaterPurifierFilterRestSb == null) {
        break missingId;
      }

      id = R.id.bottom_dialog_device_water_purifier_filter_rest_value_tv;
      // This field is typed as TextView, so any TextView subclass, AppCompatTextView included,
      // satisfies the cast.
      TextView bottomDialogDeviceWaterPurifierFilterRestValueTv = ViewBindings.findChildViewById(rootView, id);
      if (bottomDialogDeviceWaterPurifierFilterRestValueTv == null) {
        break missingId;
      }

      id = R.id.bottom_dialog_device_water_purifier_filter_title;
      AppCompatTextView bottomDialogDeviceWaterPurifierFilterTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomDialogDeviceWaterPurifierFilterTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; this cast is checked last, after every child was
      // found.
      return new BottomDialogDeviceWaterPurifierFilterBinding((ConstraintLayout) rootView,
          bottomDialogDeviceWaterPurifierFilterBackIv,
          bottomDialogDeviceWaterPurifierFilterRestDayTitle,
          bottomDialogDeviceWaterPurifierFilterRestDayValueTv,
          bottomDialogDeviceWaterPurifierFilterRestSb,
          bottomDialogDeviceWaterPurifierFilterRestValueTv,
          bottomDialogDeviceWaterPurifierFilterTitle);
    }
    // Example: with the back ImageView absent, the first lookup breaks at once, id is
    // R.id.bottom_dialog_device_water_purifier_filter_back_iv, and the message ends with a name of
    // the form package:id/bottom_dialog_device_water_purifier_filter_back_iv.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning a partly built binding means a caller never holds one with
    // unset views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
