/*
 * Gives typed access to the find-user-id screen. Its fields fall by name into phone, code and user
 * info sets, each with a LinearLayout group, plus a toolbar. inflate builds the tree and calls
 * bind. bind resolves twelve child views in alphabetical id order and builds the binding only when
 * every one is found. Each group is reachable as one LinearLayout reference besides the views
 * named alongside it.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

/**
 * Binds activity_settings_find_user_id.xml: the views the code uses, each looked up by its id.
 */
public final class ActivitySettingsFindUserIdBinding implements ViewBinding {
  /**
   * Private; callers get it only through getRoot, already typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button codeBtn;

  @NonNull
  public final EditText codeInputEt;

  @NonNull
  public final LinearLayout codeInputGroup;

  @NonNull
  public final TextView codePhoneShowTv;

  @NonNull
  public final Button codeResendBtn;

  @NonNull
  public final Button phoneBtn;

  @NonNull
  public final EditText phoneEt;

  @NonNull
  public final LinearLayout phoneInputGroup;

  @NonNull
  public final AlnonixToolbar toolbar;

  @NonNull
  public final Button userInfoBtn;

  @NonNull
  public final LinearLayout userInfoGroup;

  @NonNull
  public final TextView userInfoTv;

  /**
   * Arguments arrive in the same order bind finds them: the root, then twelve views, all of them
   * required.
   */
  private ActivitySettingsFindUserIdBinding(@NonNull LinearLayout rootView, @NonNull Button codeBtn, @NonNull EditText codeInputEt, @NonNull LinearLayout codeInputGroup, @NonNull TextView codePhoneShowTv, @NonNull Button codeResendBtn, @NonNull Button phoneBtn, @NonNull EditText phoneEt, @NonNull LinearLayout phoneInputGroup, @NonNull AlnonixToolbar toolbar, @NonNull Button userInfoBtn, @NonNull LinearLayout userInfoGroup, @NonNull TextView userInfoTv) {
    this.rootView = rootView;
    this.codeBtn = codeBtn;
    this.codeInputEt = codeInputEt;
    this.codeInputGroup = codeInputGroup;
    this.codePhoneShowTv = codePhoneShowTv;
    this.codeResendBtn = codeResendBtn;
    this.phoneBtn = phoneBtn;
    this.phoneEt = phoneEt;
    this.phoneInputGroup = phoneInputGroup;
    this.toolbar = toolbar;
    this.userInfoBtn = userInfoBtn;
    this.userInfoGroup = userInfoGroup;
    this.userInfoTv = userInfoTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsFindUserIdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always passed false, so parent only supplies layout params. When
   * attachToParent is true the root is added here, and a null parent throws NullPointerException.
   */
  @NonNull
  public static ActivitySettingsFindUserIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings_find_user_id, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsFindUserIdBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.code_btn;
      // The generic lookup's result is cast to Button on assignment; a different class under this
      // id throws ClassCastException before the null check.
      Button codeBtn = ViewBindings.findChildViewById(rootView, id);
      if (codeBtn == null) {
        break missingId;
      }

      id = R.id.code_input_et;
      EditText codeInputEt = ViewBindings.findChildViewById(rootView, id);
      if (codeInputEt == null) {
        break missingId;
      }

      id = R.id.code_input_group;
      LinearLayout codeInputGroup = ViewBindings.findChildViewById(rootView, id);
      if (codeInputGroup == null) {
        break missingId;
      }

      id = R.id.code_phone_show_tv;
      TextView codePhoneShowTv = ViewBindings.findChildViewById(rootView, id);
      if (codePhoneShowTv == null) {
        break missingId;
      }

      id = R.id.code_resend_btn;
      Button codeResendBtn = ViewBindings.findChildViewById(rootView, id);
      if (codeResendBtn == null) {
        break missingId;
      }

      id = R.id.phone_btn;
      Button phoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (phoneBtn == null) {
        break missingId;
      }

      id = R.id.phone_et;
      EditText phoneEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneEt == null) {
        break missingId;
      }

      id = R.id.phone_input_group;
      LinearLayout phoneInputGroup = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_info_btn;
      Button userInfoBtn = ViewBindings.findChildViewById(rootView, id);
      if (userInfoBtn == null) {
        break missingId;
      }

      id = R.id.user_info_group;
      LinearLayout userInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (userInfoGroup == null) {
        break missingId;
      }

      id = R.id.user_info_tv;
      TextView userInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (userInfoTv == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all twelve lookups succeed.
      return new ActivitySettingsFindUserIdBinding((LinearLayout) rootView, codeBtn, codeInputEt, codeInputGroup, codePhoneShowTv, codeResendBtn, phoneBtn, phoneEt, phoneInputGroup, toolbar, userInfoBtn, userInfoGroup, userInfoTv);
    }
    // Only one view is ever named, the first missing one, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
