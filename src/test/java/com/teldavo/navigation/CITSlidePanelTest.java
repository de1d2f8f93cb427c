/*
 * Robolectric tests of the sliding side panels. Each test builds a HookActivity and pushes one or
 * two CITSlidePanelDetails. It then drives the SlidingMenu with synthetic swipes or toggle calls
 * and checks which fragment and layout each side shows, where the menu and content frames sit, and
 * which open or close hooks fired. The last two tests cover each panel's own child stack, and how
 * back and exit behave while a menu is open; idle is borrowed from CITActivityTest.
 */
package com.teldavo.navigation;

import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import teldavo.citnavigationlib.R;

import static com.teldavo.navigation.CITActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The sliding side panels and their own stacks. */
@RunWith(RobolectricTestRunner.class)
public class CITSlidePanelTest {

    public static class HookActivity extends CITActivity {
        /**
         * Each hook appends a word, so the final string records the order of the calls.
         */
        String hooks = "";

        @Override
        public void onLeftMenuOpened() {
            hooks += "opened ";
        }

        @Override
        public void onLeftMenuClosed() {
            hooks += "closed ";
        }
    }

    private HookActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(HookActivity.class).setup().get();
    }

    /**
     * A slide width of 240 is on the 320-wide base that CITSlidePanelDetails uses.
     */
    private static CITSlidePanelDetails panel(int type, String layoutName, boolean swipe) {
        CITSlidePanelDetails details = new CITSlidePanelDetails();
        details.setSlidePanelType(type);
        details.setLayoutName(layoutName);
        details.setSlideWidth(240);
        details.setSwipeEnable(swipe);
        return details;
    }

    /**
     * A whole gesture at y 100 with a single move, all with the same timestamp; left to right
     * opens a left menu, and right to left opens a right one.
     */
    private void swipe(float fromX, float toX) {
        SlidingMenu menu = activity.getSlidingMenu();
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /**
     * The test layouts inflate to a TextView whose text is the layout's name.
     */
    private static String text(android.support.v4.app.Fragment fragment) {
        return ((TextView) fragment.getView()).getText().toString();
    }

    @Test
    public void leftPanelShowsItsLayoutAndOpensBySwipeOrToggle() {
        activity.pushSlidePanel(panel(0, "left_menu", true));
        idle();
        assertEquals("left_menu", text(activity.getLeftSideFragment()));
        View menuFrame = activity.findViewById(R.id.cit_left_slide_view);
        // The menu frame is not shown until the menu opens.
        assertFalse(menuFrame.isShown());

        swipe(50, 250);
        idle();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertTrue(menuFrame.isShown());
        // The open menu is as wide as the SlidingMenu less getPercentage(240), and the content's
        // parent starts at exactly that x, so the menu and the content meet edge to edge.
        int menuWidth = activity.getSlidingMenu().getWidth() - activity.getPercentage(240);
        assertEquals(menuWidth, menuFrame.getWidth());
        assertEquals(menuWidth, ((View) activity.findViewById(R.id.cit_activity_framecontent).getParent()).getLeft());

        // toggle(true) closes the open menu; the hooks show the swipe fired onLeftMenuOpened and
        // the toggle fired onLeftMenuClosed, in that order.
        activity.getSlidingMenu().toggle(true);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertEquals("opened closed ", activity.hooks);
    }

    @Test
    public void aPanelWithoutSwipeOpensOnlyByToggle() {
        activity.pushSlidePanel(panel(0, "left_menu", false));
        idle();
        // With swipe disabled, the gesture leaves the menu closed, yet toggle still opens it.
        swipe(50, 250);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        activity.getSlidingMenu().toggle(true);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void slidingWithTheActionBarTakesTheWholeWindowUnderTheMenu() {
        CITSlidePanelDetails details = panel(0, "left_menu", true);
        details.setSlideWithActionBar(true);
        activity.pushSlidePanel(details);
        idle();
        // With slideWithActionBar, the SlidingMenu wraps the whole window as the decor view's
        // first child, and the left fragment is still built.
        assertSame(activity.getSlidingMenu(), ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0));
        assertEquals("left_menu", text(activity.getLeftSideFragment()));
    }

    @Test
    public void rightPanelShowsTheAppsSideFragmentAndOpensBySwipingLeft() {
        CITSlidePanelDetails details = panel(1, "right_menu", true);
        CITFragment own = new CITFragment();
        // The app's own fragment becomes the right side fragment and still inflates right_menu.
        details.setSidePanelFragment(own);
        activity.pushSlidePanel(details);
        idle();
        assertSame(own, activity.getRightSideFragment());
        assertEquals("right_menu", text(own));
        // With only a right panel, a right-to-left swipe opens it as the primary menu, and the
        // reverse swipe closes it.
        swipe(250, 50);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        swipe(50, 250);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        // The left menu hooks never fire for a right panel.
        assertEquals("", activity.hooks);
    }

    @Test
    public void bothPanelsShowTheirLayoutsOnOneAttachedMenu() {
        activity.pushSlidePanel(panel(0, "left_menu", true));
        idle();
        // A second call with both panels still leaves the content view with just one child, the
        // SlidingMenu.
        activity.pushSlidePanel(panel(0, "left_menu", true), panel(1, "right_menu", true));
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertSame(activity.getSlidingMenu(), content.getChildAt(0));
        assertEquals("left_menu", text(activity.getLeftSideFragment()));
        assertEquals("right_menu", text(activity.getRightSideFragment()));

        swipe(250, 50);
        // With both panels, a right-to-left swipe opens the secondary menu and leaves the primary
        // one closed.
        assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void pushInsideSlidePanelStacksOrReplacesTheTopAndPopSlidePanelScreenClears() {
        CITSlidePanelDetails left = panel(0, "left_menu", true);
        CITSlidePanelDetails right = panel(1, "right_menu", true);
        activity.pushSlidePanel(left, right);
        idle();
        // Modes 0 and 1 run the same steps on the left and the right panel.
        for (int mode = 0; mode <= 1; mode++) {
            String root = mode == 0 ? "left_menu" : "right_menu";
            // Arguments are panel mode, name, own fragment, arguments Bundle, previous screen name
            // and whether to keep it on the stack.
            activity.pushInsideSlidePanel(mode, "list", null, null, root, true);
            idle();
            activity.pushInsideSlidePanel(mode, "detail", null, null, "list", true);
            idle();
            CITFragment container = mode == 0 ? activity.getLeftSliderContainer() : activity.getRightSliderContainer();
            FragmentManager stack = container.getChildFragmentManager();
            CITFragment shown = (CITFragment) (mode == 0 ? activity.getLeftSideFragment() : activity.getRightSideFragment());
            // The root has no entry, so list and detail make two.
            assertEquals(2, stack.getBackStackEntryCount());
            assertEquals("detail", text(shown));
            // A screen pushed inside a panel carries the very same details object that the panel
            // was pushed with.
            assertSame(mode == 0 ? left : right, mode == 0 ? shown.getLeftSlidePanelDetails() : shown.getRightSlidePanelDetails());

            // A push that is not kept replaces detail, so the count stays at 2.
            activity.pushInsideSlidePanel(mode, "home", null, null, "list", false);
            idle();
            assertEquals(2, stack.getBackStackEntryCount());
            assertEquals("home", text(mode == 0 ? activity.getLeftSideFragment() : activity.getRightSideFragment()));

            // A null name clears the panel's stack back to its root.
            activity.popSlidePanelScreen(mode, null);
            idle();
            assertEquals(0, stack.getBackStackEntryCount());
            assertEquals(root, text(mode == 0 ? activity.getLeftSideFragment() : activity.getRightSideFragment()));
        }
    }

    @Test
    public void backWithAMenuOpenOnlyClosesItAndExitClosesItAndFinishes() {
        // The two pushes are queued and only run at the idle below.
        activity.push("home", null, null, null, true);
        activity.push("list", null, null, null, true);
        activity.pushSlidePanel(panel(0, "left_menu", true));
        idle();
        activity.getSlidingMenu().toggle(true);
        // With the menu open, back only closes it: both stack entries remain and the activity
        // stays open.
        activity.onBackPressed();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        activity.getSlidingMenu().toggle(true);
        // Exit closes the open menu and also finishes the activity.
        activity.exitFromApplication();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertTrue(activity.isFinishing());
    }
}
