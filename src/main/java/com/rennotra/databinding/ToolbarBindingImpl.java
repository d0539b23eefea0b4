/*
 * Concrete toolbar binding: the constructor walks the inflated tree once and collects the root
 * Toolbar and its nine identified children into an array. It then passes them to the parent in
 * field order. With no variables or observed fields, the dirty flag only records that a pass is
 * due, and executeBindings clears it without touching any view.
 */
package com.rennotra.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.rennotra.R;

public class ToolbarBindingImpl extends ToolbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids map to slots 1 to 9; slot 0 belongs to the root Toolbar, which needs no entry in the
        // map.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.back_button_text, 2);
        sViewsWithIds.put(R.id.toolbar_container, 3);
        sViewsWithIds.put(R.id.toolbar_logo, 4);
        sViewsWithIds.put(R.id.toolbar_text, 5);
        sViewsWithIds.put(R.id.toolbar_text2, 6);
        sViewsWithIds.put(R.id.extra_button, 7);
        sViewsWithIds.put(R.id.extra_button_text, 8);
        sViewsWithIds.put(R.id.right_text, 9);
    }

    public ToolbarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root plus the nine mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ToolbarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the parent's parameters: extraButton is the third view parameter but reads
        // bindings[7], because extra_button was mapped to slot 7, and toolbar reads slot 0 as the
        // root.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[1]
            , (com.library.views.FontTextView) bindings[2]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.Button) bindings[8]
            , (com.library.views.FontTextView) bindings[9]
            , (androidx.appcompat.widget.Toolbar) bindings[0]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (com.library.views.FontTextView) bindings[5]
            , (com.library.views.FontTextView) bindings[6]
            );
        // The root is already stored in the toolbar field, so its tag is cleared through that
        // field and no separate root field is needed.
        this.toolbar.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and reset share the lock with invalidateAll, so hasPendingBindings turns false
            // only after a pass has taken the flags.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
