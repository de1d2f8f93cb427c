/*
 * Robolectric tests of the tab bar. Each test builds a TabActivity that records the tab id passed
 * to onTabChanged, and pushes a three-tab bar whose roots are home, list and detail. It then
 * pushes inside tabs and switches tabs through the activity's FragmentTabHost. The checks are the
 * screen the activity reports as current and the entry count of each tab's own child stack. The
 * tests cover the bar's placement and tags, tab stacks that survive switching, back popping the
 * tab before the activity, and root changes on visible and hidden tabs.
 */
package com.teldavo.navigation;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import teldavo.citnavigationlib.R;

import static com.teldavo.navigation.CITActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The tab bar and each tab's own stack. */
@RunWith(RobolectricTestRunner.class)
public class CITTabBarTest {

    public static class TabActivity extends CITActivity {
        /**
         * Holds the last tab id received; the first selection made while building the bar does not
         * reach the listener.
         */
        String changedTo;

        @Override
        public void onTabChanged(String tabId) {
            changedTo = tabId;
        }
    }

    private TabActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
    }

    /** Three tabs whose roots are home, list and detail. */
    private static CITTabBarDetails tabBar(int alignment, int defaultTab) {
        // Each tab uses its root's layout name as its label.
        CITTabBarDetails details = new CITTabBarDetails();
        details.setTabBarAlignment(alignment);
        details.setDefaultSelectedTab(defaultTab);
        for (String root : new String[]{"home", "list", "detail"}) {
            TabSpecDetails tab = new TabSpecDetails();
            tab.setLayoutName(root);
            tab.setTabLabel(root);
            details.getListTabSpecDetails().add(tab);
        }
        return details;
    }

    private void pushInsideTab(String name, String prevName, boolean addToStack) {
        // Arguments are name, own fragment, arguments Bundle, previous screen name and whether to
        // keep it on the stack.
        activity.pushInsideTab(name, null, null, prevName, addToStack);
        idle();
    }

    private void selectTab(int index) {
        // Selecting through the host fires onTabChanged and shows that tab's container.
        activity.getTabHost().setCurrentTab(index);
        idle();
    }

    private String current() {
        return ((CITFragment) activity.getCurrentFragment()).getFragmentLayoutName();
    }

    private int tabStackCount(int index) {
        // The count is read through the child manager that CITTabContainer stored, so that tab's
        // container must already exist.
        return activity.getListTabSpec().get(index).getChildFragmentManager().getBackStackEntryCount();
    }

    private int tabsPosition() {
        View tabs = activity.findViewById(android.R.id.tabs);
        // Index 1 means the tabs sit below the content, and 0 means they sit above it.
        return ((ViewGroup) tabs.getParent()).indexOfChild(tabs);
    }

    @Test
    public void pushTabBarShowsTheDefaultTabAtTheBottomOrTopAndButPopIfLoadedGoesBackToIt() {
        activity.pushTabBar(tabBar(0, 1), null, true);
        idle();
        assertEquals(1, activity.getTabHost().getCurrentTab());
        // Default tab 1 shows list, whose root registers as the current fragment with type
        // "cit-tab-content".
        assertEquals("list", current());
        assertEquals("cit-tab-content", ((CITFragment) activity.getCurrentFragment()).getFragmentScreenType());
        assertEquals("cit_tab_container_list", activity.getTabContainer(1).getTag());
        assertEquals(1, tabsPosition());

        CITTabBarDetails top = tabBar(1, 0);
        // The tag assertion below shows that a top-aligned bar is tagged "top_tabbar" and a bottom
        // one "bottom_tabbar".
        activity.pushTabBarButPopIfLoaded(top, "bottom_tabbar", true);
        idle();
        assertEquals("top_tabbar", activity.getSupportFragmentManager().findFragmentById(R.id.cit_activity_framecontent).getTag());
        assertEquals("home", current());
        assertEquals(0, tabsPosition());

        // A bottom bar is already loaded, so the activity pops back to it instead of adding a new
        // one, leaving one entry.
        activity.pushTabBarButPopIfLoaded(tabBar(0, 1), null, true);
        idle();
        assertEquals("bottom_tabbar", activity.getSupportFragmentManager().findFragmentById(R.id.cit_activity_framecontent).getTag());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // After clearing the stack, a bar pushed without keeping is the only screen, so back
        // finishes.
        activity.pop();
        activity.pushTabBar(tabBar(0, 0), null, false);
        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushInsideTabStacksOrReplacesTheTopAndBackPopsTheTabFirst() {
        activity.push("home", null, null, null, true);
        activity.pushTabBar(tabBar(0, 1), "home", true);
        idle();
        pushInsideTab("detail", "list", true);
        // detail and home each add an entry to tab 1's stack, on top of its entry-less root.
        pushInsideTab("home", "detail", true);
        assertEquals(2, tabStackCount(1));
        // A push that is not kept replaces home, so the count stays at 2.
        pushInsideTab("right_menu", "detail", false);
        assertEquals(2, tabStackCount(1));
        assertEquals("right_menu", current());

        // Back pops the tab's own stack first: right_menu goes to detail, then detail goes to
        // list, leaving 0 entries.
        activity.onBackPressed();
        assertEquals("detail", current());
        activity.onBackPressed();
        assertEquals("list", current());
        assertEquals(0, tabStackCount(1));
        // With the tab at its root, back leaves the bar for the activity's home screen, and one
        // activity entry remains.
        activity.onBackPressed();
        idle();
        assertEquals("home", current());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pushInsideTabButPopIfLoadedPushesInTheTabOrPopsBackToTheActivitysScreen() {
        activity.push("home", null, null, null, true);
        activity.pushTabBar(tabBar(0, 1), "home", true);
        idle();
        // detail is not loaded anywhere, so it is pushed inside tab 1.
        activity.pushInsideTabButPopIfLoaded("detail", null, null, "list", true, true);
        idle();
        assertEquals("detail", current());
        assertEquals(1, tabStackCount(1));

        // home is loaded on the activity's stack, so the activity pops back to it and leaves the
        // tab bar.
        activity.pushInsideTabButPopIfLoaded("home", null, null, "detail", true, true);
        idle();
        assertEquals("home", current());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void switchingTabsKeepsEachTabsStack() {
        activity.pushTabBar(tabBar(0, 0), null, true);
        idle();
        pushInsideTab("list", "home", true);
        pushInsideTab("detail", "list", true);
        selectTab(1);
        // The tab id is the container's tag.
        assertEquals("cit_tab_container_list", activity.changedTo);
        assertEquals("list", current());
        pushInsideTab("home", "list", true);

        // Tab 0 kept its two entries while hidden, and tab 1 kept its one.
        selectTab(0);
        assertEquals("detail", current());
        assertEquals(2, tabStackCount(0));
        assertEquals(1, tabStackCount(1));
        activity.onBackPressed();
        assertEquals("list", current());
    }

    @Test
    public void popRootViewControllerReturnsTheVisibleTabAtOnceAndAHiddenTabWhenShown() {
        activity.pushTabBar(tabBar(0, 0), null, true);
        idle();
        pushInsideTab("list", "home", true);
        pushInsideTab("detail", "list", true);
        // On the visible tab, the pop to root takes effect at once, without idle.
        activity.popRootViewController(0);
        assertEquals("home", current());
        assertEquals(0, tabStackCount(0));

        pushInsideTab("list", "home", true);
        selectTab(1);
        // Tab 0 is hidden, so its one entry stays until the tab is shown and
        // CITTabContainer.onResume applies the queued pop.
        activity.popRootViewController(0);
        assertEquals(1, tabStackCount(0));
        selectTab(0);
        assertEquals("home", current());
        assertEquals(0, tabStackCount(0));
        // A tab already at its root leaves the activity's own stack of one entry untouched.
        activity.popRootViewController(0);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void changeRootViewControllerGivesTheVisibleTabANewRootAtOnceAndAHiddenTabWhenShown() {
        activity.pushTabBar(tabBar(0, 0), null, true);
        idle();
        selectTab(1);
        pushInsideTab("detail", "list", true);
        // The visible tab 1 gets home as its new root, and its stack is cleared.
        activity.changeRootViewController(1, null, "home");
        idle();
        assertEquals("home", current());
        assertEquals(0, tabStackCount(1));

        CITFragment own = new CITFragment();
        // Tab 0 is hidden, so the new root waits and is shown only when tab 0 is selected.
        activity.changeRootViewController(0, own, "detail");
        selectTab(0);
        assertSame(own, activity.getCurrentFragment());
        assertEquals("detail", current());
        FragmentManager tabStack = activity.getListTabSpec().get(0).getChildFragmentManager();
        // The new root replaced the old one, so home no longer exists in tab 0's manager.
        assertTrue(tabStack.findFragmentByTag("home") == null);
    }
}
