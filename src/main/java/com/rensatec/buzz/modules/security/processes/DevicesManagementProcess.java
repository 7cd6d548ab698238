/*
 * Keeps the list of devices registered for the logged user and drives the server operations that
 * read that list, register or remove this device's app entry, delete a device, fetch an access
 * token and rename this device. Each invoke method only sends a request. The reply arrives in
 * onNotificationPosted, which matches the operation id, checks the parser type and a successful
 * response, and hands off to the matching process method. Those handlers update the cached
 * deviceList or the session token: a token is stored after registration or token retrieval, and
 * cleared when this device's app entry is not active, is removed, or the device itself is deleted.
 * This device is identified by Tools.getImeiOrDeviceID, and its app entry by a fixed app code
 * literal.
 */
package com.rensatec.buzz.modules.security.processes;

import android.app.Activity;
import android.content.Context;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Device;
import com.rensatec.buzz.modules.security.operations.CreateDeviceAppJsonOperation;
import com.rensatec.buzz.modules.security.operations.DeleteDeviceAppJsonOperation;
import com.rensatec.buzz.modules.security.operations.DeleteDeviceJsonOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveDeviceAccessTokenJsonOperation;
import com.rensatec.buzz.modules.security.operations.RetrieveDevicesJsonOperation;
import com.rensatec.buzz.modules.security.operations.UpdateDeviceAliasJsonOperation;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;

public class DevicesManagementProcess extends BaseLoggedProcess {

	private static final String TAG = "DevicesManagementProcess";
	
	/**
	 * Filled only by a successful retrieve-devices reply and null until then, so every lookup
	 * below returns null before the first retrieval.
	 */
	private List<Device> deviceList;
	/**
	 * Must be set before invokeDeleteDeviceOperation or the no-argument
	 * invokeDeleteDeviceAppOperation, which send it as is. getSelectedDevice resolves it against
	 * deviceList.
	 */
	private String selectedDeviceId;
	public String selectedAppCode;
    /**
     * This flag and the message below are only stored and returned; no operation or handler here
     * sets or reads them.
     */
    private boolean isNewDevice;
    private String newDeviceMessage;

	private DevicesManagementProcess() {
		super();
	}
	
	/**
	 * Simple instance builder.
	 */
	public static DevicesManagementProcess newInstance(Activity startingActivity) {
		DevicesManagementProcess instance = new DevicesManagementProcess();
		instance.start(startingActivity);
		return (instance);
	}		
	
