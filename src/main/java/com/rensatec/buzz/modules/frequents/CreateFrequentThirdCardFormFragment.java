/*
 * Shows a one-field form that collects the alias for a CreateFrequentThirdCardProcess and opens
 * the confirmation screen once the process accepts it. On accept, the field text is copied into
 * the process, the process validates itself, and the result decides between an error and
 * navigation. The process is fetched fresh through getProcess at each step and is passed on only
 * by its id.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentThirdCardProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class CreateFrequentThirdCardFormFragment
		extends
		BaseTransferOperationFormFragment<CreateFrequentThirdCardProcess>
		implements View.OnClickListener {
	public static final String TAG = CreateFrequentThirdCardFormFragment.class
			.getName();

	/**
	 * Bound to the AliasEditText view and restored by the annotation framework. It is the only
	 * input this form writes into the process.
	 */
	@Restore
	@ViewById(R.id.AliasEditText)
	private CustomEditText aliasEditText;

	/**
	 * Creates the fragment for one process id, which is reused when the confirmation screen is
	 * created.
	 */
	public static CreateFrequentThirdCardFormFragment newInstance(
			String processId) {
		return newInstance(CreateFrequentThirdCardFormFragment.class, processId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Pre-fills the alias from the process, or with an empty string when there is none, and routes
	 * accept-button clicks to onClick.
	 */
	@Override
	protected void onFormViewCreated() {
		final CreateFrequentThirdCardProcess process = getProcess();

		String alias = "";
		if (process != null) {
			alias = process.getAlias();
		}
		aliasEditText.setText(alias);

		if (acceptButton != null) {
			acceptButton.setOnClickListener(this);
		}
	}

	/**
	 * Restores the alias only when a session and a process both exist and the alias is not null;
	 * otherwise the field's current text is left alone.
	 */
	@Override
	protected void onFormRestoration() {
		Session session = getSession();
		CreateFrequentThirdCardProcess process = getProcess();
		if (process != null && session != null) {
			String alias = process.getAlias();
			if (alias != null) {
				aliasEditText.setText(alias);
			}
		}
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_third_card_create_frequent;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.add_frequent);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Navigation happens only for the accept button and only after validation has copied the text
	 * into the process and passed.
	 */
	@Override
	public void onClick(View view) {
		if (view == acceptButton && validateFields()) {
			continueOperation();
		}
	}

	private void continueOperation() {
		closeKeyboard();
		final CreateFrequentThirdCardProcess process = getProcess();
		if (process != null) {

			navigateToFragment(CreateFrequentThirdCardConfirmationFragment
					.newInstance(process.getId()));
		}
	}

	/**
	 * Returns false when no process is available, leaving the screen where it is.
	 */
	private boolean validateFields() {
		boolean validated = false;
		final CreateFrequentThirdCardProcess process = getProcess();
		if (process != null) {
			// The copy must come first, because validate inspects the process's alias, not the
			// edit text.
			setProcessData(process);
			CreateFrequentThirdCardProcess.ValidationResult ret = process
					.validate();
			validated = processValidationResult(ret);
		}
		return validated;
	}

	private boolean processValidationResult(
			CreateFrequentThirdCardProcess.ValidationResult ret) {
		boolean validated = false;
		if (ret == CreateFrequentThirdCardProcess.ValidationResult.OK) {
			validated = true;
		} else {
			showError(ret);
		}
		return validated;
	}

	/**
	 * For EMPTY_ALIAS, this shows the message and also marks the alias field as in error. Other
	 * failures return false without feedback.
	 */
	private void showError(CreateFrequentThirdCardProcess.ValidationResult ret) {
		switch (ret) {
		case EMPTY_ALIAS:
			showErrorMessage(null, getString(R.string.empty_alias));
			aliasEditText.setError(true);
			break;
		default:
			break;
		}
	}

	private void setProcessData(CreateFrequentThirdCardProcess process) {
		if (process != null) {
			// The typed text is stored as-is, untrimmed, before validation runs.
			String alias = aliasEditText.getText().toString();
			process.setAlias(alias);
		}
	}

}
