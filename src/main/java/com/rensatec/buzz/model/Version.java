package com.rensatec.buzz.model;

import java.util.Arrays;

import javax.annotation.CheckForNull;

/**
 * This class create Version Object that helps to compare 
 * 2 different versions in order to know which one of them is greater
 */
public class Version
implements Comparable<Version> 
{
	/**
	 * Numeric components, most significant first, e.g. "2.10.3" gives {2, 10, 3}. The array passed
	 * in is kept without copying.
	 */
	private int[] versionData;
	
	/**
	 * Constructor: to create Version instance.
	 * @param data The version to create.
	 */
	public Version(int[] data)
	{
		this.versionData = data;
	}
		
	/** 
	 * This method receive a string to create the Version or null
	 * 
	 * @param versionText The version string that we're gonna use to create the Version.
	 * @return The Version instance created, if not the null Version.
	*/
	@CheckForNull
	public static Version parse(String versionText)
	{
		Version newVersion = null;
		if (versionText != null)
		{
			String versionToParse = cleanUpVersionText(versionText);
			if (versionToParse != null)
			{
				// "1.2.3" gives {1, 2, 3}, and "1.2." gives {1, 2} because split drops trailing
				// empty parts. "1..2", an empty string or a component above Integer.MAX_VALUE
				// makes parseInt throw, so null is returned.
				String[] auxVersionArray = versionToParse.split("\\.");
				try 
				{
					int length = auxVersionArray.length;
					int[] auxIntVersionArray = new int[length];
					for (int i = 0; i < length; i++)
					{
						auxIntVersionArray[i] = Integer.parseInt(auxVersionArray[i]);
					}
					newVersion = new Version(auxIntVersionArray);
				} 
				catch (NumberFormatException e) 
				{
					//not a valid version: null is returned
				}				
			}

		}
		
		return  newVersion;
	}

	
	/** 
	 * This method cleans the string and receives an string and return null or a string to create the Version
	 * 
	 * @param versionText The version string to a clean-up
	 * @return The string cleaned
	*/
	@CheckForNull
	private static String cleanUpVersionText(String versionText)
	{
		String versionString  = null;
		if(versionText != null)
		{
			// Digits and dots are kept, spaces are dropped, and the scan stops at the first other
			// character. "2.3.1 beta" gives "2.3.1", "1 2" gives "12", and "v1.2" gives "", which
			// parses to null.
			String auxVersionString = versionText.trim();
			StringBuilder versionBuilder = new StringBuilder();
			int size = auxVersionString.length();
			boolean more = true;
			for (int i = 0; i < size && more; i++)
			{
				char auxChar = auxVersionString.charAt(i);
				if (auxChar == '.' || auxChar == ' ' || Character.isDigit(auxChar))
				{
					if(auxChar != ' ')
					{
						versionBuilder.append(auxChar);
					}//end if		
				}//end if		
				else
				{
					more = false;
				}//end else				
			}//end for
			versionString = versionBuilder.toString();
		
		}//end if
		
		return versionString;
	}//end cleanUpVersionText



	/**
	 * @see java.lang.Object#hashCode()
	 * 
	 * @return The hash code
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from the array contents, matching equals.
		result = prime * result + Arrays.hashCode(versionData);
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 *
	 * @param obj The local-object to compare
	 * @return If both objects are equals
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Version other = (Version) obj;
		// Exact array match, so "1.0" and "1" are not equal here even though compareTo returns 0
		// for them.
		if (!Arrays.equals(versionData, other.versionData))
			return false;
		return true;
	}


	/**
	 * @see Comparable#compareTo(Object)
	 * 
	 * @param version The item to compare.
	 * @return 0 if are equals, 1 if is greater than the Version, -1 if not.
	 */
	@Override
	public int compareTo(Version version) 
	{
		int result = 0;
		if(version != null)
		{
			int [] thisVersion = this.versionData;
			int [] versionParam = version.versionData;

			int thisLength = thisVersion.length;
			int versionLength = versionParam.length;

			if(thisLength < versionLength)
			{
				//is used a temporal arrays to allow the comparison of each element
				int length = versionLength;
				int [] tempThisVersion = new int[length];
				int [] tempVersionParam = versionParam;
					
				for(int i=0 ; i < length; i++)
				{
					if(i < thisLength)
					{
						tempThisVersion[i] = thisVersion[i];
					}//end if
					else
					{
						tempThisVersion[i] = 0;	
					}//end else
				}//end for
					
				//to compare the second array there is nothing to do, its length is the same.
				thisVersion = tempThisVersion;
				versionParam = tempVersionParam;								
					
			}//end if
				
			else if(thisLength > versionLength)
			{
					//is used a temporal arrays to allow the comparison of each element
					int length = thisLength;
					int [] tempThisVersion = thisVersion;
					int [] tempVersionParam = new int[length];
					
					for(int i=0 ; i < length; i++)
					{
						if(i < versionLength)
						{
							tempVersionParam[i] = versionParam[i];
						}//end if
						else
						{
							tempVersionParam[i] = 0;	
						}//end else
					}//end for 
					
					//to compare the first array there is nothing to do, its length is the same.
					thisVersion = tempThisVersion;
					versionParam = tempVersionParam;								
			}//end else if

			int length = thisVersion.length;
			boolean more = true;
			// The first differing component decides, and the result is only ever -1, 0 or 1.
			for(int i = 0; i < length && more; i++)
			{
				if(thisVersion[i] < versionParam[i])
				{
					result = -1;
				}//end if
				else if (thisVersion[i] == versionParam[i])
				{
					result = 0;
				}//end else if
				else
				{
					result = 1;
				}//end else
					
				if(result != 0)
				{
					more=false;
				}//end if
					
			}//end for
				
		}//end if
		else
		{
			// A null argument counts as smaller.
			result = 1;
		}//end else									
		return result;
	}//end compareTo
}//end comparable
