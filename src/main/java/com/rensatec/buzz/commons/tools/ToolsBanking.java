package com.rensatec.buzz.commons.tools;

import android.text.TextUtils;

/**
 * Utility class which includes several functions related to accounts management.
 *
 * The CCC (Código Cuenta Cliente - Customer Account Code) is a 20 digits string with the following structure:
 * - 4 digits bank.
 * - 4 digits bank office.
 * - 2 control digits.
 * - 10 digits account.
 *
 * The rules for calculating control digits are:
 * - First control digit is to validate bank code and office code.
 * - Second control digit is to validate account number.
 *
 * The IBAN (International Bank Account Number) is a string that may or may not have spaces.
 * The first 2 characters are an alphabetic string that identifies the country. The IBAN for Spain has the following structure:
 * - 2 characters for the country: ES.
 * - 2 digits for IBAN control digits.
 * - 20 digits for the account number (same as CCC). Those 20 digits identifies the bank, the bank office, control digits and account number.
 */
public class ToolsBanking {
	private static final String TAG = "ToolsBanking";



	/**
	 * Obtains an account number from an input account number that may be in CCC or IBAN format.
	 *
	 * Account number format may vary depending on the way it was entered by the user.
	 * Accounts may have initial and/or final spaces, letters and spaces in between digits.
	 *
	 * @param anAccountNumber the account number with whatever format.
	 * @return a string with only the digits of the provided account number, or null if it was empty.
	 */
	public static String obtainIbanAccountFromInputAccountNumber(final String anAccountNumber) {
		String result = null;

		if (!TextUtils.isEmpty(anAccountNumber)) {
			// Only digits survive the CCC cleanup, so the letters of a country prefix are dropped:
			// "ES12 3456" gives "123456".
			result = cccAccountNumberCleanup(anAccountNumber);
		}

		return result;
	}



	/**
	 * Checks that the account number format is valid for IBAN format.
	 *
	 * Currently it only validates the IBAN control digits.
	 *
	 * @param anAccountNumber the account number.
	 * @return true if the number is valid. Otherwise false.
	 */
	public static boolean isValidIbanAccountNumber(final String anAccountNumber) {
		boolean result = false;

		if (anAccountNumber != null) {
			final String ibanCleanAccountNumber = ibanAccountNumberCleanup(anAccountNumber);
			// The first two cleaned characters must be letters; the length and control digit
			// checks follow in checkIbanControlDigits.
			if (ibanCleanAccountNumber != null && ibanCleanAccountNumber.length() >= 2) {
				final char first = ibanCleanAccountNumber.charAt(0);
				final char second = ibanCleanAccountNumber.charAt(1);

				if (Character.isLetter(first) && (Character.isLetter(second))) {
					result = checkIbanControlDigits(ibanCleanAccountNumber);
				}
			}
		}

		return result;
	}



	/**
	 * Remove unwanted characters for an IBAN account number.
	 * Only letters and digits are kept, but they are also transformed to uppercase if needed.
	 *
	 * @param anAccountNumber the account number that can also have spaces and other non valid characters.
	 * @return only numbers and letters which can be part of an IBAN account and only in uppercase.
	 */
	public static String ibanAccountNumberCleanup(final String anAccountNumber) {
		String result = null;

		if (anAccountNumber != null) {
			final StringBuilder sb = new StringBuilder();
			final int arrayLength = anAccountNumber.length();

			for (int index = 0; index < arrayLength; index++) {
				final char character = anAccountNumber.charAt(index);
				// Character.isDigit and isLetter also accept non-ASCII digits and letters.
				if (Character.isDigit(character)) {
					sb.append(character);
				} else if (Character.isLetter(character)) {
					sb.append(Character.toUpperCase(character));
				}
			}
			result = sb.toString();
		}

		return result;
	}



