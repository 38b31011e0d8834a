/* Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), written from this app's calls:
 * toggle(), toggle(boolean animate) (MenuHolder) and setTouchModeAbove(int) (HomeActivity via getSlidingMenu()).
 * A FrameLayout with a menu view behind a content view: showing the menu slides the content to the right,
 * leaving a 60dp strip of it visible; a tap on that strip closes the menu. With touch mode 1 (full screen) a swipe
 * right anywhere opens the menu, with TOUCHMODE_MARGIN only from the left edge, TOUCHMODE_NONE never. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    private static final long ANIMATION_MS = 250;

    private View menu;
    private View content;
    private boolean menuShowing;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private final int touchSlop;
    private final int behindOffset;
    private final int edgeWidth;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        behindOffset = (int) (60 * density + 0.5f);
        edgeWidth = (int) (48 * density + 0.5f);
    }

    /** The view shown behind the content when the menu is open. */
    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        addView(menu, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The view above the menu. */
    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** TOUCHMODE_MARGIN, 1 (full screen) or TOUCHMODE_NONE: where a swipe right may open the menu. */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    private void showMenu(boolean animate) {
        menuShowing = true;
        if (menu != null) {
            menu.setVisibility(VISIBLE);
        }
        moveContent(animate);
    }

    private void showContent(boolean animate) {
        menuShowing = false;
        moveContent(animate);
    }

    private float openOffset() {
        int width = getWidth();
        return width > 0 ? Math.max(0, width - behindOffset) : 0;
    }

    private void moveContent(boolean animate) {
        final boolean open = menuShowing;
        float target = open ? openOffset() : 0;
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (!menuShowing && menu != null) {
                    menu.setVisibility(INVISIBLE);
                }
            }
        };
        if (content == null) {
            done.run();
            return;
        }
        content.animate().cancel();
        if (animate && getWindowToken() != null) {
            content.animate().translationX(target).setDuration(ANIMATION_MS).withEndAction(done).start();
        } else {
            content.setTranslationX(target);
            done.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && content != null && menuShowing) {
            content.setTranslationX(openOffset());
        }
    }

    private boolean inContentStrip(float x) {
        return content != null && x >= content.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // While open, touches on the visible strip of content go to this view (to close).
                return menuShowing && inContentStrip(downX);
            case MotionEvent.ACTION_MOVE:
                return !menuShowing && isOpenSwipe(ev);
            default:
                return false;
        }
    }

    private boolean isOpenSwipe(MotionEvent ev) {
        if (touchModeAbove == TOUCHMODE_NONE || menu == null) {
            return false;
        }
        if (touchModeAbove == TOUCHMODE_MARGIN && downX > edgeWidth) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return dx > touchSlop && dx > Math.abs(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return menuShowing || (touchModeAbove != TOUCHMODE_NONE && menu != null);
            case MotionEvent.ACTION_MOVE:
                if (!menuShowing && isOpenSwipe(ev)) {
                    showMenu(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean tapOnStrip = inContentStrip(ev.getX()) && Math.abs(ev.getX() - downX) <= touchSlop;
                boolean swipeLeft = downX - ev.getX() > touchSlop;
                if (menuShowing && (tapOnStrip || swipeLeft)) {
                    showContent(true);
                } else if (!menuShowing && isOpenSwipe(ev)) {
                    showMenu(true);
                }
                return true;
            default:
                return true;
        }
    }
}