	@Override
	protected void onNotificationPosted(String operationId, Object operationData) {
		// Each branch applies the same guard: the parser must be the expected operation class and
		// the response must be successful, otherwise the notification is ignored and no state
		// changes. Unknown ids fall through with no effect.
		if (RetrieveDevicesJsonOperation.OPERATION_ID.equals(operationId)) {
	    	JSONParser jsonParser = JSONParserResponse.getJSONParser(operationData);
	    	if ((jsonParser != null) && (jsonParser instanceof RetrieveDevicesJsonOperation)) {
	    		RetrieveDevicesJsonOperation operation = (RetrieveDevicesJsonOperation)jsonParser;
	    		if (successfulResponse(operation)) {
	    			processRetrieveDevicesOperation(operation);
	    		}
	    	}	
		} else if (CreateDeviceAppJsonOperation.OPERATION_ID.equals(operationId)) {
	    	JSONParser jsonParser = JSONParserResponse.getJSONParser(operationData);
	    	if ((jsonParser != null) && (jsonParser instanceof CreateDeviceAppJsonOperation)) {
	    		CreateDeviceAppJsonOperation operation = (CreateDeviceAppJsonOperation)jsonParser;
	    		if (successfulResponse(operation)) {
	    			processCreateDeviceOperation(operation);
	    		}
	    	}	
		} else if (DeleteDeviceJsonOperation.OPERATION_ID.equals(operationId)) {
	    	JSONParser jsonParser = JSONParserResponse.getJSONParser(operationData);
	    	if ((jsonParser != null) && (jsonParser instanceof DeleteDeviceJsonOperation)) {
	    		DeleteDeviceJsonOperation operation = (DeleteDeviceJsonOperation)jsonParser;
	    		if (successfulResponse(operation)) {
	    			processDeleteDeviceOperation(operation);
	    		}
	    	}	
		} else if (DeleteDeviceAppJsonOperation.OPERATION_ID.equals(operationId)) {
	    	JSONParser jsonParser = JSONParserResponse.getJSONParser(operationData);
	    	if ((jsonParser != null) && (jsonParser instanceof DeleteDeviceAppJsonOperation)) {
	    		DeleteDeviceAppJsonOperation operation = (DeleteDeviceAppJsonOperation)jsonParser;
	    		if (successfulResponse(operation)) {
	    			processDeleteDeviceAppOperation(operation);
	    		}
	    	}	
		} else if (RetrieveDeviceAccessTokenJsonOperation.OPERATION_ID.equals(operationId)) {
	    	JSONParser jsonParser = JSONParserResponse.getJSONParser(operationData);
	    	if ((jsonParser != null) && (jsonParser instanceof RetrieveDeviceAccessTokenJsonOperation)) {
	    		RetrieveDeviceAccessTokenJsonOperation operation = (RetrieveDeviceAccessTokenJsonOperation)jsonParser;
	    		if (successfulResponse(operation)) {
	    			processRetrieveDeviceAccessTokenOperation(operation);
	    		}
	    	}	
		} else if (UpdateDeviceAliasJsonOperation.OPERATION_ID.equals(operationId)) {
	    	JSONParser jsonParser = JSONParserResponse.getJSONParser(operationData);
	    	if ((jsonParser != null) && (jsonParser instanceof UpdateDeviceAliasJsonOperation)) {
	    		UpdateDeviceAliasJsonOperation operation = (UpdateDeviceAliasJsonOperation)jsonParser;
	    		if (successfulResponse(operation)) {
	    			processUpdateDeviceAliasOperation(operation);
	    		}
	    	}	
		}
	}
	
	public List<Device> getDeviceList() {
		return deviceList;
	}

	private void setDeviceList(List<Device> deviceList) {
		this.deviceList = deviceList;
	}
	
	/**
	 * Linear search that returns the first device whose id equals code. It returns null when the
	 * list is missing, code is null or nothing matches, and it skips null entries in the list.
	 */
	public Device getDeviceByDeviceId(String code) {
		Device device = null;
		List<Device> deviceList = getDeviceList();
		if ((deviceList != null) && (code != null)) {
			Iterator<Device> iterator = deviceList.iterator();
			while (iterator.hasNext()) {
				Device deviceCandidate = iterator.next();
				if ((deviceCandidate != null) && (code.equals(deviceCandidate.getId()))) {
					device = deviceCandidate;
					break;
				}
			}
		}
		return (device);
	}
	
	/**
	 * Returns null when no id was selected, no list is loaded, or the selected id is not in the
	 * list.
	 */
	@CheckForNull
	public Device getSelectedDevice() {
		return getDeviceByDeviceId(selectedDeviceId);
	}
	
	public void setSelectedDeviceId(String deviceCode) {
		this.selectedDeviceId = deviceCode;
	}	
	
	public void setSelectedAppCode(String appCode) {
		this.selectedAppCode = appCode;
	}	
	
	/**
	 * Searches only the apps of the selected device and stops at the first app whose code equals
	 * code. It returns null when there is no selected device, no app list or no match.
	 */
	public Device.App getAppByAppCode(String code) {
		Device.App app = null;
		Device deviceCandidate = getSelectedDevice();
		if (deviceCandidate != null) {
			List<Device.App> appList = deviceCandidate.getApps();
			int max = appList != null ? appList.size() : 0;
			for (int i = 0; i < max && app == null; i++) {
				Device.App appCandidate = appList.get(i);
				String appCandidateCode = (appCandidate != null ? appCandidate.getCode() : null);
				if ((appCandidateCode != null) && (appCandidateCode.equals(code))) {
					app = appCandidate;
				}
			}
		}
		return (app);
	}
	
	
	/******************************************************************************************************************
	 ****************************************** GENERAL METHODS *******************************************************
	 ******************************************************************************************************************/	
	
