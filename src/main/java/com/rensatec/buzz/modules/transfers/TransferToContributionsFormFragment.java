package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleDestinationUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountOptionCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseOptionCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.SubjectCollapsibleUnit;
import com.rensatec.buzz.model.Amount;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.transfers.processes.TransferToContributionsProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the form for the transfer to contributions (donation)
 * operation.
 *
 */
public class TransferToContributionsFormFragment extends
        BaseTransferOperationFormFragment<TransferToContributionsProcess> implements View.OnClickListener {

    /**
     * Tag used to identify the fragment.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferToContributionsFormFragment";

    /**
     * Tag used to identify the source collapsible unit information.
     */
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.transfers.TransferToContributionsFormFragment.Source";

    /**
     * Tag used to identify the destination collapsible unit information.
     */
    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.transfers.TransferToContributionsFormFragment.Destination";

    /**
     * Tag used to identify the amount collapsible unit information.
     */
    public static final String AMOUNT_UNIT_TAG = "com.rensatec.buzz.modules.transfers.TransferToContributionsFormFragment.Amount";

    /**
     * Tag used to identify the description collapsible unit information.
     */
    public static final String SUBJECT_UNIT_TAG = "com.rensatec.buzz.modules.transfers.TransferToContributionsFormFragment.Subject";

    /**
     * Reference to the amount collapsible component.
     */
    private BaseOptionCollapsibleUnit<Amount> amountOptionCollapsibleUnit;

    /**
     * Holds the preset contribution amounts built by getAmounts.
     */
    private AmountOptionCollapsibleUnit amountCollapsibleUnit;

    private SubjectCollapsibleUnit subjectCollapsibleUnit;



    private AccountCollapsibleUnit sourceCollapsibleUnit;
    private AccountCollapsibleUnit destinationCollapsibleUnit;


    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_transfer_to_contributions;
    }

    /**
     * Returns the fragment's tag.
     *
     * @return The fragment's tag.
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.donation_fe_y_alegria);
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.OperationFormFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // The units must exist before super.onCreate, which receives them in the order source,
        // destination, amount, subject.
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this, true);

        destinationCollapsibleUnit = new AccountCollapsibleDestinationUnit(R.id.destinationCollapsibleComponent, this, true);

        amountCollapsibleUnit = new AmountOptionCollapsibleUnit(R.id.amountCollapsibleComponent, this);

        subjectCollapsibleUnit = new SubjectCollapsibleUnit(R.id.subjectCollapsibleComponent, this, true);

        // Call the super implementation.
        super.onCreate(savedInstanceState, sourceCollapsibleUnit,
                destinationCollapsibleUnit, amountCollapsibleUnit, subjectCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("cuentas");
        path.add("operaciones");
        path.add("donacion fe y alegria");
        ToolsTracing.sendDate( path, session);
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.OperationFormFragment#onFormViewCreated()
     */
    @Override
    public void onFormViewCreated() {
        List<BankAccount> sourceAccounts = null;
        List<BankAccount> destinationAccounts = null;
        final TransferToContributionsProcess process = getProcess();
        if (process != null) {
            sourceAccounts = process.getSourceAccounts();
            // The first destination list is derived from the first source account. It is null when
            // there are no source accounts or no process.
            destinationAccounts = process.getDestinationAccounts((sourceAccounts != null) && (sourceAccounts.size() > 0) ? sourceAccounts.get(0) : null);
        }
        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin), sourceAccounts);
        }
        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.destination), destinationAccounts);
        }

        if(amountCollapsibleUnit != null)
        {
            List<Double> values = getAmounts();

            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount), values);
            // Hides the unit's included item. The selectable values are the ones passed just
            // above.
            amountCollapsibleUnit.getIteminclude().setVisibility(View.GONE);
        }


        if(subjectCollapsibleUnit != null){
            subjectCollapsibleUnit.onFormViewCreated(SUBJECT_UNIT_TAG, getString(R.string.observations), 140);

        }

        if(acceptButton != null){
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Converts the integer resource contribution_amounts to doubles, for example 10 becomes 10.0.
     * An empty resource gives an empty list.
     */
    private List<Double> getAmounts(){

        int[] ammountsArray = getResources().getIntArray(R.array.contribution_amounts);
        List<Double> amounts = new ArrayList<Double>();
        for(int a: ammountsArray){
            Double amount = (double)a;
            amounts.add(amount);
        }
        return amounts;
    }

    /**
     * Both initialization and restoration reload from the process, so the process alone holds the
     * form state.
     */
    @Override
    public void onFormInitialization() {
        // Set the data to the form, in this case we will load the data of the associated process.
        initializeFormWithProcessData();
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.OperationFormFragment#onFormRestoration()
     */
    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    private void initializeFormWithProcessData() {
        // Obtain the session.
        final Session session = getSession();

        // Obtain the process.
        final TransferToContributionsProcess process = getProcess();
        // Nothing is restored unless both a session and a process exist.
        if ((session != null) && (process != null)) {
            final String sourceAccountId = process.getSourceAccountId();
            final String destinationAccountId = process.getDestinationAccountId();
            final Double amount = process.getAmount();
            final String subject = process.getSubject();

            // Obtain the bank account list.
            final BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                // Obtain the source.
                if (!TextUtils.isEmpty(sourceAccountId)) {
                    // The source is restored before the destination. The destination list is
                    // filtered for that source first, and only then is the stored destination
                    // selected from it.
                    final BankAccount sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
                    if (sourceCollapsibleUnit != null) {
                        // Set the source account to the collapsible unit.
                        sourceCollapsibleUnit.setProduct(sourceAccount);
                        // Obtain the possible destination account list, according to the source account.
                        final List<BankAccount> destinationAccounts = process.getDestinationAccounts(sourceAccount);
                        if (destinationCollapsibleUnit != null) {
                            // Set the destination account list to the collapsible unit.
                            destinationCollapsibleUnit.setProducts(destinationAccounts);
                        }
                    }

                }
                // Obtain the destination.
                if (!TextUtils.isEmpty(destinationAccountId)) {
                    final BankAccount destinationAccount = bankAccountList.getAccountFromAccountIdentifier(destinationAccountId);
                    if (destinationCollapsibleUnit != null) {
                        // Set the destination account to the collapsible unit.
                        destinationCollapsibleUnit.setProduct(destinationAccount);
                    }
                }

            }

            // Set even when the process holds no amount.
            if (amountCollapsibleUnit != null) {
                amountCollapsibleUnit.setAmount(amount);
            }

            if (!TextUtils.isEmpty(subject)) {
                if (subjectCollapsibleUnit != null) {
                    // Set the subject.
                    subjectCollapsibleUnit.setSubject(subject);
                }
            }

        }
    }

    /* (non-Javadoc)
     * @see com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment#onCollapsibleUnitUserInteraction(com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit)
     */
    @Override
    public void onCollapsibleUnitUserInteraction(final BaseCollapsibleUnit collapsibleUnit) {
        // Call the super implementation.
        super.onCollapsibleUnitUserInteraction(collapsibleUnit);
        // Changing the source replaces the destination list with the accounts allowed for the new
        // source.
        if (collapsibleUnit == sourceCollapsibleUnit) {
            // Obtain the process.
            final TransferToContributionsProcess process = getProcess();
            if ((process != null) && (sourceCollapsibleUnit != null) && (destinationCollapsibleUnit != null)) {
                // Obtain the source account.
                final BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
                // Obtain the possible destination account list, according to the source account.
                final List<BankAccount> destinationAccounts = process.getDestinationAccounts(sourceAccount);
                // Set the destination accounts list into the destination collapsible unit.
                destinationCollapsibleUnit.setProducts(destinationAccounts);
            }
        }
    }

    @Override
    public void onOperationSetupCompleted() {
        // Obtain the process.
        final TransferToContributionsProcess process = getProcess();
        // The navigate flag is consumed: it is reset before continuing so the next setup
        // completion does not continue again, and navigation runs without animation.
        if ((process != null) && process.navigateToNextFragment()) {
            // Reset the navigation flag.
            process.navigateToNextFragment(false);
            // Continue the operation without navigation animation.
            doContinueOperation(false);
        }
    }

    /**
     * Form values are written into the process before validation, so the process keeps them even
     * when validation fails.
     */
    private boolean validateFields() {
        boolean result = false;
        // Obtain the process.
        final TransferToContributionsProcess process = getProcess();
        if (process != null) {
            // Set the data.
            setProcessData(process);
            // Perform the validation.
            final TransferToContributionsProcess.ValidationResult validationResult = process.validate();
            if (validationResult == TransferToContributionsProcess.ValidationResult.OK) {
                result = true;
            } else {
                // Show the specific error.
                showError(validationResult);
            }
        }
        return result;
    }

    private void setProcessData(final TransferToContributionsProcess process) {

        // If any unit is missing, the process keeps its previous data and validation runs on that
        // data.
        if ((process != null) && (sourceCollapsibleUnit != null) && (destinationCollapsibleUnit != null)
                && (amountCollapsibleUnit != null) && (subjectCollapsibleUnit != null)) {

            final BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
            final BankAccount destinationAccount = destinationCollapsibleUnit.getProduct();
            // Set the source account identifier.
            final String sourceAccountId = (sourceAccount != null) ? sourceAccount.getProductId() : null;
            // Set the destination account identifier.
            final String destinationAccountId = (destinationAccount != null) ? destinationAccount.getProductId() : null;

            final Double amount = (Double) amountCollapsibleUnit.getCurrentValue();
            final String subject = subjectCollapsibleUnit.getSubject();

            final String originAlias = BankAccountUtils.getFriendlyName(sourceAccount);

            // Set the source account to the process.
            process.setSourceAccountId(sourceAccountId);
            // Set the destination account to the process.
            process.setDestinationAccountId(destinationAccountId);
            // Set the amount to the process.
            process.setAmount(amount);
            // Set the description to the process.
            process.setSubject(subject);
            // Set the origin and destination titles to the process.
            process.setOriginTitle(originAlias);
            // The destination title is always the fixed resource string, whatever destination
            // account was chosen.
            process.setDestinationTitle(getString(R.string.fe_alegria));
        }
    }

    /**
     * Only the missing-account errors also flag their unit. Amount errors show a message alone,
     * and any other result shows nothing.
     */
    private void showError(final TransferToContributionsProcess.ValidationResult validationResult) {
        // Check the result.
        switch (validationResult) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.msg002));
                sourceCollapsibleUnit.showEmptyProductError();
                break;
            case MISSING_DESTINATION_ACCOUNT:
                showErrorMessage(null, getString(R.string.ct001));
                destinationCollapsibleUnit.showEmptyProductError();
                
                break;
            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));
                break;
            case MAX_AMOUNT:
                showErrorMessage(null, getString(R.string.difference_amount));
                break;
            default:
                break;
        }
    }

    private void doContinueOperation(final boolean animateNavigation) {
        if (validateFields()) {
            continueOperation(animateNavigation);
        }
    }

    /**
     * Continues the operation.
     *
     * @param animateNavigation Indicates if animation is needed.
     */
    private void continueOperation(final boolean animateNavigation) {
        // The keyboard is closed before navigating to the confirmation fragment.
        closeKeyboard();
        // Obtain the process.
        final TransferToContributionsProcess process = getProcess();
        if (process != null) {
            // Create the new fragment.
            final TransferToContributionsConfirmationFragment fragment = TransferToContributionsConfirmationFragment.newInstance(process.getId());
            // Navigate to the new fragment.
            if (animateNavigation) {
                navigateToFragment(fragment);
            } else {
                navigateToFragmentNoAnimation(fragment);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Only the accept button is handled. Step 1 is traced before validation, so it is recorded
        // even when validation fails.
        if (view == acceptButton) {
            ToolsTracing.sendOperationStepAction(1, "paso1:datos cuentas", "operaciones;operaciones:donacion");
            doContinueOperation(true);
        }
    }

    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortInternalTransferData");
    }
}
