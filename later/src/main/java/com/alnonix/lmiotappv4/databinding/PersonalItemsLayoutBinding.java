/*
 * Inflates or binds the personal_items_layout row and holds its LinearLayout root with an icon, a
 * trailing image, a SwitchCompat and a title. Both inflate overloads pass through bind. bind looks
 * up the four ids in a fixed order and throws a NullPointerException naming the first one absent.
 * Every child is required, so a layout without the switch or the trailing image cannot be bound
 * with this class.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binds personal_items_layout.xml: the views the code uses, each looked up by its id.
 */
public final class PersonalItemsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final ImageView rightIv;

  /**
   * Declared as the AppCompat SwitchCompat, so the view at switch_btn must be one, or the
   * assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchBtn;

  @NonNull
  public final TextView titleTv;

  private PersonalItemsLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconIv, @NonNull ImageView rightIv, @NonNull SwitchCompat switchBtn, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.iconIv = iconIv;
    this.rightIv = rightIv;
    this.switchBtn = switchBtn;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalItemsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: the XML root's layout params are not generated.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonalItemsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns this layout's root; attaching, when asked, is done
    // by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.personal_items_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalItemsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A missing child breaks out with id still set to it. For example, no right_iv leaves id at
    // R.id.right_iv, and switch_btn and title_tv are never looked up.
    missingId: {
      id = R.id.icon_iv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.right_iv;
      ImageView rightIv = ViewBindings.findChildViewById(rootView, id);
      if (rightIv == null) {
        break missingId;
      }

      id = R.id.switch_btn;
      SwitchCompat switchBtn = ViewBindings.findChildViewById(rootView, id);
      if (switchBtn == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast requires the row root to be a LinearLayout, otherwise a ClassCastException is
      // thrown after all four lookups succeed.
      return new PersonalItemsLayoutBinding((LinearLayout) rootView, iconIv, rightIv, switchBtn, titleTv);
    }
    // Turns the failing int id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
