/*
 * Runs the form for a mobile phone top-up. It builds collapsible units for the source account or
 * card, destination number, amount, observations and operator, and fills them from the process and
 * session. When the accept button is pressed, it copies the unit values into the process,
 * validates them and asks the process to run a simulation. If the session lacks a carrier list, it
 * fetches one first; the response is stored in the session and refreshes the operator and amount
 * units. A simulation response stores its Result in the process and moves on to the confirmation
 * screen, and choosing an operator reloads the amount choices.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountSpinnerCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.MobileNumberCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.MobileOperatorCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.SubjectCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.ExtraConfiguration;
import com.rensatec.buzz.model.MobileOperator;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountMobilePhoneRechargeSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateCardMobilePhoneRechargeSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveMobilePhonesCarriersJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.MobileRechargeProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class MobileRechargeFormFragment extends BaseOperationFormFragment<MobileRechargeProcess> implements View.OnClickListener
{
	//region Tagging
	public static final String TAG = "com.rensatec.buzz.modules.transfers.MobileRechargeFormFragment";
	//endregion

	//region Units tags
	public static final String SOURCE_UNIT_TAG = TAG + ".Source";
	/**
	 * Each unit tag is TAG plus its own suffix, for example TAG + ".Subject", so every unit gets a
	 * distinct tag through its onFormViewCreated call.
	 */
	public static final String SUBJECT_TAG = TAG + ".Subject";
	public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
	public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";
	public static final String OPERATOR_UNIT_TAG = TAG + ".Operator";
	//endregion

	//region Source Collapsible Unit
	private AccountCardCollapsibleUnit sourceCollapsibleUnit;
	
	//endregion

	//region Subject Collapsible Unit
	private SubjectCollapsibleUnit subjectCollapsibleUnit;
	//endregion
	
	//region Destination Collapsible Unit
	private MobileNumberCollapsibleUnit destinationCollapsibleUnit;
	//endregion

	//region Amount Collapsible Unit
	private AmountSpinnerCollapsibleUnit amountSpinnerCollapsibleUnit;
	//endregion

	//region Operator Collapsible Unit
	private MobileOperatorCollapsibleUnit operatorCollapsibleUnit;
	//endregion

	//region Views
	@Restore
	@ViewById(R.id.acceptButton)
	private CustomButton acceptButton;
	//endregion
	
	//region Activity Lifecycle
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.sourceCollapsibleUnit = new AccountCardCollapsibleUnit(R.id.sourceCollapsibleComponent, this);
		
		this.amountSpinnerCollapsibleUnit = new AmountSpinnerCollapsibleUnit(R.id.amountSpinnerCollapsibleComponent, this);
		this.subjectCollapsibleUnit = new SubjectCollapsibleUnit(R.id.subjectCollapsibleComponent, this, true);
		this.operatorCollapsibleUnit = new MobileOperatorCollapsibleUnit(R.id.operatorCollapsibleComponent, this);

		this.destinationCollapsibleUnit.setupTracingEvents("appStandaloneMobileTopUpContactsBook");
		
		// The units are built before the base class receives them, in the order source,
		// destination, amount, subject, operator.
		super.onCreate(savedInstanceState, this.sourceCollapsibleUnit, this.destinationCollapsibleUnit,
				this.amountSpinnerCollapsibleUnit, this.subjectCollapsibleUnit, this.operatorCollapsibleUnit);
	}

	@Override
	protected int onCreateViewId()
	{
		// Layout resource the base form inflates for this screen.
		return R.layout.fragment_form_mobile_recharge;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Base view setup runs first, and only then is the carrier list requested if the session
		// does not already hold one.
		super.onViewCreated(view, savedInstanceState);

		if (requiresMobilePhonesCarriersRetrieval())
		{
			this.invokeRetrieveMobilePhonesCarriersOperation();
		}
	}

	//endregion

	//region Parent overridden methods
	
	@Override
	public boolean hasRightOptionsItems()
	{
		return true;
	}
	
	@Override
	public String getTitle(Resources resources)
	{
		return resources.getString(R.string.recharge_mobile);
	}

	@Override
	public String getFragmentTag()
	{
		// Appends the current time in milliseconds, so calls made in different milliseconds return
		// different tags rather than one fixed tag.
		return TAG + System.currentTimeMillis();
	}

	@Override
	public void onFormViewCreated()
	{
		// All four lists stay null when there is no process, and the units then receive null
		// instead of data.
		List<BankAccount> sourceAccounts = null;
		List<Card> sourceCards = null;
		List<MobileOperator> destinationMobileOperators = null;
		List<Double> amounts = null;
		
		MobileRechargeProcess process = this.getProcess();
		
		if (process != null)
		{
			final Session session = this.getSession();
			
			sourceAccounts = process.getSourceAccounts(session);
			sourceCards = process.getSourceCards(session);
			
			destinationMobileOperators = process.getMobileOperators(session);
			// The amount choices shown before the user picks an operator come from getFirstAmounts
			// over the operator list just read.
			amounts = process.getFirstAmounts(destinationMobileOperators);
		}

		// Each unit is configured only if it exists, so a missing unit skips its own setup without
		// stopping the others.
		if (this.sourceCollapsibleUnit != null)
		{
			this.sourceCollapsibleUnit.onFormViewCreated(MobileRechargeFormFragment.SOURCE_UNIT_TAG,
					this.getString(R.string.origin), sourceAccounts, sourceCards);
		}

		if (this.destinationCollapsibleUnit != null)
		{
			this.destinationCollapsibleUnit.onFormViewCreated(MobileRechargeFormFragment.DESTINATION_UNIT_TAG, this.getString(R.string.destination));
		}

		if (this.amountSpinnerCollapsibleUnit != null)
		{
			this.amountSpinnerCollapsibleUnit.onFormViewCreated(MobileRechargeFormFragment.AMOUNT_UNIT_TAG, this.getString(R.string.amount), amounts);
		}

		if (this.subjectCollapsibleUnit != null)
		{
			this.subjectCollapsibleUnit.onFormViewCreated(MobileRechargeFormFragment.SUBJECT_TAG, this.getString(R.string.observations));
		}

		if (this.operatorCollapsibleUnit != null)
		{
			this.operatorCollapsibleUnit.onFormViewCreated(MobileRechargeFormFragment.OPERATOR_UNIT_TAG, this.getString(R.string.operator), destinationMobileOperators);
		}

		if (this.acceptButton != null)
		{
			// Routes accept-button clicks to onClick, which validates and starts the simulation.
			this.acceptButton.setOnClickListener(this);
		}
	}

	@Override
	public void onFormInitialization()
	{
		final Session session = this.getSession();
		final MobileRechargeProcess process = this.getProcess();

		// Prefills the source from the id stored in the process, using isSourceAccount to choose
		// between the account id and the card id. An empty id or a missing session list leaves the
		// unit untouched. The looked-up account or card is passed on even when the lookup found
		// nothing.
		if (process != null && session != null)
		{
			if (process.isSourceAccount())
			{
				final String sourceAccountId = process.getSrcAccountId();

				if (!TextUtils.isEmpty(sourceAccountId))
				{
					final BankAccountList accountList = session.getBankAccountList();

					if (accountList != null)
					{
						final BankAccount account = accountList.getAccountFromAccountIdentifier(sourceAccountId);

						if (this.sourceCollapsibleUnit != null)
						{
							this.sourceCollapsibleUnit.setAccount(account);
						}
					}
				}
			}
			else
			{
				final String sourceCardId = process.getSrcCardId();

				if (!TextUtils.isEmpty(sourceCardId))
				{
					final CardList cardList = session.getCardList();

					if (cardList != null)
					{
						final Card card = cardList.getCardFromCardIdentifier(sourceCardId);

						if (this.sourceCollapsibleUnit != null)
						{
							this.sourceCollapsibleUnit.setCard(card);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onFormRestoration()
	{
		final MobileRechargeProcess process = this.getProcess();
        
        // On restoration the amounts are rebuilt from the operator code saved in the process
        // rather than from the operator unit, so the amount list matches the operator that was
        // chosen before the restore.
        if (process != null && this.destinationCollapsibleUnit != null && this.amountSpinnerCollapsibleUnit != null)
        {
            final Session session = this.getSession();
    		final List<MobileOperator> mobileOperators = process.getMobileOperators(session);
    		final String mobileOperatorCode = process.getMobileOperatorCode();
    		final List<Double> amounts = process.getAmountsFromMobileOperatorCode(mobileOperators, mobileOperatorCode);
    		
			this.amountSpinnerCollapsibleUnit.setupAmounts(amounts);
        }
	}

	@Override
	public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit)
	{
		// Compares references, so only interactions with the operator unit reload the amounts, and
		// every other unit is ignored here.
		if (unit == this.operatorCollapsibleUnit)
		{
			final MobileRechargeProcess process = this.getProcess();
			
			if (process != null && this.operatorCollapsibleUnit != null && this.amountSpinnerCollapsibleUnit != null)
			{
				final Session session = this.getSession();
				final List<MobileOperator> mobileOperators = process.getMobileOperators(session);
				// Uses the code currently selected in the operator unit, so the amount spinner
				// follows each new operator choice.
				final String mobileOperatorCode = this.operatorCollapsibleUnit.getMobileOperatorCode();
				final List<Double> amounts = process.getAmountsFromMobileOperatorCode(mobileOperators, mobileOperatorCode);
				
				this.amountSpinnerCollapsibleUnit.setupAmounts(amounts);
			}
		}	
	}
	
	//endregion
	
	//region Methods to handle Mobile Phone Carriers retrieval

	private boolean requiresMobilePhonesCarriersRetrieval()
	{
		// Defaults to fetching. The result becomes false only when the session, its extra
		// configuration and the operator list are all non-null; for example, a session with a null
		// operator list still returns true.
		boolean result = true;
		final Session session = this.getSession();
		
		if (session != null)
		{
			final ExtraConfiguration extraConfiguration = session.getExtraConfiguration();
			
			if (extraConfiguration != null && extraConfiguration.getMobileOperatorList() != null)
			{
				result = false;
			}
		}
			
		return result;
	}
	
	private void invokeRetrieveMobilePhonesCarriersOperation()
	{
		final MobileRechargeProcess process = this.getProcess();
		
		if (process != null)
		{
			// The indicator is shown before the request and hidden again in onNotificationPosted.
			this.showProgressIndicator();
			process.invokeRetrieveMobilePhonesCarriersOperation();
		}
	}
	
	//endregion
	
	//region Communication	
	
	@Override
	protected void onNotificationPosted(String notification, Object data)
	{
		// The indicator is hidden for every posted notification, including ones this fragment does
		// not handle.
		this.hideProgressIndicator();
		
		if (RetrieveMobilePhonesCarriersJsonOperation.OPERATION_ID.equals(notification))
		{
			final JSONParser document = JSONParserResponse.getJSONParser(data);

			if (document instanceof RetrieveMobilePhonesCarriersJsonOperation)
			{
				final RetrieveMobilePhonesCarriersJsonOperation response = (RetrieveMobilePhonesCarriersJsonOperation) document;
				
				// Only the carrier response resets the current operation; the two simulation
				// branches do not.
				this.resetCurrentOperation(response);
				
				// The runnable stores the fetched operators in the session's extra configuration,
				// so later calls to requiresMobilePhonesCarriersRetrieval return false. It then
				// refreshes the operator unit and the default amounts.
				this.processResponse(response, new Runnable()
				{
					@Override
					public void run()
					{
						final Session session = MobileRechargeFormFragment.this.getSession();
						
						if (session != null)
						{
							final ExtraConfiguration extraConfiguration = session.getExtraConfiguration();
							
							if (extraConfiguration != null)
							{
								final ArrayList<MobileOperator> mobileOperators = response.getMobileOperators();
								
								extraConfiguration.setMobileOperatorList(mobileOperators);
								
								final MobileRechargeProcess process = MobileRechargeFormFragment.this.getProcess();
								
								if (process != null && MobileRechargeFormFragment.this.operatorCollapsibleUnit != null && MobileRechargeFormFragment.this.amountSpinnerCollapsibleUnit != null)
								{
									// Default amounts are computed from the freshly fetched list,
									// not from what the session held before.
									final List<Double> amounts = process.getFirstAmounts(mobileOperators);
									
									MobileRechargeFormFragment.this.operatorCollapsibleUnit.setupMobileOperators(mobileOperators);
									MobileRechargeFormFragment.this.amountSpinnerCollapsibleUnit.setupAmounts(amounts);
								}
							}
						}
					}
				});
			}		
		}
		else if (CreateAccountMobilePhoneRechargeSimulationJsonOperation.OPERATION_ID.equals(notification))
		{
			final JSONParser document = JSONParserResponse.getJSONParser(data);

			if (document instanceof CreateAccountMobilePhoneRechargeSimulationJsonOperation)
			{
				final CreateAccountMobilePhoneRechargeSimulationJsonOperation response = (CreateAccountMobilePhoneRechargeSimulationJsonOperation) document;
				
				// Stores the simulation Result in the process before continueOperation, so the
				// confirmation screen can read it through the process id.
				this.processResponse(response, new Runnable()
				{
					@Override
					public void run()
					{
						final MobileRechargeProcess process = MobileRechargeFormFragment.this.getProcess();
						
						if (process != null)
						{
							final Result result =response.getResult();
						
							process.setOperationResult(result);
							
							MobileRechargeFormFragment.this.continueOperation();
						}
					}
				}, false);
			}		
		}
		else if (CreateCardMobilePhoneRechargeSimulationJsonOperation.OPERATION_ID.equals(notification))
		{
			final JSONParser document = JSONParserResponse.getJSONParser(data);

			if (document instanceof CreateCardMobilePhoneRechargeSimulationJsonOperation)
			{
				final CreateCardMobilePhoneRechargeSimulationJsonOperation response = (CreateCardMobilePhoneRechargeSimulationJsonOperation) document;
				
				// Same as the account branch, but for a simulation that charges a card.
				this.processResponse(response, new Runnable()
				{
					@Override
					public void run()
					{
						final MobileRechargeProcess process = MobileRechargeFormFragment.this.getProcess();
						
						if (process != null)
						{
							final Result result =response.getResult();
						
							process.setOperationResult(result);
							
							MobileRechargeFormFragment.this.continueOperation();
						}
					}
				}, false);
			}		
		}
		
	}

	//endregion
	
	//region Invocation
	
	@Override
	public void onClick(View v)
	{
		// Only the accept button is handled; clicks from any other view are ignored.
		if (v == this.acceptButton)
		{
			// The simulation is invoked only when validateFields reports OK.
			if (this.validateFields())
			{
				this.doInvokeOperationSimulation();
			}
		}
	}
	
	private void doInvokeOperationSimulation()
	{
		final MobileRechargeProcess process = this.getProcess();
		
		if (process != null)
		{
			// The indicator stays visible until a simulation notification arrives.
			this.showProgressIndicator();
			process.invokeOperationSimulation();
		}
	}
	
	//endregion
	
	//region Validation
	
	private boolean validateFields()
	{
		boolean result = false;
		final MobileRechargeProcess process = this.getProcess();
		
		if (process != null)
		{
			// The process is filled from the units before validation, so validation checks the
			// values currently on screen.
			this.setProcessData(process);
			
			final MobileRechargeProcess.ValidationResult validationResult = process.validate(this.getSession());
			if (validationResult == MobileRechargeProcess.ValidationResult.OK)
			{
				result = true;
			}
			else
			{
				// Any result other than OK shows its message and marks the field in error.
				this.showError(validationResult);
			}
		}
		
		return result;
	}
	
	//endregion
	
	//region Control
	
	private void setProcessData(MobileRechargeProcess process)
	{
		// If any guarded unit is null, nothing is copied and validation runs on whatever the
		// process already held.
		if (process != null && this.sourceCollapsibleUnit != null && this.destinationCollapsibleUnit != null && this.amountSpinnerCollapsibleUnit != null && this.subjectCollapsibleUnit != null)
		{
			final boolean isSourceAccount = this.sourceCollapsibleUnit.isAccountGroupSelected();
			final String mobileOperatorCode = this.operatorCollapsibleUnit.getMobileOperatorCode();
			final String mobileOperatorDescription = this.operatorCollapsibleUnit.getMobileOperatorDescription();
			final String mobilePhone = this.destinationCollapsibleUnit.getMobileNumber();
			final String confirmationMobilePhone = this.destinationCollapsibleUnit.getConfirmationMobileNumber();
			final String beneficiary = this.destinationCollapsibleUnit.getBeneficiary();
			final Double amount = this.amountSpinnerCollapsibleUnit.getSelectedAmount();
			final String subject = this.subjectCollapsibleUnit.getSubject();

			// The destination title is the beneficiary when one is given and the mobile number
			// otherwise; for example, an empty beneficiary with number 5551234 gives the title
			// 5551234.
			final String destinationTitle = !TextUtils.isEmpty(beneficiary) ? beneficiary : mobilePhone;
			String sourceProductId;
			String sourceTitle;
			
			if (isSourceAccount)
			{
				final BankAccount sourceBankAccount = this.sourceCollapsibleUnit.getAccount();
				
				// The product id is null when no account is selected; the friendly name is still
				// requested for that null account.
				sourceProductId = sourceBankAccount != null ? sourceBankAccount.getProductId() : null;
				sourceTitle = BankAccountUtils.getFriendlyName(sourceBankAccount);
			}
			else
			{
				final Card sourceCard = this.sourceCollapsibleUnit.getCard();
				
				sourceProductId = sourceCard != null ? sourceCard.getProductId() : null;
				sourceTitle = CardUtils.getFriendlyName(sourceCard);
			}
			
			process.setIsSourceAccount(isSourceAccount);
			
			// Only the id matching the chosen source type is kept, and the other is cleared. This
			// keeps onFormInitialization, which picks an id by isSourceAccount, from restoring a
			// stale selection.
			if (isSourceAccount)
			{
				process.setSrcAccountId(sourceProductId);
				process.setSrcCardId(null);
			}
			else
			{
				process.setSrcCardId(sourceProductId);
				process.setSrcAccountId(null);
			}
			
			process.setMobileOperatorCode(mobileOperatorCode);
			process.setMobileOperatorDescription(mobileOperatorDescription);
			process.setMobileNumber(mobilePhone);
			process.setConfirmationMobileNumber(confirmationMobilePhone);
			process.setBeneficiary(beneficiary);
			process.setAmount(amount);
			process.setSubject(subject);
			process.setOriginTitle(sourceTitle);
			process.setDestinationTitle(destinationTitle);
		}
	}
	
	private void showError(MobileRechargeProcess.ValidationResult result)
	{
		// Each failure shows its message and highlights the unit at fault. Both the mobile number
		// and the confirmation number cases highlight the same number field.
		switch (result)
		{
			case MISSING_SOURCE_ACCOUNT:
				this.showErrorMessage(null, this.getString(R.string.msg002));
				this.sourceCollapsibleUnit.showEmptyAccountError();
				break;
				
			case MISSING_SOURCE_CARD:
				this.showErrorMessage(null, this.getString(R.string.msg007));
				this.sourceCollapsibleUnit.showEmptyCardError();
				break;
				
			case MISSING_DESTINATION_MOBILE_OPERATOR:
				this.showErrorMessage(null, this.getString(R.string.ct005));
				this.operatorCollapsibleUnit.showMobileOperatorError();
				break;
				
			case INVALID_MOBILE_NUMBER:
				this.showErrorMessage(null, this.getString(R.string.ct006));
				this.destinationCollapsibleUnit.showMobileNumberError();
				break;
				
			case INVALID_CONFIRMATION_MOBILE_NUMBER:
				this.showErrorMessage(null, this.getString(R.string.ct007));
				this.destinationCollapsibleUnit.showMobileNumberError();
				break;
				
			case INVALID_AMOUNT:
				this.showErrorMessage(null, this.getString(R.string.ct002));
				this.amountSpinnerCollapsibleUnit.showEmptyAmountError();
				break;
				
			case OK:
			default:
				break;
		}
	}

	private void continueOperation()
	{
		// The keyboard is closed before navigating. The confirmation screen receives only the
		// process id and reads everything else from the process.
		this.closeKeyboard();
		
		final MobileRechargeProcess process = this.getProcess();
		
		if (process != null)
		{
			this.navigateToFragment(MobileRechargeConfirmationFragment.newInstance(process.getId()));
		}
	}
	
	//endregion

	//region Activity Result and Events
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, so the destination unit keeps its current
		// value.
		if (resultCode == Activity.RESULT_OK)
		{
			// Contact picker request
			if (requestCode == 1)
			{
				this.destinationCollapsibleUnit.setContactPickerResult(data);
			}
		}	
	}
	
	@Override
	public void onClosing()
	{
		// Records a tracing event when the user leaves the form without finishing.
		this.traceUserInteraction("appStandaloneAbortMobileTopUpData");
	}

	//endregion
}
