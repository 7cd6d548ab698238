/*
 * Shows an explanatory message and a switch that turns automatic OTP reading on or off, stored as
 * a flag on the session. The switch starts from the session's current flag when the view is
 * created and writes each change back to the session.
 */
package com.rensatec.buzz.modules.security;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.components.items.Lbl01Swt01Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.modules.personal_area.SettingsBaseFragment;
import com.cybenor.blocks.annotations.ViewById;

public class AutomaticOTPFragment extends SettingsBaseFragment implements Lbl01Swt01Item.OnCheckedChangeListener {

	public static final String TAG = "com.rensatec.buzz.modules.security.AutomaticOTPFragment";

	@ViewById(R.id.mssg01Item)
	private View mssg01Item;

	@ViewById(R.id.lbl01Swt01Item)
	private View lbl01Swt01Item;

	public static AutomaticOTPFragment newInstance() {
		return new AutomaticOTPFragment();
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_automatic_otp;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Mssg01Item.setData(mssg01Item, getString(R.string.automatic_otp_message));
		Lbl01Swt01Item.setData(lbl01Swt01Item, getString(R.string.automatic_otp_reading), this);
		Session session = getSession();
		// Without a session, the switch shows as off.
		boolean isAutomaticReadingActive = (session != null) && session.isAutomaticOtpEnabled();
		Lbl01Swt01Item.setChecked(lbl01Swt01Item, isAutomaticReadingActive, this);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.sms_key);
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public void onCheckedChange(View view, boolean isChecked) {
		// Only events from this screen's switch are handled; with no session, the change is shown
		// but not stored.
		if (view == lbl01Swt01Item) {
			Session session = getSession();
			if (session != null) {
				session.setAutomaticOtpEnabled(isChecked);
			}
		}
	}
}
