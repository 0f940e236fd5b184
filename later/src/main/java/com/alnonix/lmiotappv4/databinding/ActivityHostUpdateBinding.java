/*
 * Binds the update screen's views under a ScrollView root into public final fields. These are the
 * version and message texts, a progress container, five steps that each have a point View, a
 * TextView and an ImageView, four line views and the update button. inflate builds the view tree
 * and hands it to bind. bind finds all 25 views by id one after another and calls the private
 * constructor only when every lookup succeeded; otherwise it throws, naming the first missing id.
 * The fields are never reassigned after construction.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alnonix.lmiotappv4.R;

/**
 * Binds activity_host_update.xml: the versions, the update message, the update's steps (each a point, a name and a done mark, with the lines between) and the update button, each looked up by its id.
 */
public final class ActivityHostUpdateBinding implements ViewBinding {
  /**
   * The root is a ScrollView, so getRoot returns that type and bind casts the passed view to it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AlnonixToolbar toolbar;

  @NonNull
  public final TextView curVersionTv;

  @NonNull
  public final TextView lastVersionTv;

  @NonNull
  public final TextView updateMsgTv;

  /**
   * Bound as a LinearLayout, so the view with this id must be a LinearLayout or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout updateProgressLayout;

  /**
   * The point views are bound as plain View, so any widget type under these ids satisfies the
   * binding. Only the texts, images, container and button need specific types.
   */
  @NonNull
  public final View downloadPoint;

  @NonNull
  public final TextView downloadTv;

  @NonNull
  public final ImageView downloadIv;

  @NonNull
  public final View installPoint;

  @NonNull
  public final TextView installTv;

  @NonNull
  public final ImageView installIv;

  @NonNull
  public final View rebootPoint;

  @NonNull
  public final TextView rebootTv;

  @NonNull
  public final ImageView rebootIv;

  @NonNull
  public final View completePoint;

  @NonNull
  public final TextView completeTv;

  @NonNull
  public final ImageView completeIv;

  @NonNull
  public final View successPoint;

  @NonNull
  public final TextView successTv;

  @NonNull
  public final ImageView successIv;

  /**
   * lineBottom1 to lineBottom4 are also plain Views, one fewer than the five step points.
   */
  @NonNull
  public final View lineBottom1;

  @NonNull
  public final View lineBottom2;

  @NonNull
  public final View lineBottom3;

  @NonNull
  public final View lineBottom4;

  @NonNull
  public final Button updateBtn;

