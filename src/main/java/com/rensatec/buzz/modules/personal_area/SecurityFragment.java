/*
 * Security menu screen with five buttons. One changes the access password, three create, change or
 * unlock the special key, and one lists cards about to expire. The buttons are bound through
 * @ViewById and get this fragment as click listener in onViewCreated. onClick then dispatches by
 * comparing view ids. Four actions start through OperationActivity static methods, while
 * special-key creation goes through SecurityUtils with the base activity and session.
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
import com.rensatec.buzz.model.utils.SecurityUtils;
import com.rensatec.buzz.modules.security.processes.ChangeUserPasswordsProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

import java.util.ArrayList;

public class SecurityFragment extends BaseFragment implements View.OnClickListener, NotificationCenter.NotificationListener {

    private static final String TAG = "com.rensatec.buzz.modules.personal_area.SecurityFragment";

    @ViewById(R.id.changePasswordButton)
    private CustomButton changePasswordButton;
    @ViewById(R.id.createSpecialKeyButton)
    private CustomButton createSpecialKeyButton;
    @ViewById(R.id.changeSpecialKeyButton)
    private CustomButton changeSpecialKeyButton;
    @ViewById(R.id.unlockSpecialKeyButton)
    private CustomButton unlockSpecialKeyButton;
    @ViewById(R.id.listCardToExpiredButton)
    private CustomButton listCardToExpiredButton;

    public static SecurityFragment newInstance() {
        return new SecurityFragment();
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.security);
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
        return R.layout.fragment_security;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are registered after super.onViewCreated, and each injected button must be
        // non-null at this point.
        changePasswordButton.setOnClickListener(this);
        createSpecialKeyButton.setOnClickListener(this);
        changeSpecialKeyButton.setOnClickListener(this);
        unlockSpecialKeyButton.setOnClickListener(this);
        listCardToExpiredButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();

        // Tracing path for the security screen: four breadcrumb segments sent with the session.
        ArrayList<String> overridePath = new ArrayList<String>();
        overridePath.add("inicio");
        overridePath.add("login");
        overridePath.add("area personal");
        overridePath.add("seguridad");
        ToolsTracing.sendDate(overridePath, session);
    }

    @Override
    public void onClick(View v) {
        // Matching is by view id, so each button needs a distinct id. The first matching branch
        // wins, and a click from any other view is ignored.
        if (v.getId() == changePasswordButton.getId()) {
            // Only the access password type is launched from this screen.
            invokeChangeUserPasswords(ChangeUserPasswordsProcess.PasswordType.ACCESS_PASSWORD);
        } else if (v.getId() == createSpecialKeyButton.getId()) {
            invokeCreateSpecialZKey();
        } else if (v.getId() == changeSpecialKeyButton.getId()) {
            invokeChangeSpecialKey();
        } else if (v.getId() == unlockSpecialKeyButton.getId()) {
            invokeUnlockSpecialKey();
        } else if (v.getId() == listCardToExpiredButton.getId()) {
            OperationActivity.invokeListPendingCardsExpire(getActivity(), true);
        }
    }

    private void invokeUnlockSpecialKey() {
        OperationActivity.invokeUnlockSpecialKey(getActivity());
    }

    private void invokeChangeSpecialKey() {
        OperationActivity.invokeChangeSpecialKey(getActivity());
    }

    private void invokeChangeUserPasswords(ChangeUserPasswordsProcess.PasswordType passwordType) {
        OperationActivity.invokeChangeUserPassword(getActivity(), passwordType);
    }

    private void invokeCreateSpecialZKey() {
        // Unlike the other actions, this one uses the base activity and the current session.
        SecurityUtils.invokeCreateSpecialKey(getBaseActivity(), getSession(), false);
    }

}
