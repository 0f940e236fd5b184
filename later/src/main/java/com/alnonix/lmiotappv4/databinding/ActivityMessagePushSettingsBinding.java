/*
 * Binds the message push settings screen: an app bar, a toolbar and two SwitchCompat toggles, one
 * for host settings and one for host updates, under a LinearLayout root. The inflate overloads
 * hand the built tree to bind, which finds the four views by id and constructs the binding only
 * when all exist. The toolbar is searched last, after both switches.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alnonix.lmiotappv4.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Binds activity_message_push_settings.xml: the views the code uses, each looked up by its id.
 */
public final class ActivityMessagePushSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  /**
   * Both switches share the SwitchCompat type, so swapping the two constructor arguments would
   * still compile. Only their ids, host_settings_switch_compat and host_update_switch_compat, keep
   * them apart in bind.
   */
  @NonNull
  public final SwitchCompat hostSettingsSwitchCompat;

  @NonNull
  public final SwitchCompat hostUpdateSwitchCompat;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMessagePushSettingsBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbarLayout, @NonNull SwitchCompat hostSettingsSwitchCompat, @NonNull SwitchCompat hostUpdateSwitchCompat, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.hostSettingsSwitchCompat = hostSettingsSwitchCompat;
    this.hostUpdateSwitchCompat = hostUpdateSwitchCompat;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessagePushSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessagePushSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. addView is the one attach step and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_message_push_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessagePushSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is appbar_layout, the two switches, then toolbar, and with the break id names
    // the first view that is null. For example, if only toolbar is absent, three lookups succeed
    // and the message names toolbar.
    missingId: {
      id = R.id.appbar_layout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.host_settings_switch_compat;
      SwitchCompat hostSettingsSwitchCompat = ViewBindings.findChildViewById(rootView, id);
      if (hostSettingsSwitchCompat == null) {
        break missingId;
      }

      id = R.id.host_update_switch_compat;
      SwitchCompat hostUpdateSwitchCompat = ViewBindings.findChildViewById(rootView, id);
      if (hostUpdateSwitchCompat == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMessagePushSettingsBinding((LinearLayout) rootView, appbarLayout, hostSettingsSwitchCompat, hostUpdateSwitchCompat, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
