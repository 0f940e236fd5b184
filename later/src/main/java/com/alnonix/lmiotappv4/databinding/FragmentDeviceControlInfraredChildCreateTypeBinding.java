/*
 * Wraps the infrared child-create-type layout, whose only bound child is a RecyclerView, in a
 * typed binding. inflate creates the tree from
 * R.layout.fragment_device_control_infrared_child_create_type and passes it to bind. bind returns
 * the binding, or throws if recycler_view is absent.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

public final class FragmentDeviceControlInfraredChildCreateTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so bind is the only path to an instance, and recyclerView has always been checked for
   * null first.
   */
  private FragmentDeviceControlInfraredChildCreateTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceControlInfraredChildCreateTypeBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlInfraredChildCreateTypeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's root, which bind needs, not the
    // parent.
    View root = inflater.inflate(R.layout.fragment_device_control_infrared_child_create_type, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceControlInfraredChildCreateTypeBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break here can only mean recycler_view was not found.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout.
      return new FragmentDeviceControlInfraredChildCreateTypeBinding((ConstraintLayout) rootView,
          recyclerView);
    }
    // The id's full resource name, not its number, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
