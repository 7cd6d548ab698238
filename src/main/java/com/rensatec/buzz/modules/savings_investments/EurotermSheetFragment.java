/*
 * Displays the detail sheet of a euroterm product taken from the bound EurotermDetailProcess: an
 * editable alias, the product number, holders, a conditions block of dates and amounts,
 * commissions and a closing information message. Alias edits flow from onEdit to
 * updateProductAlias, which shows a progress indicator and asks the process to run the update
 * operation. The result returns through onNotificationPosted, which hides the indicator and hands
 * processResponse a callback that re-reads the alias from the process. Clicks on linked products
 * open an account detail screen when the id is a valid bank account.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.app.Activity;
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
import com.rensatec.buzz.model.Euroterm;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateEurotermAliasJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.EurotermDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EurotermSheetFragment extends SavingsAndInvestmentsBaseProcessFragment<EurotermDetailProcess>
		implements LstDat02EditableItem.OnEditListener, Lst14Item.OnLst14ClickListener {

	/**
	 * Tag of this fragment.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.savings_investments.EurotermSheetFragment";

	/**
	 * Editable alias row; its edits come back through onEdit.
	 */
	@ViewById(R.id.lstDat02_01) private LstDat02EditableItem lstDat02_01;
	@ViewById(R.id.lstDat02_03) private LstDat02Item lstDat02_03;
	@ViewById(R.id.holdersLinearLayout) private LinearLayout holdersLinearLayout;
	@ViewById(R.id.conditionsLinearLayout) private LinearLayout conditionsLinearLayout;
	@ViewById(R.id.commissionsSheetComponent) private CommissionsSheetComponent commissionsSheetComponent;
	/**
	 * Filled with the more-information text even when no euroterm is available.
	 */
	@ViewById(R.id.mssg01) private View mssg01;

	/**
	 * Creates a new instance.
	 * @param processId Process identifier
	 * @return The new instance
	 */
	public static EurotermSheetFragment newInstance(final String processId) {
		return newInstance(EurotermSheetFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_euroterm_sheet;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Euroterm euroterm = getEuroterm();

		if (euroterm != null) {
			final Context context = getActivity();
			final String currency = euroterm.getCurrency();
			final String alias = SavingsInsuranceUtils.getFriendlyName(euroterm);

			lstDat02_01.setText(alias);
			// Limits the alias that can be typed to 20 characters.
			lstDat02_01.setFilterLength(20);
			lstDat02_01.setOnEditListener(this);

			final Euroterm.EurotermDetails details = euroterm.getDetails();
			if (details != null) {
				final String number = details.getNumber();

				// The number row is hidden when the number is null or empty, so it never shows a
				// blank value.
				if (!TextUtils.isEmpty(number)) {
					lstDat02_03.setVisibility(View.VISIBLE);
					lstDat02_03.setText(number);
				} else {
					lstDat02_03.setVisibility(View.GONE);
				}

				final ArrayList<Holder> holders = details.getHoldersList();

				// With a null or empty holder list no holders header is added either.
				if (holders != null && holders.size() > 0) {
					View v;

					v = HeaderSubHomeItem.inflateView(context, holdersLinearLayout);
					HeaderSubHomeItem.setData(v, getString(R.string.holders));
					// Inserted at index 0 so the header sits above the holder rows added next.
					holdersLinearLayout.addView(v, 0);

					for (Holder holder : holders) {
						v = Lst07AItem.inflateView(context, holdersLinearLayout);
						Lst07AItem.setData(v, holder);
						holdersLinearLayout.addView(v);
					}
				}

				final List<Product.ProductCommissions> commissions = details.getCommissions();
				// Commissions are only set when details exist; without details the component keeps
				// its initial state.
				commissionsSheetComponent.setCommisions(commissions);
			}

			// The conditions header is added even when details are null, because the amounts come
			// from the euroterm itself.
			View v;

			v = HeaderSubHomeItem.inflateView(context, conditionsLinearLayout);
			HeaderSubHomeItem.setData(v, getString(R.string.conditions));
			conditionsLinearLayout.addView(v);

			// Without details both dates stay null, and only the three amounts can produce rows.
			final Date openingDate = details != null ? details.getOpeningDate() : null;
			final Date maturityDate = details != null ? details.getMaturityDate() : null;

			final Double premiumInvested = euroterm.getPremiumInvested();
			final Double capitalOnMaturity = euroterm.getCapitalOnMaturity();
			final Double deathBenefit = euroterm.getDeathBenefit();

			// Rows are appended after the header in this order: start date, due date, premium
			// invested, capital on maturity, death benefit.
			LstDatGenerator.addDate(3, context, conditionsLinearLayout, R.string.policy_start_date, openingDate, false);
			LstDatGenerator.addDate(3, context, conditionsLinearLayout, R.string.due_date, maturityDate, false);
			LstDatGenerator.addAmount(3, context, conditionsLinearLayout, R.string.premium_invested, premiumInvested, currency, false);
			LstDatGenerator.addAmount(3, context, conditionsLinearLayout, R.string.capital_on_maturity, capitalOnMaturity, currency, false);
			LstDatGenerator.addAmount(3, context, conditionsLinearLayout, R.string.death_benefit, deathBenefit, currency, false);

			// Only the header was added: no conditions to show
			if (conditionsLinearLayout.getChildCount() == 1) {
				conditionsLinearLayout.setVisibility(View.GONE);
			}
		}

		// Runs outside the null check, so the message is set even when no euroterm could be
		// loaded.
		String stringLiteralProductsMoreInfo = Tools.getStringLiteralProductsMoreInfo(getSession());
		Mssg01Item.setData(mssg01, stringLiteralProductsMoreInfo);
	}

	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.more_information);
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.EUROTERMS;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Returns null when no process is bound, and callers must handle that.
	 */
	private Euroterm getEuroterm() {
		final EurotermDetailProcess process = getProcess();
		return process != null ? process.getEuroterm() : null;
	}

	/**
	 * Does nothing when there is no process; in that case no progress indicator is shown.
	 */
	private void updateProductAlias(String alias) {
		final EurotermDetailProcess process = getProcess();

		if (process != null) {
			// invoke operation
			showProgressIndicator();
			process.invokeUpdateAliasOperation(alias);
		}
	}

	@Override
	protected void onNotificationPosted(String notificationId, Object data) {
		// Hidden before the id is checked, so any posted notification clears the indicator shown
		// by updateProductAlias.
		hideProgressIndicator();

		if (UpdateEurotermAliasJsonOperation.OPERATION_ID.equals(notificationId)) {
			JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
			// A response of another parser type is ignored, and the alias field keeps the text the
			// user typed.
			if (jsonParser instanceof UpdateEurotermAliasJsonOperation) {
				final UpdateEurotermAliasJsonOperation response = (UpdateEurotermAliasJsonOperation) jsonParser;
				resetCurrentOperation(response);
				// The callback re-reads the alias from the process's euroterm rather than reusing
				// the edited text, so the field shows the value the process holds once the
				// response is handled.
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						final Euroterm euroterm = getEuroterm();
						final String alias = SavingsInsuranceUtils.getFriendlyName(euroterm);
						lstDat02_01.setText(alias);
					}
				});
			}
		}
	}

	// ==================================================================================
	// OnEditListener
	// ==================================================================================

	@Override
	public void onEdit(String value) {
		// The edited text is passed on unchanged; any trimming or validation happens elsewhere.
		updateProductAlias(value);
	}

	@Override
	public void onLst14Click(String productId) {
		// Ids that are not valid bank accounts for the session are ignored, and the click does
		// nothing.
		if (BankAccountUtils.isValidBankAccountId(getSession(), productId)) {
			final Activity activity = getActivity();
			// A new detail process is created for the account, and only its id is handed to the
			// fragment.
			final AccountDetailProcess accountDetailProcess = AccountDetailProcess.newInstance(activity, productId);
			final String accountDetailProcessId = accountDetailProcess.getId();

			final AccountDetailFragment fragment = AccountDetailFragment.newInstance(accountDetailProcessId);
			navigateToFragment(fragment);
		}
	}

}
