/*
 * Scrolls one child, which may be larger than this view, in both directions. The child is measured
 * at the size its layout params ask for and laid out at the origin, and every scroll is clamped on
 * each axis to the range from 0 to child size minus view size. Public methods take and return x
 * counted from the start edge, and mirrorX converts it to the view's own scroll x; drags, flings
 * and layout work on the view's own x directly through rawScrollTo. Touches go to children until
 * the finger moves past the touch slop. After that, a one-finger drag scrolls, and a quick release
 * starts a fling on mScroller that computeScroll follows frame by frame.
 */
package com.brasavia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.brasavia.android.BrasaVia;

/**
 * A FrameLayout that scrolls its one child in both directions: it follows a one-finger drag,
 * flings through mScroller and never scrolls past the child's edges. X positions given to or read
 * from scrollTo, scroll, smoothScrollTo and getAbsScrollX count from the start edge, which is the
 * right one in a right-to-left layout. In the reader a fling tells BrasaVia where it lands, on a
 * page start while BrasaVia has paging on.
 */
public class TwoDScrollView extends FrameLayout {
    private static final int SMOOTH_SCROLL_MS = 250;

    public Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public TwoDScrollView(Context context) {
        this(context, null);
    }

    public TwoDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    // The child is as big as it asks to be; this view shows a window onto it.
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Fixed sizes are measured exactly, while MATCH_PARENT and WRAP_CONTENT, being negative,
        // are measured unbounded; margins and used space are ignored.
        child.measure(childSpec(lp.width), childSpec(lp.height));
    }

    private static int childSpec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        if (child != null) {
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // Clamps the current scroll again, so after the child shrinks the view does not stay
        // scrolled past its edge.
        rawScrollTo(getScrollX(), getScrollY());
    }

    // The child's size, taken from its layout params when they are exact: the reader resizes the
    // child and scrolls in the same step, before the next layout.
    private int childSize(boolean horizontal) {
        View child = getChildAt(0);
        if (child == null) {
            return 0;
        }
        int size = horizontal ? child.getLayoutParams().width : child.getLayoutParams().height;
        if (size >= 0) {
            return size;
        }
        return horizontal ? child.getWidth() : child.getHeight();
    }

    private int maxScrollX() {
        // Example: a child 3000 wide in a view 1000 wide gives 2000, and a child narrower than the
        // view gives 0.
        return Math.max(0, childSize(true) - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, childSize(false) - getHeight());
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    // Turns a start-edge x into this view's scroll x and back (the same mirror both ways).
    private int mirrorX(int x) {
        // Example in RTL with maxScrollX 2000: start-edge x 500 becomes scroll x 1500, and 1500
        // maps back to 500.
        return isRtl() ? maxScrollX() - x : x;
    }

    private void rawScrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
    }

    /** Scrolls to x (from the start edge) and y, kept inside the child. */
    @Override
    public void scrollTo(int x, int y) {
        // Mirrors before clamping, because the clamp works on the view's own x.
        rawScrollTo(mirrorX(x), y);
    }

    /** Stops a fling or smooth scroll and jumps to x (from the start edge) and y. */
    public void scroll(int x, int y) {
        mScroller.abortAnimation();
        scrollTo(x, y);
    }

    /** Animates to x (from the start edge) and y, kept inside the child. */
    public void smoothScrollTo(int x, int y) {
        // The target is mirrored and clamped before the animation starts, so the animation ends
        // inside the child.
        int targetX = Math.max(0, Math.min(mirrorX(x), maxScrollX()));
        int targetY = Math.max(0, Math.min(y, maxScrollY()));
        mScroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY(), SMOOTH_SCROLL_MS);
        postInvalidateOnAnimation();
    }

    /** The horizontal scroll counted from the start edge. */
    public int getAbsScrollX() {
        return mirrorX(getScrollX());
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // The scroller holds the view's own x, so nothing is mirrored here.
            rawScrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    // Takes the gesture from a child once the finger has moved past the touch slop.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                // A touch during a fling or smooth scroll is taken at once, so it reaches
                // onTouchEvent, whose ACTION_DOWN stops the animation.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent, which drags from
        // the down point recorded here, so the first drag step covers all movement since the
        // finger went down.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Created on the first event a gesture brings here and recycled when the gesture ends.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Two fingers pinch (the reader zooms); only one finger drags.
                if (ev.getPointerCount() == 1) {
                    int dx = (int) (mLastX - ev.getX());
                    int dy = (int) (mLastY - ev.getY());
                    rawScrollTo(getScrollX() + dx, getScrollY() + dy);
                    // Subtracting only the whole pixels moved keeps the fraction: going from 100.0
                    // to 97.6 gives dx 2, mLastX becomes 98.0, and the remaining 0.4 counts on the
                    // next move.
                    mLastX -= dx;
                    mLastY -= dy;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays.
                int stays = ev.getActionIndex() == 0 ? 1 : 0;
                // Example: if pointer 0 lifts, pointer 1 takes over; otherwise pointer 0 does.
                mLastX = ev.getX(stays);
                mLastY = ev.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second, capped at the system maximum, and one axis
                // above the minimum is enough to start a fling.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityX) > mMinFlingVelocity || Math.abs(velocityY) > mMinFlingVelocity) {
                    // Negated because a finger moving right means scrolling toward a smaller x.
                    fling(-velocityX, -velocityY);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Always consumes the event, so this view keeps receiving the gesture even where no child
        // takes the down event.
        return true;
    }

    private void fling(int velocityX, int velocityY) {
        mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, maxScrollX(), 0, maxScrollY());
        if (getContext() instanceof BrasaVia) {
            BrasaVia reader = (BrasaVia) getContext();
            // landsAt is in start-edge x, the form nearestPageStart and the reader use; setFinalX
            // gets it mirrored back.
            int landsAt = mirrorX(mScroller.getFinalX());
            if (reader.pagingEnabled) {
                landsAt = nearestPageStart(reader, landsAt);
                mScroller.setFinalX(mirrorX(landsAt));
            }
            reader.fling(landsAt, mScroller.getDuration());
        }
        postInvalidateOnAnimation();
    }

    // Pages start at slot 0 and, with two pages shown, at the odd slots after it (the first page
    // stands alone, then come spreads), as BrasaVia.scrollToPageId places them.
    private int nearestPageStart(BrasaVia reader, int x) {
        float slot = reader.slotWidth * reader.actualScale;
        if (slot <= 0) {
            // With no slot size there is nothing to snap to, so x comes back unchanged.
            return x;
        }
        int pages = Math.max(1, reader.numberPagesToShow);
        float at = x / slot;
        // Example with a slot of 400 pixels and two pages: x 1500 gives at 3.75, lower 1 + 2 ×
        // floor(1.375) = 3 and upper 5, so the nearer start is 3, returned as 1200 and capped at
        // maxScrollX. With one page, this rounds to the nearest slot.
        float lower = at < 1 ? (float) Math.floor(at) : 1 + pages * (float) Math.floor((at - 1) / pages);
        float upper = lower < 1 ? 1 : lower + pages;
        float start = at - lower <= upper - at ? lower : upper;
        return Math.max(0, Math.min(Math.round(start * slot), maxScrollX()));
    }
}
