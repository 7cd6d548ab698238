/*
 * First step of customizing a card movement's payment. It shows the movement and fills a spinner
 * with every term from the movement's minimum to its maximum. Each selection stores the term on
 * the shared CustomPaymentProcess and starts a calculation. The calculation response fills the
 * monthly quote and total payment views and caches the quote, total and currency in fields. Accept
 * checks that a term is selected, copies the term and the cached values into the process, then
 * opens CustomPaymentConfirmationFragment with the same process id. If accept comes before any
 * calculation response, the cached values are still null.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Term;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementCustomPaymentCalculation;
import com.rensatec.buzz.modules.transfers.adapters.TextSpinnerAdapter;
import com.rensatec.buzz.modules.transfers.processes.CustomPaymentProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CustomPaymentFragment extends
        BaseOperationFragment<CustomPaymentProcess> implements
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Tag for debugging purposes.
     */
    private static final String TAG = CustomPaymentFragment.class.getName();

    @ViewById(R.id.movementContainer)
    private LinearLayout movementContainer;

    // Term Title views.
    @ViewById(R.id.termsTitleTextView)
    private CustomTextView termsTitleTextView;
    // Term Spinner.
    @Restore
    @ViewById(R.id.termsSpinner)
    private CustomSpinner termsSpinner;


    /**
     * Monthly quote text view.
     */
    @ViewById(R.id.mensualQuotTextView)
    private DecimalTextView mensualQuotTextView;

    /**
     * Total Payment View.
     */
    @ViewById(R.id.totalToPayLstDat)
    private View totalToPayLstDat;

    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * View that contains the message.
     */
    @ViewById(R.id.mssg01Item)
    private View mssg01Item;

    /**
     * Customizable available amount.
     */
    @ViewById(R.id.customizableAmount)
    private View customizableAmount;

    /**
     * Monthly Quote returned by CustomPaymentCalculation service.
     */
    private Double monthlyQuote;
    /**
     * Total payment returned by CustomPaymentCalculation service.
     */
    private Double totalPayment;
    /**
     * Currency code returned by CustomPaymentCalculation service.
     */
    private String currency;

    /**
     * Simple date formatter for the day of month.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;

    /**
     * Simple date formatter for the short name of a month.
     */
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    /**
     * Created in onCreate rather than per view, so the same adapter is reused when the view is
     * recreated. That is why onViewCreated clears it before refilling.
     */
    private TextSpinnerAdapter termsAdapter;

    public CustomPaymentFragment() {
        super();
    }


    // New Instance method.

    public static CustomPaymentFragment newInstance(String operationId) {
        return newInstance(CustomPaymentFragment.class, operationId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        termsAdapter = new TextSpinnerAdapter(getActivity());
    }


    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_custom_payment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CustomPaymentProcess process = getProcess();
        // Without a process nothing is shown, and neither the spinner listener nor the accept
        // button is wired.
        if (process != null) {

            View transactionItemView = TransactionItem.inflateView(getActivity(), movementContainer);
            // Set the values of the movement.
            TransactionItem.setData(transactionItemView,
                    simpleDateFormatDay, simpleDateFormatMonth,
                    process.getCard(), process.getCardMovement(),
                    getSession(), false);
            // Clear all views in the custom container.
            movementContainer.removeAllViews();
            // Add the view of a transaction to the custom layout.
            movementContainer.addView(transactionItemView);

            // The total starts empty until a calculation response fills it.
            LstDat01Item.setShortTitleVariableValue(totalToPayLstDat,
                    getString(R.string.total_payment), "");

            // Set up spinner with range of service.
            CardMovement cardMovement = process.getCardMovement();

            if (cardMovement != null) {
                CardMovement.CustomizablePayment customizablePayment = cardMovement.getCustomizablePayment();
                if (customizablePayment != null) {
                    // Terms title and spinner values.
                    Integer minTerm = customizablePayment.getMinTerm();
                    Integer maxTerm = customizablePayment.getMaxTerm();
                    // If either bound is missing, the spinner gets no adapter here, and
                    // validateFields will reject accept because the adapter stays empty.
                    if (minTerm != null && maxTerm != null) {
                        termsTitleTextView.setText(getString(R.string.customize_payment_within,
                                minTerm, maxTerm));

                        List<String> terms = new ArrayList<String>();
                        // The range is inclusive. A minimum of 3 and a maximum of 6 gives four
                        // entries, formatted 3, 4, 5 and 6. If the minimum is greater than the
                        // maximum, the list is empty.
                        for (int i = minTerm; i <= maxTerm; ++i) {
                            terms.add(Tools.formatInteger(i));
                        }

                        // Clearing first avoids duplicate terms when the view is recreated with
                        // the same adapter.
                        termsAdapter.clear();
                        termsAdapter.addCollectionFrom(terms);
                        termsSpinner.setAdapter(termsAdapter);
                    }

                    Double movementAmount =  cardMovement.getAmount();
                    Double customizablePaymentAmount = customizablePayment.getAmount();


                    // Absolute values are compared, so a movement of -200.0 with a customizable
                    // amount of 200.0 shows nothing, while 200.0 against 120.0 shows the message
                    // and the 120.0 row.
                    if (movementAmount != null && customizablePaymentAmount != null &&
                            Double.compare(Math.abs(movementAmount), Math.abs(customizablePaymentAmount)) != 0 ) {
                        String mssg01ItemValue = Tools.getStringLiteral(getSession(),
                                "cards",
                                "customizableAmount");
                        // Set the Message
                        Mssg01Item.setData(mssg01Item, mssg01ItemValue);
                        mssg01Item.setVisibility(View.VISIBLE);

                        // Customizable amount value.
                        LstDat01Item.setVariableTitleDecimalValue(customizableAmount,
                                getString(R.string.fundable_amount),
                                customizablePaymentAmount,
                                cardMovement.getCurrency());
                        customizableAmount.setVisibility(View.VISIBLE);
                    }
                }

            }

            // Spinner.
            termsSpinner.setOnItemSelectedListener(this);

            // set accept button action
            acceptButton.setOnClickListener(this);
        }
    }


    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }


    // IBaseNavigable methods.

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.customize_payment);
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
     * Check that field are not empty.
     *
     * @return True if the fields are not empty.
     */
    private boolean validateFields() {
        boolean validated = false;
        Object selectedItem = termsSpinner.getSelectedItem();
        String selectedString =
                selectedItem instanceof String ?
                        (String) selectedItem
                        : null;
        // Passes only when the adapter has entries and the selection is a non-empty String.
        // Otherwise the ct012 error is shown and the spinner is marked in error until the next
        // selection clears it.
        if ((termsAdapter != null && termsAdapter.getCount() != 0) &&
                !TextUtils.isEmpty(selectedString)) {
            validated = true;
        } else {
            showErrorMessage(null, getString(R.string.ct012));
            termsSpinner.setError(true);
        }

        return validated;
    }

    /**
     * Invoke the Customize to Payment Calculation Operation.
     *
     * @param term
     *            Number of months to pay.
     */
    private void invokeCalculation(Integer term) {

        CustomPaymentProcess process = getProcess();
        // The term is stored on the process before the call because invokeCalculationOperation
        // takes no argument. A null term, or a missing process, starts nothing and shows no
        // progress.
        if (process != null && term != null) {
            process.setTerm(term);
            showProgressIndicator();
            process.invokeCalculationOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String notificationName,
                                        Object notificationArg) {
        // Hide the progress indicator.
        hideProgressIndicator();

        // The progress indicator is hidden for every notification, including ones for other
        // operations.
        if (RetrieveCardMovementCustomPaymentCalculation.OPERATION_ID.equals(notificationName)) {

            // Get the payment operation.
            JSONParser document = JSONParserResponse.getJSONParser(notificationArg);
            if (document instanceof RetrieveCardMovementCustomPaymentCalculation) {

                final RetrieveCardMovementCustomPaymentCalculation calculationJO =
                        (RetrieveCardMovementCustomPaymentCalculation) document;


                // Performed current operation validation.
                resetCurrentOperation(calculationJO);


                // Process response.
                processResponse(calculationJO, new Runnable() {
                    @Override
                    public void run() {
                        // Process the calculation response.
                        processCalculationResponse(calculationJO);
                    }
                });
            }
        }
    }


    /**
     * Process the response of the Calculation Operation setting the values from
     * its result.
     *
     * @param calculationJO
     *            Response of the Calculation Operation.
     */
    private void processCalculationResponse(RetrieveCardMovementCustomPaymentCalculation calculationJO) {
        Term term;

        // Process response.
        if (calculationJO != null) {

            ArrayList<Term> termList = calculationJO.getTermList();
            // Only the first term in the response is used. A null or empty list leaves both the
            // monthly quote and the currency null.
            term = (termList != null && termList.size() > 0) ?
                    termList.get(0) :
                    null;

            monthlyQuote = (term != null) ? term.getFee() : null;
            currency = (term != null) ? term.getCurrency() : null;

            // The total comes from the response itself, not the term. It is shown with the term's
            // currency, which may be null.
            totalPayment = calculationJO.getFinalAmount();

            // Set the monthly quote value.
            mensualQuotTextView.setDecimal(monthlyQuote, currency);

            // Set the total payment value.
            LstDat01Item
                    .setVariableTitleDecimalValue(totalToPayLstDat, getString(R.string.total_payment),
                            totalPayment, currency);
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        termsSpinner.setError(false);
        // The selected text is parsed back into a number. If it does not parse, or any other
        // Throwable occurs, the catch clears both displayed values and no calculation runs.
        String termText = (String) termsSpinner.getItemAtPosition(position);
        if (!TextUtils.isEmpty(termText)) {
            try {
                Integer term = Integer.parseInt(termText);
                // Each selection starts a new calculation. The fields are overwritten by whichever
                // response arrives, so they reflect the last response received.
                invokeCalculation(term);
            } catch (Throwable e) {
                // Set the mensual quot and the total payment to empty values.
                mensualQuotTextView.setText("");
                LstDat01Item.setShortTitleVariableValue(totalToPayLstDat, getString(R.string.total_payment), "");
            }
        }

    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Set the mensual quot and the total payment to empty values.
        mensualQuotTextView.setText("");
        // Only the displayed values are cleared; the cached quote, total and currency keep their
        // last values.
        LstDat01Item.setShortTitleVariableValue(totalToPayLstDat, getString(R.string.total_payment), "");
    }


    @Override
    public void onClick(View v) {

        // If the accept button was clicked.
        if (v == acceptButton &&
                // Validate fields.
                validateFields()) {

            CustomPaymentProcess process = getProcess();
            if (process != null) {

                // Set up values for process.
                try {
                    // After validateFields the selection is a non-empty String. If it still does
                    // not parse, the exception is logged and no navigation happens.
                    String selectedItem = (String) termsSpinner.getSelectedItem();
                    int selectedTerm = Integer.parseInt(selectedItem);

                    // These are the values from the last calculation response, and they may be
                    // null if none has arrived yet. The confirmation screen displays them.
                    process.setMonthlyQuote(monthlyQuote);
                    process.setTerm(selectedTerm);
                    process.setTotalPayment(totalPayment);
                    process.setCurrency(currency);

                    // Navigate to confirmation screen.
                    CustomPaymentConfirmationFragment confirmationFragment =
                            CustomPaymentConfirmationFragment.newInstance(process.getId());
                    // The confirmation screen gets only the process id and reads everything else
                    // from the process set up above.
                    navigateToFragment(confirmationFragment);

                } catch (NumberFormatException e) {
                    Tools.logThrowable(TAG, e);
                }

            }

        }
    }
}
