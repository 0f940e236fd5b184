/*
 * Holds typed references to every view of the human-presence control layout, so callers never
 * search the tree by id themselves. inflate builds the tree from
 * R.layout.fragment_device_control_human_presence, attaches it to a parent if asked, and passes
 * its root to bind. bind looks up each required id under that root in a fixed order and wraps the
 * header view in its own ViewDeviceControlHeader2Binding. It then either returns an instance whose
 * view fields were all checked non-null, or throws an exception naming the first id it could not
 * find. Every field is final and set once by the private constructor.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.DrawableTextView;
import com.alnonix.lmiotappv4.widget.HumanPresenceView;

public final class FragmentDeviceControlHumanPresenceBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, as the ViewBinding interface requires; it is
   * the very view handed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout attrLayout;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  /**
   * Not a view but a second binding built over the view with id header; the header's children are
   * reached through its fields.
   */
  @NonNull
  public final ViewDeviceControlHeader2Binding header;

  @NonNull
  public final HumanPresenceView humanPresenceView;

  @NonNull
  public final ImageView lightIv;

  @NonNull
  public final ConstraintLayout lightLayout;

  @NonNull
  public final TextView lightTv;

  @NonNull
  public final ImageView sensitivityIv;

  @NonNull
  public final ConstraintLayout sensitivityLayout;

  @NonNull
  public final TextView sensitivityTv;

  @NonNull
  public final DrawableTextView stateExistDtv;

  @NonNull
  public final ConstraintLayout stateLayout;

  @NonNull
  public final DrawableTextView stateLifeFallowDtv;

  @NonNull
  public final DrawableTextView stateMoveDtv;

  @NonNull
  public final DrawableTextView stateNoneDtv;

  @NonNull
  public final TextView valueTv;

  @NonNull
  public final ImageView variationIv;

  @NonNull
  public final ConstraintLayout variationLayout;

  @NonNull
  public final TextView variationTv;

  @NonNull
  public final ImageView workStateImageView;

  @NonNull
  public final TextView workStateLabelTv;

  /**
   * Private, so instances come only from bind (directly or through inflate), which has already
   * checked every view argument for null; parameters follow the field order.
   */
  private FragmentDeviceControlHumanPresenceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout attrLayout, @NonNull Guideline guideline1,
      @NonNull Guideline guideline2, @NonNull Guideline guideline3,
      @NonNull ViewDeviceControlHeader2Binding header,
      @NonNull HumanPresenceView humanPresenceView, @NonNull ImageView lightIv,
      @NonNull ConstraintLayout lightLayout, @NonNull TextView lightTv,
      @NonNull ImageView sensitivityIv, @NonNull ConstraintLayout sensitivityLayout,
      @NonNull TextView sensitivityTv, @NonNull DrawableTextView stateExistDtv,
      @NonNull ConstraintLayout stateLayout, @NonNull DrawableTextView stateLifeFallowDtv,
      @NonNull DrawableTextView stateMoveDtv, @NonNull DrawableTextView stateNoneDtv,
      @NonNull TextView valueTv, @NonNull ImageView variationIv,
      @NonNull ConstraintLayout variationLayout, @NonNull TextView variationTv,
      @NonNull ImageView workStateImageView, @NonNull TextView workStateLabelTv) {
    this.rootView = rootView;
    this.attrLayout = attrLayout;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.header = header;
    this.humanPresenceView = humanPresenceView;
    this.lightIv = lightIv;
    this.lightLayout = lightLayout;
    this.lightTv = lightTv;
    this.sensitivityIv = sensitivityIv;
    this.sensitivityLayout = sensitivityLayout;
    this.sensitivityTv = sensitivityTv;
    this.stateExistDtv = stateExistDtv;
    this.stateLayout = stateLayout;
    this.stateLifeFallowDtv = stateLifeFallowDtv;
    this.stateMoveDtv = stateMoveDtv;
    this.stateNoneDtv = stateNoneDtv;
    this.valueTv = valueTv;
    this.variationIv = variationIv;
    this.variationLayout = variationLayout;
    this.variationTv = variationTv;
    this.workStateImageView = workStateImageView;
    this.workStateLabelTv = workStateLabelTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. Without a container the inflater cannot resolve the root's layout_
   * attributes against one, and the result is left detached.
   */
  @NonNull
  public static FragmentDeviceControlHumanPresenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlHumanPresenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because the inflater would otherwise return the parent
    // instead of the new root, and bind needs the root. parent is still passed so the root gets
    // layout params suited to it.
    View root = inflater.inflate(R.layout.fragment_device_control_human_presence, parent, false);
    // The root is attached here instead. parent must be non-null whenever attachToParent is true,
    // since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that was already inflated from this layout. rootView must be a
   * ConstraintLayout containing every id below, or the call throws.
   */
  @NonNull
  public static FragmentDeviceControlHumanPresenceBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress, so after a break it identifies the view that
    // was missing.
    int id;
    // Any failed lookup breaks out of this labeled block to the throw below and skips the
    // constructor. The return inside the block runs only when every lookup has succeeded.
    missingId: {
      id = R.id.attr_layout;
      LinearLayout attrLayout = ViewBindings.findChildViewById(rootView, id);
      if (attrLayout == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.header;
      // Fetched as a plain View because only the presence of the id is checked here; the header's
      // own children are resolved by the header binding on the next line.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Runs as soon as the header is found, ahead of the lookups that follow, so its outcome
      // comes before any check on human_presence_view and the rest.
      ViewDeviceControlHeader2Binding bindingHeader = ViewDeviceControlHeader2Binding.bind(header);

      id = R.id.human_presence_view;
      HumanPresenceView humanPresenceView = ViewBindings.findChildViewById(rootView, id);
      if (humanPresenceView == null) {
        break missingId;
      }

      id = R.id.light_iv;
      ImageView lightIv = ViewBindings.findChildViewById(rootView, id);
      if (lightIv == null) {
        break missingId;
      }

      id = R.id.light_layout;
      ConstraintLayout lightLayout = ViewBindings.findChildViewById(rootView, id);
      if (lightLayout == null) {
        break missingId;
      }

      id = R.id.light_tv;
      TextView lightTv = ViewBindings.findChildViewById(rootView, id);
      if (lightTv == null) {
        break missingId;
      }

      id = R.id.sensitivity_iv;
      ImageView sensitivityIv = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityIv == null) {
        break missingId;
      }

      id = R.id.sensitivity_layout;
      ConstraintLayout sensitivityLayout = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityLayout == null) {
        break missingId;
      }

      id = R.id.sensitivity_tv;
      TextView sensitivityTv = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityTv == null) {
        break missingId;
      }

      id = R.id.state_exist_dtv;
      DrawableTextView stateExistDtv = ViewBindings.findChildViewById(rootView, id);
      if (stateExistDtv == null) {
        break missingId;
      }

      id = R.id.state_layout;
      ConstraintLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.state_life_fallow_dtv;
      DrawableTextView stateLifeFallowDtv = ViewBindings.findChildViewById(rootView, id);
      if (stateLifeFallowDtv == null) {
        break missingId;
      }

      id = R.id.state_move_dtv;
      DrawableTextView stateMoveDtv = ViewBindings.findChildViewById(rootView, id);
      if (stateMoveDtv == null) {
        break missingId;
      }

      id = R.id.state_none_dtv;
      DrawableTextView stateNoneDtv = ViewBindings.findChildViewById(rootView, id);
      if (stateNoneDtv == null) {
        break missingId;
      }

      id = R.id.value_tv;
      TextView valueTv = ViewBindings.findChildViewById(rootView, id);
      if (valueTv == null) {
        break missingId;
      }

      id = R.id.variation_iv;
      ImageView variationIv = ViewBindings.findChildViewById(rootView, id);
      if (variationIv == null) {
        break missingId;
      }

      id = R.id.variation_layout;
      ConstraintLayout variationLayout = ViewBindings.findChildViewById(rootView, id);
      if (variationLayout == null) {
        break missingId;
      }

      id = R.id.variation_tv;
      TextView variationTv = ViewBindings.findChildViewById(rootView, id);
      if (variationTv == null) {
        break missingId;
      }

      id = R.id.work_state_image_view;
      ImageView workStateImageView = ViewBindings.findChildViewById(rootView, id);
      if (workStateImageView == null) {
        break missingId;
      }

      id = R.id.work_state_label_tv;
      TextView workStateLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (workStateLabelTv == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout; a root of another type fails here
      // with ClassCastException even though every child was found.
      return new FragmentDeviceControlHumanPresenceBinding((ConstraintLayout) rootView, attrLayout,
          guideline1, guideline2, guideline3, bindingHeader, humanPresenceView, lightIv,
          lightLayout, lightTv, sensitivityIv, sensitivityLayout, sensitivityTv, stateExistDtv,
          stateLayout, stateLifeFallowDtv, stateMoveDtv, stateNoneDtv, valueTv, variationIv,
          variationLayout, variationTv, workStateImageView, workStateLabelTv);
    }
    // Worked example: if light_iv is absent, id was set to R.id.light_iv just before its lookup
    // returned null. getResourceName then yields that id's full name in package:id/light_iv form,
    // and the message points straight at it.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
