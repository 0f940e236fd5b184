/*
 * Wraps a layout whose root is itself a RecyclerView, so getRoot() and the recyclerView field are
 * the same object; inflate builds the view and hands it to bind, which only checks it for null and
 * casts it.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import androidx.viewbinding.ViewBinding;
import com.alnonix.lmiotappv4.R;
import androidx.viewbinding.ViewBindings;

public final class SceneSwitchBindDialogContentBinding implements ViewBinding {
  private final RecyclerView rootView;

  public final RecyclerView recyclerView;

  private SceneSwitchBindDialogContentBinding(RecyclerView rootView,
                                              RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public RecyclerView getRoot() {
    return rootView;
  }

  public static SceneSwitchBindDialogContentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SceneSwitchBindDialogContentBinding inflate(LayoutInflater inflater,
                                                            ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false so the call returns the layout's own root and not parent;
    // parent, if given, only supplies layout parameters, and it must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.scene_switch_bind_dialog_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SceneSwitchBindDialogContentBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RecyclerView fails here with ClassCastException.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new SceneSwitchBindDialogContentBinding((RecyclerView) rootView, recyclerView);
  }
}
