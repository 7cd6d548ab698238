/*
 * Builds the operation that submits a payment for a CantvServicePaymentProcess, choosing between
 * the token variant and the plain one with a flag. It reads the source account, amount, account
 * type, phone number and key from the process and stamps the current month and year. Both variants
 * receive the same argument values in the same order, so the flag only picks the operation class.
 */
package com.rensatec.buzz.modules.service_payments.utils;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.modules.service_payments.operations.BaseCreateCantvPaymentOperation;
import com.rensatec.buzz.modules.service_payments.operations.CreateCantvPaymentOperation;
import com.rensatec.buzz.modules.service_payments.operations.CreateCantvPaymentTokenOperation;
import com.rensatec.buzz.modules.service_payments.processes.CantvServicePaymentProcess;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceCantvPaymentUtils {

	/**
	 * Both branches read their key from process.getSpecialKey(), so the token and non-token
	 * operations get the same key string.
	 */
	public static BaseCreateCantvPaymentOperation getCreatePaymentCantvOperation(ToolBox toolBox, CantvServicePaymentProcess process, boolean isToken) {
		String sourceAccountId = process.getSourceBankAccount().getProductId();
		Double amount = process.getAmount();
		String accountType = process.getSourceBankAccount().getTypeCode().toString();
		// Area code and number are joined with no separator, so "A" and "B" give "AB".
		String phoneNumber = process.getAreaCode()+process.getPhoneNumber();
		// The pattern gives a two-digit month, a dash and a four-digit year, taken from the device
		// clock in its default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-yyyy");
		String date = sdf.format(new Date());
		BaseCreateCantvPaymentOperation operation;
		String otpKey = process.getSpecialKey();

		if (isToken) {
			operation = new CreateCantvPaymentTokenOperation(toolBox, sourceAccountId, phoneNumber, amount, date, accountType, otpKey);
		} else {
			String specialKey = process.getSpecialKey();
			operation = new CreateCantvPaymentOperation(toolBox, sourceAccountId, phoneNumber, amount, date, accountType, specialKey);
		}
		return operation ;
	}
}
