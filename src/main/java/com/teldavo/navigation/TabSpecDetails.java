/*
 * A plain holder for one tab. layoutName is both the root's fragment tag and the suffix of the
 * tab's tag, and childFragmentManager stays null until the tab's CITTabContainer has been created.
 */
package com.teldavo.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * One tab: its root screen (a layout name, and the app's fragment if it gives one), the label on
 * its button, and the FragmentManager of its container, which holds the tab's own stack.
 */
public class TabSpecDetails {

    private String layoutName;
    /**
     * When null, CITTabContainer shows a plain CITFragment that inflates layoutName.
     */
    private Fragment fragment;
    private String tabLabel;
    /**
     * Written by CITTabContainer.onCreate; pushes inside the tab, and the tests' stack counts, go
     * through this manager.
     */
    private FragmentManager childFragmentManager;

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getTabLabel() {
        return tabLabel;
    }

    public void setTabLabel(String tabLabel) {
        this.tabLabel = tabLabel;
    }

    public FragmentManager getChildFragmentManager() {
        return childFragmentManager;
    }

    public void setChildFragmentManager(FragmentManager childFragmentManager) {
        this.childFragmentManager = childFragmentManager;
    }
}
