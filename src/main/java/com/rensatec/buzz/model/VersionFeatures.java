package com.rensatec.buzz.model;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * This class represents a collection of features associated with a version of
 * the application.
 * 
 */
public class VersionFeatures {

	/** A version Name */
	private String versionName;

	/** The date of the release */
	private Date versionDate;

	/** The features added in that release */
	private ArrayList<String> features;

	/**
	 * Creates and initializes a VersionFeatures object containing the given
	 * information.
	 * 
	 * @param versionName
	 *            Name of the version
	 * @param releaseDate
	 *            Date of the version
	 * @param versionFeatures
	 *            The version features list
	 */
	public VersionFeatures(String versionName, Date releaseDate,
			ArrayList<String> versionFeatures) 
	{
		// The features list is kept as given, without copying.
		super();
		this.versionName = versionName;
		this.versionDate = releaseDate;
		this.features = versionFeatures;
	}

	/**
	 * Returns the version name
	 * 
	 * @return The version name
	 */
	@CheckForNull
	public String getVersionName() {
		return this.versionName;
	}

	/**
	 * Returns the version date
	 * 
	 * @return The version date
	 */
	@CheckForNull
	public Date getVersionDate() {
		return this.versionDate;
	}

	/**
	 * Returns the version features
	 * 
	 * @return The version features
	 */
	@CheckForNull
	public ArrayList<String> getFeatures() {
		// Returns the stored list itself, so changes made through it change this object.
		return this.features;
	}
}
