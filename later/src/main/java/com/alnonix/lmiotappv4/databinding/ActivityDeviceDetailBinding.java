/*
 * Builds a holder of typed references to the views of the activity_device_detail layout. inflate
 * turns the layout resource into a view tree, optionally adds it to a parent, and hands the tree's
 * root to bind. bind looks up each child by id with ViewBindings.findChildViewById, casts it to
 * its expected widget type, and calls the private constructor only when every lookup succeeds. All
 * fields are final and set once in that constructor, so the holder has no mutable state. Callers
 * must go through inflate or bind because the constructor is private, and getRoot returns the same
 * root view that bind received.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;
import com.alnonix.lmiotappv4.widget.SignalStrengthView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the 23 child views of activity_device_detail plus the root. bind either fills every field
 * or throws, so no field is ever null.
 */
public final class ActivityDeviceDetailBinding implements ViewBinding {
    /**
     * Only exposed through getRoot. It is a different view from rssiLayout, even though both are
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    public final AppCompatTextView areaLabelTv;
    /**
     * The cast in bind requires the view at area_reset_btn to be an AppCompatImageButton or a
     * subclass. Any other class there makes bind throw ClassCastException instead of the
     * NullPointerException it uses for missing views.
     */
    public final AppCompatImageButton areaResetBtn;
    public final AppCompatTextView areaTv;
    public final AppCompatTextView deviceDetailTv;
    public final AppCompatImageView deviceIconIv;
    public final AppCompatTextView deviceNameLabelTv;
    public final AppCompatTextView deviceNameTv;
    /**
     * Bound from device_name_tv_2. This is a separate view from deviceNameTv, and both must exist
     * in the layout.
     */
    public final AppCompatTextView deviceNameTv2;
    public final FrameLayout frameLayout;
    public final AppCompatTextView functionLabelTv;
    /**
     * bind only checks that this container exists. None of its children are bound here, so code
     * that fills it must find or add them itself.
     */
    public final LinearLayout functionLayout;
    /**
     * Bound from the id manufacturerLabel_textView, whose mixed case differs from the other ids.
     * Renaming the id requires changing the lookup in bind.
     */
    public final AppCompatTextView manufacturerLabelTextView;
    public final AppCompatTextView manufacturerTv;
    public final AppCompatButton removeBtn;
    public final AppCompatImageButton renameBtn;
    public final AppCompatTextView rssiLabel;
    /**
     * A nested ConstraintLayout found by rssi_layout. It is not the root.
     */
    public final ConstraintLayout rssiLayout;
    /**
     * This view is looked up from the root, not from rssiLayout. findChildViewById searches the
     * whole subtree under the root, so the binding does not require it to sit inside rssi_layout.
     */
    public final SignalStrengthView rssiSignalStrengthView;
    public final AppCompatTextView rssiTv;
    public final AppCompatTextView showHomePageLabelTv;
    public final AppCompatTextView showHomePageTv;
    /**
     * The field name ends in Btn, but the type is SwitchCompat, so the state is read and set as a
     * checked switch, not as a button click.
     */
    public final SwitchCompat showOnHomePageBtn;
    /**
     * R.id.toolbar is the same id that other bindings use. The lookup is scoped to this layout's
     * root, so the ids do not clash as long as each layout has one toolbar.
     */
    public final AlnonixToolbar toolbar;

