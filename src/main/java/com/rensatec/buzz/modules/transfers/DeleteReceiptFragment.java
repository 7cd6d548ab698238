/*
 * Runs the first step of returning a direct debit. The user picks a return reason from a spinner
 * filled with the descriptions from the session configuration's reason list, then presses accept.
 * The adapter is created and loaded in onCreate, which runs before onViewCreated attaches it to
 * the spinner. On accept, the selected spinner position is mapped back to a reason object. If that
 * reason has a non-empty code, the code is stored on the DeleteReceiptProcess and
 * DeleteReceiptConfirmationFragment opens for the same process id.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.commons.ui.widget.utils.OnItemSelectedErrorListener;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.DirectDebitReturnReason;
import com.rensatec.buzz.modules.transfers.adapters.TextSpinnerAdapter;
import com.rensatec.buzz.modules.transfers.processes.DeleteReceiptProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class DeleteReceiptFragment extends BaseOperationFragment<DeleteReceiptProcess> implements View.OnClickListener {
	public static final String TAG = DeleteReceiptFragment.class.getName();
	
	public static DeleteReceiptFragment newInstance(final String processId) {
		return newInstance(DeleteReceiptFragment.class, processId);
	}
	
	@ViewById(R.id.spinner) @Restore private CustomSpinner spinner;
	@ViewById(R.id.mssg01) private View mssg01;
	@ViewById(R.id.acceptButton) private CustomButton acceptButton;
	
	private TextSpinnerAdapter receiptReturnReasonAdapter;
	/**
	 * Kept next to the adapter because the adapter holds only description strings, and a spinner
	 * position must be mapped back to a reason object to get its code.
	 */
	private ArrayList<DirectDebitReturnReason> receiptReturnReasonList;
	
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_delete_receipt;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public String getTitle(final Resources resources) {
		return resources.getString(R.string.return_direct_debit);
	}

	@Override
	public String getSubtitle(final Resources resources) {
		return null;
	}
	
	@Override
	public boolean requiresConfirmationOnClose() {
		return true;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiptReturnReasonAdapter = new TextSpinnerAdapter(getActivity());
		loadDeleteReceiptReasonTypes();
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		spinner.setAdapter(receiptReturnReasonAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedErrorListener(spinner));
		acceptButton.setOnClickListener(this);
		Mssg01Item.setData(mssg01, getString(R.string.direct_debit_return_legal_text));
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	private void loadDeleteReceiptReasonTypes() {
		// Clearing first keeps the adapter from holding duplicate descriptions if the list is
		// loaded again.
		receiptReturnReasonAdapter.clear();
		final Session session =  getSession();
		// A missing session, configuration or list leaves the adapter empty, so every accept
		// attempt then fails validation.
		final Configuration configuration = (session != null) ? session.getConfiguration() : null;
		receiptReturnReasonList = (configuration != null) ? configuration.getReceiptReturnReasonList() : null;
		if(receiptReturnReasonList != null) {
			final int size = receiptReturnReasonList.size();
			for (int i = 0; i < size; i++) {
				final DirectDebitReturnReason receiptReturnReason = receiptReturnReasonList.get(i);
				// Null entries are skipped, so adapter positions can fall behind list indexes;
				// getDirectDebitReturnReason accounts for that.
				if(receiptReturnReason != null) {
					receiptReturnReasonAdapter.addObject(receiptReturnReason.getDescription());
				}
			}
		}
	}

	@Override
	public void onClick(final View v) {
		if(v.equals(acceptButton)) {
			if(validateFields()) {
				final DeleteReceiptProcess process = getProcess();
				if(process != null) {
					final DirectDebitReturnReason directDebitReturnReason = getDirectDebitReturnReason();
					final String reasonCode = (directDebitReturnReason != null) ? directDebitReturnReason.getCode() : null;
					// A reason with a null or empty code silently does nothing: no message and no
					// navigation.
					if(!TextUtils.isEmpty(reasonCode)) {
						process.setReasonCode(reasonCode);
						final DeleteReceiptConfirmationFragment confirmation = DeleteReceiptConfirmationFragment.newInstance(process.getId());
						navigateToFragment(confirmation);
					}
				}
			}
		} 
	}
	
	private boolean validateFields() {
		boolean result = false;
		final DirectDebitReturnReason directDebitReturnReason = getDirectDebitReturnReason();
		// No resolvable reason shows the msg001 error and marks the spinner as in error; the
		// caller then does nothing further.
		if (directDebitReturnReason == null) {
			showErrorMessage(null, getString(R.string.msg001));
			spinner.setError(true);
		} else {
			result = true;
		}
		return result;
	}
	
	private DirectDebitReturnReason getDirectDebitReturnReason() {
		DirectDebitReturnReason result = null;
		// The spinner position counts only the non-null entries of receiptReturnReasonList, so
		// adapter entries must follow list order.
		final int position =  spinner.getSelectedItemPosition();
		// Example: for the list [A, null, B] the adapter shows A, B; position 1 passes A at index
		// 0, skips the null without counting it, and returns B. A position of -1, or one past the
		// last non-null entry, returns null.
		if(receiptReturnReasonList != null && position >= 0) {
			int index = 0;
			for (final DirectDebitReturnReason reason : receiptReturnReasonList) {
				if(reason != null) {
					if(index == position) {
						result = reason;
						break;
					}
					index++;
				}
			}
		}
		return result;
	}
}
