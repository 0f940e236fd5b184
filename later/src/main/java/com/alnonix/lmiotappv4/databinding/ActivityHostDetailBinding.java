/*
 * Gives typed access to the activity_host_detail layout. Its root is a ScrollView holding
 * thirty-three required child views: an app bar and toolbar, text views, buttons, an image,
 * progress bars, row layouts and one plain View. Both inflate overloads end in bind, which looks
 * up every child by id in a fixed order and builds the holder only when all are found. The first
 * missing id stops the search and is reported in a NullPointerException, so the constructor is
 * never handed a null view.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.appbar.AppBarLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binds activity_host_detail.xml: the host's id, name, versions, time, security, modes and the entries to its pages, each looked up by its id.
 */
public final class ActivityHostDetailBinding implements ViewBinding {
  /**
   * Typed ScrollView, so getRoot returns a ScrollView and bind requires the inflated root to be
   * one.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Like every public field below, set once by bind to a view found under its id and never null
   * afterwards.
   */
  @NonNull
  public final TextView hostIdTv;

  @NonNull
  public final TextView hostNameTv;

  /**
   * The LinearLayout fields must match LinearLayouts in the layout; a different ViewGroup under
   * one of those ids makes bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout devicesLayout;

  @NonNull
  public final TextView devicesSize;

  /**
   * Each ProgressBar field must match a ProgressBar, or a subclass of it, under its id, or bind
   * throws ClassCastException.
   */
  @NonNull
  public final ProgressBar devicesProgress;

  @NonNull
  public final TextView rssiTv;

  /**
   * Typed ImageView, so any ImageView subclass under rssi_refresh also satisfies bind.
   */
  @NonNull
  public final ImageView rssiRefresh;

  @NonNull
  public final ProgressBar rssiProgress;

  @NonNull
  public final LinearLayout firmwareVersionLayout;

  @NonNull
  public final TextView firmwareOsTv;

  @NonNull
  public final TextView firmwareProjectVersionTv;

  @NonNull
  public final TextView firmwareUpdateTimeTv;

  @NonNull
  public final TextView firmwareUpdateTv;

  @NonNull
  public final LinearLayout systemTimeLayout;

  @NonNull
  public final TextView systemTimeTv;

  @NonNull
  public final LinearLayout securityLayout;

  @NonNull
  public final TextView securityTv;

  @NonNull
  public final TextView channelTv;

  @NonNull
  public final TextView ipLocationTv;

  @NonNull
  public final TextView macLocationTv;

  @NonNull
  public final LinearLayout slaveHostSettingsLayout;

  @NonNull
  public final TextView slaveHostSettingsTv;

  @NonNull
  public final TextView slaveHostModeTv;

  @NonNull
  public final TextView groupHostSettingsTv;

  /**
   * Typed as plain View, so bind accepts a view of any class under group_host_settings_line, and
   * the field offers only View methods.
   */
  @NonNull
  public final View groupHostSettingsLine;

  /**
   * Typed TextView, so the view under communication_layout must be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView communicationLayout;

  @NonNull
  public final TextView historyTv;

  @NonNull
  public final TextView manufacturerInfoTv;

  /**
   * rebootBtn and removeBtn are Buttons, so subclasses of Button under those ids also pass bind.
   */
  @NonNull
  public final Button rebootBtn;

  @NonNull
  public final Button removeBtn;

  @NonNull
  public final ProgressBar removeProgress;