    /**
     * Checks if this device is the one identified as new.
     */
    public boolean isNewDevice() {
    	return isNewDevice;
    }
    
    public void setIsNewDevice(boolean isNew) {
    	isNewDevice = isNew;
    }
    
    public String getNewDeviceMessage() {
    	return newDeviceMessage;
    }
    
    public void setNewDeviceMessage(String message) {
    	newDeviceMessage = message;
    }    

    /**
     * Returns false both when this device's app entry has another status and when no status is
     * found at all, for example before the device list is loaded.
     */
    public boolean isThisDeviceActive(Context context) {
        return (getDeviceAppStatus(context) == Device.App.StatusCode.ACTIVE);
    }
	
	/**
	 * Finds this device in the cached list by its IMEI or device ID, then the first app carrying
	 * the fixed app code, and returns that app's status. It returns null when the device, its app
	 * list or that app is absent.
	 */
	public Device.App.StatusCode getDeviceAppStatus(Context context) {
		Device.App.StatusCode status = null;
		String thisDeviceCode = Tools.getImeiOrDeviceID(context);
		Tools.logLine(TAG, "Checking app status code for device: " + thisDeviceCode);
		Device deviceCandidate = getDeviceByDeviceId(thisDeviceCode);
		if (deviceCandidate != null) {
			List<Device.App> appList = deviceCandidate.getApps();
			if (appList != null) {
				for (Device.App app: appList) {
					if ((app != null) && ("scmbbva".equals(app.getCode()))) {
						status = app.getStatusCode();
						break;
					}
				}
			}
		}
		return (status);
	}
	
	
	
	/******************************************************************************************************************
	 ************************************************** OPERATIONS CALLS **********************************************
	 ******************************************************************************************************************/
	
