package com.rensatec.buzz.commons.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class ToolsLocalization {

	/**
	 * Gets the configuration language from the app resources.
	 *
	 * @param context the context needed to access app resources.
	 * @return the lowercase language code (i.e: "en", "es",...)
	 */
	@SuppressWarnings("WeakerAccess")
	public static String getResourcesConfiguracionLanguage(Context context) {
		// A null context, or a configuration without a locale, returns null.
		String result = null;
		if (context != null) {
			final Resources res = context.getResources();
			final Configuration conf = res.getConfiguration();
			final Locale locale = conf.locale;

			if (locale != null) {
				// Lowercasing uses a fixed comparison locale rather than the default one, which
				// this class itself may change.
				result = locale.getLanguage().toLowerCase(Tools.getStringCaseComparisonLocale());
			}
		}

		return result;
	}



	/**
	 * Sets the app configuration language to the specified one.
	 *
	 * @param context the context needed to access app resources
	 * @param language the language string that contains 2 characters (i.e: "en", "es",...)
	 */
	@SuppressWarnings("WeakerAccess")
	public static void setResourcesConfiguracionLanguage(final Context context, final String language) {
		if (context != null) {
			// new Locale throws NullPointerException for a null language.
			final Locale locale = new Locale(language);
			final Configuration config = new Configuration();
			config.locale = locale;
			// Changes the process-wide default locale, so it also affects formatting that does not
			// use these Resources.
			Locale.setDefault(locale);

			final Context applicationContext = context.getApplicationContext();
			if (applicationContext != null) {
				final Resources r = applicationContext.getResources();
				if (r != null) {
					// Updates the application context's Resources, with display metrics taken from
					// the given context.
					r.updateConfiguration(config, context.getResources().getDisplayMetrics());
				}
			}
		}
	}



	/**
	 * Checks both app configuration language and the language passed as parameter
	 * and updates the app configuration language if they differ.
	 *
	 * @param context the context needed to access app resources
	 * @param currentSelectedLang the language string that contains 2 characters (i.e: "en", "es",...)
	 * that we need to check to see if current app configuration language is different and has to be
	 * updated.
	 */
	@SuppressWarnings("WeakerAccess")
	public static void updateConfigurationLanguageIfNeeded(final Context context, final String currentSelectedLang) {
		if (context != null) {
			final Resources res = context.getResources();
			if (res != null) {
				final Configuration configuration = res.getConfiguration();
				if (configuration != null) {
					final Locale locale = configuration.locale;
					if (locale != null) {
						final String language = locale.getLanguage();
						// The configuration is only rewritten when the codes differ, so repeated
						// calls with the current language do nothing.
						if (!language.equals(currentSelectedLang)) {
							ToolsLocalization.setResourcesConfiguracionLanguage(context, currentSelectedLang);
						}
					}
				}
			}
		}
	}

}
