/*
 * Lets the user pick the app language from radio buttons: an automatic option stored as null, or
 * one of the codes es, ca, eu, gl and en. onCreate reads the recreate flag from the fragment
 * arguments and the current language from the session. onViewCreated checks the matching button
 * and keeps selectedLanguage in step with the radio group. The accept button stores and applies
 * the choice through the session. With the recreate flag set, the public configuration is fetched
 * first and the activity is recreated once the operation's notification arrives. Without it, the
 * hosting LanguageSelectionActivity is told a language was chosen.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsLocalization;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.commons.ui.base.BaseNavigableActivity;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.modules.startup.LanguageSelectionActivity;
import com.rensatec.buzz.modules.startup.operations.RetrievePublicConfigurationJsonOperation;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

/**
 * Fragment to handle language selection.
 */
public class LanguageFragment extends SettingsBaseFragment {

    /** Class Tag literal. */
    private static final String TAG = LanguageFragment.class.getName();

    /** Fragment param: should the activity be recreated after validating the new language? */
    private static final String PARAM_SHOULD_RECREATE = LanguageFragment.TAG + ".PARAM_SHOULD_RECREATE";

    /** View. */
    @ViewById(R.id.automaticRadioButton)
    private RadioButton automaticRadioButton;

    /** View. */
    @ViewById(R.id.spanishRadioButton)
    private RadioButton spanishRadioButton;

    /** View. */
    @ViewById(R.id.catalanRadioButton)
    private RadioButton catalanRadioButton;

    /** View. */
    @ViewById(R.id.basqueRadioButton)
    private RadioButton basqueRadioButton;

    /** View. */
    @ViewById(R.id.englishRadioButton)
    private RadioButton englishRadioButton;

    /** View. */
    @ViewById(R.id.languageRadioGroup)
    private RadioGroup languageRadioGroup;

    /** View. */
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    /** View. */
    @ViewById(R.id.galicianRadioButton)
    private RadioButton galicianRadioButton;

    /** Language code. */
    private String selectedLanguage;

    /** Should recreate activity indicator? */
    private boolean shouldRecreateActivity;


