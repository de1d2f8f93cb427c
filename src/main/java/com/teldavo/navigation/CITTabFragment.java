/*
 * Builds the tab bar's view in code. A vertical LinearLayout holds a weighted content frame and a
 * TabWidget, and it is wrapped in a FragmentTabHost that swaps CITTabContainer fragments through
 * this fragment's child manager. Each tab's Bundle carries its list position, which the container
 * uses to find its TabSpecDetails through the activity. After the starting tab is selected, tab
 * changes are forwarded to the activity, and the host is handed to it.
 */
package com.teldavo.navigation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * The tab bar screen: a FragmentTabHost with one tab per TabSpecDetails, each tab's screen a
 * CITTabContainer tagged cit_tab_container_&lt;root layout name&gt;. The tabs sit at the bottom for
 * alignment 0 and at the top otherwise.
 */
public class CITTabFragment extends Fragment {

    /**
     * Must be set before onCreateView runs; a null value throws there.
     */
    private CITTabBarDetails tabBarDetails;

    public void setTabBarDetails(CITTabBarDetails tabBarDetails) {
        this.tabBarDetails = tabBarDetails;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CITActivity activity = (CITActivity) getActivity();
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout tabContent = new FrameLayout(activity);
        // The tab host finds its content frame and tab widget by these framework ids.
        tabContent.setId(android.R.id.tabcontent);
        // Height 0 with weight 1 lets the content take all the height the tab widget leaves free.
        linearLayout.addView(tabContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TabWidget tabWidget = new TabWidget(activity);
        tabWidget.setId(android.R.id.tabs);
        // The content frame already sits at index 0. Inserting the widget at 1 puts it below the
        // content for alignment 0, and inserting at 0 puts it above for any other value.
        linearLayout.addView(tabWidget, tabBarDetails.getTabBarAlignment() == 0 ? 1 : 0,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FragmentTabHost tabHost = new FragmentTabHost(activity);
        // The layout goes in before setup so that setup finds the tabs and tabcontent views by id.
        tabHost.addView(linearLayout);
        tabHost.setup(activity, getChildFragmentManager(), android.R.id.tabcontent);
        ArrayList<TabSpecDetails> listTabSpecDetails = tabBarDetails.getListTabSpecDetails();
        for (int i = 0; i < listTabSpecDetails.size(); i++) {
            Bundle bundle = new Bundle();
            // CITTabContainer.onCreate reads this index to find its spec in the activity's list.
            bundle.putInt("tab-index", i);
            TabSpecDetails tabSpecDetails = listTabSpecDetails.get(i);
            // The tag is also the tab id passed to onTabChanged; for example, a tab whose root is
            // "list" becomes "cit_tab_container_list".
            tabHost.addTab(tabHost.newTabSpec("cit_tab_container_" + tabSpecDetails.getLayoutName())
                    .setIndicator(tabSpecDetails.getTabLabel()), CITTabContainer.class, bundle);
        }
        // The starting tab is selected before the listener is set, so that first selection never
        // reaches onTabChanged.
        tabHost.setCurrentTab(getArguments().getInt("default-selected-tab-index"));
        tabHost.setOnTabChangedListener(activity::onTabChanged);
        activity.setTabHost(tabHost);
        return tabHost;
    }
}
