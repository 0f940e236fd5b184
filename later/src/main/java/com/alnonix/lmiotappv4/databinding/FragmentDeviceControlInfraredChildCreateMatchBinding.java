/*
 * Binds the nine views of the infrared match layout to typed fields. These are a ConstraintLayout
 * Group, count and title text views, a key icon and key name, previous and next image buttons, and
 * response and no-response buttons. inflate turns
 * R.layout.fragment_device_control_infrared_child_create_match into a view tree. bind resolves
 * each id under the root in field order and returns the binding only if all nine exist; otherwise
 * it throws with the first missing id's name.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

public final class FragmentDeviceControlInfraredChildCreateMatchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group, which applies visibility changes to the views it references. Which
   * views those are is set in the layout, not in this class.
   */
  @NonNull
  public final Group btnLayout;

  @NonNull
  public final TextView countTv;

  @NonNull
  public final ImageView keyIconIv;

  @NonNull
  public final TextView keyNameTv;

  /**
   * nextBtn and prevBtn are ImageButtons, while responseBtn and noResponseBtn are plain Buttons,
   * so only the latter two can show text.
   */
  @NonNull
  public final ImageButton nextBtn;

  @NonNull
  public final Button noResponseBtn;

  @NonNull
  public final ImageButton prevBtn;

  @NonNull
  public final Button responseBtn;

  @NonNull
  public final TextView titleTv;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check.
   */
  private FragmentDeviceControlInfraredChildCreateMatchBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group btnLayout, @NonNull TextView countTv, @NonNull ImageView keyIconIv,
      @NonNull TextView keyNameTv, @NonNull ImageButton nextBtn, @NonNull Button noResponseBtn,
      @NonNull ImageButton prevBtn, @NonNull Button responseBtn, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.btnLayout = btnLayout;
    this.countTv = countTv;
    this.keyIconIv = keyIconIv;
    this.keyNameTv = keyNameTv;
    this.nextBtn = nextBtn;
    this.noResponseBtn = noResponseBtn;
    this.prevBtn = prevBtn;
    this.responseBtn = responseBtn;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceControlInfraredChildCreateMatchBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlInfraredChildCreateMatchBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root, not the parent, and bind
    // receives the right view.
    View root = inflater.inflate(R.layout.fragment_device_control_infrared_child_create_match, parent, false);
    // Attaching happens here, so parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceControlInfraredChildCreateMatchBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks out of this labeled block to the throw at its end; id records which
    // lookup failed.
    missingId: {
      id = R.id.btn_layout;
      // findChildViewById is generic, and the result type is inferred from this variable. A view
      // of another class under this id would therefore fail with ClassCastException at the
      // assignment rather than come back null.
      Group btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.count_tv;
      TextView countTv = ViewBindings.findChildViewById(rootView, id);
      if (countTv == null) {
        break missingId;
      }

      id = R.id.key_icon_iv;
      ImageView keyIconIv = ViewBindings.findChildViewById(rootView, id);
      if (keyIconIv == null) {
        break missingId;
      }

      id = R.id.key_name_tv;
      TextView keyNameTv = ViewBindings.findChildViewById(rootView, id);
      if (keyNameTv == null) {
        break missingId;
      }

      id = R.id.next_btn;
      ImageButton nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.no_response_btn;
      Button noResponseBtn = ViewBindings.findChildViewById(rootView, id);
      if (noResponseBtn == null) {
        break missingId;
      }

      id = R.id.prev_btn;
      ImageButton prevBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevBtn == null) {
        break missingId;
      }

      id = R.id.response_btn;
      Button responseBtn = ViewBindings.findChildViewById(rootView, id);
      if (responseBtn == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast still requires the root to be a
      // ConstraintLayout.
      return new FragmentDeviceControlInfraredChildCreateMatchBinding((ConstraintLayout) rootView,
          btnLayout, countTv, keyIconIv, keyNameTv, nextBtn, noResponseBtn, prevBtn, responseBtn,
          titleTv);
    }
    // For example, if prev_btn is missing, six lookups pass and id becomes R.id.prev_btn;
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
