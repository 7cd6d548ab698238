/*
 * Builds the settings screen: a button group for language, automatic access and automatic OTP
 * whose entries depend on login state, plus a push notifications checkbox shown only when a push
 * manager is available. Taps go through onClick. Automatic access opens device management directly
 * when logged in; otherwise it starts MainActivity with a flag that targets this fragment. A
 * fragment built from that flag reads it from its arguments in onCreate and acts on it once in
 * onResume. It then marks the flag cleared in saved state, so a recreated fragment does not repeat
 * the navigation.
 */
package com.rensatec.buzz.modules.personal_area;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.PushManager;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.widget.CustomCheckBox;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.modules.security.AutomaticAccessFragment;
import com.rensatec.buzz.modules.security.AutomaticOTPFragment;
import com.rensatec.buzz.modules.security.processes.DevicesManagementProcess;
import com.rensatec.buzz.modules.startup.MainActivity;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to manage the application settings.
 */
public class SettingsFragment extends SettingsBaseFragment
        implements View.OnClickListener {

    /**
     * Used as the fragment tag and as the prefix of both bundle keys, which keeps the keys
     * specific to this class.
     */
    private static final String TAG = SettingsFragment.class.getName();

    /**
     * Indicate that the device management navigation is required (after login sequence).
     */
    private static final String PARAM_DEVICE_MANAGEMENT_NAVIGATION = TAG + ".PARAM_DEVICE_MANAGEMENT_NAVIGATION";

    /**
     * Indicate that the device management navigation was cleared.
     */
    private static final String DEVICE_MANAGEMENT_NAVIGATION_CLEARED_OUT = TAG + ".MANAGEMENT_NAVIGATION_CLEARED_OUT";

    /**
     * Indicate if the device management navigation is required (after login sequence).
     */
    private boolean requiresDeviceManagementNavigation = false;

    /**
     * Indicate if the device management navigation was cleared.
     */
    private boolean deviceManagementNavigationClearedOut;

    @ViewById(R.id.pushNotificationsActivationLayout)
    private LinearLayout pushNotificationsLayout;

    @ViewById(R.id.pushEnabledCheckBox)
    private CustomCheckBox pushNotificationsCheckBox;

    @ViewById(R.id.topButtonGroupsComponent)
    private LinearLayout topButtonGroupsComponent;

    /**
     * Returns a new instance of {@link SettingsFragment}.
     *
     * @return SettingsFragment
     */
    public static SettingsFragment newInstance() {

        SettingsFragment fragment = new SettingsFragment();

        // An empty bundle leaves the device management flag unset, so a screen made here never
        // navigates on resume; only a bundle carrying PARAM_DEVICE_MANAGEMENT_NAVIGATION set to
        // true does.
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.settings);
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
        return R.layout.fragment_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start (null saved state) counts as not cleared. Once true, it makes
        // setupParameters ignore the arguments flag, because fragment arguments survive recreation
        // and would otherwise trigger the navigation again.
        deviceManagementNavigationClearedOut = (savedInstanceState != null)
                && savedInstanceState.getBoolean(DEVICE_MANAGEMENT_NAVIGATION_CLEARED_OUT, false);

        setupParameters(getArguments());
    }

    private void setupParameters(Bundle params) {

        // Arguments are skipped entirely once the navigation was consumed; a missing key reads as
        // false.
        if ((params != null) && (!deviceManagementNavigationClearedOut)) {
            requiresDeviceManagementNavigation = params.getBoolean(PARAM_DEVICE_MANAGEMENT_NAVIGATION, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persisting the cleared mark is what lets onCreate suppress the one-shot navigation after
        // rotation or process restore.
        outState.putBoolean(DEVICE_MANAGEMENT_NAVIGATION_CLEARED_OUT, deviceManagementNavigationClearedOut);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The list always gets five slots in this order: language, two that stay null here,
        // automatic access, automatic OTP; any slot not filled below is added as null.
        List<ButtonGroupsComponent.ButtonDefinition> topDefinitionList = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();

        ButtonGroupsComponent.ButtonDefinition buttonDefinition01 = new ButtonGroupsComponent.ButtonDefinition(R.id.languageButton, this, getString(R.string.language), R.drawable.icn_t_iconlib_f25_b1);
        ButtonGroupsComponent.ButtonDefinition buttonDefinition02 = null;
        ButtonGroupsComponent.ButtonDefinition buttonDefinition03 = null;
        ButtonGroupsComponent.ButtonDefinition buttonDefinition04 = null;
        ButtonGroupsComponent.ButtonDefinition buttonDefinition05 = null;

        Session session = getSession();

        // Logged in: automatic access only if the last customer can use a device token, and OTP
        // always. Logged out: automatic access is offered (onClick then takes the MainActivity
        // route) and OTP stays null.
        if (session != null && session.isLogged()){

            CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();

            if (customerInformation != null && customerInformation.canAccessWithDeviceToken()) {
                buttonDefinition04 = new ButtonGroupsComponent.ButtonDefinition(R.id.automaticAccessButton, this, getString(R.string.automatic_access), R.drawable.icn_t_iconlib_e15_b1);
            }

            buttonDefinition05 = new ButtonGroupsComponent.ButtonDefinition(R.id.automaticOTPButton, this, getString(R.string.automatic_otp), R.drawable.icn_t_iconlib_m14_b1);

        }else{

            buttonDefinition04 = new ButtonGroupsComponent.ButtonDefinition(R.id.automaticAccessButton, this, getString(R.string.automatic_access), R.drawable.icn_t_iconlib_e15_b1);
        }

        // Null slots are added as they are, so each button keeps a fixed position in the list
        // handed to setData.
        topDefinitionList.add(buttonDefinition01);
        topDefinitionList.add(buttonDefinition02);
        topDefinitionList.add(buttonDefinition03);
        topDefinitionList.add(buttonDefinition04);
        topDefinitionList.add(buttonDefinition05);

        ButtonGroupsComponent.setData(topButtonGroupsComponent, topDefinitionList);

        /** Push notifications Section **/
        int flagActivation = View.VISIBLE;
        final ToolBox toolbox = getToolBox();

        // The section stays visible only when both the toolbox and its push manager exist; either
        // one missing hides it.
        if (toolbox != null) {

            PushManager pushManager = toolbox.getPushManager();

            if (pushManager != null) {
                // Set before the listener is attached, so loading the stored state does not fire
                // onCheckedChanged and write the same value back.
                pushNotificationsCheckBox.setChecked(pushManager.isApplicationPushNotificationsEnabled());
            } else {
                flagActivation = View.GONE;
            }
        } else {
            flagActivation = View.GONE;
        }

        pushNotificationsLayout.setVisibility(flagActivation);

        // Looks up the push manager again on each change instead of keeping the one found above,
        // and does nothing if it is null.
        pushNotificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                if (toolbox != null) {

                    PushManager pushManager = toolbox.getPushManager();

                    if (pushManager != null) {
                        pushManager.setApplicationPushNotificationsEnabled(isChecked);
                    }
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if the device management needs to be navigated...
        checkNavigationToDeviceManagementFromPublicArea();
    }

    /**
     * Check "Automatic Access" navigation (after login sequence).
     */
    private void checkNavigationToDeviceManagementFromPublicArea() {

        // One-shot: both flags change before any other check, so the attempt happens at most once.
        // If the user is logged out, nothing else happens; if logged in without device-token
        // access, only a message is shown.
        if (requiresDeviceManagementNavigation) {

            requiresDeviceManagementNavigation = false;
            deviceManagementNavigationClearedOut = true;

            Session session = getSession();

            if (session != null && session.isLogged()) {

                CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();

                boolean canNavigate = ((customerInformation != null) && customerInformation.canAccessWithDeviceToken());

                if (canNavigate) {
                    // Posted to the current thread's looper, so the fragment navigation runs after
                    // onResume has returned rather than inside it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            navigateToDeviceManagement();
                        }
                    });
                } else {
                    showInfoMessage(null, getString(R.string.automatic_access_unavailable_for_your_user));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Language opens LanguageFragment with true; OTP opens AutomaticOTPFragment; ids not
        // listed here are ignored.
        if (id == R.id.languageButton) {

            navigateToFragment(LanguageFragment.newInstance(true));

        } else if (id == R.id.automaticAccessButton) {

            Session session = getSession();

            // Logged-in users open device management right away; logged-out users go through
            // MainActivity with the navigation flag instead.
            if (session != null && session.isLogged()) {
                navigateToDeviceManagement();
            } else {
                navigateToPrivateDeviceManagement();
            }

        } else if (id == R.id.automaticOTPButton) {

            navigateToFragment(AutomaticOTPFragment.newInstance());
        }
    }

    /**
     * Navigate to private Devices Management through the {@link MainActivity}.
     */
    private void navigateToPrivateDeviceManagement() {

        // Does nothing when the fragment has no activity, for example after it is detached.
        final Activity activity = getActivity();

        if (activity != null) {

            Bundle navigateBundle = new Bundle();

            // This is the same key setupParameters reads. A SettingsFragment built with this
            // bundle as its arguments therefore attempts the device management navigation on its
            // first resume.
            navigateBundle.putBoolean(PARAM_DEVICE_MANAGEMENT_NAVIGATION, true);

            // Navigate to MainActivity...

            Intent navigateIntent = new Intent(activity, MainActivity.class);

            // The extras ask MainActivity for a SUBHOME navigation to this class with
            // navigateBundle, and PARAM_LATER_NAVIGATE is set to true alongside them.
            navigateIntent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_CLAZZ", SettingsFragment.class.getName());
            navigateIntent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_TYPE", MainActivity.NavigationTypes.SUBHOME);
            navigateIntent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_BUNDLE", navigateBundle);

            navigateIntent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_LATER_NAVIGATE", true);

            startActivity(navigateIntent);
        }
    }

    /**
     * Navigate to "Devices Management" authenticated process sequence.
     */
    private void navigateToDeviceManagement() {

        // Each call creates a new process instance, and only its id is passed to
        // AutomaticAccessFragment, which is opened for a result.
        DevicesManagementProcess process = DevicesManagementProcess.newInstance(getActivity());

        navigateToFragmentForResult(AutomaticAccessFragment.newInstance(process.getId()));
    }
}
