/*
 * Shows the device selected in the devices-management process: an editable alias, a delete-device
 * button and a list of the device's apps with their icons. onCreate shows a pending new-device
 * success message once and starts downloading the app icons. onViewCreated wires the alias editor
 * and the button, then draws the app list from images already in the session cache. Alias edits,
 * device deletion and app deletion (via a tap on an app image) each go to the process, the
 * deletions only after a confirmation dialog answers through onActivityResult.
 * onNotificationPosted dispatches the responses by operation id, updating the alias or re-fetching
 * devices and redrawing the app list. It navigates back when no apps remain.
 */
package com.rensatec.buzz.modules.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.SessionImageContentsDownloader;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst19Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat02EditableItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Device;
import com.rensatec.buzz.modules.personal_area.PersonalAreaBaseProcessFragment;
import com.rensatec.buzz.modules.security.operations.DeleteDeviceAppJsonOperation;
import com.rensatec.buzz.modules.security.operations.DeleteDeviceJsonOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveDevicesJsonOperation;
import com.rensatec.buzz.modules.security.operations.UpdateDeviceAliasJsonOperation;
import com.rensatec.buzz.modules.security.processes.DevicesManagementProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends PersonalAreaBaseProcessFragment<DevicesManagementProcess> implements View.OnClickListener, LstDat02EditableItem.OnEditListener, SessionImageContentsDownloader.SessionImageContentsDownloadListener, Lst19Item.OnImageClickListener {

    /**
     * Returned by getFragmentTag to identify this fragment.
     */
    private static final String TAG = "com.rensatec.buzz.modules.security.DeviceDetailFragment";

    /**
     * Request codes given to the confirmation dialogs through setTargetFragment, so
     * onActivityResult can tell which question was answered.
     */
    public static final int REQUEST_CODE_DELETE_APP = 1;
    public static final int REQUEST_CODE_DELETE_DEVICE = 2;

    @ViewById(R.id.aliasLstDat02Editable) private LstDat02EditableItem aliasLstDat02Editable;
    @ViewById(R.id.deleteDeviceButton) private CustomButton deleteDeviceButton;
    @ViewById(R.id.appsLinearLayout) private LinearLayout appsLinearLayout;

    /**
     * Delegates to the base factory, which ties the fragment to the process with this id.
     */
    public static DeviceDetailFragment newInstance(String aProcessId) {
        return newInstance(DeviceDetailFragment.class, aProcessId);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        DevicesManagementProcess aProcess = getProcess();
        if (aProcess != null) {
            //When a new device is created, it is shown the corresponding success message
            if (aProcess.isNewDevice()) {
                String aNewDeviceMessage = aProcess.getNewDeviceMessage();
                if (!TextUtils.isEmpty(aNewDeviceMessage)) {
                    // The flag is cleared before the message is shown, so a later onCreate for the
                    // same process does not show it again; with an empty message the flag stays
                    // set and nothing is shown.
                    aProcess.setIsNewDevice(false);
                    showSuccessMessage(aNewDeviceMessage, null);
                }
            }

            Device aSelectedDevice = aProcess.getSelectedDevice();
            if (aSelectedDevice != null) {
                List<Device.App> aDeviceApps = aSelectedDevice.getApps();
                if (aDeviceApps != null) {
                    // Only non-null apps with a non-empty icon id are queued, e.g. apps with icons
                    // "x", "" and null give the list ["x"].
                    ArrayList<String> aMyList = new ArrayList<String>();

                    for (Device.App aDeviceApp : aDeviceApps) {
                        if (aDeviceApp != null) {
                            String aDeviceAppIcon = aDeviceApp.getIcon();
                            if (!TextUtils.isEmpty(aDeviceAppIcon)) {
                                aMyList.add(aDeviceAppIcon);
                            }
                        }
                    }

                    //Is downloaded the image of every application
                    SessionImageContentsDownloader aSessionImageContentsDownloader = new SessionImageContentsDownloader(getToolBox(), aMyList, this);
                    // The downloads start in onCreate and may finish at any time.
                    // onAllDownloadEnds then redraws through setApplicationsSection only while
                    // this fragment is added (onViewCreated redraws it when the view comes back);
                    // setApplicationsSection does nothing while appsLinearLayout is null.
                    aSessionImageContentsDownloader.start();
                }
            }
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_device_detail;
    }

    @Override
    public void onViewCreated(View aView, Bundle aSavedInstanceState) {
        super.onViewCreated(aView, aSavedInstanceState);
        Session aSession = getSession();
        Device aDevice = getDevice();
        // Without a session or a selected device the alias editor, button listener and app list
        // are left unset.
        if ((aSession != null) && (aDevice != null)) {
            Integer aSessionConfiguredDevicesAliasMaxLength = aSession.getConfiguredDevicesAliasMaxLength();
            // A missing configured maximum is passed to the editor's filter as 0.
            int aSessionConfiguredDevicesAliasMaxLengthInt = aSessionConfiguredDevicesAliasMaxLength != null ? aSessionConfiguredDevicesAliasMaxLength.intValue() : 0;

            aliasLstDat02Editable.setText(aDevice.getAlias());
            aliasLstDat02Editable.setFilterLength(aSessionConfiguredDevicesAliasMaxLengthInt);
            aliasLstDat02Editable.setOnEditListener(this);
            deleteDeviceButton.setOnClickListener(this);
            setApplicationsSection();
        }
    }

    @Override
    public String getTitle(Resources aResources) {
        return getString(R.string.device_detail);
    }

    @Override
    public String getSubtitle(Resources aResources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Rebuilds the apps section and returns the number of app rows drawn. It returns 0 when the
     * container is null, no device is selected or the device has no apps, and then adds no header.
     * Each row gets its icon only if the bytes are already in the session's image cache; rows
     * whose icon is not cached stay without an image until a later redraw, such as the one after
     * all downloads end. The retrieve-devices handler uses the returned count to decide whether to
     * navigate back.
     */
    private int setApplicationsSection() {
        int aRetorno = 0;
        if (appsLinearLayout != null) {
            // Clearing first lets repeated redraws (after downloads or after a device refresh)
            // replace the rows instead of appending duplicates.
            appsLinearLayout.removeAllViews();

            Device aDevice = getDevice();
            if (aDevice != null) {
                Context aContext = getActivity();
                List<Device.App> aDevicesApps = aDevice.getApps();
                if (aDevicesApps != null && aDevicesApps.size() > 0) {

                    // The "my apps" header goes in only when at least one app row follows.
                    View aHeaderSubHomeItemInflated = HeaderSubHomeItem.inflateView(aContext, this.appsLinearLayout);
                    HeaderSubHomeItem.setData(aHeaderSubHomeItemInflated, getString(R.string.my_apps));
                    this.appsLinearLayout.addView(aHeaderSubHomeItemInflated);

                    aRetorno = aDevicesApps.size();
                    for (int i = 0; i < aRetorno; i++) {
                        Device.App aDeviceApp = aDevicesApps.get(i);
                        View aLst19ItemInflated = Lst19Item.inflateView(aContext, this.appsLinearLayout);
                        Lst19Item.setData(aLst19ItemInflated, aDeviceApp, this);
                        this.appsLinearLayout.addView(aLst19ItemInflated);

                        Session aSession = getSession();
                        String aDeviceAppIcon = aDeviceApp.getIcon();
                        if (aSession != null && !TextUtils.isEmpty(aDeviceAppIcon)) {
                            SimpleByteArrayLruCache.CachedContent aCachedContent = aSession.getCachedImageContent(getActivity(), aDeviceAppIcon);
                            if (aCachedContent != null) {
                                byte[] aBytes = aCachedContent.value;
                                // Cached bytes are decoded to a bitmap bounded by the row's image
                                // width dimension, in pixels.
                                int anImageWidth = getResources().getDimensionPixelSize(R.dimen.lst19_item_image_width);
                                Bitmap aBitmap = Tools.createBitmapBoundTo(aBytes, anImageWidth);
                                Lst19Item.setImage(aLst19ItemInflated, aBitmap);
                            }
                        }
                    }
                }
            }
        }

        return aRetorno;
    }

    /**
     * Returns the process's selected device, or null when the process is missing.
     */
    private Device getDevice() {
        Device aDevice = null;

        DevicesManagementProcess aProcess = getProcess();
        if (aProcess != null) {
            aDevice = aProcess.getSelectedDevice();
        }

        return aDevice;
    }

    /**
     * Only an OK result for REQUEST_CODE_DELETE_DEVICE triggers the deletion in onActivityResult;
     * other results do nothing.
     */
    private void showDeleteDeviceConfirmationDialog() {
        MessageOkCancelDialogFragment aDialogFragment = MessageOkCancelDialogFragment.newInstance(getString(R.string.warning),
                getString(R.string.delete_device_confirmation_question), getString(R.string.yes), getString(R.string.no));
        aDialogFragment.setTargetFragment(this, REQUEST_CODE_DELETE_DEVICE);
        aDialogFragment.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
    }

    /**
     * The question names no app. The app to delete is the one stored with setSelectedAppCode in
     * onImageClick before this dialog opens, and the dialog is shown only when the selected device
     * has an apps list.
     */
    private void showDeleteDeviceAppConfirmationDialog() {
        Device aDevice = getDevice();
        if (aDevice != null) {
            List<Device.App> aApps = aDevice.getApps();
            if (aApps != null) {
                MessageOkCancelDialogFragment aDialogFragment = null;

                String aDeleteAppQuestion = getString(R.string.delete_app_confirmation);
                aDialogFragment = MessageOkCancelDialogFragment.newInstance(getString(R.string.warning),
                        aDeleteAppQuestion, getString(R.string.yes), getString(R.string.no));
                aDialogFragment.setTargetFragment(this, REQUEST_CODE_DELETE_APP);
                aDialogFragment.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
            }
        }
    }

    /**
     * Each invoke helper below shows the progress indicator and hands the call to the process. The
     * answer comes back through onNotificationPosted, which hides the indicator first.
     */
    private void invokeDeleteDeviceOperation() {
        DevicesManagementProcess aProcess = getProcess();
        if (aProcess != null) {
            showProgressIndicator();
            aProcess.invokeDeleteDeviceOperation();
        }
    }

    private void invokeDeleteDeviceAppOperation() {
        DevicesManagementProcess aProcess = getProcess();
        if (aProcess != null) {
            showProgressIndicator();
            aProcess.invokeDeleteDeviceAppOperation();
        }
    }

    private void invokeUpdateDeviceAlias(String aDeviceAlias) {
        DevicesManagementProcess aProcess = getProcess();
        if (aProcess != null) {
            showProgressIndicator();
            // The alias is sent as typed; the editor is updated only from the server response.
            aProcess.invokeUpdateDeviceAliasOperation(getActivity(), aDeviceAlias);
        }
    }

    private void invokeRetrieveDevices() {
        DevicesManagementProcess aProcess = getProcess();
        if (aProcess != null) {
            showProgressIndicator();
            aProcess.invokeRetrieveDevicesOperation();
        }
    }

    @Override
    public void onClick(View aView) {
        // Only the delete-device button is handled; clicks from other views are ignored.
        if (aView == deleteDeviceButton) {
            showDeleteDeviceConfirmationDialog();
        }
    }

    @Override
    public void onEdit(String aDeviceAlias) {
        Session aSession = getSession();
        if (aSession != null) {
            Integer aSessionConfiguredDevicesAliasMinLength = aSession.getConfiguredDevicesAliasMinLength();
            int aSessionConfiguredDevicesAliasMinLengthInt = aSessionConfiguredDevicesAliasMinLength != null ? aSessionConfiguredDevicesAliasMinLength.intValue() : 0;
            // An alias is accepted when it is non-empty and at least the configured minimum long;
            // a missing minimum counts as 0. For example, with a minimum of 4, "Car" (3 chars) is
            // rejected and "Car1" is sent.
            if (!TextUtils.isEmpty(aDeviceAlias) && (aDeviceAlias.length() >= aSessionConfiguredDevicesAliasMinLengthInt)) {
                invokeUpdateDeviceAlias(aDeviceAlias);
            } else {
                // The error text is formatted with the boxed minimum, not with the 0 used when it
                // is missing.
                showErrorMessage(null, getString(R.string.gd001, aSessionConfiguredDevicesAliasMinLength));
            }
        }
    }

    @Override
    protected void onNotificationPosted(String aNotificationId, Object aData) {
        // Hidden for every notification, including ids this fragment does not handle.
        hideProgressIndicator();
        if (UpdateDeviceAliasJsonOperation.OPERATION_ID.equals(aNotificationId)) {
            JSONParser aJSONParser = JSONParserResponse.getJSONParser(aData);
            if (aJSONParser instanceof UpdateDeviceAliasJsonOperation) {
                final UpdateDeviceAliasJsonOperation anUpdateDeviceAliasJsonOperation = (UpdateDeviceAliasJsonOperation) aJSONParser;
                resetCurrentOperation(anUpdateDeviceAliasJsonOperation);
                processResponse(anUpdateDeviceAliasJsonOperation, new Runnable() {

                    @Override
                    public void run() {
                        // The runnable checks hasError itself rather than relying on when
                        // processResponse runs it.
                        if (!anUpdateDeviceAliasJsonOperation.hasError()) {
                            //When the response does not received error, the alias is updated with the new one
                            String aNewAlias = anUpdateDeviceAliasJsonOperation.getAlias();
                            // Shows the alias the server response returned, not the text the user
                            // typed.
                            aliasLstDat02Editable.setText(aNewAlias);
                        }
                    }

                });
            }
        } else if (DeleteDeviceJsonOperation.OPERATION_ID.equals(aNotificationId)) {
            JSONParser aJSONParser = JSONParserResponse.getJSONParser(aData);
            if (aJSONParser instanceof DeleteDeviceJsonOperation) {
                final DeleteDeviceJsonOperation aDeleteDeviceJsonOperation = (DeleteDeviceJsonOperation) aJSONParser;
                processResponse(aDeleteDeviceJsonOperation, new Runnable() {

                    @Override
                    public void run() {
                        // After a successful delete, the device list is fetched again; that
                        // response redraws the app section.
                        if (!aDeleteDeviceJsonOperation.hasError()) {
                            //When the response does not received error, list of devices is invoked
                            invokeRetrieveDevices();
                        }
                    }

                });
            }
        } else if (DeleteDeviceAppJsonOperation.OPERATION_ID.equals(aNotificationId)) {
            JSONParser aJSONParser = JSONParserResponse.getJSONParser(aData);
            if (aJSONParser instanceof DeleteDeviceAppJsonOperation) {
                final DeleteDeviceAppJsonOperation aDeleteDeviceAppJsonOperation = (DeleteDeviceAppJsonOperation) aJSONParser;
                processResponse(aDeleteDeviceAppJsonOperation, new Runnable() {

                    @Override
                    public void run() {
                        if (!aDeleteDeviceAppJsonOperation.hasError()) {
                            //When the response does not received error, list of devices is invoked
                            invokeRetrieveDevices();
                        }
                    }

                });
            }
        } else if (RetrieveDevicesJsonOperation.OPERATION_ID.equals(aNotificationId)) {
            JSONParser aJSONParser = JSONParserResponse.getJSONParser(aData);
            if (aJSONParser instanceof RetrieveDevicesJsonOperation) {
                final RetrieveDevicesJsonOperation aRetrieveDevicesJsonOperation = (RetrieveDevicesJsonOperation) aJSONParser;
                resetCurrentOperation(aRetrieveDevicesJsonOperation);
                processResponse(aRetrieveDevicesJsonOperation, new Runnable() {

                    @Override
                    public void run() {
                        // Redraws from the process's selected device; when 0 rows are drawn the
                        // fragment leaves the screen.
                        int anAppsNumber = setApplicationsSection();
                        if (anAppsNumber == 0) {
                            //When there are no apps left, it is navigated back
                            doPopBackStack();
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        // Canceled or other results are ignored, so nothing is deleted unless the dialog returned
        // RESULT_OK.
        if (aResultCode == Activity.RESULT_OK) {
            switch (aRequestCode) {
                case REQUEST_CODE_DELETE_DEVICE:
                    invokeDeleteDeviceOperation();
                    break;
                case REQUEST_CODE_DELETE_APP:
                    invokeDeleteDeviceAppOperation();
                    break;
            }

        }
    }

    /**
     * Navigates back only when hosted by a BaseNavigableActivity; in any other activity nothing
     * happens.
     */
    private void doPopBackStack() {
        Activity aActivity = getActivity();
        if (aActivity instanceof BaseNavigableActivity) {
            BaseNavigableActivity aBaseNavegableActivity = (BaseNavigableActivity) aActivity;
            aBaseNavegableActivity.popBackStack();
        }
    }

    /**
     * Per-image results are not used; the section is redrawn once when all downloads end, and
     * failed icons simply stay missing from the cache.
     */
    @Override
    public void onDownloadEnds(SessionImageContentsDownloader aSessionImageContentsDownloader, String anImageId) {
    }

    @Override
    public void onDownloadFailed(SessionImageContentsDownloader aSessionImageContentsDownloader, String anImageId) {
    }

    @Override
    public void onAllDownloadEnds(SessionImageContentsDownloader aSessionImageContentsDownloader, ArrayList<String> aMyList) {
        //Redraw the whole applications section, unless the user has left this screen
        if (isAdded()) {
            setApplicationsSection();
        }
    }

    @Override
    public void onImageClick(String aAppCode) {
        DevicesManagementProcess aProcess = getProcess();
        if (aProcess != null) {
            // Unknown codes do nothing. The delete-app operation takes no app argument, so the
            // code stored here is what the process holds when the deletion is confirmed.
            Device.App anApp = aProcess.getAppByAppCode(aAppCode);
            if (anApp != null) {
                aProcess.setSelectedAppCode(anApp.getCode());
                showDeleteDeviceAppConfirmationDialog();
            }
        }
    }

}
