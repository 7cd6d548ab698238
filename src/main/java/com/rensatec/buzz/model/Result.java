/*
 * Describes the outcome of an operation: a ResultCode, an optional list of ResultError entries, a
 * subject and description, optional severity and hide-delay values, and a session-expiration flag.
 * Codes that arrive as text become enum values through resultCodeForString. The errors can be
 * flattened into one string in three ways: pipe-joined codes, pipe-joined descriptions, or
 * newline-joined descriptions led by the result's own description.
 */
package com.rensatec.buzz.model;

import android.text.TextUtils;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class Result {

	/**
	 * resultCodeForString maps a text form to every constant except UNKNOWN, which is the fallback
	 * for text that matches none of them.
	 */
	public enum ResultCode {
		UNKNOWN,
		OK,
		INFO,
		ADVISE,
		NON_EXISTENT,
		WARNING,
		ERROR,
		HIDDEN_ERROR,
		ACCESS_PASSWORD,
		TRANSACTION_PASSWORD,
		OTP,
		LOGIN_CREDENTIALS,
		DEBIT_CARD_ERROR,
        SERVER_SESSION_UNAVAILABLE
	}

	protected ResultCode code;
	protected ArrayList<ResultError> errors;
	protected String subject;
	protected String description;
	/**
	 * Starts false in both full constructors, and only setSessionExpiration switches it on;
	 * nothing turns it back off.
	 */
	protected boolean sessionExpiration;
	/**
	 * This and timeBeforeHiding are filled only by the six-argument constructor and stay null when
	 * any other constructor is used.
	 */
	protected Integer severityLevel;
	protected Integer timeBeforeHiding;

	public Result(ResultCode code) {
		this(code, null, null, null);
	}

	public Result(String description) {
		// A result built from text alone is always an ERROR, with no errors list and no subject.
		this(ResultCode.ERROR, null, null, description);
	}

	public Result(ResultCode code, ArrayList<ResultError> errors, String subject, String description) {
		// A null code is replaced by UNKNOWN, so getCode never returns null.
		this.code = code != null ? code : ResultCode.UNKNOWN;
		// The list is kept by reference, so later changes the caller makes to it show up in this
		// result's getters.
		this.errors = errors;
		this.subject = subject;
		this.description = description;
		this.sessionExpiration = false;
	}

	public Result(ResultCode code, ArrayList<ResultError> errors, String subject, String description, Integer serverity_level, Integer time_before_hiding) {
		this.code = code != null ? code : ResultCode.UNKNOWN;
		this.errors = errors;
		this.subject = subject;
		this.description = description;
		this.sessionExpiration = false;
		this.severityLevel = serverity_level;
		this.timeBeforeHiding = time_before_hiding;
	}

	public ResultCode getCode() {
		return this.code;
	}

	@CheckForNull
	public ArrayList<ResultError> getErrors() {
		return this.errors;
	}

	@CheckForNull
	public String getErrorsCodesAsPipeSeparatedString() {
		StringBuilder stringBuilder = new StringBuilder();
		if (this.errors != null) {
			int errorsCount = this.errors.size();
			for (int ii=0; ii<errorsCount; ii++) {
				ResultError resultError = this.errors.get(ii);
				if (resultError != null) {
					String errorCode = resultError.getCode();
					if (!TextUtils.isEmpty(errorCode)) {
						// Checking the builder length keeps a pipe from starting the output when
						// earlier entries were skipped.
						if (stringBuilder.length() > 0) {
							stringBuilder.append("|");
						}
						stringBuilder.append(resultError.getCode());
					}
				}
			}
		}
		return stringBuilder.toString();
	}

	@CheckForNull
	public String getErrorDescriptionssAsPipeSeparatedString() {
		StringBuilder stringBuilder = new StringBuilder();
		if (this.errors != null) {
			int errorsCount = this.errors.size();
			for (int ii=0; ii<errorsCount; ii++) {
				ResultError resultError = this.errors.get(ii);
				if (resultError != null) {
					String errorDescription = resultError.getDescription();
					if (!TextUtils.isEmpty(errorDescription)) {
						if (stringBuilder.length() > 0) {
							stringBuilder.append("|");
						}
						stringBuilder.append(resultError.getDescription());
					}
				}
			}
		}
		return stringBuilder.toString();
	}

	@CheckForNull
	public String getSubject() {
		return this.subject;
	}

	@CheckForNull
	public String getDescription() {
		return this.description;
	}

	@CheckForNull
	public Integer getSeverityLevel() { return this.severityLevel; }

	@CheckForNull
	public Integer getTimeBeforeHiding() { return this.timeBeforeHiding; }

	/**
	 * Joins the result description and every non-empty error description with newlines, so
	 * description "Failed" with errors "A", "" and "B" gives "Failed\nA\nB". If the description is
	 * empty, the first error text starts the string with no newline before it.
	 */
	public String getErrorDescription() {
		StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(this.description)) {
            sb.append(this.description);
        }
		if (this.errors != null) {
			int errorsCount = this.errors.size();
			for (int ii=0; ii<errorsCount; ii++) {
				ResultError error = this.errors.get(ii);
				String errorDescription = (error!=null) ? error.getDescription() : null;
				if (!TextUtils.isEmpty(errorDescription)) {
					if (sb.length() > 0) {
						sb.append('\n');
					}
					sb.append(errorDescription);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Matching ignores case, so "OTP" and "otp" both give OTP. Null or unknown text fails every
	 * test and leaves UNKNOWN, and because equalsIgnoreCase is called on the literal, a null
	 * argument just fails each comparison.
	 */
	public static ResultCode resultCodeForString(String codeString) {
		ResultCode result = ResultCode.UNKNOWN;
		if ("ok".equalsIgnoreCase(codeString)) {
			result = ResultCode.OK;
		}
		else if ("advise".equalsIgnoreCase(codeString)) {
			result = ResultCode.ADVISE;
		}
		else if ("info".equalsIgnoreCase(codeString)) {
			result = ResultCode.INFO;
		}
		else if ("nonexistent".equalsIgnoreCase(codeString)) {
			result = ResultCode.NON_EXISTENT;
		}
		else if ("warning".equalsIgnoreCase(codeString)) {
			result = ResultCode.WARNING;
		}
		else if ("error".equalsIgnoreCase(codeString)) {
			result = ResultCode.ERROR;
		}
		else if ("hiddenError".equalsIgnoreCase(codeString)) {
			result = ResultCode.HIDDEN_ERROR;
		}
		else if ("accessPassword".equalsIgnoreCase(codeString)) {
			result = ResultCode.ACCESS_PASSWORD;
		}
		else if ("transactionPassword".equalsIgnoreCase(codeString)) {
			result = ResultCode.TRANSACTION_PASSWORD;
		}
		else if ("otp".equalsIgnoreCase(codeString)) {
			result = ResultCode.OTP;
		}
		else if ("login".equalsIgnoreCase(codeString)) {
			result = ResultCode.LOGIN_CREDENTIALS;
		}
		else if ("debit_card_error".equalsIgnoreCase(codeString)) {
			result = ResultCode.DEBIT_CARD_ERROR;
		}
        else if ("server_session_unavailable".equalsIgnoreCase(codeString)) {
            result = ResultCode.SERVER_SESSION_UNAVAILABLE;
        }

		return result;
	}

	public boolean isSessionExpiration() {
		return sessionExpiration;
	}

	/**
	 * This is a one-way switch; there is no method that resets the flag.
	 */
	public void setSessionExpiration() {
		this.sessionExpiration = true;
	}

}
