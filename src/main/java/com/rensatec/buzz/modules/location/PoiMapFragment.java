/*
 * Shows points of interest near the user, or one given point, and keeps the on-screen controls in
 * step with what is selected. The mode comes from the fragment arguments. It sets the title and
 * the search filter, and decides whether a chosen branch is returned to the caller. On each
 * resume, doMapStart checks Google Play Services and refreshes the overlay. It then shows the
 * given POI, or starts location monitoring. A location fix leads to an Updater request whose
 * answer arrives in onNotificationPosted, is appended to the Session list and redraws the map.
 * currentClosestPOIsOperation holds the pending request and allows only one at a time.
 */
package com.rensatec.buzz.modules.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment;
import com.rensatec.buzz.commons.ui.components.items.AddressPredictionListItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.modules.location.operations.ClosestPOIs;
import com.rensatec.buzz.modules.location.operations.GeocodedAddress;
import com.rensatec.buzz.modules.location.operations.GeocodedAddresses;
import com.rensatec.buzz.modules.location.operations.GeographicCoordinates;
import com.rensatec.buzz.modules.location.operations.POI;
import com.rensatec.buzz.modules.location.operations.POIList;
import com.rensatec.buzz.modules.location.operations.ResultNode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import javax.annotation.CheckForNull;

/**
 * The fragment registers itself as the location receiver, the click listener for every overlay
 * button, and the editor, item and text listener of the search field.
 */
