/*
 * Generic base for trust-fund fragments bound to a process type P; it adds nothing to
 * BaseProcessFragment.
 */
package com.rensatec.buzz.modules.trust_fund;

import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.io.process.BaseProcess;

public abstract class TrustFundBaseProcessFragment<P extends BaseProcess> extends BaseProcessFragment<P> {
}
