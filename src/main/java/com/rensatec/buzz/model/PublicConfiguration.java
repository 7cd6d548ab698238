package com.rensatec.buzz.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

/**
 * Read-only holder of the public configuration. Almost every value may be null, so callers check
 * each getter; isValid() only says whether the legal terms are usable. Lists and nested items are
 * kept by reference, not copied, so later changes made by whoever built them show through here.
 */
public class PublicConfiguration {
	
	private boolean usePuntuame;
	
	private boolean mat;
	
	/**
	 * enrollment, documents and the default banner time are final. The other fields have no
	 * setters either, except taggerConfiguration, so the whole object is fixed once built apart
	 * from that one item.
	 */
	private final boolean enrollment;
	
	private boolean bbvaGame;
	
	private String bbvaPublicPhoneNumber;
	
	private String bbvaPublicPhoneRequestManager;
	
	private String urlBBVAContigo;
	
	private ReleaseNotes releaseNotes;
	
	private InitialMessage initialMessage;
	
	private InsecureDeviceMessage rootedDeviceMessage;
	
	private InsecureDeviceMessage debuggingDeviceMessage;
	
	private ArrayList<PublicHomeLink> publicHomeLinks;
	
	private ArrayList<PublicHomeBanner> publicHomeBanners;
	
	/**
	 * Milliseconds, unlike PublicHomeBanner.delayInSeconds, which is in seconds. A banner delay of
	 * 5 therefore matches a default of 5000 here.
	 */
	private final Integer publicHomeDefaultBannerTimeInMilliseconds;
	
	private ArrayList<MenuLink> menuLinks;
	
	/**
	 * List of document that must be displayed in login spinner instead of default ones.
	 * Note that this list will be a List<String> with demographic values like "DNI" or
	 * "CEXT" (i.e. NOT ToolBox.ServiceDocumentTypeIds values). Null value means that default document
	 * registry (ToolBox.ServiceDocumentTypeIds document types) must be used.
	 */
	private List<String> loginDocumentTypes = null;
	
	/**
	 * List of document that the user MUST use as FIRST DOCUMENT when doing payments.
	 * Note that this list will be a List<String> with demographic values like "DNI" or
	 * "CEXT" (i.e. NOT ToolBox.ServiceDocumentTypeIds values). Null value means that any document
	 * of the users documents must be used.
	 */
	private List<String> cuotaDocumentTypes = null;
	
	private final PublicDocuments documents;
	
	private ArrayList<Country> countries;
	
	private ArrayList<IdentificationType> enrollmentIdentificationTypes;
	
	private ArrayList<IdentificationType> clientIdentificationTypes;
	
	private WalletBubble walletBubble;
	
	private Security security;
	
	private TaggerConfiguration taggerConfiguration;
	
	private LegalTerms legalTerms;
	
	private LegalTerms legalTermsLci;
	
	private LegalTerms legalTermsProvitexto;
	
	private Timeouts timeoutsInSeconds;
	
	private DropdownAlert dropdownAlert;
	
	/**
	 * Null means no help urls at all; getHelpUrl() then returns null for every location.
	 */
	private ArrayList<HelpUrl> helpUrls = null;
	
	private About about;
	
	private boolean multichannelContract;
	
	private String lopdMultichannelContractText;
	
	/**
	 * Primitive, so a missing value cannot be null here. Whatever the builder passes, 0 included,
	 * is kept as is.
	 */
	private int monthSearchLimits;
	
	public PublicConfiguration(LegalTerms legalTerms, LegalTerms legalTermsLci, Timeouts timeoutsInSeconds,
			boolean bbvaGame, boolean mat, boolean enrollment, DropdownAlert dropdownAlert,
			String bbvaPublicPhoneNumber, String bbvaPublicPhoneRequestManager, String urlBBVAContigo,
			ArrayList<IdentificationType> enrollmentIdentificationTypes,
			ArrayList<IdentificationType> clientIdentificationTypes,
			ReleaseNotes releaseNotes, InitialMessage initialMessage,
			InsecureDeviceMessage rootedDeviceMessage, InsecureDeviceMessage debuggingDeviceMessage,
			ArrayList<PublicHomeLink> publicHomeLinks,
			ArrayList<PublicHomeBanner> publicHomeBanners,
			Integer publicHomeDefaultBannerTimeInMilliseconds, ArrayList<MenuLink> menuLinks,
			PublicDocuments documents, ArrayList<Country> countries, Security security,
			ArrayList<HelpUrl> helpUrls, About about, String lopdMultichannelContractText,
			WalletBubble walletBubble, boolean multichannelContract,
			List<String> loginDocumentTypes, List<String> cuotaDocumentTypes,
			int monthSearchLimits, boolean usePuntuame, LegalTerms legalTermsProvitexto) {
		// Debug log under the "TAGGER" tag on every construction. taggerConfiguration is not a
		// constructor argument and stays null until setTaggerConfiguration() is called.
		Log.d("TAGGER", "configurando public config");
		this.legalTerms = legalTerms;
		this.legalTermsLci = legalTermsLci;
		// legalTermsProvitexto is the last constructor argument, after usePuntuame, not next to
		// the other legal terms. Callers must keep that order.
		this.legalTermsProvitexto = legalTermsProvitexto;
		this.timeoutsInSeconds = timeoutsInSeconds;
		this.bbvaGame = bbvaGame;
		this.mat = mat;
		this.enrollment = enrollment;
		this.dropdownAlert = dropdownAlert;
		this.bbvaPublicPhoneNumber = bbvaPublicPhoneNumber;
		this.bbvaPublicPhoneRequestManager = bbvaPublicPhoneRequestManager;
		this.urlBBVAContigo = urlBBVAContigo;
		this.enrollmentIdentificationTypes = enrollmentIdentificationTypes;
		this.clientIdentificationTypes = clientIdentificationTypes;
		this.releaseNotes = releaseNotes;
		this.initialMessage = initialMessage;
		this.rootedDeviceMessage = rootedDeviceMessage;
		this.debuggingDeviceMessage = debuggingDeviceMessage;
		this.publicHomeLinks = publicHomeLinks;
		this.publicHomeBanners = publicHomeBanners;
		this.publicHomeDefaultBannerTimeInMilliseconds = publicHomeDefaultBannerTimeInMilliseconds;
		this.menuLinks = menuLinks;
		this.documents = documents;
		this.countries = countries;
		this.security = security;
		this.helpUrls = helpUrls;
		this.about = about;
		this.lopdMultichannelContractText = lopdMultichannelContractText;
		this.walletBubble = walletBubble;
		this.multichannelContract = multichannelContract;
		this.monthSearchLimits = monthSearchLimits;
		// Both lists are stored as given. Null is not replaced by an empty list, so the null
		// meanings documented on the fields still apply.
		this.loginDocumentTypes = loginDocumentTypes;
		this.cuotaDocumentTypes = cuotaDocumentTypes;
		this.usePuntuame = usePuntuame;
	}
	
