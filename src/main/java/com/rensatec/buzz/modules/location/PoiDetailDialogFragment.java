/*
 * Shows the details of one POI: its type label and address, an optional telephone row, and buttons
 * to call or to get a route on foot or by car. newInstance puts only the POI id into the
 * arguments, and onCreate looks the POI up again in the session's POI list. onCreateView fills the
 * views and decides which of the three layout buttons does which action. onClick matches the
 * clicked view against those assignments. A tap on the icon runs doShowPoi, which reports the POI
 * id to the target fragment and closes the dialog.
 */
package com.rensatec.buzz.modules.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.commons.ui.base.BaseCustomizableDialogFragment;
import com.rensatec.buzz.modules.location.operations.POI;
import com.rensatec.buzz.modules.location.operations.POIList;

import java.util.ArrayList;

public class PoiDetailDialogFragment extends BaseCustomizableDialogFragment implements View.OnClickListener
{
	/**
	 * Key for the POI id, used both in the fragment arguments and in the result intent that
	 * PoiListDialogFragment reads.
	 */
	public static final String PARAM_POI_ID = "com.rensatec.buzz.modules.location.PoiDetailDialogFragment.PARAM_POI_ID";
	/** Tag for logging purposes */
	private static final String TAG = "PoiDetailDialogFragment";

	/** Holds the POI to be displayed in map */
	private POI poiToBeShownInMap;
	/** POI displayed by this dialog */
	private POI poi;

	/** View for the POI icon */
	private ImageView iconImageView;
	/** View for the POI description */
	private TextView descriptionTextView;
	/** Layout that contains the POI telephone */
	private ViewGroup telephoneLayout;
	/** View for the POI telephone number */
	private TextView telephoneTextView;
	/** View for the POI address - line 1 */
	private TextView address1TextView;
	/** View for the POI address - line 2 */
	private TextView address2TextView;
	/** Button for telephone action */
	private Button telephoneButton;
	/** Button for routing on my feet action */
	private Button routeOnFootButton;
	/** Button for routing on my car action */
	private Button routeByCarButton;