	/**
	 * Maps the account number to a string that will be used in an IBAN format.
	 * The cleaned account number is split in blocks of 4 characters separated by spaces,
	 * like «ES00 XXXX XXXX XXXX XXXX XXXX».
	 *
	 * @param anAccountNumber the account number from which the iban account is to be generated.
	 * @return an iban account formatted following the rules for IBAN format.
	 */
	public static String formatIbanAccountNumber(final String anAccountNumber) {
		final StringBuilder sb = new StringBuilder();

		if (anAccountNumber != null) {
			final String ibanCleanAccountNumber = ibanAccountNumberCleanup(anAccountNumber);
			// ibanAccountNumberCleanup returns non-null for non-null input, so length() is safe
			// here. Null input yields "".
			final int arrayLength = ibanCleanAccountNumber.length();

			for (int index = 0; index < arrayLength; index++) {
				final char character = ibanCleanAccountNumber.charAt(index);

				// A space goes before characters 4, 8, 12 and so on: "es123456" becomes "ES12
				// 3456".
				if (index > 0 && (index % 4) == 0) {
					// Append a space before one block of 4 characters
					sb.append(' ');
				}

				if (Character.isLetter(character)) {
					sb.append(Character.toUpperCase(character));
				} else {
					sb.append(character);
				}
			}
		}

		return sb.toString();
	}



	/**
	 * Builds a spanish IBAN account number from a CCC account number.
	 *
	 * @param anAccountNumber string with the CCC account number.
	 * @return string with the account number in IBAN format.
	 */
	@SuppressWarnings("UnusedDeclaration")
	private static String obtainIbanAccountNumberFromCccAccountNumber(final String anAccountNumber) {

		final StringBuilder sb = new StringBuilder();
		if (anAccountNumber != null) {
			final String cccCleanAccountNumber = cccAccountNumberCleanup(anAccountNumber);

			sb.append("ES");
			sb.append(calculateIbanControlDigits(cccCleanAccountNumber, "ES"));
			sb.append(cccCleanAccountNumber);
		}
		return sb.toString();
	}



	/**
	 * Calculates IBAN control digits and checks that they match their expected values.
	 *
	 * @param ibanAccountNumber the account number to check, from which its control digits should be extracted and checked.
	 * @return true if the IBAN account number control digits are valid following the IBAN directions; otherwise returns false.
	 */
	private static boolean checkIbanControlDigits(final String ibanAccountNumber) {
		boolean result = false;
		final String ibanCleanAccountNumber = ibanAccountNumberCleanup(ibanAccountNumber);

		// At least one character must follow the two-letter country code and the two control
		// digits.
		if (ibanCleanAccountNumber != null && ibanCleanAccountNumber.length() > 4) {
			final String countryCode = ibanCleanAccountNumber.substring(0, 2);
			// Moves the country code and control digits after the account digits. The stored
			// control digits are replaced by "00" during the calculation.
			final String bbanAccountNumber = ibanCleanAccountNumber.substring(4);
			final String extractedIbanControlDigits = ibanCleanAccountNumber.substring(2, 4);
			final String calculatedIbanControlDigis = calculateIbanControlDigits(bbanAccountNumber, countryCode);
			result = extractedIbanControlDigits.equals(calculatedIbanControlDigis);
		}

		return result;
	}



	/**
	 * Calculates the IBAN control digits: the BBAN code is followed by the country code
	 * and the empty control digits value (00), converted to digits, and its modulus 97
	 * is subtracted from 98.
	 *
	 * @param bbanAccountNumber the BBAN code to be processed.
	 * @param countryCode the country code associated to the account number.
	 * @return returns the calculated control digits passed as a String value.
	 */
	private static String calculateIbanControlDigits(final String bbanAccountNumber, final String countryCode) {

		String controlDigits = null;

		if (bbanAccountNumber != null && countryCode != null) {
			final StringBuilder sb = new StringBuilder();
			sb.append(bbanAccountNumber);
			sb.append(countryCode);
			// "00" stands in for the control digits being calculated. With BBAN "123" and "ES",
			// "123ES00" becomes "123142800".
			sb.append("00");

			final String fullBbanAccountNumber = sb.toString();
			final long mod = calculateModulus(getNumericBbanAccountNumber(fullBbanAccountNumber), 97);
			sb.setLength(0);

			// The remainder is between 0 and 96, so the control value is between 2 and 98. In the
			// example, 123142800 mod 97 is 39, giving 98 - 39 = 59.
			final int controlValue = (int) (98 - mod);
			// Pads to two digits so the result compares equal to the two characters extracted from
			// an IBAN, for example "07".
			if (controlValue < 10) {
				sb.append('0');
			}
			sb.append(controlValue);
			controlDigits = sb.toString();
		}

		return controlDigits;
	}



