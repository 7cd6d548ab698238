package com.rensatec.proguarded.android.sslpinning;

import android.content.Context;

/**
 * Opens secure elements.
 */
public final class SecureElementFactory {

	/**
	 * Open the secure element of the given store key.
	 *
	 * @param context  Application context
	 * @param storeKey Key of the store ("prefix:suffix")
	 * @param force    <code>true</code> to drop everything stored
	 */
	public static SecureElement create(Context context, String storeKey, boolean force) throws SecureElementException {
		if (context == null || storeKey == null || storeKey.length() == 0) {
			throw new SecureElementException("A context and a store key are required");
		}
		SecureElement element = new SecureElement(context, storeKey);
		if (force) {
			element.clear();
		}
		return element;
	}
}
