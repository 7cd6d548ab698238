/*
 * A payment-method section that reuses the account-selecting unit and adds a switch for paying
 * with provimillas, plus a text view showing the available balance. The superclass gets this
 * layout's account spinner through getCustomSpinner. The caller supplies the switch listener, and
 * this class never reacts to the switch itself. The summary shown on toggle depends on two things:
 * whether the spinner is visible, and the isProvimillas flag, which is set through
 * enableProvimillas or setIsProvimillas.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.commons.ui.widget.CustomSwitch;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class MethodPaymentCollapsibleUnit extends AccountCollapsibleUnit  {

    private boolean selectedMethodOfPaymmentProvimillas = false;

    @ViewById(R.id.provimillasValue)
    @Restore
    private CustomTextView provimillasValueTextView;

    @ViewById(R.id.accountsSpinnerSource)
    @Restore
    private CustomSpinner accountsSpinner;

    @ViewById(R.id.switchItem)
    @Restore
    private CustomSwitch provimillasSwitch;

    private boolean isProvimillas;

    private String provimillasValue;

    private Handler handler = new Handler();

    private String provimillasNumber;

    public MethodPaymentCollapsibleUnit(int containerId, BaseFragment fragment) {
        // Defaults to a required unit, with optional false and autoSelect true.
        this(containerId, fragment, false, true);
    }

    public MethodPaymentCollapsibleUnit(int containerId, BaseFragment fragment, boolean optional, boolean autoSelect) {
        super(containerId, fragment, optional, autoSelect);
    }

    public MethodPaymentCollapsibleUnit(int containerId, BaseFragment fragment, boolean autoSelect) {
        this(containerId, fragment, false, autoSelect);
    }

    public void onFormViewCreated(String tag, String title, List<BankAccount> accounts, CompoundButton.OnCheckedChangeListener onCheckedChangeListenerSwitch) {
        super.onFormViewCreated(tag, title, accounts);
        provimillasSwitch.setOnCheckedChangeListener(onCheckedChangeListenerSwitch);
    }

    @Override
    protected CustomSpinner getCustomSpinner() {
        return accountsSpinner;
    }

    public void enableProvimillas(boolean enable){
        provimillasSwitch.setEnabled(enable);
        // The value text is hidden first and shown again only when enable is true, so disabling
        // leaves it GONE. The flag set below also changes the summary.
        provimillasValueTextView.setVisibility(View.GONE);
        if (enable) {
            provimillasValueTextView.setVisibility(View.VISIBLE);
        }

        isProvimillas = enable;
    }

    @Override
    protected  void onCollapsibleToggle(){
        // A hidden spinner shows only the provimillas label. A visible spinner with isProvimillas
        // shows the label and the last five characters of the product text, so text ending in
        // "67890" gives "label | 67890". A product text shorter than five characters makes
        // substring throw. Any other case, including an INVISIBLE spinner, shows the whole product
        // text.
        if(accountsSpinner.getVisibility() == View.GONE){
            this.clearSummaryTextView();
            this.showTextSummaryTextView(R.string.provimillas);
        }else if (accountsSpinner.getVisibility() == View.VISIBLE && isProvimillas){
            String hint  = fragment.getString(R.string.provimillas);
            String numCard = getProduct().toString();
            numCard = numCard.substring(numCard.length()-5,numCard.length());

            this.clearSummaryTextView();
            this.showTextSummaryTextView(hint + " | " + numCard);
        }else{
            this.clearSummaryTextView();
            this.showTextSummaryTextView(getProduct().toString());
        }
    }

    public void setIsProvimillas(boolean isProvimillas) {
        this.isProvimillas = isProvimillas;
    }

    public Switch getProvimillasSwitch() {
        return provimillasSwitch;
    }

    public String getProvimillasValue() {
        return provimillasValue;
    }

    public void setProvimillasValue(String amount) {
        // Only stores the string; the value text view is written only by the two-argument overload
        // below.
        this.provimillasValue = amount;
    }

    public void setProvimillasValue(Integer currentProvimillas, Double amount) {
        // The formatted provimillas count and the amount, labelled with the "Bs." currency, fill
        // the two placeholders of provimillas_available.
        String txtProvimillasValue = String.format(getContext().getString(R.string.provimillas_available)
                ,Tools.formatInteger(currentProvimillas)
                ,Tools.formatAmount(amount, "Bs."));

        provimillasValueTextView.setText(txtProvimillasValue);
    }

    public String getProvimillasNumber(){
        return provimillasNumber;
    }

    public void setProvimillasNumber(String number){
        this.provimillasNumber = number;
    }

    public void showAccountsSpinner(boolean flag){
        // Spinner visibility decides which summary branch onCollapsibleToggle takes.
        if (flag) {
            accountsSpinner.setVisibility(View.VISIBLE);
        } else {
            accountsSpinner.setVisibility(View.GONE);
        }
    }

}
