// Stand-in for the Android support library's DrawerLayout: a FrameLayout whose child with
// layout_gravity start is the drawer, hidden when closed and shown over the content when open.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer(Gravity.START);
        if (drawer != null) {
            drawer.setVisibility(View.GONE);
            // Taps on the open drawer stay off the content beneath it.
            drawer.setClickable(true);
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        // With no child on that side this stub just returns, while the library's openDrawer and
        // closeDrawer throw IllegalArgumentException.
        if (drawer == null || drawer.getVisibility() == View.VISIBLE) {
            return;
        }
        drawer.bringToFront();
        drawer.setVisibility(View.VISIBLE);
        // The drawer appears at once, with no slide: listeners get one onDrawerSlide of 1 and then
        // onDrawerOpened, and onDrawerStateChanged is never called, unlike the library.
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawer, 1f);
            listener.onDrawerOpened(drawer);
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null || drawer.getVisibility() != View.VISIBLE) {
            return;
        }
        drawer.setVisibility(View.GONE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawer, 0f);
            listener.onDrawerClosed(drawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((Gravity.getAbsoluteGravity(childGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == side) {
                return child;
            }
        }
        return null;
    }
}
