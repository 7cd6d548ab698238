/*
 * Common abstract base for the module's process-backed fragments; P is the BaseProcess subclass
 * each fragment's getProcess returns.
 */
package com.rensatec.buzz.modules.savings_investments;

import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;

public abstract class SavingsAndInvestmentsBaseProcessFragment<P extends BaseProcess> 
		extends BaseProcessFragment<P> {

    public SavingsAndInvestmentsBaseProcessFragment() {
        super();
    }
    
}
