/*
 * Generic base that the term investment fragments extend; it adds nothing to BaseProcessFragment.
 */
package com.rensatec.buzz.modules.term_investment;

import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;

public abstract class TermInvestmentBaseProcessFragment<P extends BaseProcess> extends
		BaseProcessFragment<P> {

}
