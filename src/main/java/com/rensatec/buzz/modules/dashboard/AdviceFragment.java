/*
 * Shows a static page inflated from the advice layout, titled with the crm string and without a
 * subtitle; getFragmentTag reports the TAG constant to identify it.
 */
package com.rensatec.buzz.modules.dashboard;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;

public class AdviceFragment extends BaseFragment {

    public static final String TAG = "com.rensatec.buzz.modules.dashboard.AdviceFragment";

    public AdviceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_advice, container, false);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.crm);
    }

    @Override
    public String getSubtitle(Resources resources) {
        //Specific subtitle for this Fragment
        return null;
    }
}
