/*
 * Wraps an MQTT settings form layout: four edit texts for account, password, port and URL, a save
 * button and the toolbar, all found by id under a LinearLayout root. Both inflate overloads end in
 * bind. bind either returns an instance with every view field set or throws a NullPointerException
 * naming the first missing view.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityTestMqttConfigBinding implements ViewBinding {
    /**
     * The root here is a LinearLayout, so both the return type of getRoot and the cast in bind
     * differ from the ConstraintLayout-based bindings.
     */
    private final LinearLayout rootView;
    public final EditText mqttAccountEt;
    public final EditText mqttPasswordEt;
    public final EditText mqttPortEt;
    public final EditText mqttUrlEt;
    public final Button saveBtn;
    public final AlnonixToolbar toolbar;

    private ActivityTestMqttConfigBinding(LinearLayout rootView, EditText mqttAccountEt, EditText mqttPasswordEt, EditText mqttPortEt, EditText mqttUrlEt, Button saveBtn, AlnonixToolbar toolbar) {
        this.rootView = rootView;
        this.mqttAccountEt = mqttAccountEt;
        this.mqttPasswordEt = mqttPasswordEt;
        this.mqttPortEt = mqttPortEt;
        this.mqttUrlEt = mqttUrlEt;
        this.saveBtn = saveBtn;
        this.toolbar = toolbar;
    }

    /**
     * Narrows the View return type of ViewBinding to LinearLayout, so callers get the root without
     * a cast.
     */
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityTestMqttConfigBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation always passes false for attach and adds the root to parent only when asked, before
     * any lookup runs. Passing true with a null parent fails at addView.
     */
    public static ActivityTestMqttConfigBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_test_mqtt_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * For a layout missing mqtt_port_et, the first two lookups succeed, id becomes
     * R.id.mqtt_port_et, the null check breaks out, and the exception message ends with that id's
     * resource name.
     */
    public static ActivityTestMqttConfigBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.mqtt_account_et;
            EditText mqttAccountEt = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (mqttAccountEt == null) break missingId;

            id = R.id.mqtt_password_et;
            EditText mqttPasswordEt = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (mqttPasswordEt == null) break missingId;

            id = R.id.mqtt_port_et;
            EditText mqttPortEt = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (mqttPortEt == null) break missingId;

            id = R.id.mqtt_url_et;
            EditText mqttUrlEt = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (mqttUrlEt == null) break missingId;

            id = R.id.save_btn;
            Button saveBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (saveBtn == null) break missingId;

            id = R.id.toolbar;
            AlnonixToolbar toolbar = (AlnonixToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            // The cast throws ClassCastException if rootView is not a LinearLayout, even after all
            // six children have been found.
            return new ActivityTestMqttConfigBinding((LinearLayout) rootView, mqttAccountEt, mqttPasswordEt, mqttPortEt, mqttUrlEt, saveBtn, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
