/*
 * A collapsible unit with two linked spinners, a source bank account and a check book. Choosing an
 * account stores it, then onSelectItemBankAccount rebuilds the check book list through
 * CheckBookUtils.getDestinationCheckBook. It filters by that account plus the session, active and
 * canActive values saved by onFormViewCreated. When auto-select is on, a list with exactly one
 * entry is chosen at once, so a single account can lead straight into its single check book.
 * Subclasses can replace the adapters, the name formatting and the check book hook.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.modules.check_book.adapters.CheckBookCollectionSpinnerAdapter;
import com.rensatec.buzz.modules.transfers.adapters.AccountCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class AccountCheckBookCollapsibleUnit extends BaseCollapsibleUnit {

	@Restore
	@ViewById(R.id.accountsSpinnerSource)
	private CustomSpinner accountSpinner;

	@Restore
	@ViewById(R.id.checkBookSpinner)
	private CustomSpinner checkSpinner;

	private BankAccount selectedBankAccount;

	private CheckBook selectedCheckBook;

	/**
	 * Set in onFormViewCreated and used only to filter check books for the chosen account.
	 */
	private Session Session;

	/**
	 * active and canActive are passed unchanged to getDestinationCheckBook.
	 */
	private String active;

	private String canActive;
	
	private String type;

	private CustomSpinnerHelper<BankAccount> bankAccountsSpinnerHelper = new CustomSpinnerHelper<BankAccount>() {
		@Override
		protected void onSetup() {
			// EMPTY
		}

		@Override
		protected void onValueSelected(BankAccount product) {
			updateBankAccount(product);
		}
	};

	private CustomSpinnerHelper<CheckBook> checkBooksSpinnerHelper = new CustomSpinnerHelper<CheckBook>() {
		@Override
		protected void onSetup() {
			// EMPTY
		}

		@Override
		protected void onValueSelected(CheckBook product) {
			updateCheckBook(product);
		}
	};

	public static enum SpinnerType {
		SOURCE_ACCOUNT,
		CHECK_BOOK;
	}

	public AccountCheckBookCollapsibleUnit(int id, BaseFragment fragment,
			boolean isOptional, boolean isAutoSelectValue) {
		super(id, fragment, isOptional, isAutoSelectValue);
	}

	/**
	 * The session and flags are stored after the spinners are set up; an account chosen before
	 * this call filters check books with null values.
	 */
	public void onFormViewCreated(String title, String info,
			List<BankAccount> bankAccountList, List<CheckBook> checkBookList, Session session, String active, String canActive) {
		super.onFormViewCreated(title, info);

		Context context = getContext();
		if (context != null) {
			bankAccountsSpinnerHelper.setup(getCustomBankAccountSpinner(),
					createCollectionBankAccountSpinnerAdapter(context),
					bankAccountList);

			checkBooksSpinnerHelper.setup(getCustomCheckBookSpinner(),
					createCollectionCheeckBookSpinnerAdapter(context),
					checkBookList);

		}
		this.Session = session;
		this.active = active;
		this.canActive = canActive;
		
	}

	/**
	 * Picks automatically only when the spinner holds exactly one entry; with zero or several, the
	 * user must choose.
	 */
	public void autoSelectBankAccountValue() {
		final CustomSpinner spinner = getCustomBankAccountSpinner();

		if (spinner != null && spinner.getCount() == 1) {
			setSelectedBankAccountFromSpinner();
		}
	}

	public void autoSelectCheckBookValue() {
		final CustomSpinner spinner = getCustomCheckBookSpinner();

		if (spinner != null && spinner.getCount() == 1) {
			setSelectedCheckBookFromSpinner();
		}
	}

	public void setBankAccounts(List<BankAccount> bankAccounts) {
		bankAccountsSpinnerHelper.setupValues(bankAccounts);
		if (isAutoSelectValue()) {
			autoSelectBankAccountValue();
		}
	}

	public void setCheckBooks(List<CheckBook> checkBooks) {
		checkBooksSpinnerHelper.setupValues(checkBooks);
		if (isAutoSelectValue()) {
			autoSelectCheckBookValue();
		}
	}

	public BankAccount getSelectedBankAccount() {
		return selectedBankAccount;
	}

	public CheckBook getSelectedCheckBook() {
		return selectedCheckBook;
	}

	public void setBankAccount(BankAccount product) {
		bankAccountsSpinnerHelper.selectValue(product);
	}

	public void setCheckBook(CheckBook product) {
		checkBooksSpinnerHelper.selectValue(product);
	}

	/**
	 * No setCurrentValue here: the unit's current value comes from the check book. The account
	 * only drives the rebuild of the check book list.
	 */
	private void updateBankAccount(BankAccount product) {
		this.selectedBankAccount = product;
		onSelectItemBankAccount(product,
				getFormattedBankAccountName(product));
	}

	private void updateCheckBook(CheckBook product) {
		this.selectedCheckBook = product;
		setCurrentValue(product, getFormattedCheckBookName(product));
		onSelectItemCheckBook(product,
				getFormattedCheckBookName(product));
	}

	private void setSelectedBankAccountFromSpinner() {
		BankAccount product = bankAccountsSpinnerHelper
				.getSelectedValue();
		updateBankAccount(product);
	}
	
	private void setSelectedCheckBookFromSpinner() {
		CheckBook product = checkBooksSpinnerHelper
				.getSelectedValue();
		updateCheckBook(product);
	}

	public void showBankAccountError() {
		bankAccountsSpinnerHelper.showError();
		showError();
	}

	public void showCheckBookError() {
		checkBooksSpinnerHelper.showError();
		showError();
	}

	public void showEmptyBankAccountError() {
		bankAccountsSpinnerHelper.showEmptyError();
		open();
	}

	public void showEmptyCheckBookError() {
		checkBooksSpinnerHelper.showEmptyError();
		open();
	}

	@Override
	protected void clearErrors() {
		bankAccountsSpinnerHelper.clearError();
		checkBooksSpinnerHelper.clearError();
		clearError();
	}

	/**
	 * Uses the stored account rather than the value and text arguments. setCheckBooks can
	 * auto-select a single check book, which chains into updateCheckBook.
	 */
	protected void onSelectItemBankAccount(Object value, String text) {
		BankAccount bankAccount = this.getSelectedBankAccount();

		List<CheckBook> listChecks = CheckBookUtils.getDestinationCheckBook(bankAccount, this.Session, active, canActive);

		this.setCheckBooks(listChecks);
	}

	/**
	 * Empty hook that subclasses can override to react to a check book choice.
	 */
	protected void onSelectItemCheckBook(Object value, String text) {

	}

	@Override
	protected void onCollapsibleToggle() {
		// The account is read first so the check book list is rebuilt for it before the check book
		// selection is read.
		setSelectedBankAccountFromSpinner();
		setSelectedCheckBookFromSpinner();
	}

	public CustomSpinner getCustomBankAccountSpinner() {
		return accountSpinner;
	}

	public CustomSpinner getCustomCheckBookSpinner() {
		return checkSpinner;
	}

	public CustomSpinnerHelper<BankAccount> getBankAccountsSpinnerHelper() {
		return bankAccountsSpinnerHelper;
	}

	public CustomSpinnerHelper<CheckBook> getCheckBooksSpinnerHelper() {
		return checkBooksSpinnerHelper;
	}

	protected CollectionSpinnerAdapter createCollectionBankAccountSpinnerAdapter(
			Context context) {
		return new AccountCollectionSpinnerAdapter(context);
	}

	protected CollectionSpinnerAdapter createCollectionCheeckBookSpinnerAdapter(
			Context context) {

		return new CheckBookCollectionSpinnerAdapter(context);
	}

	protected String getFormattedBankAccountName(BankAccount product) {
		return BankAccountUtils.getFriendlyName(product);
	}
	
	protected String getFormattedCheckBookName(CheckBook model) {
		return CheckBookUtils.getFriendlyName(model);
	}
	
}
