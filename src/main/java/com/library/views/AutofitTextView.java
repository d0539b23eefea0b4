/*
 * A text view that refits its size whenever its text, width or requested size changes. refitText
 * always starts from maxTextSize and steps down 1 px at a time. It applies the result through
 * super.setTextSize, so fitting never overwrites maxTextSize.
 */
package com.library.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A FontTextView that shrinks its text size, down to 8sp, until the text fits its width on one
 * line. The size it was given is the largest it uses.
 */
public class AutofitTextView extends FontTextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float maxTextSize;

    public AutofitTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Read back after super so maxTextSize is in pixels, whatever unit the caller used.
        maxTextSize = getTextSize();
        refitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout the width is 0 and refitText returns early; onSizeChanged fits
        // the text once the width is known.
        refitText(getWidth());
    }

    private void refitText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // maxTextSize is 0 while the TextView constructor is still setting the text.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        String text = getText().toString();
        float size = maxTextSize;
        paint.setTextSize(size);
        // Example: at 48 px the text measures 300 px in 200 px of space, so each pass drops 1 px
        // until it fits, near 32 px if width scales with size. At the 8sp floor the loop stops
        // even when the text is still too wide.
        while (size > minTextSize && paint.measureText(text) > available) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
