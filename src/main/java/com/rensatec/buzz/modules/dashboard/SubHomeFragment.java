/*
 * Shows one product family from the user's session as a scrolling list of a balance panel, summary
 * headers and product rows, and opens the matching detail screen when a row is tapped. The family
 * code comes from the arguments and is resolved to a Family on every resume, after which
 * updateAdapterFromSession rebuilds the whole adapter from the session. For the card family it
 * first fetches cards awaiting activation and then debit cards. For the check-book family it
 * fetches check-book status one current account at a time. Each response arrives in
 * onNotificationPosted, is stored in the session and triggers another rebuild, while missing card
 * covers download in the background and an optional wallet bubble row is traced on show, tap,
 * install and dismiss.
 */
package com.rensatec.buzz.modules.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SessionCardImageContentsDownloader;
import com.rensatec.buzz.commons.tools.SessionImageContentsDownloader;
import com.rensatec.buzz.commons.tools.SessionImageContentsDownloader.SessionImageContentsDownloadListener;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache.CachedContent;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl02Item;
import com.rensatec.buzz.commons.ui.components.items.ProductItem;
import com.rensatec.buzz.commons.ui.components.items.TitleWithAmountItem.SummaryHeader;
import com.rensatec.buzz.commons.ui.components.items.WalletBubbleItem;
import com.rensatec.buzz.commons.ui.components.items.WalletBubbleItem.WalletBubbleListener;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.Annuity.AnnuityTransactionsCapabilities;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccount.BankAccountTransactionsCapabilities;
import com.rensatec.buzz.model.BankAccount.BankAccountType;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Card.CardFamily;
import com.rensatec.buzz.model.Card.CardTransactionsCapabilities;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBook.CheckBookTransactionsCapabilities;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.Company.CompanyTransactionsCapabilities;
import com.rensatec.buzz.model.Deposit;
import com.rensatec.buzz.model.Deposit.DepositTransactionsCapabilities;
import com.rensatec.buzz.model.Euroterm;
import com.rensatec.buzz.model.Euroterm.EurotermTransactionsCapabilities;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.Family.Subfamily;
import com.rensatec.buzz.model.Family.Type;
import com.rensatec.buzz.model.FamilyList;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.Fund.FundTransactionsCapabilities;
import com.rensatec.buzz.model.Gbp;
import com.rensatec.buzz.model.Gbp.GbpTransactionsCapabilities;
import com.rensatec.buzz.model.Insurance;
import com.rensatec.buzz.model.Insurance.InsuranceTransactionsCapabilities;
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.Issp.IsspTransactionsCapabilities;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.Loan.LoanTransactionsCapabilities;
import com.rensatec.buzz.model.Mortgage;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.MutualFund.MutualFundTransactionsCapabilities;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.PensionPlan.PensionPlanTransactionsCapabilities;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.Portfolio.PortfolioTransactionsCapabilities;
import com.rensatec.buzz.model.Portfolio.PortfolioType;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.PublicConfiguration.WalletBubble;
import com.rensatec.buzz.model.ReverseMortgage;
import com.rensatec.buzz.model.ReverseMortgage.ReverseMortgageTransactionsCapabilities;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.StockAccount;
import com.rensatec.buzz.model.StockAccount.StockAccountTransactionsCapabilities;
import com.rensatec.buzz.model.TermInvestment;
import com.rensatec.buzz.model.TermInvestment.TermInvestmentTransactionsCapabilities;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.TrustFund.TrustFundTransactionsCapabilities;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.model.utils.FamilyUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.cards.CardDetailFragment;
import com.rensatec.buzz.modules.cards.DebitCardDetailFragment;
import com.rensatec.buzz.modules.cards.ElectronicCardDetailFragment;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardsPendingActivateXmlOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveDebitCardXmlOperation;
import com.rensatec.buzz.modules.cards.processes.CardDetailProcess;
import com.rensatec.buzz.modules.cards.processes.DebitCardDetailProcess;
import com.rensatec.buzz.modules.cards.processes.ElectronicCardDetailProcess;
import com.rensatec.buzz.modules.check_book.CheckBookDetailFragment;
import com.rensatec.buzz.modules.check_book.operations.RetrieveRequestCheckBookStatusXmlOperation;
import com.rensatec.buzz.modules.check_book.processes.CheckBookDetailProcess;
import com.rensatec.buzz.modules.insurances.InsuranceDetailFragment;
import com.rensatec.buzz.modules.insurances.processes.InsuranceDetailProcess;
import com.rensatec.buzz.modules.lci.LciDetailFragment;
import com.rensatec.buzz.modules.lci.processes.LciDetailProcess;
import com.rensatec.buzz.modules.mortgages_loans.MortgageAndLoanDetailFragment;
import com.rensatec.buzz.modules.mortgages_loans.processes.MortgageAndLoanDetailProcess;
import com.rensatec.buzz.modules.mutual_fund.MutualFundDetailFragment;
import com.rensatec.buzz.modules.mutual_fund.processes.MutualFundDetailProcess;
import com.rensatec.buzz.modules.savings_investments.AnnuityDetailFragment;
import com.rensatec.buzz.modules.savings_investments.CompanyDetailFragment;
import com.rensatec.buzz.modules.savings_investments.DepositDetailFragment;
import com.rensatec.buzz.modules.savings_investments.EurotermDetailFragment;
import com.rensatec.buzz.modules.savings_investments.FundDetailFragment;
import com.rensatec.buzz.modules.savings_investments.GbpDetailFragment;
import com.rensatec.buzz.modules.savings_investments.IsspDetailFragment;
import com.rensatec.buzz.modules.savings_investments.PensionPlanDetailFragment;
import com.rensatec.buzz.modules.savings_investments.PortfolioDetailFragment;
import com.rensatec.buzz.modules.savings_investments.ReverseMortgageDetailFragment;
import com.rensatec.buzz.modules.savings_investments.processes.AnnuityDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.CompanyDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.DepositDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.EurotermDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.FundDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.GbpDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.IsspDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.PensionPlanDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.ReverseMortgageDetailProcess;
import com.rensatec.buzz.modules.term_investment.TermInvestmentDetailFragment;
import com.rensatec.buzz.modules.term_investment.processes.TermInvestmentDetailProcess;
import com.rensatec.buzz.modules.transfers.SubHomeTransfersActivity;
import com.rensatec.buzz.modules.trust_fund.TrustFundDetailFragment;
import com.rensatec.buzz.modules.trust_fund.processes.TrustFundDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the listener for cover-image downloads and for the wallet bubble row, so
 * both kinds of callback reach the same adapter and state the list was built from.
 */
