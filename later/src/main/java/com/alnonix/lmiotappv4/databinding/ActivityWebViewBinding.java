/*
 * Binds the activity_web_view layout, whose root must be a LinearLayout. bind looks up only one
 * child, web_view_layout. It exposes the root twice, once through getRoot and once as
 * webViewParent. inflate builds the tree from the resource and hands its root to bind.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

public final class ActivityWebViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout webViewLayout;

  /**
   * The same object as rootView; it is never looked up by ID.
   */
  @NonNull
  public final LinearLayout webViewParent;

  private ActivityWebViewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout webViewLayout, @NonNull LinearLayout webViewParent) {
    this.rootView = rootView;
    this.webViewLayout = webViewLayout;
    this.webViewParent = webViewParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the root LinearLayout itself, which the casts in
    // bind rely on.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required ID, so it is the only name the error below can report.
      id = R.id.web_view_layout;
      FrameLayout webViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webViewLayout == null) {
        break missingId;
      }

      // The root view doubles as the web view parent
      LinearLayout webViewParent = (LinearLayout) rootView;

      // Both casts need the root to be a LinearLayout; otherwise ClassCastException is thrown
      // after the child lookup has passed.
      return new ActivityWebViewBinding((LinearLayout) rootView, webViewLayout, webViewParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