	/**
	 * Iterates the <code>bbanAccountNumber</code> field transforming letters to
	 * numeric values (A = 10, B = 11, ...) and returns a string containing all of these digits.
	 *
	 * @param bbanAccountNumber the code to be processed.
	 * @return returns the digits value from the provided code.
	 */
	private static String getNumericBbanAccountNumber(final String bbanAccountNumber) {

		final StringBuilder sb = new StringBuilder();
		if (bbanAccountNumber != null) {
			final int arrayLength = bbanAccountNumber.length();
			final int baseCode = 65 /* A */;
			for (int index = 0; index < arrayLength; index++) {
				char character = bbanAccountNumber.charAt(index);
				if (Character.isLetter(character)) {
					character = Character.toUpperCase(character);
					int characterCode = character;
					// A maps to 10 and Z to 35, so E becomes "14" and S becomes "28". Every letter
					// expands to two digits.
					final int characterNumber = characterCode - baseCode + 10;
					sb.append(characterNumber);
				} else {
					sb.append(character);
				}
			}
		}

		return sb.toString();
	}



	/**
	 * Calculates modulo for big numbers that are represented as a string of digits.
	 * The number is split into pieces of 5 digits to performs the modulo by the specified parameter.
	 *
	 * @param bigNumber the big number.
	 * @param modParam the modulo value.
	 * @return the remainder after modulo calculation.
	 */
	private static long calculateModulus(final String bigNumber, final int modParam) {
		long result = 0;

		if (bigNumber != null) {
			final int bigNumberLength = bigNumber.length();
			int offset = 0;
			// The remainder is below 97, so at most 2 prefixed digits plus a 5-digit block fit
			// easily in a long.
			int blockLen = 5;
			int remainingLen = bigNumberLength;
			try {
				final StringBuilder sb = new StringBuilder();
				while (remainingLen > 0) {
					if (blockLen > remainingLen) {
						blockLen = remainingLen;
					}

					// The next operations are to create a string number that concatenates previous result and next block
					String digitString = bigNumber.substring(offset, offset + blockLen);
					// When the remainder is 0, prefixing it would not change the value, so only
					// the next block is parsed.
					if (result > 0) {
						sb.setLength(0);
						sb.append(result);
						sb.append(digitString);
						digitString = sb.toString();
					}

					// For "123142800", "12314" leaves 92, and then "922800" leaves 39.
					final long dividend = Long.parseLong(digitString);
					result = dividend % modParam;
					remainingLen -= blockLen;
					offset += blockLen;
				}
			} catch (NumberFormatException e) {
				Tools.logThrowable(TAG, e);
			}
		}

		return result;
	}



	/**
	 * Validates that a CCC account number is valid by checking its format and control digits.
	 * @param anAccountNumber the account number, which may contain non digit characters.
	 * @return true if the account number has 20 digits and valid control digits; otherwise false.
	 */
	@SuppressWarnings({"SimplifiableIfStatement", "ConstantConditions"})
	public static boolean isValidCccAccountNumber(final String anAccountNumber) {
		if (anAccountNumber == null || anAccountNumber.length() == 0) {
			return false;
		}

		final String anAccountNumberClean = cccAccountNumberCleanup(anAccountNumber);
		// Exactly 20 digits must remain after non-digits are removed. Positions 0-3 are the bank,
		// 4-7 the office, 8-9 the control digits and 10-19 the account.
		if (anAccountNumberClean.length() != 20) {
			return false;
		}

		final String accountNumber = anAccountNumberClean.substring(10, 20);
		final String bankNumber = anAccountNumberClean.substring(0, 4);
		final String officeNumber = anAccountNumberClean.substring(4, 8);
		final String controlNumber = anAccountNumberClean.substring(8, 10);

		return isValidCccAccountNumber(accountNumber, bankNumber, officeNumber, controlNumber);
	}



