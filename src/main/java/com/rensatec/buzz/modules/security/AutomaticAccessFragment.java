/*
 * Runs the automatic-access settings screen: one list holds an explanation message, a switch for
 * this device, a "my devices" header, the devices held by the DevicesManagementProcess, and, once
 * a load has finished with no devices, an empty notice. Toggling the switch starts a create or
 * delete device-app request, and the confirmation dialog can start an access-token renewal. Every
 * result arrives asynchronously in onNotificationPosted, which rebuilds the list and may then show
 * the token-renewal dialog or open the detail of this device. The fields isLoadingData,
 * isListViewLoaded and isThisDeviceActive are written by the request and response methods and read
 * by reconstructAdapter and the adapter's getView.
 */
package com.rensatec.buzz.modules.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.TagReplacer;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lbl01Swt01Item;
import com.rensatec.buzz.commons.ui.components.items.Lst06Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.ProductItem;
import com.rensatec.buzz.model.Device;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.personal_area.SettingsBaseProcessFragment;
import com.rensatec.buzz.modules.security.operations.CreateDeviceAppJsonOperation;
import com.rensatec.buzz.modules.security.operations.DeleteDeviceAppJsonOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveDeviceAccessTokenJsonOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveDevicesJsonOperation;
import com.rensatec.buzz.modules.security.processes.DevicesManagementProcess;
import com.rensatec.buzz.modules.startup.InsecureDeviceMessageActivity;
import com.rensatec.buzz.modules.startup.WebViewActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutomaticAccessFragment extends SettingsBaseProcessFragment<DevicesManagementProcess> implements AdapterView.OnItemClickListener, Lbl01Swt01Item.OnCheckedChangeListener {

	public static final String TAG = "com.rensatec.buzz.modules.security.AutomaticAccessFragment";
	/**
	 * Target request code of the token-renewal confirmation dialog; onActivityResult starts token
	 * retrieval only when this code returns RESULT_OK.
	 */
	public static final int REQUEST_CODE_SEND_DIALOG = 0;
	private static final int ROOTED_DEVICE_MESSAGE_REQUEST_CODE = 1;

	/**
	 * Marker objects placed in the adapter next to Device objects; getView and onItemClick compare
	 * them with ==, which matches because reconstructAdapter adds these same constant instances.
	 */
	private static final Integer LISTVIEW_ITEM_ID_MESSAGE = 0;
	private static final Integer LISTVIEW_ITEM_ID_SWITCH = 1;
	private static final Integer LISTVIEW_ITEM_ID_DEVICES_HEADER = 2;
	private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 3;

	@ViewById(R.id.listView)
	private PullDownListView listView;

	private AutomaticAccessFragmentAdapter adapter;
	/**
	 * Set true when a device retrieval starts and set false at the end of every notification;
	 * while true, pull-to-refresh and refresh() do nothing.
	 */
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);
	/**
	 * The switch row view, captured when the adapter inflates it; onCheckedChange ignores events
	 * from any other view.
	 */
	private View lbl01Swt01Item;
	/**
	 * True only after a successful device retrieval; it lets the empty-list row appear, so no "no
	 * devices" notice shows before or during a load.
	 */
	private boolean isListViewLoaded = false;
	/**
	 * Recomputed in every reconstructAdapter call and read by getView to set the switch.
	 */
	private boolean isThisDeviceActive;

	public static AutomaticAccessFragment newInstance(String processId) {
		return newInstance(AutomaticAccessFragment.class, processId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created once per fragment instance, before the view exists, so
		// onViewCreated can attach it.
		adapter = new AutomaticAccessFragmentAdapter(getActivity());
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_automatic_access;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		attachPullToRefreshToView(listView);

		// Fills the fixed rows at once, plus any devices the process already holds, before any
		// request is made.
		reconstructAdapter(true);

		BuzzApplication application = BuzzApplication.getCurrentApplication();
		if (application.isDeviceRooted()) {
			invokeRootedDeviceMessage();
		}
		else {
			doContinueAfterRootedDeviceMessage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A retrieval runs only when the process has no device list at all; an empty list counts
		// as already loaded.
		if (requiresDevicesRetrieval()) {
			invokeRetrieveDevices();
		}
	}

	/**
	 * Shows the insecure-device screen only when the session's public configuration has a
	 * debugging-device message, after the card slide transition delay. If it cannot be shown, the
	 * help check runs immediately. Otherwise that check runs from onActivityResult when the screen
	 * returns.
	 */
	private void invokeRootedDeviceMessage() {
		boolean canShow = false;
		Session session = getSession();
		if (session != null) {
			PublicConfiguration config = session.getPublicConfiguration();
			if (config != null && config.getDebuggingDeviceMessage() != null) {
				canShow = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showRootedDeviceMessage();
					}
				}, getResources().getInteger(R.integer.card_slide_transition_time));
			}
		}
		if (!canShow) {
			doContinueAfterRootedDeviceMessage();
		}
	}

	private void showRootedDeviceMessage() {
		Intent intent = new Intent(getActivity(), InsecureDeviceMessageActivity.class);
		intent.putExtra("com.rensatec.buzz.modules.startup.InsecureDeviceMessageActivity.PARAM_INSECURITY_TYPE", 1);
		startActivityForResult(intent, ROOTED_DEVICE_MESSAGE_REQUEST_CODE);
	}

	/**
	 * Help opens only on the first launch of this screen and only when a help URL is configured;
	 * showHelp clears the first-launch flag, so this happens once.
	 */
	private void doContinueAfterRootedDeviceMessage() {
		Session session = getSession();
		PublicConfiguration.HelpUrl helpUrl = Tools.getHelpUrl(session, "settings/automaticAccess");
		if (session != null && session.isFirstAutomaticLoginManagementLaunch() && helpUrl != null) {
			showHelp();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_SEND_DIALOG:
				if (resultCode == Activity.RESULT_OK) {
					invokeRetrieveDeviceAccessTokenOperation();
				}
				break;
			case ROOTED_DEVICE_MESSAGE_REQUEST_CODE:
				// The help check continues whatever result the insecure-device screen returns.
				doContinueAfterRootedDeviceMessage();
				break;
		}
	}

	/**
	 * Callers have already checked that the session is non-null. The first-launch flag is cleared
	 * right away, before the delayed launch of the help page.
	 */
	private void showHelp() {
		final Session session = getSession();
		final PublicConfiguration.HelpUrl helpUrl = Tools.getHelpUrl(session, "settings/automaticAccess");
		session.setNonFirstAutomaticLoginManagementLaunch();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				launchHelpActivity(helpUrl);
			}
		}, getResources().getInteger(R.integer.card_slide_transition_time));
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.automatic_access);
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	protected boolean isRefreshable() {
		return !isLoadingData.get();
	}

	@Override
	protected void refresh() {
		// Resetting isListViewLoaded hides the empty-list row while the reload runs, and the
		// rebuild shows the current list before the request goes out.
		if (!isLoadingData.get()) {
			isListViewLoaded = false;
			reconstructAdapter(true);
			invokeRetrieveDevices();
		}
	}

	private void showRetrieveDeviceAccessTokenConfirmationDialog() {
		MessageOkCancelDialogFragment dialog = MessageOkCancelDialogFragment.newInstance(getString(R.string.warning),
				getString(R.string.renew_access_token_confirmation), getString(R.string.yes), getString(R.string.no));
		// Setting the target fragment routes the dialog's answer back to onActivityResult under
		// REQUEST_CODE_SEND_DIALOG.
		dialog.setTargetFragment(this, REQUEST_CODE_SEND_DIALOG);
		dialog.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
	}

	private boolean requiresDevicesRetrieval() {
		boolean result = true;
		DevicesManagementProcess process = getProcess();
		if (process != null) {
			List<Device> devices = process.getDeviceList();
			if (devices != null) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Does nothing without a process. The loading flag stays set until the next notification
	 * arrives, and the list counts as not loaded until the retrieval callback runs.
	 */
	private void invokeRetrieveDevices() {
		DevicesManagementProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			isLoadingData.set(true);
			process.invokeRetrieveDevicesOperation();
			isListViewLoaded = false;
		}

	}

	/**
	 * Unlike device retrieval, the create, delete and token requests do not set isLoadingData;
	 * only the progress indicator marks them.
	 */
	private void invokeCreateDeviceApp() {
		DevicesManagementProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			process.invokeCreateDeviceAppOperation(getActivity());
		}
	}

	private void invokeDeleteDeviceApp() {
		DevicesManagementProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			process.invokeDeleteDeviceAppOperation(getActivity());
		}
	}

	private void invokeRetrieveDeviceAccessTokenOperation() {
		DevicesManagementProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			process.invokeRetrieveDeviceAccessTokenOperation(getActivity());
		}
	}

	/**
	 * Dispatches each finished operation by its id. For any id, even an unrelated one, this method
	 * hides progress, re-enables pull-downs, clears the loading flag and completes the refresh.
	 */
	@Override
	protected void onNotificationPosted(String notificationId, Object data) {
		hideProgressIndicator();
		if (RetrieveDevicesJsonOperation.OPERATION_ID.equals(notificationId)) {
			JSONParser document = JSONParserResponse.getJSONParser(data);
			if (document instanceof RetrieveDevicesJsonOperation) {
				final RetrieveDevicesJsonOperation response = (RetrieveDevicesJsonOperation) document;
				resetCurrentOperation(response);
				processResponse(response, new Runnable() {

					@Override
					public void run() {
						processRetrieveDevicesOperation();
					}
				});
			}
		}
		else if (CreateDeviceAppJsonOperation.OPERATION_ID.equals(notificationId)) {
			JSONParser document = JSONParserResponse.getJSONParser(data);
			if (document instanceof CreateDeviceAppJsonOperation) {
				final CreateDeviceAppJsonOperation response = (CreateDeviceAppJsonOperation) document;
				resetCurrentOperation(response);
				// If the create fails, the rebuild recomputes isThisDeviceActive and notifies the
				// list, so getView sets the switch back to the state the process reports.
				boolean success = processResponse(response, new Runnable() {

					@Override
					public void run() {
						processCreateDeviceAppOperation(response);
					}
				}, false);
				if (!success) {
					reconstructAdapter(true);
				}
			}
		}
		else if (DeleteDeviceAppJsonOperation.OPERATION_ID.equals(notificationId)) {
			JSONParser document = JSONParserResponse.getJSONParser(data);
			if (document instanceof DeleteDeviceAppJsonOperation) {
				DeleteDeviceAppJsonOperation response = (DeleteDeviceAppJsonOperation) document;
				resetCurrentOperation(response);
				// A successful delete reloads the device list; a failed one rebuilds the list to
				// reset the switch.
				boolean success = processResponse(response, new Runnable() {

					@Override
					public void run() {
						invokeRetrieveDevices();
					}
				});
				if (!success) {
					reconstructAdapter(true);
				}
			}
		}
		else if (RetrieveDeviceAccessTokenJsonOperation.OPERATION_ID.equals(notificationId)) {
			JSONParser document = JSONParserResponse.getJSONParser(data);
			if (document instanceof RetrieveDeviceAccessTokenJsonOperation) {
				final RetrieveDeviceAccessTokenJsonOperation response = (RetrieveDeviceAccessTokenJsonOperation) document;
				resetCurrentOperation(response);
				processResponse(response, new Runnable() {

					@Override
					public void run() {
						// After a token renewal, the device list is reloaded so this device's
						// status is checked again.
						invokeRetrieveDevices();
					}
				});
			}
		}
		// The view may already be destroyed when the notification arrives.
		if (listView != null) {
			listView.setNotifyPullDowns(true);
		}
		isLoadingData.set(false);
		refreshComplete();
	}

	/**
	 * Marks the list as loaded and rebuilds it, then decides what comes next. The renewal dialog
	 * opens when this device's app is ACTIVE but the session has no token, or when it is EXPIRED
	 * or UNKNOWN. Otherwise, if the process flags a new device, the detail screen opens. For
	 * example, enabling the switch gives a create result with a description, so isNewDevice
	 * becomes true; the reload then finds the app ACTIVE with a token and opens this device's
	 * detail.
	 */
	private void processRetrieveDevicesOperation() {
		isListViewLoaded = true;
		reconstructAdapter(true);
		DevicesManagementProcess process = getProcess();
		if (process != null) {
			boolean navigateToDeviceDetailFragment = process.isNewDevice();
			Device.App.StatusCode status = process.getDeviceAppStatus(getActivity());

			if (status == Device.App.StatusCode.ACTIVE) {
				Session session = getSession();
				if (session != null && !session.hasSessionToken()) {
					showRetrieveDeviceAccessTokenConfirmationDialog();
					navigateToDeviceDetailFragment = false;
				}
			}
			else if (status == Device.App.StatusCode.EXPIRED || status == Device.App.StatusCode.UNKNOWN) {
				showRetrieveDeviceAccessTokenConfirmationDialog();
				navigateToDeviceDetailFragment = false;
			}

			if (navigateToDeviceDetailFragment) {
				String deviceId = Tools.getImeiOrDeviceID(getActivity());
				// This device is looked up by its IMEI or device ID; navigation happens only if
				// the retrieved list contains it.
				final Device device = process.getDeviceByDeviceId(deviceId);
				if (device != null) {
					process.setSelectedDeviceId(deviceId);
					navigateToFragment(DeviceDetailFragment.newInstance(process.getId()));
				}
			}
			else {
				// When the dialog opens instead of navigating, the new-device flag is cleared so a
				// later reload does not navigate.
				process.setIsNewDevice(false);
			}
		}
	}

	/**
	 * A non-empty result description marks the device as new and stores the description as its
	 * message; the device list is reloaded either way.
	 */
	private void processCreateDeviceAppOperation(final CreateDeviceAppJsonOperation response) {
		String message = null;
		Result result = response.getResult();
		if (result != null) {
			message = result.getDescription();
		}

		if (!TextUtils.isEmpty(message)) {
			DevicesManagementProcess process = getProcess();
			if (process != null) {
				process.setIsNewDevice(true);
				process.setNewDeviceMessage(message);
			}
		}

		invokeRetrieveDevices();
	}

	/**
	 * Rows always come in this order: message, switch, header, devices, then the optional empty
	 * row. For example, before any load there are 3 rows, after loading 2 devices there are 5, and
	 * after loading none there are 4, the last being the empty notice.
	 */
	private void reconstructAdapter(boolean notifyChange) {
		isThisDeviceActive = false;
		adapter.clear();
		adapter.addObject(LISTVIEW_ITEM_ID_MESSAGE);
		adapter.addObject(LISTVIEW_ITEM_ID_SWITCH);
		adapter.addObject(LISTVIEW_ITEM_ID_DEVICES_HEADER);
		List<Device> deviceList = null;
		DevicesManagementProcess process = getProcess();
		if (process != null) {
			deviceList = process.getDeviceList();
			adapter.addCollectionFrom(deviceList);
			Session session = getSession();
			if (session != null) {
				// The switch shows on only when the process reports this device active and the
				// session holds a session token.
				isThisDeviceActive = process.isThisDeviceActive(getActivity()) && session.hasSessionToken();
			}
		}
		if (isListViewLoaded && (deviceList == null || deviceList.size() == 0)) {
			adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
		}
		if (notifyChange) {
			adapter.notifyDataSetChanged();
		}
	}

	private void launchHelpActivity(PublicConfiguration.HelpUrl helpUrl) {
		if (helpUrl != null) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE", helpUrl.getTitle());
			intent.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL", helpUrl.getUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Object item = adapter.getItem(position);
		if (item instanceof Device) {
			final Device device = (Device) item;
			final String deviceId = device.getId();
			DevicesManagementProcess process = getProcess();
			if (process != null && !TextUtils.isEmpty(deviceId)) {
				process.setSelectedDeviceId(deviceId);
				navigateToFragmentForResult(DeviceDetailFragment.newInstance(process.getId()));
			}
		}
		else if (item instanceof Integer) {
			if (item == LISTVIEW_ITEM_ID_MESSAGE) {
				PublicConfiguration.HelpUrl helpUrl = Tools.getHelpUrl(getSession(), "settings/automaticAccess");
				launchHelpActivity(helpUrl);
			}
		}
	}

	@Override
	public void onCheckedChange(View view, boolean isChecked) {
		// A checked switch registers this device's app and an unchecked one deletes it; both
		// results return through onNotificationPosted.
		if (view == lbl01Swt01Item) {
			if (isChecked) {
				invokeCreateDeviceApp();
			}
			else {
				invokeDeleteDeviceApp();
			}
		}
	}

	/**
	 * Builds one row view per object, reusing the recycled view only when that row type's item
	 * class can manage it and inflating a new one otherwise.
	 */
	class AutomaticAccessFragmentAdapter extends ObjectCollectionAdapter {

		public AutomaticAccessFragmentAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(final int position, final Object object, View contentView, ViewGroup parent) {
			if (object instanceof Device) {
				if (contentView == null || !ProductItem.canManageView(contentView)) {
					contentView = Lst06Item.inflateView(getActivity(), parent);
				}
				Device item = (Device) object;
				Lst06Item.setData(contentView, item);
			}
			else if (object instanceof Integer) {
				if (object == LISTVIEW_ITEM_ID_MESSAGE) {
					if (contentView == null || !Mssg01Item.canManageView(contentView)) {
						contentView = Mssg01Item.inflateView(getActivity(), parent);
					}
					// Joins the registration explanation with a "more information" line, which is
					// added only when a help URL exists, separated by double HTML line breaks, and
					// replaces tags before showing it.
					String message01 = Tools.getStringLiteral(getSession(), "devices", "registrationExplanation");
					String message02 = null;
					PublicConfiguration.HelpUrl helpUrl = Tools.getHelpUrl(getSession(), "settings/automaticAccess");
					if (helpUrl != null) {
						message02 = getString(R.string.click_here_for_more_information);
					}
					String html = Tools.appendByDoubleLinesHtml(message01, message02);
					Mssg01Item.setDataHtml(contentView, TagReplacer.replaceTags(html));
				}
				else if (object == LISTVIEW_ITEM_ID_SWITCH) {
					if (contentView == null || !Lbl01Swt01Item.canManageView(contentView)) {
						contentView = Lbl01Swt01Item.inflateView(getActivity(), parent);
						// The switch reference changes only when a new switch view is inflated; a
						// reused view keeps the reference already held.
						lbl01Swt01Item = contentView;
					}
					Lbl01Swt01Item.setData(contentView, getString(R.string.automatic_access), AutomaticAccessFragment.this);
					// The switch state always follows isThisDeviceActive, so each rebuild shows
					// the state the process last reported.
					Lbl01Swt01Item.setChecked(contentView, isThisDeviceActive, AutomaticAccessFragment.this);
				}
				else if (object == LISTVIEW_ITEM_ID_DEVICES_HEADER) {
					if (contentView == null || !HeaderSubHomeItem.canManageView(contentView)) {
						contentView = HeaderSubHomeItem.inflateView(getActivity(), parent);
					}
					HeaderSubHomeItem.setData(contentView, getString(R.string.my_devices));
				}
				else if (object == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
					if (contentView == null || !Mdl14Item.canManageView(contentView)) {
						contentView = Mdl14Item.inflateView(getActivity(), parent);
					}
					// Shown only when reconstructAdapter added the empty marker, that is, after a
					// load that returned no devices.
					String message = Tools.getStringLiteral(getSession(), "devices", "noDevices");
					Mdl14Item.setData(contentView, message, R.drawable.icn_t_iconlib_m03_k3_xl);
				}
			}
			return contentView;
		}
	}
}
