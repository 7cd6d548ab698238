package com.rensatec.sl.ar.android.sslpinning.result;

/**
 * Level of a check result, from the least to the most severe.
 */
public enum ResultLevel {

	/** The check passed */
	OK,

	/** The check refused the connection */
	FAILED
}
