/*
 * Holds one bottom-sheet row: an icon, its label and a click listener, all fixed at construction
 * and read through getters. getD returns the icon.
 */
package com.brasavia.android.model;

import android.graphics.drawable.Drawable;
import android.view.View;

public class BottomSheetItem {
    private Drawable icon;

    private String text;

    private View.OnClickListener onClick;

    public BottomSheetItem(Drawable icon, String text, View.OnClickListener onClick) {
        this.icon = icon;
        this.text = text;
        this.onClick = onClick;
    }

    public Drawable getD() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }
}
