/*
 * Shows the confirmation screen for a trust-fund loan and moves on to the special-key step when
 * accepted. On view creation it inflates a legal-info item, sends tracing for the screen path, and
 * inserts the agreement number and reason rows at the top of the other-information layout. A later
 * "retrieveLegalInfoUrlHead" notification for the conditional-terms URL reads the Content-Length
 * header and sets the size in KB on that item. Accepting sends a step-2 tracing action and
 * navigates to the special-key fragment built from the same process id.
 */
package com.rensatec.buzz.modules.trust_fund;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.model.Reasons;
import com.rensatec.buzz.modules.security.SpecialKeyLoandTrustFundFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.trust_fund.processes.LoanTrustFundProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class LoanTrustFundConfirmationFragment extends TrustFundConfirmationFragment {
	/**
	 * Tag used when logging a failure to read the content size.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.trust_fund.LoanTrustFundConfirmationFragment";
	/**
	 * Kept in a field so the later notification can set the content size on the same view.
	 */
	private View mdl04Item;
	private List<Reasons> reason;

	public static LoanTrustFundConfirmationFragment newInstance(String processId) {
		return newInstance(LoanTrustFundConfirmationFragment.class, processId);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mdl04Item = Mdl04Item.inflateView(getActivity(), otherInformationLinearLayout);
		Session mSession = getSession();
		ArrayList<String> variable = new ArrayList<>();
		variable.add("inicio");
		variable.add("login");
		variable.add("fideicomisos");
		variable.add("prestamo fideicomiso");
		variable.add("datos");
		ToolsTracing.sendDate(variable, mSession);

		// The cast requires the process to be a LoanTrustFundProcess.
		final LoanTrustFundProcess loanTrustFundProcess = (LoanTrustFundProcess) getProcess();

		// get information of reason list
		reason = loanTrustFundProcess.getReason();
		// A null match shows as an empty reason value below.
		Reasons reasons = Reasons.getReason(reason, loanTrustFundProcess.getDstProductId());


		// agreement number section
		View lstDat01ItemAgreementNumber = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		LstDat01Item.setShortTitleVariableValue(lstDat01ItemAgreementNumber, getString(R.string.agreement_number), loanTrustFundProcess.getSrcAccountId());
		// Index 0 puts the agreement number first, and index 1 below puts the reason right after
		// it.
		otherInformationLinearLayout.addView(lstDat01ItemAgreementNumber, 0);

		// reason section
		View lstDat01Reason = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		// This overload also passes the activity's window manager, unlike the advance summary
		// screen.
		LstDat01Item.setShortTitleVariableValue(lstDat01Reason, getString(R.string.reason_to_advance), reasons != null ? reasons.getDescription() : "", getBaseActivity().getWindowManager());
		otherInformationLinearLayout.addView(lstDat01Reason, 1);



	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNotificationPosted(String operationId, Object response) {
		// The superclass handles every notification first; the code below only adds the size
		// lookup.
		super.onNotificationPosted(operationId, response);
		if ("retrieveLegalInfoUrlHead".equals(operationId)
				&& response instanceof XmlHttpClient.OperationInformation) {
			XmlHttpClient.OperationInformation operationInfo = (XmlHttpClient.OperationInformation) response;
			String url = operationInfo.getUrl();
			HttpResponse serverResponse = operationInfo.getServerResponse();

			// A missing or failed response, or an absent header, leaves the size unset.
			if (serverResponse != null && !serverResponse.hasError()) {
				HttpResponse.HttpHeader contentLengthHeader = serverResponse.getResponseHeader("Content-Length");

				if (contentLengthHeader != null) {
					String contentLength = contentLengthHeader.getValue();
					String conditionalTermsURL = Tools.getFirstUrlOfUrlList(this.getSession(), "client", "LOPD.conditionalTerms");

					// The size applies only when the response URL equals the first
					// conditional-terms URL from the session and the header is non-empty.
					if (!TextUtils.isEmpty(conditionalTermsURL) && conditionalTermsURL.equals(url) && !TextUtils.isEmpty(contentLength)) {
						try {
							// A non-numeric header makes parseInt throw; the catch logs it and the
							// item keeps no size.
							int contentSizeInBytes = Integer.parseInt(contentLength);
							final int sizeInKB = Tools.getSizeInKB(contentSizeInBytes);

							Mdl04Item.setContentSize(mdl04Item, sizeInKB);
						} catch (Throwable throwable) {
							Tools.logThrowable(TAG, throwable);
						}
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onAcceptButtonClick() {
		BaseTransferOperationProcess process = getProcess();
		// With no process there is neither tracing nor navigation.
		if (process != null) {
			ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos prestamo", "operaciones;operaciones:fideicomisos+prestamo");

			// The next fragment receives the process id so it works on the same process.
			navigateToFragment(SpecialKeyLoandTrustFundFragment.newInstance(getProcess().getId()));
		}
	}
}
