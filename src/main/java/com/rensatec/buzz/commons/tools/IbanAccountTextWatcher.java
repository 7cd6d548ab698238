/*
 * Reformats an IBAN input field while the user edits it. beforeTextChanged saves the old text,
 * onTextChanged decides the new text, and afterTextChanged swaps it into the field under a flag
 * that keeps the replacement's own callbacks from running the logic again.
 */
package com.rensatec.buzz.commons.tools;

import android.text.Editable;
import android.text.TextWatcher;

public class IbanAccountTextWatcher implements TextWatcher {
	
	private String previousText = null;
	private String nextText = null;
	/**
	 * True only during the replace in afterTextChanged, so callbacks it triggers leave the saved
	 * state alone.
	 */
	private boolean isPerformingTextReplacement = false;
	
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		if (!isPerformingTextReplacement) {
			previousText = sequence != null ? sequence.toString() : null;
		}
	}
	
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		if (!isPerformingTextReplacement) {
			// Cleared on each change, so an unchanged text leaves afterTextChanged with nothing to
			// do.
			nextText = null;
			String input = sequence != null ? sequence.toString() : null;
			if (input != null) {
				// Avoid performing any action if there aren't any changes
				if (previousText == null || previousText.equals(input) == false) {
					// On a deletion count is 0, the span is empty and has no separator, so
					// deletions are reformatted too.
					String insertion = input.substring(start, (start + count));
					int separatorIndex = insertion.indexOf(' ');
					if (separatorIndex == -1) {
						separatorIndex = insertion.indexOf('-');
					}
					// Typed or pasted text containing a space or hyphen, such as "ES12 3456", is
					// kept as entered instead of formatted.
					boolean isInsertingText = separatorIndex == -1 ? true : false;
					if (isInsertingText == true) {
						input = ToolsBanking.formatIbanAccountNumber(input);
					}
					nextText = input;
				}
			}
		}
	}
	
	public void afterTextChanged(Editable editable) {
		if (!isPerformingTextReplacement && nextText != null) {
			if (editable != null) {
				String actualText = editable.toString();
				int actualSize = actualText != null ? actualText.length() : 0;
				// Guard against re-entering the watcher while replacing the text
				isPerformingTextReplacement = true;
				try {
					// The whole text is replaced, not only the changed span.
					editable.replace(0, actualSize, nextText);
				} finally {
					isPerformingTextReplacement = false;
				}
				Tools.logLine(this, "afterTextChanged: text (replaced) = " + editable);
			}
		}
	}
	
}
