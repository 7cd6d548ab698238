/*
 * Turns bracketed tags such as [lnk02]...[/lnk02] into HTML font markup; each TAG constant holds
 * its name and both replacements, and replaceTags applies the given tags in order, each over the
 * previous result.
 */
package com.rensatec.buzz.commons.tools;

import android.text.TextUtils;

public class TagReplacer {

	public enum TAG {
		LNK02("lnk02", "<font color='#006EC1'><b>", "</b></font>");

		private String tagName;
		private String openingReplacement;
		private String closingReplacement;



		private TAG(String tagName, String openingReplacement, String closingReplacement) {
			this.tagName = tagName;
			this.openingReplacement = openingReplacement;
			this.closingReplacement = closingReplacement;
		}



		public String getTagName() {
			return tagName;
		}



		public String getOpeningReplacement() {
			return openingReplacement;
		}



		public String getClosingReplacement() {
			return closingReplacement;
		}
	}



	public static String replaceTags(String string) {
		return replaceTags(string, TAG.values());
	}



	/**
	 * A null array returns the input unchanged.
	 */
	public static String replaceTags(String string, TAG[] tagArray) {
		if (tagArray != null) {
			for (TAG tag : tagArray) {
				string = replaceTag(string, tag);
			}
		}
		return string;
	}



	private static String replaceTag(String string, TAG tag) {
		// Null or empty strings skip replacement; every literal occurrence is replaced, so
		// unpaired opening or closing tags are still swapped.
		if (!TextUtils.isEmpty(string)) {
			string = string.replace("[" + tag.getTagName() + "]", tag.getOpeningReplacement());
			string = string.replace("[/" + tag.getTagName() + "]", tag.getClosingReplacement());
		}
		return string;
	}

}
