package com.teldavo.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import teldavo.citnavigationlib.R;

import java.util.ArrayList;

public class CITActivity extends AppCompatActivity implements INavigationCIT {



    /**
     * The screen last reported through setCurrentFragment; its screen type decides whether back
     * and pop go to a tab's stack, and push names its back-stack entry after its layout name. It
     * is null until setCurrentFragment is first called.
     */
    private Fragment currentFragment;
    private Fragment leftSideFragment;
    private Fragment rightSideFragment;
    private FragmentTabHost fragmentTabHost;
    /**
     * Set by pushTabBar and pushTabBarButPopIfLoaded; while it is null or empty, the tab methods
     * return without acting.
     */
    private ArrayList<TabSpecDetails> listTabSpec;
    /**
     * Last manager chosen by getFragmentManagerCIT or stored by setFragmentManagerCIT; it is
     * returned as is when the visible tab cannot supply its own manager.
     */
    private FragmentManager tabFragmentManager;
    /**
     * Created by the first pushSlidePanel call and reused by every later one.
     */
    private SlidingMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The frame gets its id here because push and pushTabBar replace fragments into
        // cit_activity_framecontent; without it their transactions would have no container.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.setId(R.id.cit_activity_framecontent);
        setContentView(frameLayout);
    }

    /**
     * Public, static and mutable, so changing it alters getPercentage for every instance; slide
     * widths are given on this 320-wide scale.
     */
    public static int BASE_WIDTH = 320;

    /**
     * Turns a slide width on the BASE_WIDTH scale into the pixels of screen left uncovered, which
     * pushSlidePanel passes as the menu's behind offset. For 260 on a 1080-pixel-wide display:
     * (320 - 260) * 1080 / 320 = 64800 / 320 = 202 after integer division. A value above 320 gives
     * a negative result.
     */
    public int getPercentage(int value) {
        value = BASE_WIDTH - value;
        int width;
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize exists from API 13; older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // deprecated
        }
        return (value * width) / BASE_WIDTH;
    }

    /**
     * Panel type 0 builds a left panel and type 1 a right panel. Any other type attaches the menu
     * but gives it no content view. An existing SlidingMenu is reused and reconfigured on every
     * call, and stays attached where it first was.
     */
    public void pushSlidePanel(CITSlidePanelDetails citSlidePanelDetails) {
        if (menu == null)
            menu = new SlidingMenu(this);

        // With swipe enabled a drag anywhere on the screen opens the panel; otherwise touches
        // never open it and only code such as toggle does.
        menu.setTouchModeAbove(citSlidePanelDetails.isSwipeEnable() ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
        menu.setFadeEnabled(true);
        menu.setShadowWidth(citSlidePanelDetails.getShadowWidth());
        menu.setShadowDrawable(citSlidePanelDetails.getShadowDrawable());
        menu.setBehindOffset(getPercentage(citSlidePanelDetails.getSlideWidth()));
        menu.setFadeDegree(citSlidePanelDetails.getFadeDegree());
        if (menu.getParent() == null)
            menu.attachToActivity(this, citSlidePanelDetails.isSlideWithActionBar() ? SlidingMenu.SLIDING_WINDOW : SlidingMenu.SLIDING_CONTENT);


        // A fresh frame is built on each call and given the panel id so the container fragment
        // below can be placed into it by id.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        frameLayout.setBackgroundColor(Color.WHITE);

        if (citSlidePanelDetails.getSlidePanelType() == 0) {
            frameLayout.setId(R.id.cit_left_slide_view);
            menu.setMode(SlidingMenu.LEFT);
            menu.setMenu(frameLayout);
            // Only the left branch wires the open and close hooks; the right branch clears them,
            // so a right-only panel leaves onLeftMenuOpened and onLeftMenuClosed uncalled.
            menu.setOnOpenedListener(this::onLeftMenuOpened);
            menu.setOnClosedListener(this::onLeftMenuClosed);
            Bundle bundleLeftSide = new Bundle();
            bundleLeftSide.putString("cit-screen-type", "left-slide-content");
            bundleLeftSide.putString("layout_name", citSlidePanelDetails.getLayoutName());
            // The container keeps the custom fragment and the details object, so later
            // pushInsideSlidePanel calls can hand the same details to each screen they load.
            CITLeftSlideContainer citLeftSlideContainer = new CITLeftSlideContainer();
            citLeftSlideContainer.setCustomLeftSlideFragment(citSlidePanelDetails.getSidePanelFragment());
            citLeftSlideContainer.setLeftSlidePanelDetails(citSlidePanelDetails);
            citLeftSlideContainer.setArguments(bundleLeftSide);
            // The fixed tag is how popSlidePanelScreen, pushInsideSlidePanel and
            // getLeftSliderContainer find this container; replace drops any container from an
            // earlier call.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.cit_left_slide_view, citLeftSlideContainer, "cit_slide_left_container")
                    .commit();
        }

        if (citSlidePanelDetails.getSlidePanelType() == 1) {

            frameLayout.setId(R.id.cit_right_slide_view);
            menu.setMode(SlidingMenu.RIGHT);
            menu.setMenu(frameLayout);
            menu.setOnOpenedListener(null);
            menu.setOnClosedListener(null);

            Bundle bundleRightSide = new Bundle();
            bundleRightSide.putString("cit-screen-type", "right-slide-content");
            bundleRightSide.putString("layout_name", citSlidePanelDetails.getLayoutName());
            CITRightSlideContainer citRightSlideContainer = new CITRightSlideContainer();
            citRightSlideContainer.setCustomRightSlideFragment(citSlidePanelDetails.getSidePanelFragment());
            citRightSlideContainer.setRightSlidePanelDetails(citSlidePanelDetails);
            citRightSlideContainer.setArguments(bundleRightSide);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.cit_right_slide_view, citRightSlideContainer, "cit_slide_right_container")
                    .commit();
        }

    }

    /**
     * Shows both panels at once. Touch mode, shadow, offset, fade and attach mode all come from
     * the left details; from the right details only the layout name, custom fragment and details
     * object are used. Unlike the one-panel form it does not call setFadeEnabled.
     */
    public void pushSlidePanel(CITSlidePanelDetails leftSlidePanelDetails, CITSlidePanelDetails rightSlidePanelDetails) {
        if (menu == null)
            menu = new SlidingMenu(this);

        menu.setTouchModeAbove(leftSlidePanelDetails.isSwipeEnable() ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);

        menu.setShadowWidth(leftSlidePanelDetails.getShadowWidth());
        menu.setShadowDrawable(leftSlidePanelDetails.getShadowDrawable());
        menu.setBehindOffset(getPercentage(leftSlidePanelDetails.getSlideWidth()));
        menu.setFadeDegree(leftSlidePanelDetails.getFadeDegree());
        if (menu.getParent() == null)
            menu.attachToActivity(this, leftSlidePanelDetails.isSlideWithActionBar() ? SlidingMenu.SLIDING_WINDOW : SlidingMenu.SLIDING_CONTENT);


        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.setId(R.id.cit_left_slide_view);
        // LEFT_RIGHT mode makes setMenu the left panel and setSecondaryMenu the right one.
        menu.setMode(SlidingMenu.LEFT_RIGHT);
        menu.setMenu(frameLayout);
        menu.setOnOpenedListener(this::onLeftMenuOpened);
        menu.setOnClosedListener(this::onLeftMenuClosed);

        Bundle bundleLeftSide = new Bundle();
        bundleLeftSide.putString("cit-screen-type", "left-slide-content");
        bundleLeftSide.putString("layout_name", leftSlidePanelDetails.getLayoutName());
        CITLeftSlideContainer citLeftSlideContainer = new CITLeftSlideContainer();
        citLeftSlideContainer.setCustomLeftSlideFragment(leftSlidePanelDetails.getSidePanelFragment());
        citLeftSlideContainer.setLeftSlidePanelDetails(leftSlidePanelDetails);
        citLeftSlideContainer.setArguments(bundleLeftSide);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.cit_left_slide_view, citLeftSlideContainer, "cit_slide_left_container")
                .commit();


        // A view can have only one parent, so the right panel needs its own frame with its own id.
        frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.setId(R.id.cit_right_slide_view);
        menu.setSecondaryMenu(frameLayout);

        Bundle bundleRightSide = new Bundle();
        bundleRightSide.putString("cit-screen-type", "right-slide-content");
        bundleRightSide.putString("layout_name", rightSlidePanelDetails.getLayoutName());
        CITRightSlideContainer citRightSlideContainer = new CITRightSlideContainer();
        citRightSlideContainer.setCustomRightSlideFragment(rightSlidePanelDetails.getSidePanelFragment());
        citRightSlideContainer.setRightSlidePanelDetails(rightSlidePanelDetails);
        citRightSlideContainer.setArguments(bundleRightSide);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.cit_right_slide_view, citRightSlideContainer, "cit_slide_right_container")
                .commit();

    }

    // clears the whole stack inside the left or right slide panel
    public void popSlidePanelScreen(@CITNavigationConstants.SlidePanelMode int slidePanelMode, String name) {


        // Any mode other than 0 is treated as the right panel. The container found by tag is cast
        // to CITFragment, and nothing happens when pushSlidePanel has not created it yet.
        if (slidePanelMode == 0) {
            CITFragment citFragment = (CITFragment) getSupportFragmentManager().findFragmentByTag("cit_slide_left_container");

            if (citFragment != null) {
                citFragment.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            CITFragment citFragment = (CITFragment) getSupportFragmentManager().findFragmentByTag("cit_slide_right_container");

            if (citFragment != null) {
                citFragment.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

        }


    }

    /**
     * Empty hook that SlidingMenu calls when the left panel opens, wired up by pushSlidePanel;
     * subclasses can override it.
     */
    public void onLeftMenuOpened() {

    }

    /**
     * Empty hook for the left panel closing, wired up alongside onLeftMenuOpened.
     */
    public void onLeftMenuClosed() {

    }

    /**
     * Loads a screen into the chosen side panel through the container's child manager, so the
     * panel's history stays apart from the activity's. Nothing happens if that panel's container
     * has not been pushed yet.
     */
    public void pushInsideSlidePanel(@CITNavigationConstants.SlidePanelMode int slidePanelMode, @NonNull String layoutname, @Nullable CITFragment fragment, @Nullable Bundle bundleArguments, @Nullable String prevFragmentTag, boolean addToStack) {
        CITFragment slideContainer = (CITFragment) getSupportFragmentManager().findFragmentByTag(0 == slidePanelMode ? "cit_slide_left_container" : "cit_slide_right_container");

        if (slideContainer != null) {

            FragmentManager childFragmentManager = slideContainer.getChildFragmentManager();
            if (fragment == null)
                fragment = new CITFragment();
            // Each screen inherits the panel details that pushSlidePanel gave the container.
            if (0 == slidePanelMode)
                fragment.setLeftSlidePanelDetails(slideContainer.getLeftSlidePanelDetails());
            else
                fragment.setRightSlidePanelDetails(slideContainer.getRightSlidePanelDetails());


            // Arguments are chosen in order: the bundle passed in, then the fragment's own
            // arguments, then a new bundle; the screen type and layout name are written into
            // whichever is used.
            if (bundleArguments == null && fragment.getArguments() != null)
                bundleArguments = fragment.getArguments();
            else if (bundleArguments == null)
                bundleArguments = new Bundle();


            if (slidePanelMode == 0)
                bundleArguments.putString("cit-screen-type", "left-slide-content");
            else
                bundleArguments.putString("cit-screen-type", "right-slide-content");

            bundleArguments.putString("layout_name", layoutname);
            fragment.setArguments(bundleArguments);

            FragmentTransaction ft = childFragmentManager.beginTransaction();

            // The fragment is tagged with its layout name and placed in the container id inside
            // the panel container's view, not in the cit_left_slide_view frame itself.
            if (slidePanelMode == 0)
                ft.replace(R.id.cit_left_slide_container, fragment, layoutname);
            else
                ft.replace(R.id.cit_right_slide_container, fragment, layoutname);

            fragment.setShouldCall(true);
            if (addToStack) {
                ft.addToBackStack(prevFragmentTag);
            } else {
                // replace the top entry of the stack instead of adding a new one
                int size = childFragmentManager.getBackStackEntryCount() - 1;
                // Example with entries [home, list]: the top entry's name "list" finds the
                // fragment tagged "list", which gets setShouldCall(false); its entry is popped and
                // the new transaction is recorded under "list", so the depth stays two.
                if (size >= 0) {
                    FragmentManager.BackStackEntry backEntry = childFragmentManager.getBackStackEntryAt(size);
                    if (backEntry != null) {
                        CITFragment vFragment = (CITFragment) childFragmentManager.findFragmentByTag(backEntry.getName());
                        if (vFragment != null) {
                            prevFragmentTag = vFragment.getTag();
                            vFragment.setShouldCall(false);
                        }
                    }
                }
                // The pop and addToBackStack run even when the stack is empty, so with no entry to
                // replace the transaction is still recorded, under the prevFragmentTag passed in.
                childFragmentManager.popBackStackImmediate();
                ft.addToBackStack(prevFragmentTag);
            }

            ft.commit();

        }
    }

    /**
     * True for null, empty and whitespace-only text, since the text is trimmed before TextUtils
     * checks it.
     */
    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || TextUtils.isEmpty(str.toString().trim());
    }

    /**
     * With removeIfExist, the activity stack is searched from its oldest entry for a name equal to
     * layoutname ignoring case; the first match is popped back to and nothing is pushed.
     * Otherwise, or with no match, push runs.
     */
    public void pushButPopIfLoaded(@NonNull String layoutname, @Nullable CITFragment fragment, Bundle bundleArguments, String prevFragmentTag, boolean removeIfExist, boolean addToStack) {
        if (removeIfExist) {
            int stackCount = getSupportFragmentManager().getBackStackEntryCount();

            for (int i = 0; i < stackCount; i++) {
                FragmentManager.BackStackEntry stackEntry = getSupportFragmentManager().getBackStackEntryAt(i);
                if (layoutname.equalsIgnoreCase(stackEntry.getName())) {
                    // The entry's own name is passed because the back-stack name lookup is exact:
                    // "Home" matches an entry named "home" here, and pop receives "home". An entry
                    // recorded by push carries the name of the screen it replaced, so popping it
                    // inclusively reverses that replace and shows that screen again.
                    pop(stackEntry.getName());
                    return;
                }
            }
        }
        push(layoutname, fragment, bundleArguments, prevFragmentTag, addToStack);
    }

    /**
     * Only logs the new tab id, at error level.
     */
    public void onTabChanged(String tabId) {
        Log.e("onTabChanged", tabId);
    }

    /**
     * Same as pushButPopIfLoaded except the final push goes into the current tab's stack through
     * pushInsideTab; the search still covers only the activity stack.
     */
    public void pushInsideTabButPopIfLoaded(@NonNull String layoutname, @Nullable CITFragment fragment, Bundle bundleArguments, String prevFragmentTag, boolean removeIfExist, boolean addToStack) {
        if (removeIfExist) {

            //if the screen is already in the activity back stack, pop to it instead of pushing it again
            int stackCount = getSupportFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < stackCount; i++) {
                FragmentManager.BackStackEntry stackEntry = getSupportFragmentManager().getBackStackEntryAt(i);

                if (layoutname.equalsIgnoreCase(stackEntry.getName())) {
                    pop(stackEntry.getName());
                    return;
                }
            }

        }
        pushInsideTab(layoutname, fragment, bundleArguments, prevFragmentTag, addToStack);
    }


    /**
     * Pops one tab's stack to its root. tabIndex must be a valid index into the tab list, since it
     * is read with get before any range check. A tab that is not showing gets the request stored
     * in its container under "popToRootViewController"; for the showing tab, pop(null) empties the
     * stack of the manager getFragmentManagerCIT picks. With no container for that tab nothing
     * happens.
     */
    public void popRootViewController(int tabIndex) {
        if (getTabHost() == null) return;
        if (tabBarDetails == null) return;
        if (getListTabSpec() == null || getListTabSpec().isEmpty()) return;
        CITTabContainer citTabContainer = getTabContainer(tabIndex);
        TabSpecDetails currentRootTabDetails = getListTabSpec().get(tabIndex);
        if (citTabContainer != null) {
            if (getTabHost().getCurrentTab() != tabIndex) {
                //if current view controller stack is not visible then call popToRootViewController() on inactive stack
                citTabContainer.updateTabSpecDetailsMap("popToRootViewController", currentRootTabDetails);
            } else {
                //if the current stack is getting called for popToRootViewController
                pop(null);
            }
        }

    }

    /**
     * Finds one tab's container: the tab bar fragment is looked up in the activity's manager under
     * "top_tabbar" for alignment 1 and "bottom_tabbar" otherwise, then the container in that
     * fragment's child manager under "cit_tab_container_" plus the tab root's layout name. Returns
     * null when the details, tab list, tab bar fragment or container is missing, or the fragment
     * found is not a CITTabContainer.
     */
    @Nullable
    public CITTabContainer getTabContainer(int tabIndex) {
        if (tabBarDetails == null) {
            return null;
        }
        if (getListTabSpec() == null) return null;
        if (getListTabSpec().isEmpty()) return null;
        String tabBarTag = tabBarDetails.getTabBarAlignment() == 1 ? "top_tabbar" : "bottom_tabbar";

        ArrayList<TabSpecDetails> listTabDetails = tabBarDetails.getListTabSpecDetails();

        TabSpecDetails currentRootTabDetails = listTabDetails.get(tabIndex);
        String oldTabRootScreenName = currentRootTabDetails.getLayoutName();

        Fragment tabBarFragment = getSupportFragmentManager().findFragmentByTag(tabBarTag);
        if (tabBarFragment != null) {
            Fragment tabContainer = tabBarFragment.getChildFragmentManager().findFragmentByTag("cit_tab_container_" + oldTabRootScreenName);
            if (CITTabContainer.class.isInstance(tabContainer))
                return (CITTabContainer) tabContainer;
        }
        return null;
    }

    /**
     * Replaces the root screen of one tab. The container is fetched before setLayoutName because
     * its tag is built from the root's layout name. The tab's TabSpecDetails are updated in place
     * with the new name and fragment, a new CITFragment when none is given.
     */
    public void changeRootViewController(int tabIndex, @Nullable CITFragment citFragment, @NonNull String rootViewScreenName) {
        if (getTabHost() == null) return;
        if (tabBarDetails == null) return;
        if (tabBarDetails.getListTabSpecDetails().isEmpty()) return;
        CITTabContainer citTabContainer = getTabContainer(tabIndex);
        TabSpecDetails currentRootTabDetails = tabBarDetails.getListTabSpecDetails().get(tabIndex);
        String existingRootScreenName = currentRootTabDetails.getLayoutName();

        if (citTabContainer != null) {
            //update tab root screen name
            currentRootTabDetails.setLayoutName(rootViewScreenName);
            if (citFragment == null)
                citFragment = new CITFragment();
            currentRootTabDetails.setFragment(citFragment);


            if (getTabHost().getCurrentTab() != tabIndex) {
                //if the tab's stack is not visible then let its container change the root later
                citTabContainer.updateTabSpecDetailsMap("changeRootViewController", currentRootTabDetails);

            } else {
                //the visible stack is cleared and the new root is loaded right away
                pop(null);
                // pop(null) has just emptied the stack that pushInsideTab uses, so with addToStack
                // false it finds no top entry and commits the new root without a back-stack entry,
                // making it the base of that stack.
                pushInsideTab(rootViewScreenName, citFragment, null, existingRootScreenName, false);
            }
        }

    }


    /**
     * Tab bar description stored by pushTabBar and pushTabBarButPopIfLoaded; getTabContainer and
     * changeRootViewController read its tab list.
     */
    private CITTabBarDetails tabBarDetails;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Activity back-stack count plus one, recorded at the start of each push before its commit; a
     * value above 1 means the stack already held an entry.
     */
    private int supportFMPrevCount;
    public int getSupportFMPrevCount() {
        return supportFMPrevCount;
    }

    /**
     * Replaces the activity frame's content with the fragment, tagged with layoutname. Every push
     * is added to the back stack, named after the current fragment's layout name, or null when
     * there is no current fragment; addToStack does not change that. Any exception, including from
     * casting the current fragment to CITFragment, is printed and ends the method, so a failure
     * before commit pushes nothing.
     */
    public void push(@NonNull String layoutname, @Nullable CITFragment fragment, @Nullable Bundle bundle, @Nullable String prevFragmentTag, boolean addToStack) {
        try {
            CITFragment citFragment = null;
            supportFMPrevCount = getSupportFragmentManager().getBackStackEntryCount() + 1;
            if (fragment == null)
                fragment = new CITFragment();

            if (bundle == null && fragment.getArguments() != null)
                bundle = fragment.getArguments();
            else if (bundle == null)
                bundle = new Bundle();

            // layout_name and cit-normal-content both receive layoutname, in whichever bundle was
            // chosen above.
            bundle.putString("layout_name", layoutname);
            bundle.putString("cit-normal-content", layoutname);
            fragment.setArguments(bundle);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.cit_activity_framecontent, fragment, layoutname);
            fragment.setShouldCall(true);
            if (getCurrentFragment() != null) {
                citFragment = (CITFragment) getCurrentFragment();
                ft.addToBackStack(citFragment.getFragmentLayoutName());
            } else {
                ft.addToBackStack(null);
            }
            // With addToStack false and an existing stack, the screen being covered is told
            // addedToStack(false) and registered as a back-stack listener of the activity's
            // manager, so it hears about this commit. Example: with two entries supportFMPrevCount
            // is 3 and the branch runs; on the very first push it is 1 and is skipped.
            if (supportFMPrevCount > 1 && null != citFragment && !addToStack) {
                citFragment.addedToStack(false);
                getSupportFragmentManager().addOnBackStackChangedListener(citFragment);
            }

            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no super.onBackPressed call, so the activity closes only through popBackStack's
     * finish.
     */
    public void onBackPressed() {

        boolean isShowingSlideMenu = false;
        // An open panel is closed with animation and the press ends there; only when neither panel
        // is showing does the press reach popBackStack.
        if (getSlidingMenu() != null) {
            isShowingSlideMenu = getSlidingMenu().isMenuShowing() || getSlidingMenu().isSecondaryMenuShowing();
            if (getSlidingMenu().isMenuShowing()) {
                getSlidingMenu().toggle(true);
            } else if (getSlidingMenu().isSecondaryMenuShowing()) {
                getSlidingMenu().toggle(true);
            }
        }

        if (!isShowingSlideMenu) {
            popBackStack();
        }

    }

    /**
     * Tries the tab's stack first when the current fragment reports "cit-tab-content" and that
     * stack has entries; otherwise, or when that pop fails, the activity stack is used. For
     * example, a tab whose stack is empty falls through, and an activity stack of one entry then
     * finishes the activity.
     */
    public void popBackStack() {
        String screenType = "";
        if (IFragmentDetails.class.isInstance(getCurrentFragment())) {
            IFragmentDetails fragmentDetails = (IFragmentDetails) getCurrentFragment();
            screenType = fragmentDetails.getFragmentScreenType();
        }
        boolean done = false;
        if ("cit-tab-content".equalsIgnoreCase(screenType)) {
            if (getFragmentManagerCIT() != null)
                done = getFragmentManagerCIT().getBackStackEntryCount() > 0 && getFragmentManagerCIT().popBackStackImmediate();
        }

        if (!done) {
            // The last entry is not popped, because that would leave the bare frame with no
            // screen. The activity finishes instead, as it does when no entry is left.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
            } else {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * Uses the theme-aware overload on API 21 and later; older versions use the single-argument
     * call.
     */
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return context.getResources().getDrawable(resourceId, context.getTheme());
        else
            return context.getResources().getDrawable(resourceId);
    }

    /**
     * Shows a tab bar fragment in the activity frame, tagged "bottom_tabbar" for alignment 0 and
     * "top_tabbar" otherwise, with the default tab index in its arguments. The details and tab
     * list are stored before the commit so the tab methods can use them. Unlike push, a back-stack
     * entry is added only when addToStack is true, under prevFragmentTag.
     */
    public void pushTabBar(CITTabBarDetails citTabBarDetails, @Nullable String prevFragmentTag, boolean addToStack) {
        Bundle bundle = new Bundle();
        CITTabFragment citTabFragment = new CITTabFragment();
        citTabFragment.setTabBarDetails(citTabBarDetails);
        tabBarDetails = citTabBarDetails;
        listTabSpec = citTabBarDetails.getListTabSpecDetails();

        String layoutName = citTabBarDetails.getTabBarAlignment() == 0 ? "bottom_tabbar" : "top_tabbar";
        bundle.putString("layout_name", layoutName);
        bundle.putInt("default-selected-tab-index", citTabBarDetails.getDefaultSelectedTab());
        citTabFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (!isEmpty(layoutName)) {
            ft.replace(R.id.cit_activity_framecontent, citTabFragment, layoutName);
        } else {
            ft.replace(R.id.cit_activity_framecontent, citTabFragment);
        }
        if (addToStack) {
            ft.addToBackStack(prevFragmentTag);
        }
        ft.commit();
    }

    /**
     * Closes any open side panel with animation before finishing, whatever the back stack holds.
     */
    public void exitFromApplication() {
        if (getSlidingMenu() != null) {
            if (getSlidingMenu().isMenuShowing()) {
                getSlidingMenu().toggle(true);
            } else if (getSlidingMenu().isSecondaryMenuShowing()) {
                getSlidingMenu().toggle(true);
            }
        }
        finish();
    }

    /**
     * Differs from pushTabBar by checking the activity stack first: if an entry carries the bar's
     * tag as its name, it is popped back to and the method returns, keeping the previously stored
     * tab bar details and tab list rather than the ones passed in.
     */
    public void pushTabBarButPopIfLoaded(CITTabBarDetails citTabBarDetails, @Nullable String prevFragmentTag, boolean addToStack) {
        String layoutName = citTabBarDetails.getTabBarAlignment() == 0 ? "bottom_tabbar" : "top_tabbar";
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < stackCount; i++) {
            FragmentManager.BackStackEntry stackEntry = getSupportFragmentManager().getBackStackEntryAt(i);
            if (layoutName.equalsIgnoreCase(stackEntry.getName())) {
                pop(stackEntry.getName());
                return;
            }
        }

        Bundle bundle = new Bundle();
        CITTabFragment citTabFragment = new CITTabFragment();
        citTabFragment.setTabBarDetails(citTabBarDetails);
        tabBarDetails = citTabBarDetails;
        listTabSpec = citTabBarDetails.getListTabSpecDetails();
        bundle.putString("layout_name", layoutName);
        bundle.putInt("default-selected-tab-index", citTabBarDetails.getDefaultSelectedTab());
        citTabFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (!isEmpty(layoutName)) {
            ft.replace(R.id.cit_activity_framecontent, citTabFragment, layoutName);
        } else {
            ft.replace(R.id.cit_activity_framecontent, citTabFragment);
        }
        if (addToStack) {
            ft.addToBackStack(prevFragmentTag);
        }

        ft.commit();

    }

    /**
     * Loads a screen into the stack returned by getFragmentManagerCIT, in the container
     * cit_tab_container, tagged with layoutname and marked "cit-tab-content". It does nothing
     * without a tab host or a non-empty tab list, and prints and swallows any exception.
     */
    public void pushInsideTab(@NonNull String layoutname, @Nullable Fragment fragment, Bundle bundleArguments, @Nullable String prevFragmentTag, boolean addToStack) {
        try {
            if (getTabHost() == null) return;
            if (getListTabSpec() == null || getListTabSpec().isEmpty()) return;
            FragmentManager childFragmentManager = getFragmentManagerCIT();
            if (childFragmentManager != null) {

                if (fragment == null)
                    fragment = new CITFragment();
                if (bundleArguments == null && fragment.getArguments() != null)
                    bundleArguments = fragment.getArguments();
                else if (bundleArguments == null)
                    bundleArguments = new Bundle();

                bundleArguments.putString("layout_name", layoutname);
                bundleArguments.putString("cit-screen-type", "cit-tab-content");
                fragment.setArguments(bundleArguments);

                FragmentTransaction ft = childFragmentManager.beginTransaction();
                ft.replace(R.id.cit_tab_container, fragment, layoutname);

                // Any Fragment is accepted, but only a CITFragment gets the setShouldCall flags.
                if (CITFragment.class.isInstance(fragment)) {
                    CITFragment citFragment = (CITFragment) fragment;
                    citFragment.setShouldCall(true);
                }
                if (addToStack) {
                    ft.addToBackStack(prevFragmentTag);
                } else {
                    // replace the top entry of the tab stack instead of adding a new one
                    int size = childFragmentManager.getBackStackEntryCount() - 1;
                    // Unlike pushInsideSlidePanel, with an empty stack nothing is popped and no
                    // entry is added, so the screen is committed without a back-stack entry and
                    // cannot be popped off this stack.
                    if (size >= 0) {
                        Fragment vFragment;
                        FragmentManager.BackStackEntry backEntry;
                        backEntry = childFragmentManager.getBackStackEntryAt(size);
                        if (backEntry != null) {
                            vFragment = childFragmentManager.findFragmentByTag(backEntry.getName());
                            if (vFragment != null) {
                                prevFragmentTag = vFragment.getTag();
                                if (CITFragment.class.isInstance(vFragment)) {
                                    ((CITFragment) vFragment).setShouldCall(false);
                                }
                            }
                        }

                        childFragmentManager.popBackStackImmediate();
                        ft.addToBackStack(prevFragmentTag);
                    }
                }

                ft.commit();
                // The manager is cached so getFragmentManagerCIT can fall back to it when the
                // visible tab gives none.
                setFragmentManagerCIT(childFragmentManager);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null name pops the whole stack of the tab or current manager. A name is tried there
     * first, and the activity stack is popped only if nothing matched there.
     */
    public void pop(@Nullable String layoutname) {
        boolean done = false;
        // A null layoutname makes done true even when the pop returns false, so a null name never
        // reaches the activity stack while a manager exists. When getFragmentManagerCIT already
        // returns the activity's manager, an unmatched name is looked up there a second time.
        if (getFragmentManagerCIT() != null)
            done = getFragmentManagerCIT().popBackStackImmediate(layoutname, FragmentManager.POP_BACK_STACK_INCLUSIVE) || layoutname == null;

        if (!done) {
            getSupportFragmentManager().popBackStackImmediate(layoutname, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Empties the whole activity back stack without popBackStack's one-entry check, so it can
     * leave the frame holding only what was committed outside the back stack.
     */
    public void pop() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }


    public void setTabHost(@Nullable FragmentTabHost tabHost) {
        fragmentTabHost = tabHost;
    }

    @Nullable
    public FragmentTabHost getTabHost() {
        return fragmentTabHost;
    }


    public void setCurrentFragment(@NonNull Fragment fragment) {
        currentFragment = fragment;
    }

    public void setRightSideFragment(@NonNull Fragment fragment) {
        rightSideFragment = fragment;
    }

    public void setLeftSideFragment(@NonNull Fragment fragment) {
        leftSideFragment = fragment;
    }


    @Nullable
    public Fragment getRightSideFragment() {
        return rightSideFragment;
    }

    @Nullable
    public Fragment getLeftSideFragment() {
        return leftSideFragment;
    }

    /**
     * Returns null until setCurrentFragment is called; push and popBackStack allow for that.
     */
    @NonNull
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @NonNull
    public CITActivity getActivityCIT() {
        return this;
    }

    @Nullable
    public ArrayList<TabSpecDetails> getListTabSpec() {
        return listTabSpec;
    }

    /**
     * When the current fragment reports "cit-tab-content", the visible tab's TabSpecDetails
     * supplies the manager; if the tab host or list is missing, the tab index is -1, or the spec
     * has no manager, the last cached manager is returned, which may be null. For any other screen
     * the activity's manager is cached and returned. The current tab index is read with get, so it
     * must lie within the tab list.
     */
    @Nullable
    public FragmentManager getFragmentManagerCIT() {
        String screenType = "";
        if (IFragmentDetails.class.isInstance(getCurrentFragment())) {
            IFragmentDetails fragmentDetails = (IFragmentDetails) getCurrentFragment();
            screenType = fragmentDetails.getFragmentScreenType();
        }
        if ("cit-tab-content".equalsIgnoreCase(screenType)) {
            if (getTabHost() == null) return tabFragmentManager;
            if (getListTabSpec() == null || getListTabSpec().isEmpty()) return tabFragmentManager;
            int index = getTabHost().getCurrentTab();
            if (index != -1) {
                TabSpecDetails tabSpecDetails = getListTabSpec().get(index);
                if (tabSpecDetails != null) {
                    if (tabSpecDetails.getChildFragmentManager() != null)
                        tabFragmentManager = tabSpecDetails.getChildFragmentManager();
                }
            }
        } else
            tabFragmentManager = getSupportFragmentManager();
        return tabFragmentManager;
    }

    /**
     * Replaces the tab entry at index in the shared list; index -1 and a null list are ignored.
     */
    protected void updateTabChildTabManager(int index, TabSpecDetails tabSpecDetails) {
        if (listTabSpec != null && index != -1) {
            listTabSpec.set(index, tabSpecDetails);
        }
    }

    public void setFragmentManagerCIT(@NonNull FragmentManager childFragmentManager) {
        tabFragmentManager = childFragmentManager;
    }

    @Nullable
    public SlidingMenu getSlidingMenu() {
        return menu;
    }

    /**
     * Finds the left container by the tag pushSlidePanel gives it; null until a left panel has
     * been pushed.
     */
    @Nullable
    public CITLeftSlideContainer getLeftSliderContainer() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("cit_slide_left_container");
        if (fragment != null)
            return (CITLeftSlideContainer) fragment;
        return null;
    }

    /**
     * Finds the right container by its tag; null until a right panel has been pushed.
     */
    @Nullable
    public CITRightSlideContainer getRightSliderContainer() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("cit_slide_right_container");
        if (fragment != null)
            return (CITRightSlideContainer) fragment;
        return null;
    }
}
