/*
 * Typed handle on the toolbar layout, whose root view is itself a Toolbar. It exposes a back
 * button with its text, a logo, two title texts, an extra button in image and text form, and a
 * right-hand text. Instances come from inflating R.layout.toolbar or from binding an existing view
 * of that layout. ViewDataBinding builds the concrete subclass, which finds the views and passes
 * them in.
 */
package com.rennotra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.library.views.FontTextView;
import com.rennotra.R;

public abstract class ToolbarBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final FontTextView backButtonText;

  @NonNull
  public final ImageButton extraButton;

  @NonNull
  public final Button extraButtonText;

  @NonNull
  public final FontTextView rightText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarContainer;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final FontTextView toolbarText;

  @NonNull
  public final FontTextView toolbarText2;

  /**
   * Each view arrives already cast; toolbar is the root view itself rather than a child. The
   * fields are final, so they stay fixed for the life of the binding.
   */
  protected ToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton backButton, FontTextView backButtonText, ImageButton extraButton,
      Button extraButtonText, FontTextView rightText, Toolbar toolbar,
      LinearLayout toolbarContainer, ImageView toolbarLogo, FontTextView toolbarText,
      FontTextView toolbarText2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.backButtonText = backButtonText;
    this.extraButton = extraButton;
    this.extraButtonText = extraButtonText;
    this.rightText = rightText;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
    this.toolbarLogo = toolbarLogo;
    this.toolbarText = toolbarText;
    this.toolbarText2 = toolbarText2;
  }

  /**
   * With attachToRoot false, root only provides layout parameters and the toolbar is not added to
   * it; the default DataBindingComponent is used.
   */
  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated use {@link DataBindingUtil#inflate(LayoutInflater, int, ViewGroup,
   * boolean, DataBindingComponent)}.
   */
  @NonNull
  @Deprecated
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates the fixed toolbar layout and casts the generic binding returned for its root.
    return (ToolbarBinding)ViewDataBinding.<ToolbarBinding>inflateInternal(inflater, R.layout.toolbar, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, using the default component.
   */
  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated use {@link DataBindingUtil#inflate(LayoutInflater, int,
   *DataBindingComponent)}.
   */
  @NonNull
  @Deprecated
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return (ToolbarBinding)ViewDataBinding.<ToolbarBinding>inflateInternal(inflater, R.layout.toolbar, null, false, component);
  }

  /**
   * Binds to a toolbar view that is already inflated, so no second copy of the layout is created.
   */
  public static ToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated use {@link DataBindingUtil#bind(View, DataBindingComponent)}.
   */
  @Deprecated
  public static ToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets ViewDataBinding choose the binding class for view before the cast.
    return (ToolbarBinding)bind(component, view, R.layout.toolbar);
  }
}