  /**
   * Takes all 26 references in field order. Arguments of the same type, such as the five point
   * Views and four lines, would silently swap if the order changed here but not in bind.
   */
  private ActivityHostUpdateBinding(@NonNull ScrollView rootView, @NonNull AlnonixToolbar toolbar, @NonNull TextView curVersionTv, @NonNull TextView lastVersionTv, @NonNull TextView updateMsgTv, @NonNull LinearLayout updateProgressLayout, @NonNull View downloadPoint, @NonNull TextView downloadTv, @NonNull ImageView downloadIv, @NonNull View installPoint, @NonNull TextView installTv, @NonNull ImageView installIv, @NonNull View rebootPoint, @NonNull TextView rebootTv, @NonNull ImageView rebootIv, @NonNull View completePoint, @NonNull TextView completeTv, @NonNull ImageView completeIv, @NonNull View successPoint, @NonNull TextView successTv, @NonNull ImageView successIv, @NonNull View lineBottom1, @NonNull View lineBottom2, @NonNull View lineBottom3, @NonNull View lineBottom4, @NonNull Button updateBtn) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.curVersionTv = curVersionTv;
    this.lastVersionTv = lastVersionTv;
    this.updateMsgTv = updateMsgTv;
    this.updateProgressLayout = updateProgressLayout;
    this.downloadPoint = downloadPoint;
    this.downloadTv = downloadTv;
    this.downloadIv = downloadIv;
    this.installPoint = installPoint;
    this.installTv = installTv;
    this.installIv = installIv;
    this.rebootPoint = rebootPoint;
    this.rebootTv = rebootTv;
    this.rebootIv = rebootIv;
    this.completePoint = completePoint;
    this.completeTv = completeTv;
    this.completeIv = completeIv;
    this.successPoint = successPoint;
    this.successTv = successTv;
    this.successIv = successIv;
    this.lineBottom1 = lineBottom1;
    this.lineBottom2 = lineBottom2;
    this.lineBottom3 = lineBottom3;
    this.lineBottom4 = lineBottom4;
    this.updateBtn = updateBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHostUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent. The returned root has no parent-derived layout params
    // until something adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHostUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps a single attach path, while
    // passing parent still gives the root its layout params. attachToParent true with a null
    // parent throws NullPointerException in addView.
    View root = inflater.inflate(R.layout.activity_host_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHostUpdateBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run top to bottom, and each first stores id, so the break leaves id on the view that
    // failed. For example, if reboot_tv and update_btn are both absent, the twelve lookups before
    // reboot_tv succeed, reboot_tv returns null, and the exception names reboot_tv; update_btn is
    // never searched.
    missingId: {
      id = R.id.toolbar;
      AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.cur_version_tv;
      TextView curVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (curVersionTv == null) {
        break missingId;
      }

      id = R.id.last_version_tv;
      TextView lastVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (lastVersionTv == null) {
        break missingId;
      }

      id = R.id.update_msg_tv;
      TextView updateMsgTv = ViewBindings.findChildViewById(rootView, id);
      if (updateMsgTv == null) {
        break missingId;
      }

      id = R.id.update_progress_layout;
      // The lookup's generic result is cast on assignment, so a view of another type under this id
      // throws ClassCastException here rather than yielding null.
      LinearLayout updateProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressLayout == null) {
        break missingId;
      }

      id = R.id.download_point;
      View downloadPoint = ViewBindings.findChildViewById(rootView, id);
      if (downloadPoint == null) {
        break missingId;
      }

      id = R.id.download_tv;
      TextView downloadTv = ViewBindings.findChildViewById(rootView, id);
      if (downloadTv == null) {
        break missingId;
      }

      id = R.id.download_iv;
      ImageView downloadIv = ViewBindings.findChildViewById(rootView, id);
      if (downloadIv == null) {
        break missingId;
      }

      id = R.id.install_point;
      View installPoint = ViewBindings.findChildViewById(rootView, id);
      if (installPoint == null) {
        break missingId;
      }

      id = R.id.install_tv;
      TextView installTv = ViewBindings.findChildViewById(rootView, id);
      if (installTv == null) {
        break missingId;
      }

      id = R.id.install_iv;
      ImageView installIv = ViewBindings.findChildViewById(rootView, id);
      if (installIv == null) {
        break missingId;
      }

      id = R.id.reboot_point;
      View rebootPoint = ViewBindings.findChildViewById(rootView, id);
      if (rebootPoint == null) {
        break missingId;
      }

      id = R.id.reboot_tv;
      TextView rebootTv = ViewBindings.findChildViewById(rootView, id);
      if (rebootTv == null) {
        break missingId;
      }

      id = R.id.reboot_iv;
      ImageView rebootIv = ViewBindings.findChildViewById(rootView, id);
      if (rebootIv == null) {
        break missingId;
      }

      id = R.id.complete_point;
      View completePoint = ViewBindings.findChildViewById(rootView, id);
      if (completePoint == null) {
        break missingId;
      }

      id = R.id.complete_tv;
      TextView completeTv = ViewBindings.findChildViewById(rootView, id);
      if (completeTv == null) {
        break missingId;
      }

      id = R.id.complete_iv;
      ImageView completeIv = ViewBindings.findChildViewById(rootView, id);
      if (completeIv == null) {
        break missingId;
      }

      id = R.id.success_point;
      View successPoint = ViewBindings.findChildViewById(rootView, id);
      if (successPoint == null) {
        break missingId;
      }

      id = R.id.success_tv;
      TextView successTv = ViewBindings.findChildViewById(rootView, id);
      if (successTv == null) {
        break missingId;
      }

      id = R.id.success_iv;
      ImageView successIv = ViewBindings.findChildViewById(rootView, id);
      if (successIv == null) {
        break missingId;
      }

      // The ids carry an underscore before the digit while the field names drop it. Renaming the
      // id in the layout means updating this lookup to match.
      id = R.id.line_bottom_1;
      View lineBottom1 = ViewBindings.findChildViewById(rootView, id);
      if (lineBottom1 == null) {
        break missingId;
      }

      id = R.id.line_bottom_2;
      View lineBottom2 = ViewBindings.findChildViewById(rootView, id);
      if (lineBottom2 == null) {
        break missingId;
      }

      id = R.id.line_bottom_3;
      View lineBottom3 = ViewBindings.findChildViewById(rootView, id);
      if (lineBottom3 == null) {
        break missingId;
      }

      id = R.id.line_bottom_4;
      View lineBottom4 = ViewBindings.findChildViewById(rootView, id);
      if (lineBottom4 == null) {
        break missingId;
      }

      id = R.id.update_btn;
      Button updateBtn = ViewBindings.findChildViewById(rootView, id);
      if (updateBtn == null) {
        break missingId;
      }

      // Reached only when all 25 lookups returned non-null. The cast throws ClassCastException if
      // rootView is not a ScrollView.
      return new ActivityHostUpdateBinding((ScrollView) rootView, toolbar, curVersionTv, lastVersionTv, updateMsgTv, updateProgressLayout, downloadPoint, downloadTv, downloadIv, installPoint, installTv, installIv, rebootPoint, rebootTv, rebootIv, completePoint, completeTv, completeIv, successPoint, successTv, successIv, lineBottom1, lineBottom2, lineBottom3, lineBottom4, updateBtn);
    }
    // getResourceName gives the full name of the failed id, of the form package:id/reboot_tv, for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
