package com.rensatec.buzz.modules.personal_area;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.RateMeDialogClickedButton;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * A {@link DialogFragment} subclass that shows a rate-me dialog.
 */
public class RateMeDialogFragment extends DialogFragment implements
        View.OnClickListener {

    /**
     * Tag under which callers can add and find this dialog.
     */
    public static final String TAG = "RateMeDialogFragment";
    /**
     * Each button carries one of these values as its view tag. onClick dispatches on it and passes
     * it to the callback, so the three values must stay distinct.
     */
    public static final int RATENOW_BUTTON_TAG = 1;
    public static final int RATELATER_BUTTON_TAG = 2;
    public static final int NOTSHOWAGAIN_BUTTON_TAG = 3;
    /**
     * Argument keys carry the full class name as a prefix, so they cannot clash with other keys in
     * the same arguments bundle.
     */
    private static final String PARAM_TITLE_TEXT = "com.rensatec.buzz.modules.personal_area.RateMeDialogFragment.PARAM_TITLE_TEXT";
	private static final String PARAM_BUTTON1_TEXT = "com.rensatec.buzz.modules.personal_area.RateMeDialogFragment.PARAM_BUTTON1_TEXT";
    private static final String PARAM_BUTTON2_TEXT = "com.rensatec.buzz.modules.personal_area.RateMeDialogFragment.PARAM_BUTTON2_TEXT";
    private static final String PARAM_BUTTON3_TEXT = "com.rensatec.buzz.modules.personal_area.RateMeDialogFragment.PARAM_BUTTON3_TEXT";
    /**
     * The callback is kept only in this field, never in the arguments. When the system recreates
     * the fragment through the empty constructor, it is null until setDialogClickedButton is
     * called again, so onClick checks for null.
     */
    private RateMeDialogClickedButton rateMeDialogClickedButton;

    private CustomTextView titleTextView;
    private CustomButton rateNowButton;
    private CustomButton rateLaterButton;
    protected LinearLayout dialogContent;
    private CustomButton notShowAgainButton;


    /**
     * Empty constructor. Creates a new {@link RateMeDialogFragment}
     * object.
     */
    public RateMeDialogFragment() {
    }

    /**
     * Creates a new instance of {@link RateMeDialogFragment}.
     *
     * @param rateMeDialogClickedButton Callback to be invoked for each button
     * @return Returns a new instance of {@link RateMeDialogFragment}.
     */
    public static RateMeDialogFragment newInstance(String titleString, String buttonString1, String buttonString2, String buttonString3,  RateMeDialogClickedButton rateMeDialogClickedButton){
        final RateMeDialogFragment dialogFragment = new RateMeDialogFragment();

        Bundle bundle = new Bundle();
        // The texts go into the arguments so they survive the fragment being recreated. The
        // callback is set separately because a Bundle cannot hold it.
        loadBundleFromArguments(titleString, buttonString1, buttonString2, buttonString3,bundle);
        dialogFragment.setArguments(bundle);

        dialogFragment.setDialogClickedButton(rateMeDialogClickedButton);

        return dialogFragment;
    }

    /**
     * Load the dialog parameters into a bundle so it can be passed to the {@link RateMeDialogFragment}
     *
     *
     * @param titleString text shown in the dialog title
     * @param buttonString1 text for the first {@link CustomButton} of the dialog
     * @param buttonString2 text for the second {@link CustomButton} of the dialog
     * @param buttonString3 text for the third {@link CustomButton} of the dialog
     * @param outBundle the input bundle is used when creating the {@link RateMeDialogFragment}
     */
    public static void loadBundleFromArguments(String titleString, String buttonString1, String buttonString2, String buttonString3, Bundle outBundle) {
        // A null bundle is ignored and nothing is stored.
        if(outBundle != null) {
            outBundle.putString(PARAM_TITLE_TEXT, titleString);
            outBundle.putString(PARAM_BUTTON1_TEXT, buttonString1);
            outBundle.putString(PARAM_BUTTON2_TEXT, buttonString2);
            outBundle.putString(PARAM_BUTTON3_TEXT, buttonString3);
        }
    }

    /**
     * The layout is inflated without a parent because the dialog has none yet. The root's layout
     * params come from setContentView instead.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BuzzDialog);

        View mainView = LayoutInflater.from(getActivity()).inflate(R.layout.dialogfragment_rateme, null);
        dialog.setContentView(mainView);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // These lookups must run before the setters below. setTitle and the button setters
        // dereference these fields and throw if they are called before onCreateDialog.
        titleTextView = (CustomTextView) mainView.findViewById(R.id.titleTextView);
        rateNowButton = (CustomButton) mainView.findViewById(R.id.rateMeDialogNowButton);
        rateLaterButton = (CustomButton) mainView.findViewById(R.id.rateMeDialogLaterButton);
        notShowAgainButton = (CustomButton) mainView.findViewById(R.id.rateMeDialogNotShowAgainButton);
        dialogContent = (LinearLayout) mainView.findViewById(R.id.dialogContentLinearLayout);

        // Tags are boxed Integers; onClick ignores any view whose tag is not an Integer.
        rateNowButton.setTag(Integer.valueOf(RateMeDialogFragment.RATENOW_BUTTON_TAG));
        rateLaterButton.setTag(Integer.valueOf(RateMeDialogFragment.RATELATER_BUTTON_TAG));
        notShowAgainButton.setTag(Integer.valueOf(RateMeDialogFragment.NOTSHOWAGAIN_BUTTON_TAG));

        rateNowButton.setOnClickListener(this);
        rateLaterButton.setOnClickListener(this);
        notShowAgainButton.setOnClickListener(this);

        // Without arguments, every view keeps its layout default. With arguments, a missing or
        // empty text hides the matching view.
        final Bundle info = this.getArguments();
        if(info != null) {
        	String title = info.getString(RateMeDialogFragment.PARAM_TITLE_TEXT, null);
        	this.setTitle(title);

            String button1 = info.getString(RateMeDialogFragment.PARAM_BUTTON1_TEXT, null);
            setRateNowButton(button1);

            String button2 = info.getString(RateMeDialogFragment.PARAM_BUTTON2_TEXT, null);
            setRateLaterButton(button2);

            String button3 = info.getString(RateMeDialogFragment.PARAM_BUTTON3_TEXT, null);
            setNotShowAgainButton(button3);
        }

        dialog.show();

        return dialog;
    }


    /**
     * Sets the title shown in the dialog; hides it when empty
     * @param titleString  text to be shown as title
     */
    public void setTitle(String titleString) {
        // TextUtils.isEmpty treats null the same as "", so an absent argument hides the title.
        if(TextUtils.isEmpty(titleString)){
            titleTextView.setVisibility(View.GONE);
        }
        else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(titleString);
        }
    }

    /**
     * Sets the rate now {@link CustomButton} text; hides it when empty
     * @param buttonString  text to be shown in the rate now {@link CustomButton}
     */
    public void setRateNowButton(String buttonString) {
        if(TextUtils.isEmpty(buttonString)){
            rateNowButton.setVisibility(View.GONE);
        }
        else {
            rateNowButton.setVisibility(View.VISIBLE);
            rateNowButton.setText(buttonString);
        }
    }

    /**
     * Sets the rate later {@link CustomButton} text; hides it when empty
     * @param buttonString  text to be shown in the rate later {@link CustomButton}
     */
    public void setRateLaterButton(String buttonString) {
        if(TextUtils.isEmpty(buttonString)){
            rateLaterButton.setVisibility(View.GONE);
        }
        else {
            rateLaterButton.setVisibility(View.VISIBLE);
            rateLaterButton.setText(buttonString);
        }
    }

    /**
     * Sets the not show again {@link CustomButton} text; hides it when empty
     * @param buttonString  text to be shown in the not show again {@link CustomButton}
     */
    public void setNotShowAgainButton(String buttonString) {
        if(TextUtils.isEmpty(buttonString)){
            notShowAgainButton.setVisibility(View.GONE);
        }
        else {
            notShowAgainButton.setVisibility(View.VISIBLE);
            notShowAgainButton.setText(buttonString);
        }
    }


    /**
     * Hook for subclasses, empty by default. It runs before the external callback is notified.
     */
    protected void onRateNowButtonClick(){
    	
    }
    
    protected void onRateLaterButtonClick(){
    	
    }
    
    protected void onNotShowAgainButtonClick(){
    	
    }
    
    /**
     * The subclass hook runs first, then the callback, with the same tag value. The callback also
     * fires for an Integer tag that matches no constant.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if(tag instanceof Integer){
            Integer buttonResult = (Integer)tag;
            // The Integer is unboxed for the comparison; it is known to be non-null here.
            if(buttonResult == RateMeDialogFragment.RATENOW_BUTTON_TAG) {
            	onRateNowButtonClick();
            }
            else if(buttonResult == RateMeDialogFragment.RATELATER_BUTTON_TAG) {
            	onRateLaterButtonClick();
            }   
            else if(buttonResult == RateMeDialogFragment.NOTSHOWAGAIN_BUTTON_TAG) {
            	onNotShowAgainButtonClick();
            }   


            if(rateMeDialogClickedButton != null) {
                rateMeDialogClickedButton.onClickedButton(this, (Integer)tag, v);
            }
        }

    }

    /**
     * Sets a callback to be invoked for the dialog buttons
     * @param rateMeDialogClickedButton A callback to be invoked when a button is clicked.
     */
    public void setDialogClickedButton(RateMeDialogClickedButton rateMeDialogClickedButton) {
        this.rateMeDialogClickedButton = rateMeDialogClickedButton;
    }


}
