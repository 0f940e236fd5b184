/*
 * Gives typed, non-null access to the five views of the read-attribute timeout settings screen
 * under a LinearLayout root. Both inflate overloads lead into bind, which checks that every view
 * exists before calling the private constructor, so a returned binding never holds a null field.
 * The views are looked up in the order appbar_layout, toolbar, switch_compat, edit_text, save_btn.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.appbar.AppBarLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binds activity_host_read_attr_timeout_settings.xml: the switch and count of the host's read-attribute timeout and the save button, each looked up by its id.
 */
public final class ActivityHostReadAttrTimeoutSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final SwitchCompat switchCompat;

  @NonNull
  public final EditText editText;

  @NonNull
  public final Button saveBtn;

  private ActivityHostReadAttrTimeoutSettingsBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbarLayout, @NonNull Toolbar toolbar, @NonNull SwitchCompat switchCompat, @NonNull EditText editText, @NonNull Button saveBtn) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.toolbar = toolbar;
    this.switchCompat = switchCompat;
    this.editText = editText;
    this.saveBtn = saveBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHostReadAttrTimeoutSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root gets no layout params from a
    // container. The three-argument form is the one that supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHostReadAttrTimeoutSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching. The explicit addView is the single attach
    // step, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_host_read_attr_timeout_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHostReadAttrTimeoutSettingsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block works as an early exit: any null lookup breaks out with id still set to
    // the missing view. For example, a layout lacking both edit_text and save_btn stops at
    // edit_text, so the message names edit_text only.
    missingId: {
      id = R.id.appbar_layout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.switch_compat;
      SwitchCompat switchCompat = ViewBindings.findChildViewById(rootView, id);
      if (switchCompat == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.save_btn;
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      return new ActivityHostReadAttrTimeoutSettingsBinding((LinearLayout) rootView, appbarLayout, toolbar, switchCompat, editText, saveBtn);
    }
    // getResourceName turns the int id into its full name, of the form package:id/edit_text, which
    // says more in the exception than the bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
