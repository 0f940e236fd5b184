/*
 * Gives typed access to the language settings screen: three text views, one per language choice,
 * and a toolbar. Either inflate overload builds the tree and routes its root through bind. bind
 * looks up language_chinese_tv, language_english_tv, language_traditional_chinese_tv and toolbar
 * in that order. A binding is created only when all four exist, and the fields are final, so a
 * caller holds the same views for the binding's lifetime.
 */
package com.alnonix.lmiotappv4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alnonix.lmiotappv4.R;
import com.alnonix.lmiotappv4.widget.AlnonixToolbar;

/**
 * Binds activity_settings_language.xml: the views the code uses, each looked up by its id.
 */
public final class ActivitySettingsLanguageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView languageChineseTv;

  @NonNull
  public final TextView languageEnglishTv;

  @NonNull
  public final TextView languageTraditionalChineseTv;

  @NonNull
  public final AlnonixToolbar toolbar;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null.
   */
  private ActivitySettingsLanguageBinding(@NonNull LinearLayout rootView, @NonNull TextView languageChineseTv, @NonNull TextView languageEnglishTv, @NonNull TextView languageTraditionalChineseTv, @NonNull AlnonixToolbar toolbar) {
    this.rootView = rootView;
    this.languageChineseTv = languageChineseTv;
    this.languageEnglishTv = languageEnglishTv;
    this.languageTraditionalChineseTv = languageTraditionalChineseTv;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always passed false. When attachToParent is true the root is added by hand,
   * which throws NullPointerException for a null parent.
   */
  @NonNull
  public static ActivitySettingsLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsLanguageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.language_chinese_tv;
      TextView languageChineseTv = ViewBindings.findChildViewById(rootView, id);
      if (languageChineseTv == null) {
        break missingId;
      }

      id = R.id.language_english_tv;
      TextView languageEnglishTv = ViewBindings.findChildViewById(rootView, id);
      if (languageEnglishTv == null) {
        break missingId;
      }

      id = R.id.language_traditional_chinese_tv;
      TextView languageTraditionalChineseTv = ViewBindings.findChildViewById(rootView, id);
      if (languageTraditionalChineseTv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      AlnonixToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four children are found.
      return new ActivitySettingsLanguageBinding((LinearLayout) rootView, languageChineseTv, languageEnglishTv, languageTraditionalChineseTv, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
