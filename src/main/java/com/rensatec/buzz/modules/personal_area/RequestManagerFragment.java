/*
 * Shows a contact screen: a fixed banner plus up to three buttons for opening a web page or
 * calling a phone number, all built from the current session. onViewCreated copies the URL and the
 * two phone numbers from the session into fields and makes a button definition only for each
 * non-empty value. onClick later reads those same fields, so what a button does is whatever was
 * captured when the view was created. The title also depends on the session, switching to the
 * manager wording when the remote manager for the current login state has contents.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.Pnl12aItem;
import com.rensatec.buzz.model.RemoteManager;
import com.rensatec.buzz.model.RemoteManagerRegistration;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class RequestManagerFragment extends PersonalAreaBaseFragment implements
		View.OnClickListener {

	private static final String TAG = RequestManagerFragment.class.getName();
	@ViewById(R.id.pnl12aItem)
	private View pnl12aItem;
	private String phoneRequestManager;
	private String urlBBVAContigo;
	private String bbvaLinePhoneNumber;

	@ViewById(R.id.buttonGroupsComponent)
	private ViewGroup buttonGroupsComponent;

	public static RequestManagerFragment newInstance() {
		return new RequestManagerFragment();
	}
	
	@Override
	public String getTitle(Resources resources) {
		// Starts from the generic contact title and replaces it only when a session exists and the
		// manager matching the login state (online when logged, offline otherwise) is non-null and
		// reports contents.
		String title = resources.getString(R.string.contact_with_bbva);
		Session session = getSession();
		if (session != null) {
			RemoteManager remoteManager = null;
			if (session.isLogged()) {
				remoteManager = session.getOnlineRemoteManager();
			} else {
				remoteManager = session.getOfflineRemoteManager();
			}
			if (remoteManager != null) {
				if (remoteManager.hasContents()) {
					title = resources.getString(R.string.contact_your_manager);
				}
			}
		}
		return title;
	}

	@Override
	public String getSubtitle(Resources resources) {
		// Don't define the subtitle resource: this view has not subtitle
		return null;
	}
	
	

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_request_manager;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Pnl12aItem.setData(pnl12aItem, getString( R.string.banner_bbvacontigo_1),
				getString(R.string.banner_bbvacontigo_2),
				getString(R.string.banner_bbvacontigo_3),
				getString(R.string.banner_bbvacontigo_4));
		

		// Without a session the three fields stay null and the button component is never given
		// data.
		Session session = getSession();
		if(session != null) {
			RemoteManagerRegistration bbvaLineData = session.getRemoteManagerRegistration();
			if(bbvaLineData != null) {
				phoneRequestManager = bbvaLineData.getPhoneRequestManager();
				urlBBVAContigo = bbvaLineData.getUrlBBVAContigo();
			}
			
			// Logged-in users get the general phone from the registration data, labelled as
			// customer service; others get the number from Tools.getBBVALinePhoneNumber with the
			// generic contact label.
			String callBbvaLineButtonText = null;
			
			if (session.isLogged()) {
				callBbvaLineButtonText = getString(R.string.customer_service);
				bbvaLinePhoneNumber = bbvaLineData != null ? bbvaLineData.getGeneralPhone() : null;
			} else {
				callBbvaLineButtonText = getString(R.string.contact_with_bbva);
				bbvaLinePhoneNumber = Tools.getBBVALinePhoneNumber(session);
			}
			
			List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitionGroup01 = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
			List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitionGroup02 = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
			
			ButtonGroupsComponent.ButtonDefinition infoButtonDefinition = null;
			ButtonGroupsComponent.ButtonDefinition requestManagerButtonDefinition = null;
			ButtonGroupsComponent.ButtonDefinition callBbvaLineButtonDefinition = null;


			// Each definition stays null when its value is null or empty, and that null is still
			// added to its group below, so group one always receives two entries and group two
			// receives one.
			if (!TextUtils.isEmpty(urlBBVAContigo)) {
			 // 1. Button for Information
			 infoButtonDefinition = new ButtonGroupsComponent.ButtonDefinition(R.id.infoButton, this,
					 getString(R.string.bbva_contigo_information), R.drawable.icn_t_iconlib_d07_b1);
			}
			
			// 2. Button for call manager
			if (!TextUtils.isEmpty(phoneRequestManager)) {
				requestManagerButtonDefinition = new ButtonGroupsComponent.ButtonDefinition(R.id.requestManagerButton, this,
						getString(R.string.request_bbva_contigo_manager), R.drawable.icn_t_iconlib_d01_b1,
						phoneRequestManager, 3);
			}
			

			//3. Call general phone
			if (!TextUtils.isEmpty(bbvaLinePhoneNumber)) {
				final String bbvaLineFormattedPhoneNumber = bbvaLinePhoneNumber;
				callBbvaLineButtonDefinition = new ButtonGroupsComponent.ButtonDefinition(R.id.callBbvaLineButton, this,
						callBbvaLineButtonText, R.drawable.icn_t_iconlib_d02_b1,
						bbvaLineFormattedPhoneNumber,  3);
			}
			
			// The first group holds the info and manager buttons in that order; the general-line
			// button sits alone in the second group.
			buttonDefinitionGroup01.add(infoButtonDefinition);
			buttonDefinitionGroup01.add(requestManagerButtonDefinition);
			buttonDefinitionGroup02.add(callBbvaLineButtonDefinition);

			ButtonGroupsComponent.setData(buttonGroupsComponent, buttonDefinitionGroup01, buttonDefinitionGroup02);
		}
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		// Branches on the view id, which matches the id given to each button definition; each
		// branch uses the field stored in onViewCreated rather than rereading the registration
		// data.
		if(id == R.id.infoButton){
			Tools.launchBrowser(getActivity(), urlBBVAContigo);
		} else if(id == R.id.requestManagerButton) {
			String label = getString(R.string.request_bbva_contigo_manager_confirmation, phoneRequestManager);
			Tools.makeCallConfirmation(getActivity(), phoneRequestManager, label);
		} else if(id == R.id.callBbvaLineButton) {
			Session session = getSession();
			// Login state is read again at click time and only picks the confirmation wording,
			// which embeds the number through the string resource's format argument.
			boolean isLogged = session != null && session.isLogged();
			
			final String bbvaLineFormattedPhoneNumber = bbvaLinePhoneNumber;
			String label = isLogged ? getString(R.string.call_customer_care_confirmation, bbvaLineFormattedPhoneNumber) : 
					getString( R.string.call_bbva_line_question, bbvaLineFormattedPhoneNumber);
			
			// The dialog gets the same number that was inserted into the label, since the local
			// copy above holds the identical value.
			Tools.makeCallConfirmation(getActivity(), bbvaLinePhoneNumber, label);
		}
	}
}
