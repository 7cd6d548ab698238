/*
 * Asks whether the user already has credentials, has forgotten them, or is new, using three radio
 * buttons, and passes the chosen code to the hosting FirstExperienceActivity when continue is
 * tapped. onViewCreated checks the first option and sets selectedOption to match, and
 * onCheckedChanged keeps it in step as the group changes. Each radio label is spannable text with
 * a styled first line; a second line is added only when its string is non-null, and every current
 * call passes null. An OrientationDetector built in onCreate is enabled in onResume and disabled
 * in onPause, and both of its callbacks are empty here.
 */
package com.rensatec.buzz.modules.startup;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.MetricAffectingSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.OrientationDetector;
import com.rensatec.buzz.commons.ui.FontManager;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomRadioButton;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.cybenor.blocks.annotations.ViewById;

public class FirstExperienceFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OrientationDetector.OrientationDetectorListener {

    /**
     * Returned by getFragmentTag; the field is public and not final.
     */
    public static String TAG = FirstExperienceFragment.class.getName();

    /**
     * Result codes 1 to 3, handed to FirstExperienceActivity.onOptionSelected when continue is
     * tapped.
     */
    private static final int FIRST_EXPERIENCE_RESULT_ALREADY_USER_AND_PASSWORD = 1;
    private static final int FIRST_EXPERIENCE_RESULT_DONT_REMEMBER_USER = 2;
    private static final int FIRST_EXPERIENCE_RESULT_FIRST_TIME = 3;

    @ViewById(R.id.youtubePlayerTextView)
    private CustomTextView youtubePlayerTextView;

    @ViewById(R.id.yesAlreadyHasUserRadioButton)
    private CustomRadioButton yesAlreadyHasUserRadioButton;

    @ViewById(R.id.yesDontRememberDataRadioButton)
    private CustomRadioButton yesDontRememberDataRadioButton;

    @ViewById(R.id.noFirstTimeRadioButton)
    private CustomRadioButton noFirstTimeRadioButton;

    @ViewById(R.id.firstTimeUserGuideRadioGroup)
    private CustomRadioGroup firstTimeUserGuideRadioGroup;

    @ViewById(R.id.continueButton)
    private CustomButton continueButton;

    /**
     * Always holds one of the three result codes once onViewCreated has run; before that it is 0.
     */
    private int selectedOption;

    /**
     * Stays null until onCreate runs, which is why the enable and disable helpers check for null.
     */
    private OrientationDetector orientationListener;

    //Fragment default constructor:Called by platform.
    //Do not modify

    /**
     * Empty constructor.Do not modify.
     */
    public FirstExperienceFragment() {
    }

    /**
     * Factory method for creating new instances of this fragment.
     *
     * @return FirstExperienceFragment
     */
    public static FirstExperienceFragment newInstance() {
        return new FirstExperienceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orientationListener = new OrientationDetector(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        enableOrientationListener();
    }

    @Override
    public void onPause() {
        // Disabled before super.onPause so no orientation callbacks arrive while the fragment is
        // paused.
        disableOrientationListener();

        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        yesAlreadyHasUserRadioButton.setTextStyle(FontManager.FontTextStyles.ITALIC);
        yesDontRememberDataRadioButton.setTextStyle(FontManager.FontTextStyles.ITALIC);
        noFirstTimeRadioButton.setTextStyle(FontManager.FontTextStyles.ITALIC);

        setupRadioButtonTexts();

        // The group listener is only registered further down, so this setChecked does not reach
        // onCheckedChanged; the next line sets selectedOption by hand to match.
        yesAlreadyHasUserRadioButton.setChecked(true);
        selectedOption = FIRST_EXPERIENCE_RESULT_ALREADY_USER_AND_PASSWORD;

        firstTimeUserGuideRadioGroup.setOnCheckedChangeListener(this);
        continueButton.setOnClickListener(this);

        getFragmentManager();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_first_experience;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.welcome_to_bbva);
    }

    /**
     * Get subtitle
     *
     * @param resources Application resources
     * @return Fragment subtitle
     */
    @Override
    public String getSubtitle(Resources resources) {
        // No subtitle is shown for this screen.
        return null;
    }

