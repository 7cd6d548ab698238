/*
 * Process-bound fragment that, unless overridden, tells the operation screen that closing needs no
 * confirmation and does nothing when closing.
 */
package com.rensatec.buzz.commons.ui.base;

import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;

public abstract class BaseOperationFragment<P extends BaseProcess> extends BaseProcessFragment<P> implements OperationActivity.IConfirmationClose {

    @Override
    public boolean requiresConfirmationOnClose() {
        return false;
    }

    @Override
    public void onClosing() {
        // Do nothing
    }
}
