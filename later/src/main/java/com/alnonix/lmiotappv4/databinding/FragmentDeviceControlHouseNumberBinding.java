/*
 * Holds references to the house-number control layout: thirteen buttons, ten of them in on/off
 * pairs, plus a nested header binding. inflate turns the layout resource into a view tree and
 * hands it to bind. bind looks up every required child in a fixed order before the private
 * constructor stores the results. If any id cannot be found, the lookups stop and that id is
 * reported in the thrown exception. All references are final and set once, so a binding stays tied
 * to the tree it was built from.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDeviceControlHouseNumberBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind's cast requires the layout's top-level view to
   * be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bellOffBtn;

  @NonNull
  public final Button bellOnBtn;

  @NonNull
  public final Button cleanOffBtn;

  @NonNull
  public final Button cleanOnBtn;

  @NonNull
  public final Button disturbOffBtn;

  @NonNull
  public final Button disturbOnBtn;

  /**
   * Its type is ViewDeviceControlHeader2Binding, not the ViewDeviceControlHeaderBinding used by
   * the fresh-air binding, so its fields follow that other header layout.
   */
  @NonNull
  public final ViewDeviceControlHeader2Binding header;

  @NonNull
  public final Button lightBlueBtn;

  @NonNull
  public final Button lightGreenBtn;

  @NonNull
  public final Button lightWhiteBtn;

  @NonNull
  public final Button loadOffBtn;

  @NonNull
  public final Button loadOnBtn;

  @NonNull
  public final Button waitOffBtn;

  @NonNull
  public final Button waitOnBtn;

  /**
   * Arguments arrive in the same order bind finds them, alphabetical by id with the header in its
   * place. Keep the call in bind matched to this list when views are added.
   */
  private FragmentDeviceControlHouseNumberBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button bellOffBtn, @NonNull Button bellOnBtn, @NonNull Button cleanOffBtn,
      @NonNull Button cleanOnBtn, @NonNull Button disturbOffBtn, @NonNull Button disturbOnBtn,
      @NonNull ViewDeviceControlHeader2Binding header, @NonNull Button lightBlueBtn,
      @NonNull Button lightGreenBtn, @NonNull Button lightWhiteBtn, @NonNull Button loadOffBtn,
      @NonNull Button loadOnBtn, @NonNull Button waitOffBtn, @NonNull Button waitOnBtn) {
    this.rootView = rootView;
    this.bellOffBtn = bellOffBtn;
    this.bellOnBtn = bellOnBtn;
    this.cleanOffBtn = cleanOffBtn;
    this.cleanOnBtn = cleanOnBtn;
    this.disturbOffBtn = disturbOffBtn;
    this.disturbOnBtn = disturbOnBtn;
    this.header = header;
    this.lightBlueBtn = lightBlueBtn;
    this.lightGreenBtn = lightGreenBtn;
    this.lightWhiteBtn = lightWhiteBtn;
    this.loadOffBtn = loadOffBtn;
    this.loadOnBtn = loadOnBtn;
    this.waitOffBtn = waitOffBtn;
    this.waitOnBtn = waitOnBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceControlHouseNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree. The caller must add getRoot() to a container before it shows, and
    // root layout attributes are not applied until then.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlHouseNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be generated. Attaching is left to the
    // explicit addView, so the returned root is always the inflated layout and never the parent.
    View root = inflater.inflate(R.layout.fragment_device_control_house_number, parent, false);
    // attachToParent true needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceControlHouseNumberBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the exception.
    int id;
    // Example: if bell_on_btn and clean_off_btn are both absent, bell_off_btn is found,
    // bell_on_btn returns null and the break skips everything after it. Only bell_on_btn is named,
    // and clean_off_btn shows up only once the first is restored.
    missingId: {
      id = R.id.bell_off_btn;
      Button bellOffBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bellOffBtn == null) {
        break missingId;
      }

      id = R.id.bell_on_btn;
      Button bellOnBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bellOnBtn == null) {
        break missingId;
      }

      id = R.id.clean_off_btn;
      Button cleanOffBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cleanOffBtn == null) {
        break missingId;
      }

      id = R.id.clean_on_btn;
      Button cleanOnBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cleanOnBtn == null) {
        break missingId;
      }

      id = R.id.disturb_off_btn;
      Button disturbOffBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (disturbOffBtn == null) {
        break missingId;
      }

      id = R.id.disturb_on_btn;
      Button disturbOnBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (disturbOnBtn == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Views missing inside the header are reported by that binding's own bind, not by this
      // block.
      ViewDeviceControlHeader2Binding binding_header = ViewDeviceControlHeader2Binding.bind(header);

      id = R.id.light_blue_btn;
      Button lightBlueBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (lightBlueBtn == null) {
        break missingId;
      }

      id = R.id.light_green_btn;
      Button lightGreenBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (lightGreenBtn == null) {
        break missingId;
      }

      id = R.id.light_white_btn;
      Button lightWhiteBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (lightWhiteBtn == null) {
        break missingId;
      }

      id = R.id.load_off_btn;
      Button loadOffBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (loadOffBtn == null) {
        break missingId;
      }

      id = R.id.load_on_btn;
      Button loadOnBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (loadOnBtn == null) {
        break missingId;
      }

      id = R.id.wait_off_btn;
      Button waitOffBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (waitOffBtn == null) {
        break missingId;
      }

      id = R.id.wait_on_btn;
      Button waitOnBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (waitOnBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed in is not a ConstraintLayout, even when every
      // child was found.
      return new FragmentDeviceControlHouseNumberBinding((ConstraintLayout) rootView, bellOffBtn,
          bellOnBtn, cleanOffBtn, cleanOnBtn, disturbOffBtn, disturbOnBtn, binding_header,
          lightBlueBtn, lightGreenBtn, lightWhiteBtn, loadOffBtn, loadOnBtn, waitOffBtn,
          waitOnBtn);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the message names
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
