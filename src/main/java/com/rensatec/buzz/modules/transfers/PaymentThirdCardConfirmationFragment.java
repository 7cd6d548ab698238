/*
 * Builds the confirmation screen for a payment to a third party's card before the special-key
 * step. After the inherited setup, it inserts the formatted card number as the first detail row
 * and inflates a document item. That item later gets a size once a header request for the legal
 * terms URL returns a Content-Length. Accepting traces the step and moves on to the special-key
 * fragment for the same process id.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.security.SpecialKeyPaymentToThirdPartyCardsFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentThirdCardProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class PaymentThirdCardConfirmationFragment extends TransferConfirmationFragment<PaymentThirdCardProcess> {
	
	public static final String TAG = PaymentThirdCardConfirmationFragment.class.getName();
	
	/**
	 * Inflated in onViewCreated and written only by onNotificationPosted, which sets the legal
	 * document size.
	 */
	private View mdl04Item;
	
	public static PaymentThirdCardConfirmationFragment newInstance(String processId) {
        return newInstance(PaymentThirdCardConfirmationFragment.class, processId);
    }

	@Override
	public void onResume() {
		super.onResume();
		final Session session = getSession();
		final ArrayList<String> path = new ArrayList<String>();
		path.add("inicio");
		path.add("login");
		path.add("cuentas");
		path.add("operaciones");
		path.add("pago a tarjetas terceros");
		path.add("datos");
		ToolsTracing.sendDate(path, session);
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		// The superclass runs first so that otherInformationLinearLayout exists before the item
		// and row below are inflated into it.
		super.onViewCreated(view, savedInstanceState);
		
		Context context;
		context = getActivity();

		mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);
		PaymentThirdCardProcess process = getProcess();
		if(process!= null){
			
			BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
            BankAccountUtils.getFriendlyName(bankAccountOrigin);

            View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The card number shown comes from the process's destination IBAN getter, formatted by
            // CardUtils.
            LstDat01Item.setShortTitleVariableValue(view02, getString(R.string.card_number), CardUtils.formatCleanPANNumberNew(process.getDestinationAccountIban()));
            // Inserted at index 0 so the card number row sits above any rows already in the
            // layout.
            otherInformationLinearLayout.addView(view02, 0);
		}

	}
	
	/**
	 * Keeps the last account whose product id matches, or null if none matches. The list must not
	 * be null.
	 */
	private BankAccount getBankAccountFromList(String sourceAccountId, List<BankAccount> bankAccounts) {
        BankAccount bankAccount = null;
        int accountsSize = bankAccounts.size();
        if (accountsSize > 0) {
        	for (int i = 0; i < accountsSize; i++) {
        		BankAccount bankAccountTemp = bankAccounts.get(i);
        		if (bankAccountTemp.getProductId().equals(sourceAccountId)) {
        			bankAccount = bankAccountTemp;
        		}
			}
        }
        return bankAccount;
    }

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// The superclass gets the notification first; the size update below runs only for
		// "retrieveLegalInfoUrlHead".
		super.onNotificationPosted(notification, info);
		if ("retrieveLegalInfoUrlHead".equals(notification)) {
			if (info instanceof XmlHttpClient.OperationInformation) {
				XmlHttpClient.OperationInformation operation =
						(XmlHttpClient.OperationInformation) info;
 				String url = operation.getUrl();
				HttpResponse response = operation.getServerResponse();
				if ((response != null) && (!response.hasError())) {
					HttpResponse.HttpHeader header = response.getResponseHeader("Content-Length");
					if (header != null) {
						String value = header.getValue();
						String lopdUrl = Tools.getFirstUrlOfUrlList(getSession(),
								"client", "LOPD.conditionalTerms");
						// The size is applied only when the request URL equals the first
						// LOPD.conditionalTerms URL from the session and the header value is not
						// empty.
						if ((!TextUtils.isEmpty(lopdUrl)) &&
								(lopdUrl.equals(url)) &&
								(!TextUtils.isEmpty(value))) {
							// A non-numeric Content-Length is caught and logged, and the item
							// keeps whatever size it had.
							try {
								int size = Integer.parseInt(value);
								// The byte count is converted to kilobytes by Tools.getSizeInKB
								// before display.
								int sizeInKB = Tools.getSizeInKB(size);
								Mdl04Item.setContentSize(mdl04Item, sizeInKB);
							} catch (Throwable e) {
								Tools.logThrowable(TAG, e);
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onAcceptButtonClick() {
		final BaseTransferOperationProcess baseProcess = getProcess();
		// With no process the button does nothing. Otherwise the process reports step 2 of the
		// third-party-card flow and opens the special-key fragment with the same process id.
		if ( baseProcess != null ) {
			ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos tarjeta a terceros",
					"operaciones;operaciones:pagos+tarjeta a terceros");
			navigateToFragment(SpecialKeyPaymentToThirdPartyCardsFragment.newInstance(getProcess().getId()));
		}
    }
	
}
