package com.rensatec.sl.ar.android.sslpinning.result;

/**
 * Result of a pinning check: a level, a code, a message and the exception behind it, if any.
 * Checks are chained with {@link #supersede(CheckResult)}, which keeps the most severe result.
 */
public class CheckResult {

	private ResultLevel level;
	private int code;
	private String message;
	private Throwable innerCause;

	public CheckResult(ResultLevel level, int code, String message) {
		this(level, code, message, null);
	}

	public CheckResult(ResultLevel level, int code, String message, Throwable innerCause) {
		this.level = level;
		this.code = code;
		this.message = message;
		this.innerCause = innerCause;
	}

	/**
	 * @return A new successful result
	 */
	public static CheckResult OK() {
		return new CheckResult(ResultLevel.OK, 0, "OK");
	}

	/**
	 * Takes the other result's contents when it is more severe than this one; on equal severity
	 * this result stays.
	 */
	public void supersede(CheckResult other) {
		if (other != null && other.level.compareTo(level) > 0) {
			level = other.level;
			code = other.code;
			message = other.message;
			innerCause = other.innerCause;
		}
	}

	public boolean isSuccess() {
		return level == ResultLevel.OK;
	}

	public boolean isFailed() {
		return level == ResultLevel.FAILED;
	}

	public Throwable getInnerCause() {
		return innerCause;
	}

	@Override
	public String toString() {
		return level + " [" + code + "]: " + message;
	}
}
