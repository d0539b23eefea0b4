/*
 * A TextView that swaps in an app typeface right after construction. It picks MainApplication's
 * bold or regular FontModel according to the typeface the view was built with.
 */
package com.library.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rennotra.FontModel;
import com.rennotra.MainApplication;

/**
 * A TextView in the app's fonts: the bold font when its style is bold, else the regular one.
 * Until the fonts are set (MainApplication.regular/bold) it keeps the platform font.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        applyFont(this);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    /**
     * Runs only from the constructors, so the choice reflects the style at construction time. It
     * is package-private so FontButton can share it.
     */
    static void applyFont(TextView view) {
        Typeface current = view.getTypeface();
        FontModel font = current != null && current.isBold() ? MainApplication.bold : MainApplication.regular;
        if (font != null && font.getTypeface() != null) {
            view.setTypeface(font.getTypeface());
        }
    }
}
