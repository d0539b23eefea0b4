/*
 * Gives typed access to the views of the offline options page layout: wifi, edge and mobile image
 * buttons, a mode description, a spinner and text for how many editions to store, and an OK button
 * in a save-and-close row. Callers get an instance either by inflating
 * R.layout.fragment_option_page_offline_native or by binding a view already inflated from it. Both
 * paths end in ViewDataBinding, which builds the concrete subclass; that subclass finds the views
 * and fills the final fields once, through the constructor.
 */
package com.rennotra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.library.views.FontButton;
import com.library.views.FontTextView;
import com.rennotra.R;

public abstract class FragmentOptionPageOfflineNativeBinding extends ViewDataBinding {
  @NonNull
  public final FontTextView currentModeDescription;

  @NonNull
  public final ImageButton edgeSetting;

  @NonNull
  public final ImageButton mobileSetting;

  @NonNull
  public final View networkContainerRuleLine;

  @NonNull
  public final LinearLayout networkSettingsContainer;

  @NonNull
  public final FontTextView networkTitle;

  @NonNull
  public final Spinner numberEditionsToStoreSpinner;

  @NonNull
  public final FontTextView numberEditionsToStoreText;

  @NonNull
  public final LinearLayout numberOfEditionsToStoreContainer;

  @NonNull
  public final FontButton optionPageOkButton;

  @NonNull
  public final LinearLayout saveAndCloseContainer;

  @NonNull
  public final ImageButton wifiSetting;

  /**
   * Receives every view already found and cast by the subclass; the fields are final, so they are
   * set once here and never replaced. _localFieldCount is the number of observable fields the
   * binding tracks.
   */
  protected FragmentOptionPageOfflineNativeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FontTextView currentModeDescription, ImageButton edgeSetting,
      ImageButton mobileSetting, View networkContainerRuleLine, LinearLayout networkSettingsContainer,
      FontTextView networkTitle, Spinner numberEditionsToStoreSpinner,
      FontTextView numberEditionsToStoreText, LinearLayout numberOfEditionsToStoreContainer,
      FontButton optionPageOkButton, LinearLayout saveAndCloseContainer, ImageButton wifiSetting) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currentModeDescription = currentModeDescription;
    this.edgeSetting = edgeSetting;
    this.mobileSetting = mobileSetting;
    this.networkContainerRuleLine = networkContainerRuleLine;
    this.networkSettingsContainer = networkSettingsContainer;
    this.networkTitle = networkTitle;
    this.numberEditionsToStoreSpinner = numberEditionsToStoreSpinner;
    this.numberEditionsToStoreText = numberEditionsToStoreText;
    this.numberOfEditionsToStoreContainer = numberOfEditionsToStoreContainer;
    this.optionPageOkButton = optionPageOkButton;
    this.saveAndCloseContainer = saveAndCloseContainer;
    this.wifiSetting = wifiSetting;
  }

  /**
   * Inflates the layout under root using the default DataBindingComponent; with attachToRoot
   * false, root only supplies layout parameters and the new view is not added to it.
   */
  @NonNull
  public static FragmentOptionPageOfflineNativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated use {@link DataBindingUtil#inflate(LayoutInflater, int, ViewGroup,
   * boolean, DataBindingComponent)}.
   */
  @NonNull
  @Deprecated
  public static FragmentOptionPageOfflineNativeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates the fixed layout id and returns the binding for its root view; the
    // cast narrows the generic result to this type.
    return (FragmentOptionPageOfflineNativeBinding)ViewDataBinding.<FragmentOptionPageOfflineNativeBinding>inflateInternal(inflater, R.layout.fragment_option_page_offline_native, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container until it
   * is added somewhere.
   */
  @NonNull
  public static FragmentOptionPageOfflineNativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated use {@link DataBindingUtil#inflate(LayoutInflater, int,
   *DataBindingComponent)}.
   */
  @NonNull
  @Deprecated
  public static FragmentOptionPageOfflineNativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with root null and attachToRoot false.
    return (FragmentOptionPageOfflineNativeBinding)ViewDataBinding.<FragmentOptionPageOfflineNativeBinding>inflateInternal(inflater, R.layout.fragment_option_page_offline_native, null, false, component);
  }

  /**
   * Binds to a view already inflated from this layout, such as a fragment's content view, instead
   * of inflating a new one; uses the default component.
   */
  public static FragmentOptionPageOfflineNativeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated use {@link DataBindingUtil#bind(View, DataBindingComponent)}.
   */
  @Deprecated
  public static FragmentOptionPageOfflineNativeBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding class to build for view; the result is
    // cast to this type.
    return (FragmentOptionPageOfflineNativeBinding)bind(component, view, R.layout.fragment_option_page_offline_native);
  }
}
