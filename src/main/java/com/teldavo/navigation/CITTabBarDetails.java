/*
 * A plain holder that CITTabFragment reads: each tab's position in the list becomes its
 * "tab-index" argument.
 */
package com.teldavo.navigation;

import java.util.ArrayList;

/**
 * What pushTabBar shows: the tabs, where the bar sits (0 bottom, 1 top) and the tab selected first.
 */
public class CITTabBarDetails {

    private int tabBarAlignment;
    /**
     * Starts as an empty list so tabs can be added through the getter; the setter swaps in a whole
     * new list object.
     */
    private ArrayList<TabSpecDetails> listTabSpecDetails = new ArrayList<>();
    /**
     * A zero-based index into listTabSpecDetails; for example, 1 with three tabs selects the
     * second tab.
     */
    private int defaultSelectedTab;

    public int getTabBarAlignment() {
        return tabBarAlignment;
    }

    public void setTabBarAlignment(int tabBarAlignment) {
        this.tabBarAlignment = tabBarAlignment;
    }

    public ArrayList<TabSpecDetails> getListTabSpecDetails() {
        return listTabSpecDetails;
    }

    public void setListTabSpecDetails(ArrayList<TabSpecDetails> listTabSpecDetails) {
        this.listTabSpecDetails = listTabSpecDetails;
    }

    public int getDefaultSelectedTab() {
        return defaultSelectedTab;
    }

    public void setDefaultSelectedTab(int defaultSelectedTab) {
        this.defaultSelectedTab = defaultSelectedTab;
    }
}
