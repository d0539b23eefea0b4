/*
 * Knows two binding layouts, toolbar and fragment_option_page_offline_native. A layout id picks
 * the branch, and the root view's tag must then match that layout's tag before its binding class
 * is built. getLayoutId maps the same tag constants back to layout ids.
 */
package androidx.databinding;

import android.view.View;

import com.rennotra.R;
import com.rennotra.databinding.FragmentOptionPageOfflineNativeBindingImpl;
import com.rennotra.databinding.ToolbarBindingImpl;

/**
 * Generated in a normal Android build (DataBindingUtil creates it when first used): maps each
 * binding layout, and the tag its root carries, to the binding class of that layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The "_0" tag marks the layout's root and must equal the tag the view carries at runtime.
   */
  private static final String TAG_TOOLBAR = "layout/toolbar_0";
  private static final String TAG_FRAGMENT_OPTION_PAGE_OFFLINE_NATIVE = "layout/fragment_option_page_offline_native_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The tag may be null or another object; equals then fails and the branch throws.
    Object tag = view.getTag();
    if (layoutId == R.layout.toolbar) {
      if (TAG_TOOLBAR.equals(tag)) {
        return new ToolbarBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.fragment_option_page_offline_native) {
      if (TAG_FRAGMENT_OPTION_PAGE_OFFLINE_NATIVE.equals(tag)) {
        return new FragmentOptionPageOfflineNativeBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_option_page_offline_native is invalid. Received: " + tag);
    }
    // Any other layout id does not belong to this mapper, so it gets null rather than an
    // exception.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only layouts with a <merge> root bind several views; neither layout has one.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (TAG_TOOLBAR.equals(tag)) {
      return R.layout.toolbar;
    }
    if (TAG_FRAGMENT_OPTION_PAGE_OFFLINE_NATIVE.equals(tag)) {
      return R.layout.fragment_option_page_offline_native;
    }
    // An unknown or null tag gives 0, since equals on the constants never throws on null.
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only BR id 0, "_all", has a name here; every other id gives null.
    return id == 0 ? "_all" : null;
  }
}
