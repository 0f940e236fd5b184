/*
 * Binds the human-presence control layout, holding thirty-four child references plus the root. The
 * children are a nested header binding, a HumanPresenceView, four guidelines, a separator view,
 * three DrawableTextViews and groups of icon, title and value views. inflate creates the tree from
 * the layout resource and passes it to bind, which checks each required id in a fixed order. Only
 * when all of them resolve does bind call the private constructor, which stores them in final
 * fields. The first id that resolves to nothing stops the lookups and is thrown as a
 * NullPointerException naming that id. Callers then read the public fields to fill in values and
 * react to input.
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

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.DrawableTextView;
import com.alnonix.lmiotappv4.widget.HumanPresenceView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDeviceControlHumanPresence2Binding implements ViewBinding {
  /**
   * Exposed through getRoot; bind's final cast requires the layout root to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the one child bound as a LinearLayout, so a layout change to another container type
   * fails at the cast in bind.
   */
  @NonNull
  public final LinearLayout attrLayout;

  /**
   * Unlike the light, mode, scene and sensitivity groups, this group has an icon, a title and a
   * value but no ConstraintLayout wrapper field.
   */
  @NonNull
  public final ImageView bodyMoveValueIv;

  @NonNull
  public final TextView bodyMoveValueTitle;

  @NonNull
  public final TextView bodyMoveValueTv;

  /**
   * The guidelines are looked up like any other child, so removing one from the layout makes bind
   * throw even though it draws nothing.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  /**
   * Same header binding type as the house-number screen, built from the header subtree rather than
   * looked up as a single view.
   */
  @NonNull
  public final ViewDeviceControlHeader2Binding header;

  @NonNull
  public final HumanPresenceView humanPresenceView;

  /**
   * The light, mode, scene and sensitivity fields each follow the same four-part pattern of icon,
   * wrapper ConstraintLayout, title and value TextView.
   */
  @NonNull
  public final ImageView lightIv;

  @NonNull
  public final ConstraintLayout lightLayout;

  @NonNull
  public final TextView lightTitle;

  @NonNull
  public final TextView lightTv;

  /**
   * Declared as a plain View with no cast in bind, so the layout can use any view class under this
   * id.
   */
  @NonNull
  public final View line5;

  @NonNull
  public final ImageView modeIv;

  @NonNull
  public final ConstraintLayout modeLayout;

  @NonNull
  public final TextView modeTitle;

  @NonNull
  public final TextView modeTv;

  @NonNull
  public final ImageView sceneIv;

  @NonNull
  public final ConstraintLayout sceneLayout;

  @NonNull
  public final TextView sceneTitle;

  @NonNull
  public final TextView sceneTv;

  @NonNull
  public final ImageView sensitivityIv;

  @NonNull
  public final ConstraintLayout sensitivityLayout;

  @NonNull
  public final TextView sensitivityTitle;

  @NonNull
  public final TextView sensitivityTv;

  @NonNull
  public final ConstraintLayout stateLayout;

  /**
   * The three state views are DrawableTextViews, and bind casts each one to that class.
   */
  @NonNull
  public final DrawableTextView stateLifeFallowDtv;

  @NonNull
  public final DrawableTextView stateMoveDtv;

  @NonNull
  public final DrawableTextView stateNoneDtv;

  @NonNull
  public final TextView valueTv;

  @NonNull
  public final ImageView workStateImageView;

  @NonNull
  public final TextView workStateLabelTv;

  /**
   * Private; the only caller is bind, which passes thirty-five non-null references in the order of
   * this parameter list.
   */
  private FragmentDeviceControlHumanPresence2Binding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout attrLayout, @NonNull ImageView bodyMoveValueIv,
      @NonNull TextView bodyMoveValueTitle, @NonNull TextView bodyMoveValueTv,
      @NonNull Guideline guideline1, @NonNull Guideline guideline2, @NonNull Guideline guideline3,
      @NonNull Guideline guideline4, @NonNull ViewDeviceControlHeader2Binding header,
      @NonNull HumanPresenceView humanPresenceView, @NonNull ImageView lightIv,
      @NonNull ConstraintLayout lightLayout, @NonNull TextView lightTitle,
      @NonNull TextView lightTv, @NonNull View line5, @NonNull ImageView modeIv,
      @NonNull ConstraintLayout modeLayout, @NonNull TextView modeTitle, @NonNull TextView modeTv,
      @NonNull ImageView sceneIv, @NonNull ConstraintLayout sceneLayout,
      @NonNull TextView sceneTitle, @NonNull TextView sceneTv, @NonNull ImageView sensitivityIv,
      @NonNull ConstraintLayout sensitivityLayout, @NonNull TextView sensitivityTitle,
      @NonNull TextView sensitivityTv, @NonNull ConstraintLayout stateLayout,
      @NonNull DrawableTextView stateLifeFallowDtv, @NonNull DrawableTextView stateMoveDtv,
      @NonNull DrawableTextView stateNoneDtv, @NonNull TextView valueTv,
      @NonNull ImageView workStateImageView, @NonNull TextView workStateLabelTv) {
    this.rootView = rootView;
    this.attrLayout = attrLayout;
    this.bodyMoveValueIv = bodyMoveValueIv;
    this.bodyMoveValueTitle = bodyMoveValueTitle;
    this.bodyMoveValueTv = bodyMoveValueTv;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.header = header;
    this.humanPresenceView = humanPresenceView;
    this.lightIv = lightIv;
    this.lightLayout = lightLayout;
    this.lightTitle = lightTitle;
    this.lightTv = lightTv;
    this.line5 = line5;
    this.modeIv = modeIv;
    this.modeLayout = modeLayout;
    this.modeTitle = modeTitle;
    this.modeTv = modeTv;
    this.sceneIv = sceneIv;
    this.sceneLayout = sceneLayout;
    this.sceneTitle = sceneTitle;
    this.sceneTv = sceneTv;
    this.sensitivityIv = sensitivityIv;
    this.sensitivityLayout = sensitivityLayout;
    this.sensitivityTitle = sensitivityTitle;
    this.sensitivityTv = sensitivityTv;
    this.stateLayout = stateLayout;
    this.stateLifeFallowDtv = stateLifeFallowDtv;
    this.stateMoveDtv = stateMoveDtv;
    this.stateNoneDtv = stateNoneDtv;
    this.valueTv = valueTv;
    this.workStateImageView = workStateImageView;
    this.workStateLabelTv = workStateLabelTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The same root that was passed to bind, so it is the view to add to a container or return
    // from a fragment.
    return rootView;
  }

  @NonNull
  public static FragmentDeviceControlHumanPresence2Binding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root's layout params stay unresolved until a
    // container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlHumanPresence2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params, because attaching is done by addView below. This
    // keeps the returned root the inflated layout, not the parent.
    View root = inflater.inflate(R.layout.fragment_device_control_human_presence_2, parent, false);
    // A true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run over the views below rootView, and each non-null result is cast to its field type.
   * A wrong type throws a ClassCastException, which is separate from the missing-id exception.
   */
  @NonNull
  public static FragmentDeviceControlHumanPresence2Binding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the exception.
    int id;
    // Example: with all views present except mode_title, the lookups run through mode_layout, then
    // mode_title returns null. The break skips the remaining lookups, and the exception names
    // mode_title.
    missingId: {
      id = R.id.attr_layout;
      LinearLayout attrLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (attrLayout == null) {
        break missingId;
      }

      id = R.id.body_move_value_iv;
      ImageView bodyMoveValueIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bodyMoveValueIv == null) {
        break missingId;
      }

      id = R.id.body_move_value_title;
      TextView bodyMoveValueTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bodyMoveValueTitle == null) {
        break missingId;
      }

      id = R.id.body_move_value_tv;
      TextView bodyMoveValueTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bodyMoveValueTv == null) {
        break missingId;
      }

      id = R.id.guideline1;
      // Guidelines are cast to the ConstraintLayout Guideline class, so the layout must declare
      // them as such.
      Guideline guideline1 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header's own bind runs here, before the later lookups, so an error inside the header
      // is raised before any missing id after it can be reported.
      ViewDeviceControlHeader2Binding binding_header = ViewDeviceControlHeader2Binding.bind(header);

      id = R.id.human_presence_view;
      // The cast ties this id to HumanPresenceView; a plain view under the same id throws a
      // ClassCastException here.
      HumanPresenceView humanPresenceView = (HumanPresenceView) ViewBindings.findChildViewById(rootView, id);
      if (humanPresenceView == null) {
        break missingId;
      }

      id = R.id.light_iv;
      ImageView lightIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lightIv == null) {
        break missingId;
      }

      id = R.id.light_layout;
      ConstraintLayout lightLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lightLayout == null) {
        break missingId;
      }

      id = R.id.light_title;
      TextView lightTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lightTitle == null) {
        break missingId;
      }

      id = R.id.light_tv;
      TextView lightTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lightTv == null) {
        break missingId;
      }

      id = R.id.line_5;
      // No cast is applied here, matching the View type of the line5 field.
      View line5 = ViewBindings.findChildViewById(rootView, id);
      if (line5 == null) {
        break missingId;
      }

      id = R.id.mode_iv;
      ImageView modeIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (modeIv == null) {
        break missingId;
      }

      id = R.id.mode_layout;
      ConstraintLayout modeLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (modeLayout == null) {
        break missingId;
      }

      id = R.id.mode_title;
      TextView modeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (modeTitle == null) {
        break missingId;
      }

      id = R.id.mode_tv;
      TextView modeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (modeTv == null) {
        break missingId;
      }

      id = R.id.scene_iv;
      ImageView sceneIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (sceneIv == null) {
        break missingId;
      }

      id = R.id.scene_layout;
      ConstraintLayout sceneLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (sceneLayout == null) {
        break missingId;
      }

      id = R.id.scene_title;
      TextView sceneTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sceneTitle == null) {
        break missingId;
      }

      id = R.id.scene_tv;
      TextView sceneTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sceneTv == null) {
        break missingId;
      }

      id = R.id.sensitivity_iv;
      ImageView sensitivityIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (sensitivityIv == null) {
        break missingId;
      }

      id = R.id.sensitivity_layout;
      ConstraintLayout sensitivityLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (sensitivityLayout == null) {
        break missingId;
      }

      id = R.id.sensitivity_title;
      TextView sensitivityTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sensitivityTitle == null) {
        break missingId;
      }

      id = R.id.sensitivity_tv;
      TextView sensitivityTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sensitivityTv == null) {
        break missingId;
      }

      id = R.id.state_layout;
      ConstraintLayout stateLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.state_life_fallow_dtv;
      // The id text and the field name are used as they stand; renaming either means changing this
      // lookup and the constructor argument together.
      DrawableTextView stateLifeFallowDtv = (DrawableTextView) ViewBindings.findChildViewById(rootView, id);
      if (stateLifeFallowDtv == null) {
        break missingId;
      }

      id = R.id.state_move_dtv;
      DrawableTextView stateMoveDtv = (DrawableTextView) ViewBindings.findChildViewById(rootView, id);
      if (stateMoveDtv == null) {
        break missingId;
      }

      id = R.id.state_none_dtv;
      DrawableTextView stateNoneDtv = (DrawableTextView) ViewBindings.findChildViewById(rootView, id);
      if (stateNoneDtv == null) {
        break missingId;
      }

      id = R.id.value_tv;
      TextView valueTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueTv == null) {
        break missingId;
      }

      id = R.id.work_state_image_view;
      ImageView workStateImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (workStateImageView == null) {
        break missingId;
      }

      id = R.id.work_state_label_tv;
      TextView workStateLabelTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (workStateLabelTv == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a ConstraintLayout fails only after every
      // child lookup has succeeded.
      return new FragmentDeviceControlHumanPresence2Binding((ConstraintLayout) rootView, attrLayout,
          bodyMoveValueIv, bodyMoveValueTitle, bodyMoveValueTv, guideline1, guideline2, guideline3,
          guideline4, binding_header, humanPresenceView, lightIv, lightLayout, lightTitle, lightTv,
          line5, modeIv, modeLayout, modeTitle, modeTv, sceneIv, sceneLayout, sceneTitle, sceneTv,
          sensitivityIv, sensitivityLayout, sensitivityTitle, sensitivityTv, stateLayout,
          stateLifeFallowDtv, stateMoveDtv, stateNoneDtv, valueTv, workStateImageView,
          workStateLabelTv);
    }
    // id is the value set just before the failed lookup, because each step assigns id before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
