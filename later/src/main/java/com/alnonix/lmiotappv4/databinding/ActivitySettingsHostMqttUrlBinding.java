/*
 * Binds the MQTT host URL settings screen to its notice text, its settings button and its toolbar.
 * inflate creates the tree from R.layout.activity_settings_host_mqtt_url and passes the root to
 * bind. bind checks notice_tv, settings_btn and toolbar in that order. It returns a binding
 * holding all three, or throws for the first absent one.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

/**
 * Binds activity_settings_host_mqtt_url.xml: the views the code uses, each looked up by its id.
 */
public final class ActivitySettingsHostMqttUrlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noticeTv;

  @NonNull
  public final Button settingsBtn;

  @NonNull
  public final AlnonixToolbar toolbar;

  private ActivitySettingsHostMqttUrlBinding(@NonNull LinearLayout rootView, @NonNull TextView noticeTv, @NonNull Button settingsBtn, @NonNull AlnonixToolbar toolbar) {
    this.rootView = rootView;
    this.noticeTv = noticeTv;
    this.settingsBtn = settingsBtn;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsHostMqttUrlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always passed false. Attaching is done by the addView below, so parent may be
   * null only when attachToParent is false.
   */
  @NonNull
  public static ActivitySettingsHostMqttUrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings_host_mqtt_url, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsHostMqttUrlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.notice_tv;
      // A view of another class under this id fails the implicit cast on assignment with
      // ClassCastException.
      TextView noticeTv = ViewBindings.findChildViewById(rootView, id);
      if (noticeTv == null) {
        break missingId;
      }

      id = R.id.settings_btn;
      Button settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast of the root runs last, so it is checked only once all three children exist.
      return new ActivitySettingsHostMqttUrlBinding((LinearLayout) rootView, noticeTv, settingsBtn, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