	public void invokeRetrieveDevicesOperation() {
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			RetrieveDevicesJsonOperation operation = new RetrieveDevicesJsonOperation(toolBox);
			invokeOperation(operation);
		}	
	}	
	
	/**
	 * Registers the fixed app code for this device. On success the access token in the reply
	 * becomes the session token.
	 */
	public void invokeCreateDeviceAppOperation(Context context) {
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			String thisDeviceCode = Tools.getImeiOrDeviceID(context);
			CreateDeviceAppJsonOperation operation = new CreateDeviceAppJsonOperation(toolBox, thisDeviceCode, "scmbbva");
			invokeOperation(operation);
		}	
	}	
	
	/**
	 * Removes the fixed app code for this device, whereas the overload below removes whatever
	 * device and app the caller selected.
	 */
	public void invokeDeleteDeviceAppOperation(Context context) {
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			String thisDeviceCode = Tools.getImeiOrDeviceID(context);
			DeleteDeviceAppJsonOperation operation = new DeleteDeviceAppJsonOperation(toolBox, thisDeviceCode, "scmbbva");
			invokeOperation(operation);
		}	
	}
	
	/**
	 * Uses selectedDeviceId and selectedAppCode, so both setters must be called first. The token
	 * is cleared afterwards only when these name this device and the fixed app code.
	 */
	public void invokeDeleteDeviceAppOperation() {
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			DeleteDeviceAppJsonOperation operation = new DeleteDeviceAppJsonOperation(toolBox, selectedDeviceId, selectedAppCode);
			invokeOperation(operation);
		}	
	}	
	
	/**
	 * Deletes the device named by selectedDeviceId. If that device is this one, the session token
	 * is cleared once the reply arrives.
	 */
	public void invokeDeleteDeviceOperation() {
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			DeleteDeviceJsonOperation operation = new DeleteDeviceJsonOperation(toolBox, selectedDeviceId);
			invokeOperation(operation);
		}	
	}		
	
	
	/**
	 * Requests an access token for this device. A successful reply replaces the session token.
	 */
	public void invokeRetrieveDeviceAccessTokenOperation(Context context) {
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			String thisDeviceCode =  Tools.getImeiOrDeviceID(context);
			RetrieveDeviceAccessTokenJsonOperation operation = new RetrieveDeviceAccessTokenJsonOperation(toolBox, thisDeviceCode);
			invokeOperation(operation);
		}	
	}	
	
	/**
	 * Renames this device. The local copy later takes the alias read from the reply, not
	 * deviceAlias directly.
	 */
	public void invokeUpdateDeviceAliasOperation(Context context, String deviceAlias) {
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			String thisDeviceCode = Tools.getImeiOrDeviceID(context);
			UpdateDeviceAliasJsonOperation operation = new UpdateDeviceAliasJsonOperation(toolBox, thisDeviceCode, deviceAlias);
			invokeOperation(operation);
		}	
	}		
	
	/******************************************************************************************************************
	 ******************************************** OPERATION RESULT PROCESSING *****************************************
	 ******************************************************************************************************************/

	private void processRetrieveDevicesOperation(RetrieveDevicesJsonOperation operation) {
		// Replaces the whole cached list, then checks this device against it. If this device's app
		// entry is not active, or the device or entry is missing, the session token is cleared.
		if (operation != null) {
			setDeviceList(operation.getDevices());
			if (!isThisDeviceActive(getBuzzApplication())) {
				Session session = getSession();
				if (session != null) {
					session.setLastSessionToken(null);
				}	
			}	
		}	
	}	
	
	private void processCreateDeviceOperation(CreateDeviceAppJsonOperation operation) {
		Session session = getSession();
		if ((session != null) && (operation != null)) {
			// Stores the reply's token as is. A null token in the reply is stored as null, which
			// is the same value the other handlers use to clear it.
			String token = operation.getAccessToken();
			session.setLastSessionToken(token);
		}
	}		
	
	private void processDeleteDeviceOperation(DeleteDeviceJsonOperation operation) {
		Session session = getSession();
		if ((session != null) && (operation != null)) {
			String deviceId = operation.getDeviceId();
			// Compares the deleted id with this device's id. Deleting any other device leaves the
			// token untouched.
			if (Tools.isThisDevice(getBuzzApplication(), deviceId)) {
				session.setLastSessionToken(null);
			}	
		}
	}	
	
	private void processDeleteDeviceAppOperation(DeleteDeviceAppJsonOperation operation) {
		Session session = getSession();
		if ((session != null) && (operation != null)) {
			String appCode = operation.getAppCode();
			// Only removing this device's "scmbbva" entry clears the token; removing any other app
			// code, or that entry of another device, leaves it in place.
			if ("scmbbva".equals(appCode) && Tools.isThisDevice(getBuzzApplication(), operation.getDeviceId())) {
				session.setLastSessionToken(null);
			}	
		}
	}	
	
	private void processUpdateDeviceAliasOperation(UpdateDeviceAliasJsonOperation operation) {
		Session session = getSession();
		if ((session != null) && (operation != null)) {
			// The returned alias is written to this device in the cached list; when this device is
			// not in the list nothing changes locally.
			Device device = getDeviceByDeviceId(Tools.getImeiOrDeviceID(getBuzzApplication()));
			if (device != null) {
				String newAliasToSet = operation.getAlias();
				device.setAlias(newAliasToSet);
			}	
		}	
	}	
	
	private void processRetrieveDeviceAccessTokenOperation(RetrieveDeviceAccessTokenJsonOperation operation) {
		Session session = getSession();
		if ((session != null) && (operation != null)) {
			// Overwrites any previous session token with the token from the reply.
			String sessionToken = operation.getAccessToken();
			session.setLastSessionToken(sessionToken);
		}	
	}	
}
