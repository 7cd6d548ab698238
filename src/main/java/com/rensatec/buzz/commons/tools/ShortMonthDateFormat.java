package com.rensatec.buzz.commons.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a date as a short month name of at most three letters.
 *
 */
public class ShortMonthDateFormat
{
	/**
	 * "MMMM" yields the full month name, which format cuts down.
	 */
	private static final String MOVEMENTS_MONTH_FORMAT = "MMMM";
	private SimpleDateFormat formatter; 
	
	public ShortMonthDateFormat(Locale locale)
	{
		super();
		formatter = new SimpleDateFormat(MOVEMENTS_MONTH_FORMAT, locale);
	}
	
	public ShortMonthDateFormat()
	{
		super();
		// This shares the Tools.simpleDateFormatMonth instance. SimpleDateFormat is not
		// thread-safe.
		formatter = Tools.simpleDateFormatMonth;
	}	
	
	public String format(Date date)
	{
		String result = null;

		if (date != null)
		{
			result = formatter.format(date);
		}

		// Keep only the last word of the month name, cut to three letters
		if (result != null)
		{
			result = result.trim();
			int pos = result.lastIndexOf(' ');
            
			if (pos >= 0)
			{
				result = result.substring(pos + 1);
			}
			
			pos = result.lastIndexOf("\u2019");
			
			if (pos >= 0)
			{
				result = result.substring(pos + 1);
			}
			
			result = result.trim();
			
			if (result.length() > 3)
			{
				result = result.substring(0, 3); 
			}
		}
		else
		{
			result = ""; 
		}

		return result;
	}
}