public class PoiMapFragment extends LocationBaseFragment implements BuzzApplication.LocationReceiver,
View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener, TextWatcher {

    private static final double MAX_DISTANCE_TO_RETRIEVE_NEXT_POIS_PAGE = 0.0001;
    protected static final String PARAM_MODE_ID = "com.rensatec.buzz.modules.location.PoiMapFragment.PARAM_MODE_ID";
    /**
     * Mode values are stored under PARAM_MODE_ID by the factories. CLOSEST_POIS_MODE (0) is also
     * the result when the key is missing.
     */
    private static final int CLOSEST_POIS_MODE = 0,
    CLOSEST_BRANCH_MODE = 1;
    protected static final int POI_MODE = 2,
    OBTAIN_BRANCH_MODE = 3;

    protected static final String PARAM_POI = "com.rensatec.buzz.modules.location.PoiMapFragment.PARAM_POI";

    private static final boolean USE_INFO_MESSAGE_TO_SHOW_SELECTED_POI = false;

    private static final boolean USE_INFO_WINDOW = true;

    private static final boolean USE_INFO_WINDOW_AUTOCENTER = false;

    /**
     * These request codes are all distinct, so onActivityResult can route each result by its code
     * alone. Dialog results use REQUEST_CODE_LOCATION_SETTING_SCREEN (0) and 2 to 4, and the Play
     * Services resolution uses 1.
     */
    private static final int REQUEST_CODE_GOOGLE_PLAY_SERVICES_ERROR = 1;

    private static final int REQUEST_CODE_POI_CONFIGURATION = 2,
    REQUEST_CODE_POI_LIST = 3,
    REQUEST_CODE_POI_DETAIL = 4;

    public static final int REQUEST_CODE_LOCATION_SETTING_SCREEN = 0;

    public static final String TAG = "com.rensatec.buzz.modules.location.PoiMapFragment";
    
    static final double SINGLE_POI_SPAN_EXTRA_PERCENT = 70.0;

    /**
     * These views are read from the fragment_poi_map layout named by onCreateViewId. onViewCreated
     * and later code use them without null checks.
     */
    @ViewById(R.id.selectedPoiTextView)
    private TextView selectedPoiTextView;
    @ViewById(R.id.addressTextView01)
    private CustomTextView addressTextView01;
    @ViewById(R.id.addressTextView02)
    private CustomTextView addressTextView02;
    @ViewById(R.id.textViewSearchLocation)
    private AutoCompleteTextView addressTextView;
    @ViewById(R.id.buttonMyLocation)
    private ImageButton myLocationButton;
    @ViewById(R.id.buttonPoiFilter)
    private ImageButton filterButton;
    @ViewById(R.id.buttonListMode)
    private ImageButton listModeButton;
    @ViewById(R.id.addressLinearLayout)
    private LinearLayout addressLinearLayout;

    /**
     * Set once in onCreate from the arguments. It stays 0 (CLOSEST_POIS_MODE) when there are no
     * arguments, because that is the int default.
     */
    private int mode;

    /**
     * Non-null only in POI_MODE, and only when the arguments carried a POI object.
     */
    protected POI poi;
    /**
     * Drives the overlay layout in updateOverMapUI. Null means no selection, so the search
     * controls are shown.
     */
    private POI selectedPOI;

    /**
     * Handle of the pending closest-POIs request. While it is non-null, new retrievals are
     * skipped. It is cleared by cancelCurrentClosestPOIsOperation and by any ClosestPOIs
     * notification.
     */
    private XmlHttpClient.OperationInformation currentClosestPOIsOperation;


    /**
     * Non-null while the Play Services error dialog is open, so repeated map starts do not stack a
     * second one. It is reset when the dialog is cancelled or its activity result arrives.
     */
    private Dialog googlePlayServicesErrorDialog;

    // ========================================================================
    // Constructors and initialization
    // ========================================================================

    /**
     * Creates a new instance of this fragment that shows the closest POIs.
     *
     * @return A new instance of fragment PoiMapFragment.
     */
    public static PoiMapFragment newInstance() {
        final PoiMapFragment fragment = new PoiMapFragment();
        Bundle b = new Bundle();
        b.putInt(PARAM_MODE_ID, CLOSEST_POIS_MODE);
        fragment.setArguments(b);
        return fragment;
    }

    public static PoiMapFragment newInstanceForClosestBranch() {
        final PoiMapFragment fragment = new PoiMapFragment();
        Bundle b = new Bundle();
        b.putInt(PARAM_MODE_ID, CLOSEST_BRANCH_MODE);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The POI travels serialized in the argument bundle. setupFragmentParameters reads it back
     * only when the mode is POI_MODE.
     */
    public static PoiMapFragment newInstanceForPOI(POI poi) {
        final PoiMapFragment fragment = new PoiMapFragment();
        Bundle b = new Bundle();
        b.putInt(PARAM_MODE_ID, POI_MODE);
        b.putSerializable(PARAM_POI, poi);
        fragment.setArguments(b);
        return fragment;
    }

    public static PoiMapFragment newInstanceForObtainBranch() {
        final PoiMapFragment fragment = new PoiMapFragment();
        Bundle b = new Bundle();
        b.putInt(PARAM_MODE_ID, OBTAIN_BRANCH_MODE);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_poi_map;
    }

    protected POI getSelectedPOI(){
        return selectedPOI;
    }

    /**
     * Marked CheckForNull. Every caller in this class tests the result for null before using it.
     */
    @CheckForNull
    @Override
    protected Session getSession() {
        return super.getSession();
    }

    // ================================================
    // Module identification
    // ================================================

    @Override
    public boolean isSubHomeFromModuleIdentifier(BaseFragment.ModuleIdentifier moduleIdentifier) {
        return (moduleIdentifier == BaseFragment.ModuleIdentifier.LOCATION);
    }

    // ========================================================================
    // Title
    // ========================================================================

    @Override
    public String getTitle(Resources resources) {
        // Both branch modes get the nearest-office title. POI_MODE, CLOSEST_POIS_MODE and any
        // unknown value fall back to the ATMs-and-branches title.
        final String string;

        switch (mode) {
        case CLOSEST_BRANCH_MODE:
        case OBTAIN_BRANCH_MODE:
            string = getString(R.string.locate_nearest_office);
            break;

        case POI_MODE:
            string = getString(R.string.atms_and_branches);
            break;

        case CLOSEST_POIS_MODE:

        default:
            string = getString(R.string.atms_and_branches);
            break;
        }

        return string;
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    // ========================================================================
    // Fragment tag
    // ========================================================================
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    // ========================================================================
    // Initialization and setup
    // ========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read on every creation, including re-creation, so mode and poi are rebuilt
        // from the same bundle.
        setupFragmentParameters(getArguments());
    }

    private void setupFragmentParameters(Bundle bundle) {
        // poi is reset first, so a non-POI mode or a wrong type leaves nothing stale. For example,
        // POI_MODE with a non-POI value under PARAM_POI leaves poi null, and doMapStart's
        // showSelectedPOI(null) then does nothing.
        this.poi = null;
        if (bundle != null) {
            mode = bundle.getInt(PARAM_MODE_ID, CLOSEST_POIS_MODE);

            if (mode == POI_MODE) {
                final Serializable serialized = bundle.getSerializable(PARAM_POI);
                if (serialized instanceof POI) {
                    this.poi = (POI)serialized;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every overlay control starts hidden. updateOverMapUI, called from doMapStart on resume,
        // decides which ones appear.
        myLocationButton.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        listModeButton.setVisibility(View.GONE);
        addressTextView.setVisibility(View.GONE);
        selectedPoiTextView.setVisibility(View.GONE);

        myLocationButton.setOnClickListener(PoiMapFragment.this);
        filterButton.setOnClickListener(PoiMapFragment.this);
        listModeButton.setOnClickListener(PoiMapFragment.this);
        selectedPoiTextView.setOnClickListener(PoiMapFragment.this);
        addressTextView.setOnEditorActionListener(PoiMapFragment.this);
        addressTextView.setOnItemClickListener(PoiMapFragment.this);
        addressTextView.addTextChangedListener(PoiMapFragment.this);

    }

    /** Shows the given POI in POI mode, otherwise starts locating the user */
    private void doMapStart() {
        // Runs on every resume, after the my-location button and after the Play Services
        // resolution result. In POI_MODE it reselects the argument POI. All other modes, both
        // branch modes included, fall through to location monitoring.
        setupMap();
        updateOverMapUI();
        switch (mode) {

        case POI_MODE:
            showSelectedPOI(this.poi);
            break;

        case CLOSEST_POIS_MODE:

        default:
            startLocationMonitoring();
            break;

        }
    }


    @Override
    public void onPause() {
        Tools.logLine(TAG, "onPause");

        // Monitoring is stopped here and restarted by doMapStart in onResume, so it only runs
        // while the fragment is resumed. The call also hides the progress indicator.
        stopLocationMonitoring();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Tools.logLine(TAG, "onResume");

        // A tracing state with the two path segments is sent on each resume, before the map start.
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("localizador");
        ToolsTracing.sendState(path, null, null);	

        doMapStart();
    }

    @Override
    public void onPostViewCreated(View view, Bundle savedInstanceState) {
        super.onPostViewCreated(view, savedInstanceState);

        Tools.logLine(TAG, "onPostViewCreated");
    }

    public boolean isPOIMode() {
        return mode == POI_MODE;
    }

    // ========================================================================
    // View.OnClickListener INTERFACE METHODS
    // ========================================================================
    @Override
    public void onClick(View v) {
        // Buttons are matched by the view instance. Tapping the selected-POI text clears the
        // selection instead of opening anything.
        if (v.equals(myLocationButton)) {
            refreshMyLocation();
        }
        else if (v.equals(filterButton)) {
            showPOIConfiguration();
        }
        else if (v.equals(listModeButton)) {
            showPOIList();
        }
        else if (v.equals(selectedPoiTextView)) {
            hideSelectedPoi();
        }
    }

    private void hideSelectedPoi() {

        // Clearing selectedPOI makes updateOverMapUI switch back to the search controls.
        selectedPOI = null;
        updateOverMapUI();
        updateMap(true);
    }

    protected void updateOverMapUI() {

        // There are two layouts. With a selection, all search controls are hidden and the typed
        // text is discarded. Otherwise the search field and buttons are shown and the selection
        // text is cleared.
        if (selectedPOI != null) {

            myLocationButton.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            listModeButton.setVisibility(View.GONE);
            addressTextView.setVisibility(View.GONE);
            addressTextView.setText("");
            addressLinearLayout.setVisibility(View.GONE);

            switch (mode) {

                case POI_MODE:
                    // In POI_MODE the address block shows the argument poi, not selectedPOI. The
                    // two are the same object once showSelectedPOI(this.poi) has run. The second
                    // line joins address1, locality and zip through Tools.appendByCommas.
                    addressLinearLayout.setVisibility(View.VISIBLE);
                    selectedPoiTextView.setVisibility(View.GONE);
                    selectedPoiTextView.setText("");

                    if (poi != null) {
                        final String text01 = poi.getAttribute("name");
                        final String text02 = Tools.appendByCommas(
                                poi.getAttribute("address1"),
                                poi.getAttribute("locality"),
                                poi.getAttribute("zip"));

                        addressTextView01.setText(text01);
                        addressTextView02.setText(text02);
                    }
                    break;

                case CLOSEST_POIS_MODE:

                default:	            
                    // Other modes show only address1 of the selection. Tapping it calls
                    // hideSelectedPoi through onClick.
                    final String address1 = selectedPOI.getAttribute("address1");

                    selectedPoiTextView.setVisibility(View.VISIBLE);
                    selectedPoiTextView.setText(address1);
                    selectedPoiTextView.requestFocus();
                    break;

            }
        }
        else {

            // With no selection, the filter is shown only in the default modes.
            myLocationButton.setVisibility(View.VISIBLE);
            listModeButton.setVisibility(View.VISIBLE);

            switch (mode) {

                case CLOSEST_BRANCH_MODE:
                    filterButton.setVisibility(View.GONE);
                    break;

                case OBTAIN_BRANCH_MODE:
                    filterButton.setVisibility(View.GONE);
                    break;

                default:
                    filterButton.setVisibility(View.VISIBLE);
                    break;

            }

            // The search text is emptied every time the overlay is refreshed without a selection,
            // so a half-typed search does not survive a refresh.
            addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText("");
            selectedPoiTextView.setVisibility(View.GONE);
            selectedPoiTextView.setText("");

        }
    }

    private void refreshMyLocation() {
        // The pending request is cancelled first, because
        // retrieveClosestPOIsFromSessionCurrentCoordinates skips while one is outstanding. In
        // POI_MODE the restart reselects the argument POI instead of locating the user.
        cancelCurrentClosestPOIsOperation();


            selectedPOI = null;
            updateOverMapUI();
            doMapStart();

    }

    private void showPOIConfiguration() {
        // The dialog targets this fragment with REQUEST_CODE_POI_CONFIGURATION. onActivityResult
        // answers that code by redrawing without moving the camera.
        PoiConfigurationDialogFragment poiConfigurationDialog = PoiConfigurationDialogFragment.newInstance();
        poiConfigurationDialog.setTargetFragment(PoiMapFragment.this, REQUEST_CODE_POI_CONFIGURATION);
        poiConfigurationDialog.show(getFragmentManager(), poiConfigurationDialog.getTag());
    }

    private void showPOIList() {
        // The list dialog returns a POI id, which onActivityResult looks up in the session POI
        // list before showing it.
        PoiListDialogFragment poiListDialog = PoiListDialogFragment.newInstance();
        poiListDialog.setTargetFragment(PoiMapFragment.this, REQUEST_CODE_POI_LIST);
        poiListDialog.show(getFragmentManager(), poiListDialog.getTag());
    }
    
    private void showSelectedPOI(POI poi) {
        // A null POI is ignored, with no change to the selection or the overlay.
        if (poi != null) {
            Tools.logLine(TAG, "POI to be shown in map: " + poi.getID());
            selectedPOI = poi;
            // A branch chosen in OBTAIN_BRANCH_MODE is handed back to the fragment that asked for it.
            if (mode == OBTAIN_BRANCH_MODE) {
                // The cast assumes the host activity is a BaseNavigableActivity; any other host
                // throws ClassCastException. The return skips the overlay and map updates because
                // the fragment is leaving.
                setResult(poi);
                ((BaseNavigableActivity)getActivity()).popBackStack();
                return;
            }
            updateOverMapUI();
            updateMap(true);
        }
    }

    // ========================================================================
    // OnItemClickListener INTERFACE METHODS
    // ========================================================================
    @Override
    public void onItemClick(AdapterView<?> parent, View listItem, int position, long id) {
        // Only address prediction rows react. Monitoring is stopped so that a later GPS fix cannot
        // replace the address the user picked. A pending request is cancelled first, so the
        // retrieval below is not skipped by its guard.
        if (listItem instanceof AddressPredictionListItem) {

            // The keyboard is hidden first, and only for address prediction rows. Rows without an
            // address still hide the keyboard but start nothing.
            hideKeyboard();

            AddressPredictionListItem addressListItem = (AddressPredictionListItem)listItem;
            GeocodedAddress address = addressListItem.getAddress();
            if (address != null) {
                stopLocationMonitoring();
                cancelCurrentClosestPOIsOperation();

                // The chosen address is stored in the session before the retrieval, which reads
                // the session's current coordinates.
                Session session = getSession();
                if (session != null) {
                    session.setCurrentAddress(address, false);
                }

                retrieveClosestPOIsFromSessionCurrentCoordinates();
            }

        }
    }

    private void hideKeyboard() {
        // To dismiss the keyboard
        Activity activity = getActivity();
        if (activity != null) {
            // The window token of the search field is used. A detached fragment (null activity) or
            // a missing service makes this a no-op.
            final InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    android.content.Context.INPUT_METHOD_SERVICE);

            if (imm != null)
                imm.hideSoftInputFromWindow(addressTextView.getWindowToken(), 0);	        
        }
    }

    /**
     * Hook for map interaction. It only aborts the pending closest-POIs request and leaves the
     * selection and the session list untouched.
     */
    protected void onUserInteractionOnMap() {
        Tools.logLine(TAG, "User interaction in map detected!!!!!!!!!!!!!!!!");

        cancelCurrentClosestPOIsOperation();
    }

    private void cancelCurrentClosestPOIsOperation() {

        // The field is cleared before the abort, so the retrieval guard opens even when getUpdater
        // returns null and abort is never called. The token is the only value the Updater needs to
        // abort.
        if (currentClosestPOIsOperation != null) {
            Tools.logLine(TAG, "Cancelling current closest POIs operation...");
            String currentOperationToken = currentClosestPOIsOperation.getToken();
            currentClosestPOIsOperation = null;

            Updater updater = getUpdater();
            if (updater != null) {
                updater.abort(currentOperationToken);
            }
        }
    }

    private void showPOIDetail(POI poi) {
        PoiDetailDialogFragment poiDetailDialog = PoiDetailDialogFragment.newInstance(poi);
        poiDetailDialog.setTargetFragment(PoiMapFragment.this, REQUEST_CODE_POI_DETAIL); 
        poiDetailDialog.show(getFragmentManager(), poiDetailDialog.getTag());
    }

    // ========================================================================
    // OnEditorActionListener INTERFACE METHODS
    // ========================================================================
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (v == addressTextView) {

            // Only the search action counts, and only with at least 3 characters after trimming.
            // For example, "  ab " trims to "ab", length 2, and is ignored. Results come back as a
            // GeocodedAddresses notification.
            if (actionId ==  EditorInfo.IME_ACTION_SEARCH) {
                final String address = addressTextView.getText().toString().trim();
                final int addressLength = address.length();
                if (addressLength >= 3) {
                    // first hide the keyboard
                    hideKeyboard();
                    // now start the search
                    setAddressList(null);
                    retrieveAddressLike(address);
                }
            }
        }

        // Returning false leaves the action unconsumed, so the field's default handling also runs.
        return false;
    }


    // ========================================================================
    // TextWatcher INTERFACE METHODS
    // ========================================================================	
    @Override
    public void afterTextChanged(Editable s) {
    }

    private void setAddressList(ArrayList<GeocodedAddress> addresses) {

        // Address suggestions are not displayed
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }	

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }



    // ========================================================================
    // LocationReceiver INTERFACE METHODS
    // ========================================================================
    @Override
    public void locationReceived(GeographicCoordinates coords) {

        Tools.logLine(TAG, "location received...");

        // Monitoring stops on the first fix, so one start of monitoring leads to at most one
        // request from this callback.
        stopLocationMonitoring();

        processLocation(coords);
    }

    @Override
    public void locationOutOfService() {

        // Unlike locationReceived and locationTimeout, this does not stop monitoring, so later
        // fixes can still arrive.
        Tools.logLine(TAG, "LocationMonitor: out of service POI");

        showAdviseMessage(null, getString(R.string.error_gps_no_coverage));
    }

    private void processLocation(GeographicCoordinates coords) {
        
            // Any pending request is cancelled first so the guard below lets a new one start. The
            // retrieval takes its coordinates from the session.
            cancelCurrentClosestPOIsOperation();

            retrieveClosestPOIsFromSessionCurrentCoordinates();

    }

    private void retrieveClosestPOIsFromSessionCurrentCoordinates() {

        // The guard allows one request at a time. Callers that want a fresh request cancel the
        // current one first.
        if (currentClosestPOIsOperation == null) {

            Session session = getSession();
            if (session != null) {
                // The session list is emptied and the map redrawn before the request, so
                // processServerResponse's appendList starts from an empty list.
                session.setPoiList(null);
                updateMap(true);
            }

            // delegate provision of POIs to the domain provider
            Tools.logLine(TAG, "retrieve closest POIs...");
            Updater updater = getUpdater();
            if (session != null && updater != null) {

                GeographicCoordinates coordinates = session.getCurrentCoordinates();
                if (coordinates != null) {
                    // Progress is shown only when a request is actually sent. onNotificationPosted
                    // hides it.
                    showProgressIndicator();

                    final float latitude = coordinates.getLatitudeDegrees();
                    final float longitude = coordinates.getLongitudeDegrees();
                    final String filter;
                    // Both branch modes ask for branches only. Every other mode uses the general
                    // POI filter.
                    switch(mode){

                        case CLOSEST_BRANCH_MODE:

                            // no break here
                        case OBTAIN_BRANCH_MODE:
                            filter = Constants.CSAPI_BRANCH_FILTER;

                            break;                         

                        default:
                            filter = Constants.CSAPI_POIS_FILTER;
                            break;
                    }

                    // The request starts at page offset 0 with this fragment as callback.
                    // Coordinates are sent as Float.toString text, so 10.5f becomes "10.5". The
                    // returned handle is kept for the guard and for aborting.
                    currentClosestPOIsOperation = 
                            updater.getClosestPOIs(
                                    Float.toString(latitude), 
                                    Float.toString(longitude), 
                                    filter, 
                                    0,
                                    PoiMapFragment.this);
                }

            }
        }
    }

    @Override
    public void locationTimeout() {

        Tools.logLine(TAG, "location timeout...");

        // A timeout stops monitoring and hides progress without requesting anything. The
        // my-location button restarts the process.
        stopLocationMonitoring();
    }

    private void retrieveAddressLike(String address) {

        // delegate provision of geocoded addresses to the domain provider
        Tools.logLine(TAG, "retrieve address like...");
        // Progress is hidden when the GeocodedAddresses notification arrives, and the addresses
        // then go to setAddressList.
        Updater updater = getUpdater();
        if (updater != null) {
            showProgressIndicator();
            updater.getAdressLike(address, PoiMapFragment.this);
        }
    }

    private void updateMapFromSession(boolean updateCamera) {

        Tools.logLine(TAG, "Updating map from session POI list...");

        Session session = getSession();
        if (session != null) {

            // 1. Retrieve the retrieved POI list
            POIList sessionPoiList = session.getPoiList();
            // A missing list and a missing vector both count as 0 POIs. In that case the user is
            // told nothing was found, but the map is still updated.
            Vector<POI> poiList = (sessionPoiList != null) ? 
                    sessionPoiList.getPOIs() :
                        null;

            int poiListSize = (poiList != null) ? poiList.size() : 0;
            if (poiListSize == 0) {
                // if the list of POIs is empty ... then tell the user
                showAdviseMessage(null, getString(R.string.no_pois_found));
            }
        }

        // update map
        updateMap(updateCamera);
    }


    // ========================================================================
    // Notification handling and processing
    // ========================================================================	

    @Override
    protected void onNotificationPosted(String notification, Object info) {

        // Progress is hidden for every notification, including ones this fragment does not handle.
        hideProgressIndicator();

        if (GeocodedAddresses.OPERATION_ID.equals(notification)) {
            Tools.logLine(this, "Notification GetAddressLike received...");
            final DocumentParser result = DocumentParserResponse.getDocumentParser(info);

            if (result instanceof GeocodedAddresses) {

                final GeocodedAddresses documentParser = (GeocodedAddresses)result;			    	    
                if (documentParser.isCancelled()) {

                    Tools.logLine(TAG, "Operation was cancelled...");					
                } else {

                    if (documentParser.hasError()) {

                        Tools.logLine(TAG, "Operation has error...");
                        showErrorMessage(null, getString(R.string.location_error));

                    } else {

                        Tools.logLine(TAG, "Operation was successful...");
                        final ArrayList<GeocodedAddress> addresses = 
                                documentParser.getGeocodedAddresses();
                        setAddressList(addresses);
                    }
                }
            }

        } else if (ClosestPOIs.OPERATION_ID.equals(notification)) {
            Tools.logLine(TAG, "Notification ClosestPOIs received...");
            
            // The handle is cleared as soon as any ClosestPOIs notification arrives, whatever its
            // outcome, so the next retrieval is allowed. Cancelled results are only logged.
            currentClosestPOIsOperation = null;
            
            final DocumentParser result = DocumentParserResponse.getDocumentParser(info);

            if (result instanceof ClosestPOIs) {

                final ClosestPOIs documentParser = (ClosestPOIs)result;			    	    
                if (documentParser.isCancelled()) {

                    Tools.logLine(TAG, "Operation was cancelled...");	

                } else {

                    if (documentParser.hasError()) {

                        Tools.logLine(TAG, "Operation has error...");
                        showErrorMessage(null, getString(R.string.location_error));

                    } else {

                        Tools.logLine(TAG, "Operation was successful...");
                        processServerResponse(documentParser);
                    }
                }
            }
        }
    }

    /**
     * A null response or a missing session leaves the session and the map untouched.
     */
    private void processServerResponse(ClosestPOIs response) {

        // 1. Get the server response and the session
        Session session = getSession();
        if (response != null && session != null) {

            // 2. Let's see if the there is any POIs
            int startAt = response.getStartAt();
            int poiCount = response.getParsedPOICount();
            int nextStartAt = startAt + poiCount;

            POIList documentParserPOIList = response.getClosestPOIs();
            if (documentParserPOIList != null) {

                // Pages are appended to the session list. Because each retrieval empties the list
                // first, the first page becomes the whole list.
                session.appendList(documentParserPOIList);
            }

            // 3. Update the map, moving the camera only for the first page
            final boolean firstListOfPois = (startAt <= 0);
            // For example, startAt 0 moves the camera, while a later page with startAt 20 only
            // redraws.
            updateMapFromSession(firstListOfPois);

            ResultNode resultNode = response.getResultNode();
            if (resultNode != null && resultNode.hasMoreData()) {

                Tools.logLine(TAG, "Operation has more data...");
            } 

            else {

                Tools.logLine(TAG, "Operation has NO more data...");
            }
        }
    }

    // ========================================================================
    // Location monitoring
    // ========================================================================

    private void startLocationMonitoring() {

        BuzzApplication application = getBuzzApplication();
        if (application != null) {

            boolean monitoring = false;

            // When monitoring is supported, progress is shown and this fragment is registered. If
            // registration succeeds, a last known location is processed at once, while monitoring
            // keeps running until a fix or a timeout.
            if (application.supportsLocationMonitoring()) {

                showProgressIndicator();

                monitoring = application.startLocationMonitoring(this);
                if (monitoring) {

                    GeographicCoordinates coordinates = application.retrieveLastKnownLocation();
                    if (coordinates != null) {

                        processLocation(coordinates);
                    }
                }
            } 
            else {
                // Without location support the settings dialog is offered, and its answer comes
                // back to onActivityResult.
                requestLocationSupport();
            }
        }
    }

    private void requestLocationSupport() {

        showLocationSettingsScreenAlertDialog();
    }

    private void showLocationSettingsScreenAlertDialog() {

        // Ask the user whether to open the location settings;
        //	the answer is handled in onActivityResult
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String title = activity.getString(R.string.warning);
            String okString = activity.getString(R.string.error_gps_disabled);
            String yesString = activity.getString(R.string.settings);
            String cancelString = activity.getString(R.string.cancel);

            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // The tag lookup keeps repeated map starts, for example one per resume, from
                // opening a second copy of the dialog.
                Fragment fragment = fragmentManager.findFragmentByTag("com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
                if (fragment == null) {
                    fragment = MessageOkCancelDialogFragment.newInstance(title, okString, yesString, cancelString);
                    // Its answer comes back as REQUEST_CODE_LOCATION_SETTING_SCREEN. RESULT_OK
                    // opens the settings screen, and RESULT_CANCELED shows a message and leaves
                    // this screen.
                    fragment.setTargetFragment(PoiMapFragment.this, REQUEST_CODE_LOCATION_SETTING_SCREEN);
                    ((MessageOkCancelDialogFragment)fragment).show(fragmentManager, "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
                }
            }
        }
    }

    private void launchLocationSettingsScreen() {
        // After the user returns from the system settings, onResume runs doMapStart again, which
        // checks location support anew.
        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(viewIntent);
    }

    private void stopLocationMonitoring() {
        Activity activity = getActivity();
        if (activity != null) {
            // Hiding is posted with runOnUiThread, so it runs on the UI thread whichever thread
            // calls this method.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressIndicator();
                }
            });
        }

        BuzzApplication application = getBuzzApplication();
        // The receiver is unregistered even when there is no activity, as long as the application
        // is reachable.
        if (application != null) 
            application.stopLocationMonitoring(PoiMapFragment.this);
    }

    // ========================================================================
    // Map utils
    // ========================================================================

    /** Refreshes the map; currently it only logs the request */
    private void updateMap(final boolean updateCamera) {

        Tools.logLine(TAG, "setup map...");
    }
    
    private boolean setupMap() {
        boolean result = false;
        
        Tools.logLine(TAG, "mMap is not null");
        
        Activity activity = getActivity();
        if (activity != null) {
            
            // verify that we can operate
            final int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (isGooglePlayServicesAvailable != ConnectionResult.SUCCESS) {
                
                if (googlePlayServicesErrorDialog == null) {
                    
                    if (GooglePlayServicesUtil.isUserRecoverableError(isGooglePlayServicesAvailable)) {
                        
                        googlePlayServicesErrorDialog = 
                                GooglePlayServicesUtil.getErrorDialog(isGooglePlayServicesAvailable, activity, REQUEST_CODE_GOOGLE_PLAY_SERVICES_ERROR, new DialogInterface.OnCancelListener() {
                
                            @Override
                            public void onCancel(DialogInterface dialog) {
                
                                googlePlayServicesErrorDialog = null;
                
                                showErrorMessage(null, getString(R.string.google_play_services_not_available));
                            }
                        });

                        // Show the dialog.
                        googlePlayServicesErrorDialog.show();
                    }
                    else {
                        
                        String errorMessage = GooglePlayServicesUtil.getErrorString(isGooglePlayServicesAvailable);
                        showErrorMessage(null, errorMessage);                                                
                    }
                }
            }
        }
        
        return result;
    }

    // ========================================================================
    // Activity and fragment communication (callbacks)
    // ========================================================================	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

        case REQUEST_CODE_LOCATION_SETTING_SCREEN: {

            Tools.logLine(TAG, "Received onActivityResult from REQUEST_CODE_SEND_DIALOG");
            // Result codes other than OK and CANCELED are ignored. After cancelling, the cast to
            // BaseNavigableActivity pops this screen.
            if (resultCode == Activity.RESULT_OK) {

                // Launch the Location Settings screen to enable GPS or Wifi
                launchLocationSettingsScreen();
            } 
            else if (resultCode == Activity.RESULT_CANCELED) {

                // The user declined launch the Location Settings screen so show an error message
                showAdviseMessage(null, getString(R.string.error_message_gps_disabled));
                ((BaseNavigableActivity)getActivity()).popBackStack();
            }

        }
        break;

        case REQUEST_CODE_GOOGLE_PLAY_SERVICES_ERROR: {

            Tools.logLine(TAG, "Received onActivityResult from REQUEST_CODE_GOOGLE_PLAY_SERVICES_ERROR");
            // The guard is cleared so a still-failing check can show the dialog again, and the
            // whole map start is retried.
            googlePlayServicesErrorDialog = null;
            doMapStart();
        }
        break;


        case REQUEST_CODE_POI_CONFIGURATION: {

            Tools.logLine(TAG, "Received onActivityResult from REQUEST_CODE_POI_CONFIGURATION");
            updateMap(false);
        }
        break;

        case REQUEST_CODE_POI_LIST: {


            Tools.logLine(TAG, "Received onActivityResult from REQUEST_CODE_POI_LIST");


            // Both the list and detail results read the id under PoiDetailDialogFragment's key and
            // look it up in the session list. A missing intent, id, session, list or POI is
            // ignored. In OBTAIN_BRANCH_MODE, showing the POI returns it to the caller and leaves
            // the screen.
            if (data != null) {

                final String poiId = data.getStringExtra("com.rensatec.buzz.modules.location.PoiDetailDialogFragment.PARAM_POI_ID");
                if (poiId != null) {
                    Session session = getSession();
                    if (session != null) {    
                        final POIList poiList = session.getPoiList(); 
                        if (poiList != null) {
                            final POI poiToBeShownInMap = poiList.getPOI(poiId);
                            if (poiToBeShownInMap != null) {
                                showSelectedPOI(poiToBeShownInMap);
                            }
                        }
                    }
                }
            }
        }
        break;

        case REQUEST_CODE_POI_DETAIL: {

            Tools.logLine(TAG, "Received onActivityResult from REQUEST_CODE_POI_DETAIL");

            if (data != null) {

                // Same lookup as the list result. Whichever dialog reports the id, the POI is
                // resolved only against the current session list.
                final String poiId = data.getStringExtra("com.rensatec.buzz.modules.location.PoiDetailDialogFragment.PARAM_POI_ID");
                if (poiId != null) {
                    Session session = getSession();
                    if (session != null) {    
                        final POIList poiList = session.getPoiList(); 
                        if (poiList != null) {
                            final POI poiToBeShownInMap = poiList.getPOI(poiId);
                            if (poiToBeShownInMap != null) {
                                showSelectedPOI(poiToBeShownInMap);
                            }
                        }
                    }
                }
            }

        }
        break;


        }
    }
    
    public interface MapButtonClicked {
        void onMapButtonClicked();
    }

}
