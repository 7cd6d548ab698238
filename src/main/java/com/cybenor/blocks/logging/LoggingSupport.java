/*
 * Contract for reporting caught throwables and text lines under a tag.
 */
package com.cybenor.blocks.logging;

public interface LoggingSupport {
	public void logThrowable( final String tag, final Throwable throwable );
	public void logLine( final String tag, final String line );
}
