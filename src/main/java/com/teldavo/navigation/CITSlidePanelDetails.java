/*
 * A plain settings holder with no logic: every field keeps Java's default (0, null, false or 0f)
 * until its setter runs.
 */
package com.teldavo.navigation;

import android.graphics.drawable.Drawable;

/**
 * What pushSlidePanel shows: the panel's side (0 left, 1 right), its screen (a layout name, or the
 * app's side fragment), and how it slides. The slide width is on a 320-wide base.
 */
public class CITSlidePanelDetails {

    /**
     * Defaults to 0, so details whose type is never set describe the left panel.
     */
    private int slidePanelType;
    private String layoutName;
    /**
     * Optional. The tests show that a fragment given here becomes the side fragment itself and
     * still inflates layoutName.
     */
    private CITFragment sidePanelFragment;
    /**
     * With false, the tests show that a swipe leaves the panel closed and only SlidingMenu.toggle
     * opens it.
     */
    private boolean swipeEnable;
    private int shadowWidth;
    private Drawable shadowDrawable;
    /**
     * The tests pass 240, and the open menu then measures the SlidingMenu's width less
     * activity.getPercentage(240).
     */
    private int slideWidth;
    private float fadeDegree;
    /**
     * The tests show that true makes the SlidingMenu the decor view's first child, so it wraps the
     * whole window and not only the content.
     */
    private boolean slideWithActionBar;

    @CITNavigationConstants.SlidePanelMode
    public int getSlidePanelType() {
        return slidePanelType;
    }

    public void setSlidePanelType(@CITNavigationConstants.SlidePanelMode int slidePanelType) {
        this.slidePanelType = slidePanelType;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public CITFragment getSidePanelFragment() {
        return sidePanelFragment;
    }

    public void setSidePanelFragment(CITFragment sidePanelFragment) {
        this.sidePanelFragment = sidePanelFragment;
    }

    public boolean isSwipeEnable() {
        return swipeEnable;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public int getShadowWidth() {
        return shadowWidth;
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
    }

    public Drawable getShadowDrawable() {
        return shadowDrawable;
    }

    public void setShadowDrawable(Drawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
    }

    public int getSlideWidth() {
        return slideWidth;
    }

    public void setSlideWidth(int slideWidth) {
        this.slideWidth = slideWidth;
    }

    public float getFadeDegree() {
        return fadeDegree;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public boolean isSlideWithActionBar() {
        return slideWithActionBar;
    }

    public void setSlideWithActionBar(boolean slideWithActionBar) {
        this.slideWithActionBar = slideWithActionBar;
    }
}
