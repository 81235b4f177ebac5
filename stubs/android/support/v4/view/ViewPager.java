// Stand-in for the Android support library's ViewPager: pages side by side, one screen wide,
// scrolled to the current one; a horizontal drag or fling moves to the next/previous page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private PagerAdapter adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private PageTransformer pageTransformer;
    // Position -> object from the adapter's instantiateItem, for the pages kept.
    private final SparseArray<Object> pages = new SparseArray<>();

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < pages.size(); i++) {
                this.adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
            }
            pages.clear();
            // as in the library, a replaced adapter starts the pager again at its first page
            currentItem = 0;
        }
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public void setCurrentItem(int item) {
        int count = adapter == null ? 0 : adapter.getCount();
        currentItem = Math.max(0, Math.min(item, count - 1));
        populate();
        // The jump is instant in this stub, while the library's setCurrentItem(int) animates the
        // scroll once the pager has been laid out.
        scrollTo(currentItem * getWidth(), 0);
        transformPages();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    /**
     * The reverseDrawingOrder argument is ignored, so children draw in the order they were added;
     * the library uses it to draw pages in reverse.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        pageTransformer = transformer;
        transformPages();
    }

    // Keeps the pages within offscreenPageLimit of the current one and drops the others.
    private void populate() {
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(adapter.getCount() - 1, currentItem + offscreenPageLimit);
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            if (position < first || position > last) {
                adapter.destroyItem(this, position, pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (pages.indexOfKey(position) < 0) {
                pages.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    // The page position of a child view, or -1.
    private int positionOf(View child) {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter.isViewFromObject(child, pages.valueAt(i))) {
                return pages.keyAt(i);
            }
        }
        return -1;
    }

    private void transformPages() {
        int width = getWidth();
        if (pageTransformer == null || width == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            pageTransformer.transformPage(child, (child.getLeft() - getScrollX()) / (float) width);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = positionOf(child) * width;
            child.layout(left, 0, left + width, b - t);
        }
        if (!dragging) {
            scrollTo(currentItem * width, 0);
        }
        transformPages();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackTouch(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackTouch(event);
        if (dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int width = getWidth();
            float offset = currentItem * width - (event.getX() - downX);
            offset = Math.max(0, Math.min(offset, (adapter.getCount() - 1) * width));
            scrollTo((int) offset, 0);
            transformPages();
        }
        return true;
    }

    // Shared by intercept and touch handling: starts a drag past the touch slop and settles on
    // the next, previous or same page when the finger lifts.
    private void trackTouch(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                if (!dragging && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel settles here just like a lift and can turn the page, while the library's
            // cancel returns to the current page.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    float distance = event.getX() - downX;
                    int target = currentItem;
                    // A fast flick alone turns the page here, while the library also wants a
                    // minimum fling distance; the direction comes from the sign of the drag
                    // distance, not from the velocity as in the library.
                    if (Math.abs(distance) > getWidth() / 2f || Math.abs(velocity) > minFlingVelocity) {
                        target = distance < 0 ? currentItem + 1 : currentItem - 1;
                    }
                    dragging = false;
                    setCurrentItem(target);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
    }
}
