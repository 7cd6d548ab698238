package com.rensatec.buzz.model;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * 
 * UrlList model class represents a list of UrlModules with urls
 * Inside this list we get properties list assigned by its containing module.
 * UrlList provides access to properties within its own info.
 * 
 */
public class UrlList
{
	/** The internal list */
	protected ArrayList<ModuleUrlList> list;
	
	/**
	 * Constructor
	 */
	public UrlList(ArrayList<ModuleUrlList> list)
	{
		// Keeps the given list itself without copying it. A null list throws at the first lookup
		// with non-null arguments.
		this.list = list;
	}

	/**
	 * Returns a list of urls associated to a given  module <br/>
	 * And a concrete id
	 * 
	 * @param moduleName Module identifier <br/>
	 * @param id to retrieve only and only a concrete module info <br/>
	 * 
	 * @return List of urls associated to a given ID<br/>
	 * returns null if the module doesn't exists or if the id doesn't contain information.<br/>
	 * returns null if moduleName is null <br/>
	 * returns null if id is null <br/>
	 */
	@CheckForNull
	public ArrayList<ModuleUrl> getUrlsFromIdentifier(String moduleName, String id)
	{
		ArrayList<ModuleUrl> list = null;
		int listElements = 0;
		ModuleUrlList moduleUrlList = null;

		//validate not null parameters and initial values
		if ( moduleName != null && id != null )
		{
			listElements = this.list.size();
		}//end if
		else
			return list;

		// The loop stops only once a lookup returns a list. If a matching module yields null,
		// later modules with the same name are still tried.
		for(int i = 0; i < listElements && list == null; i++)
		{
			moduleUrlList = this.list.get(i);
			// Module names match without regard to case. Null entries are skipped.
			if ( moduleUrlList != null && moduleName.equalsIgnoreCase(moduleUrlList.getModule()))
			{
				list = moduleUrlList.getUrlsFromIdentifier(id);
			}//end if
		}//end for

		return list;
	}//end getUrlsFromIdentifier
}//end UrlList
