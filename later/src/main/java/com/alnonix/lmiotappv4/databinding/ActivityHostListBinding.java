/*
 * Holds direct references to the four named views of the host list screen and its LinearLayout
 * root, so callers reach them as fields instead of searching by id. Both inflate overloads end in
 * bind, and bind is the only caller of the private constructor.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binds activity_host_list.xml: the toolbar, the user's hosts and the button that adds one, each looked up by its id.
 */
public final class ActivityHostListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button addHostButton;

  /**
   * Private, so every instance comes from bind after all four lookups succeeded. The fields are
   * final and never reassigned.
   */
  private ActivityHostListBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbarLayout, @NonNull Toolbar toolbar, @NonNull RecyclerView recyclerView, @NonNull Button addHostButton) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
    this.addHostButton = addHostButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHostListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHostListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches on its own. Passing parent only lets it build the root's layout
    // params, and addView below does the attaching. If attachToParent is true while parent is
    // null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_host_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHostListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when one returns null the break leaves id
    // naming that view. Only the first missing view is reported. The final cast throws
    // ClassCastException if rootView is not a LinearLayout.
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

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.add_host_button;
      Button addHostButton = ViewBindings.findChildViewById(rootView, id);
      if (addHostButton == null) {
        break missingId;
      }

      return new ActivityHostListBinding((LinearLayout) rootView, appbarLayout, toolbar, recyclerView, addHostButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
