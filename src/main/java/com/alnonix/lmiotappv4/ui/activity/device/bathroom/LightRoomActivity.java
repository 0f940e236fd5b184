/*
 * Shows and controls a bathroom heater-and-light unit through the MQTT device API: a power toggle,
 * five on/off function buttons, a colour menu for the lamp and an arc slider that sets either a
 * water temperature or a work time, depending on a mode switch. Views, listeners and the API
 * object are set up only once loadDevice returns the device details. User taps send commands but
 * never flip the on/off flags themselves. Those flags and the icons change only when a state
 * report for this device arrives through onDeviceStateChanged and applyDeviceState. A small
 * spinner marks a function button from its command until the next report.
 */
package com.alnonix.lmiotappv4.ui.activity.device.bathroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.DeviceStatusCodec;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.view.ArcSeekBar;
import com.alnonix.lmiotappv4.view.DrawableTextView;

public class LightRoomActivity extends BaseDeviceActivity implements View.OnClickListener,
  ArcSeekBar.OnSeekArcChangeListener {

  private Toolbar toolbar;
  private ConstraintLayout container;
  private TextView statusText1, statusText2;
  private ImageView tempIcon, timeIcon;
  private ArcSeekBar showArc, controlArc;
  private ImageView powerIcon;
  private DrawableTextView infraredButton, exhaustFanButton, lightingButton, colorLampButton, anionButton;
  /**
   * Resolved lazily by createTintedIcon on first use, then reused for every later tint.
   */
  private TypedValue colorPrimaryValue;

  // Control mode flag: switch between the water-temperature mode (false)
  // and the countdown-timer mode (true).
  private boolean timingMode = false;
  /**
   * Mirrors the last reported power state. Each toggle sends the opposite of its flag, so the
   * command depends on the latest report, not on earlier taps.
   */
  private boolean powerOn;
  private boolean infraredOn;
  private boolean exhaustFanOn;
  private boolean lightingOn;
  private boolean colorLampOn;
  private boolean anionOn;
  private DeviceBaseApi deviceApi;
  /**
   * Set after a slider command is sent. The next refresh that would move the arc skips it once, so
   * a report that carries no echo does not snap the arc back. Any refresh then clears the flag.
   */
  private boolean awaitingReply = false;

  /**
   * Kept within 25–60 by applyDeviceState. The same bounds are passed to DeviceStatusCodec in both
   * directions.
   */
  private int waterTempSetting = 25;
  /**
   * Kept within 5–60 by applyDeviceState, matching the bounds used for the arc in timing mode.
   */
  private int workTimeSetting = 5;
  /**
   * Shown verbatim in the status text. It stays empty until a report carries the value.
   */
  private String realtimeTemp = "";
  private String countDownTime = "";

  public static void start(@NonNull Context context, @NonNull String deviceId) {
    Intent intent = new Intent(context, LightRoomActivity.class);
    intent.putExtra("deviceId", deviceId);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_device_bath_light_room;
  }

  @Override
  protected void initData(Bundle bundle) {
    this.subscribeDeviceStates();

    container = findView(R.id.activity_device_bath_light_room_container);
    toolbar = findView(R.id.activity_device_bath_light_room_toolbar);
    setSupportActionBar(toolbar);
    enableHomeAsUp();
    // Everything in this callback runs only after the device details arrive. Until then the views
    // and deviceApi are null, which is why onDestroy checks deviceApi.
    loadDevice(deviceId, deviceDetails -> {
      deviceName = deviceDetails.getDeviceName();
      // The type value sent with every command joins the device type and the zone id.
      deviceType = deviceDetails.getDeviceType() + deviceDetails.getZoneId();
      setTitle(deviceName);
      statusText1 = findView(R.id.activity_device_bath_light_room_status_tv_1);
      statusText2 = findView(R.id.activity_device_bath_light_room_status_tv_2);
      tempIcon = findView(R.id.activity_device_bath_light_room_temp_iv);
      timeIcon = findView(R.id.activity_device_bath_light_room_time_iv);
      showArc = findView(R.id.activity_device_bath_light_room_asb_show);
      controlArc = findView(R.id.activity_device_bath_light_room_asb_control);
      powerIcon = findView(R.id.activity_device_bath_light_room_power_iv);
      infraredButton = findView(R.id.activity_device_bath_light_room_fun_1);
      exhaustFanButton = findView(R.id.activity_device_bath_light_room_fun_2);
      lightingButton = findView(R.id.activity_device_bath_light_room_fun_3);
      colorLampButton = findView(R.id.activity_device_bath_light_room_fun_4);
      anionButton = findView(R.id.activity_device_bath_light_room_fun_5);
      powerIcon.setOnClickListener(this);
      infraredButton.setOnClickListener(this);
      exhaustFanButton.setOnClickListener(this);
      lightingButton.setOnClickListener(this);
      colorLampButton.setOnClickListener(this);
      colorLampButton.setOnLongClickListener(v -> {
        // A long press is consumed even when power is off, so no regular click follows it.
        if (!powerOn) {
          showToast(R.string.device_light_room_notice_on);
          return true;
        }
        showColorMenu(v);
        return true;
      });
      anionButton.setOnClickListener(this);
      Switch modeSwitch = findView(R.id.activity_device_bath_light_room_temp_time_sw);
      // Starts unchecked to match timingMode's initial false.
      modeSwitch.setChecked(false);
      modeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
        timingMode = isChecked;
        // Clearing the flag first lets the arc jump to the other mode's setting even while a
        // slider command is unanswered.
        awaitingReply = false;
        refreshViews(false, true);
      });
      controlArc.setOnSeekArcChangeListener(this);
      deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
      reportApi = new HostReportMsgApi();
      // The first draw uses the defaults (25 and 5) until a report replaces them.
      refreshViews(false, true);
      registerStateChange();
      fetchDeviceState();
    });
  }

  /**
   * The reply is used only to store the first entry's signal strength. An empty or null list is
   * ignored. Switch states and settings come from the state-change stream instead.
   */
  private void fetchDeviceState() {
    deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
      @Override
      public void onSuccess(DeviceState.Recv response, int code, String message) {
        if (response.getStateList() == null || response.getStateList().isEmpty()) return;
        String rssi = String.valueOf(response.getStateList().get(0).getRssi());
        DeviceSyncManager.updateRssi(deviceId, rssi);
      }

      @Override
      public void onFailure(int code, String message) {
        super.onFailure(code, message);
      }
    });
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Power is checked first so it can be toggled while off. Every other button is refused with a
    // toast until the device reports on.
    if (id == powerIcon.getId()) {
      deviceApi.control(deviceId, deviceType, "onoff", powerOn ? "off" : "on", new ErrorToastCallback());
      return;
    } else if (!powerOn) {
      showToast(R.string.device_light_room_notice_on);
      return;
    } else if (id == infraredButton.getId()) {
      deviceApi.control(deviceId, deviceType, "infrared", infraredOn ? "off" : "on", new ErrorToastCallback());
    } else if (id == exhaustFanButton.getId()) {
      deviceApi.control(deviceId, deviceType, "exhaust_fan", exhaustFanOn ? "off" : "on", new ErrorToastCallback());
    } else if (id == lightingButton.getId()) {
      deviceApi.control(deviceId, deviceType, "lighting", lightingOn ? "off" : "on", new ErrorToastCallback());
    } else if (id == colorLampButton.getId()) {
      deviceApi.control(deviceId, deviceType, "color_lamp", colorLampOn ? "off" : "on", new ErrorToastCallback());
    } else if (id == anionButton.getId()) {
      deviceApi.control(deviceId, deviceType, "anion", anionOn ? "off" : "on", new ErrorToastCallback());
    }
    // Reached only for function buttons after a command is sent. The power icon returns early and
    // never gets a spinner.
    showLoading(v);
  }

  /**
   * Pins a 12dp spinner to the button's top-end corner inside the container and keeps it in the
   * button's tag.
   */
  private void showLoading(View v) {
    // Removing any earlier spinner first stops repeated taps from stacking several on one button.
    removeLoading(v);
    ProgressBar pb = new ProgressBar(this);
    ConstraintLayout.LayoutParams params =
      new Constraints.LayoutParams(DensityUtils.dpToPx(12.0F), DensityUtils.dpToPx(12.0F));
    pb.setLayoutParams(params);
    params.topToTop = v.getId();
    params.endToEnd = v.getId();
    container.addView(pb, params);
    v.setTag(pb);
  }

  private void removeLoading(View v) {
    // Only a View tag is removed. A button that was never tapped has no such tag and is left
    // alone.
    if (v.getTag() instanceof View) container.removeView((View) v.getTag());
  }

  /**
   * Each entry's item id, 1 to 8 in listed order, is sent as the color_lamp_color value. For
   * example, the fourth entry sends "4".
   */
  private void showColorMenu(View v) {
    PopupMenu popupMenu = new PopupMenu(this, v);
    Menu menu = popupMenu.getMenu();
    menu.add(Menu.NONE, 1, Menu.NONE, "白");
    menu.add(Menu.NONE, 2, 1, "红");
    menu.add(Menu.NONE, 3, 2, "绿");
    menu.add(Menu.NONE, 4, 3, "蓝");
    menu.add(Menu.NONE, 5, 4, "黄");
    menu.add(Menu.NONE, 6, 5, "橙");
    menu.add(Menu.NONE, 7, 6, "紫");
    menu.add(Menu.NONE, 8, 7, "自动变色");
    popupMenu.setOnMenuItemClickListener(item -> {
      deviceApi.control(deviceId, deviceType, "color_lamp_color", String.valueOf(item.getItemId()), new ErrorToastCallback());
      return true;
    });
    popupMenu.show();
  }

  /**
   * textOnly updates only the two status lines and skips the mode icons. progress allows the arc
   * to move to the stored setting, unless awaitingReply holds it once.
   */
  private void refreshViews(boolean textOnly, boolean progress) {
    if (!timingMode) {
      if (progress && !awaitingReply) {
        // The stored setting is mapped onto the arc using the temperature bounds 60 and 25.
        controlArc.setProgress(DeviceStatusCodec.toPercent(60, 25, waterTempSetting));
      }
      // Cleared on every call, including text-only ones with progress false, so any report
      // consumes the hold.
      awaitingReply = false;
      statusText1.setText(getString(R.string.device_bathtub_in_water_temp, realtimeTemp));
      statusText2.setText(getString(R.string.device_bathtub_in_water_temp_settings, String.valueOf(waterTempSetting)));
      if (textOnly) return;
      // The active mode's icon takes the primary colour and the other takes the off colour.
      tempIcon.setImageDrawable(createTintedIcon(R.drawable.ic_device_bath_temp, true));
      timeIcon.setImageDrawable(createTintedIcon(R.drawable.ic_device_bath_time, false));
    } else {
      if (progress && !awaitingReply) {
        controlArc.setProgress(DeviceStatusCodec.toPercent(60, 5, workTimeSetting));
      }
      awaitingReply = false;
      statusText1.setText(getString(R.string.device_bath_remaining_time, String.valueOf(workTimeSetting)));
      statusText2.setText(getString(R.string.device_bath_remaining_down_time, countDownTime));
      if (textOnly) return;
      tempIcon.setImageDrawable(createTintedIcon(R.drawable.ic_device_bath_temp, false));
      timeIcon.setImageDrawable(createTintedIcon(R.drawable.ic_device_bath_time, true));
    }
  }

  /**
   * The icon is tinted with the theme's colorPrimary when enabled, or with the off-background
   * colour otherwise. The enabled path uses the attribute's resourceId, so colorPrimary must
   * resolve to a colour resource reference.
   */
  private Drawable createTintedIcon(@DrawableRes int drawableResource, boolean enabled) {
    if (colorPrimaryValue == null) {
      colorPrimaryValue = new TypedValue();
      getTheme().resolveAttribute(R.attr.colorPrimary, colorPrimaryValue, true);
    }
    // mutate gives this copy its own state, so the tint does not leak into other uses of the same
    // drawable resource.
    Drawable iconDrawable = DrawableCompat.wrap(getResources().getDrawable(drawableResource)).mutate();
    DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(this,
      enabled ? colorPrimaryValue.resourceId : R.color.device_switch_control_off_bg));
    return iconDrawable;
  }

  @Override
  public void onProgressChanged(int progress) {
    // The display arc mirrors the control arc live while dragging. Nothing is sent until the drag
    // ends.
    showArc.setProgress(progress);
  }

  @Override
  public void onSeekStarted() {
  }

  @Override
  public void onSeekFinished() {
    // With power off, nothing is sent and the arc stays where it was dropped.
    if (!powerOn) {
      showToast(R.string.device_light_room_notice_on);
      return;
    }
    int value = controlArc.getProgress();
    if (timingMode) {
      // Maps the arc value back into the 5–60 range. The status line is updated right away, before
      // any report confirms it.
      int minutes = DeviceStatusCodec.scaleToRange(60, 5, value);
      statusText1.setText(getString(R.string.device_bath_remaining_time, String.valueOf(minutes)));
      deviceApi.control(deviceId, deviceType, "work_timing", String.valueOf(minutes), new ErrorToastCallback());
    } else {
      int temperature = DeviceStatusCodec.scaleToRange(60, 25, value);
      statusText2.setText(getString(R.string.device_bathtub_in_water_temp_settings, String.valueOf(temperature)));
      deviceApi.control(deviceId, deviceType, "infrared_temp", String.valueOf(temperature), new ErrorToastCallback());
    }
    // Holds the arc at the dropped position through the next refresh instead of reverting it to
    // the old setting.
    awaitingReply = true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.device_common_setting, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null when the activity closes before the device details arrive.
    if (deviceApi != null) deviceApi.removeAllCallbacks();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.device_common_setting_action_settings) {
      startDetailForResult(toolbar);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDeviceStateChanged(DeviceStateRecv response) {
    // Reports for other devices share the stream and are ignored here.
    if (!TextUtils.equals(response.getId(), deviceId)) return;
    applyDeviceState(response);
  }

  /**
   * Applies only the fields a report carries. Empty or missing values leave the previous state
   * untouched, so partial reports are merged.
   */
  private void applyDeviceState(DeviceStateRecv response) {
    String infraredTemp = response.getInfraredTemp();
    if (!TextUtils.isEmpty(infraredTemp)) {
      // Passes 25 as the fallback. The clamping below then forces the range, so "70" becomes 60
      // and "10" becomes 25.
      waterTempSetting = DeviceUtils.parseIntOrDefault(infraredTemp, 25);
      if (waterTempSetting > 60) waterTempSetting = 60;
      if (waterTempSetting < 25) waterTempSetting = 25;
      // Text plus arc, but not the mode icons. The arc moves only if no slider command is pending.
      refreshViews(true, true);
    }
    String currentTemp = response.getRealtimeTemp();
    if (!TextUtils.isEmpty(currentTemp)) {
      realtimeTemp = currentTemp;
      // The live reading never moves the arc, only the text.
      refreshViews(true, false);
    }
    String workTime = response.getWorkTime();
    if (!TextUtils.isEmpty(workTime)) {
      // Falls back to 5, then is clamped into 5–60, just like the temperature.
      workTimeSetting = DeviceUtils.parseIntOrDefault(workTime, 5);
      if (workTimeSetting > 60) workTimeSetting = 60;
      if (workTimeSetting < 5) workTimeSetting = 5;
      refreshViews(true, true);
    }
    String downTime = response.getCountDownTime();
    if (!TextUtils.isEmpty(downTime)) {
      countDownTime = downTime;
      refreshViews(true, false);
    }
    String infraredStatus = response.getInfrared();
    if (!TextUtils.isEmpty(infraredStatus)) {
      infraredOn = infraredStatus.equals("on");
      infraredButton.setCompoundDrawables(null, createTintedIcon(R.drawable.ic_device_bath_stream, infraredOn), null, null);
    }
    String exhaustFanStatus = response.getExhaustFan();
    if (!TextUtils.isEmpty(exhaustFanStatus)) {
      exhaustFanOn = exhaustFanStatus.equals("on");
      exhaustFanButton.setCompoundDrawables(null, createTintedIcon(R.drawable.ic_device_bath_fan, exhaustFanOn), null, null);
    }
    String lightingStatus = response.getLighting();
    if (!TextUtils.isEmpty(lightingStatus)) {
      lightingOn = lightingStatus.equals("on");
      lightingButton.setCompoundDrawables(null, createTintedIcon(R.drawable.ic_device_bath_light, lightingOn), null, null);
    }
    String colorLampStatus = response.getColorLamp();
    if (!TextUtils.isEmpty(colorLampStatus)) {
      colorLampOn = colorLampStatus.equals("on");
      colorLampButton.setCompoundDrawables(null, createTintedIcon(R.drawable.ic_device_bath_color_light, colorLampOn), null, null);
    }
    String anionStatus = response.getAnion();
    if (!TextUtils.isEmpty(anionStatus)) {
      anionOn = anionStatus.equals("on");
      anionButton.setCompoundDrawables(null, createTintedIcon(R.drawable.ic_device_bath_o3, anionOn), null, null);
    }
    // Power is handled after the function fields, so an off report overrides any "on" function
    // values in the same message.
    String onOff = response.getOnOrOff();
    if (!TextUtils.isEmpty(onOff)) {
      powerOn = onOff.equals("on");
      powerIcon.setImageDrawable(createTintedIcon(R.drawable.ic_device_bath_power, powerOn));
      if (!powerOn) {
        // With power off, all five functions are shown as off locally. The next clicks would
        // therefore send "on".
        infraredOn = exhaustFanOn = lightingOn = colorLampOn = anionOn = false;
        infraredButton.setCompoundDrawables(null, createTintedIcon(R.drawable.ic_device_bath_stream, false), null, null);
        exhaustFanButton.setCompoundDrawables(null, createTintedIcon(R.drawable.ic_device_bath_fan, false), null, null);
        lightingButton.setCompoundDrawables(null, createTintedIcon(R.drawable.ic_device_bath_light, false), null, null);
        colorLampButton.setCompoundDrawables(null, createTintedIcon(R.drawable.ic_device_bath_color_light, false), null, null);
        anionButton.setCompoundDrawables(null, createTintedIcon(R.drawable.ic_device_bath_o3, false), null, null);
      } else {
        // Power on redraws the icons and may move the arc, which the text-only refreshes above
        // never do.
        refreshViews(false, true);
      }
    }
    // Every report for this device clears all five spinners, whichever fields it carried.
    removeLoading(infraredButton);
    removeLoading(exhaustFanButton);
    removeLoading(lightingButton);
    removeLoading(colorLampButton);
    removeLoading(anionButton);
  }
}
