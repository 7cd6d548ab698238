/*
 * Holds the app's access-control and release-notes settings, and decides which release notes apply
 * to the running build. ReleaseNotes parses the build string from the application and compares it
 * with each entry's version to find a match. It then builds that entry's notes URL, choosing a
 * density variant and the session language. mustShowReleaseNotes compares the running build and
 * the matching entry's date with the last installation version and release-notes date kept in the
 * session. The static overload adds null checks on the configuration before delegating.
 */
package com.rensatec.buzz.model;

import android.content.Context;
import android.text.TextUtils;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.annotation.CheckForNull;

public class BuzzConfiguration {
	private AccessControl accessControl;
	private ReleaseNotes releaseNotes;

	public BuzzConfiguration(AccessControl accessControl, ReleaseNotes releaseNotes) {
		this.accessControl = accessControl;
		this.releaseNotes = releaseNotes;
	}
	
	

	@CheckForNull
	public AccessControl getAccessControl() {
		return this.accessControl;
	}

	@CheckForNull
	public ReleaseNotes getReleaseNotes() {
		return this.releaseNotes;
	}	
	
	/**
	 * One release-notes entry: a version string, its publication date, and one URL for low-density
	 * screens and one for higher-density screens.
	 */
	public static class ReleaseNotesVersion {
		private String appVersion;
		private Date publicationDate;
		private String mdpiUrl;
		private String hdpiUrl;
		
		public ReleaseNotesVersion(String appVersion, Date publicationDate, String mdpiUrl, String hdpiUrl) {
			this.appVersion = appVersion;
			this.publicationDate = publicationDate;
			this.mdpiUrl = mdpiUrl;
			this.hdpiUrl = hdpiUrl;
		}
		
		@CheckForNull
		public String getAppVersion() {
			return this.appVersion;
		}
		
		@CheckForNull 
		public Date getPublicationDate() {
			return this.publicationDate;
		}
		
		@CheckForNull
		public String getMdpiUrl() {
			return this.mdpiUrl;
		}
		
		@CheckForNull
		public String getHdpiUrl() {
			return this.hdpiUrl;
		}
	}
	
	public static class ReleaseNotes {
		private ArrayList<ReleaseNotesVersion> releaseNotesVersionList;
		
		public ReleaseNotes(ArrayList<ReleaseNotesVersion> releaseNotesVersionList) {
			this.releaseNotesVersionList = releaseNotesVersionList;
		}
		
		@CheckForNull
		public ArrayList<ReleaseNotesVersion> getVersions() {
			return this.releaseNotesVersionList;
		}
		
		@CheckForNull
		public String getApplicationInformationUrl(ToolBox toolbox) {
			BuzzApplication application = toolbox != null ? toolbox.getApplication() : null;
			String appBuild = application != null ? application.getAppBuild() : null;
			Session session = toolbox != null ? toolbox.getSession() : null;
			// When there is no toolbox or application, appBuild is null, so no entry is matched
			// and the method returns null.
			ReleaseNotesVersion currentReleaseNotes = getReleaseNotes(appBuild);
			
			return getReleaseNotesUrl(application, currentReleaseNotes, session);
		}
		
		@CheckForNull
		private ReleaseNotesVersion getReleaseNotes(String textualAppVersion) {
			Version appVersion = Version.parse(textualAppVersion);
			ReleaseNotesVersion result = null;
			 
			// Null list entries are skipped, and the loop stops once result is set, so only the
			// first entry whose parsed version compares equal to the app version is returned and
			// later duplicates are ignored.
			if ((appVersion != null) && (this.releaseNotesVersionList != null)) {
				int size = this.releaseNotesVersionList.size();
				for(int i = 0; i < size && (result == null); i++) {
					ReleaseNotesVersion rnVersion = this.releaseNotesVersionList.get(i);
					
					if (rnVersion != null) {
						String textAuxVersion = rnVersion.getAppVersion();					
		
						Version auxVersion = Version.parse(textAuxVersion);
						
						if (appVersion.compareTo(auxVersion) == 0) {
							result = rnVersion;
						}					
					}
				}
			}
			
			return result;
		}
		
