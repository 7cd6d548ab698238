/*
 * Builds the read-only sheet for one insurance from the Insurance held by the attached
 * InsuranceDetailProcess, filling the editable alias, policy number, call-info message, phone
 * buttons, holders, payment account, a conditions list and commissions once in onViewCreated.
 * Alias edits go to the process through updateProductAlias, and the result comes back as a
 * notification that rereads the alias from the process's insurance. Phone buttons appear at once
 * for a single phone, or are rebuilt each time the toggle opens the list when there are several.
 * Tapping the payment account opens its detail screen by creating an AccountDetailProcess and
 * passing its id to AccountDetailFragment.
 */
package com.rensatec.buzz.modules.insurances;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.CommissionsSheetComponent;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst07AItem;
import com.rensatec.buzz.commons.ui.components.items.Lst14Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat02EditableItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Insurance;
import com.rensatec.buzz.model.Phone;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.InsuranceUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.insurances.operations.UpdateInsuranceAliasJsonOperation;
import com.rensatec.buzz.modules.insurances.processes.InsuranceDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for three things: alias edits (onEdit), the phone toggle button
 * (onClick) and taps on the payment-account row (onLst14Click).
 */
public class InsuranceSheetFragment extends InsurancesBaseProcessFragment<InsuranceDetailProcess>
        implements LstDat02EditableItem.OnEditListener, View.OnClickListener, Lst14Item.OnLst14ClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.insurances.InsuranceSheetFragment";

    /**
     * Only the process id is stored here; the Insurance itself is looked up later through
     * getProcess(), so the process must exist under that id before the view is created.
     */
    public static InsuranceSheetFragment newInstance(String insuranceDetailsProcessId) {
        return newInstance(InsuranceSheetFragment.class, insuranceDetailsProcessId);
    }

    @ViewById(R.id.aliasTitleValueEditable)
    private LstDat02EditableItem aliasTitleValueEditable;

    @ViewById(R.id.policyNumberTitleValue)
    private LstDat02Item policyNumberTitleValue;

    @ViewById(com.rensatec.bbva_tagger.R.id.scrollView)
    private ScrollView scrollView;

    @ViewById(R.id.mssg01)
    private View mssg01;

    @ViewById(R.id.toggleIndicatorImageView)
    private ImageView toggleIndicatorImageView;

    @ViewById(R.id.holdersLinearLayout)
    private LinearLayout holdersLinearLayout;

    @ViewById(R.id.associatedAccountLinearLayout)
    private LinearLayout associatedAccountLinearLayout;

    @ViewById(R.id.conditionsLinearLayout)
    private LinearLayout conditionsLinearLayout;

    @ViewById(R.id.commissionsSheetComponent)
    private CommissionsSheetComponent commissionsSheetComponent;

    @ViewById(R.id.phoneListLayout)
    private ViewGroup phoneListLayout;

    @ViewById(R.id.togglePhonesBtn)
    private View togglePhonesBtn;

    @ViewById(R.id.togglePhonesTextView)
    private TextView togglePhonesTextView;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_insurance_sheet;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.more_information);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    /**
     * Returns null when no process is attached or the process has no insurance, so every caller
     * checks the result before use.
     */
    private Insurance getInsurance() {
        Insurance insurance = null;
        InsuranceDetailProcess process = getProcess();
        if (process != null) {
            insurance = process.getInsurance();
        }
        return insurance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an insurance nothing below runs, and the layout stays exactly as inflated, with
        // no rows added and no visibility changed.
        Insurance insurance = getInsurance();
        if (insurance != null) {
            Context context = getActivity();
            String alias = InsuranceUtils.getFriendlyName(insurance);
            aliasTitleValueEditable.setText(alias);
            aliasTitleValueEditable.setOnEditListener(this);
            // The alias field accepts at most 20 characters.
            aliasTitleValueEditable.setFilterLength(20);

            //INFORMATION ABOUT POLICY
            String policyNumber = insurance.getPolicy();
            // TextUtils.isEmpty treats null as empty, so a missing policy number and a blank one
            // both hide the row.
            if (!TextUtils.isEmpty(policyNumber)) {
                policyNumberTitleValue.setVisibility(View.VISIBLE);
                policyNumberTitleValue.setText(policyNumber);
            } else {
                policyNumberTitleValue.setVisibility(View.GONE);
            }

            //INFORMATION ABOUT CALL DAYS AND SCHEDULE
            String callDaysInfoText = Tools.getStringLiteral(getSession(), "insurances", "callInfo");
            // insertPhoneViews runs after this and hides the same message again when there are no
            // phones, so it shows only if the literal is non-empty and the details list at least
            // one phone (or the details are null, in which case insertPhoneViews is skipped).
            if (!TextUtils.isEmpty(callDaysInfoText)) {
                Mssg01Item.setData(mssg01, callDaysInfoText);
            } else {
                mssg01.setVisibility(View.GONE);
            }

            //INFORMATION ABOUT DETAILS
            Insurance.InsuranceDetails details = insurance.getDetails();

            if (details != null) {
                //PHONE NUMBER BUTTONS
                insertPhoneViews(details);

                //HOLDERS
                List<Insurance.InsuranceHolder> holderList = details.getHolderList();
                // The holders header is added only when at least one holder exists, followed by
                // one Lst07A row per list entry in list order.
                if (holderList != null && holderList.size() > 0) {
                    View headerSubHomeItem = HeaderSubHomeItem.inflateView(context, holdersLinearLayout);
                    HeaderSubHomeItem.setData(headerSubHomeItem, getString(R.string.holders));
                    holdersLinearLayout.addView(headerSubHomeItem);

                    for (Insurance.InsuranceHolder holder : holderList) {
                        View lst07 = Lst07AItem.inflateView(context, holdersLinearLayout);
                        Lst07AItem.setData(lst07, holder);
                        holdersLinearLayout.addView(lst07);
                    }
                }

                //ASSOCIATED ACCOUNT
                BankAccount.AssociatedBankAccount associatedAccount = details.getAssociatedAccount();
                // This is the only place the payment-account section is made visible; the fragment
                // is passed as the row's listener, so a tap reaches onLst14Click with the account
                // id.
                if (associatedAccount != null) {
                    associatedAccountLinearLayout.setVisibility(View.VISIBLE);
                    View headerSubHomeItem = HeaderSubHomeItem.inflateView(context, associatedAccountLinearLayout);
                    HeaderSubHomeItem.setData(headerSubHomeItem, getString(R.string.payment_account));
                    associatedAccountLinearLayout.addView(headerSubHomeItem);
                    View lst14Item = Lst14Item.inflateView(context, associatedAccountLinearLayout);
                    Lst14Item.setData(lst14Item, associatedAccount, this);
                    associatedAccountLinearLayout.addView(lst14Item);
                }
            }

            // The conditions header is always added first, so the child-count check below can tell
            // whether any condition row followed it.
            View headerSubHomeItem = HeaderSubHomeItem.inflateView(context, conditionsLinearLayout);
            HeaderSubHomeItem.setData(headerSubHomeItem, getString(R.string.conditions));
            conditionsLinearLayout.addView(headerSubHomeItem);

            String currency = insurance.getCurrency();
            // Every value read from details falls back to null when details is missing, so the
            // generator calls below still run in that case and receive null.
            Date openingDate = details != null ? details.getOpeningDate() : null;
            Date nextExpirationRenewalDate = details != null ? details.getMaturityDate() : null;
            Insurance.InsuranceManagingBranch managingBranch = details != null ? details.getManagingBranch() : null;
            Double premiumAmount = insurance.getPremiumAmount();
            String insuranceTypeText = insurance.getTypeDescription();
            String paymentMethodText = details != null ? details.getPaymentMethodDescription() : null;
            String durationText = details != null ? details.getDurationDescription() : null;
            String managingBranchText = managingBranch != null ? managingBranch.getName() : null;
            String insuredRiskText = InsuranceUtils.getFormattedInsuredRisk(insurance);



            // Rows are appended after the header in this fixed order: opening date, next maturity,
            // type, insured risk, premium, payment method, duration, managing branch; every call
            // passes the same leading 3 and trailing false.
            LstDatGenerator.addDate(3, context, conditionsLinearLayout, R.string.policy_begin, openingDate, false);
            LstDatGenerator.addDate(3, context, conditionsLinearLayout, R.string.next_renovation_maturity, nextExpirationRenewalDate, false);

            LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.insurance_type, insuranceTypeText, false);
            LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.insured_risk, insuredRiskText, false);

            LstDatGenerator.addAmount(3, context, conditionsLinearLayout, R.string.insurance_premium, premiumAmount, currency, false);

            LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.payment_method, paymentMethodText, false);
            LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.duration, durationText, false);
            LstDatGenerator.addText(3, context, conditionsLinearLayout, R.string.management_office, managingBranchText, false);

            // Only the header was added: hide the conditions section
            if (conditionsLinearLayout.getChildCount() == 1) {
                conditionsLinearLayout.setVisibility(View.GONE);
            }
            //INFORMATION ABOUT COMMISSIONS
            List commissions = details != null ? details.getCommissions() : null;
            commissionsSheetComponent.setCommisions(commissions);
        }
    }

    /**
     * Chooses among three cases: no phones hides the message, toggle and list; exactly one phone
     * skips the toggle and builds its button right away; more than one shows the toggle and leaves
     * the list hidden until togglePhoneList opens it.
     */
    private void insertPhoneViews(Insurance.InsuranceDetails details) {
        List<Phone> phones = details.getPhones();
        if (phones == null || phones.isEmpty()) {
            mssg01.setVisibility(View.GONE);
            togglePhonesBtn.setVisibility(View.GONE);
            phoneListLayout.setVisibility(View.GONE);
        } else {
            if (phones.size() == 1) {
                togglePhonesBtn.setVisibility(View.GONE);
                phoneListLayout.setVisibility(View.VISIBLE);
                insertPhoneButtons();
            } else if (phones.size() > 1) {
                togglePhonesBtn.setVisibility(View.VISIBLE);
                // Only this button is registered with the fragment as click listener, which is why
                // onClick checks for it alone.
                togglePhonesBtn.setOnClickListener(this);
                phoneListLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the progress indicator and hands the new name to the process; the outcome arrives
     * later through onNotificationPosted, which hides the indicator. With no process, nothing is
     * sent and no indicator appears.
     */
    private void updateProductAlias(String friendlyName) {
        InsuranceDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeUpdateAliasOperation(friendlyName);
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object data) {
        // The indicator is hidden for every notification, whatever its id, before the id is
        // checked.
        hideProgressIndicator();

        if (UpdateInsuranceAliasJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
            // The parser must be the alias operation itself; any other parser type under this id
            // is ignored.
            if (jsonParser instanceof UpdateInsuranceAliasJsonOperation) {
                UpdateInsuranceAliasJsonOperation operation = (UpdateInsuranceAliasJsonOperation) jsonParser;
                resetCurrentOperation(operation);
                // The runnable reloads the alias from the process's insurance instead of reusing
                // the typed text, so the field ends up showing what the model holds after the
                // update.
                processResponse(operation, new Runnable() {
                    @Override
                    public void run() {
                        Insurance insurance = getInsurance();
                        String alias = InsuranceUtils.getFriendlyName(insurance);
                        aliasTitleValueEditable.setText(alias);
                    }
                });
            }
        }
    }

    /**
     * Flips the list's visibility first and then branches on the new state, so the first call on a
     * hidden list opens it. Any running indicator rotation is cancelled before the new one starts.
     * When the activity is gone, only the visibility changes; text, animation and buttons are left
     * as they were.
     */
    private void togglePhoneList() {
        phoneListLayout.setVisibility(phoneListLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        Animation lastAnimation = toggleIndicatorImageView.getAnimation();
        if (lastAnimation != null) {
            lastAnimation.cancel();
        }
        Activity activity = getActivity();
        if (activity != null) {
            if (phoneListLayout.getVisibility() == View.VISIBLE) {
                togglePhonesTextView.setText(R.string.hide_phones);
                Animation addAccountAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_to_180);
                toggleIndicatorImageView.startAnimation(addAccountAnimation);
                // Opening always rebuilds the buttons from the insurance, and closing removes them
                // all, so each open starts from an empty layout.
                insertPhoneButtons();
            } else {
                phoneListLayout.removeAllViews();
                togglePhonesTextView.setText(R.string.show_phones);
                Animation removeAccountAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_to_0);
                toggleIndicatorImageView.startAnimation(removeAccountAnimation);
            }
        }
    }

    /**
     * Reads the phones again through the process rather than taking them as an argument, and does
     * nothing if the insurance, details, phone list or activity is missing.
     */
    private void insertPhoneButtons() {
        Insurance insurance = getInsurance();
        Insurance.InsuranceDetails details = insurance != null ? insurance.getDetails() : null;
        List<Phone> phones = details != null ? details.getPhones() : null;
        if (phones != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                addPhoneButtons(phones);
            }
        }
    }

    /**
     * Skips null entries and phones lacking a number or a type description; for example three
     * phones where one has no type give two buttons. The resulting list, possibly empty, is handed
     * to ButtonGroupsComponent to fill the phone layout.
     */
    private void addPhoneButtons(List<Phone> phones) {
        List<ButtonGroupsComponent.ButtonDefinition> buttons = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
        for (Phone phone : phones) {
            if (phone != null && !TextUtils.isEmpty(phone.getPhoneNumber()) &&
                    !TextUtils.isEmpty(phone.getTypeDescription())) {
                ButtonGroupsComponent.ButtonDefinition button = new ButtonGroupsComponent.ButtonDefinition(
                        new PhoneButtonListener(phone.getPhoneNumber(), phone.getTypeDescription()),
                        phone.getTypeDescription(),
                        R.drawable.icn_t_iconlib_t01_b1,
                        phone.getPhoneNumber());
                buttons.add(button);
            }
        }
        ButtonGroupsComponent.setData(phoneListLayout, buttons);
    }

    /**
     * Holds the number and type captured when the button was built, so a click uses those values
     * even if the insurance changes later.
     */
    private class PhoneButtonListener implements View.OnClickListener {

        private String phoneNumber;
        private String typeDescription;

        public PhoneButtonListener(String phoneNumber, String typeDescription) {
            this.phoneNumber = phoneNumber;
            this.typeDescription = typeDescription;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            // Checked again at click time because the fragment may no longer be attached to an
            // activity when the tap arrives.
            if (activity != null && !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(typeDescription)) {
                // The type description and number fill the want_to_call_format string in that
                // order, and Tools.makeCallConfirmation receives both the number and this message.
                String msg = activity.getString(R.string.want_to_call_format, typeDescription, phoneNumber);
                Tools.makeCallConfirmation(activity, phoneNumber, msg);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // OnEditListener
    @Override
    public void onEdit(String friendlyName) {
        // The name from the edit field is sent as is; the field is refreshed from the model only
        // after the update notification.
        updateProductAlias(friendlyName);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(togglePhonesBtn)) {
            togglePhoneList();
        }
    }

    // OnLst14ClickListener
    @Override
    public void onLst14Click(String accountId) {
        // Navigation happens only when the session accepts the id; otherwise the tap does nothing.
        // The process is created first so the detail fragment can find it by its id.
        if (BankAccountUtils.isValidBankAccountId(getSession(), accountId)) {
            AccountDetailProcess process = AccountDetailProcess.newInstance(getActivity(), accountId);
            AccountDetailFragment fragment = AccountDetailFragment.newInstance(process.getId());
            navigateToFragment(fragment);
        }
    }
}
