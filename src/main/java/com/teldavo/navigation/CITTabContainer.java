/*
 * Each tab's container finds its TabSpecDetails through the "tab-index" argument. It stores its
 * own child FragmentManager in that spec, so the activity and the tests can reach the tab's stack,
 * and then it shows the tab's root. Root actions requested while the tab is hidden are applied in
 * onResume: the child stack is cleared to the root, and a new root is shown if one was asked for.
 */
package com.teldavo.navigation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import teldavo.citnavigationlib.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One tab's screen: a frame holding the tab's own stack, whose first screen is the tab's root.
 * A root change asked for while the tab is hidden waits here until the tab is shown again.
 */
public class CITTabContainer extends CITFragment {

    /**
     * Keyed by action name, so a repeated request for the same action replaces the earlier one;
     * both actions can be pending at once.
     */
    private final Map<String, TabSpecDetails> tabSpecDetailsMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CITActivity activity = (CITActivity) getActivity();
        int index = getArguments().getInt("tab-index");
        // The activity's tab list must hold an entry at this index, or get throws
        // IndexOutOfBoundsException.
        TabSpecDetails tabSpecDetails = activity.getListTabSpec().get(index);
        // The child manager exists only once this fragment does, so it is written into the spec
        // and the spec is handed back to the activity for this index.
        tabSpecDetails.setChildFragmentManager(getChildFragmentManager());
        activity.updateTabChildTabManager(index, tabSpecDetails);
        showTabRoot(tabSpecDetails);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return containerFrame(R.id.cit_tab_container);
    }

    private void showTabRoot(TabSpecDetails tabSpecDetails) {
        // "cit-tab-content" is not a slide type, so the root registers as the activity's current
        // fragment when it resumes; when the spec gives no fragment, a plain CITFragment inflates
        // the spec's layout name.
        showRoot(R.id.cit_tab_container, tabSpecDetails.getFragment() != null ? tabSpecDetails.getFragment() : new CITFragment(),
                tabSpecDetails.getLayoutName(), "cit-tab-content");
    }

    /**
     * Keeps "popToRootViewController" or "changeRootViewController" for this tab while it is
     * hidden; it is carried out when the tab is shown again.
     */
    public void updateTabSpecDetailsMap(String action, TabSpecDetails tabSpecDetails) {
        tabSpecDetailsMap.put(action, tabSpecDetails);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty map means nothing is pending; super.onResume has already done the usual
        // registration.
        if (tabSpecDetailsMap.isEmpty())
            return;
        // Popping with a null name and INCLUSIVE removes every entry and returns to the root,
        // which has none. For example, a tab holding one "list" entry is left with 0 entries,
        // showing "home".
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // A pending pop to root alone keeps the old root; only changeRootViewController swaps it
        // out.
        TabSpecDetails newRoot = tabSpecDetailsMap.get("changeRootViewController");
        if (newRoot != null)
            showTabRoot(newRoot);
        // The map is cleared so a later resume does not apply the same actions again.
        tabSpecDetailsMap.clear();
    }
}
