/*
 * Wraps the activity_theme layout. inflate builds the view tree from that resource and hands its
 * root to bind. bind looks up thirteen child views by ID and stores them, with the root, in final
 * fields. A caller keeps the returned object and reads the public fields instead of searching the
 * tree itself. If any of the thirteen IDs is absent, bind throws and no binding is built, so a
 * returned binding never has a null field.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityThemeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View currentTheme;

  @NonNull
  public final FrameLayout darkModeLayout;

  @NonNull
  public final SwitchCompat darkModeSwitch;

  @NonNull
  public final FrameLayout followSystemLayout;

  @NonNull
  public final SwitchCompat followSystemSwitch;

  @NonNull
  public final View theme1;

  @NonNull
  public final View theme2;

  @NonNull
  public final View theme3;

  @NonNull
  public final View theme4;

  @NonNull
  public final View theme5;

  @NonNull
  public final View theme6;

  @NonNull
  public final View theme7;

  @NonNull
  public final AlnonixToolbar toolbar;

  private ActivityThemeBinding(@NonNull ConstraintLayout rootView,
      @NonNull View currentTheme, @NonNull FrameLayout darkModeLayout,
      @NonNull SwitchCompat darkModeSwitch, @NonNull FrameLayout followSystemLayout,
      @NonNull SwitchCompat followSystemSwitch, @NonNull View theme1, @NonNull View theme2,
      @NonNull View theme3, @NonNull View theme4, @NonNull View theme5, @NonNull View theme6,
      @NonNull View theme7, @NonNull AlnonixToolbar toolbar) {
    this.rootView = rootView;
    this.currentTheme = currentTheme;
    this.darkModeLayout = darkModeLayout;
    this.darkModeSwitch = darkModeSwitch;
    this.followSystemLayout = followSystemLayout;
    this.followSystemSwitch = followSystemSwitch;
    this.theme1 = theme1;
    this.theme2 = theme2;
    this.theme3 = theme3;
    this.theme4 = theme4;
    this.theme5 = theme5;
    this.theme6 = theme6;
    this.theme7 = theme7;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThemeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout root gets no layout params from a container and is
    // not attached anywhere; the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root rather
    // than parent; a given parent still supplies the layout params for that root.
    View root = inflater.inflate(R.layout.activity_theme, parent, false);
    // Attaching by hand afterwards keeps bind working on the layout root; attachToParent true
    // needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThemeBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break it holds the ID of the first view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below; the return at its
    // end is reached only when all thirteen lookups succeed.
    missingId: {
      id = R.id.currentTheme;
      View currentTheme = ViewBindings.findChildViewById(rootView, id);
      if (currentTheme == null) {
        break missingId;
      }

      id = R.id.darkMode_layout;
      // findChildViewById searches beneath rootView and returns the match cast to the variable's
      // type; a view with this ID but another class fails with ClassCastException here instead of
      // reaching the null check.
      FrameLayout darkModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (darkModeLayout == null) {
        break missingId;
      }

      id = R.id.darkMode_switch;
      SwitchCompat darkModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (darkModeSwitch == null) {
        break missingId;
      }

      id = R.id.followSystem_layout;
      FrameLayout followSystemLayout = ViewBindings.findChildViewById(rootView, id);
      if (followSystemLayout == null) {
        break missingId;
      }

      id = R.id.followSystem_switch;
      SwitchCompat followSystemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (followSystemSwitch == null) {
        break missingId;
      }

      id = R.id.theme1;
      View theme1 = ViewBindings.findChildViewById(rootView, id);
      if (theme1 == null) {
        break missingId;
      }

      id = R.id.theme2;
      View theme2 = ViewBindings.findChildViewById(rootView, id);
      if (theme2 == null) {
        break missingId;
      }

      id = R.id.theme3;
      View theme3 = ViewBindings.findChildViewById(rootView, id);
      if (theme3 == null) {
        break missingId;
      }

      id = R.id.theme4;
      View theme4 = ViewBindings.findChildViewById(rootView, id);
      if (theme4 == null) {
        break missingId;
      }

      id = R.id.theme5;
      View theme5 = ViewBindings.findChildViewById(rootView, id);
      if (theme5 == null) {
        break missingId;
      }

      id = R.id.theme6;
      View theme6 = ViewBindings.findChildViewById(rootView, id);
      if (theme6 == null) {
        break missingId;
      }

      id = R.id.theme7;
      View theme7 = ViewBindings.findChildViewById(rootView, id);
      if (theme7 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout; this cast is checked only after every child
      // was found.
      return new ActivityThemeBinding((ConstraintLayout) rootView, currentTheme, darkModeLayout,
          darkModeSwitch, followSystemLayout, followSystemSwitch, theme1, theme2, theme3, theme4,
          theme5, theme6, theme7, toolbar);
    }
    // Example: if darkMode_switch is absent, the first two lookups pass, id is left at
    // R.id.darkMode_switch, and getResourceName turns it into a full name of the form
    // package:id/darkMode_switch for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
