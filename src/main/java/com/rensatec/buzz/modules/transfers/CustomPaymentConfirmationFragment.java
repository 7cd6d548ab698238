/*
 * Confirmation step for customizing a card movement's payment. It reads the card, the movement,
 * and the term, monthly quote, total and currency from the shared CustomPaymentProcess;
 * CustomPaymentFragment's accept handler sets the last four. It fills the fixed rows and the
 * transaction item, and it adds a message plus the customizable amount when that amount differs
 * from the movement amount. Accept shows progress and calls process.invokeOperation(). The
 * matching notification is checked with resetCurrentOperation and passed to processResponse. Its
 * runnable stores the result on the process and opens the summary fragment with the same process
 * id.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.operations.CreateCardMovementCustomPaymentJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.CustomPaymentProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CustomPaymentConfirmationFragment extends
        BaseOperationFragment<CustomPaymentProcess> implements
        IBaseNavigable {

    /**
     * Tag for debugging purposes.
     */
    private static final String TAG = CustomPaymentConfirmationFragment.class
            .getName();

    @ViewById(R.id.movementLinearLayout)
    private LinearLayout movementLinearLayout;

    @ViewById(R.id.termsLstDat)
    private View termsLstDat;

    @ViewById(R.id.cardNameLstDat)
    private View cardNameLstDat;

    @ViewById(R.id.monthlyTermLstDat)
    private View monthlyTermLstDat;

    @ViewById(R.id.customizedDateLstDat)
    private View customizedDateLstDat;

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
     * Simple date formatter for the day of month.
     */
    private SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd",
            Locale.getDefault());

    /**
     * Simple date formatter for the short name of a month.
     */
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();


    // New Instance method.

    public static CustomPaymentConfirmationFragment newInstance(String operationId) {
        return newInstance(CustomPaymentConfirmationFragment.class, operationId);
    }


    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    /**
     * The views are populated before super.onViewCreated runs, which is called last. When there is
     * no process, every row except the customized date gets a null value; the customized date is
     * always today's formatted date.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Card name default value.
        String cardNameText = null;
        // Customized Date default value.
        String customizedDate = null;
        // Term default value.
        String terms = null;
        // Monthly Term default value.
        String monthlyTerm = null;
        // Total to Pay default value.
        String totalToPay = null;

        // Set the customized Date value.
        customizedDate = Tools.formatDate(Tools.newDate());

        // Get the process.
        CustomPaymentProcess process = getProcess();
        if (process != null) {
            // Get the card.
            Card card = process.getCard();
            // Get the card movement.
            CardMovement cardMovement = process
                    .getCardMovement();
            // The inflated transaction view is also the one passed to the super call below.
            view = TransactionItem.inflateView(
                    getActivity(), movementLinearLayout);
            // Set the values of the movement.
            TransactionItem.setData(view,
                    simpleDateFormatDay, simpleDateFormatMonth, card,
                    cardMovement, getSession(), false);
            // Clear all views in the custom container.
            movementLinearLayout.removeAllViews();
            // Add the view of a transaction to the custom layout.
            movementLinearLayout.addView(view);

            // Card name value.
            cardNameText = CardUtils.getFriendlyName(card);
            // Terms value.
            terms = Tools.formatInteger(process.getTerm());
            // Monthly Term value.
            monthlyTerm = Tools.formatAmount(process.getMonthlyQuote(),
                    process.getCurrency());
            // Total to Pay value.
            totalToPay = Tools.formatAmount(process.getTotalPayment(), process.getCurrency());

            // The message and customizable amount rows are only touched here. If this check is
            // skipped, they keep whatever visibility the layout gives them.
            if (cardMovement != null) {
                Double movementAmount =  cardMovement.getAmount();
                CardMovement.CustomizablePayment customizablePayment = cardMovement.getCustomizablePayment();

                // Stays null when the movement has no customizable payment, which makes the
                // comparison below false.
                Double customizablePaymentAmount = null;
                if (customizablePayment != null) {
                    customizablePaymentAmount = customizablePayment.getAmount();
                }

                // Show the message when the customizable amount differs from the movement amount.
                if (movementAmount != null && customizablePaymentAmount != null &&
                        Double.compare(Math.abs(movementAmount), Math.abs(customizablePaymentAmount)) != 0 ) {
                    // The message text is looked up from the session's literals under
                    // "cards"/"customizableAmount", not from Android string resources.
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
        // Card name.
        LstDat01Item.setShortTitleVariableValue(cardNameLstDat,
                getString(R.string.card), cardNameText);


        // Customized Date.
        LstDat01Item.setShortTitleVariableValue(customizedDateLstDat,
                getString(R.string.payment_customized_date), customizedDate);

        // Terms.
        LstDat01Item.setShortTitleVariableValue(termsLstDat,
                getString(R.string.customize_payment_terms), terms);


        // Monthly Term.
        LstDat01Item.setShortTitleVariableValue(monthlyTermLstDat,
                getString(R.string.monthly_fee), monthlyTerm);

        // Total to Pay.
        LstDat01Item.setShortTitleVariableValue(totalToPayLstDat,
                getString(R.string.total_amount), totalToPay);


        // Set accept button action.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeOperation();
            };
        });

        // The view argument is the inflated transaction item when a process exists, and the
        // original root view otherwise.
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Call the Customize to Payment Operation from the process.
     */
    private void invokeOperation() {
        CustomPaymentProcess process = getProcess();
        if (process != null) {
            // The progress indicator is shown only when an operation is actually started. It is
            // hidden again in onNotificationPosted.
            showProgressIndicator();
            process.invokeOperation();
        }
    }

    /**
     * The progress indicator is hidden for every notification, including ones for other
     * operations, before the name is checked.
     */
    @Override
    protected void onNotificationPosted(String notificationName,
                                        Object notificationArg) {
        // Hide the progress indicator.
        hideProgressIndicator();


        if (CreateCardMovementCustomPaymentJsonOperation.OPERATION_ID.equals(notificationName)) {
            // Get the payment operation.
            JSONParser document = JSONParserResponse
                    .getJSONParser(notificationArg);
            // The instanceof check also rejects a null parser, so a missing or different response
            // type is silently ignored.
            if (document instanceof CreateCardMovementCustomPaymentJsonOperation) {
                final CreateCardMovementCustomPaymentJsonOperation createCardMovementJO =
                        (CreateCardMovementCustomPaymentJsonOperation) document;

                // Performed current operation validation.
                resetCurrentOperation(createCardMovementJO);


                // Process response.
                processResponse(createCardMovementJO, new Runnable() {

                    // processResponse decides when this runnable is called; the false argument is
                    // passed through unchanged.
                    @Override
                    public void run() {

                        CustomPaymentProcess process = getProcess();
                        if (process != null) {

                            // Save operation result.
                            Result operationResult = createCardMovementJO.getResult();
                            // The result is stored on the process so the summary screen, opened
                            // with the same process id, can reach it.
                            process.setOperationResult(operationResult);


                            // Navigate to summary screen.
                            CustomPaymentSummaryFragment summaryFragment = CustomPaymentSummaryFragment.newInstance(process.getId());
                            navigateToFragment(summaryFragment);

                        }

                    }
                }, false);
            }
        }
    }


    // IBaseNavigable methods.

    @Override
    public boolean requiresConfirmationOnClose() {
        // Closing this screen asks for confirmation, matching the first customize-payment step.
        return true;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_custom_payment_confirmation;
    }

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

    @Override
    public int getBackDrawableIconId() {
        return R.drawable.icon_icn_t_iconlib_n04;
    }

    /**
     * Supplies the text paired with the back icon above, taken from the "edit" string resource.
     */
    @Override
    public String getStringTitle() {
        return getString(R.string.edit);
    }
}
