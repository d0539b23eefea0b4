/*
 * Stand-in for the pull-to-refresh library's PullRefreshLayout (com.baoyz.widget, served by no
 * registry the build can use): a small working replacement. A downward pull on its child, while
 * the child is scrolled to its top, moves the child down (at half the finger's speed) and shows
 * the RefreshDrawable behind it with the pull's percent; released past getFinalOffset() it calls
 * onRefresh, then the child slides back.
 */
package com.baoyz.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PullRefreshLayout extends ViewGroup {
    private static final float DRAG_RATE = .5f;
    private static final int RETURN_MS = 300;
    private static final int[] COLORS = {0xffc93437, 0xff375bf1, 0xfff7d23e, 0xff34a350};

    private final ImageView mRefreshView;
    private final int mFinalOffset;
    private final int mTouchSlop;
    /**
     * Stays null until setRefreshDrawable is called, so a pull then moves only the child; the
     * library's layout creates a default drawable in its constructor.
     */
    private RefreshDrawable mRefreshDrawable;
    private OnRefreshListener mListener;
    private int mOffset;
    private float mDownY;
    private boolean mBeingDragged;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFinalOffset = (int) (64 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshView = new ImageView(context);
        addView(mRefreshView);
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        mRefreshDrawable = drawable;
        drawable.setColorSchemeColors(COLORS);
        mRefreshView.setImageDrawable(drawable);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public int getFinalOffset() {
        return mFinalOffset;
    }

    // The pulled child: the first one besides the refresh view.
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mRefreshView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = getPaddingTop() + (child == mRefreshView ? 0 : mOffset);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private boolean canPull() {
        View target = getTarget();
        return isEnabled() && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float pulled = (ev.getY() - mDownY) * DRAG_RATE;
                setOffset((int) Math.max(0, Math.min(pulled, 2 * mFinalOffset)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                release();
                break;
        }
        return true;
    }

    private void setOffset(int offset) {
        View target = getTarget();
        int delta = offset - mOffset;
        mOffset = offset;
        if (target != null) {
            target.offsetTopAndBottom(delta);
        }
        if (mRefreshDrawable != null) {
            mRefreshDrawable.offsetTopAndBottom(delta);
            mRefreshDrawable.setPercent(Math.min(1f, (float) offset / mFinalOffset));
        }
        invalidate();
    }

    private void release() {
        boolean refresh = mOffset > mFinalOffset;
        if (refresh) {
            if (mRefreshDrawable != null) {
                mRefreshDrawable.start();
            }
            if (mListener != null) {
                mListener.onRefresh();
            }
        }
        // The child always slides back right after onRefresh; the library's layout instead holds
        // it at the final offset while refreshing, until setRefreshing(false), a method this stub
        // does not have.
        ValueAnimator back = ValueAnimator.ofInt(mOffset, 0).setDuration(RETURN_MS);
        back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        back.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRefreshDrawable != null) {
                    mRefreshDrawable.stop();
                }
            }
        });
        back.start();
    }
}
