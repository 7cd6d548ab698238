/*
 * Lets the user choose a mobile operator from a spinner inside a collapsible form unit and keeps
 * the chosen operator's code and description. onFormViewCreated binds the spinner with its adapter
 * and the first list, and setupMobileOperators can replace the list later. Each selection reaches
 * updateMobileOperator through the spinner helper, which stores the code and description and
 * reports them as the unit's current value.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.MobileOperator;
import com.rensatec.buzz.modules.transfers.adapters.MobileOperatorCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class MobileOperatorCollapsibleUnit extends BaseCollapsibleUnit {

    @Restore
    @ViewById(R.id.mobileOperatorsSpinner)
    private CustomSpinner mobileOperatorsSpinner;

    /**
     * The spinner helper forwards each selected operator to updateMobileOperator.
     */
    private CustomSpinnerHelper<MobileOperator> mobileOperatorsSpinnerHelper = new CustomSpinnerHelper<MobileOperator>() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onValueSelected(MobileOperator value) {
            updateMobileOperator(value);
        }
    };

    private String mobileOperatorCode;
    private String mobileOperatorDescription;


    public MobileOperatorCollapsibleUnit(int id, BaseFragment fragment) {
        this(id, fragment, false);
    }

    public MobileOperatorCollapsibleUnit(int id, BaseFragment fragment, boolean add) {
        super(id, fragment, add);

    }

    /**
     * Without a context the spinner is not set up at all, and later selections will not be
     * reported.
     */
    public void onFormViewCreated(String tag, String formTitle, List<MobileOperator> mobileOperators) {
        super.onFormViewCreated(tag, formTitle);

        Context context = getContext();
        if(context != null) {
            mobileOperatorsSpinnerHelper.setup(mobileOperatorsSpinner, new MobileOperatorCollectionSpinnerAdapter(context), mobileOperators);
        }
    }

    /**
     * Replaces the values of the helper that is already set up; onFormViewCreated must have run
     * first.
     */
    public void setupMobileOperators(ArrayList<MobileOperator> mobileOperators){
        mobileOperatorsSpinnerHelper.setupValues(mobileOperators);
    }

    public String getMobileOperatorCode() {
        return mobileOperatorCode;
    }

    public String getMobileOperatorDescription() {
        return mobileOperatorDescription;
    }

    private void updateMobileOperator(MobileOperator mobileOperator) {
        // A null selection is ignored, so the previous code and description stay in place.
        if (mobileOperator != null) {
            mobileOperatorCode = mobileOperator.getCode();
            mobileOperatorDescription = mobileOperator.getDescription();

            setCurrentValue(mobileOperatorCode, mobileOperatorDescription);
        }
    }

    public void showMobileOperatorError() {
        mobileOperatorsSpinnerHelper.showError();

        // The unit is opened instead of having its own error mark shown, so the highlighted
        // spinner is visible.
        open();
    }

    @Override
    protected void clearErrors() {
        mobileOperatorsSpinnerHelper.clearError();

        clearError();
    }
}
