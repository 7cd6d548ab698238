/*
 * Builds the "more information" sheet for the Gbp held by a GbpDetailProcess, which
 * GbpDetailFragment shares by passing its process id. onViewCreated fills the layout once: alias,
 * policy number, holders, associated account, commissions and a conditions block, each section
 * added only when its data is present. Editing the alias goes through onEdit to the process's
 * alias update operation, and the result arrives in onNotificationPosted, which rereads the
 * friendly name into the alias row. Tapping the associated account opens AccountDetailFragment on
 * a newly created AccountDetailProcess.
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
import com.rensatec.buzz.commons.ui.components.CommissionsSheetComponent;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst07AItem;
import com.rensatec.buzz.commons.ui.components.items.Lst14Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat02EditableItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Gbp;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.SavingsInsuranceUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateGbpAliasJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.GbpDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GbpSheetFragment extends
		SavingsAndInvestmentsBaseProcessFragment<GbpDetailProcess> implements
		LstDat02EditableItem.OnEditListener, Lst14Item.OnLst14ClickListener {
	public static final String TAG = "com.rensatec.buzz.modules.savings_investments.GbpSheetFragment";

	@ViewById(R.id.commissionsSheetComponent)
	private CommissionsSheetComponent commissionsSheetComponent;

	/**
	 * Editable alias row; its edits reach onEdit because this fragment is registered as its
	 * listener.
	 */
	@ViewById(R.id.lstDat02_01)
	private LstDat02EditableItem lstDat02_01;

	@ViewById(R.id.lstDat02_03)
	private LstDat02Item lstDat02_03;

	@ViewById(R.id.postalAddressLinearLayout)
	private LinearLayout postalAddressLinearLayout;

	@ViewById(R.id.holdersLinearLayout)
	private LinearLayout holdersLinearLayout;

	@ViewById(R.id.associatedAccountLinearLayout)
	private LinearLayout associatedAccountLinearLayout;

	@ViewById(R.id.conditionsLinearLayout)
	private LinearLayout conditionsLinearLayout;

	@ViewById(R.id.configurationLinearLayout)
	private LinearLayout configurationLinearLayout;

	/**
	 * Filled at the end of onViewCreated whether or not a Gbp exists.
	 */
	@ViewById(R.id.mssg01)
	private View mssg01;

	public static GbpSheetFragment newInstance(String processId) {
		return newInstance(GbpSheetFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_gbp_sheet;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Gbp gbp = getGbp();

		// Every section except the closing message depends on the Gbp; with none, the sheet keeps
		// only what the layout declares plus that message.
		if (gbp != null) {
			Context context = this.getActivity();
			String currency = gbp.getCurrency();
			Gbp.GbpDetails gbpDetails = gbp.getDetails();
			String friendlyName = SavingsInsuranceUtils.getFriendlyName(gbp);

			lstDat02_01.setText(friendlyName);
			// Caps the alias input at 20 through setFilterLength.
			lstDat02_01.setFilterLength(20);
			lstDat02_01.setOnEditListener(this);

			// Number, holders, associated account and commissions come only from details; without
			// details those sections are left as the layout has them, while the conditions block
			// below still shows the Gbp's own renewal dates and amounts.
			if (gbpDetails != null) {
				String number = gbpDetails.getNumber();

				// TextUtils.isEmpty covers both null and "", so either hides the number row.
				if (!TextUtils.isEmpty(number)) {
					lstDat02_03.setVisibility(View.VISIBLE);
					lstDat02_03.setText(number);
				} else {
					lstDat02_03.setVisibility(View.GONE);
				}

				ArrayList<Holder> holdersList = gbpDetails.getHoldersList();

				// The holders header is added only when there is at least one holder, followed by
				// one Lst07AItem row per holder in list order.
				if ((holdersList != null) && (holdersList.size() > 0)) {
					View headerSubHomeItem = HeaderSubHomeItem.inflateView(
							context, holdersLinearLayout);

					HeaderSubHomeItem.setData(headerSubHomeItem,
							getString(R.string.holders));
					holdersLinearLayout.addView(headerSubHomeItem);

					for (Holder holder : holdersList) {
						View lst07AItem = Lst07AItem.inflateView(context,
								holdersLinearLayout);

						Lst07AItem.setData(lst07AItem, holder);
						holdersLinearLayout.addView(lst07AItem);
					}
				}

				BankAccount.AssociatedBankAccount associatedAccount = gbpDetails
						.getAssociatedAccount();

				// One header plus one Lst14Item row; this fragment is passed as the row's
				// listener, so a tap arrives in onLst14Click.
				if (associatedAccount != null) {
					View headerSubHomeItem = HeaderSubHomeItem.inflateView(
							context, associatedAccountLinearLayout);

					HeaderSubHomeItem.setData(headerSubHomeItem,
							getString(R.string.associated_account));
					associatedAccountLinearLayout.addView(headerSubHomeItem);

					View lst14Item = Lst14Item.inflateView(context,
							associatedAccountLinearLayout);
					Lst14Item.setData(lst14Item, associatedAccount, this);

					associatedAccountLinearLayout.addView(lst14Item);
				}

				List<Product.ProductCommissions> productCommissions = gbpDetails
						.getCommissions();

				commissionsSheetComponent.setCommisions(productCommissions);
			}

			// The conditions header is added first and unconditionally, which lets the child-count
			// check below tell whether any rows followed it.
			View headerSubHomeItem = HeaderSubHomeItem.inflateView(context,
					conditionsLinearLayout);

			HeaderSubHomeItem.setData(headerSubHomeItem,
					getString(R.string.conditions));
			conditionsLinearLayout.addView(headerSubHomeItem);

			// Opening date and premium come from details and fall back to null without them;
			// renewal dates, savings and death benefit are read straight from the Gbp.
			Date openingDate = (gbpDetails != null) ? gbpDetails
					.getOpeningDate() : null;
			Date lastRenewalDate = gbp.getLastRenewalDate();
			Date nextRenewalDate = gbp.getNextRenewalDate();

			Double premiumInvested = (gbpDetails != null) ? gbpDetails
					.getPremiumInvested() : null;
			Double accumulatedSavings = gbp.getAccumulatedSavings();
			Double deathBenefit = gbp.getDeathBenefit();

			// Six rows go through LstDatGenerator with the same leading 3 and trailing false; the
			// three amounts all use the Gbp's currency.
			LstDatGenerator.addDate(3,
					context,
					conditionsLinearLayout,
					R.string.policy_start_date,
					openingDate, false);

			LstDatGenerator.addDate(3,
					context,
					conditionsLinearLayout,
					R.string.last_renewal_date,
					lastRenewalDate, false);

			LstDatGenerator.addDate(3,
					context,
					conditionsLinearLayout,
					R.string.next_renewal_date,
					nextRenewalDate, false);

			LstDatGenerator.addAmount(3,
					context,
					conditionsLinearLayout,
					this.getString(R.string.premium_invested),
					premiumInvested,
					currency, false);

			LstDatGenerator.addAmount(3,
					context,
					conditionsLinearLayout,
					this.getString(R.string.savings_accumulated_to_due_date),
					accumulatedSavings,
					currency, false);

			LstDatGenerator.addAmount(3,
					context,
					conditionsLinearLayout,
					this.getString(R.string.death_benefit),
					deathBenefit,
					currency, false);

			// A count of 1 means only the header is present, so none of the six generator calls
			// added a row and the whole block is hidden.
			if (conditionsLinearLayout.getChildCount() == 1) {
				conditionsLinearLayout.setVisibility(View.GONE);
			}
		}

		// The message text comes from the session and is set even when there is no Gbp.
		Mssg01Item.setData(mssg01, Tools.getStringLiteralProductsMoreInfo(getSession()));
	}

	@Override
	public String getTitle(Resources resources) {
		String title = resources.getString(R.string.more_information);

		return title;
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public ModuleIdentifier getModuleIdentifier() {
		return ModuleIdentifier.GBPS;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	private Gbp getGbp() {
		Gbp gbp = null;
		GbpDetailProcess process = getProcess();

		if (process != null) {
			gbp = process.getGbp();
		}

		return gbp;
	}

	/**
	 * Does nothing without a process; the indicator shown here is hidden in onNotificationPosted
	 * for any notification.
	 */
	private void updateProductAlias(String alias) {
		GbpDetailProcess process = getProcess();

		if (process != null) {
			showProgressIndicator();
			process.invokeUpdateAliasOperation(alias);
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object object) {
		hideProgressIndicator();

		// Only an UpdateGbpAliasJsonOperation response under the matching id is handled; the
		// callback rereads the friendly name from the process's current Gbp, so the row shows what
		// the process holds rather than the text just typed.
		if (UpdateGbpAliasJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser json = JSONParserResponse.getJSONParser(object);

			if (json instanceof UpdateGbpAliasJsonOperation) {
				UpdateGbpAliasJsonOperation response = (UpdateGbpAliasJsonOperation) json;

				resetCurrentOperation(response);

				processResponse(response, new Runnable() {
					public void run() {
						Gbp gbp = getGbp();
						String friendlyName = SavingsInsuranceUtils
								.getFriendlyName(gbp);

						lstDat02_01.setText(friendlyName);
					}
				});
			}
		}
	}

	/**
	 * Forwards the edited alias unchanged to the update operation.
	 */
	public void onEdit(String newAlias) {
		updateProductAlias(newAlias);
	}

	@Override
	public void onLst14Click(String accountId) {
		// Navigates only for ids BankAccountUtils accepts for this session; each tap creates a new
		// AccountDetailProcess and hands only its id to the fragment.
		if (BankAccountUtils.isValidBankAccountId(getSession(), accountId)) {
			AccountDetailFragment fragment = AccountDetailFragment.newInstance(
					AccountDetailProcess.newInstance(getActivity(), accountId)
							.getId());

			navigateToFragment(fragment);
		}
	}

}
