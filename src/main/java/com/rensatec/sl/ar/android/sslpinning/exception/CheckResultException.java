package com.rensatec.sl.ar.android.sslpinning.exception;

import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;

/**
 * Carries a non-successful {@link CheckResult} out of JSSE callbacks (trust manager, hostname
 * verifier), which cannot return it.
 */
public class CheckResultException extends RuntimeException {

	/**
	 * The result that caused the exception
	 */
	public final CheckResult result;

	public CheckResultException(CheckResult result) {
		super(String.valueOf(result), result.getInnerCause());
		this.result = result;
	}
}