	/**
	 * Checks if current configuration is valid.
	 * 
	 * @return <code>true</code> if current configuration is valid, <code>false</code> otherwise.
	 */
	
	public boolean isValid() {
		// Only the general legal terms and their publication date decide validity. Timeouts,
		// security and every other item may still be null on a valid configuration.
		boolean result = false;
		if ( (legalTerms != null) && (legalTerms.getPublicationDate() != null) ) {
			result = true;
		}
		return result;
	}
	
	@CheckForNull
	public LegalTerms getLegalTerms() {
		return legalTerms;
	}
	
	@CheckForNull
	public LegalTerms getLegalTermsLci() {
		return legalTermsLci;
	}
	
	@CheckForNull
	public LegalTerms getLegalTermsProvitexto(){
		return legalTermsProvitexto;
	}
	
	@CheckForNull
	public Timeouts getTimeoutsInSeconds() {
		return timeoutsInSeconds;
	}
	
	@CheckForNull
	public boolean getBbvaGame() {
		return bbvaGame;
	}
	
	@CheckForNull
	public boolean getMat() {
		return mat;
	}
	
	@CheckForNull
	public boolean getEnrollment() {
		return enrollment;
	}
	
	@CheckForNull
	public DropdownAlert getDropdownAlert() {
		return dropdownAlert;
	}
	
	@CheckForNull
	public String getBbvaPublicPhoneNumber() {
		return bbvaPublicPhoneNumber;
	}

	@CheckForNull
	public String getBbvaPublicPhoneRequestManager() {
		return bbvaPublicPhoneRequestManager;
	}

	@CheckForNull
	public String getUrlBBVAContigo() {
		return urlBBVAContigo;
	}

	@CheckForNull
	public ArrayList<IdentificationType> getEnrollmentIdentificationTypes() {
		return enrollmentIdentificationTypes;
	}
	
	@CheckForNull
	public ArrayList<IdentificationType> getClientIdentificationTypes() {
		return clientIdentificationTypes;
	}

	@CheckForNull
	public ReleaseNotes getReleaseNotes() {
		return releaseNotes;
	}
	
	@CheckForNull
	public InitialMessage getInitialMessage() {
		return initialMessage;
	}
	
	@CheckForNull
	public InsecureDeviceMessage getRootedDeviceMessage() {
		return rootedDeviceMessage;
	}

	@CheckForNull
	public InsecureDeviceMessage getDebuggingDeviceMessage() {
		return debuggingDeviceMessage;
	}

	@CheckForNull
	public ArrayList<PublicHomeLink> getPublicHomeLinks() {
		return publicHomeLinks;
	}

	@CheckForNull
	public ArrayList<PublicHomeBanner> getPublicHomeBanners() {
		return publicHomeBanners;
	}
	
	@CheckForNull
	public Integer getPublicHomeDefaultBannerTimeInMilliseconds() {
		return publicHomeDefaultBannerTimeInMilliseconds;
	}

	@CheckForNull
	public ArrayList<MenuLink> getMenuLinks() {
		return menuLinks;
	}
	
	@CheckForNull
	public PublicDocuments getPublicDocuments() {
		return documents;
	}

	@CheckForNull
	public ArrayList<Country> getCountries() {
		return countries;
	}
	
	@CheckForNull
	public Security getSecurity() {
		return security;
	}


	/**
	 * Gets current public configuration help urls.
	 * 
	 * @return Current public configuration help urls or <code>null</code> if there's no help urls.
	 */
	@CheckForNull
	public ArrayList<HelpUrl> getHelpUrls() {
		return helpUrls;
	}
	
	
	/**
	 * Gets the help url for given location.
	 * @param location Location of needed help url.
	 * @return Help url for given location or <code>null</code> if given location is null or a valid
	 * location was not found.
	 */
	@CheckForNull
	public HelpUrl getHelpUrl(String location) {
		HelpUrl helpUrl = null;
		// A null list or a null location gives null without scanning.
		if ( (helpUrls != null) && (location != null) ) {
			int size = helpUrls.size();
			// The loop stops at the first match, so with duplicate locations the earliest entry in
			// the list wins.
			for (int index = 0; (index < size) && (helpUrl == null); ++index) {
				HelpUrl target = helpUrls.get(index);
				// The match ignores case: "Login" finds an entry stored as "login". An entry with
				// a null location never matches, because equalsIgnoreCase(null) is false. A null
				// entry in the list would throw here.
				if (location.equalsIgnoreCase(target.getLocation())) {
					helpUrl = target;
				}
			}
		}
		return helpUrl;
	}
	
	@CheckForNull
	public About getAbout() {
		return about;
	}
	
	public String getLopdMultichannelContractText() {
		return lopdMultichannelContractText;
	}
	
	@CheckForNull
	public WalletBubble getWalletBubble() {
		return walletBubble;
	}

	public boolean isMultichannelContract() {
		return multichannelContract;
	}
	
	public int getMonthSearchLimits() {
		return monthSearchLimits;
	}
	
	/**
	 * Indicates if a new release notes dialog should be presented to the user or not.
	 * @param toolbox ToolBox instance to obtain session and other information.
	 * @return True if a new release notes dialog should be presented, false otherwise.
	 */
	public boolean mustShowReleaseNotes(ToolBox toolbox) {
		// Starts false. With no toolbox, no session, no release notes url or no parsable build
		// version, nothing is shown.
		boolean mustBeShown = false;
		Session session = ( (toolbox != null) ? toolbox.getSession() : null );
		if (session != null) {
			// Without a release notes url nothing is shown, whatever the versions or dates say.
			String url = getReleaseNotesUrl(session);
			if (url != null) {
				// The build version is null when there is no application. Whatever Version.parse
				// gives for it, a null result skips the rest of the check.
				BuzzApplication application = ((toolbox != null) ? toolbox.getApplication() : null);
				String buildVersion = ((application != null) ? application.getAppBuild() : null);
				Version currentInstallationVersion = Version.parse(buildVersion);
				if (currentInstallationVersion != null) {
					Version lastInstallationVersion = Version.parse(session.getLastInstallationVersion());
					// Any difference from the last installation version recorded in the session
					// shows the notes, whatever the publication date.
					if (currentInstallationVersion.compareTo(lastInstallationVersion) != 0) {
						mustBeShown = true;
					} else {
						// Same build: the notes show only when the configured publication date
						// falls on a different day from the last date recorded in the session. A
						// change of time within one day does not count, so notes published at
						// 10:00 and again at 18:00 the same day are shown once.
						Date currentReleaseNotesDate = getReleaseNotesDate(session); 
						// With no publication date configured, an unchanged build never shows the
						// notes.
						if (currentReleaseNotesDate != null) {
							Date lastReleaseNotesDate = session.getLastReleaseNotesDate();
							if (!Tools.isSameDay(lastReleaseNotesDate,currentReleaseNotesDate)){
								mustBeShown = true;
							} else {
								mustBeShown = false;
							}
						}
					}
				}
			}
		}
		return mustBeShown;
	}
	