	public static PoiDetailDialogFragment newInstance(POI poi)
	{
		PoiDetailDialogFragment fragment = new PoiDetailDialogFragment();

		// With a null POI or null id the arguments bundle stays empty, so onCreate later finds no
		// id and poi is left unset.
		String poiId = null;

		if (poi != null)
		{
			poiId = poi.getID();
		}

		Bundle arguments = new Bundle();

		if (poiId != null)
		{
			arguments.putString(PARAM_POI_ID, poiId);
		}

		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		String poiId = null;

		if (arguments != null)
		{
			// The POI object itself is not passed in; it is resolved by id from the session, so
			// the dialog shows whatever the session's list holds for that id.
			poiId = arguments.getString(PARAM_POI_ID);
			Tools.logLine(TAG, "Poi details for: " + poiId);
			Session session = getSession();

			if (session != null)
			{
				POIList poiList = session.getPoiList();

				if (poiList != null)
				{
					this.poi = poiList.getPOI(poiId);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ArrayList<String> categories = new ArrayList<String>();
		categories.add("inicio");
		categories.add("localizador");
		categories.add("informacion poi");

		// Each time the view is built, the screen path home, locator, POI information is sent to
		// tracing.
		ToolsTracing.sendState(categories, null, null);

		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_poi_detail);
		setTitle(R.string.more_information);

		if (view != null)
		{
			iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
			descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
			telephoneLayout = (ViewGroup) view.findViewById(R.id.telephoneLayout);
			telephoneTextView = (TextView) view.findViewById(R.id.telephoneTextView);
			address1TextView = (TextView) view.findViewById(R.id.address1TextView);
			address2TextView = (TextView) view.findViewById(R.id.address2TextView);
			Button firstButton = (Button) view.findViewById(R.id.firstButton);
			Button secondButton = (Button) view.findViewById(R.id.secondButton);
			Button thirdButton = (Button) view.findViewById(R.id.thirdButton);

			// The button fields are cleared so that any role not assigned below stays null and can
			// never match a clicked view in onClick.
			telephoneButton = null;
			routeOnFootButton = null;
			routeByCarButton = null;

			if (poi != null)
			{
				boolean hasTelephone;
				String category = poi.getCategory();
				String address1 = poi.getAttribute("address1");
				String address2 = poi.getAttribute("address2");
				String phonenumber = poi.getAttribute("telephone");
				StringBuilder sb;

				sb = new StringBuilder();

				// ATM categories are checked first, so a category listed in both vectors is
				// labelled as an ATM; a category in neither gets no label, only the address.
				if (Constants.ATM_CATEGORIES.indexOf(category) != -1)
				{
					sb.append(getString(R.string.atm)).append(' ');
				}
				else if (Constants.BRANCH_CATEGORIES.indexOf(category) != -1)
				{
					sb.append(getString(R.string.branch)).append(' ');
				}

				if (address1 != null)
				{
					sb.append(address1);
				}

				String description = sb.toString();

				descriptionTextView.setText(description);

				// Null and empty numbers count as no telephone.
				hasTelephone = !TextUtils.isEmpty(phonenumber);

				if (hasTelephone)
				{
					phonenumber = phonenumber.trim();
				}

				// With a telephone the first, second and third buttons are call, on foot and by
				// car; without one the first is on foot, the second is hidden and the third stays
				// by car.
				if (hasTelephone)
				{
					telephoneTextView.setText(phonenumber);
					telephoneLayout.setVisibility(View.VISIBLE);
					telephoneButton = firstButton;
					routeOnFootButton = secondButton;
					routeByCarButton = thirdButton;
					secondButton.setVisibility(View.VISIBLE);
				}
				else
				{
					telephoneLayout.setVisibility(View.GONE);
					routeOnFootButton = firstButton;
					routeByCarButton = thirdButton;
					secondButton.setVisibility(View.GONE);
				}

				// Both address lines are set even when null; the description above uses only
				// address1.
				address1TextView.setText(address1);
				address2TextView.setText(address2);

				if (telephoneButton != null)
				{
					telephoneButton.setText(R.string.call_by_phone);
					telephoneButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_t_iconlib_t01_b1, 0, 0, 0);
					telephoneButton.setOnClickListener(this);
				}

				if (routeOnFootButton != null)
				{
					routeOnFootButton.setText(R.string.go_by_foot);
					routeOnFootButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_t_iconlib_j05_b1, 0, 0, 0);
					routeOnFootButton.setOnClickListener(this);
				}

				if (routeByCarButton != null)
				{
					routeByCarButton.setText(R.string.go_by_car);
					routeByCarButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_t_iconlib_p31_b2, 0, 0, 0);
					routeByCarButton.setOnClickListener(this);
				}
			}

			// The icon is clickable even when poi is null; doShowPoi then sends no data.
			iconImageView.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onClick(View view)
	{
		// Views are matched by identity, so a null role field is never matched.
		if (view == iconImageView)
		{
			doShowPoi();
		}
		else if (view == telephoneButton)
		{
			BaseActivity activity = getBaseActivity();

			if (activity != null)
			{
				if (poi != null)
				{
					// The number passed to the call is read again from the POI attribute, without
					// the trim applied for display.
					Tools.makeCallConfirmation(activity, poi.getAttribute("telephone"));
				}
			}
		}
		else if (view == routeOnFootButton)
		{
			Session session = getSession();

			if (session != null)
			{
				// The last argument is true for the on-foot route and false for the by-car route.
				Tools.showRoute(getBaseActivity(), session.getCurrentCoordinates(), poi, true);
			}
		}
		else if (view == routeByCarButton)
		{
			Session session = getSession();

			if (session != null)
			{
				Tools.showRoute(getBaseActivity(), session.getCurrentCoordinates(), poi, false);
			}
		}
	}

	private void doShowPoi()
	{
		// Recorded before dismissing so that poiToBeShown can still return it afterwards.
		poiToBeShownInMap = poi;

		// Notify the calling fragment that the show action has been selected and let him do the work to show on map
		Fragment targetFragment = getTargetFragment();

		if (targetFragment != null)
		{
			int requestCode = getTargetRequestCode();
			// When poi is null the target still gets RESULT_OK, but with null data.
			Intent data = null;
			if (poi != null)
			{
				data = new Intent();
				data.putExtra(PARAM_POI_ID, poi.getID());
			}
			targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
		}

		dismiss();
	}

	/**
	 * Returns the POI whose icon was tapped, or null if the icon was never tapped.
	 */
	public POI poiToBeShown()
	{
		return poiToBeShownInMap;
	}

}
