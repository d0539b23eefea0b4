/*
 * A ViewGroup holding one content child plus its own spinner, which turns an edge pull on the
 * content into a refresh. onInterceptTouchEvent watches while the child handles touches. It takes
 * the gesture once the child is at the pulled edge and the finger passes the touch slop.
 * onTouchEvent then shifts the content by translationY and decides on release. Both paths share
 * dragging, downY and refreshing.
 */
package com.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Pull to refresh around one scrolling child. With "top" the child is pulled down once it is
 * scrolled to its top, with "bottom" it is pulled up once it is scrolled to its end. Releasing
 * after a pull of 64dp or more shows a spinner at that edge and calls the listener; the spinner
 * stays until setRefreshing(false).
 */
public class SwipeRefreshLayoutBottom extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float TRIGGER_DISTANCE_DP = 64;
    /**
     * The child follows the finger at half its speed.
     */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    /**
     * This is 64dp in pixels, so 192 px at density 3. It is compared with the content's travel, so
     * at DRAG_RATE 0.5 the finger must move 384 px.
     */
    private final float triggerDistance;
    private final ProgressBar progressBar;
    private OnRefreshListener listener;
    private boolean fromBottom;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TRIGGER_DISTANCE_DP * getResources().getDisplayMetrics().density;
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * "bottom" pulls from the bottom edge; anything else from the top.
     */
    public void setTopOrBottom(String topOrBottom) {
        // The match is case-sensitive, so "Bottom" means top. requestLayout moves the spinner to
        // the new edge.
        fromBottom = "bottom".equals(topOrBottom);
        requestLayout();
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Translation is reset either way, so a refresh started by a pull shows the content back
        // in place.
        progressBar.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) {
            progressBar.bringToFront();
        }
        View content = getContent();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    private View getContent() {
        // The spinner is found by identity rather than by index, because bringToFront moves it to
        // the end of the child list. Any further children are ignored.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != progressBar) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ViewGroup's default sets only this view's own size. The children are measured below: the
        // content exactly to the padded area, the spinner at most to it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == progressBar) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == progressBar) {
                int childLeft = (left + right - child.getMeasuredWidth()) / 2;
                int childTop = fromBottom ? bottom - child.getMeasuredHeight() : top;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            } else {
                child.layout(left, top, right, bottom);
            }
        }
    }

    /**
     * How far the finger has moved in the pull direction.
     */
    private float pullDistance(MotionEvent event) {
        return fromBottom ? downY - event.getY() : event.getY() - downY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = getContent();
        // canScrollVertically(1) asks whether the content can still scroll down, and -1 whether it
        // can scroll up. While the child can scroll, downY follows every event, so a pull is
        // measured from where the child reached its edge.
        if (!isEnabled() || refreshing || content == null || content.canScrollVertically(fromBottom ? 1 : -1)) {
            downY = event.getY();
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true sends later events to onTouchEvent, which never sees this
                // gesture's ACTION_DOWN; that is why downY is kept here.
                if (pullDistance(event) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        if (!isEnabled() || refreshing || content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Reached when no child took the down event; claiming it keeps the rest of the
                // gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0 so moving back past the start never shifts the content the wrong
                // way. A 100 px finger pull moves the content 50 px.
                float pull = Math.max(0, pullDistance(event)) * DRAG_RATE;
                content.setTranslationY(fromBottom ? -pull : pull);
                return true;
            case MotionEvent.ACTION_UP:
                // Uses the release position, so pulling far and then coming back under the
                // threshold before lifting does not refresh.
                boolean trigger = pullDistance(event) * DRAG_RATE >= triggerDistance;
                dragging = false;
                content.setTranslationY(0);
                if (trigger) {
                    // Set before the listener runs, so a listener that finishes at once and calls
                    // setRefreshing(false) leaves the layout idle again.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                content.setTranslationY(0);
                return true;
        }
        return false;
    }
}
