/*
 * Binds the infrared transponder layout to typed fields: a header wrapped in
 * ViewDeviceControlHeader2Binding, a RecyclerView and a SwipeRefreshLayout. inflate builds the
 * tree from R.layout.fragment_device_control_infrared_transponder and passes the root to bind.
 * bind checks header first and binds it, then recycler_view and refresh_layout. It throws on the
 * first id that is missing, so a missing header is reported ahead of the other two.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

public final class FragmentDeviceControlInfraredTransponderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a view; the header's children are reached through its fields.
   */
  @NonNull
  public final ViewDeviceControlHeader2Binding header;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Looked up as a separate descendant of the root by its own id.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private FragmentDeviceControlInfraredTransponderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewDeviceControlHeader2Binding header, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.header = header;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceControlInfraredTransponderBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceControlInfraredTransponderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the new root instead of the parent the inflater would
    // otherwise return.
    View root = inflater.inflate(R.layout.fragment_device_control_infrared_transponder, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceControlInfraredTransponderBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block with id set to the lookup that failed, which the code after the
    // block reports.
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header is bound before recycler_view and refresh_layout are looked up, so it runs even
      // if one of those turns out to be missing.
      ViewDeviceControlHeader2Binding bindingHeader = ViewDeviceControlHeader2Binding.bind(header);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // Reached only after all three checks pass; the cast requires rootView to be a
      // ConstraintLayout.
      return new FragmentDeviceControlInfraredTransponderBinding((ConstraintLayout) rootView,
          bindingHeader, recyclerView, refreshLayout);
    }
    // For example, if refresh_layout is absent, header and recycler_view pass, id is
    // R.id.refresh_layout, and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
