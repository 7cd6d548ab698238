/*
 * Shows the operations a user can start for the products of one family, chosen by a family code
 * passed in the launching intent. onCreate resolves that code to a Family from the session,
 * injects the layout views and calls prepareUI. prepareUI sends each product to its type's utility
 * class, which records that product's allowed operations in one shared availability object per
 * type. One setup method per group then turns those flags into button definitions for its
 * ButtonGroupsComponent, with this activity as the click listener. onClick dispatches on the view
 * id to a utility invoke method or to OperationActivity, and onActivityResult handles the two
 * trust-fund request codes that onClick uses.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.FamilyList;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.TermInvestment;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.TrustFundList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.model.utils.FundUtils;
import com.rensatec.buzz.model.utils.PensionPlanUtils;
import com.rensatec.buzz.model.utils.TermInvestmentUtils;
import com.rensatec.buzz.model.utils.TrustFundUtils;
import com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundFormFragment;
import com.rensatec.buzz.modules.trust_fund.LoanTrustFundFormFragment;
import com.rensatec.buzz.modules.trust_fund.processes.AdvanceTrustFundProcess;
import com.rensatec.buzz.modules.trust_fund.processes.LoanTrustFundProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.annotations.internal.IdInjector;

import java.util.ArrayList;
import java.util.List;

public class SubHomeTransfersActivity extends BaseCustomActionBarActivity implements
		View.OnClickListener {

	/**
	 * Bundle key for the code of the family whose operations are shown.
	 */
	public static final String KEY_FAMILY_CODE = "com.rensatec.buzz.modules.transfers.SubHomeTransfersActivity.KEY_FAMILY_CODE";

	@ViewById(R.id.listView)
	private ListView listView;
	@ViewById(R.id.accountOperationsButtonGroupComponent)
	private ViewGroup accountOperationsButtonGroupComponent;
	@ViewById(R.id.cardOperationsButtonGroupComponent)
	private ViewGroup cardOperationsButtonGroupComponent;
	@ViewById(R.id.lciOperationsButtonGroupComponent)
	private ViewGroup lciOperationsButtonGroupComponent;
	@ViewById(R.id.contributionOperationsButtonGroupComponent)
	private ViewGroup contributionOperationsButtonGroupComponent;
	@ViewById(R.id.trustFundOperationsButtonGroupComponent)
	private ViewGroup trustFundOperationsButtonGroupComponent;
	@ViewById(R.id.termInvestmentOperationsButtonGroupComponent)
	private ViewGroup termInvestmentOperationsButtonGroupComponent;
	@ViewById(R.id.checkBookOperationsButtonGroupComponent)
	private ViewGroup checkBookOperationsButtonGroupComponent;
	@ViewById(R.id.checkOperationsButtonGroupComponent)
	private ViewGroup checkOperationsButtonGroupComponet;
	/**
	 * Header over the checkbook button group; hidden in onCreate and shown only when a
	 * checkbook-level operation is allowed.
	 */
	@ViewById(R.id.checkbookTitle)
	private LinearLayout checkbookTitle;
	/**
	 * Header over the single-check button group; hidden in onCreate and shown only when a
	 * check-level operation is allowed.
	 */
	@ViewById(R.id.titlecheck)
	private LinearLayout titlecheck;
	/**
	 * Containers for the check and checkbook groups; setupCheckBookOperationsAvailability makes
	 * both visible whenever the session holds at least one checkbook.
	 */
	@ViewById(R.id.checkOperationsLayout)
	private ViewGroup checkOperationsLayout;
	@ViewById(R.id.checkBooktOperationsLayout)
	private ViewGroup checkBooktOperationsLayout;

	/**
	 * Family chosen by KEY_FAMILY_CODE; stays null when the intent, its extras, the session or the
	 * family list is missing, and prepareUI then builds no buttons.
	 */
	private Family family;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The enter transition is requested before super.onCreate runs.
		Tools.overridePendingTransactionCreateBottomToTop(this);
		super.onCreate(savedInstanceState);
		// family must be resolved before prepareUI, which reads it to decide whether any buttons
		// are built.
		setupIntentParams();
		actionBarCustomView
				.setTitle(getString(R.string.choose_operation));
		setContentView(R.layout.activity_subhome_transfers);
		// Fills the @ViewById fields from the layout just set; the visibility calls and prepareUI
		// below depend on these fields.
		IdInjector.injectView(this, getLogger());

		// Both check headers start hidden; setupCheckBookOperationsAvailability shows each one
		// only if its group has an allowed operation.
		checkbookTitle.setVisibility(View.GONE);
		titlecheck.setVisibility(View.GONE);
		prepareUI();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Live-data collection restarts on every resume and is paused again in onPause, so the two
		// calls stay paired.
		ToolsTracing.collectLiveData();

		Session session=getSession();
		// Screen path sent to tracing on every resume, four segments from start page to the
		// operations screen.
		ArrayList<String> path = new ArrayList<String>();
		path.add("inicio");
		path.add("login");
		path.add("productos");
		path.add("operaciones");

		ToolsTracing.sendDate(path, session);

	}
	
	@Override
	protected void onPause() {
		// Collection is paused before super.onPause, mirroring the order used in onResume.
		ToolsTracing.pauseCollectLiveData();
		super.onPause();
	}

	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context context) {
		// Uses the main action bar layout; its right side carries the close item built in
		// onCreateActionBarRightItems.
		return new BBVAActionBarCustomView(
				context, R.layout.actionbar_main);
	}

	/**
	 * Reads KEY_FAMILY_CODE from the extras and looks it up in the session family list; each null
	 * along the way leaves family unset instead of failing.
	 */
	protected void setupIntentParams() {
		Intent i = getIntent();
		if (i != null) {
			Bundle extras = i.getExtras();
			if (extras != null) {
				Session session = getSession();
				FamilyList familyList = null;
				if (session != null) {
					familyList = session.getFamilyList();
				}
				if (familyList != null) {
					String familyCode = extras.getString(KEY_FAMILY_CODE);
					family = familyList
							.getFamilyFromFamilyCode(familyCode);
				}
			}
		}
	}

	@Override
	public void onLoginCanceled() {
	}

	@Override
	protected OptionMenu getContextualOptionsMenu() {
		return null;
	}

	@Override
	protected View getContextualOptionsView() {
		return null;
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the closing transition replaces the default exit
		// animation.
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

	@Override
	public boolean hasLeftOptionsItems() {
		return false;
	}

	@Override
	public boolean hasRightOptionsItems() {
		// Right items are enabled so that the close item from onCreateActionBarRightItems is
		// shown.
		return true;
	}

	@Override
	public OptionMenu onCreateActionBarLeftItems() {
		return null;
	}

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		// This id must match the constant in onActionBarItemClicked; the two are declared
		// separately, and if they differ the close item does nothing.
		final int CLOSE_ITEM_ID = 781659;
		OptionMenu optionMenu = new OptionMenu();
		optionMenu
				.newMenuItem(CLOSE_ITEM_ID)
				.title(getString(R.string.close))
				.order(Integer.MAX_VALUE)
				.icon(R.drawable.icon_icn_t_iconlib_g14);

		return optionMenu;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem menuItem) {
		final int CLOSE_ITEM_ID = 781659;
		// Only the close item is handled; clicks on any other id fall through with no effect.
		switch (menuItem.getId()) {
		case CLOSE_ITEM_ID:
			finish();
			break;
		}
	}

	@Override
	public void onContextualOptionTouched(
			ContextualOptionsDialogFragment source, OptionMenuItem item) {
	}

	/**
	 * Builds every button group once in onCreate; nothing is built when family or its product list
	 * is null.
	 */
	private void prepareUI() {
		if (family != null) {
			List<Product> products=family.getProducts();
			
			if (products!=null) {
				// One availability object per product type, shared by every product of that type,
				// so each utility call records its product's operations in the same object.
				BankAccountUtils.AccountOperationsAvailability accountOperations=new BankAccountUtils.AccountOperationsAvailability();
				CardUtils.CardOperationsAvailability cardOperations=new CardUtils.CardOperationsAvailability();
				LciUtils.LciOperationsAvailability lciOperations=new LciUtils.LciOperationsAvailability();
				FundUtils.FundOperationCapabilities fundOperations=new FundUtils.FundOperationCapabilities();
				PensionPlanUtils.PensionPlanOperationCapabilities pensionPlanOperations=new PensionPlanUtils.PensionPlanOperationCapabilities();
				TrustFundUtils.TrustFundOperationsAvailability trustFundOperations=new TrustFundUtils.TrustFundOperationsAvailability();
				TermInvestmentUtils.TermInvestmentOperationsAvailability termInvestmentOperationsAvailability=new TermInvestmentUtils.TermInvestmentOperationsAvailability();
				CheckBookUtils.CheckBookUtilsOperationsAvailability checkBookUtilsOperationsAvailability=new CheckBookUtils.CheckBookUtilsOperationsAvailability();

				
				// Products of a type not tested here are ignored. A type with no products still
				// gets its fresh availability object passed to its setup method below.
				for (Product product:products) {
					if (product instanceof BankAccount) {
						BankAccount bankAccount=(BankAccount)product;
						BankAccountUtils.getBankAccountOperationsAvailability(bankAccount, accountOperations);
					} else if (product instanceof Card) {
						Card card=(Card)product;
						CardUtils.getCardOperationAvailability(card, cardOperations);
					} else if (product instanceof Lci) {
						Lci lci= (Lci)product;
						LciUtils.getLciOperationAvailability(lci, lciOperations);
					} else if (product instanceof Fund) {
						Fund fund = (Fund)product;
						FundUtils.getFundOperationsAvailability(fund, fundOperations);
					} else if (product instanceof PensionPlan) {
						PensionPlan pensionPlan=(PensionPlan)product;
						PensionPlanUtils.getPensionPlanOperationsAvailability(pensionPlan, pensionPlanOperations);
					} else if (product instanceof TrustFund) {
						TrustFund trustFund=(TrustFund)product;
						TrustFundUtils.getTrustFundOperationsAvailability(trustFund, trustFundOperations);
					} else if (product instanceof TermInvestment) {
						TermInvestment termInvestment = (TermInvestment)product;
						TermInvestmentUtils.getTermInvestmentOperationAvailability(termInvestment, termInvestmentOperationsAvailability);
					} else if (product instanceof CheckBook) {
						CheckBook checkBook = (CheckBook)product;
						CheckBookUtils.getCheckBookOperationAvailability(checkBook, checkBookUtilsOperationsAvailability);
					}
				}
				
				// Each setup method also checks the session's own product list, so a group is
				// filled only when the session holds products of that kind.
				setupBankAccountsOperationsAvailability(accountOperations);
				setupCardsOperationsAvailability(cardOperations);
				setupLciOperationsAvailability(lciOperations);
				setupContributionsOperationsAvailability(fundOperations, pensionPlanOperations);
				setupTrustFundsOperationsAvailability(trustFundOperations);
				setupTermInvestmentsOperationsAvailability(termInvestmentOperationsAvailability);
				setupCheckBookOperationsAvailability(checkBookUtilsOperationsAvailability);
			}
		}
	}
	
	/**
	 * Builds the account group when the session has at least one bank account. Each button slot
	 * stays null unless its flag allows it, and the slot order in the list sets the display order.
	 */
	private void setupBankAccountsOperationsAvailability(BankAccountUtils.AccountOperationsAvailability accountOperations) {
		if (accountOperations!=null) {
			Session session=getSession();
			
			if (session!=null) {
				BankAccountList bankAccountList=session.getBankAccountList();
				
				if (bankAccountList!=null && bankAccountList.getCount()>0) {
					List<ButtonGroupsComponent.ButtonDefinition> buttons=new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
					ButtonGroupsComponent.ButtonDefinition makeTransferBetweenAccounts=null;
					ButtonGroupsComponent.ButtonDefinition makeTransferBetweenAccountsDiv=null;
					ButtonGroupsComponent.ButtonDefinition makeTransferToOtherAccounts=null;
					ButtonGroupsComponent.ButtonDefinition makeTransferToOtherAccountsDiv=null;
					ButtonGroupsComponent.ButtonDefinition donationFeAlegria=null;
					ButtonGroupsComponent.ButtonDefinition paymentThirdCardButton = null;
					ButtonGroupsComponent.ButtonDefinition paymentOwnCards = null;
					ButtonGroupsComponent.ButtonDefinition returnsPaymentCardsOtherBanks = null;
					ButtonGroupsComponent.ButtonDefinition paymentOtherBankCard = null;
					ButtonGroupsComponent.ButtonDefinition makeTransferToOtherCheckBookButton = null;
					ButtonGroupsComponent.ButtonDefinition request_to_checkBook = null;
					
					// An own-accounts transfer needs two accounts: with a count of 1 the button
					// stays null even when the flag is set.
					if (accountOperations.canDoAccountInternalTransfers && bankAccountList.getCount()>1) {
						makeTransferBetweenAccounts=new ButtonGroupsComponent.ButtonDefinition(R.id.makeTransferBetweenAccountsButton, this, getString(R.string.own_transfer), R.drawable.icn_t_iconlib_c11_b1);
					} 
					if (accountOperations.canDoAccountThirdPartyTransfers) {
						makeTransferToOtherAccounts=new ButtonGroupsComponent.ButtonDefinition(R.id.makeTransferThirdPartyAccountsButton, this, getString(R.string.third_party_transfer), R.drawable.icn_t_iconlib_c11_b1);
					}
					if (accountOperations.canDoAccountExternalTransfers) {
						makeTransferToOtherCheckBookButton=new ButtonGroupsComponent.ButtonDefinition(R.id.makeTransferButton, this, getString(R.string.other_transfer), R.drawable.icn_t_iconlib_c10_b1);
					}
					// Both foreign-currency buttons appear when either the USD or the EUR flag is
					// set.
					if (accountOperations.canDoTransferDivUSD || accountOperations.canDoTransferDivEUR) {
						makeTransferBetweenAccountsDiv=new ButtonGroupsComponent.ButtonDefinition(R.id.makeTransferBetweenAccountsButtonDiv, this, getString(R.string.own_transfer_sub_producto), R.drawable.icn_t_iconlib_c11_b1);
					}
					if (accountOperations.canDoTransferDivUSD || accountOperations.canDoTransferDivEUR) {
						makeTransferToOtherAccountsDiv=new ButtonGroupsComponent.ButtonDefinition(R.id.makeTransferThirdPartyAccountsButtonDiv, this, getString(R.string.transfer_third_party_sub_producto), R.drawable.icn_t_iconlib_c11_b1);
					}
					if (accountOperations.canDoDonationFeAlegria) {
						donationFeAlegria=new ButtonGroupsComponent.ButtonDefinition(R.id.donationFeAlegriaButton, this, getString(R.string.donation_fe_y_alegria), R.drawable.icn_t_iconlib_c13_b1);
					}
					// The canDoAccountPaymentOtherBankCard flag drives both the payment and the
					// returns buttons. This variable holds the button with id
					// paymentOtherBankCard, and the variable named paymentOtherBankCard holds id
					// paymentThirdCardButton, so onClick must be read by id.
					if (accountOperations.canDoAccountPaymentOtherBankCard) {
						paymentThirdCardButton=new ButtonGroupsComponent.ButtonDefinition(R.id.paymentOtherBankCard, this, getString(R.string.payment_card_other_banks), R.drawable.icn_t_iconlib_c13_b1);
					}
					if (accountOperations.canDoAccountPaymentOtherBankCard) {
						returnsPaymentCardsOtherBanks=new ButtonGroupsComponent.ButtonDefinition(R.id.returnsPaymentCardsOtherBanks, this, getString(R.string.returns_payment_cards_other_banks), R.drawable.icn_t_iconlib_c17_b1);
					}
					// The own-card payment also needs at least one credit card in the session,
					// checked by CardUtils.hasCreditCards.
					if (CardUtils.hasCreditCards(session) && accountOperations.canDoPaymentOwnCard) {
						paymentOwnCards = new ButtonGroupsComponent.ButtonDefinition(R.id.paymentOwnCards, this, getString(R.string.payment_own_cards), R.drawable.icn_t_iconlib_c13_b1);
					}
					if (accountOperations.canDoPaymentThirdCard) {
						paymentOtherBankCard=new ButtonGroupsComponent.ButtonDefinition(R.id.paymentThirdCardButton, this, getString(R.string.payment_third), R.drawable.icn_t_iconlib_c13_b1);
					}					
					// The checkbook request is offered only when the lower-cased family code
					// equals the accounts_family string and an account in the session qualifies
					// for a checkbook.
					if (family.getCode().toLowerCase().equals(this.getString(R.string.accounts_family)) &&
						CheckBookUtils.verifyAccountToRequestCheckbook(session)) {
							request_to_checkBook=new ButtonGroupsComponent.ButtonDefinition(R.id.quieroRequestCheckBook, this, getString(R.string.request_checkbook), R.drawable.icn_t_iconlib_c02_b1);
					}
					buttons.add(makeTransferBetweenAccounts);
					buttons.add(makeTransferToOtherAccounts);
					buttons.add(makeTransferToOtherCheckBookButton);
					buttons.add(makeTransferBetweenAccountsDiv);
					buttons.add(makeTransferToOtherAccountsDiv);
					buttons.add(donationFeAlegria);
					buttons.add(paymentOwnCards);
					buttons.add(paymentOtherBankCard);
					buttons.add(paymentThirdCardButton);
					buttons.add(returnsPaymentCardsOtherBanks);
					// The same family-code test decides whether the request slot is added at all,
					// so other families get one slot fewer than the accounts family.
					if (family.getCode().toLowerCase().equals(this.getString(R.string.accounts_family))) {
						buttons.add(request_to_checkBook);
					}
					// The list passes null slots for operations that are not allowed; how those
					// slots are drawn is left to ButtonGroupsComponent.setData.
					ButtonGroupsComponent.setData(accountOperationsButtonGroupComponent, buttons);
				}
			}
		}
	}
	
	/**
	 * Builds loan and advance buttons when the session has at least one trust fund; each slot
	 * stays null unless its flag is set.
	 */
	private void setupTrustFundsOperationsAvailability(TrustFundUtils.TrustFundOperationsAvailability trustFundOperations) {
		if (trustFundOperations!=null) {
			Session session=getSession();
			
			if (session!=null) {
				List<ButtonGroupsComponent.ButtonDefinition> buttons=new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
				TrustFundList trustFundList=session.getTrustFundList();
			
				if (trustFundList!=null && trustFundList.getCount()>0) {
					ButtonGroupsComponent.ButtonDefinition applyLoanButton=null;
					ButtonGroupsComponent.ButtonDefinition applyAdvanceButton=null;
					
					if (trustFundOperations.canDoApplyLoan) { 
						applyLoanButton=new ButtonGroupsComponent.ButtonDefinition(R.id.trustFundApplyLoanButton, this, getString(R.string.apply_loan), R.drawable.icn_t_iconlib_c10_b1);
					}
					
					if (trustFundOperations.canDoApplyAdvance) {
						applyAdvanceButton=new ButtonGroupsComponent.ButtonDefinition(R.id.trustFundApplyAdvanceButton, this, getString(R.string.apply_advance), R.drawable.icn_t_iconlib_c10_b1);
					}
					
					buttons.add(applyLoanButton);
					buttons.add(applyAdvanceButton);
					
					ButtonGroupsComponent.setData(trustFundOperationsButtonGroupComponent, buttons);
				}
			}
		}
	}
	
	private void setupTermInvestmentsOperationsAvailability(TermInvestmentUtils.TermInvestmentOperationsAvailability termInvestmentOperations) {
		// No term investment operations are offered
	}
	
	/**
	 * Fills two groups from one availability object: activate and suspend for whole checkbooks,
	 * and sign and suspend for single checks. It runs only when the session has at least one
	 * checkbook.
	 */
	private void setupCheckBookOperationsAvailability(CheckBookUtils.CheckBookUtilsOperationsAvailability checkBookUtilsOperations) {
		if(checkBookUtilsOperations!= null){
			Session session =getSession();
			
			if(session !=null){
				CheckBookList checkBookList=session.getCheckBookList();
				if(checkBookList!=null && checkBookList.getCount() > 0){
					List<ButtonGroupsComponent.ButtonDefinition> buttonsCheck= new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
					List<ButtonGroupsComponent.ButtonDefinition> buttonsCheckBooks = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
					
					ButtonGroupsComponent.ButtonDefinition ActivatedCheckBookBtn = null;
					ButtonGroupsComponent.ButtonDefinition SuspendCheckBoookBtn	= null;
					ButtonGroupsComponent.ButtonDefinition ShapeCheckBtn = null;
					ButtonGroupsComponent.ButtonDefinition SuspendCheckBtn = null;
					
					if(checkBookUtilsOperations.canDoActivatedCheckBook){					
						ActivatedCheckBookBtn = new ButtonGroupsComponent.ButtonDefinition(R.id.ActivatedCheckBookButton, 
								this, getString(R.string.activate_checkbook), R.drawable.icn_t_iconlib_b12_b1);
					}
					
					if(checkBookUtilsOperations.canDoSuspendCheckBook){
						SuspendCheckBoookBtn = new ButtonGroupsComponent.ButtonDefinition(R.id.SuspendCheckBookButton, 
								this, getString(R.string.suspend_checkBook), R.drawable.icn_t_iconlib_b12_b1);
						
					}
					
					
					if(checkBookUtilsOperations.canDoShapeCheck){
						ShapeCheckBtn = new ButtonGroupsComponent.ButtonDefinition(R.id.ShapeCheckButton, 
								this, getString(R.string.shape_check), R.drawable.icn_t_iconlib_b12_b1);
					}
					
					if(checkBookUtilsOperations.canDoSuspendCheck){
						SuspendCheckBtn = new ButtonGroupsComponent.ButtonDefinition(R.id.SuspendCheckButton, 
								this, getString(R.string.suspend_check), R.drawable.icn_t_iconlib_b12_b1);
					}
				
					buttonsCheckBooks.add(ActivatedCheckBookBtn);
					buttonsCheckBooks.add(SuspendCheckBoookBtn);

					buttonsCheck.add(ShapeCheckBtn);
					buttonsCheck.add(SuspendCheckBtn);
					
					// Each header is shown only if one of its two operations is allowed, so a
					// group with two null slots has no visible title.
					if(checkBookUtilsOperations.canDoShapeCheck || checkBookUtilsOperations.canDoSuspendCheck){ 
						titlecheck.setVisibility(View.VISIBLE);
					}
					
					if(checkBookUtilsOperations.canDoActivatedCheckBook || checkBookUtilsOperations.canDoSuspendCheckBook){ 
						checkbookTitle.setVisibility(View.VISIBLE);
					}
					
					// The containers are shown even when every slot in both groups is null; only
					// the headers depend on the flags.
					checkOperationsLayout.setVisibility(View.VISIBLE);
					checkBooktOperationsLayout.setVisibility(View.VISIBLE);
					
					ButtonGroupsComponent.setData(checkBookOperationsButtonGroupComponent, buttonsCheckBooks);
					ButtonGroupsComponent.setData(checkOperationsButtonGroupComponet, buttonsCheck);
					
				}
			}
		}
	}
	
	/**
	 * Builds the card group when the session has at least one card; slots are added in fixed order
	 * and stay null unless their flag is set.
	 */
	private void setupCardsOperationsAvailability(CardUtils.CardOperationsAvailability cardOperations) {
		if (cardOperations!=null) {
			Session session=getSession();
			
			if (session!=null) {
				CardList cardList=session.getCardList();
				
				if (cardList!=null && cardList.getCount()>0) {
					List<ButtonGroupsComponent.ButtonDefinition> buttons=new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
					ButtonGroupsComponent.ButtonDefinition transferCashToAccountButton=null;
					ButtonGroupsComponent.ButtonDefinition cardChargeButton=null;
					ButtonGroupsComponent.ButtonDefinition cardDischargeButton=null;
					ButtonGroupsComponent.ButtonDefinition sendMoneyToCardButton=null;
					ButtonGroupsComponent.ButtonDefinition blockCardButton=null;
					ButtonGroupsComponent.ButtonDefinition limitCardButton=null;
					ButtonGroupsComponent.ButtonDefinition paymentOwnCards=null;
					
					// Cash-to-account needs both a credit card in the session and the transfer
					// flag; the flag alone is not enough.
					if (CardUtils.hasCreditCards(session) && cardOperations.canDoCardToAccountTransfers) {
						transferCashToAccountButton=new ButtonGroupsComponent.ButtonDefinition(R.id.transferCashToAccountButton, this, getString(R.string.transfer_cash_to_account), R.drawable.icn_t_iconlib_c10_b1);
					}
					
					if (cardOperations.canDoPayment){
						// Shares the paymentOwnCards id with the account group, so both buttons
						// reach the same branch in onClick.
						paymentOwnCards=new ButtonGroupsComponent.ButtonDefinition(R.id.paymentOwnCards, this, getString(R.string.payment_own_cards), R.drawable.icn_t_iconlib_c13_b1);
					}
					
					if (cardOperations.canReceiveCardCharges) {
						cardChargeButton=new ButtonGroupsComponent.ButtonDefinition(R.id.cardChargeButton, this, getString(R.string.to_charge_card), R.drawable.icn_t_iconlib_c13_b1);
					}
					
					if (cardOperations.canDoCardDischarges) {
						cardDischargeButton=new ButtonGroupsComponent.ButtonDefinition(R.id.cardDischargeButton, this, getString(R.string.discharge_card), R.drawable.icn_t_iconlib_c14_b1);
					}
					
					if (cardOperations.canDoCardCharges) {
						sendMoneyToCardButton=new ButtonGroupsComponent.ButtonDefinition(R.id.sendMoneyToCardButton, this, getString(R.string.to_transfer_money_to_card), R.drawable.icn_t_iconlib_c13_b1);
					}
					
					if (cardOperations.canBeBlocked) {
						blockCardButton=new ButtonGroupsComponent.ButtonDefinition(R.id.blockCardButton, this, getString(R.string.block_card), R.drawable.icn_t_iconlib_g15_b1);
					}
					
					if (cardOperations.canManageLimits) {
						limitCardButton=new ButtonGroupsComponent.ButtonDefinition(R.id.limitCardButton, this, getString(R.string.manage_limits), R.drawable.icn_t_iconlib_n14_b1);
					}
					
					buttons.add(transferCashToAccountButton);
					buttons.add(paymentOwnCards);
					buttons.add(cardChargeButton);
					buttons.add(cardDischargeButton);
					buttons.add(sendMoneyToCardButton);
					buttons.add(blockCardButton);
					buttons.add(limitCardButton);
					
					ButtonGroupsComponent.setData(cardOperationsButtonGroupComponent, buttons);
				}
			}
		}
	}
	
	/**
	 * Builds the credit-line group when the session has at least one LCI; the cash transfer reuses
	 * the RequestAdvanceButton id, so onClick handles it in the LCI branch and not the card
	 * branch.
	 */
	private void setupLciOperationsAvailability(LciUtils.LciOperationsAvailability lciOperations) {
		if (lciOperations!=null) {
			Session session=getSession();
			
			if (session!=null) {
				LciList lciList=session.getLciList();
				
				if (lciList!=null && lciList.getCount()>0) {
					List<ButtonGroupsComponent.ButtonDefinition> buttons=new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
					ButtonGroupsComponent.ButtonDefinition transferCashToAccountButton=null;
					ButtonGroupsComponent.ButtonDefinition paymentConsumer=null;
					ButtonGroupsComponent.ButtonDefinition transferConsumer=null;
					
					// Like the card case, the cash transfer needs a credit LCI in the session as
					// well as the flag.
					if (LciUtils.hasCreditLci(session) && lciOperations.canDoLciToAccountTransfers) {
						transferCashToAccountButton=new ButtonGroupsComponent.ButtonDefinition(R.id.RequestAdvanceButton, this, getString(R.string.transfer_cash_to_account), R.drawable.icn_t_iconlib_c10_b1);
					}
					
					if (lciOperations.canDoPaymentLciTrasp) {
						transferConsumer = new ButtonGroupsComponent.ButtonDefinition(R.id.TransferRequestButton, this, getString(R.string.request_trasfer_of_consumption), R.drawable.icn_t_iconlib_c10_b1);
					}
					
					if (lciOperations.canDoPaymentLci) {
						paymentConsumer = new ButtonGroupsComponent.ButtonDefinition(R.id.PaymentCreditLineButton, this, getString(R.string.pay_credit_line), R.drawable.icn_t_iconlib_c13_b1);
					}
					
					buttons.add(transferCashToAccountButton);
					buttons.add(transferConsumer);
					buttons.add(paymentConsumer);
					ButtonGroupsComponent.setData(lciOperationsButtonGroupComponent, buttons);
				}
			}
		}
	}
	
	/**
	 * Needs both capability objects to be non-null, then adds one contribution button for funds
	 * and one for pension plans, each kept only if its canReceiveContribution flag is set.
	 */
	private void setupContributionsOperationsAvailability(FundUtils.FundOperationCapabilities fundOperations, PensionPlanUtils.PensionPlanOperationCapabilities pensionPlanOperations) {
		if (fundOperations!=null && pensionPlanOperations!=null) {
			Session session=getSession();
			
			if (session!=null) {
				CardList cardList=session.getCardList();
				
				if (cardList!=null && cardList.getCount()>0) {
					List<ButtonGroupsComponent.ButtonDefinition> buttons=new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
					ButtonGroupsComponent.ButtonDefinition contributionToFundButton=null;
					ButtonGroupsComponent.ButtonDefinition contributionToPensionPlanButton=null;
					
					if (fundOperations.canReceiveContribution) {
						contributionToFundButton=new ButtonGroupsComponent.ButtonDefinition(R.id.contributionToFundButton, this, getString(R.string.contribute_to_funds), R.drawable.icn_t_iconlib_b05_b1);
					}
					
					if (pensionPlanOperations.canReceiveContribution) {
						contributionToPensionPlanButton=new ButtonGroupsComponent.ButtonDefinition(R.id.contributionToPensionPlanButton, this, getString(R.string.contribute_to_pension_plans), R.drawable.icn_t_iconlib_pp_b1);
					}
					
					buttons.add(contributionToFundButton);
					buttons.add(contributionToPensionPlanButton);
					
					ButtonGroupsComponent.setData(contributionOperationsButtonGroupComponent, buttons);
				}
			}
		}
	}

	/**
	 * Dispatches on the clicked view id. Most branches pass this activity and the session to a
	 * utility invoke method with nulls for the optional arguments, and some also send a trace
	 * event through traceUserInteraction.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.makeTransferButton) {
			Session session = getSession();
			BankAccountUtils.invokeTransferToOtherAccounts(this, true, false, session, null, null, null, null, null, null);
			traceUserInteraction("SubhomeInitTransfer");

		} else if (id == R.id.paymentThirdCardButton) {
			Session session=getSession();
			BankAccountUtils.invokePaymentThirdCardAccounts(this, true, false, session, null, null, null, null, null, null, null);
		
		} else if (id == R.id.donationFeAlegriaButton) {
			Session session = getSession();
			BankAccountUtils.invokeTransferToContributions(this, true, false, session, null, null, null, null, null);
		
		} else if (id == R.id.returnsPaymentCardsOtherBanks) {
			Session session = getSession();
			BankAccountUtils.invokeReturnsPaymentCardsOtherBanks(this, true, false, session);
						
		} else if (id == R.id.paymentOwnCards) {
			Session session = getSession();
			BankAccountUtils.invokePaymentToOwnCard(this, session, null, null, null);
			traceUserInteraction("SubhomeInitInternalTransfer");
		
		} else if (id == R.id.paymentOtherBankCard) {
			Session session = getSession();
			BankAccountUtils.invokePaymentOtherBanksCard(this, true, false, session, null, null, null, null, null, null, null, null, null, null, null);
			
		} else if (id == R.id.makeTransferBetweenAccountsButton) {
			Session session = getSession();
			BankAccountUtils.invokeTransferToOwnAccounts(this, true, false, session, null, null, null, null, null);
			traceUserInteraction("SubhomeInitInternalTransfer");
		
		}else if(id == R.id.makeTransferBetweenAccountsButtonDiv){
			Intent in = new Intent(this, GlobalPositionTransfersActivityDivisa.class);
			// Sets a static flag on GlobalPositionTransfersActivity before the foreign-currency
			// activity starts: true for the own-accounts entry and false for third parties.
			GlobalPositionTransfersActivity.setTipo(true);
			
			startActivity(in);
			
		} else if (id == R.id.makeTransferThirdPartyAccountsButton) {
			Session session = getSession();
			BankAccountUtils.invokeTransferThirdPartyAccounts(this, true, false, session, null, null, null, null, null, null, null);
			traceUserInteraction("SubhomeInitInternalTransfer");
			
		}else if(id == R.id.makeTransferThirdPartyAccountsButtonDiv){
			Intent in = new Intent(this, GlobalPositionTransfersActivityDivisa.class);
			GlobalPositionTransfersActivity.setTipo(false);
			startActivity(in);
			
		} else if (id == R.id.accountMobileRechargeButton) {
			Session session = getSession();
			BankAccountUtils.invokeMobileRecharge(this, session, null, null);
			traceUserInteraction("SubhomeInitSubMobileTopUp");
			
		} else if (id == R.id.mobileCashButton) {
			Session session = getSession();
			BankAccountUtils.invokeMobileCash(this, session, null, null);
			traceUserInteraction("SubhomeInitMobileCash");
			
		} else if (id == R.id.prepaidCardRechargeButton) {
			Session session = getSession();
			BankAccountUtils.invokeCardCharge(this, session, null, null);
			traceUserInteraction("SubhomeInitCardLoad");
			
		} else if (id == R.id.transferAccountsToCardsButton) {
			Session session = getSession();
			BankAccountUtils.invokeTransferAccountToCard (this, session, null, null, null);
			traceUserInteraction("SubhomeInitAccount2CardTransfer");
			
		} else if (id == R.id.transferCashToAccountButton) {
			ToolsTracing.sendInitOperationAction("operaciones;operaciones:tarjetas+avance de efectivo", false);
			CardUtils.invokeCardToAccountTransfer(this, getSession(), null);
			traceUserInteraction("SubhomeInitCard2AccountTransfer");
			
		} else if (id == R.id.cardMobileRechargeButton) {
			CardUtils.invokeMobileRecharge(this, getSession(), null);
			traceUserInteraction("SubhomeInitMobileTopUp");
			
		} else if (id == R.id.cardChargeButton) {
			CardUtils.invokeCardCharge(this, getSession(), null);
			traceUserInteraction("SubhomeInitCardLoad");
			
		} else if (id == R.id.cardDischargeButton) {
			CardUtils.invokeCardDischarge(this, getSession(), null);
			traceUserInteraction("SubhomeInitCardWithdraw");
			
		} else if (id == R.id.sendMoneyToCardButton) {
			CardUtils.invokeSendMoney(this, getSession(), null);
			traceUserInteraction("SubhomeInitSendMoneyToCard");

		} else if (id == R.id.cardPinUpdateButton) {
			CardUtils.invokePinUpdate(this, getSession(), null);
			
		} else if (id == R.id.blockCardButton) {
			CardUtils.invokeBlockCard(this, getSession(), null, null);
			traceUserInteraction("SubhomeInitCardBlocking");
			
		} else if (id == R.id.RequestAdvanceButton) {
			// The LCI branches send the trace event, show the progress indicator and set the
			// session origin to "subhome_lci" before invoking. getSession() is dereferenced here
			// without a null check.
			ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:avance de efectivo", 2, null);
			showProgressIndicator();
			Session session= getSession();
			session.setOrigin("subhome_lci");
			LciUtils.invokeLciToAccountTransfer(this, getSession(), null);
			
		}else if (id == R.id.TransferRequestButton) {
			ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:traspaso de consumo", 2, null);
			if(listView != null)
				listView.getAdapter();
			showProgressIndicator();
			Session session = getSession();
			session.setOrigin("subhome_lci");
			LciUtils.invokeTransferOfConsumer(this, getSession(), null);
			
		} else if (id == R.id.PaymentCreditLineButton) {
			ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:pagar linea credito", 2, null);
			if(listView != null)
				listView.getAdapter();
			showProgressIndicator();
			Session sesion = getSession();
			sesion.setOrigin("subhome_lci");
			LciUtils.invokePayment(this, getSession(), null);
			
		} else if (id == R.id.contributionToFundButton) {
			FundUtils.invokeContributionToFund(this, getSession(), null);
			
		} else if (id == R.id.contributionToPensionPlanButton) {
			PensionPlanUtils.invokeContributionToPensionPlan(this, getSession(), null);
			
		}else if (id == R.id.ActivatedCheckBookButton){
			Session session = getSession();
			CheckBookUtils.invokeActivatedCheckBook(this, true, false, session, null, null, null, null, null);
			
		}else if (id == R.id.SuspendCheckBookButton){
			// With exactly one active or activatable checkbook, the flow goes straight to
			// confirmation with that checkbook and its account's product id. With more than one,
			// the user picks in the full flow. With none, the click does nothing.
			List<CheckBook> checkBookListStatus = getDestinationCheckBookStatus();
			
			if(checkBookListStatus.size() == 1){
				Session session = getSession();
				String sourceAccountId = checkBookListStatus.get(0).getBankAccount().getProductId();
				CheckBook checkbookSelected = checkBookListStatus.get(0);
				CheckBookUtils.invokeSuspendCheckBookConfirmation(this, true, false, session, sourceAccountId, checkbookSelected);
			}else if( checkBookListStatus.size() > 1){
				Session session = getSession();
				CheckBookUtils.invokeSuspendCheckBook(this, true, false, session, null);
			}
		}else if (id == R.id.SuspendCheckButton){
			
			// Follows the same rule as the checkbook suspension: one eligible checkbook is passed
			// directly, several lead to a selection with null account and checkbook, and none does
			// nothing.
			List<CheckBook> checkBookListStatus = getDestinationCheckBookStatus();
			
			if(checkBookListStatus.size() == 1){
				Session session = getSession();
				String sourceAccountId = checkBookListStatus.get(0).getBankAccount().getProductId();
				CheckBook checkbookSelected = checkBookListStatus.get(0);
				CheckBookUtils.invokeSuspendCheck(this, true, false, session, sourceAccountId, checkbookSelected);
			}else if(checkBookListStatus.size() > 1){
				Session session = getSession();
				CheckBookUtils.invokeSuspendCheck(this, true, false, session, null, null);
			}
		
		}else if (id == R.id.ShapeCheckButton){
			Session session = getSession();
			CheckBookUtils.invokeShapeCheck(this, session);
			
		} else if (id == R.id.limitCardButton) {
			CardUtils.invokeChangeCardLimits(this, getSession(), null);
		} else if (id == R.id.trustFundApplyAdvanceButton) {
			// Creates a new advance process and puts its id into the fragment bundle.
			// OperationActivity receives that bundle and the operation type's ordinal, and request
			// code 1780 is matched in onActivityResult.
			ToolsTracing.sendInitOperationAction("operaciones;operaciones:fideicomisos+anticipo", false);
			Bundle bundle=new Bundle();
			AdvanceTrustFundFormFragment.loadBundleFromArguments(bundle, AdvanceTrustFundProcess.newInstance(SubHomeTransfersActivity.this, null).getId());
			Intent iOp = new Intent(SubHomeTransfersActivity.this, OperationActivity.class);
            iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
			iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.ADVANCE_TO_TRUST_FUND.ordinal());
			startActivityForResult(iOp, 1780);
		} else if (id == R.id.trustFundApplyLoanButton) {
			// Same launch as the advance branch, but for a loan process with request code 1760.
			ToolsTracing.sendInitOperationAction("operaciones;operaciones:fideicomisos+prestamo", false);
			Bundle bundle=new Bundle();
			LoanTrustFundFormFragment.loadBundleFromArguments(bundle, LoanTrustFundProcess.newInstance(SubHomeTransfersActivity.this, null).getId());
			Intent iOp = new Intent(SubHomeTransfersActivity.this, OperationActivity.class);
            iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
			iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.LOAND_TO_TRUST_FUND.ordinal());
			startActivityForResult(iOp, 1760);
		} else if (id == R.id.quieroRequestCheckBook) {
			CheckBookUtils.invokeCheckbookRequest(this, getSession(), null);
		}
	}
	
	/**
	 * Prefixes the event with "appStandalone" and the family code: for code F1 and operation
	 * SubhomeInitTransfer the event is appStandaloneF1SubhomeInitTransfer. The event is dropped
	 * when family or operation is null.
	 */
	@Override
	protected void traceUserInteraction(String operation) {
		String code = null;
		if (family != null) {
			code = family.getCode();
		}
		
		if (operation != null && code != null) {
			String eventName = "appStandalone" + code + operation;
			super.traceUserInteraction(eventName);
		}
	}
	
	/**
	 * Returns the session checkbooks whose status code equals either the active or the
	 * can-activate status string. It never returns null: with no session or checkbook list it
	 * returns an empty list, and null entries are skipped.
	 */
	public List<CheckBook> getDestinationCheckBookStatus(){
		List<CheckBook> checkBookstatus = new ArrayList<CheckBook>();
		Session session = getSession();
		
		if(session !=null){
			CheckBookList checkBookList = session.getCheckBookList();
			
			if (checkBookList!=null) {
				int checkBookCount = checkBookList.getCount();
				
				for(int i = 0; i < checkBookCount; i++){
					CheckBook checkBook = checkBookList.getCheckBookAtPosition(i);
					if(checkBook !=null && (checkBook.getCodEstatus().equals(getString(R.string.check_book_status_active)) || 
							checkBook.getCodEstatus().equals(getString(R.string.check_book_status_can_active) ))){
						checkBookstatus.add(checkBook);
					}
				}
			}
		}
		
		return checkBookstatus;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match the ones used when the trust-fund advance (1780) and loan (1760)
        // are launched from onClick. Any other code, or a result other than RESULT_OK, is ignored
        // here.
        switch (requestCode) {
            case 1780:
				if (resultCode == Activity.RESULT_OK) {
					// On RESULT_OK a message with an empty title and the error_trust_fund_reaons
					// text is shown.
					showErrorMessage("",getString(R.string.error_trust_fund_reaons));
				}
            	break;
            case 1760:
				if (resultCode == Activity.RESULT_OK) {
					showErrorMessage("",getString(R.string.error_trust_fund_reaons));
				}
            	break;
        }

	}
}
