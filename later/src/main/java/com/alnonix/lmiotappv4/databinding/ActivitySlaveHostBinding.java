/*
 * Wraps the slave host screen's layout: a toolbar and a RecyclerView named rv. inflate builds the
 * tree and calls bind. bind finds the toolbar and then rv, and returns a binding only when both
 * exist.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binds activity_slave_host.xml: the toolbar and the list of slave gateways, each looked up by its id.
 */
public final class ActivitySlaveHostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AlnonixToolbar toolbar;

  @NonNull
  public final RecyclerView rv;

  private ActivitySlaveHostBinding(@NonNull LinearLayout rootView, @NonNull AlnonixToolbar toolbar, @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.rv = rv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySlaveHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always passed false, so parent only lends layout params. A true attachToParent
   * adds the root here and needs a non-null parent.
   */
  @NonNull
  public static ActivitySlaveHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_slave_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySlaveHostBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // The cast runs after both lookups, so a root that is not a LinearLayout throws
      // ClassCastException only when both children exist.
      return new ActivitySlaveHostBinding((LinearLayout) rootView, toolbar, rv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