public class SubHomeFragment extends BaseFragment
							 implements SessionImageContentsDownloadListener,
							 			WalletBubbleItem.WalletBubbleListener {

	/**
	 * Returned by getFragmentTag and also used as the log tag when debit cards are requested.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.dashboard.SubHomeFragment";
	/**
	 * Argument key under which newInstance stores the family code; setupFragmentParams reads it
	 * back to look the family up in the session's family list.
	 */
	public static final String KEY_FAMILY_CODE = "com.rensatec.buzz.modules.dashboard.SubHomeFragment.KEY_FAMILY_CODE";
	/**
	 * Marker object added to the adapter for the balance panel row; getView recognises it with ==
	 * rather than equals, so this exact instance is what renders the panel.
	 */
	private static final Integer LISTVIEW_ITEM_ID_PNL02 = Integer.valueOf(0);

	/**
	 * Family being shown; null until setupFragmentParams finds it in the session, and most
	 * family-dependent code runs only after that.
	 */
	private Family family;
	/**
	 * Holds only the accounts of type CC taken from the session in onCreate; it drives the
	 * check-book status requests and the check-book empty messages.
	 */
	private BankAccountList bankAccounts;
	private int currentPosition;
	private ProductFragmentAdapter adapter;
	/**
	 * Sentinel header with all-null fields that marks where the wallet bubble row goes; getView
	 * matches it with equals before the general SummaryHeader case, and walletBubbleDismissed
	 * removes it.
	 */
	private SummaryHeader topWalletBubbleHeader;
	/**
	 * Bubble settings from the session's public configuration; null when that configuration is
	 * missing, which turns off every bubble branch below.
	 */
	private WalletBubble walletBubble;
	/**
	 * Set to this fragment in onCreate and handed to each bubble row, so its click and dismiss
	 * callbacks reach walletBubbleClicked and walletBubbleDismissed.
	 */
	private WalletBubbleListener walletBubbleListener;

	/**
	 * The arguments are the only way the family reaches the fragment; the code is turned into a
	 * Family later, on resume, from the session's family list.
	 */
	public static SubHomeFragment newInstance(final String familyCode) {
		final SubHomeFragment fragment = new SubHomeFragment();
		final Bundle args = new Bundle();
		args.putString(KEY_FAMILY_CODE, familyCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bubble row is bound with this field, so it must be set before the adapter draws any
		// row.
		walletBubbleListener = this;

		final Session session = getSession();
		// Without a session the bubble and the current-account list both stay unset; only the
		// adapter is still created.
		if (session != null) {
			PublicConfiguration publicConfiguration = session.getPublicConfiguration();
			if (publicConfiguration != null) {
				walletBubble = publicConfiguration.getWalletBubble();
			}

			// A fresh list on every create, so accounts are not added twice if the fragment is
			// created again.
			this.bankAccounts = new BankAccountList();
			final BankAccountList accountList = session.getBankAccountList();
			final ArrayList<BankAccount> accounts = accountList.getAccountList();
			for (final BankAccount account : accounts) {
				// Keeps only accounts whose type code equals CC; for example a session with three
				// accounts, two of them CC, leaves two here, and check-book status is requested
				// for those two only.
				if (account.getTypeCode().equals(BankAccountType.CC)) {
					bankAccounts.addAccount(account);
				}
			}
		}

		// Created here, before onViewCreated attaches it to the list view, so
		// updateAdapterFromSession can fill it as soon as a refresh runs.
		adapter = new ProductFragmentAdapter(getActivity());
	}

	/**
	 * Injected list view that receives the adapter, the footer and the empty view.
	 */
	@ViewById(R.id.listView)
	private ListView listView;

	/**
	 * True only when the family code is exactly "check_book"; an empty code gives false. The
	 * family must already be set.
	 */
	private boolean isCheckBookSubHome() {
		Boolean result = false;
		String familyCode = family.getCode();
		if (!TextUtils.isEmpty(familyCode) && familyCode.equals("check_book")) {
			result = true;
		}
		return result;
	}

	/**
	 * True only for the family code "cards"; the family is read without a null check, so call this
	 * only once it is set.
	 */
	private boolean isCardSubHome() {
		Boolean result = false;
		if (family.getCode().equals("cards")) {
			result = true;
		}
		return result;
	}

	/**
	 * Same test for the "lci" family, used to choose the empty-list message.
	 */
	private boolean isLciSubHome() {
		Boolean result = false;
		if (family.getCode().equals("lci")) {
			result = true;
		}
		return result;
	}

	/**
	 * Resolves the family from the KEY_FAMILY_CODE argument through the session's family list. If
	 * the arguments, the session or the list are missing, the family keeps its previous value.
	 */
	protected void setupFragmentParams(final Bundle args) {
		if (args != null) {
			FamilyList familyList = null;
			final Session session = getSession();
			if (session != null) {
				familyList = session.getFamilyList();
			}
			if (familyList != null) {
				final String familyCode = args.getString(KEY_FAMILY_CODE);
				this.family = familyList.getFamilyFromFamilyCode(familyCode);
			}
		}
	}

	@Override
	public ModuleIdentifier getModuleIdentifier() {
		// No module identifier is given for this screen.
		return null;
	}

	/**
	 * Null-safe accessor for the family code, used when building the options menu.
	 */
	public String getFamilyCode() {
		return family != null ? family.getCode() : null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Breadcrumb strings sent to tracing at the end of onResume; the first two entries are
		// fixed and each family case appends one more, so an "accounts" subhome sends three
		// entries and an unknown or unresolved family sends two.
		final ArrayList<String> pile = new ArrayList<String>();
		pile.add("inicio");
		pile.add("login");

		final Session session = getSession();

		// The family is resolved again on every resume, before the switch below depends on it;
		// when none is found the switch is skipped and the list is not rebuilt.
		setupFragmentParams(getArguments());

		final String familyCode = family != null ? family.getCode() : null;
		if (!TextUtils.isEmpty(familyCode)) {
			// Every case rebuilds the adapter from what the session holds now; cases that also
			// start a network request rebuild at once and then again when the response reaches
			// onNotificationPosted.
			switch (family.getCode()) {
				case "accounts": {
					pile.add("cuentas");
					updateAdapterFromSession();
					break;
				}
				case "cards": {
					pile.add("tarjetas");
					//validations to trigger the services
					if(!session.isHasPendingCardsData()) {
						retrievePendingCardList();
					} else if(!session.hasDebitCardsData()) {
						retrieveDebitCardList();
					}
					updateAdapterFromSession();
					break;
				}
				// The "lci" family shares the loans breadcrumb and handling.
				case "lci":
				case "loans": {
					pile.add("prestamos");
					updateAdapterFromSession();
					break;
				}
				case "trust_funds": {
					pile.add("fideicomisos");
					updateAdapterFromSession();
					break;
				}
				case "investments": {
					pile.add("inversiones");
					updateAdapterFromSession();
					break;
				}
				case "mutual_funds": {
					pile.add("fondos mutuales");
					updateAdapterFromSession();
					break;
				}
				case "check_book": {
					pile.add("chequeras");
					// With current accounts present, the chain of check-book status requests
					// starts with the first account not yet consulted; with none, the list is
					// built straight away and updateAdapterFromSession shows the no-account
					// message.
					final int bankAccountsSize = bankAccounts.getCount();
					if (bankAccounts != null && bankAccountsSize > 0){
						retrieveCheckbookForNextAccount(bankAccounts);
						updateAdapterFromSession();
						break;
					} else {
						updateAdapterFromSession();
					}
					break;
				}
				default: {
					this.updateAdapterFromSession();
					break;
				}
			}
		}

		// The trace is sent on every resume, even when no family was resolved.
		ToolsTracing.sendDate(pile, session);
		// Bubble display and installation are traced after the list rebuild, on every resume.
		traceWalletBubbleShowing();
		traceWalletBubbleInstallation();
	}
	
	/**
	 * Requests status for the first account, in list order, whose check-book list has not been
	 * consulted; once all are flagged it does nothing, which ends the chain driven from
	 * onNotificationPosted. For example, with A already consulted and B not, only B is requested.
	 */
	public void retrieveCheckbookForNextAccount(final BankAccountList accounts) {
		BankAccount accountToConsult = null;
		final int bankAccountsSize = accounts.getCount();
		for(int i=0; i<bankAccountsSize;i++) {
			final BankAccount account = accounts.getAccountAtPosition(i);
			if(!account.isCheckbookListConsulted()) {
				accountToConsult = account;
				break;
			}
		}
		if(accountToConsult != null) {
			retrieveCheckBookListForAccount(accountToConsult);
		}
	}

	/**
	 * Uses the session user's host session id, card number and client number; the result arrives
	 * in onNotificationPosted under this operation's id. Without a toolbox nothing is sent and no
	 * progress indicator is shown.
	 */
	private void retrieveDebitCardList() {
		final ToolBox toolbox = getToolBox();
		if (toolbox != null) {
			showProgressIndicator();
			Tools.logLine(TAG, "retrieveDebitCards()");
			final Session session = getSession();
			final SessionUser user = session.getSessionUser();
			final String hostSessionId = user.getHostSessionId();
			final String cardNumber = user.getCardNumber();
			final String clientNumber = user.getClientNumber();
			final RetrieveDebitCardXmlOperation operation = new RetrieveDebitCardXmlOperation(toolbox, hostSessionId, cardNumber, clientNumber);
			invokeOperation(operation);
		}
	}

	/**
	 * Requests status for the account at the given position in the current-account list and
	 * records that position in currentPosition; a position that yields no account sends nothing.
	 */
	private void retrieveCheckBookList(final int position) {
		final BankAccount bankAccount = bankAccounts.getAccountAtPosition(position);
		if (bankAccount != null) {
			showProgressIndicator();
			final RetrieveRequestCheckBookStatusXmlOperation operation = new RetrieveRequestCheckBookStatusXmlOperation(
					getToolBox(), bankAccount.getProductId());
			invokeOperation(operation);
			currentPosition = position;
		}
	}

	/**
	 * Same request keyed by the account object; the response names its account number, which
	 * onNotificationPosted uses to find and flag the account.
	 */
	private void retrieveCheckBookListForAccount(final BankAccount account) {
		if (account != null) {
			showProgressIndicator();
			final RetrieveRequestCheckBookStatusXmlOperation operation = new RetrieveRequestCheckBookStatusXmlOperation(
					getToolBox(), account.getProductId());
			invokeOperation(operation);
		}
	}

	/**
	 * The progress indicator shown here is hidden as soon as any notification is posted.
	 */
	private void retrievePendingCardList() {
		showProgressIndicator();
		final RetrieveCardsPendingActivateXmlOperation operation = new RetrieveCardsPendingActivateXmlOperation(getToolBox());
		invokeOperation(operation);
	}

	/**
	 * Rebuilds every row from the family and the session, then chooses the empty-list message.
	 * Clearing first means the repeated calls made after each network response never duplicate
	 * rows. Without a toolbox or adapter the list is left untouched.
	 */
	protected void updateAdapterFromSession() {
		final ToolBox toolbox = getToolBox();
		if (toolbox != null && adapter != null) {
			final Session session = getSession();
			adapter.clear();

			if (family != null) {
				final Double balance = family.getBalance();
				final String currency = family.getCurrency();
				final String familyCode = family.getCode();

				// A family balance puts the summary panel first; Pnl02Item draws it from the
				// family.
				if (balance != null) {
 					adapter.addObject(LISTVIEW_ITEM_ID_PNL02);
				}

				// For the cards and lci families the bubble sentinel follows the panel, so the
				// bubble sits above every product.
				if ("cards".equals(familyCode) && session != null) {
					addTopWalletBubbleNotificationToAdapter(session);
				}

				if ("lci".equals(familyCode) && session != null) {
					addTopWalletBubbleNotificationToAdapter(session);
				}

				// For each subfamily there is an optional header with its balance, then for each
				// type an optional header and its products. For example, a family with a balance
				// and one subfamily with a balance, holding two types of two and three products,
				// gives 1 panel, 1 subfamily header, 2 type headers and 5 products, nine rows.
				final List<Subfamily> subfamilies = family.getSubfamilies();
				if (subfamilies != null) {
					final int subfamiliesSize = subfamilies.size();
					for (int i = 0; i < subfamiliesSize; i++) {
						final Subfamily subfamily = subfamilies.get(i);
						if (subfamily != null) {
							//Manage header if not empty
							final Double subfamilyBalance = subfamily.getBalance();
							// A subfamily without a balance gets no header row, but its products
							// are still listed.
							if(subfamilyBalance != null) {
								final String subfamilyDescription = subfamily.getDescription();
								final SummaryHeader subfamilySummary = new SummaryHeader(subfamilyDescription, subfamilyBalance, currency);
								adapter.addObject(subfamilySummary);
							}		
							final List<Type> types;
							// Subfamilies without their own types fall back to the check-book
							// types kept in the session.
							if(subfamily.getTypes() != null) {
								types = subfamily.getTypes();
							} else {
								types = session.getCheckbookTypes();
							}
							if (types != null) {
								for (final Type type : types) {
									if (type != null) {
										final List<Product> products = type.getProducts();
										//Manage products if not empty
										if(products != null) {
											final String typeDescription = type.getDescription();
											if (typeDescription != null) {
												final Double typeBalance = type.getBalance();
												// Type headers use the family currency, as subfamily
												// headers do.
												final SummaryHeader typeSummary = new SummaryHeader(typeDescription, typeBalance, currency);
												adapter.addObject(typeSummary);
											}
											adapter.addCollectionFrom(products);
											// Starts downloading any card covers in this batch
											// that are not cached yet; this runs once per type
											// that has products.
											checkCardCovers(products);
										}
									}
								}
							}
						}
					}
				}
			}
			// Notified once, after the whole rebuild, so the list view redraws in a single pass.
			adapter.notifyDataSetChanged();

			// Empty messages are checked in a fixed order: check-book family first, then cards,
			// then lci, each only when the session list for that family exists and counts zero.
			if (session != null) {
				final CheckBookList checkBookList = session.getCheckBookList();
				final CardList cardList = session.getCardList();
				final LciList lciList = session.getLciList();
				if (checkBookList != null && checkBookList.getCount() == 0 && isCheckBookSubHome()) {
					if (bankAccounts != null) {
						// With no current accounts the check-book screen says none exist and
						// refreshes the options menu; with accounts but no check books it shows
						// the no-check-book message instead.
						if (bankAccounts.getCount() == 0) {
							invalidateContextualOptionsMenu();
							emptyView(getString(R.string.no_account_cc));
						} else if(bankAccounts.getCount() > 0) {
							emptyView(getString(R.string.no_checkbook));
						}
					}
				}
				else if (cardList != null  && cardList.getCount() == 0 && isCardSubHome() ) {
				// For the card family with an empty card list, the options menu is refreshed and
				// the empty-cards message is shown.
				invalidateContextualOptionsMenu();
				emptyView(getString(R.string.emtpy_cards));

				} else if (lciList != null && lciList.getCount() == 0 && isLciSubHome()){
				// Same handling for an empty lci list.
				invalidateContextualOptionsMenu();
				emptyView(getString(R.string.emtpy_lci));
				}
				}
		}
	}

	/**
	 * Adds the sentinel only when a bubble is configured, flagged for the cards home and reported
	 * visible by the session for this activity; each rebuild makes a new sentinel, which replaces
	 * the one getView compares against.
	 */
	private void addTopWalletBubbleNotificationToAdapter(final Session session) {
		if (walletBubble != null
		 && walletBubble.isHomeCards()
		 && session.isWalletBubbleVisible(getActivity())) {
			topWalletBubbleHeader = new SummaryHeader(null, null, null);
			adapter.addObject(topWalletBubbleHeader);
		}
	}

	/**
	 * Collects the cards among the products whose cover URL has no cached content in the session
	 * and hands them to a downloader with this fragment as listener; products that are not cards
	 * are skipped. Nothing starts unless context, session, updater and toolbox are all available.
	 */
	private void checkCardCovers(final List<Product> products) {
		if (products != null) {
			final Context context = getActivity();
			final Session session = getSession();
			final Updater updater = getUpdater();
			final ToolBox toolbox = getToolBox();
			if (context != null
					&& session != null
					&& updater != null
					&& toolbox != null) {
				final List<Card> cards = new ArrayList<Card>();
				final List<Lci> lci = new ArrayList<Lci>();

				for (final Product product : products) {
					if (product instanceof Card) {
						final Card card = (Card)product;
						// The cover URL is built the same way getView builds it, so the cache
						// lookup here matches the thumbnail lookup when the row is drawn.
						final String coverUrl = CardUtils.getCoverUrl(context, updater, card);
						final CachedContent content = session.getCachedImageContent(getActivity(), coverUrl);
						if (content == null) {
							cards.add(card);
						}
					}
				}
				final SessionImageContentsDownloader downloader = new SessionCardImageContentsDownloader(toolbox, cards, this);
				// Each finished image calls onDownloadEnds, which redraws the list.
				downloader.start();
			}
		}
	}
	
	@Override
	protected int onCreateViewId() {
		// Layout holding the list view and the empty view that emptyView fills.
		return R.layout.fragment_subhome;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A blank footer as tall as the collapsed_view dimension adds scroll space below the last
		// row; it is added as not selectable, so taps on it do nothing.
		final View paddingQuieroView = new View(getActivity());
		paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
		// The footer is added before setAdapter, which ListView on older Android versions requires
		// for a footer to show.
		listView.addFooterView(paddingQuieroView, null, false);
		listView.setAdapter(adapter);
		// The adapter is also the click listener; onItemClick reads the tapped item through the
		// list view's own adapter.
		listView.setOnItemClickListener(adapter);	
	}



	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public String getTitle(final Resources resources) {
		// The title is the family description, null until the family has been resolved.
		return family != null ? family.getDescription() : null;
	}

	@Override
	public String getSubtitle(final Resources resources) {
		return null;
	}

	/**
	 * Offers a single "perform operation" entry when some product of the family can operate, or on
	 * the check-book screen when there are both current accounts and check books. Returns null
	 * rather than an empty menu when no entry was added.
	 */
	@Override
	public OptionMenu getContextualOptionsMenu(final Resources res) {
		OptionMenu optionMenu = new OptionMenu();
		if (canSomeProductsOperate() || (isCheckBookSubHome() && bankAccounts.getCount() > 0 && getSession().getCheckBookList().getCount() > 0)) {
			optionMenu.newMenuItem(R.id.quieroOperatives)
					  .icon(R.drawable.icn_t_iconlib_c02_w)
					  .title(res.getString(R.string.perform_operation));
		}

		if (getFamilyCode() != null) {
			if (isCheckBookSubHome()) {
				final Session session = getSession();
			}
		}
		
		optionMenu = optionMenu.getAddedItems().size() > 0 ? optionMenu : null;
		return optionMenu;
	}
	
	/**
	 * Delegates to FamilyUtils with the session and family code; false when no family or code is
	 * known.
	 */
	private boolean canSomeProductsOperate() {
		boolean result = false;
		
		String familyCode = null;
		if (family != null) { 
			familyCode = family.getCode();
		}
		if (familyCode != null) {
			result = FamilyUtils.canDoSubHomeOperations(getSession(), familyCode);
		}
		
		return result;
	}

	@Override
	public void onContextualOptionTouched(final ContextualOptionsDialogFragment dialog, final OptionMenuItem item) {
		// The operations entry opens SubHomeTransfersActivity with the family code under that
		// activity's key, and does nothing without a family. The check-book entry starts the
		// request flow from the host activity. Other entries go to the base class.
		switch (item.getId()) {
			case R.id.quieroOperatives: {
				String familyCode = null;
				if (family != null) {
					familyCode = family.getCode();
				}
				
				if (familyCode != null) {
					final Intent intent = new Intent(getActivity(), SubHomeTransfersActivity.class);
					intent.putExtra("com.rensatec.buzz.modules.transfers.SubHomeTransfersActivity.KEY_FAMILY_CODE", familyCode);
					startActivity(intent);
				}
				break;
			}
			case R.id.quieroRequestCheckBook: {
				// The cast requires the host activity to be a BaseActivity.
				CheckBookUtils.invokeCheckbookRequest((BaseActivity)getActivity(), getSession(), null);
				break;
			}
			default: {
				super.onContextualOptionTouched(dialog, item);
				break;
			}
		}
	}

	/**
	 * Nothing is done when the whole batch ends, since each image has already triggered a redraw.
	 */
	@Override
	public void onAllDownloadEnds(final SessionImageContentsDownloader loader, final ArrayList<String> urls) {
		
	}

	/**
	 * Redraws so getView picks up the newly cached thumbnail for that card.
	 */
	@Override
	public void onDownloadEnds(final SessionImageContentsDownloader loader, final String url) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A failed download leaves the row without a thumbnail; nothing else is done.
	 */
	@Override
	public void onDownloadFailed(final SessionImageContentsDownloader loader, final String url) {
		
	}

	/**
	 * Adapter over the mixed rows built by updateAdapterFromSession; each row's object type picks
	 * both its item view and the screen a tap opens.
	 */
	class ProductFragmentAdapter extends ObjectCollectionAdapter
							     implements OnItemClickListener {

		public ProductFragmentAdapter(final Context context) {
			super(context);
		}

		/**
		 * Tests the bubble sentinel first, then SummaryHeader, then each product class in turn.
		 * The order matters because the sentinel is itself a SummaryHeader, and an object matching
		 * several tests takes the first. A recycled convertView is reused only when the item
		 * helper says it can manage it; otherwise a new view is inflated.
		 */
		@Override
		protected View getView(final int position, final Object object, final View convertView, final ViewGroup parent) {
			View view = convertView;
			if (object.equals(topWalletBubbleHeader)) {
				if (convertView == null || !WalletBubbleItem.canManageView(view)) {
					// The bubble view is inflated without a parent, unlike the other rows.
					view = WalletBubbleItem.inflateView(getActivity(), null);
				}
				WalletBubbleItem.setData(view, walletBubble, walletBubbleListener);
			} else if (object instanceof SummaryHeader) {
				if (convertView == null || !HeaderSubHomeItem.canManageView(view)) {
					view = HeaderSubHomeItem.inflateView(getActivity(), parent);
				}
				final SummaryHeader header = (SummaryHeader)object;
				HeaderSubHomeItem.setData(view, header);
			} else if (object instanceof BankAccount) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final BankAccount bankAccount = (BankAccount)object;
				final BankAccountTransactionsCapabilities capabilities = bankAccount.getTransferCapabilities();
				// Each product row receives whether its capabilities allow a detail consult;
				// missing capabilities count as not allowed.
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, bankAccount, canAccess);
			} else if (object instanceof Card) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Card card = (Card)object;
				final CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				// Thumbnails come only from the session cache, so until checkCardCovers finishes
				// downloading this stays null and the row is drawn without one.
				Bitmap thumbnail = null;

				final Session session = getSession();
				final String url = CardUtils.getCoverUrl(getActivity(), getUpdater(), card);
				if (session != null && url != null) {
					thumbnail = session.getCachedProductThumbnail(getActivity(), url, card);
				}

				ProductItem.setData(view, card, canAccess, thumbnail);
			} else if (object instanceof Lci) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Lci card = (Lci)object;
				final Lci.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				Bitmap thumbnail = null;
				
				final Session session = getSession();
				final String url = LciUtils.getCoverUrl(getActivity(), getUpdater(), card);
				if (session != null && url != null) {
					thumbnail = session.getCachedProductThumbnail(getActivity(), url, card);
				}

				// Lci rows use the longer setData overload, with null for the extra arguments.
				ProductItem.setData(view, card, null, canAccess, thumbnail, null);
			} else if (object instanceof Loan) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Loan loan = (Loan)object;
				final LoanTransactionsCapabilities capabilities = loan.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, loan, canAccess);
			} else if (object instanceof Insurance) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Insurance insurance = (Insurance)object;
				final InsuranceTransactionsCapabilities capabilities = insurance.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, insurance, canAccess);
			} else if (object instanceof StockAccount) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final StockAccount stockAccount = (StockAccount)object;
				final StockAccountTransactionsCapabilities capabilities = stockAccount.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, stockAccount, canAccess);
			} else if (object instanceof Portfolio) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Portfolio portfolio = (Portfolio)object;
				final PortfolioTransactionsCapabilities capabilities = portfolio.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, portfolio, canAccess);
			} else if (object instanceof Fund) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Fund fund = (Fund)object;
				final FundTransactionsCapabilities capabilities = fund.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, fund, canAccess);
			} else if (object instanceof TrustFund) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final TrustFund trustFund = (TrustFund)object;
				final TrustFundTransactionsCapabilities capabilities = trustFund.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, trustFund, canAccess);
			} else if (object instanceof MutualFund) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final MutualFund mutualFund = (MutualFund)object;
				final MutualFundTransactionsCapabilities capabilities = mutualFund.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, mutualFund, canAccess);
			} else if (object instanceof TermInvestment) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final TermInvestment termInvestment = (TermInvestment)object;
				final TermInvestmentTransactionsCapabilities capabilities = termInvestment.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, termInvestment, canAccess);
			} else if (object instanceof CheckBook) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final CheckBook checkBook = (CheckBook)object;
				final CheckBookTransactionsCapabilities capabilities = checkBook.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, checkBook, canAccess);
			} else if (object instanceof PensionPlan) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final PensionPlan pensionPlan = (PensionPlan)object;
				final PensionPlanTransactionsCapabilities capabilities = pensionPlan.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, pensionPlan, canAccess);
			} else if (object instanceof Deposit) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Deposit deposit = (Deposit)object;
				final DepositTransactionsCapabilities capabilities = deposit.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, deposit, canAccess);
			} else if (object instanceof Company) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Company company = (Company)object;
				// Company exposes its capabilities through getTransactionCapabilites rather than
				// getTransferCapabilities.
				final CompanyTransactionsCapabilities capabilities = company.getTransactionCapabilites();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, company, canAccess);
			} else if (object instanceof Issp) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Issp issp = (Issp)object;
				final IsspTransactionsCapabilities capabilities = issp.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, issp, canAccess);
			} else if (object instanceof Gbp) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Gbp gbp = (Gbp)object;
				final GbpTransactionsCapabilities capabilities = gbp.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, gbp, canAccess);
			} else if (object instanceof Euroterm) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Euroterm euroterm = (Euroterm)object;
				final EurotermTransactionsCapabilities capabilities = euroterm.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, euroterm, canAccess);
			} else if (object instanceof Annuity) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final Annuity annuity = (Annuity)object;
				final AnnuityTransactionsCapabilities capabilities = annuity.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, annuity, canAccess);
			} else if (object instanceof ReverseMortgage) {
				if (convertView == null || !ProductItem.canManageView(view)) {
					view = ProductItem.inflateView(getActivity(), parent);
				}
				final ReverseMortgage reverseMortgage = (ReverseMortgage)object;
				final ReverseMortgageTransactionsCapabilities capabilities = reverseMortgage.getTransferCapabilities();
				final boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(view, reverseMortgage, canAccess);
			} else if (object instanceof Integer) {
				// Identity check against the marker; any other Integer leaves convertView
				// unchanged.
				if (object == LISTVIEW_ITEM_ID_PNL02) {
					if (convertView == null  || !Pnl02Item.canManageView(view)) {
						view = Pnl02Item.inflateView(getActivity(), parent);
					}
					Pnl02Item.setData(view, family);	
				}
			}
			// An object of a type with no matching branch also returns convertView unchanged.
			return view;
		}
		
		/**
		 * Traces the start of a query where a key is defined, opens the matching detail screen
		 * only when the product's capabilities allow a detail consult, then traces the tap. Each
		 * detail screen is reached by creating its process from the product id and passing the
		 * process id to the fragment.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// This local adapter is the list view's own and hides the fragment's adapter field
			// inside this method.
			final ListAdapter adapter = listView != null ? listView.getAdapter() : null;
			if (adapter != null) {
				Object object = adapter.getItem(position);
				if (object instanceof BankAccount) {
					ToolsTracing.sendInitQueryAction("consultas;consultas:cuentas+cuenta", "inicio consulta:cuenta");
					final BankAccount bankAccount = (BankAccount)object;
					final String productId = bankAccount.getProductId();
					final BankAccountTransactionsCapabilities capabilities = bankAccount.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final AccountDetailProcess process = AccountDetailProcess.newInstance(getActivity(), productId, true);
						final AccountDetailFragment fragment = AccountDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					// The tap is traced even when the detail screen is not opened.
					traceUserInteraction("appStandaloneAccountsSubhomeAccessProductAccount");
				} else if (object instanceof Card) {
					ToolsTracing.sendInitQueryAction("consultas;consultas:tarjetas+tarjeta", "inicio consulta:tarjeta");
					Card card = (Card)object;
					String productId = card.getProductId();
					String ElectronicId = card.getFormattedPAN();
					CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
					boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						// Debit-family cards open the debit detail. Otherwise, virtual cards open
						// the electronic-card detail, keyed by the formatted PAN and given the
						// card itself. Every other card opens the general card detail by product
						// id.
						if (card.getFamilyCode().equals(CardFamily.DEBIT)) {
						final DebitCardDetailProcess process = DebitCardDetailProcess.newInstance(getActivity(), productId, true);
						final DebitCardDetailFragment fragment = DebitCardDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
						} else if (card.getTypeCode().equals(Card.CardType.VIRTUAL)) {
							final ElectronicCardDetailProcess process = ElectronicCardDetailProcess.newInstance(getActivity(), ElectronicId, true,card);
							final ElectronicCardDetailFragment fragment = ElectronicCardDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						} else {	
						final CardDetailProcess process = CardDetailProcess.newInstance(getActivity(), productId, true);
						final CardDetailFragment fragment = CardDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
						}			
					}
					traceUserInteraction("appStandaloneCardsSubhomeAccessProductCard");
				} else if (object instanceof Lci) {
					ToolsTracing.sendInitQueryAction("consultas;consultas:tarjetas+tarjeta","inicio consulta:posicion global tarjeta");
					Lci card = (Lci)object;

					String productId = card.getProductId();
					String ElectronicId = card.getFormattedPAN();
					Lci.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
					boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						// Only credit-family lci products open a detail; the others are traced but
						// not opened.
						if (card.getFamilyCode().equals(Lci.CardFamily.CREDIT)) {
							final LciDetailProcess process = LciDetailProcess.newInstance(getActivity(), productId, true);
							final LciDetailFragment fragment = LciDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
					}
					traceUserInteraction("appStandaloneAccessProductCard");
				} else if (object instanceof Loan) {
					ToolsTracing.sendInitQueryAction("consultas;consultas:prestamos+prestamo", "inicio consulta:prestamo");
					final Loan loan = (Loan)object;
					final String productId = loan.getProductId();

					final LoanTransactionsCapabilities capabilities = loan.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final MortgageAndLoanDetailProcess process = MortgageAndLoanDetailProcess.newInstance(getActivity(), productId, true);
						final MortgageAndLoanDetailFragment fragment = MortgageAndLoanDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					// Within the loan branch, mortgages get their own trace event; both open the
					// same detail screen.
					if (object instanceof Mortgage) {
						traceUserInteraction("appStandaloneMortgagesLoansSubhomeAccessProductMortgages");
					} else {
						traceUserInteraction("appStandaloneMortgagesLoansSubhomeAccessProductLoans");
					}
				} else if (object instanceof Insurance) {
					final Insurance insurance = (Insurance)object;
					final String productId = insurance.getProductId();
					final InsuranceTransactionsCapabilities capabilities = insurance.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final InsuranceDetailProcess process = InsuranceDetailProcess.newInstance(getActivity(), productId, true);	
						final InsuranceDetailFragment fragment = InsuranceDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					traceUserInteraction("appStandaloneInsuranceSubhomeAccessProductInsurrance");		
				} else if (object instanceof Portfolio) {
					final Portfolio portfolio = (Portfolio)object;
					final String productId = portfolio.getProductId();
					final PortfolioTransactionsCapabilities capabilities = portfolio.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final PortfolioDetailProcess process = PortfolioDetailProcess.newInstance(getActivity(), productId, true);
						final PortfolioDetailFragment fragment = PortfolioDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					// Type codes are compared with ==; portfolios of any other type are opened but
					// not traced.
					if (portfolio.getTypeCode() == PortfolioType.ASESORADA) {
						traceUserInteraction("appStandaloneSavingsSubhomeAccessProductAdvisedPortfolios");
					} else if (portfolio.getTypeCode() == PortfolioType.GESTIONADA) {
						traceUserInteraction("appStandaloneSavingsSubhomeAccessProductManagedPortfolios");
					}
				} else if (object instanceof Fund) {
					final Fund fund = (Fund)object;
					final String productId = fund.getProductId();
					final FundTransactionsCapabilities capabilities = fund.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final FundDetailProcess process = FundDetailProcess.newInstance(getActivity(), productId, true);
						final FundDetailFragment fragment = FundDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					traceUserInteraction("appStandaloneSavingsSubhomeAccessProductFund");
				} else if (object instanceof PensionPlan) {
					final PensionPlan pensionPlan = (PensionPlan)object;
					final String productId = pensionPlan.getProductId();
					final PensionPlanTransactionsCapabilities capabilities = pensionPlan.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final PensionPlanDetailProcess process = PensionPlanDetailProcess.newInstance(getActivity(), productId, true);
						final PensionPlanDetailFragment fragment = PensionPlanDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					traceUserInteraction("appStandaloneSavingsSubhomeAccessProductRetirementSavings");
				} else if (object instanceof Deposit) {
					final Deposit deposit = (Deposit)object;
					final String productId = deposit.getProductId();
					final DepositTransactionsCapabilities capabilities = deposit.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final DepositDetailProcess process = DepositDetailProcess.newInstance(getActivity(), productId, true);
						final DepositDetailFragment fragment = DepositDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					traceUserInteraction("appStandaloneSavingsSubhomeAccessProductDeposits");
				} else if (object instanceof Company) {
					final Company company = (Company)object;
					final String productId = company.getProductId();
					final CompanyTransactionsCapabilities capabilities = company.getTransactionCapabilites();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final CompanyDetailProcess process = CompanyDetailProcess.newInstance(getActivity(), productId, true);
						final CompanyDetailFragment fragment = CompanyDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					traceUserInteraction("appStandaloneSavingsSubhomeAccessProductSICAV");
				} else if (object instanceof Euroterm) {
					final Euroterm euroterm = (Euroterm)object;
					final String productId = euroterm.getProductId();
					final EurotermTransactionsCapabilities capabilities = euroterm.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final EurotermDetailProcess process = EurotermDetailProcess.newInstance(getActivity(), productId, true);
						final EurotermDetailFragment fragment = EurotermDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					traceUserInteraction("appStandaloneSavingsSubhomeAccessProductEuroterms");
				} else if (object instanceof Gbp) {
					final Gbp gbp = (Gbp)object;
					final String productId = gbp.getProductId();
					final GbpTransactionsCapabilities capabilities = gbp.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final GbpDetailProcess process = GbpDetailProcess.newInstance(getActivity(), productId, true);
						final GbpDetailFragment fragment = GbpDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					traceUserInteraction("appStandaloneSavingsSubhomeAccessProductGbps");
				} else if (object instanceof Issp) {
					final Issp issp = (Issp)object;
					final String productId = issp.getProductId();
					final IsspTransactionsCapabilities capabilities = issp.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final IsspDetailProcess process = IsspDetailProcess.newInstance(getActivity(), productId, true);
						final IsspDetailFragment fragment = IsspDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					traceUserInteraction("appStandaloneSavingsSubhomeAccessProductIssps");
				} else if (object instanceof Annuity) {
					final Annuity annuity = (Annuity)object;
					final String productId = annuity.getProductId();
					final AnnuityTransactionsCapabilities capabilities = annuity.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final AnnuityDetailProcess process = AnnuityDetailProcess.newInstance(getActivity(), productId, true);
						final AnnuityDetailFragment fragment = AnnuityDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
					traceUserInteraction("appStandaloneSavingsSubhomeAccessProductAnnuities");
				} else if (object instanceof ReverseMortgage) {
					final ReverseMortgage reverseMortgage = (ReverseMortgage)object;
					final String productId = reverseMortgage.getProductId();
					final ReverseMortgageTransactionsCapabilities capabilities = reverseMortgage.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final ReverseMortgageDetailProcess process = ReverseMortgageDetailProcess.newInstance(getActivity(), productId, true);
						final ReverseMortgageDetailFragment fragment = ReverseMortgageDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
				}  else if (object instanceof MutualFund) {
					// Mutual funds, term investments and trust funds trace the start of the query
					// but send no tap event.
					ToolsTracing.sendInitQueryAction("consultas;consultas:fondos mutuales", "inicio consulta:fondos mutuales");
					final MutualFund mutualFund = (MutualFund)object;
					final String productId = mutualFund.getProductId();
					final MutualFundTransactionsCapabilities capabilities = mutualFund.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final MutualFundDetailProcess process = MutualFundDetailProcess.newInstance(getActivity(), productId, true);
						final MutualFundDetailFragment fragment = MutualFundDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
				} else if (object instanceof TermInvestment) {
					ToolsTracing.sendInitQueryAction("consultas;consultas:inversiones", "inicio consulta:inversiones");
					final TermInvestment termInvestment = (TermInvestment)object;
					final String productId = termInvestment.getProductId();
					final TermInvestmentTransactionsCapabilities capabilities = termInvestment.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final TermInvestmentDetailProcess process = TermInvestmentDetailProcess.newInstance(getActivity(), productId, true);
						final TermInvestmentDetailFragment fragment = TermInvestmentDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
				} else if (object instanceof TrustFund) {
					ToolsTracing.sendInitQueryAction("consultas;consultas:fideicomisos", "inicio consulta:fideicomisos");
					final TrustFund trustFund = (TrustFund)object;
					final String productId = trustFund.getProductId();
					final TrustFundTransactionsCapabilities capabilities = trustFund.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final TrustFundDetailProcess process = TrustFundDetailProcess.newInstance(getActivity(), productId, true);
						final TrustFundDetailFragment fragment = TrustFundDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
				} else if (object instanceof CheckBook) {
					// Check books are opened without any tracing.
					final CheckBook checkbook = (CheckBook)object;
					final String productId = checkbook.getProductId();
					final CheckBookTransactionsCapabilities capabilities = checkbook.getTransferCapabilities();
					final boolean canBeConsulted = capabilities != null && capabilities.getAllowsDetailConsult();
					if (canBeConsulted) {
						final CheckBookDetailProcess process = CheckBookDetailProcess.newInstance(getActivity(), productId, true);
						final CheckBookDetailFragment fragment = CheckBookDetailFragment.newInstance(process.getId());
						navigateToFragment(fragment);
					}
				} 
			}
		}
	}

	/**
	 * Handles three operation results by their ids. The progress indicator is hidden for every
	 * notification, including ones not handled here. Each branch takes the parsed document from
	 * the data and ignores it unless it is the expected operation type.
	 */
	@Override
	protected void onNotificationPosted(final String notification, Object data) {
		hideProgressIndicator();
			if(RetrieveRequestCheckBookStatusXmlOperation.OPERATION_ID.equals(notification)) {
				final DocumentParser document = DocumentParserResponse.getDocumentParser(data);
				if (document instanceof RetrieveRequestCheckBookStatusXmlOperation) {
					final RetrieveRequestCheckBookStatusXmlOperation response = (RetrieveRequestCheckBookStatusXmlOperation)document;
					resetCurrentOperation(response);
					// The account number in the response locates the account; flagging it as
					// consulted is what lets retrieveCheckbookForNextAccount move on to the next
					// one.
					final BankAccount bankAccount = bankAccounts.getAccountFromAccountIdentifier(response.getNumberAccount());
					bankAccount.setCheckbookListConsulted(true);
					// The Runnable stores the response's check books in the session; the list is
					// rebuilt afterwards whether or not processResponse reports it handled.
					boolean handled = processResponse(response, new Runnable() {

						@Override
						public void run() {
							updateFromRetrieveProductsResponse(response);
							refreshComplete();
						}
					}, false, false);
					if (handled) {
						updateAdapterFromSession();
					} else {
						updateAdapterFromSession();
					refreshComplete();
				}
					// With more than one current account the next unconsulted one is requested;
					// for A, B and C the responses for A and B each start the next request, and
					// the response for C finds none left, ending the chain.
					if(bankAccounts.getCount() > 1) {
					retrieveCheckbookForNextAccount(bankAccounts);
				} 
			}
		} else if(RetrieveCardsPendingActivateXmlOperation.OPERATION_ID.equals(notification)) {
			final DocumentParser document = DocumentParserResponse.getDocumentParser(data);
			if (document instanceof RetrieveCardsPendingActivateXmlOperation) {
				final RetrieveCardsPendingActivateXmlOperation response = (RetrieveCardsPendingActivateXmlOperation)document;
				// Flags pending data as loaded, so the next resume moves on to debit cards. When
				// pending cards are present they are merged into the session under the pending and
				// cards labels, and debit cards are then requested if still missing.
				boolean handled = processResponse(response, new Runnable() {
					@Override
					public void run() {

						setRequestPendingCardNeeded(true);
						if(response.getCardsPending() != null) {
							final Session session = getSession();
							if (session != null) {
								session.updatePendingCardList(response, getString(R.string.pending_card), getString(R.string.cards));
								updateAdapterFromSession();
								if(!session.hasDebitCardsData()) {
									retrieveDebitCardList();
								}
							}
						} else {
							updateAdapterFromSession();
						}
					}
				}, false, false);
				// When processResponse does not handle the response, the list is still rebuilt
				// from the current session.
				if (!handled) {
					updateAdapterFromSession();
				}
			}
		} else if(RetrieveDebitCardXmlOperation.OPERATION_ID.equals(notification)) {
			final DocumentParser document = DocumentParserResponse.getDocumentParser(data);
			if (document instanceof RetrieveDebitCardXmlOperation) {
				final RetrieveDebitCardXmlOperation response = (RetrieveDebitCardXmlOperation)document;
				resetCurrentOperation(response);
				boolean handled = processResponse(response, new Runnable() {
					@Override
					public void run() {

						// The debit response is stored in the session before the list is rebuilt
						// from it.
						updateFromRetrieveDebitCardResponse(response);
						updateAdapterFromSession();
					}
				}, true, false);
				if (!handled) {
					updateAdapterFromSession();
				}
			}
		}
	}

	/**
	 * Flags debit data as loaded, which stops onResume and the pending-cards handler from
	 * requesting it again, then merges the cards into the session under the debit cards and cards
	 * labels.
	 */
	private void updateFromRetrieveDebitCardResponse(RetrieveDebitCardXmlOperation response) {
		final Session session = getSession();
		if (session != null) {
				session.setHasDebitCardsData(true);
				session.updateCardList(response, getString(R.string.debit_cards), getString(R.string.cards));

		}
	}

	/**
	 * Sets the session's pending-cards flag; false makes the next resume of the card family
	 * request pending cards again.
	 */
	public void setRequestPendingCardNeeded(boolean bool) {
		if(getSession() != null) {
			getSession().setHasPendingCardsData(bool);
		}
	}

	/**
	 * Stores the check-book status response in the session; the list rebuild that follows reads it
	 * back from there.
	 */
	private void updateFromRetrieveProductsResponse(final RetrieveRequestCheckBookStatusXmlOperation response) {
		final Session session = getSession();
		if (session != null) {
			session.updateCheckBookList(response);
		}
	}

	/**
	 * Fills the layout's empty view with the message and a fixed icon and registers it as the
	 * list's empty view, which ListView shows only while its adapter reports no items. Does
	 * nothing before the view exists.
	 */
	private void emptyView(final String message) {
		final View view = getView();
		if (view != null) {
			final View emptyList = view.findViewById(R.id.empty);
			Mdl14Item.setData(emptyList, message, R.drawable.icn_t_iconlib_m03_k3_xl);
			listView.setEmptyView(emptyList);
		}
	}

	/**
	 * Runs on every resume, for any family, and traces when a bubble is configured for the cards
	 * home and the session reports it visible.
	 */
	private void traceWalletBubbleShowing() {
		final Session session = getSession();
		if (session != null
		&& walletBubble != null
		&& session.isWalletBubbleVisible(getActivity())
		&& walletBubble.isHomeCards()) {
			traceUserInteraction("appStandaloneShowWalletBubble");
		}
	}

	/**
	 * Traces an installation when an earlier bubble tap started an install flow and the bubble's
	 * app is now installed, then clears the flag, so one installation is traced at most once. An
	 * empty app reference skips the trace but still clears the flag.
	 */
	private void traceWalletBubbleInstallation() {
		final Session session = getSession();
		if (session != null
		 && walletBubble != null) {
			final String appReference = walletBubble.getAppReference();
			if (!TextUtils.isEmpty(appReference)) {
				if (session.isWalletInstallationLaunched()
				 && Tools.isApplicationInstalled(getActivity(), appReference)) {
					traceUserInteraction("appStandaloneInstallWalletFromBubble");
				}
			}
			session.setWalletInstallationLaunched(false);
		}
	}

	/**
	 * Traces the tap and flags an install launch only when the bubble's app is missing, so the
	 * next resume can detect the installation. It then opens the app or its store page.
	 */
	@Override
	public void walletBubbleClicked() {
		if (walletBubble != null) {
			traceUserInteraction("appStandalonePushWalletBubble");
			final String appPackageName = walletBubble.getAppReference();
			final String appUrl = walletBubble.getUrl();
			if (!Tools.isApplicationInstalled(getActivity(), appPackageName)) {
				final Session session = getSession();
				if (session != null) {
					session.setWalletInstallationLaunched(true);
				}
			}
			Tools.launchWalletBubbleAppOrPlayStore(getActivity(), appPackageName, appUrl);
		}
	}

	

	/**
	 * The dismissal is traced even when no bubble is configured. With a bubble, the sentinel row
	 * is removed when the bubble belongs to the cards home, the list is redrawn and the dismissal
	 * is recorded in the session.
	 */
	@Override
	public void walletBubbleDismissed() {
		traceUserInteraction("appStandaloneCloseWalletBubble");
		if (walletBubble != null) {
			if (walletBubble.isHomeCards()) {
				adapter.removeObject(topWalletBubbleHeader);
			}
			adapter.notifyDataSetChanged();
			final Session session = getSession();
			if (session != null) {
				session.setWalletBubbleDismissed();
			}
		}
	}
}