	/**
	 * Validates that a CCC account number is valid by checking its format and control digits.
	 *
	 * - Format check: Check that bank, bank office, account and control numbers are not empty. Shorter numbers are filled with leading zeros.
	 *
	 * - Control digits:
	 *
	 * The first control digit is calculated based on bank code and bank office code digits and weights.
	 * To validate, do a sum for each of bank number digits multiplied by its weight and for office
	 * number base on its own weights (see {@link #calculateCccAccountNumberControlDigit(int)}). Its 2 sums are added and used to calculate
	 * the first expected control digit, which next will be compared with the extracted first control
	 * digit of the current account.
	 *
	 * The second control digit is calculated based on account number digits and weights.
	 * Its process is the same than the first one but using the account number digits and its weights.
	 * Once the account digit has been calculated it must be matched with the extracted second control
	 * digit of the current account.
	 *
	 * @param accountNumber the account number.
	 * @param bankNumber the bank number.
	 * @param officeNumber the bank office number.
	 * @param controlNumber the control digit number.
	 * @return true if the CCC account number match with the control digits; otherwise returns false.
	 */
	@SuppressWarnings({"ConstantConditions", "BooleanMethodIsAlwaysInverted"})
	public static boolean isValidCccAccountNumber(
			final String accountNumber, final String bankNumber,
			final String officeNumber, final String controlNumber) {

		boolean result = false;

		String anAccountNumber = "";
		if (accountNumber != null) {
			anAccountNumber = accountNumber.trim();
		}

		String aBankNumber = "";
		if (bankNumber != null) {
			aBankNumber = bankNumber.trim();
		}

		String aOfficeNumber = "";
		if (officeNumber != null) {
			aOfficeNumber = officeNumber.trim();
		}

		String aControlNumber = "";
		if (controlNumber != null) {
			aControlNumber = controlNumber.trim();
		}

		// Null parts count as empty, and any empty part makes the result false. Parts shorter than
		// their fixed size are padded with leading zeros.
		if (aBankNumber.length() > 0 && aOfficeNumber.length() > 0 &&
				anAccountNumber.length() > 0 && aControlNumber.length() > 0) {

			final int[] officeWeights = new int[]{9, 7, 3, 6};
			final int[] bankDigits = new int[4];
			final int[] officeDigits = new int[4];
			final int[] accountDigits = new int[10];
			final int[] controlDigits = new int[2];

			// Each part has a fixed number of digits
			fillFromString(aBankNumber, bankDigits, 4);
			fillFromString(aOfficeNumber, officeDigits, 4);
			fillFromString(anAccountNumber, accountDigits, 10);
			fillFromString(aControlNumber, controlDigits, 2);

			// Bank and office use their own weight tables. Their sums are added before the first
			// control digit is derived from the total.
			final int bankWeight = calculateWeight(bankDigits, new int[]{4, 8, 5, 10});
			final int officeWeight = calculateWeight(officeDigits, officeWeights);
			final int accountWeight = calculateWeight(accountDigits, new int[]{1, 2, 4, 8, 5, 10, 9, 7, 3, 6});

			final int calculatedControlDigit0 = calculateCccAccountNumberControlDigit(bankWeight + officeWeight);
			final int calculatedControlDigit1 = calculateCccAccountNumberControlDigit(accountWeight);
			final int controlDigit0 = controlDigits[0];
			final int controlDigit1 = controlDigits[1];

			// The first control digit checks bank and office, and the second checks the account
			// digits.
			if (controlDigit0 == calculatedControlDigit0 && controlDigit1 == calculatedControlDigit1) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}



	/**
	 * Remove unwanted characters for a "CCC" account number.
	 *
	 * @param anAccountNumber the account number that can also have spaces and other non valid characters.
	 * @return only valid numbers which can be part of a "CCC" account.
	 */
	public static String cccAccountNumberCleanup(final String anAccountNumber) {
		String result = null;

		if (anAccountNumber != null) {
			final StringBuilder sb = new StringBuilder();
			final int arrayLength = anAccountNumber.length();

			for (int index = 0; index < arrayLength; index++) {
				final char character = anAccountNumber.charAt(index);
				// Character.isDigit also accepts non-ASCII digits.
				if (Character.isDigit(character)) {
					sb.append(character);
				}
			}
			result = sb.toString();
		}

		return result;
	}



	/**
	 * Maps the account number to a string that will be used as an "CCC" format.
	 * It will only support CCC numbers with structure "AAAABBBBXXNNNNNNNNNN", where
	 * AAAA is the bank code, BBBB is the bank office code, XX are the control digits
	 * and NNNNNNNNNN are the users account number digits. The new string created will be like:
	 * "AAAA-BBBB-XX-NNNNNNNNNN". If the account number format does not match the expected
	 * the same string will be returned.
	 *
	 * @param anAccountNumber the account number, which may contain non digit characters.
	 * @return the formatted account number, or an empty string if it was null.
	 */
	@SuppressWarnings("StringBufferMayBeStringBuilder")
	public static String formatCccAccountNumber(final String anAccountNumber) {
		final StringBuilder sb = new StringBuilder();

		if (anAccountNumber != null) {
			final String cccCleanAccountNumber = cccAccountNumberCleanup(anAccountNumber);

			// Anything other than 20 digits returns the original input unchanged, including its
			// non-digit characters.
			if (cccCleanAccountNumber.length() == 20) {
				final String accountNumber = cccCleanAccountNumber.substring(10, 20);
				final String bankNumber = cccCleanAccountNumber.substring(0, 4);
				final String officeNumber = cccCleanAccountNumber.substring(4, 8);
				final String controlNumber = cccCleanAccountNumber.substring(8, 10);

				sb.append(bankNumber);
				sb.append('-');
				sb.append(officeNumber);
				sb.append('-');
				sb.append(controlNumber);
				sb.append('-');
				sb.append(accountNumber);
			} else {
				sb.append(anAccountNumber);
			}
		}

		return sb.toString();
	}



	/**
	 * Calculates a control digit as 11 minus the remainder of dividing <code>aValue</code> by 11.
	 * A remainder of 0 gives a control digit of 0 and a remainder of 1 gives a control digit of 1.
	 *
	 * @param aValue value to be used to calculate control digits.
	 * @return the calculated control digit.
	 */
	@SuppressWarnings({"BooleanExpressionComplexity", "UnnecessaryLocalVariable"})
	private static int calculateCccAccountNumberControlDigit(final int aValue) {
		// Sums are non-negative here, so mod is 0 to 10. A sum of 30 leaves 8, giving 3; a sum of
		// 23 leaves 1, giving 1; a sum of 22 leaves 0, giving 0.
		final int mod = aValue % 11;
		return 11 - ((mod == 0) ? 11 : ((mod == 1) ? 10 : mod));
	}



	/**
	 * Fills an integer array with the digits of a string, padding with leading zeros up to the given size.
	 *
	 * @param aString string representation of numeric data to be mapped.
	 * @param anArray integer array which will contain numeric data.
	 * @param aSize the number of digits to fill.
	 */
	private static void fillFromString(final String aString, final int[] anArray, final int aSize) {

		if (aString != null) {
			final int aLength = aString.length();
			String digit;
			// "123" with size 4 fills [0,1,2,3]. A longer string gives a negative difSize, so only
			// its last aSize characters are used: "12345" fills [2,3,4,5].
			final int difSize = aSize - aLength;

			for (int index = 0; index < aSize; index++) {
				if (index < difSize) {
					anArray[index] = 0;
				} else {
					digit = aString.substring(index - difSize, index - difSize + 1);
					try {
						anArray[index] = Integer.parseInt(digit);
					} catch (NumberFormatException e) {
						Tools.logThrowable(TAG, e);
					}
				}
			}
		}
	}



	/**
	 * Using 2 integer array calculates the sum-product of each value from first array with each value from second array.
	 * Both array must have the same size.
	 *
	 * @param aDigitsArray first array which contain digits to sum. Count of elements must match <code>aWeightsArray</code>.
	 * @param aWeightsArray second array which contain digits to sum.
	 * @return returns the weight calculated.
	 */
	private static int calculateWeight(final int[] aDigitsArray, final int[] aWeightsArray) {
		int result = 0;
		int digit, weight;
		// The loop follows the digits array, so the weights array must be at least as long.
		final int size = aDigitsArray.length;

		for (int index = 0; index < size; index++) {
			digit = aDigitsArray[index];
			weight = aWeightsArray[index];
			result += (digit * weight);
		}

		return result;
	}

}
