/*
 * A Button that takes the app font when built from layout XML, bold or regular according to its
 * textStyle, through FontTextView.applyFont.
 */
package com.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app's fonts, chosen as for FontTextView.
 */
public class FontButton extends Button {

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontTextView.applyFont(this);
    }
}
