// Stand-in for the support library's DrawerLayout: support-v4 r7, which ActionBarSherlock 4.4 needs, has none, and later ones clash with r7.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Its first child is the content, its second the drawer, placed by its layout_gravity (left).
 * The drawer is hidden until openDrawer shows it over the content; a touch outside it closes it.
 * It opens and closes at once, with no dragging or settling, so onDrawerStateChanged is never
 * called.
 */
public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {

        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener drawerListener;
    private boolean drawerOpen;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = getDrawerView();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        drawerListener = listener;
    }

    /**
     * There is one drawer, so the gravity only says which side it is on.
     */
    public void openDrawer(int gravity) {
        View drawer = getDrawerView();
        if (drawer == null || drawerOpen) {
            return;
        }
        drawerOpen = true;
        drawer.setVisibility(VISIBLE);

        if (drawerListener != null) {
            drawerListener.onDrawerSlide(drawer, 1f);
            drawerListener.onDrawerOpened(drawer);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawer = getDrawerView();
        if (drawerOpen && drawer != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect bounds = new Rect();
            drawer.getHitRect(bounds);
            if (!bounds.contains((int) ev.getX(), (int) ev.getY())) {
                closeDrawer(drawer);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void closeDrawer(View drawer) {
        drawerOpen = false;
        drawer.setVisibility(GONE);

        if (drawerListener != null) {
            drawerListener.onDrawerSlide(drawer, 0f);
            drawerListener.onDrawerClosed(drawer);
        }
    }

    /**
     * The second child, drawn over the first.
     */
    private View getDrawerView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }
}
