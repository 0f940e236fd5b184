/*
 * Gives the phone binding screen typed, non-null access to the app bar, toolbar, several section
 * layouts, two input fields, two labels and four buttons of activity_bind_phone. Either inflate
 * overload builds the view tree and hands it to bind, which looks up all fourteen views in a fixed
 * order. It constructs the binding only when every lookup succeeds. A single absent id makes bind
 * throw and name that id, so no half-filled binding can exist. The fields are final and set once,
 * in the private constructor.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alnonix.lmiotappv4.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Binds activity_bind_phone.xml: the views the code uses, each looked up by its id.
 */
public final class ActivityBindPhoneBinding implements ViewBinding {
  /**
   * The root of the whole layout; getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final LinearLayout bindLinearLayout;

  @NonNull
  public final LinearLayout bindPhoneCodeLinearLayout;

  @NonNull
  public final LinearLayout bindPhoneFindLinearLayout;

  @NonNull
  public final Button completeBtn;

  @NonNull
  public final Button nextBtn;

  @NonNull
  public final EditText phoneCodeEt;

  @NonNull
  public final EditText phoneNumberEt;

  @NonNull
  public final TextView phoneNumberShowTv;

  @NonNull
  public final TextView phoneUnbindTv;

  @NonNull
  public final Button resendBtn;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button unbindBtn;

  @NonNull
  public final LinearLayout unbindLinearLayout;

  /**
   * Takes fifteen arguments, the root first, in the same order bind passes them. All are non-null
   * because bind checks each one before this call.
   */
  private ActivityBindPhoneBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbarLayout, @NonNull LinearLayout bindLinearLayout, @NonNull LinearLayout bindPhoneCodeLinearLayout, @NonNull LinearLayout bindPhoneFindLinearLayout, @NonNull Button completeBtn, @NonNull Button nextBtn, @NonNull EditText phoneCodeEt, @NonNull EditText phoneNumberEt, @NonNull TextView phoneNumberShowTv, @NonNull TextView phoneUnbindTv, @NonNull Button resendBtn, @NonNull Toolbar toolbar, @NonNull Button unbindBtn, @NonNull LinearLayout unbindLinearLayout) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.bindLinearLayout = bindLinearLayout;
    this.bindPhoneCodeLinearLayout = bindPhoneCodeLinearLayout;
    this.bindPhoneFindLinearLayout = bindPhoneFindLinearLayout;
    this.completeBtn = completeBtn;
    this.nextBtn = nextBtn;
    this.phoneCodeEt = phoneCodeEt;
    this.phoneNumberEt = phoneNumberEt;
    this.phoneNumberShowTv = phoneNumberShowTv;
    this.phoneUnbindTv = phoneUnbindTv;
    this.resendBtn = resendBtn;
    this.toolbar = toolbar;
    this.unbindBtn = unbindBtn;
    this.unbindLinearLayout = unbindLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied below rather than passed here, so inflate always returns the
    // layout's own root and bind can search it. Passing true here would make inflate return the
    // parent instead.
    View root = inflater.inflate(R.layout.activity_bind_phone, parent, false);
    // With true, parent must be non-null; a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindPhoneBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, with id still set
    // to the view that was missing.
    missingId: {
      id = R.id.appbar_layout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      // The order of these steps, not the order of the layout, decides which id is reported when
      // several views are missing. For example, a layout lacking both next_btn and resend_btn
      // reports next_btn.
      id = R.id.bind_linear_layout;
      LinearLayout bindLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (bindLinearLayout == null) {
        break missingId;
      }

      id = R.id.bind_phone_code_linear_layout;
      LinearLayout bindPhoneCodeLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (bindPhoneCodeLinearLayout == null) {
        break missingId;
      }

      id = R.id.bind_phone_find_linear_layout;
      LinearLayout bindPhoneFindLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (bindPhoneFindLinearLayout == null) {
        break missingId;
      }

      id = R.id.complete_btn;
      Button completeBtn = ViewBindings.findChildViewById(rootView, id);
      if (completeBtn == null) {
        break missingId;
      }

      id = R.id.next_btn;
      Button nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.phone_code_et;
      EditText phoneCodeEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeEt == null) {
        break missingId;
      }

      id = R.id.phone_number_et;
      EditText phoneNumberEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberEt == null) {
        break missingId;
      }

      id = R.id.phone_number_show_tv;
      TextView phoneNumberShowTv = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberShowTv == null) {
        break missingId;
      }

      id = R.id.phone_unbind_tv;
      TextView phoneUnbindTv = ViewBindings.findChildViewById(rootView, id);
      if (phoneUnbindTv == null) {
        break missingId;
      }

      id = R.id.resend_btn;
      Button resendBtn = ViewBindings.findChildViewById(rootView, id);
      if (resendBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unbind_btn;
      Button unbindBtn = ViewBindings.findChildViewById(rootView, id);
      if (unbindBtn == null) {
        break missingId;
      }

      // This is the last lookup. Adding a view to this binding takes a new field, a new
      // constructor argument and a new step here, kept in the same order.
      id = R.id.unbind_linear_layout;
      LinearLayout unbindLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (unbindLinearLayout == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned views. The cast requires the root to be a
      // LinearLayout.
      return new ActivityBindPhoneBinding((LinearLayout) rootView, appbarLayout, bindLinearLayout, bindPhoneCodeLinearLayout, bindPhoneFindLinearLayout, completeBtn, nextBtn, phoneCodeEt, phoneNumberEt, phoneNumberShowTv, phoneUnbindTv, resendBtn, toolbar, unbindBtn, unbindLinearLayout);
    }
    // getResourceName gives the package-qualified name in the form package:id/entry, so the
    // message points at the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
