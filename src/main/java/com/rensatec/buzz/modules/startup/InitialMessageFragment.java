/*
 * Shows the initial message from the session's public configuration: its title, its text and one
 * button per action. If the session, the configuration or the message is null, the views keep
 * their layout content and no buttons are added. The first button uses the positive style and the
 * rest use the secondary style. A tap may trace first and then routes by content type: the
 * external browser, an in-app WebViewFragment, or another app. An action with an empty URL
 * finishes the host activity.
 */
package com.rensatec.buzz.modules.startup;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.PublicConfiguration;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

/**
 * Fragment that shows the initial message of the public configuration to the user
 *
 */
public class InitialMessageFragment extends BaseFragment {

    /**
     * Fragment tag
     */
    private final static String TAG = InitialMessageFragment.class.getName();

    /////////////////////////////
    // UI Elements
    /////////////////////////////

    /**
     * Title Text view
     */
    @ViewById(R.id.titleMsgTextView)
    private CustomTextView titleMsgTextView;

    /**
     * Text to write the message to user
     */
    @ViewById(R.id.msgTextView)
    private CustomTextView msgTextView;

    /**
     * Layout that holds all the action buttons the message contains
     * (URL links play video buttons etc)
     */
    @ViewById(R.id.buttonsLayout)
    private LinearLayout buttonsLayout;

    /**
     * Matches the title that InitialMessageActivity sets on its action bar.
     */
    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.attention);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_initial_message;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Initialize User Interface elements
        initializeUI();
    }

    /**
     * Initializes UI
     */
    private void initializeUI() {

        // Each level below is checked for null, and any null stops setup without error.
        Session session = getSession();

        if (session != null) {

            PublicConfiguration publicConfiguration = session.getPublicConfiguration();

            if (publicConfiguration != null) {

                PublicConfiguration.InitialMessage initialMessage = publicConfiguration.getInitialMessage();

                if (initialMessage != null) {

                    titleMsgTextView.setText(initialMessage.getTitle());

                    msgTextView.setText(initialMessage.getMessage());

                    ArrayList<PublicConfiguration.InitialMessageAction> initialMessageActions = initialMessage.getActions();

                    // A null or empty action list leaves buttonsLayout empty.
                    if (initialMessageActions != null && initialMessageActions.size() > 0) {

                        for (int i=0; i < initialMessageActions.size(); i++) {

                            // Final so the click listener can read the action when the button is
                            // tapped.
                            final PublicConfiguration.InitialMessageAction action = initialMessageActions.get(i);

                            String desc =  action.getDescription();
                            final String url = action.getUrl();

                            // Styles are chosen by position: with three actions, index 0 gets the
                            // positive style and indexes 1 and 2 get the secondary style.
                            CustomButton myButton = new CustomButton(getActivity(), null, i == 0 ? R.attr.GeneralPositiveButtonStyle : R.attr.GeneralSecondaryButtonStyle);
                            myButton.setText(desc);

                            myButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The trace flag is read on each tap, not when the button is
                                    // built.
                                    boolean trace = action.getTrace();

                                    //Trace user interaction
                                    if (trace){
                                        String traceMethod = action.getTraceMethod();
                                        // Falls back to the URL as the trace label when the trace
                                        // method is null or empty, so an action with method "" and
                                        // URL "u" is traced as "u".
                                        traceUserInteraction(TextUtils.isEmpty(traceMethod) ? url : traceMethod);
                                    }

                                    // An action with an empty URL acts as a dismiss button and
                                    // finishes the host activity, after any tracing.
                                    if (!TextUtils.isEmpty(url)) {
                                        PublicConfiguration.ContentType contentType = action.getContentType();
                                        // With a null content type and a non-empty URL, the tap
                                        // does nothing beyond tracing.
                                        if (contentType != null) {
                                            switch (contentType) {
                                                // PDF, UNKNOWN and VIDEO all open the URL outside
                                                // the app.
                                                case PDF:
                                                case UNKNOWN:
                                                case VIDEO:
                                                    Tools.launchBrowser(getActivity(), url);
                                                    break;
                                                case WEB:
                                                    // WEB stays inside the app, pushing a
                                                    // WebViewFragment titled with the action's title.
                                                    navigateToFragment(WebViewFragment.newInstance(action.getTitle(), url));
                                                    break;
                                                case APP:
                                                    String appReference = action.getAppReference();
                                                    // APP uses the app reference rather than the URL,
                                                    // and it does nothing when that reference is empty,
                                                    // although the URL must still be non-empty to reach
                                                    // this branch.
                                                    if (!TextUtils.isEmpty(appReference)) {
                                                        Tools.launchAppOrPlayStore(getActivity(), appReference, null);
                                                    }
                                                    break;
                                                // Any other content type is ignored.
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                    else {
                                        // Calls getActivity() at tap time, so it relies on the
                                        // fragment still being attached.
                                        getActivity().finish();
                                    }
                                }
                            });

                            //Add buttons
                            buttonsLayout.addView(myButton);
                        }
                    }
                }
            }
        }
    }
}
