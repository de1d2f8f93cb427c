/*
 * Robolectric tests of the activity's own stack of screens. Each test starts a fresh CITActivity,
 * pushes layouts by name, and runs queued main-looper work with idle, so that commits and posted
 * pops have finished before asserting. The assertions show several rules: a pushed layout shows as
 * a TextView holding its name, a back-stack entry is named after the screen below it, a screen
 * covered without being kept is skipped on the way back, and back on the last screen finishes the
 * activity rather than emptying the stack.
 */
package com.teldavo.navigation;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import teldavo.citnavigationlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens on the activity's own stack. */
@RunWith(RobolectricTestRunner.class)
public class CITActivityTest {

    private CITActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CITActivity.class).setup().get();
    }

    /**
     * Runs every task waiting on the paused main looper; both fragment commits and the pop that
     * CITFragment posts through a Handler wait there.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(String... names) {
        for (String name : names) {
            // Arguments are name, own fragment, arguments Bundle, previous screen name and whether
            // to keep it on the stack.
            activity.push(name, null, null, null, true);
            idle();
        }
    }

    private String current() {
        // The layout name identifies which screen is current.
        return ((CITFragment) activity.getCurrentFragment()).getFragmentLayoutName();
    }

    private int stackCount() {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    @Test
    public void startShowsTheWhiteFrame() {
        View frame = activity.findViewById(R.id.cit_activity_framecontent);
        assertTrue(frame.isShown());
        assertEquals(Color.WHITE, ((ColorDrawable) frame.getBackground()).getColor());
        // No screen is registered before the first push.
        assertNull(activity.getCurrentFragment());
    }

    @Test
    public void pushShowsTheLayoutOrTheAppsFragmentAndNamesTheEntryAfterTheScreenBelow() {
        push("home");
        assertEquals("home", ((TextView) activity.getCurrentFragment().getView()).getText().toString());

        CITFragment own = new CITFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item", "42");
        activity.push("list", own, bundle, null, true);
        idle();
        assertSame(own, activity.getCurrentFragment());
        // The app's Bundle values are kept next to the layout name.
        assertEquals("42", own.getArguments().getString("item"));
        assertEquals("list", ((TextView) own.getView()).getText().toString());
        // The first entry has no screen below it, so its name is null; the second is named "home".
        assertNull(activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());
        assertEquals("home", activity.getSupportFragmentManager().getBackStackEntryAt(1).getName());
    }

    @Test
    public void goingBackSkipsAScreenPushedOverWithoutKeepingIt() {
        push("home", "list");
        // Pushed without keeping, so it replaces list at the top.
        activity.push("detail", null, null, null, false);
        idle();
        activity.onBackPressed();
        idle();
        assertEquals("home", current());
        // Back from detail lands on home, one entry remains, and the activity stays open.
        assertEquals(1, stackCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void skippingTheFirstScreenFinishesAndAPopPastItDoesNotPopAgain() {
        push("home");
        activity.push("list", null, null, null, false);
        idle();
        push("detail");
        // pop("home") goes past the skipped list screen; after idle, home is still current, so no
        // extra pop followed.
        activity.pop("home");
        idle();
        assertEquals("home", current());
        assertEquals(1, stackCount());

        activity.push("list", null, null, null, false);
        idle();
        // With home, the first screen, replaced by a push that is not kept, going back finishes
        // the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushButPopIfLoadedPopsBackToALoadedScreenAndPushesANewOne() {
        push("home", "list", "detail");
        // "HOME" still finds the loaded "home", so the lookup ignores case; the screens above it
        // are popped and no new one is added.
        activity.pushButPopIfLoaded("HOME", null, null, null, true, true);
        idle();
        assertEquals("home", current());
        assertEquals(1, stackCount());

        // list is no longer loaded after that pop, so it is pushed and the count rises to 2.
        activity.pushButPopIfLoaded("list", null, null, null, true, true);
        idle();
        assertEquals("list", current());
        assertEquals(2, stackCount());
    }

    @Test
    public void popGoesBackToANamedScreenOrClearsTheStack() {
        push("home", "list", "detail");
        // No idle precedes these asserts, so pop takes effect at once.
        activity.pop("list");
        assertEquals("list", current());
        assertEquals(2, stackCount());

        // A null name clears every entry.
        activity.pop(null);
        assertEquals(0, stackCount());

        push("home", "list");
        // With no argument, pop also clears the stack.
        activity.pop();
        assertEquals(0, stackCount());
    }

    @Test
    public void backWalksTheScreensInOrderAndFinishesAtTheLast() {
        push("home", "list", "detail");
        activity.onBackPressed();
        assertEquals("list", current());
        activity.onBackPressed();
        assertEquals("home", current());
        assertFalse(activity.isFinishing());
        // On the last screen, back finishes the activity and leaves its single entry in place.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, stackCount());
    }

    @Test
    public void exitFromApplicationFinishes() {
        push("home", "list");
        activity.exitFromApplication();
        assertTrue(activity.isFinishing());
    }
}