	/**
	 * Null when no release notes are configured. The result depends only on releaseNotes, not on
	 * the session passed in.
	 */
	public String getReleaseNotesUrl (Session session) {
		return (releaseNotes != null ? releaseNotes.getUrl() : null);
	}
	
	/**
	 * Null when no release notes are configured or they carry no publication date.
	 */
	public Date getReleaseNotesDate (Session session) {
		return (releaseNotes != null ? releaseNotes.getPublicationDate() : null);
	}
	
	/**
	 * Gets the title of the release notes dialog title.
	 * @return Release notes dialog title.
	 */
	public String getReleaseNotesTitle(Resources resources) {
		// Returns an empty string when resources is null, never null.
		StringBuilder sb = new StringBuilder();
		if (resources != null) {
			// The title is the see_new_features text, a space and the fixed "5.0". It does not
			// follow the build version or the release notes.
			sb.append(resources.getString(R.string.see_new_features)).append(' ').append("5.0");
		}
		return sb.toString();
	}
	
	/**
	 * Gets the list of document types that must be displayed in login spinner instead of default ones.
	 * @return List of document that must be displayed in login spinner instead of default ones.
	 * Note that this list will be a List<String> with demographic values like "DNI" or
	 * "CEXT" (i.e. NOT ToolBox.ServiceDocumentTypeIds values). Null value means that default document
	 * registry (ToolBox.ServiceDocumentTypeIds document types) must be used.
	 */
	public List<String> getLoginDocumentTypes () {
		return loginDocumentTypes;
	}
	
	
	/**
	 * Gets the list of document types that the user must use as first document when doing payments.
	 * @return List of document types allowed as first document in payments.
	 * Null value means that any document of the users documents must be used.
	 */
	public List<String> getCuotaDocumentTypes () {
		return cuotaDocumentTypes;
	}
	
	@CheckForNull
	public boolean getUsePuntuame() {
		return usePuntuame;
	}
	
	
	/**
	 * This is the only field of the outer object set after construction. getTaggerConfiguration()
	 * returns null until it is called.
	 */
	public void setTaggerConfiguration(TaggerConfiguration taggerConfiguration) {
		Log.d("TAGGER", "set tagger conf");
		this.taggerConfiguration = taggerConfiguration;
	}
	
	
	public TaggerConfiguration getTaggerConfiguration() {
		return taggerConfiguration;
	}
	
	/**
	 * Plain holder of support and social-network strings. Each may be null and none is checked
	 * here.
	 */
	public static class About {
		private String supportEmail;
		private String twitter;
		private String twitterUrlScheme;
		private String facebook;
		private String facebookUrlScheme;
		private String youtube;
		private String instagram;
		private String blog_provinet;
		private String blog_bbva;

		public About(String supportEmail, String twitter, String twitterUrlScheme, String facebook, String facebookUrlScheme, String youtube, String instagram,String blog_provinet, String blog_bbva) {
			super();
			this.supportEmail = supportEmail;
			this.twitter = twitter;
			this.twitterUrlScheme = twitterUrlScheme;
			this.facebook = facebook;
			this.facebookUrlScheme = facebookUrlScheme;
			this.youtube = youtube;
			this.instagram = instagram;
			this.blog_provinet = blog_provinet;
			this.blog_bbva = blog_bbva;
		}

		public String getSupportEmail() {
			return supportEmail;
		}

		public String getTwitter() {
			return twitter;
		}

		public String getTwitterUrlScheme() {
			return twitterUrlScheme;
		}

		public String getFacebook() {
			return facebook;
		}

		public String getFacebookUrlScheme() {
			return facebookUrlScheme;
		}

		public String getYoutube() {
			return youtube;
		}

		public String getInstagram() {
			return instagram;
		}

		public String getBlog_provinet() {
			return blog_provinet;
		}

		public String getBlog_bbva() {
			return blog_bbva;
		}
		
	}
	
