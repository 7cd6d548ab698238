/*
 * Personal-area home screen: it builds a group of top buttons and sends each tap to its own screen
 * or operation. Security and Provitexto buttons are always present; a VIP services button is added
 * only when the session user's profile code is "IF02". The fragment itself is the click listener
 * for every button, and onClick tells them apart by view id. Each resume sends the screen's
 * navigation path to tracing.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class PersonalAreaFragment extends PersonalAreaBaseFragment implements View.OnClickListener {
    /**
     * Names the activity rather than this fragment; it is returned as the fragment tag as-is.
     */
    private static final String TAG = "com.rensatec.buzz.modules.personal_area.PersonalAreaActivity";

    @ViewById(R.id.topButtonGroupsComponent)
    private LinearLayout topButtonGroupsComponent;

    public static PersonalAreaFragment newInstance() {
        return new PersonalAreaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        final Session session = getSession();
        ArrayList<String> category_1 = new ArrayList<String>();
        category_1.add("inicio");
        category_1.add("login");
        category_1.add("area personal");
        // Sends the three-level path inicio / login / area personal, one level shorter than the
        // screens opened from here.
        ToolsTracing.sendDate(category_1, session);
    }
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_personal_area;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<ButtonGroupsComponent.ButtonDefinition> topDefinitionList = new ArrayList<>();
        final Session session = getSession();
        // The session and its user are dereferenced without checks, so this screen expects a
        // logged-in session when its view is created.
        SessionUser su = session.getSessionUser();


        // Each definition pairs a view id with this fragment as listener; onClick relies on these
        // ids to pick the action.
        ButtonGroupsComponent.ButtonDefinition buttonDefinition01 = new ButtonGroupsComponent.ButtonDefinition(R.id.securityButton, this, getString(R.string.security), R.drawable.icn_t_iconlib_g05_b1);
        topDefinitionList.add(buttonDefinition01);

        ButtonGroupsComponent.ButtonDefinition buttonDefinition03 = new ButtonGroupsComponent.ButtonDefinition(R.id.provitextoButton, this, getString(R.string.provitexto), R.drawable.icn_t_iconlib_m14_b1);
        topDefinitionList.add(buttonDefinition03);

        // Checking in Session if the user is of VIP profile
        if(su.getCodeProfile().equals("IF02")){
            ButtonGroupsComponent.ButtonDefinition buttonDefinition04 = new ButtonGroupsComponent.ButtonDefinition(R.id.vipServicesButton, this, getString(R.string.vip_service), R.drawable.icn_t_iconlib_d01_b1);
            topDefinitionList.add(buttonDefinition04);
        }

        // Buttons appear in list order: security, then Provitexto, then the optional VIP button.
        ButtonGroupsComponent.setData(topButtonGroupsComponent, topDefinitionList);
    }

    @Override
    public boolean isSubHomeFromModuleIdentifier(BaseFragment.ModuleIdentifier moduleIdentifier) {
        // Marks this screen as the sub-home of the personal-area module only, the same identifier
        // its base class reports.
        return (moduleIdentifier == BaseFragment.ModuleIdentifier.PERSONAL_AREA);
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.personal_area);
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
    public void onContextualOptionTouched(ContextualOptionsDialogFragment dialogFragment, OptionMenuItem item) {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // An id that matches no button is ignored.
        if (id == R.id.securityButton) {
            SecurityFragment fragment = SecurityFragment.newInstance();
            navigateToFragment(fragment);

        } else  if (id == R.id.provitextoButton) {
            // Provitexto opens through OperationActivity instead of a fragment in this screen's
            // navigation stack.
            invokeProvitextoOperation();

        } else if (id == R.id.vipServicesButton) {
            VIPAreaFragment fragment = VIPAreaFragment.newInstance();
            navigateToFragment(fragment);
        }
    }


    private void invokeProvitextoOperation() {
        OperationActivity.invokeProvitexto(getActivity());
    }
}
