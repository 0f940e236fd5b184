/*
 * Inflates or binds the splash user-agreement layout and holds its root LinearLayout plus eight
 * required child views: two buttons, two check boxes and four text views. Both inflate overloads
 * end in bind. bind looks up each child by id in a fixed order and either builds the binding or
 * throws, naming the first id it could not find. Callers read the public final fields once they
 * have an instance, and nothing is looked up again later.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binds activity_splash_user_agreement.xml: the views the code uses, each looked up by its id.
 */
public final class ActivitySplashUserAgreementBinding implements ViewBinding {
  /**
   * The layout's top-level view is kept private and reached only through getRoot, the ViewBinding
   * accessor.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button agreeBtn;

  @NonNull
  public final Button disagreeBtn;

  @NonNull
  public final CheckBox privacyCb;

  @NonNull
  public final TextView privacyTv;

  @NonNull
  public final TextView subtitleTv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final CheckBox userCb;

  @NonNull
  public final TextView userTv;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ActivitySplashUserAgreementBinding(@NonNull LinearLayout rootView, @NonNull Button agreeBtn, @NonNull Button disagreeBtn, @NonNull CheckBox privacyCb, @NonNull TextView privacyTv, @NonNull TextView subtitleTv, @NonNull TextView titleTv, @NonNull CheckBox userCb, @NonNull TextView userTv) {
    this.rootView = rootView;
    this.agreeBtn = agreeBtn;
    this.disagreeBtn = disagreeBtn;
    this.privacyCb = privacyCb;
    this.privacyTv = privacyTv;
    this.subtitleTv = subtitleTv;
    this.titleTv = titleTv;
    this.userCb = userCb;
    this.userTv = userTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashUserAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the XML root's layout params are not generated, so the caller has to
    // size the view itself, as setContentView does.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashUserAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the returned View is the layout
    // root rather than the parent. It is added by hand below, and attachToParent true with a null
    // parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_splash_user_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child throws even though the view may already be
    // attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySplashUserAgreementBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: a failed lookup breaks out with id still holding the id that failed, so the
    // code after the block can name it. For example, if agree_btn is found but disagree_btn is
    // not, id is R.id.disagree_btn when the block exits.
    missingId: {
      id = R.id.agree_btn;
      Button agreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (agreeBtn == null) {
        break missingId;
      }

      id = R.id.disagree_btn;
      Button disagreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (disagreeBtn == null) {
        break missingId;
      }

      id = R.id.privacy_cb;
      CheckBox privacyCb = ViewBindings.findChildViewById(rootView, id);
      if (privacyCb == null) {
        break missingId;
      }

      id = R.id.privacy_tv;
      TextView privacyTv = ViewBindings.findChildViewById(rootView, id);
      if (privacyTv == null) {
        break missingId;
      }

      id = R.id.subtitle_tv;
      TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.user_cb;
      CheckBox userCb = ViewBindings.findChildViewById(rootView, id);
      if (userCb == null) {
        break missingId;
      }

      id = R.id.user_tv;
      TextView userTv = ViewBindings.findChildViewById(rootView, id);
      if (userTv == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here after all lookups succeed.
      return new ActivitySplashUserAgreementBinding((LinearLayout) rootView, agreeBtn, disagreeBtn, privacyCb, privacyTv, subtitleTv, titleTv, userCb, userTv);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