    /**
     * Arguments are purely positional, and 13 of them are AppCompatTextView. Swapping two of them
     * still compiles but wires fields to the wrong views. The order matches the lookups in bind.
     */
    private ActivityDeviceDetailBinding(ConstraintLayout constraintLayout, AppCompatTextView appCompatTextView,
            AppCompatImageButton appCompatImageButton, AppCompatTextView appCompatTextView2,
            AppCompatTextView appCompatTextView3, AppCompatImageView appCompatImageView,
            AppCompatTextView appCompatTextView4, AppCompatTextView appCompatTextView5,
            AppCompatTextView appCompatTextView6, FrameLayout frameLayout, AppCompatTextView appCompatTextView7,
            LinearLayout linearLayout, AppCompatTextView appCompatTextView8, AppCompatTextView appCompatTextView9,
            AppCompatButton appCompatButton, AppCompatImageButton appCompatImageButton2,
            AppCompatTextView appCompatTextView10, ConstraintLayout constraintLayout2,
            SignalStrengthView signalStrengthView, AppCompatTextView appCompatTextView11,
            AppCompatTextView appCompatTextView12, AppCompatTextView appCompatTextView13, SwitchCompat switchCompat,
            AlnonixToolbar alnonixToolbar) {
        // Each field takes the argument at the same position. The field list, this parameter list,
        // these assignments and bind's lookup chain line up one to one, so adding a view means
        // adding a field, a parameter, an assignment and one more nested lookup in bind.
        this.rootView = constraintLayout;
        this.areaLabelTv = appCompatTextView;
        this.areaResetBtn = appCompatImageButton;
        this.areaTv = appCompatTextView2;
        this.deviceDetailTv = appCompatTextView3;
        this.deviceIconIv = appCompatImageView;
        this.deviceNameLabelTv = appCompatTextView4;
        this.deviceNameTv = appCompatTextView5;
        this.deviceNameTv2 = appCompatTextView6;
        this.frameLayout = frameLayout;
        this.functionLabelTv = appCompatTextView7;
        this.functionLayout = linearLayout;
        this.manufacturerLabelTextView = appCompatTextView8;
        this.manufacturerTv = appCompatTextView9;
        this.removeBtn = appCompatButton;
        this.renameBtn = appCompatImageButton2;
        this.rssiLabel = appCompatTextView10;
        // constraintLayout2 is the second ConstraintLayout parameter and belongs to rssi_layout.
        // The first parameter is the root and goes only to rootView.
        this.rssiLayout = constraintLayout2;
        this.rssiSignalStrengthView = signalStrengthView;
        this.rssiTv = appCompatTextView11;
        this.showHomePageLabelTv = appCompatTextView12;
        this.showHomePageTv = appCompatTextView13;
        this.showOnHomePageBtn = switchCompat;
        this.toolbar = alnonixToolbar;
    }

