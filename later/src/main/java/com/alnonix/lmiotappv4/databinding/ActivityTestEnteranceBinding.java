package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the fifteen child views of the test entrance layout as public final fields: eleven
 * buttons, one text view, two check boxes and the toolbar.
 */
public final class ActivityTestEnteranceBinding implements ViewBinding {
    /**
     * rootView is private and is reached only through getRoot, which returns it typed as
     * ConstraintLayout rather than plain View.
     */
    private final ConstraintLayout rootView;
    public final Button addDeviceTestBtn;
    public final Button autoDetailTestBtn;
    public final Button autoTestBtn;
    public final Button checkFirUpdateBtn;
    public final Button checkLastCrashBtn;
    public final TextView currentAppHostConfigTv;
    public final CheckBox debugEnableCb;
    public final CheckBox h5DebugCb;
    public final Button monitoringDataReportBtn;
    public final Button operationRecordBtn;
    public final Button resetMqttConfigBtn;
    public final Button sceneDetailTestBtn;
    public final Button sceneTestBtn;
    public final Button settingsMqttConfigBtn;
    public final AlnonixToolbar toolbar;

    private ActivityTestEnteranceBinding(ConstraintLayout rootView, Button addDeviceTestBtn, Button autoDetailTestBtn, Button autoTestBtn, Button checkFirUpdateBtn, Button checkLastCrashBtn, TextView currentAppHostConfigTv, CheckBox debugEnableCb, CheckBox h5DebugCb, Button monitoringDataReportBtn, Button operationRecordBtn, Button resetMqttConfigBtn, Button sceneDetailTestBtn, Button sceneTestBtn, Button settingsMqttConfigBtn, AlnonixToolbar toolbar) {
        this.rootView = rootView;
        this.addDeviceTestBtn = addDeviceTestBtn;
        this.autoDetailTestBtn = autoDetailTestBtn;
        this.autoTestBtn = autoTestBtn;
        this.checkFirUpdateBtn = checkFirUpdateBtn;
        this.checkLastCrashBtn = checkLastCrashBtn;
        this.currentAppHostConfigTv = currentAppHostConfigTv;
        this.debugEnableCb = debugEnableCb;
        this.h5DebugCb = h5DebugCb;
        this.monitoringDataReportBtn = monitoringDataReportBtn;
        this.operationRecordBtn = operationRecordBtn;
        this.resetMqttConfigBtn = resetMqttConfigBtn;
        this.sceneDetailTestBtn = sceneDetailTestBtn;
        this.sceneTestBtn = sceneTestBtn;
        this.settingsMqttConfigBtn = settingsMqttConfigBtn;
        this.toolbar = toolbar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * This overload passes a null parent and false, so the root is neither attached to a container
     * nor given layout parameters from one.
     */
    public static ActivityTestEnteranceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation always passes false for attach and adds the view afterwards only when asked.
     * Passing true with a null parent fails at addView with a NullPointerException.
     */
    public static ActivityTestEnteranceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_test_enterance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, and the first one that returns null stops the rest. A layout
     * lacking both h5_debug_cb and toolbar reports only h5_debug_cb, because it is checked first.
     */
    public static ActivityTestEnteranceBinding bind(View rootView) {
        int id;
        missingId:
        {
            // id is assigned before each lookup so that, after a break, it names exactly the view
            // that was missing.
            id = R.id.add_device_test_btn;
            // If a view with this id exists but is not a Button, the cast throws
            // ClassCastException rather than this method's NullPointerException.
            Button addDeviceTestBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (addDeviceTestBtn == null) break missingId;

            id = R.id.auto_detail_test_btn;
            Button autoDetailTestBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (autoDetailTestBtn == null) break missingId;

            id = R.id.auto_test_btn;
            Button autoTestBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (autoTestBtn == null) break missingId;

            id = R.id.check_fir_update_btn;
            Button checkFirUpdateBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (checkFirUpdateBtn == null) break missingId;

            id = R.id.check_last_crash_btn;
            Button checkLastCrashBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (checkLastCrashBtn == null) break missingId;

            id = R.id.current_app_host_config_tv;
            TextView currentAppHostConfigTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (currentAppHostConfigTv == null) break missingId;

            id = R.id.debug_enable_cb;
            CheckBox debugEnableCb = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (debugEnableCb == null) break missingId;

            id = R.id.h5_debug_cb;
            CheckBox h5DebugCb = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (h5DebugCb == null) break missingId;

            id = R.id.monitoring_data_report_btn;
            Button monitoringDataReportBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (monitoringDataReportBtn == null) break missingId;

            id = R.id.operation_record_btn;
            Button operationRecordBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (operationRecordBtn == null) break missingId;

            id = R.id.reset_mqtt_config_btn;
            Button resetMqttConfigBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (resetMqttConfigBtn == null) break missingId;

            id = R.id.scene_detail_test_btn;
            Button sceneDetailTestBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (sceneDetailTestBtn == null) break missingId;

            id = R.id.scene_test_btn;
            Button sceneTestBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (sceneTestBtn == null) break missingId;

            id = R.id.settings_mqtt_config_btn;
            Button settingsMqttConfigBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (settingsMqttConfigBtn == null) break missingId;

            id = R.id.toolbar;
            AlnonixToolbar toolbar = (AlnonixToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            // This is reached only when all fifteen lookups succeed. The root cast assumes the top
            // view of the layout is a ConstraintLayout and throws ClassCastException otherwise.
            return new ActivityTestEnteranceBinding((ConstraintLayout) rootView, addDeviceTestBtn, autoDetailTestBtn, autoTestBtn, checkFirUpdateBtn, checkLastCrashBtn, currentAppHostConfigTv, debugEnableCb, h5DebugCb, monitoringDataReportBtn, operationRecordBtn, resetMqttConfigBtn, sceneDetailTestBtn, sceneTestBtn, settingsMqttConfigBtn, toolbar);
        }
        // Control reaches this point only through a break. getResourceName turns the int id into a
        // readable name of the form package:id/entry for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