  /**
   * Thirty-four positional arguments, many sharing TextView or LinearLayout, must match the order
   * of the call in bind; swapping two of the same type compiles yet binds each field to the
   * other's view.
   */
  private ActivityHostDetailBinding(@NonNull ScrollView rootView, @NonNull AppBarLayout appbarLayout, @NonNull Toolbar toolbar, @NonNull TextView hostIdTv, @NonNull TextView hostNameTv, @NonNull LinearLayout devicesLayout, @NonNull TextView devicesSize, @NonNull ProgressBar devicesProgress, @NonNull TextView rssiTv, @NonNull ImageView rssiRefresh, @NonNull ProgressBar rssiProgress, @NonNull LinearLayout firmwareVersionLayout, @NonNull TextView firmwareOsTv, @NonNull TextView firmwareProjectVersionTv, @NonNull TextView firmwareUpdateTimeTv, @NonNull TextView firmwareUpdateTv, @NonNull LinearLayout systemTimeLayout, @NonNull TextView systemTimeTv, @NonNull LinearLayout securityLayout, @NonNull TextView securityTv, @NonNull TextView channelTv, @NonNull TextView ipLocationTv, @NonNull TextView macLocationTv, @NonNull LinearLayout slaveHostSettingsLayout, @NonNull TextView slaveHostSettingsTv, @NonNull TextView slaveHostModeTv, @NonNull TextView groupHostSettingsTv, @NonNull View groupHostSettingsLine, @NonNull TextView communicationLayout, @NonNull TextView historyTv, @NonNull TextView manufacturerInfoTv, @NonNull Button rebootBtn, @NonNull Button removeBtn, @NonNull ProgressBar removeProgress) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.toolbar = toolbar;
    this.hostIdTv = hostIdTv;
    this.hostNameTv = hostNameTv;
    this.devicesLayout = devicesLayout;
    this.devicesSize = devicesSize;
    this.devicesProgress = devicesProgress;
    this.rssiTv = rssiTv;
    this.rssiRefresh = rssiRefresh;
    this.rssiProgress = rssiProgress;
    this.firmwareVersionLayout = firmwareVersionLayout;
    this.firmwareOsTv = firmwareOsTv;
    this.firmwareProjectVersionTv = firmwareProjectVersionTv;
    this.firmwareUpdateTimeTv = firmwareUpdateTimeTv;
    this.firmwareUpdateTv = firmwareUpdateTv;
    this.systemTimeLayout = systemTimeLayout;
    this.systemTimeTv = systemTimeTv;
    this.securityLayout = securityLayout;
    this.securityTv = securityTv;
    this.channelTv = channelTv;
    this.ipLocationTv = ipLocationTv;
    this.macLocationTv = macLocationTv;
    this.slaveHostSettingsLayout = slaveHostSettingsLayout;
    this.slaveHostSettingsTv = slaveHostSettingsTv;
    this.slaveHostModeTv = slaveHostModeTv;
    this.groupHostSettingsTv = groupHostSettingsTv;
    this.groupHostSettingsLine = groupHostSettingsLine;
    this.communicationLayout = communicationLayout;
    this.historyTv = historyTv;
    this.manufacturerInfoTv = manufacturerInfoTv;
    this.rebootBtn = rebootBtn;
    this.removeBtn = removeBtn;
    this.removeProgress = removeProgress;
  }

  /**
   * Narrows ViewBinding's View return type to ScrollView, which Java allows for an overriding
   * method.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHostDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflated root is neither attached nor given layout parameters by a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHostDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout parameters; addView below
    // does any attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_host_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind checks the new root before any holder exists, so a layout that lacks a view fails here
    // at inflate time.
    return bind(root);
  }

  @NonNull
  public static ActivityHostDetailBinding bind(@NonNull View rootView) {
    // rootView must be non-null; it is both the view searched and the source of the Resources used
    // to name a missing id.
    int id;
    // A failed lookup breaks out of this block, skipping the return and leaving id at the id that
    // failed for the message below.
    missingId: {
      id = R.id.appbar_layout;
      // findChildViewById returns the type of the variable it is assigned to, so a view of another
      // class under this id throws ClassCastException rather than the missing-view error.
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.host_id_tv;
      TextView hostIdTv = ViewBindings.findChildViewById(rootView, id);
      if (hostIdTv == null) {
        break missingId;
      }

      id = R.id.host_name_tv;
      TextView hostNameTv = ViewBindings.findChildViewById(rootView, id);
      if (hostNameTv == null) {
        break missingId;
      }

      id = R.id.devices_layout;
      LinearLayout devicesLayout = ViewBindings.findChildViewById(rootView, id);
      if (devicesLayout == null) {
        break missingId;
      }

      id = R.id.devices_size;
      TextView devicesSize = ViewBindings.findChildViewById(rootView, id);
      if (devicesSize == null) {
        break missingId;
      }

      id = R.id.devices_progress;
      ProgressBar devicesProgress = ViewBindings.findChildViewById(rootView, id);
      if (devicesProgress == null) {
        break missingId;
      }

      // Lookups run strictly in order, so if rssi_tv and reboot_btn are both absent the message
      // names rssi_tv, and reboot_btn is never checked.
      id = R.id.rssi_tv;
      TextView rssiTv = ViewBindings.findChildViewById(rootView, id);
      if (rssiTv == null) {
        break missingId;
      }

      id = R.id.rssi_refresh;
      ImageView rssiRefresh = ViewBindings.findChildViewById(rootView, id);
      if (rssiRefresh == null) {
        break missingId;
      }

      id = R.id.rssi_progress;
      ProgressBar rssiProgress = ViewBindings.findChildViewById(rootView, id);
      if (rssiProgress == null) {
        break missingId;
      }

      id = R.id.firmware_version_layout;
      LinearLayout firmwareVersionLayout = ViewBindings.findChildViewById(rootView, id);
      if (firmwareVersionLayout == null) {
        break missingId;
      }

      id = R.id.firmware_os_tv;
      TextView firmwareOsTv = ViewBindings.findChildViewById(rootView, id);
      if (firmwareOsTv == null) {
        break missingId;
      }

      id = R.id.firmware_project_version_tv;
      TextView firmwareProjectVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (firmwareProjectVersionTv == null) {
        break missingId;
      }

      id = R.id.firmware_update_time_tv;
      TextView firmwareUpdateTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (firmwareUpdateTimeTv == null) {
        break missingId;
      }

      id = R.id.firmware_update_tv;
      TextView firmwareUpdateTv = ViewBindings.findChildViewById(rootView, id);
      if (firmwareUpdateTv == null) {
        break missingId;
      }

      id = R.id.system_time_layout;
      LinearLayout systemTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (systemTimeLayout == null) {
        break missingId;
      }

      id = R.id.system_time_tv;
      TextView systemTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (systemTimeTv == null) {
        break missingId;
      }

      id = R.id.security_layout;
      LinearLayout securityLayout = ViewBindings.findChildViewById(rootView, id);
      if (securityLayout == null) {
        break missingId;
      }

      id = R.id.security_tv;
      TextView securityTv = ViewBindings.findChildViewById(rootView, id);
      if (securityTv == null) {
        break missingId;
      }

      id = R.id.channel_tv;
      TextView channelTv = ViewBindings.findChildViewById(rootView, id);
      if (channelTv == null) {
        break missingId;
      }

      id = R.id.ip_location_tv;
      TextView ipLocationTv = ViewBindings.findChildViewById(rootView, id);
      if (ipLocationTv == null) {
        break missingId;
      }

      id = R.id.mac_location_tv;
      TextView macLocationTv = ViewBindings.findChildViewById(rootView, id);
      if (macLocationTv == null) {
        break missingId;
      }

      // The slave and group host views are checked in this run, after mac_location_tv and before
      // communication_layout, which decides which id is reported when several are missing.
      id = R.id.slave_host_settings_layout;
      LinearLayout slaveHostSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (slaveHostSettingsLayout == null) {
        break missingId;
      }

      id = R.id.slave_host_settings_tv;
      TextView slaveHostSettingsTv = ViewBindings.findChildViewById(rootView, id);
      if (slaveHostSettingsTv == null) {
        break missingId;
      }

      id = R.id.slave_host_mode_tv;
      TextView slaveHostModeTv = ViewBindings.findChildViewById(rootView, id);
      if (slaveHostModeTv == null) {
        break missingId;
      }

      id = R.id.group_host_settings_tv;
      TextView groupHostSettingsTv = ViewBindings.findChildViewById(rootView, id);
      if (groupHostSettingsTv == null) {
        break missingId;
      }

      // Any view class passes here because the variable is typed View; only the absence of the id
      // stops the bind.
      id = R.id.group_host_settings_line;
      View groupHostSettingsLine = ViewBindings.findChildViewById(rootView, id);
      if (groupHostSettingsLine == null) {
        break missingId;
      }

      id = R.id.communication_layout;
      TextView communicationLayout = ViewBindings.findChildViewById(rootView, id);
      if (communicationLayout == null) {
        break missingId;
      }

      id = R.id.history_tv;
      TextView historyTv = ViewBindings.findChildViewById(rootView, id);
      if (historyTv == null) {
        break missingId;
      }

      id = R.id.manufacturer_info_tv;
      TextView manufacturerInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (manufacturerInfoTv == null) {
        break missingId;
      }

      id = R.id.reboot_btn;
      Button rebootBtn = ViewBindings.findChildViewById(rootView, id);
      if (rebootBtn == null) {
        break missingId;
      }

      id = R.id.remove_btn;
      Button removeBtn = ViewBindings.findChildViewById(rootView, id);
      if (removeBtn == null) {
        break missingId;
      }

      // A new view needs a field, a constructor parameter and assignment, a lookup block and an
      // argument at the return, all in matching positions.
      id = R.id.remove_progress;
      ProgressBar removeProgress = ViewBindings.findChildViewById(rootView, id);
      if (removeProgress == null) {
        break missingId;
      }

      // Reached only after all thirty-three lookups succeed; arguments go in constructor order,
      // and the root must be a ScrollView for this cast.
      return new ActivityHostDetailBinding((ScrollView) rootView, appbarLayout, toolbar, hostIdTv, hostNameTv, devicesLayout, devicesSize, devicesProgress, rssiTv, rssiRefresh, rssiProgress, firmwareVersionLayout, firmwareOsTv, firmwareProjectVersionTv, firmwareUpdateTimeTv, firmwareUpdateTv, systemTimeLayout, systemTimeTv, securityLayout, securityTv, channelTv, ipLocationTv, macLocationTv, slaveHostSettingsLayout, slaveHostSettingsTv, slaveHostModeTv, groupHostSettingsTv, groupHostSettingsLine, communicationLayout, historyTv, manufacturerInfoTv, rebootBtn, removeBtn, removeProgress);
    }
    // E.g. with every view through manufacturer_info_tv found but no reboot_btn, getResourceName
    // yields a name ending in id/reboot_btn, and the message reads Missing required view with ID:
    // followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