	/**
	 * Unlike the other items, this one can be changed through setters. It can carry an already
	 * loaded Drawable next to its image url, and the two are not kept in step.
	 */
	public static class WalletBubble {
		private boolean productsGraph;
		private boolean productsCard;
		private boolean homeCards;
		private boolean cardDetail;
		private String description;
		private String imageUrl;
		private Drawable imageDrawable;
		private String url;
		private String appReference;
		public WalletBubble(boolean productsGraph, boolean productsCard,
				boolean homeCards, boolean cardDetail, String description,
				String imageUrl, Drawable imageDrawable, String url, String appReference) {
			super();
			this.productsGraph = productsGraph;
			this.productsCard = productsCard;
			this.homeCards = homeCards;
			this.cardDetail = cardDetail;
			this.description = description;
			this.imageUrl = imageUrl;
			this.imageDrawable = imageDrawable;
			this.url = url;
			this.appReference = appReference;
		}
		public boolean isProductsGraph() {
			return productsGraph;
		}
		public void setProductsGraph(boolean productsGraph) {
			this.productsGraph = productsGraph;
		}
		public boolean isProductsCard() {
			return productsCard;
		}
		public void setProductsCard(boolean productsCard) {
			this.productsCard = productsCard;
		}
		public boolean isHomeCards() {
			return homeCards;
		}
		public void setHomeCards(boolean homeCards) {
			this.homeCards = homeCards;
		}
		public boolean isCardDetail() {
			return cardDetail;
		}
		public void setCardDetail(boolean cardDetail) {
			this.cardDetail = cardDetail;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public Drawable getImageDrawable() {
			return imageDrawable;
		}
		public void setImageDrawable(Drawable imageDrawable) {
			this.imageDrawable = imageDrawable;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getAppReference() {
			return appReference;
		}
		public void setAppReference(String appReference) {
			this.appReference = appReference;
		}
		
	}
	
	public static class TaggerConfiguration {
		private boolean useTagger;
		private boolean useSumidero;
		private boolean useMat;
		private boolean useGAN;
		private boolean useSitecatalyst;
		private boolean reportActions;
		private boolean reportOperations;
		private boolean reportStates;
		private boolean reportLiveData;
		private ArrayList<String> hydraURLs;
		private ArrayList<String> listenersUrls;
		private ArrayList<String> traceMethodsList;
		private Integer maxSeverityLevel; 
		/**
		 * The parameter order differs from the field order: useMAT, then useSitecatalyst, then
		 * useGAN. Swapping these booleans at a call site still compiles and silently changes which
		 * tracker is on.
		 */
		public TaggerConfiguration (boolean useTagger, boolean useSumidero,
									boolean useMAT, boolean useSitecatalyst,
									boolean useGAN,
									boolean reportActions, boolean reportOperations,
									boolean reportStates, boolean reportLiveData,
									ArrayList<String> hydraURLs, ArrayList<String> listenersUrls,
									ArrayList<String> traceMethodsList, Integer maxSeverityLevel) {
			super();
			this.useTagger = useTagger;
			this.useSumidero = useSumidero;
			this.useMat = useMAT;
			this.useGAN = useGAN;
			this.useSitecatalyst = useSitecatalyst;
			this.hydraURLs = hydraURLs;
			this.listenersUrls = listenersUrls;
			this.traceMethodsList = traceMethodsList;
			this.maxSeverityLevel = maxSeverityLevel;
			this.reportActions = reportActions;
			this.reportLiveData = reportLiveData;
			this.reportOperations = reportOperations;
			this.reportStates = reportStates;
			
		}
		@CheckForNull
		public boolean useTagger() {
			return this.useTagger;
		}
		@CheckForNull
		public boolean useMat() {
			return this.useMat;
		}
		@CheckForNull
		public boolean useSumidero() {
			return this.useSumidero;
		}
		@CheckForNull
		public boolean useGAN() {
			return this.useGAN;
		}
		@CheckForNull
		public boolean useSITECATALYST() {
			return this.useSitecatalyst;
		}
		
		@CheckForNull
		public boolean reportActions() {
			return this.reportActions;
		}
		@CheckForNull
		public boolean reportOperations() {
			return this.reportOperations;
		}
		
		@CheckForNull
		public boolean reportStates() {
			return this.reportStates;
		}
		
		@CheckForNull
		public boolean reportLiveData() {
			return this.reportLiveData;
		}
		
		@CheckForNull
		public ArrayList<String> getHydraUrls() {
			return this.hydraURLs;
		}
		@CheckForNull
		public ArrayList<String> getListenerUrls() {
			return this.listenersUrls;
		}
		@CheckForNull
		public ArrayList<String> getTraceMethodsList() {
			return this.traceMethodsList;
		}
		
		@CheckForNull
		public Integer getMaxSeverityLevel() {
			return this.maxSeverityLevel;
		}
	}	
	
	
	/**
	 * The constructor takes neither accessCoordinate nor accessIdentification. Both stay null
	 * unless assigned through their protected fields.
	 */
	public static class Security {
		
		/**
		 * Access coordinates item.
		 */
		protected AccessCoordinate accessCoordinate;
		
		/**
		 * Access identification item.
		 */
		protected AccessIdentification accessIdentification;
		
		/**
		 * Access password item.
		 */
		protected AccessPassword accessPassword;
		
		/**
		 * Update access password item.
		 */
		protected UpdateAccessPassword updateAccessPassword;
		
		/**
		 * Transaction password item.
		 */
		protected TransactionPassword transactionPassword;
		
		/**
		 * OTP item.
		 */
		protected OTP otp;
		
		/**
		 * CVVTDC item.
		 */
		protected CVVTDC cvvtdc;
		
		/**
		 * PASSWORDTDC item.
		 */
		protected PASSWORDTDC passwordtdc;
		
		/**
		 * OTP pattern item.
		 */
		protected OTPPattern otpPattern;
		
		/**
		 * Access OTP item.
		 */
		protected accessTDD accessTDD;
		
		/**
		 * Patron especial item (MDB).
		 */
		private final SpecialKey specialKey;
		
		/**
		 * Lista de importes por target con objetivo de validar campo CVV y de CIS.
		 */
		private final AmountsValidationCVV amountsValidationCVV;
		
		/**
		 * Creates a new security item.
		 * @param accessPassword Access password item.
		 * @param updateAccessPassword Update access password item.
		 * @param transactionPassword Transaction password item.
		 * @param otp OTP item.
		 * @param cvvtdc CVVTDC item.
		 * @param passwordtdc PASSWORDTDC item.
		 * @param accessTDD accessTDD item.
		 * @param otpPattern OTP pattern item.
		 * @param specialKey Special key item.
		 * @param amountsValidationCVV CVV validation amounts item.
		 */
		public Security(
				AccessPassword accessPassword,
				UpdateAccessPassword updateAccessPassword,
				TransactionPassword transactionPassword, 
				OTP otp, CVVTDC cvvtdc, PASSWORDTDC passwordtdc, accessTDD accessTDD, OTPPattern otpPattern,
				SpecialKey specialKey, AmountsValidationCVV amountsValidationCVV) {
			this.accessPassword = accessPassword;
			this.updateAccessPassword = updateAccessPassword;
			this.transactionPassword = transactionPassword;
			this.otp = otp;
			this.cvvtdc = cvvtdc;
			this.passwordtdc = passwordtdc;
			this.otpPattern = otpPattern;
			this.accessTDD = accessTDD;
			
			// specialKey and amountsValidationCVV are final; the other items are protected and not
			// final.
			this.specialKey = specialKey;
			this.amountsValidationCVV = amountsValidationCVV;
		}
		
		
		/**
		 * Gets the access password item.
		 * @return Access password item.
		 */
		@CheckForNull
		public AccessPassword getAccessPassword() {
			return accessPassword;
		}
		
		
		/**
		 * Gets the update access password item.
		 * @return Update access password item.
		 */
		@CheckForNull
		public UpdateAccessPassword getUpdateAccessPassword() {
			return updateAccessPassword;
		}
		
		
		/**
		 * Gets the access identification item.
		 * @return Access identification item.
		 */
		@CheckForNull
		public AccessIdentification getAccessIdentification() {
			return accessIdentification;
		}
		
		
		/**
		 * Gets the access coordinates item.
		 * @return Access coordinates item.
		 */
		@CheckForNull
		public AccessCoordinate getAccessCoordinate() {
			return accessCoordinate;
		}
		
		
		/**
		 * Gets the transaction password item.
		 * @return Transaction password item.
		 */
		@CheckForNull
		public TransactionPassword getTransactionPassword() {
			return transactionPassword;
		}
		
		/**
		 * Gets the OTP item.
		 * @return OTP item.
		 */
		@CheckForNull
		public OTP getOTP() {
			return otp;
		}
		
		/**
		 * Gets the CVVTDC item.
		 * @return CVVTDC item.
		 */
		@CheckForNull
		public CVVTDC getCVVTDC() {
			return cvvtdc;
		}
		
		/**
		 * Gets the PASSWORDTDC item.
		 * @return PASSWORDTDC item.
		 */
		@CheckForNull
		public PASSWORDTDC getPASSWORDTDC() {
			return passwordtdc;
		}
		
		/**
		 * Gets the OTPPattern item.
		 * @return OTP Pattern item.
		 */
		@CheckForNull
		public OTPPattern getOTPPattern() {
			return otpPattern;
		}
		
		/**
		 * Gets the accessTDD item.
		 * @return accessTDD item.
		 */
		@CheckForNull
		public accessTDD getAccessTDD() {
			return accessTDD;
		}
		
		
		/**
		 * Obtiene valor patron especial del MDB (MDB).
		 * @return Valor item especial.
		 */
		@CheckForNull
		public SpecialKey getSpecialKey() {
			return this.specialKey;
		}

		
		/**
		 * Obtiene el listado de importes para CVV.
		 * @return Listado de importes.
		 */
		@CheckForNull
		public AmountsValidationCVV getAmountsValidationCVV() {
			return this.amountsValidationCVV;
		}
	}
	
	public static class PublicDocuments {
		
		private PublicDocument lopdPhoneMail;
		
		public PublicDocuments(PublicDocument lopdPhoneMail) {
			super();
			this.lopdPhoneMail = lopdPhoneMail;
		}
		
		public PublicDocument getLopdPhoneMail() {
			return lopdPhoneMail;
		}
	}

	
	public static class PublicDocument {
		
		private String url;
		
		public PublicDocument(String url) {
			super();
			this.url = url;
		}

		
		public String getUrl() {
			return url;
		}
	}
	
	/**
	 * url, trace and traceMethod are held by TraceableUrlAction. shakeGesture, publicScope and
	 * force are only stored here.
	 */
	public static class MenuLink extends TraceableUrlAction {
		
		protected String description;
		
		protected String imageUrl;
		
		protected String appReference;
		
		
		protected boolean publicScope;
		
		protected boolean shakeGesture;
		
		protected ContentType contentType;
		
		protected String title;
		
		protected boolean force;

		/**
		 * Creates a new menu link.
		 * @param description Link description.
		 * @param imageUrl Link image url.
		 * @param appReference Application reference (only applies to internal content).
		 * @param url Link url.
		 * @param publicScope Indicates if link can be accessed by no login users.
		 * @param traceMethod Indicates trace during event's flow. Is applied to hyperlink.
		 * @param contentType Content type pointed by hyperlink (Internal, external, etc.)
		 * @param title Title displayed in modal window of hyperlink (only applies in internal content)
		 * @param force Indicates if user can close modal. true value implies no close button
		 */
		
		
		public MenuLink(String description, String imageUrl, String appReference, String url, boolean publicScope, boolean shakeGesture, boolean trace, String traceMethod, ContentType contentType, String title, boolean force) {
			super(url, trace, traceMethod);
			this.description = description;
			this.imageUrl = imageUrl;
			this.appReference = appReference;
			this.publicScope = publicScope;
			this.shakeGesture = shakeGesture;
			this.contentType = contentType;
			this.title = title;
			this.force = force;
		}
		
		@CheckForNull
		public String getDescription() {
			return description;
		}
		
		@CheckForNull
		public String getImageUrl() {
			return imageUrl;
		}
		
		@CheckForNull
		public String getAppReference() {
			return appReference;
		}
		
		@CheckForNull
		public boolean getPublicScope() {
			return publicScope;
		}
		
		@CheckForNull
		public boolean getShakeGesture() {
			return shakeGesture;
		}

		@CheckForNull
		public ContentType getContentType() {
			return contentType;
		}

		@CheckForNull
		public String getTitle() {
			return title;
		}

		@CheckForNull
		public boolean getForce() {
			return force;
		}
	}
	
	/**
	 * delayInSeconds is in seconds and may be null. The outer default banner time is in
	 * milliseconds.
	 */
	public static class PublicHomeBanner extends TraceableUrlAction {
		
		protected Integer delayInSeconds;
		
		protected String description;
		
		protected String imageUrl;
		
		protected String appReference;
		
		protected ContentType contentType;
		
		protected String title;
		
		/**
		 * Creates a new public home banner.
		 * @param delayInSeconds Delay between this and next public home banners, in seconds.
		 * @param description Banner description.
		 * @param imageUrl Banner image url.
		 * @param url Banner url.
		 * @param traceMethod Indicates trace during event's flow. Is applied to hyperlink.
		 * @param appReference Indicates application reference that contains the resource (only applies in internal content, i.e. pdf management)
		 */
		public PublicHomeBanner(Integer delayInSeconds, String description, String imageUrl, String url, boolean trace, String traceMethod, String appReference, ContentType contentType, String title) {
			super(url, trace, traceMethod);
			this.delayInSeconds = delayInSeconds;
			this.description = description;
			this.imageUrl = imageUrl;
			this.appReference = appReference;
			this.contentType = contentType; 
			this.title = title;
		}
		
		@CheckForNull
		public Integer getDelayInSeconds() {
			return delayInSeconds;
		}
		
		@CheckForNull
		public String getDescription() {
			return description;
		}
		
		@CheckForNull
		public String getImageUrl() {
			return imageUrl;
		}
		
		@CheckForNull
		public String getTitle() {
			return title;
		}
		
		@CheckForNull
		public String getAppReference() {
			return appReference;
		}

		@CheckForNull
		public ContentType getContentType() {
			return contentType;
		}
	}
	
	public static class PublicHomeLink extends TraceableUrlAction {
		
		protected String description;
		
		protected String imageUrl;
		
		protected String appReference;
		
		protected ContentType contentType;
		
		protected String title;

		
		public PublicHomeLink(String description, String imageUrl, String url, boolean trace, String traceMethod, String appReference, ContentType contentType, String title) {
			super(url, trace, traceMethod);
			this.description = description;
			this.imageUrl = imageUrl;
			this.appReference = appReference;
			this.contentType = contentType;
			this.title = title;
		}
		
		@CheckForNull
		public String getDescription() {
			return description;
		}
		
		@CheckForNull
		public String getImageUrl() {
			return imageUrl;
		}
		
		@CheckForNull
		public String getTitle() {
			return title;
		}
		
		@CheckForNull
		public String getAppReference() {
			return appReference;
		}

		@CheckForNull
		public ContentType getContentType() {
			return contentType;
		}
	}
	
	/** All application possible content types from virtual server. */
	public enum ContentType {
		/**
		 * UNKNOWN has no string key. It is only ever returned as the fallback of the lookups
		 * below.
		 */
		PRODUCT_FAMILY, WEB, PDF, VIDEO, APP, ENPP_SERVICE, IN_APP_SCREEN, BROWSER, UNKNOWN;
		
		// Hash map to speed up content type enumerated type search.
		private static HashMap<String, ContentType> CONTENT_TYPE_STRING_TO_CONTENT_TYPE = new HashMap<String, PublicConfiguration.ContentType>();
		static {
			// Java initialises enum constants before other static members, so every value put here
			// is non-null. Keys are case-sensitive: "web" maps to WEB, but "Web" or "WEB" maps to
			// UNKNOWN.
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("productFamily", PRODUCT_FAMILY);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("web", WEB);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("pdf", PDF);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("app", APP);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("video", VIDEO);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("enppService", ENPP_SERVICE);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("inAppScreen", IN_APP_SCREEN);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("browser", BROWSER);
		}
		
		/**
		 * Returns content type enumerated value.
		 * @param contentType Span content type.
		 * @return Content type enumerated value.
		 */
		public static ContentType contentTypeFromContentTypeString(String contentType) {
			// A null string and an unmapped string both give UNKNOWN, so this never returns null.
			ContentType result = CONTENT_TYPE_STRING_TO_CONTENT_TYPE.get(contentType);
			if (result == null) {
				result = UNKNOWN;
			}
			return result;
		}
		
		
		/**
		 * Returns content type enumerated value.
		 * @param contentType Span content type.
		 * @param defaultValue Default value.
		 * @return Content type enumerated value.
		 */
		public static ContentType contentTypeFromContentTypeString(String contentType, ContentType defaultValue) {
			ContentType result = null;
			// Only a null or empty string uses defaultValue. A non-empty unknown string ignores it
			// and gives UNKNOWN: ("", WEB) gives WEB, but ("x", WEB) gives UNKNOWN.
			if (TextUtils.isEmpty(contentType)) {
				result = defaultValue;
			} else {
				result = CONTENT_TYPE_STRING_TO_CONTENT_TYPE.get(contentType);
			}
			// A null defaultValue also ends as UNKNOWN, so the result is never null.
			if (result == null) {
				result = UNKNOWN;
			}
			return result;
		}
	}
	
	
	public static class InitialMessageAction extends TraceableUrlAction {
		
		protected String description;
		
		protected ContentType contentType;
		
		protected String appReference;
		
		protected String title;
		
		/**
		 * Creates a new initial message action.
		 * @param description Link description.
		 * @param appReference Application reference.
		 * @param url Link url.
		 * @param traceMethod Indicates trace during event's flow. Only to internet
		 * hyperlinks.
		 */
		public InitialMessageAction(String description, String url, ContentType contentType, String appReference, String title, boolean trace, String traceMethod) {
			super(url, trace, traceMethod);
			this.description = description;
			this.contentType = contentType;
			this.appReference = appReference;
			this.title = title;
		}
		
		@CheckForNull
		public String getDescription() {
			return description;
		}
		
		@CheckForNull
		public String getAppReference() {
			return appReference;
		}

		@CheckForNull
		public ContentType getContentType() {
			return contentType;
		}

		public String getTitle() {
			return title;
		}
		
	}
	
	/**
	 * Same shape for the rooted and the debugging device messages. Its actions reuse
	 * InitialMessageAction.
	 */
	public static class InsecureDeviceMessage {
		
		protected String title;
		
		protected String message;
		
		protected String imageUrl;
		
		protected ArrayList<InitialMessageAction> actions;
		
		/**
		 * Creates a new insecure device message item.
		 * @param message Message to inform to the user.
		 */
		public InsecureDeviceMessage(String title, String message, String imageUrl, ArrayList<InitialMessageAction> actions) {
			this.title = title;
			this.message = message;
			this.imageUrl = imageUrl;
			this.actions = actions;
		}
		
		@CheckForNull
		public String getTitle() {
			return title;
		}
		
		@CheckForNull
		public String getMessage() {
			return message;
		}
		
		@CheckForNull
		public String getImageUrl() {
			return imageUrl;
		}
		
		@CheckForNull
		public ArrayList<InitialMessageAction> getActions() {
			return actions;
		}
	}
	
	
	/**
	 * Represents the initial message item.
	 */
	public static class InitialMessage {
		
		/** Title of the message. */
		protected String title;
		
		/** Message to inform to the user. */
		protected String message;
		
		/** Lista de enlaces con funcionalidades de mensaje inicial */
		protected ArrayList<InitialMessageAction> actions;
		
		/**
		 * Creates a new initial message item.
		 * @param message Message to inform to the user.
		 */
		public InitialMessage(String title, String message, ArrayList<InitialMessageAction> actions) {
			this.title = title;
			this.message = message;
			this.actions = actions;
		}
		
		@CheckForNull
		public String getTitle() {
			return title;
		}
		
		@CheckForNull
		public String getMessage() {
			return message;
		}

		@CheckForNull
		public ArrayList<InitialMessageAction> getActions() {
			return actions;
		}
	}
	
	
	/**
	 * Represents a release notes item.
	 */
	public static class ReleaseNotes {
		
		/** Release notes publication date. */
		protected Date publicationDate;
		
		/** Release notes url. */
		protected String url;
		
		
		/**
		 * Creates a new release notes.
		 * @param publicationDate Release notes publication date.
		 * @param url Release notes url.
		 */
		public ReleaseNotes(Date publicationDate, String url) {
			this.publicationDate = publicationDate;
			this.url = url;
		}
		
		@CheckForNull
		public Date getPublicationDate() {
			return publicationDate;
		}
		
		@CheckForNull
		public String getUrl() {
			return url;
		}
	}
	
	
	/**
	 * Represents a hyperlink with trace capabilities.
	 */
	private static class TraceableUrlAction {
		
		/** Content url. */
		protected String url;
		
		/** Indicates if trace must be applied during event's flow.*/
		protected boolean trace;
		
		/** If trace is enabled then indicates trace method to use. */
		protected String traceMethod;
		
		/**
		 * Creates a new Hyperlink using trace capabilities.
		 * @param url Hyperlink url.
		 * @param trace Indicates if trace must be applied during event's flow.
		 * @param traceMethod If trace is enabled then indicates trace method to use.
		 */
		public TraceableUrlAction(String url, boolean trace, String traceMethod) {
			this.url = url;
			this.trace = trace;
			this.traceMethod = traceMethod;
		}
		
		/**
		 * The getters are public, so they reach callers through the public subclasses even though
		 * this base class is private.
		 */
		@CheckForNull
		public String getUrl() {
			return url;
		}
		
		@CheckForNull
		public boolean getTrace() {
			return trace;
		}
		
		@CheckForNull
		public String getTraceMethod() {
			return traceMethod;
		}
	}
	
	
	/**
	 * Represents a dropdown alert item.
	 */
	public static class DropdownAlert {
		
		/** Milliseconds per word while calculating dropdown alert time to live. */
		protected Integer millisecondsPerWord;
		
		/** Minimum amount of milliseconds alert must be on the screen before hiding it. */
		protected Integer millisecondsMinimum;
		
		/** Maximum amount of milliseconds alert must be on the screen before hiding it. */
		protected Integer millisecondsMaximum;
		

		/**
		 * Creates a new dropdown alert item.
		 * @param millisecondsPerWord Milliseconds per word while calculating dropdown alert time to live.
		 * @param millisecondsMinimum Minimum amount of milliseconds alert must be on the screen before hiding it.
		 * @param millisecondsMaximum Maximum amount of milliseconds alert must be on the screen before hiding it.
		 */
		public DropdownAlert(Integer millisecondsPerWord, Integer millisecondsMinimum, Integer millisecondsMaximum) {
			// Values are stored unchecked. Null values, or a minimum above the maximum, are not
			// rejected here.
			this.millisecondsPerWord = millisecondsPerWord;
			this.millisecondsMinimum = millisecondsMinimum;
			this.millisecondsMaximum = millisecondsMaximum;
		}
		
		@CheckForNull
		public Integer getMillisecondsPerWord() {
			return millisecondsPerWord;
		}
		
		@CheckForNull
		public Integer getMillisecondsMinimum() {
			return millisecondsMinimum;
		}
		
		@CheckForNull
		public Integer getMillisecondsMaximum() {
			return millisecondsMaximum;
		}
	}
	
	
	/**
	 * Represents a timeout item. Represents different timeouts used inside the application to check
	 * if current request is out of time.
	 */
	public static class Timeouts {
		
		/** Login request timeout in seconds. */
		protected Integer loginRequest;
		
		/** Service request timeout in seconds. */
		protected Integer serviceRequest;
		
		/** Automatic ping request timeout in seconds. */
		protected Integer automaticPing;
		
		/** User inactivity timeout in seconds. */
		protected Integer userInactivity;

		
		/**
		 * Creates a new timeout item.
		 * @param loginRequest Login request timeout in seconds.
		 * @param serviceRequest Service request timeout in seconds.
		 * @param automaticPing Automatic ping request timeout in seconds.
		 * @param userInactivity User inactivity timeout in seconds.
		 */
		public Timeouts(Integer loginRequest, Integer serviceRequest, Integer automaticPing, Integer userInactivity) {
			// Values are seconds, so 30 means 30 000 ms wherever a millisecond API is used.
			// Nothing here checks or defaults them.
			this.loginRequest = loginRequest;
			this.serviceRequest = serviceRequest;
			this.automaticPing = automaticPing;
			this.userInactivity = userInactivity;
		}
		
		@CheckForNull
		public Integer getLoginRequest() {
			return loginRequest;
		}
		
		@CheckForNull
		public Integer getServiceRequest() {
			return serviceRequest;
		}
		
		@CheckForNull
		public Integer getAutomaticPing() {
			return automaticPing;
		}
		
		@CheckForNull
		public Integer getUserInactivity() {
			return userInactivity;
		}
	}
	
	
	/**
	 * Represents a legal terms item.
	 */
	public static class LegalTerms {
		
		/** Terms publication date. */
		protected Date publicationDate;
		
		/** Terms url. */
		protected String url;
		
		
		/**
		 * Creates a new legal terms item.
		 * @param publicationDate Terms publication date.
		 * @param url Terms url.
		 */
		public LegalTerms(Date publicationDate, String url) {
			this.publicationDate = publicationDate;
			this.url = url;
		}
		
		@CheckForNull
		public Date getPublicationDate() {
			return publicationDate;
		}
		
		@CheckForNull
		public String getUrl() {
			return url;
		}
	}
	
	
	/**
	 * Represents a help url item.
	 */
	public static class HelpUrl extends TraceableUrlAction {
		
		/** Location associated to current help url. */
		protected String location;
		
		/** Title associated to current help url. */
		protected String title;

		/** Type of content associated to current help url. */
		protected ContentType contentType;
		
		/**
		 * Creates a new help url.
		 * @param location Location associated to current help url.
		 * @param title Title associated to current help url.
		 * @param url Current help url.
		 * @param trace Indicates if trace must be applied during event's flow.
		 * @param traceMethod If trace is enabled then indicates trace method to use.
		 */
		public HelpUrl(String location, String title, String url, ContentType contentType, boolean trace, String traceMethod) {
			super(url, trace, traceMethod);
			this.location = location;
			this.title = title;
			this.contentType = contentType;
		}
		
		@CheckForNull
		public String getLocation() {
			return location;
		}
		
		@CheckForNull
		public String getTitle() {
			return title;
		}

		@CheckForNull
		public ContentType getContentType() {
			return this.contentType;
		}
	}
	
	/**
	 * Represents a Access Identification item.
	 */
	public static class AccessIdentification {
		
		/** Minimum length for AccessIdentification. */
		protected Integer minLength;

		/** Maximum length for AccessIdentification. */
		protected Integer maxLength;
		
		/** User description message. */
		protected String description;
		
		/** User description message type. */
		protected String descriptionType;
		
		
		/**
		 * Creates a new Access identification item.
		 * @param minLength Minimum length for AccessIdentification.
		 * @param maxLength Maximum length for AccessIdentification.
		 * @param description User description message.
		 * @param descriptionType User description mesage type.
		 */
		public AccessIdentification(Integer minLength, Integer maxLength, String description, String descriptionType) {
			// Bounds are stored unchecked. Nothing here ensures they are non-null or that
			// minLength is not above maxLength. The same holds for the other length items below.
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}
		
		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

		@CheckForNull
		public String getDescriptionType() {
			return descriptionType;
		}
	}
	
	/**
	 * Represents a Access Coordinate item.
	 */
	public static class AccessCoordinate {
		
		/** Minimum length for AccessCoordinate. */
		protected Integer minLength;

		/** Maximum length for AccessCoordinate. */
		protected Integer maxLength;
		
		/** User description message. */
		protected String description;
		
		/** User description message type. */
		protected String descriptionType;
		
		
		/**
		 * Creates a new Access coordinate item.
		 * @param minLength Minimum length for AccessCoordinate.
		 * @param maxLength Maximum length for AccessCoordinate.
		 * @param description User description message.
		 * @param descriptionType User description mesage type.
		 */
		public AccessCoordinate(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}
		
		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

		@CheckForNull
		public String getDescriptionType() {
			return descriptionType;
		}
	}
	
	/**
	 * Represents a transaction password item.
	 */
	public static class TransactionPassword {
		
		/** Minimum length for transaction password. */
		protected Integer minLength;

		/** Maximum length for transaction password. */
		protected Integer maxLength;
		
		/** User description message. */
		protected String description;
		
		/** User description message type. */
		protected String descriptionType;
		
		
		/**
		 * Creates a new transaction password item.
		 * @param minLength Minimum length for transaction password.
		 * @param maxLength Maximum length for transaction password.
		 * @param description User description message.
		 * @param descriptionType User description mesage type.
		 */
		public TransactionPassword(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}
		
		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

		@CheckForNull
		public String getDescriptionType() {
			return descriptionType;
		}
	}
	
	/**
	 * Represents an access password item.
	 */
	public static class AccessPassword {
		
		/** Minimum length for access password. */
		protected Integer minLength;

		/** Maximum length for access password. */
		protected Integer maxLength;
		
		/** User description message. */
		protected String description;
		
		/** User description message type. */
		protected String descriptionType;
		
		
		/**
		 * Creates a new access password item.
		 * @param minLength Minimum length for access password.
		 * @param maxLength Maximum length for access password.
		 * @param description User description message.
		 * @param descriptionType User description mesage type.
		 */
		public AccessPassword(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}
		
		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

		@CheckForNull
		public String getDescriptionType() {
			return descriptionType;
		}
	}
	
	/**
	 * Represents an update access password item.
	 */
	public static class UpdateAccessPassword {
		
		/** Minimum length for update access password. */
		protected Integer minLength;

		/** Maximum length for update access password. */
		protected Integer maxLength;
		
		/** User description message. */
		protected String description;
		
		/** User description message type. */
		protected String descriptionType;
		
		
		/**
		 * Creates a new update access password item.
		 * @param minLength Minimum length for update access password.
		 * @param maxLength Maximum length for update access password.
		 * @param description User description message.
		 * @param descriptionType User description mesage type.
		 */
		public UpdateAccessPassword(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}
		
		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

		@CheckForNull
		public String getDescriptionType() {
			return descriptionType;
		}
	}
	
	/**
	 * Represents an OTP item.
	 */
	public static class OTP {
		
		/** Minimum length for OTP. */
		protected Integer minLength;

		/** Maximum length for OTP. */
		protected Integer maxLength;
		
		/** User description message. */
		protected String description;
		
		/** User description message type. */
		protected String descriptionType;
		
		
		/**
		 * Creates a new OTP item.
		 * @param minLength Minimum length for OTP.
		 * @param maxLength Maximum length for OTP.
		 * @param description User description message.
		 * @param descriptionType User description mesage type.
		 */
		public OTP(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}
		
		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

		@CheckForNull
		public String getDescriptionType() {
			return descriptionType;
		}
	}
	
	/**
	 * Represents an CVVTDC item.
	 */
	public static class CVVTDC {
		
		/** Minimum length for CVVTDC. */
		protected Integer minLength;

		/** Maximum length for CVVTDC. */
		protected Integer maxLength;
		
		/** User description message. */
		protected String description;
		
		/** User description message type. */
		protected String descriptionType;
		
		
		/**
		 * Creates a new CVVTDC item.
		 * @param minLength Minimum length for CVVTDC.
		 * @param maxLength Maximum length for CVVTDC.
		 * @param description User description message.
		 * @param descriptionType User description mesage type.
		 */
		public CVVTDC(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}
		
		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

		@CheckForNull
		public String getDescriptionType() {
			return descriptionType;
		}
	}
	
	/**
	 * Represents an PASSWORDTDC item.
	 */
	public static class PASSWORDTDC {
		
		/** Minimum length for PASSWORDTDC. */
		protected Integer minLength;

		/** Maximum length for PASSWORDTDC. */
		protected Integer maxLength;
		
		/** User description message. */
		protected String description;
		
		/** User description message type. */
		protected String descriptionType;
		
		
		/**
		 * Creates a new PASSWORDTDC item.
		 * @param minLength Minimum length for PASSWORDTDC.
		 * @param maxLength Maximum length for PASSWORDTDC.
		 * @param description User description message.
		 * @param descriptionType User description mesage type.
		 */
		public PASSWORDTDC(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}
		
		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

		@CheckForNull
		public String getDescriptionType() {
			return descriptionType;
		}
	}
	
	/**
	 * Represents an OTPPattern item.
	 */
	public static class OTPPattern {
		
		/**  smsNumbers String vector. */
		protected Vector<String> smsNumbers;
		
		/**  Regular expressions String vector. */
		protected Vector<String> regExps;
		
		/**
		 * Creates a new OTPPattern item.
		 * @param smsNumbers Vector of String witn all posible sms numbers to use as sender when recive OTP.
		 * @param regExps Generics SMS regular expressions to extract OTP code from SMS.
		 */
		public OTPPattern(Vector<String> smsNumbers, Vector<String> regExps) {
			// Both vectors are kept by reference. The expressions are stored as plain strings and
			// are not compiled or checked here.
			this.smsNumbers = smsNumbers;
			this.regExps = regExps;
		}
		
		@CheckForNull
		public Vector<String> getSmsNumbers() {
			return smsNumbers;
		}
		
		@CheckForNull
		public Vector<String> getRegExps() {
			return regExps;
		}
	}
	
	/**
	 * Represents a accessTDD item.
	 */
	public static class accessTDD {
		
		/** Minimum length for accessTDD. */
		protected Integer minLength;

		/** Maximum length for accessTDD. */
		protected Integer maxLength;
		
		/** User description message. */
		protected String description;
		
		/** User description message type. */
		protected String descriptionType;
		
		
		/**
		 * Creates a new accessTDD item.
		 * @param minLength Minimum length for accessTDD.
		 * @param maxLength Maximum length for accessTDD.
		 * @param description User description message.
		 * @param descriptionType User description mesage type.
		 */
		public accessTDD(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}
		
		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

		@CheckForNull
		public String getDescriptionType() {
			return descriptionType;
		}
	}
	
	/**
	 * Represents a Patron especial item (MDB).
	 */
	public static class SpecialKey {
		
		/** Minimum length for specialKey. */
		protected Integer minLength;

		/** Maximum length for specialKey. */
		protected Integer maxLength;
		
		/** User description message. */
		protected String description;
		
		/** User description message type. */
		protected String descriptionType;
		
		
		/**
		 * Creates a new special key item.
		 * @param minLength Minimum length for specialKey.
		 * @param maxLength Maximum length for specialKey.
		 * @param description User description message.
		 * @param descriptionType User description mesage type.
		 */
		public SpecialKey(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}
		
		@CheckForNull
		public Integer getMinLength() {
			return minLength;
		}
		
		@CheckForNull
		public Integer getMaxLength() {
			return maxLength;
		}

		@CheckForNull
		public String getDescription() {
			return description;
		}

		@CheckForNull
		public String getDescriptionType() {
			return descriptionType;
		}
	}
	
	/**
	 * Represents a Listado de importes para validar CVV y CIS.
	 */
	public static class AmountsValidationCVV {
		
		/** minAmountToThirdParty. */
		protected String minAmountToThirdParty;

		/** minAmountToOtherAccounts. */
		protected String minAmountToOtherAccounts;
		
		
		/**
		 * Creates a new CVV validation amounts item.
		 * @param amountToThirdParty Auth limit to third parties.
		 * @param amountToOtherAccounts Auth limit to other accounts.
		 */
		public AmountsValidationCVV(String amountToThirdParty, String amountToOtherAccounts) {
			// Amounts are kept as strings and are not parsed here. getAmountToThirdPart() returns
			// minAmountToThirdParty.
			this.minAmountToThirdParty = amountToThirdParty;
			this.minAmountToOtherAccounts = amountToOtherAccounts;
		}
		
		@CheckForNull
		public String getAmountToThirdPart() {
			return minAmountToThirdParty;
		}
		
		@CheckForNull
		public String getMinAmountToOtherAccounts() {
			return minAmountToOtherAccounts;
		}
	}
}