    /**
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, shouldRecreateActivity keeps its default of false.
        setupParameters(getArguments());
        Session session = getSession();
        if (session != null) {
            // Without a session, selectedLanguage stays null, which the view treats as the
            // automatic option.
            selectedLanguage = session.getSelectedLanguage();
        }
    }

    /**
     * Setup fragment parameters.
     *
     * @param arguments Fragment arguments bundle.
     */
    private void setupParameters(final Bundle arguments) {
        if (arguments != null) {
            shouldRecreateActivity = arguments.getBoolean(PARAM_SHOULD_RECREATE, false);
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null or empty code checks the automatic button, and each known code checks its own
        // button. Any other code leaves all of these buttons unchecked by this code.
        if (TextUtils.isEmpty(selectedLanguage)) {
            automaticRadioButton.setChecked(true);
        } else if (selectedLanguage.equals("en")) {
            englishRadioButton.setChecked(true);
        } else if (selectedLanguage.equals("ca")) {
            catalanRadioButton.setChecked(true);
        } else if (selectedLanguage.equals("eu")) {
            basqueRadioButton.setChecked(true);
        } else if (selectedLanguage.equals("gl")) {
            galicianRadioButton.setChecked(true);
        } else if (selectedLanguage.equals("es")) {
            spanishRadioButton.setChecked(true);
        }

        // The listener is registered after the initial setChecked calls, so it does not run for
        // them. It maps each button id back to the same codes used above.
        languageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                switch (checkedId) {
                case R.id.automaticRadioButton:
                    // Null stands for automatic, which matches the TextUtils.isEmpty test used
                    // when the view is created.
                    selectedLanguage = null;
                    break;
                case R.id.spanishRadioButton:
                    selectedLanguage = "es";
                    break;
                case R.id.catalanRadioButton:
                    selectedLanguage = "ca";
                    break;
                case R.id.englishRadioButton:
                    selectedLanguage = "en";
                    break;
                case R.id.basqueRadioButton:
                    selectedLanguage = "eu";
                    break;
                case R.id.galicianRadioButton:
                    selectedLanguage = "gl";
                    break;
                // Ids not listed here keep the previous selectedLanguage.
                default:
                    break;
                }
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Nothing is stored while the user changes the radio buttons; the session is
                // updated only here, on accept.
                setupSelectedLanguage();
            }
        });
    }

    /**
     * Setup the selected language and then either retrieve PublicConfiguration data (when the activity has to be
     * recreated) or continue with the next step.
     *
     * @see #retrievePublicConfiguration()
     * @see #doAfterLanguageSelection()
     */
    private void setupSelectedLanguage() {
        // The language is stored and applied before either branch runs, so both the fetch path and
        // the direct path act on the updated session.
        doLanguageSelection();
        if (shouldRecreateActivity) {
            retrievePublicConfiguration();
        } else {
            doAfterLanguageSelection();
        }
    }

    /**
     * Do language selection.
     */
    private void doLanguageSelection() {
        Session session = getSession();
        if (session != null) {
            // The session returns the code to use, and that returned value, not the raw selection,
            // goes to the resource configuration.
            final String usableLanguage = session.setupSelectedLanguage(selectedLanguage);
            FragmentActivity activity = getActivity();
            ToolsLocalization.setResourcesConfiguracionLanguage(activity, usableLanguage);
            // The configuration and global position refresh flags are set only when a user is
            // logged in.
            if (session.isLogged()) {
                session.setConfigurationRefreshNeeded(true);
                session.setGlobalPositionRefreshNeeded(true);
            }
        }
    }

    /**
     * Do final after-language-selection stuff.
     */
    private void doAfterLanguageSelection() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Before recreate(), the activity is marked for forced finishing when it is a
            // BaseActivity, and popAllBackStack(true) is called when it is a
            // BaseNavigableActivity.
            if (shouldRecreateActivity) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).setForcedFinishing();
                }
                if (activity instanceof BaseNavigableActivity) {
                    ((BaseNavigableActivity) activity).popAllBackStack(true);
                }
                activity.recreate();
            } else {
                // Without the recreate flag, only a LanguageSelectionActivity host is notified;
                // any other host gets no call.
                if (activity instanceof LanguageSelectionActivity) {
                    ((LanguageSelectionActivity) activity).languageSelected();
                }
            }
        }
    }

    /**
     * Retrieve the publicConfiguration data.
     */
    private void retrievePublicConfiguration() {
        // The indicator shown here is hidden in onNotificationPosted.
        showProgressIndicator();
        doInvokeOperation(new RetrievePublicConfigurationJsonOperation(getToolBox(), getActivity(), getResources()));
    }

    @Override
    protected void onNotificationPosted(final String notificationId, final Object notificationData) {
        // The indicator is hidden for every notification, whatever its id.
        hideProgressIndicator();
        if (RetrievePublicConfigurationJsonOperation.OPERATION_ID.equals(notificationId)) {
            final JSONParser reply = JSONParserResponse.getJSONParser(notificationData);
            // If the parsed reply is not this operation type, nothing further happens: the session
            // is not updated and the activity is not recreated.
            if (reply instanceof RetrievePublicConfigurationJsonOperation) {
                final RetrievePublicConfigurationJsonOperation response = (RetrievePublicConfigurationJsonOperation) reply;
                updateFromRetrievePublicConfigurationResponse(response);
            }
        }
    }

    /**
     * Complete LanguageFragment completing the retrieving of PublicConfiguration data.
     *
     * @param response Retrieve PublicConfiguration response.
     */
    private void updateFromRetrievePublicConfigurationResponse(final RetrievePublicConfigurationJsonOperation response) {
        Session session = getSession();
        // A null response or a null configuration leaves the session's previous public
        // configuration in place. The follow-up step below still runs in that case.
        if (session != null && response != null) {
            PublicConfiguration configuration = response.getPublicConfiguration();
            if (configuration != null) {
                session.setPublicConfiguration(configuration);
            }
        }
        doAfterLanguageSelection();
    }

    /**
     * Create a new instance of LanguageFragment.
     *
     * @param shouldRecreateActivity Should the activity be recreated?
     * @return The new instance.
     */
    public static LanguageFragment newInstance(boolean shouldRecreateActivity) {
        LanguageFragment languageFragment = new LanguageFragment();
        // The flag is passed in the arguments bundle so that setupParameters can read it back in
        // onCreate.
        Bundle arguments = new Bundle();
        arguments.putBoolean(PARAM_SHOULD_RECREATE, shouldRecreateActivity);
        languageFragment.setArguments(arguments);
        return languageFragment;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_language;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.language);
    }

    @Override
    public String getSubtitle(Resources resources) {
        // This screen has no subtitle.
        return null;
    }

    @Override
    public String getFragmentTag() {
        return LanguageFragment.TAG;
    }
}