		@CheckForNull
		public Date getReleaseNotesPublicationDate(String appVersion) {
			ReleaseNotesVersion rnVersion = getReleaseNotes(appVersion);
			
			return rnVersion != null ? rnVersion.getPublicationDate() : null;
		}
		
		@CheckForNull
		private String getReleaseNotesUrl(Context context, ReleaseNotesVersion releaseNotesVersion, Session session) {
			String result = null;
			
			if ((releaseNotesVersion != null) && (context != null)) {
				String url; 
				
				// A density of 1.0 or below takes the mdpi URL; for example, 1.5 or 2.0 takes the
				// hdpi URL.
				if (context.getResources().getDisplayMetrics().density <= 1.0f) {
					url = releaseNotesVersion.getMdpiUrl();
				}
				else {
					url = releaseNotesVersion.getHdpiUrl();
				}
				
				result = getLocalizedReleaseNotesUrl(url, session);
			}			
			
			return result;
		}
		
		@CheckForNull
		public static String getLocalizedReleaseNotesUrl(String url, Session session) {
			// Always returns a string, even for an empty url and no language, which gives "_.xml";
			// url "notes" with language "EN" gives "notes_en.xml", lowercased with the device's
			// default locale.
			StringBuilder sb = new StringBuilder();
			
			if (!TextUtils.isEmpty(url)) {
				sb.append(url);
			}
			
			sb.append('_');
			
			String currentLanguage = session != null ? session.getCurrentLanguage() : null;
			if (!TextUtils.isEmpty(currentLanguage)) {
				sb.append(currentLanguage.toLowerCase(Locale.getDefault()));
			}
			
			sb.append(".xml");
			
			return sb.toString();
		}
		
		public boolean mustShowReleaseNotes(ToolBox toolbox) {
			boolean mustBeShown = false;			
			String buildVersion = null;
			Session session = toolbox != null ? toolbox.getSession() : null;
			
			// Without a session there is nothing to compare against, so the result stays false.
			if (session != null) {
				BuzzApplication application = toolbox.getApplication(); 
				
				if (application != null) {
					buildVersion = application.getAppBuild();
				}
					
				Version lastInstallationVersion = Version.parse(session.getLastInstallationVersion());
				Date lastReleaseNotesDate = session.getLastReleaseNotesDate();
								
				Version currentInstallationVersion = Version.parse(buildVersion);				
								
				// When parsing the build yields null, release notes are never shown.
				if (currentInstallationVersion != null) {
					// A build that differs from the last installed version shows notes whenever
					// the list has an entry for that build.
					if(currentInstallationVersion.compareTo(lastInstallationVersion) != 0) {
						ReleaseNotesVersion currentReleaseNotes = getReleaseNotes(buildVersion);
						
						if(currentReleaseNotes != null) {
							mustBeShown = true;
						}
					} else {
						// Same build as last time: the notes are shown again only if the entry's
						// publication date is not the same day as the session's last release-notes
						// date, or if the entry has no date at all.
						ReleaseNotesVersion currentReleaseNotes = getReleaseNotes(buildVersion);
						
						if(currentReleaseNotes != null) {
							Date currentReleaseNotesDate = currentReleaseNotes.getPublicationDate();
							
							if(currentReleaseNotesDate != null) {
								if(!Tools.isSameDay(lastReleaseNotesDate, currentReleaseNotesDate)) {
									mustBeShown = true;
								}
							}else{
								mustBeShown = true;
							}
						}
					}
				}
			}
			
			return mustBeShown;
		}
		
		/**
		 * Returns false when the configuration or its release notes are null; otherwise it gives
		 * the instance check's answer.
		 */
		public static boolean mustShowReleaseNotes(BuzzConfiguration buzzConfiguration, ToolBox toolbox) {
			boolean mustShowReleaseNotes = false;			
			 
			if (buzzConfiguration != null) {
				ReleaseNotes releaseNotes = buzzConfiguration.getReleaseNotes();
				if (releaseNotes != null) {
					mustShowReleaseNotes = releaseNotes.mustShowReleaseNotes(toolbox);
				}
			}
			
			return mustShowReleaseNotes;
		}
	}
	
	
	
}
