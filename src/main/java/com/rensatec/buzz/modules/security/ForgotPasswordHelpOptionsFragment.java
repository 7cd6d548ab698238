/*
 * Builds a forgotten-password help screen as a group of up to three buttons and handles their
 * taps. When the view is created it defines a call button that shows the BBVA Line number and an
 * office-locator button. It adds a contact-manager button only if the session holds an offline
 * remote manager with contents, then passes all of them to ButtonGroupsComponent. The fragment is
 * the click listener for every button, and onClick routes by view id to a call confirmation, the
 * closest-branch map or the manager screen.
 */
package com.rensatec.buzz.modules.security;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent.ButtonDefinition;
import com.rensatec.buzz.model.RemoteManager;
import com.rensatec.buzz.modules.location.PoiMapFragment;
import com.rensatec.buzz.modules.personal_area.ContactYourManagerFragment;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Help options for a forgotten password: call BBVA Line, locate the nearest
 * office and, if the session has a remote manager, contact the manager.
 *
 * @see Tools#getBBVALinePhoneNumber(com.rensatec.buzz.commons.Session)
 * @see #getSession()
 * @see ButtonGroupsComponent
 * @see Tools#makeCallConfirmation(android.content.Context, String, String)
 * @see ContactYourManagerFragment
 */
public class ForgotPasswordHelpOptionsFragment extends BaseFragment implements View.OnClickListener {
    
    /**
     * Fully qualified class name, which getFragmentTag returns as this fragment's tag.
     */
    public static final String TAG = ForgotPasswordHelpOptionsFragment.class.getName();

    /**
     * Bound through the ViewById annotation to the buttonGroups view of the layout named in
     * onCreateViewId, and filled by ButtonGroupsComponent.setData in onViewCreated.
     */
    @ViewById(R.id.buttonGroups)
    private LinearLayout buttonGroups;

    public static ForgotPasswordHelpOptionsFragment newInstance() {
        return new ForgotPasswordHelpOptionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_forgot_password_help_options;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.forgot_password);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The number is looked up once here to show on the button, and onClick looks it up again
        // from the session when the button is tapped.
        final String bbvaLinePhoneNumber = Tools.getBBVALinePhoneNumber(getSession());
        final ButtonDefinition callBbvaButtonDefinition = new ButtonDefinition(R.id.callBbvaButton, this, getString(R.string.call_bbva_line), R.drawable.icn_t_iconlib_d02_b1, bbvaLinePhoneNumber, 3);

        final ButtonDefinition officeLocatorButtonDefinition = new ButtonDefinition(R.id.officeLocatorButton, this, getString(R.string.locate_nearest_office), R.drawable.icn_t_iconlib_g03_b1);
        // Stays null when the session has no remote manager with contents.
        ButtonDefinition contactManagerButtonDefinition = null;
        if (hasRemoteManager()) {
            contactManagerButtonDefinition = new ButtonDefinition(R.id.contactManagerButton, this, getString(R.string.contact_your_manager), R.drawable.icn_t_iconlib_d01_b1);
        }
        final List<ButtonDefinition> definitionList = new ArrayList<ButtonDefinition>();
        definitionList.add(callBbvaButtonDefinition);
        definitionList.add(officeLocatorButtonDefinition);
        // Added even when null, so the list always has three entries in the order call, locator,
        // manager, and the third is null when hasRemoteManager returned false.
        definitionList.add(contactManagerButtonDefinition);
        ButtonGroupsComponent.setData(buttonGroups, definitionList);
    }

    /**
     * @return true if the session has an offline remote manager with contents.
     */
    private boolean hasRemoteManager() {
        // Falls back to false when there is no session, when there is no offline remote manager,
        // or when the manager has no contents.
        boolean result = false;
        Session session = getSession();
        if (session != null) {
            RemoteManager remoteManager = session.getOfflineRemoteManager();
            if (remoteManager != null) {
                result = remoteManager.hasContents();
            }
        }
        return result;
    }

    @Override
    public String getFragmentTag() {
        return ForgotPasswordHelpOptionsFragment.TAG;
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // These ids match the ones given to the ButtonDefinitions in onViewCreated, and a view
        // with any other id is ignored.
        if(id == R.id.callBbvaButton) {
            // Ask for confirmation before calling BBVA Line
            final Session session = getSession();
            String bbvaLinePhoneNumber = Tools.getBBVALinePhoneNumber(session);
            // The confirmation message is built from the same number that the call would dial.
            String message = getString(R.string.call_bbva_line_question, bbvaLinePhoneNumber);
            Tools.makeCallConfirmation(getActivity(), bbvaLinePhoneNumber, message);
        }
        else if(id == R.id.contactManagerButton) {
            showManagerFragment();
        }
        else if(id == R.id.officeLocatorButton) {
            // Opens the point-of-interest map set up for the closest branch.
            navigateToFragment(PoiMapFragment.newInstanceForClosestBranch());
        }
    }

    /**
     * Navigate to contact your manager screen
     */
    private void showManagerFragment() {
        // Repeats the hasRemoteManager check at tap time, so nothing happens if the session or its
        // manager is missing or empty by then.
        final Session session = getSession();
        if(session != null) {
            RemoteManager remoteManager = session.getOfflineRemoteManager();
            if(remoteManager != null && remoteManager.hasContents()) {
                navigateToFragment(ContactYourManagerFragment.newInstance());
            }
        }

    }
}
