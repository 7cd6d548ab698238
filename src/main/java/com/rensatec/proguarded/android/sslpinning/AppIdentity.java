package com.rensatec.proguarded.android.sslpinning;

/**
 * Identity of the app that owns a secure element: its key is "prefix:suffix".
 */
public interface AppIdentity {

	String getPrefix();

	String getSuffix();
}
