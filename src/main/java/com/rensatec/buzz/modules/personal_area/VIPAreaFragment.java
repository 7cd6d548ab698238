/*
 * Shows the VIP service screen with one button that opens the contact-executive flow through
 * OperationActivity. Each time the screen resumes, it also sends a fixed four-entry screen path
 * with the current session to ToolsTracing.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

import java.util.ArrayList;

public class VIPAreaFragment extends BaseFragment
        implements View.OnClickListener, NotificationCenter.NotificationListener {

    private static final String TAG = VIPAreaFragment.class.getName();

    @ViewById(R.id.contactExecutiveButton)
    private CustomButton contactExecutiveButton;

    public static VIPAreaFragment newInstance() {
        return new VIPAreaFragment();
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.vip_service);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_vip_area;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered after super.onViewCreated; onClick relies on this button being the only view
        // wired to this listener.
        contactExecutiveButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        // Entries are sent in this order on every resume, so returning to the screen reports it
        // again each time.
        ArrayList<String> list = new ArrayList<String>();
        list.add("inicio");
        list.add("login");
        list.add("area personal");
        list.add("servicios vip");
        ToolsTracing.sendDate(list, session);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Compares with the bound button's own id, so clicks from any other view are ignored.
        if (id == contactExecutiveButton.getId()) {
            invokeContactExecutive();
        }
    }

    private void invokeContactExecutive() {
        OperationActivity.invokeContactExecutive(getActivity());
    }
}
