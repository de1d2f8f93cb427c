package com.teldavo.navigation;

/**
 * What CITActivity reads from the screen that is showing.
 */
public interface IFragmentDetails {

    /**
     * The screen's "cit-screen-type" argument: left-slide-content, right-slide-content,
     * cit-tab-content, or null for a screen on the activity stack.
     */
    String getFragmentScreenType();
}
