package com.rensatec.proguarded.android.sslpinning;

import android.content.Context;

/**
 * What a secure element repository needs to open its store.
 */
public interface PinningConfiguration {

	AppIdentity getIdentity();

	Context getContext();
}
