/*
 * Gives typed access to the QR scan layout: the camera preview, the result frame and the toolbar.
 * Both inflate overloads create the views and funnel into bind. bind checks for the three children
 * in a fixed order and only then builds the binding. Callers keep the binding and reach each view
 * through its public final field.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

/**
 * Binding for activity_qr_scan: the toolbar, the camera's preview and the view the found codes are
 * drawn in.
 */
public final class ActivityQrScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final FrameLayout resultView;

  @NonNull
  public final AlnonixToolbar toolbar;

  private ActivityQrScanBinding(@NonNull LinearLayout rootView, @NonNull PreviewView previewView,
      @NonNull FrameLayout resultView, @NonNull AlnonixToolbar toolbar) {
    this.rootView = rootView;
    this.previewView = previewView;
    this.resultView = resultView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so a null parent is fine unless attachToParent is
   * true, when parent.addView throws NullPointerException.
   */
  @NonNull
  public static ActivityQrScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_qr_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrScanBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.preview_view;
      // The generic lookup casts to the declared type on assignment. A view with this id but of
      // another class therefore throws ClassCastException instead of reaching the null check.
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.result_view;
      FrameLayout resultView = ViewBindings.findChildViewById(rootView, id);
      if (resultView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityQrScanBinding((LinearLayout) rootView, previewView, resultView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
