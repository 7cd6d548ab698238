/*
 * Reflection helpers that limit hierarchy walks to non-android packages and test whether one type
 * is, extends or implements another.
 */
package com.cybenor.blocks.annotations.internal;

public class Util {
	private static final String ANDROID_PACKAGE = "android.";
	
	@SuppressWarnings ( "unchecked" )
	protected static boolean isUserManagedClass( Class< ? > clazz ) {
		Package pack = clazz.getPackage();
		String packageName = pack.getName();
		
		return ( packageName != null && !packageName.startsWith( ANDROID_PACKAGE ) );
	}
	
	protected static boolean isFromType( Class< ? > currentClass, Class< ? > typeToCheck ) {
		// For example, isFromType(Spinner.class, View.class) is true.
		return typeToCheck.isAssignableFrom( currentClass );
	}
}
