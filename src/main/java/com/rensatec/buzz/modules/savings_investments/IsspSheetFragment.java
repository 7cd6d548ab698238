/*
 * Shows the detail sheet of an Issp product taken from its IsspDetailProcess. The sheet holds an
 * editable alias, the policy number, holders, the associated account, commissions and a conditions
 * block of dates and amounts, followed by a more-information message. onViewCreated reads the
 * product once and inflates rows into the layout containers, skipping or hiding sections whose
 * data is missing. An alias edit reaches onEdit, which shows a progress indicator and asks the
 * process to run the update operation. The result comes back through onNotificationPosted, which
 * hides the indicator and refreshes the alias text from the process.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.CommissionsSheetComponent;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst07AItem;
import com.rensatec.buzz.commons.ui.components.items.Lst14Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat02EditableItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateIsspAliasJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.IsspDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is both the alias row's edit listener and the associated account row's click
 * listener, because it passes itself to each of them.
 */
public class IsspSheetFragment extends
		SavingsAndInvestmentsBaseProcessFragment<IsspDetailProcess> implements
		LstDat02EditableItem.OnEditListener, Lst14Item.OnLst14ClickListener {

	public static final String TAG = "com.rensatec.buzz.modules.savings_investments.IsspSheetFragment";

	/**
	 * Delegates to the generic base factory with this class and the given process id.
	 */
	public static IsspSheetFragment newInstance(String processId) {
		return newInstance(IsspSheetFragment.class, processId);
	}

	@ViewById(R.id.lstDat02_01)
	private LstDat02EditableItem lstDat02_01;

	@ViewById(R.id.lstDat02_03)
	private LstDat02Item lstDat02_03;

	@ViewById(R.id.holdersLinearLayout)
	private LinearLayout holdersLinearLayout;

	@ViewById(R.id.associatedAccountLinearLayout)
	private LinearLayout associatedAccountLinearLayout;

	@ViewById(R.id.conditionsLinearLayout)
	private LinearLayout conditionsLinearLayout;

	@ViewById(R.id.commissionsSheetComponent)
	private CommissionsSheetComponent commissionsSheetComponent;

	@ViewById(R.id.mssg01)
	private View mssg01;

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_issp_sheet;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The product is null when there is no process or the process holds no Issp; every section
		// is then skipped and only the message at the end is set.
		final Issp product = getIssp();

		if (product != null) {
			final Context context = getActivity();

			final String currency = product.getCurrency();
			final String alias = SavingsInsuranceUtils
					.getFriendlyName(product);

			lstDat02_01.setText(alias);
			// Gives the alias field a filter length of 20.
			lstDat02_01.setFilterLength(20);
			lstDat02_01.setOnEditListener(this);

			final Issp.IsspDetails details = product.getDetails();
			if (details != null) {
				// Number
				final String numberText = details.getNumber();
				// TextUtils.isEmpty is true for both null and empty, so either case hides the
				// number row.
				if (!TextUtils.isEmpty(numberText)) {
					lstDat02_03.setVisibility(View.VISIBLE);
					lstDat02_03.setText(numberText);
				} else {
					lstDat02_03.setVisibility(View.GONE);
				}

				// Holders
				final ArrayList<Holder> holders = details.getHoldersList();
				// The Holders header is added only when there is at least one holder, so an empty
				// list leaves no lone title; each holder then gets one Lst07AItem row in list
				// order.
				if (holders != null && holders.size() > 0) {
					// Inflate header item
					View header = HeaderSubHomeItem.inflateView(context,
							holdersLinearLayout);
					HeaderSubHomeItem.setData(header,
							getString(R.string.holders));
					holdersLinearLayout.addView(header);

					for (Holder holder : holders) {
						// Inflate Lst07AItem
						View item = Lst07AItem.inflateView(context,
								holdersLinearLayout);
						Lst07AItem.setData(item, holder);
						holdersLinearLayout.addView(item);
					}
				}

				// Associated account
				final BankAccount.AssociatedBankAccount associatedAccount = details
						.getAssociatedAccount();
				// The header and the account row are added together or not at all; the row gets
				// this fragment as its listener, so a tap ends in onLst14Click.
				if (associatedAccount != null) {
					// Sub titulo cuenta asociada, inflada
					View header = HeaderSubHomeItem.inflateView(context,
							associatedAccountLinearLayout);
					HeaderSubHomeItem.setData(header,
							getString(R.string.associated_account));
					associatedAccountLinearLayout.addView(header);

					// Item de la cuenta asociada
					View accountItem = Lst14Item.inflateView(context,
							associatedAccountLinearLayout);
					Lst14Item.setData(accountItem, associatedAccount, this);
					associatedAccountLinearLayout.addView(accountItem);
				}

				// Commissions
				final List<Product.ProductCommissions> commissions = details
						.getCommissions();
				commissionsSheetComponent.setCommisions(commissions);
			}

			// Conditions
			// Header
			View header = HeaderSubHomeItem.inflateView(context,
					conditionsLinearLayout);
			HeaderSubHomeItem.setData(header, getString(R.string.conditions));
			conditionsLinearLayout.addView(header);

			// The conditions block sits outside the details check, so details may be null here;
			// the opening date and premium then fall back to null, while the renewal dates,
			// savings and death benefit still come from the product itself.
			final Date openingDate = details != null ? details.getOpeningDate()
					: null;
			final Date lastRenewalDate = product.getLastRenewalDate();
			final Date nextRenewalDate = product.getNextRenewalDate();
			// Today's date with its time set to zero is used only to fill in the label of the
			// accumulated savings row.
			final Date todayDate = Tools.getCurrentDateWithTimeToZero();

			// Savings accumulated to date

			final Double premiumInvested = details != null ? details
					.getPremiumInvested() : null;
			final Double accumulatedSavings = product
					.getAccumulatedSavings();

			// Death benefit
			final Double deathBenefit = product.getDeathBenefit();
			// The same item type goes to all six condition rows so that they are built alike.
			final int conditionsItemType = 3;

			// Fill conditions, Dates and Amounts
			LstDatGenerator.addDate(conditionsItemType, context,
					conditionsLinearLayout, R.string.policy_start_date,
					openingDate, false);
			LstDatGenerator.addDate(conditionsItemType, context,
					conditionsLinearLayout, R.string.last_renewal_date,
					lastRenewalDate, false);
			LstDatGenerator.addDate(conditionsItemType, context,
					conditionsLinearLayout, R.string.next_renewal_date,
					nextRenewalDate, false);
			LstDatGenerator.addAmount(conditionsItemType, context,
					conditionsLinearLayout, R.string.premium_invested,
					premiumInvested, currency, false);
			// Unlike the other rows, this label is built from a format string filled with today's
			// formatted date, so the heading names the day the savings figure refers to.
			LstDatGenerator.addAmount(conditionsItemType, context,
					conditionsLinearLayout, getString(
					R.string.savings_accumulated_to_date,
					Tools.formatDate(todayDate)), accumulatedSavings,
					currency, false);
			LstDatGenerator.addAmount(conditionsItemType, context,
					conditionsLinearLayout, R.string.death_benefit,
					deathBenefit, currency, false);

		}

		// If we have not item in the conditions items LinearLayout, gone it
		if (conditionsLinearLayout.getChildCount() == 1) {
			conditionsLinearLayout.setVisibility(View.GONE);
		}

		// Mensaje para advertir que se podrá ver mayor información de los
		// productos
		Mssg01Item.setData(mssg01,
				Tools.getStringLiteralProductsMoreInfo(getSession()));
	}

	@Override
	public String getFragmentTag() {
		return IsspSheetFragment.TAG;
	}

	@Override
	public String getTitle(final Resources resources) {
		// The title is the same fixed string whatever product is shown, and there is no subtitle.
		return resources.getString(R.string.more_information);
	}

	@Override
	public String getSubtitle(final Resources resources) {
		return null;
	}

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.ISSPS;
	}

	/**
	 * Gets the {@link Issp} from the Process.
	 *
	 * @return The {@link Issp}
	 */
	private Issp getIssp() {
		// Returns null when there is no process, and otherwise whatever Issp the process holds.
		Issp product = null;

		final IsspDetailProcess process = getProcess();
		if (process != null) {
			product = process.getIssp();
		}

		return product;
	}

	/**
	 * Method that request the edition of the product alias.
	 *
	 * @param alias The new alias
	 */
	private void updateProductAlias(final String alias) {
		// With no process nothing happens, and no progress indicator is shown.
		final IsspDetailProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			process.invokeUpdateAliasOperation(alias);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNotificationPosted(final String operationId,
			final Object response) {
		// The indicator is hidden for every posted notification, before the operation id is
		// checked.
		hideProgressIndicator();

		// Only results of the alias update are handled here; other operation ids fall through with
		// no further effect.
		if (UpdateIsspAliasJsonOperation.OPERATION_ID.equals(operationId)) {
			// Obtenemos el parseador de la respuesta
			final JSONParser parser = JSONParserResponse
					.getJSONParser(response);
			// The instanceof check also rejects a null parser, so a response without a matching
			// parser is dropped without casting.
			if (parser instanceof UpdateIsspAliasJsonOperation) {
				final UpdateIsspAliasJsonOperation operation = (UpdateIsspAliasJsonOperation) parser;

				// Reseteamos la operacion actual
				resetCurrentOperation(operation);

				// Procesamos la respuesta
				processResponse(operation, new Runnable() {

					@Override
					public void run() {
						// The product is read again from the process instead of reusing the edited
						// text, so the row shows whatever alias the process holds after the
						// response.
						final Issp product = getIssp();
						final String alias = SavingsInsuranceUtils
								.getFriendlyName(product);

						lstDat02_01.setText(alias);
					}
				});

			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onEdit(final String value) {
		// The edited value is forwarded unchanged; the only limit applied to it is the filter
		// length set on the field.
		updateProductAlias(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLst14Click(final String productId) {
		// A tap whose product id the session does not accept as a bank account id is ignored.
		if (BankAccountUtils.isValidBankAccountId(getSession(), productId)) {
			// A new AccountDetailProcess is created for the tapped id, and only its id is handed
			// to the account detail fragment.
			final AccountDetailFragment fragment = AccountDetailFragment
					.newInstance(AccountDetailProcess.newInstance(
							getActivity(), productId).getId());
			navigateToFragment(fragment);
		}
	}

}
