/*
 * Hosts the launcher's swipeable pages, of which there is currently one, holding
 * GlobalPositionFragment. The page to open first travels as an enum ordinal in the arguments
 * bundle. newInstance writes it, onCreate reads it back into a field, and getDefaultSelectedEntry
 * hands that index to the swipeable base.
 */
package com.rensatec.buzz.modules.dashboard;

import android.os.Bundle;

import com.rensatec.buzz.commons.ui.base.BaseSwipeableFragment;

/**
 * Class in charge of rendering the different Views available in the launcher of the
 * App under swiping mechanism.
 *
 */
public class DashboardSwipeableFragment extends BaseSwipeableFragment {

    public static final String TAG = "com.rensatec.buzz.ui.base.BaseSwypableFragment";
    private int defaultSelectedFragment;

    /**
     * Each constant's ordinal is used as a page index, so the order here must match the order of
     * entries returned by getEntries; GLOBAL_POSTION is 0, the single entry's index.
     */
    public enum DashboardFragments {
        GLOBAL_POSTION
    }


    public static DashboardSwipeableFragment newInstance() {
        return newInstance(DashboardFragments.GLOBAL_POSTION);
    }

    public static DashboardSwipeableFragment newInstance(DashboardFragments defaultSelectedFragment) {
        DashboardSwipeableFragment f = new DashboardSwipeableFragment();
        Bundle b = new Bundle();
        b.putInt("com.rensatec.buzz.ui.base.BaseSwypableFragment.KEY_CURRENT_SELECTED_ITEM", defaultSelectedFragment.ordinal());
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key yields -1 and null arguments leave the field at 0. It is read before
            // super.onCreate so the value is already set while the base class creates itself.
            defaultSelectedFragment = arguments.getInt("com.rensatec.buzz.ui.base.BaseSwypableFragment.KEY_CURRENT_SELECTED_ITEM", -1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SwipeEntry[] getEntries() {
        return new SwipeEntry[]{
                new SwipeEntry(GlobalPositionFragment.class.getName()),
        };
    }

    @Override
    protected int getDefaultSelectedEntry() {
        return defaultSelectedFragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
