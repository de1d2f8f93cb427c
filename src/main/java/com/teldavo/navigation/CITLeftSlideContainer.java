/*
 * Gives the left sliding panel its own child stack. onCreate picks the root screen (the app's
 * fragment, or a plain CITFragment), copies this container's left panel details onto it, and shows
 * it with this container's own layout name and screen type. onCreateView returns only the empty
 * frame that the root goes into.
 */
package com.teldavo.navigation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import teldavo.citnavigationlib.R;

/**
 * The left panel's screen: a frame holding the panel's own stack, whose first screen is the app's
 * side fragment, or a CITFragment for the panel's layout.
 */
public class CITLeftSlideContainer extends CITFragment {

    /**
     * Must be set before onCreate runs; when null, a default CITFragment inflates this container's
     * layout_name instead.
     */
    private CITFragment customLeftSlideFragment;

    public void setCustomLeftSlideFragment(@Nullable CITFragment fragment) {
        customLeftSlideFragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CITFragment root = customLeftSlideFragment != null ? customLeftSlideFragment : new CITFragment();
        root.setLeftSlidePanelDetails(getLeftSlidePanelDetails());
        // The root inherits this container's screen type, for example "left-slide-content", so
        // when the root resumes it registers as the activity's left side fragment.
        showRoot(R.id.cit_left_slide_container, root, getFragmentLayoutName(), getFragmentScreenType());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return containerFrame(R.id.cit_left_slide_container);
    }
}
