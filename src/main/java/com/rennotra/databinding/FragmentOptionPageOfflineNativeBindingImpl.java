/*
 * Concrete binding for the offline options page: in one pass over the inflated tree it finds the
 * root ScrollView and the twelve views named in the id map, then hands them to the parent
 * constructor. The layout declares no variables or observed fields. The invalidateAll,
 * hasPendingBindings and executeBindings cycle therefore only sets and clears one flag and writes
 * nothing to the views.
 */
package com.rennotra.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.rennotra.R;

public class FragmentOptionPageOfflineNativeBindingImpl extends FragmentOptionPageOfflineNativeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is kept for the root, so the
        // ids use slots 1 through 12.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.networkSettingsContainer, 1);
        sViewsWithIds.put(R.id.networkTitle, 2);
        sViewsWithIds.put(R.id.networkContainerRuleLine, 3);
        sViewsWithIds.put(R.id.wifiSetting, 4);
        sViewsWithIds.put(R.id.edgeSetting, 5);
        sViewsWithIds.put(R.id.mobileSetting, 6);
        sViewsWithIds.put(R.id.currentModeDescription, 7);
        sViewsWithIds.put(R.id.numberOfEditionsToStoreContainer, 8);
        sViewsWithIds.put(R.id.numberEditionsToStoreSpinner, 9);
        sViewsWithIds.put(R.id.numberEditionsToStoreText, 10);
        sViewsWithIds.put(R.id.saveAndCloseContainer, 11);
        sViewsWithIds.put(R.id.optionPageOkButton, 12);
    }
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public FragmentOptionPageOfflineNativeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 13 is the root slot plus the twelve mapped ids; mapBindings walks root and
        // stores each view it finds at its mapped slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentOptionPageOfflineNativeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order: currentModeDescription is
        // the first view parameter but was mapped to slot 7, so it reads bindings[7].
        super(bindingComponent, root, 0
            , (com.library.views.FontTextView) bindings[7]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.ImageButton) bindings[6]
            , (android.view.View) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (com.library.views.FontTextView) bindings[2]
            , (android.widget.Spinner) bindings[9]
            , (com.library.views.FontTextView) bindings[10]
            , (android.widget.LinearLayout) bindings[8]
            , (com.library.views.FontButton) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ImageButton) bindings[4]
            );
        // Slot 0 holds the root, which this layout makes a ScrollView; the root has no entry in
        // the id map and no public field.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // Links the root view back to this binding so the binding can later be looked up from the
        // view.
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
            // Any set bit counts as pending, including the all-ones starting value and the single
            // bit from invalidateAll.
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
        // The local field count passed to super is 0, so there are no observed fields and a change
        // is never reported.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and reset under the same lock as invalidateAll. An invalidation that
            // arrives after the reset sets the flag again and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
