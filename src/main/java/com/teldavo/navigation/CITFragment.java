/*
 * Base class for every screen in the library. It inflates an app layout found by name at run time,
 * and each time it resumes it registers itself with the CITActivity as the current, left-side or
 * right-side screen, chosen by its "cit-screen-type" argument. The container subclasses build an
 * empty frame with containerFrame and place a root screen in their own child stack with showRoot.
 * A screen that is covered by a push without being kept records a stack count in addedToStack.
 * onBackStackChanged compares the live count with that record and posts one extra pop once back
 * navigation drops below it.
 */
package com.teldavo.navigation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A screen. It inflates the app's layout named by its "layout_name" argument, unless a subclass
 * gives its own view. When it is shown it makes itself the activity's current screen, or the left
 * or right side screen when it lives in a sliding panel.
 */
public class CITFragment extends Fragment implements IFragmentDetails, FragmentManager.OnBackStackChangedListener {

    /**
     * One-shot flag: a false from setShouldCall suppresses only the next onResume registration,
     * because onResume always sets it back to true.
     */
    private boolean shouldCall = true;
    /**
     * Both fields are written only by addedToStack(false); onBackStackChanged reads the activity's
     * FragmentManager from skippingActivity and compares its count with skippedStackCount.
     */
    private CITActivity skippingActivity;
    private int skippedStackCount;
    /**
     * Only stored here: a panel container copies its details onto its root screen in onCreate, and
     * pushed panel screens carry the same object.
     */
    private CITSlidePanelDetails leftSlidePanelDetails;
    private CITSlidePanelDetails rightSlidePanelDetails;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getIdentifier returns 0 when the package has no layout of that name, and inflating id 0
        // throws Resources.NotFoundException. A layout_name of "home" resolves to the app's
        // R.layout.home, not to one of the library's resources.
        int layoutId = getResources().getIdentifier(getFragmentLayoutName(), "layout", getActivity().getPackageName());
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen that shows only for a moment, while a push replaces the top of its stack
        // (setShouldCall(false)), does not become the activity's screen that time.
        if (shouldCall) {
            CITActivity activity = (CITActivity) getActivity();
            String screenType = getFragmentScreenType();
            // The constant is on the left of equals, so a null type is safe; null and
            // "cit-tab-content" both fall through to setCurrentFragment.
            if ("left-slide-content".equals(screenType))
                activity.setLeftSideFragment(this);
            else if ("right-slide-content".equals(screenType))
                activity.setRightSideFragment(this);
            else
                activity.setCurrentFragment(this);
        }
        // The reset runs even when registration was skipped, so a suppression never lasts past one
        // resume.
        shouldCall = true;
    }

    public void setShouldCall(boolean shouldCall) {
        this.shouldCall = shouldCall;
    }

    /**
     * Told false when a push covers this screen without keeping it: it remembers the stack count
     * that push expected, and listens to the activity's stack until going back falls below it.
     */
    public void addedToStack(boolean addedToStack) {
        if (!addedToStack) {
            skippingActivity = (CITActivity) getActivity();
            // The threshold is the activity's getSupportFMPrevCount() at the moment of the push.
            // For example, with 2 recorded, the extra pop fires only when the back stack count
            // reaches 1.
            skippedStackCount = skippingActivity.getSupportFMPrevCount();
        }
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fragmentManager = skippingActivity.getSupportFragmentManager();
        // The comparison is strict: a count equal to the recorded one means going back has not yet
        // passed the point of the push.
        if (fragmentManager.getBackStackEntryCount() < skippedStackCount) {
            // The listener is removed before the pop is posted, so the stack change caused by that
            // pop cannot trigger a second pop.
            fragmentManager.removeOnBackStackChangedListener(this);
            // Going back has reached this screen again, so it is skipped by one more back, once
            // the stack has finished this change. A pop that went past it only ends the listening.
            if (isAdded())
                new Handler(Looper.getMainLooper()).post(skippingActivity::popBackStack);
        }
    }

    @Override
    public String getFragmentScreenType() {
        // showRoot always sets both keys on its root, but a fragment with no arguments Bundle
        // throws NullPointerException here and in getFragmentLayoutName.
        return getArguments().getString("cit-screen-type");
    }

    public String getFragmentLayoutName() {
        return getArguments().getString("layout_name");
    }

    public CITSlidePanelDetails getLeftSlidePanelDetails() {
        return leftSlidePanelDetails;
    }

    public void setLeftSlidePanelDetails(CITSlidePanelDetails leftSlidePanelDetails) {
        this.leftSlidePanelDetails = leftSlidePanelDetails;
    }

    public CITSlidePanelDetails getRightSlidePanelDetails() {
        return rightSlidePanelDetails;
    }

    public void setRightSlidePanelDetails(CITSlidePanelDetails rightSlidePanelDetails) {
        this.rightSlidePanelDetails = rightSlidePanelDetails;
    }

    /**
     * The view of a panel's or a tab's container: a frame that holds its own stack.
     */
    View containerFrame(@IdRes int frameId) {
        // showRoot's replace targets this id, and the child manager looks the frame up by that id
        // inside this fragment's view.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setId(frameId);
        return frameLayout;
    }

    /**
     * Shows root as the first screen of this container's own stack, with no back-stack entry, so
     * that clearing the stack comes back to it.
     */
    void showRoot(@IdRes int frameId, Fragment root, String layoutName, String screenType) {
        // The existing arguments are reused, so values the app put in (such as "item") survive;
        // only the two navigation keys are overwritten.
        Bundle bundle = root.getArguments() != null ? root.getArguments() : new Bundle();
        bundle.putString("layout_name", layoutName);
        bundle.putString("cit-screen-type", screenType);
        root.setArguments(bundle);
        // The tag is the layout name, and no addToBackStack call is made, so the root has no entry
        // and popping the child stack to empty leaves it showing.
        getChildFragmentManager().beginTransaction().replace(frameId, root, layoutName).commit();
    }
}