    /**
     * Enable the orientation listener.
     */
    private void enableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    /**
     * Disable the orientation listener.
     */
    private void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Set up RadioButton texts
     */
    private void setupRadioButtonTexts() {
        final Activity context = getActivity();
        // If the fragment is detached, getActivity() returns null and the labels keep their layout
        // text.
        if (context != null) {

            // One span instance is applied to the first line of all three buttons.
            final MetricAffectingSpan spanFirstLine = new TextAppearanceSpan(context, R.style.rad01_plus_lbl03_firstLine);

            String firstString = getString(R.string.i_have_user_and_password_1);
            String secondString = null;
            addLinesToRadioButtonText(yesAlreadyHasUserRadioButton, firstString, spanFirstLine, secondString, null);

            firstString = getString(R.string.i_dont_remember_my_user_1);
            secondString = null;
            addLinesToRadioButtonText(yesDontRememberDataRadioButton, firstString, spanFirstLine, secondString, null);

            firstString = getString(R.string.first_access_1);
            secondString = null;
            addLinesToRadioButtonText(noFirstTimeRadioButton, firstString, spanFirstLine, secondString, null);
        }

    }

    /**
     * Set radio button text, adding two lines with different styles
     *
     * @param radioButton       the radioButton
     * @param firstString       string of the first line
     * @param spanFirstLine     style for the first line
     * @param secondString      string of the second line
     * @param spanSecondLine    style for the second line
     */
    private void addLinesToRadioButtonText(RadioButton radioButton, String firstString, MetricAffectingSpan spanFirstLine, String secondString, MetricAffectingSpan spanSecondLine) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // The first line gets no separator, and the second is skipped when null, so "A" with null
        // gives "A", while "A" with "B" gives "A", a line separator, then "B".
        appendSpannable(builder, firstString, spanFirstLine, false);
        appendSpannable(builder, secondString, spanSecondLine, true);

        radioButton.setText(builder);
    }

    /**
     * Add a span to a String
     *
     * @param builder           the builder
     * @param stringToAppend    the string to add a span
     * @param span              the span to append
     * @param newLine           Indicates the String has to be added as a new line
     * @return SpannableStringBuilder with the span appended
     */
    private static SpannableStringBuilder appendSpannable(SpannableStringBuilder builder, String stringToAppend, MetricAffectingSpan span, boolean newLine) {
        if (stringToAppend != null) {
            if(newLine) {
                // The separator is added only when the string itself is non-null, so a null second
                // line never leaves a trailing blank line.
                builder.append(System.getProperty("line.separator"));
            }
            SpannableString sstring = new SpannableString(stringToAppend);
            // The span covers the whole appended string, from 0 to its length, with no flags.
            sstring.setSpan(span, 0, sstring.length(), 0);
            builder.append(sstring);
        }
        // Returns the same builder for chaining; both callers ignore the result.
        return builder;
    }

    @Override
    public void onClick(View view) {
        // Only continueButton is registered with this listener, so other views do nothing.
        if (view == continueButton) {
            FragmentActivity activity = getActivity();
            // A null activity fails instanceof, so a click while detached, or from a different
            // host activity, is ignored.
            if (activity instanceof FirstExperienceActivity) {
                FirstExperienceActivity firstExperienceActivity = (FirstExperienceActivity) activity;
                firstExperienceActivity.onOptionSelected(selectedOption);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {

            case R.id.yesAlreadyHasUserRadioButton:
                selectedOption = FIRST_EXPERIENCE_RESULT_ALREADY_USER_AND_PASSWORD;
                break;

            case R.id.yesDontRememberDataRadioButton:
                selectedOption = FIRST_EXPERIENCE_RESULT_DONT_REMEMBER_USER;
                break;

            case R.id.noFirstTimeRadioButton:
                selectedOption = FIRST_EXPERIENCE_RESULT_FIRST_TIME;
                break;

            // Any other id, including -1 when the group is cleared, leaves the previous selection
            // in place.
            default:
                break;
        }
    }

    /**
     * Orientation changes are detected but not acted on.
     */
    @Override
    public void onLandscapeDetection() {

    }

    @Override
    public void onPortraitDetection() {

    }
}
