/*
 * Runs the shared form lifecycle for edit screens. On every view creation it builds the form
 * views; it then calls onFormInitialization and openFirstUnit the first time, or onFormRestoration
 * on later creations. The screen title comes from edit_frequent.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

public abstract class BaseUpdateFrecuentFormFragment<P extends BaseTransferOperationProcess> extends BaseTransferOperationFormFragment<P>
{
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Form initialization.
		onFormViewCreated();
        doAfterFormViewCreated();
		
		if(!initialized)
		{
			initialized = true;
			onFormInitialization();
			openFirstUnit();
		}
		else
		{
			onFormRestoration();
		}
	}

	@Override
	public String getTitle(Resources resources)
	{
		return getString(R.string.edit_frequent);
	}
	
	/**
	 * Redeclared abstract so each subclass must supply its own tag.
	 */
	@Override
	public abstract String getFragmentTag();
}
