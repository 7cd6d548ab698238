/*
 * Shows the details of one trust fund on a sheet titled with the more_information string. After
 * the view is built, onViewCreated asks getTrustFund for the fund held by the attached
 * TrustFundDetailProcess and fills three LstDat02Item rows: contract number, description and fund
 * type. Each row is shown only when its text is non-empty and hidden otherwise, so no blank label
 * appears. Any process notification hides the progress indicator.
 */
package com.rensatec.buzz.modules.trust_fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.modules.trust_fund.processes.TrustFundDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

/**
 * The Class TrustFundSheetFragment.
 */
public class TrustFundSheetFragment
		extends TrustFundBaseProcessFragment<TrustFundDetailProcess> {
	/**
	 * Tag that getFragmentTag reports, taken from the canonical class name.
	 */
	public static final String TAG = TrustFundSheetFragment.class.getCanonicalName();

	/** The contract number title value. */
	@ViewById(R.id.contractNumberTitleValue)
	private LstDat02Item contractNumberTitleValue;

	/** The description title value. */
	@ViewById(R.id.descriptionTitleValue)
	private LstDat02Item descriptionTitleValue;

	/** The trust fund type title value. */
	@ViewById(R.id.trustFundTypeTitleValue)
	private LstDat02Item trustFundTypeTitleValue;

	/**
	 * Creates the fragment through the base class factory; the process id ties it to the process
	 * that getTrustFund later reads.
	 */
	public static TrustFundSheetFragment newInstance(final String processId) {
		return newInstance(TrustFundSheetFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_trust_funds_sheet;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With a null fund, either no process or a process without data, no row is touched and
		// each keeps the visibility its layout defines.
		final TrustFund trustFund = getTrustFund();
		if (null != trustFund) {
			final String formattedNumber = trustFund.getFormattedNumber();
			if (!TextUtils.isEmpty(formattedNumber)) {
				contractNumberTitleValue.setVisibility(View.VISIBLE);
				contractNumberTitleValue.setText(formattedNumber);
			} else {
				contractNumberTitleValue.setVisibility(View.GONE);
			}

			// When details are null only the contract row is updated; the description and type
			// rows keep their layout visibility.
			final TrustFund.TrustFundDetails details = trustFund.getDetails();
			if (null != details) {
				/* Description */
				final String description = details.getDescription();
				if (!TextUtils.isEmpty(description)) {
					descriptionTitleValue.setVisibility(View.VISIBLE);
					descriptionTitleValue.setText(description);
				} else {
					descriptionTitleValue.setVisibility(View.GONE);
				}

				/* Trust fund type */
				final String typeTrustFund = details.getName();
				if (!TextUtils.isEmpty(typeTrustFund)) {
					trustFundTypeTitleValue.setVisibility(View.VISIBLE);
					trustFundTypeTitleValue.setText(typeTrustFund);
				} else {
					trustFundTypeTitleValue.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public String getTitle(final Resources resources) {
		return resources.getString(R.string.more_information);
	}

	@Override
	public String getSubtitle(final Resources resources) {
		// This sheet has no subtitle.
		return null;
	}

	@SuppressWarnings({ "checkstyle:MethodName", "checkstyle:OverloadMethodsDeclarationOrder" })
	@Override
	public ModuleIdentifier getModuleIdentifier() {
		return ModuleIdentifier.TRUST_FUNDS;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Gets the trust fund.
	 *
	 * @return the trust fund
	 */
	private TrustFund getTrustFund() {
		// Returns null rather than failing when no process is attached, which onViewCreated checks
		// before touching any row.
		TrustFund trustFundValue = null;
		final TrustFundDetailProcess process = getProcess();
		if (null != process) {
			trustFundValue = process.getTrustFund();
		}
		return trustFundValue;
	}

	@Override
	protected void onNotificationPosted(final String notification, final Object info) {
		// Hides the spinner on every notification, whatever its name or payload; nothing else is
		// done with it here.
		hideProgressIndicator();
	}
}