    /**
     * Requires view to be the ConstraintLayout root of activity_device_detail. The lookups follow
     * the ids' sort order and stop at the first null.
     */
    public static ActivityDeviceDetailBinding bind(View view) {
        // id is overwritten before every lookup, so after a null it still holds that lookup's id
        // for the exception message.
        int id = R.id.area_label_tv;
        // findChildViewById returns null when no view has the id, and casting null succeeds. A
        // missing view therefore reaches the null check below, while a present view of the wrong
        // class fails at this cast.
        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
        // Each success opens the next nested block. A null at any depth skips every deeper lookup
        // and falls through all the closing braces to the single throw at the end of the method.
        if (appCompatTextView != null) {
            id = R.id.area_reset_btn;
            AppCompatImageButton appCompatImageButton = (AppCompatImageButton) ViewBindings.findChildViewById(view, id);
            if (appCompatImageButton != null) {
                id = R.id.area_tv;
                AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                if (appCompatTextView2 != null) {
                    id = R.id.device_detail_tv;
                    AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                    if (appCompatTextView3 != null) {
                        id = R.id.device_icon_iv;
                        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                        if (appCompatImageView != null) {
                            id = R.id.device_name_label_tv;
                            AppCompatTextView appCompatTextView4 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                            if (appCompatTextView4 != null) {
                                id = R.id.device_name_tv;
                                AppCompatTextView appCompatTextView5 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                if (appCompatTextView5 != null) {
                                    // This lookup is separate from device_name_tv. If the layout
                                    // keeps only one of the two ids, bind throws even though the
                                    // other name view is present.
                                    id = R.id.device_name_tv_2;
                                    AppCompatTextView appCompatTextView6 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                    if (appCompatTextView6 != null) {
                                        id = R.id.frameLayout;
                                        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                        if (frameLayout != null) {
                                            id = R.id.function_label_tv;
                                            AppCompatTextView appCompatTextView7 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                            if (appCompatTextView7 != null) {
                                                id = R.id.function_layout;
                                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                if (linearLayout != null) {
                                                    id = R.id.manufacturerLabel_textView;
                                                    AppCompatTextView appCompatTextView8 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                    if (appCompatTextView8 != null) {
                                                        id = R.id.manufacturer_tv;
                                                        AppCompatTextView appCompatTextView9 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                        if (appCompatTextView9 != null) {
                                                            // Worked example: if the layout has no remove_btn,
                                                            // the 14th lookup returns null and id still holds
                                                            // R.id.remove_btn. The message then ends with its
                                                            // package-qualified name of the form
                                                            // package:id/remove_btn, and rename_btn through
                                                            // toolbar are never searched.
                                                            id = R.id.remove_btn;
                                                            AppCompatButton appCompatButton = (AppCompatButton) ViewBindings.findChildViewById(view, id);
                                                            if (appCompatButton != null) {
                                                                id = R.id.rename_btn;
                                                                AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) ViewBindings.findChildViewById(view, id);
                                                                if (appCompatImageButton2 != null) {
                                                                    id = R.id.rssi_label;
                                                                    AppCompatTextView appCompatTextView10 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                    if (appCompatTextView10 != null) {
                                                                        id = R.id.rssi_layout;
                                                                        // This local is the rssi_layout child. The root is
                                                                        // cast separately at the return.
                                                                        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                                                        if (constraintLayout != null) {
                                                                            id = R.id.rssi_signal_strength_view;
                                                                            SignalStrengthView signalStrengthView = (SignalStrengthView) ViewBindings.findChildViewById(view, id);
                                                                            // A SignalStrengthView subclass also passes this
                                                                            // cast. A plain View or another widget class under
                                                                            // rssi_signal_strength_view throws
                                                                            // ClassCastException here.
                                                                            if (signalStrengthView != null) {
                                                                                id = R.id.rssi_tv;
                                                                                AppCompatTextView appCompatTextView11 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                if (appCompatTextView11 != null) {
                                                                                    id = R.id.show_home_page_label_tv;
                                                                                    AppCompatTextView appCompatTextView12 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                    if (appCompatTextView12 != null) {
                                                                                        id = R.id.show_home_page_tv;
                                                                                        AppCompatTextView appCompatTextView13 = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                        if (appCompatTextView13 != null) {
                                                                                            id = R.id.show_on_home_page_btn;
                                                                                            SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(view, id);
                                                                                            // With this check passed, 22 of the 23 lookups have
                                                                                            // succeeded. Only the toolbar lookup is left before
                                                                                            // construction.
                                                                                            if (switchCompat != null) {
                                                                                                id = R.id.toolbar;
                                                                                                AlnonixToolbar alnonixToolbar = (AlnonixToolbar) ViewBindings.findChildViewById(view, id);
                                                                                                if (alnonixToolbar != null) {
                                                                                                    // Reached only when all 23 lookups returned
                                                                                                    // non-null. The root cast can still throw
                                                                                                    // ClassCastException if the layout root is not a
                                                                                                    // ConstraintLayout.
                                                                                                    return new ActivityDeviceDetailBinding((ConstraintLayout) view,
                                                                                                            appCompatTextView, appCompatImageButton, appCompatTextView2,
                                                                                                            appCompatTextView3, appCompatImageView, appCompatTextView4,
                                                                                                            appCompatTextView5, appCompatTextView6, frameLayout, appCompatTextView7,
                                                                                                            linearLayout, appCompatTextView8, appCompatTextView9, appCompatButton,
                                                                                                            appCompatImageButton2, appCompatTextView10, constraintLayout,
                                                                                                            signalStrengthView, appCompatTextView11, appCompatTextView12,
                                                                                                            appCompatTextView13, switchCompat, alnonixToolbar);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Names only the first missing view. Views later in the chain are never looked up, so they
        // may be missing too.
        throw new NullPointerException(("Missing required view with ID: ").concat(view.getResources().getResourceName(id)));
    }

    /**
     * No parent is passed, so the inflater has no ViewGroup to build LayoutParams from. The root's
     * layout_width and layout_height attributes are not applied until whoever adds the root
     * supplies params.
     */
    public static ActivityDeviceDetailBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    /**
     * Inflates detached so the returned view is the layout root, then attaches by hand when asked.
     * attachToParent true needs a non-null viewGroup.
     */
    public static ActivityDeviceDetailBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup with attachToRoot false still lets the inflater build LayoutParams
        // that fit that parent from the root's layout attributes, and the call returns the layout
        // root instead of viewGroup.
        View inflate = layoutInflater.inflate(R.layout.activity_device_detail, viewGroup, false);
        if (attachToParent) {
            // The root is attached before bind runs. If bind then throws for a missing child, the
            // half-usable root stays inside viewGroup. The view is freshly inflated and has no
            // parent yet, so addView does not reject it for already having one.
            viewGroup.addView(inflate);
        }
        // The inflated root is what bind receives, so bind's root cast checks the top element of
        // activity_device_detail itself.
        return bind(inflate);
    }

    /**
     * The return type narrows ViewBinding's View result to ConstraintLayout. This is legal because
     * overriding methods in Java may return a more specific type, and callers get the root without
     * a cast.
     */
    @Override 
    public ConstraintLayout getRoot() {
        // This is exactly the view that bind received, whether it came from inflate or from a
        // caller passing an existing tree.
        return this.rootView;
    }
}
