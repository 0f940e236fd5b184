/*
 * Binds a layout whose root ConstraintLayout holds a title TextView, an ImageView, two
 * DrawableTextViews, a SwitchCompat, two Buttons and four plain View children. inflate builds the
 * view tree and passes its root to bind, which looks up all eleven children in a fixed order and
 * builds the binding only if every one is found. If any is missing, bind throws
 * NullPointerException naming the first absent id; a child of the wrong class fails its cast
 * instead.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.DrawableTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewDeviceNormalAddShowBinding implements ViewBinding {
  /**
   * The root view, returned by getRoot(); unlike the children, it has no public field.
   */
  private final ConstraintLayout rootView;

  public final DrawableTextView areaSettingsTv;

  public final Button completeBtn;

  public final ImageView iconIv;

  public final Button lightTestBtn;

  /**
   * line1 through line4 are typed only as View, so bind casts none of them and accepts any view
   * class found under these ids.
   */
  public final View line1;

  public final View line2;

  public final View line3;

  public final View line4;

  public final DrawableTextView renameTv;

  public final SwitchCompat showOnHomePageBtn;

  public final TextView titleTv;

  private ViewDeviceNormalAddShowBinding(ConstraintLayout rootView,
      DrawableTextView areaSettingsTv, Button completeBtn, ImageView iconIv, Button lightTestBtn,
      View line1, View line2, View line3, View line4, DrawableTextView renameTv,
      SwitchCompat showOnHomePageBtn, TextView titleTv) {
    this.rootView = rootView;
    this.areaSettingsTv = areaSettingsTv;
    this.completeBtn = completeBtn;
    this.iconIv = iconIv;
    this.lightTestBtn = lightTestBtn;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.renameTv = renameTv;
    this.showOnHomePageBtn = showOnHomePageBtn;
    this.titleTv = titleTv;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ViewDeviceNormalAddShowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ViewDeviceNormalAddShowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false returns the layout root for bind; parent, when non-null,
    // only gives layout parameters until it is added explicitly below.
    View root = inflater.inflate(R.layout.view_device_normal_add_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ViewDeviceNormalAddShowBinding bind(View rootView) {
    int id;
    // id is reassigned before every lookup so that after a break it holds the failing id; if
    // icon_iv were absent, area_settings_tv and complete_btn would already have been found, and
    // the exception would name icon_iv.
    missingId: {
      id = R.id.area_settings_tv;
      // DrawableTextView is the app's own widget class; this cast throws ClassCastException if the
      // layout declares a different class under area_settings_tv.
      DrawableTextView areaSettingsTv = (DrawableTextView) ViewBindings.findChildViewById(rootView, id);
      if (areaSettingsTv == null) {
        break missingId;
      }

      id = R.id.complete_btn;
      Button completeBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (completeBtn == null) {
        break missingId;
      }

      id = R.id.icon_iv;
      ImageView iconIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.light_test_btn;
      Button lightTestBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (lightTestBtn == null) {
        break missingId;
      }

      id = R.id.line_1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line_2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line_3;
      View line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.line_4;
      View line4 = ViewBindings.findChildViewById(rootView, id);
      if (line4 == null) {
        break missingId;
      }

      id = R.id.rename_tv;
      DrawableTextView renameTv = (DrawableTextView) ViewBindings.findChildViewById(rootView, id);
      if (renameTv == null) {
        break missingId;
      }

      id = R.id.show_on_home_page_btn;
      SwitchCompat showOnHomePageBtn = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (showOnHomePageBtn == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // This is reached only when all eleven lookups returned non-null; the root is cast to
      // ConstraintLayout here, which throws if the layout root is some other class.
      return new ViewDeviceNormalAddShowBinding((ConstraintLayout) rootView, areaSettingsTv,
          completeBtn, iconIv, lightTestBtn, line1, line2, line3, line4, renameTv, showOnHomePageBtn, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
