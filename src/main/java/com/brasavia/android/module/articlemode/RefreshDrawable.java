/*
 * Draws the pull-to-refresh indicator as a bitmap 40 dp square, centred at the top of its bounds
 * and drawn with a paint whose colour moves through the layout's colour scheme. While the user
 * pulls, setPercent blends from the fourth scheme colour to the first. Once start is called, a
 * Handler loop advances a level every 20 ms and maps it to a point between two adjacent scheme
 * colours, until stop removes the pending task. setColorSchemeColors must supply at least four
 * colours before setPercent or start runs.
 */
package com.brasavia.android.module.articlemode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.baoyz.widget.PullRefreshLayout;
import com.maz.usasport.R;

public class RefreshDrawable extends com.baoyz.widget.RefreshDrawable {

    private static final int MAX_LEVEL = 200;
    private Paint mPaint;
    private int mLevel;
    private RectF mBounds;
    private int[] mColorSchemeColors;
    private int mTop;
    private int mHeight;
    private int mWidth;
    private int mOffsetTop;
    private boolean isRunning;
    private Handler mHandler = new Handler();
    private float mAngle;
    private Bitmap mBitmap;


    /**
     * Re-posts itself only while running, so stop ends the loop both by clearing the flag and by
     * removing any queued run. One cycle of levels 0 to 200 takes about four seconds.
     */
    private Runnable mAnimationTask = new Runnable() {
        @Override
        public void run() {
            if (isRunning()) {
                mLevel++;
                if (mLevel > MAX_LEVEL) {
                    mLevel = 0;
                }
                updateLevel(mLevel);
                invalidateSelf();
                mHandler.postDelayed(this, 20);
            }
        }
    };

    RefreshDrawable(Context context, PullRefreshLayout view) {
        super(context, view);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_list_black_24dp);
    }

    @Override
    public void setPercent(float percent) {
        mPaint.setColor(evaluate(percent, mColorSchemeColors[3], mColorSchemeColors[0]));
    }

    @Override
    public void setColorSchemeColors(int[] colorSchemeColors) {
        mColorSchemeColors = colorSchemeColors;
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        mTop += offset;
        mOffsetTop += offset;
        // The offset is capped at the layout's final offset and then scaled to degrees, so half
        // the final offset gives 180.
        if (mOffsetTop > getRefreshLayout().getFinalOffset()) {
            mAngle = getRefreshLayout().getFinalOffset();
        } else {
            mAngle = mOffsetTop;
        }
        mAngle = mAngle / getRefreshLayout().getFinalOffset() * 360;
        invalidateSelf();
    }

    @Override
    public void start() {
        isRunning = true;
        mHandler.post(mAnimationTask);
    }

    /**
     * Splits 0 to 199 into four bands of 50, and 200 is folded back to 0. Level 75 gives band 1
     * and fraction 0.5, which is halfway from colour 1 to colour 2. With four colours, band 3
     * wraps around to colour 0.
     */
    private void updateLevel(int level) {
        if (level == MAX_LEVEL) {
            level = 0;
        }
        int index = level / 50;
        int left = level % 50;
        float percent = ((float) left) / 50;
        int color = evaluate(percent, mColorSchemeColors[index], mColorSchemeColors[(index + 1) % mColorSchemeColors.length]);
        mPaint.setColor(color);
    }

    @Override
    public void stop() {
        isRunning = false;
        mHandler.removeCallbacks(mAnimationTask);
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mWidth = dp2px(40);
        mHeight = mWidth;
        // A square 40 dp wide, centred horizontally and anchored to the top edge of the bounds.
        mBounds = new RectF(
                bounds.width() / 2 - mWidth / 2,
                bounds.top,
                bounds.width() / 2 + mWidth / 2,
                bounds.top + mHeight);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        drawRing(canvas);
        canvas.restore();
    }

    private void drawRing(Canvas canvas) {
        canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mBounds, mPaint);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Interpolates each ARGB channel linearly and truncates the result, so fraction 0.5 from
     * 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F.
     */
    private int evaluate(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        return (startA + (int) (fraction * (endA - startA))) << 24 |
                (startR + (int) (fraction * (endR - startR))) << 16 |
                (startG + (int) (fraction * (endG - startG))) << 8 |
                (startB + (int) (fraction * (endB - startB)));

    }
}
