/*
 * Stand-in for the SlidingMenu library, which no registry here serves. It is written from
 * CITActivity's calls only: attached to an activity, it takes the activity's content (or the whole
 * window's) under it, holds a left, a right or both menu views, and opens and closes them at once,
 * by toggle or by a horizontal swipe when the touch mode allows. It does not animate.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lays out the content at full width and each menu at the width minus the behind offset, and
 * shifts the content by that menu width away from whichever menu is open; show() is the only place
 * that changes the open menu, sets the menus' visibility and calls the listeners.
 */
public class SlidingMenu extends ViewGroup {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout content;
    private final int touchSlop;
    private View menu;
    private View secondaryMenu;
    private View openMenu;
    private int mode = LEFT;
    private int touchModeAbove;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float downX;
    private boolean swiped;
    private OnOpenedListener onOpenedListener;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT) or the window's (SLIDING_WINDOW) under this
     * menu. Attaching a menu that is already attached throws, as the library does.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null)
            throw new IllegalStateException("This SlidingMenu is already attached");
        ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            content.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * LEFT and RIGHT say on which side the menu lies; LEFT_RIGHT adds the secondary menu on the right.
     */
    public void setMode(int mode) {
        this.mode = mode;
        show(null);
        if (mode != LEFT_RIGHT && secondaryMenu != null) {
            removeView(secondaryMenu);
            secondaryMenu = null;
        }
    }

    public void setMenu(View view) {
        menu = replaceMenu(menu, view);
    }

    public void setSecondaryMenu(View view) {
        secondaryMenu = replaceMenu(secondaryMenu, view);
    }

    private View replaceMenu(View oldMenu, View newMenu) {
        show(null);
        if (oldMenu != null)
            removeView(oldMenu);
        newMenu.setVisibility(INVISIBLE);
        // Menus lie behind the content.
        addView(newMenu, 0);
        return newMenu;
    }

    private View leftMenu() {
        return mode == RIGHT ? null : menu;
    }

    private View rightMenu() {
        return mode == RIGHT ? menu : secondaryMenu;
    }

    public boolean isMenuShowing() {
        return openMenu != null && openMenu == menu;
    }

    public boolean isSecondaryMenuShowing() {
        return openMenu != null && openMenu == secondaryMenu;
    }

    /**
     * Closes the menu that is open, or opens the menu when none is.
     */
    public void toggle(boolean animate) {
        // The animate argument is ignored and the menu opens or closes at once, unlike the
        // library, where passing true slides it.
        show(openMenu == null ? menu : null);
    }

    private void show(View target) {
        boolean wasOpen = isMenuShowing();
        openMenu = target;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != content)
                child.setVisibility(child == target ? VISIBLE : INVISIBLE);
        }
        requestLayout();
        invalidate();
        boolean isOpen = isMenuShowing();
        if (!wasOpen && isOpen && onOpenedListener != null)
            onOpenedListener.onOpened();
        if (wasOpen && !isOpen && onClosedListener != null)
            onClosedListener.onClosed();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /**
     * How much of the content stays uncovered, in pixels, while a menu is open.
     */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
    }

    public void setShadowDrawable(Drawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
    }

    // Menus open at once here, so there is no half-open menu to fade.
    public void setFadeEnabled(boolean fadeEnabled) {
    }

    public void setFadeDegree(float fadeDegree) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child == content ? width : Math.max(0, width - behindOffset);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int menuWidth = Math.max(0, width - behindOffset);
        int shift = openMenu == null ? 0 : openMenu == leftMenu() ? menuWidth : -menuWidth;
        content.layout(shift, 0, shift + width, height);
        if (leftMenu() != null)
            leftMenu().layout(0, 0, menuWidth, height);
        if (rightMenu() != null)
            rightMenu().layout(width - menuWidth, 0, width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (openMenu == null || shadowDrawable == null)
            return;
        // The shadow lies on the menu's side of the content's edge.
        int left = openMenu == leftMenu() ? content.getLeft() - shadowWidth : content.getRight();
        shadowDrawable.setBounds(left, 0, left + shadowWidth, getHeight());
        shadowDrawable.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipe(event) || (touchModeAbove == TOUCHMODE_FULLSCREEN && event.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    /**
     * A horizontal drag past the touch slop closes the open menu when it drags toward it, or opens
     * the menu on the side it uncovers; only in TOUCHMODE_FULLSCREEN.
     */
    private boolean swipe(MotionEvent event) {
        if (touchModeAbove != TOUCHMODE_FULLSCREEN)
            return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            swiped = false;
            return false;
        }
        float dx = event.getX() - downX;
        if (swiped || event.getActionMasked() != MotionEvent.ACTION_MOVE || Math.abs(dx) < touchSlop)
            return swiped;
        swiped = true;
        View opening = dx > 0 ? leftMenu() : rightMenu();
        View closing = dx > 0 ? rightMenu() : leftMenu();
        if (openMenu == null)
            show(opening);
        else if (openMenu == closing)
            show(null);
        return true;
    }
}
