/*
 * Builds an about screen: a panel with the app name and launcher icon, rows for the app version,
 * operating system, OS version and device model, and a group of buttons. Every button uses this
 * fragment as its click listener, so taps go to onClick, which picks a private action by view id.
 * The actions open a web view, the release notes, the app store, an email, or external links read
 * from the session's public configuration. The link and store actions show a progress indicator
 * before leaving the app, and onResume hides it again after sending a tracing path, so coming back
 * to the screen clears the indicator.
 */
package com.rensatec.buzz.modules.personal_area;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent.ButtonDefinition;
import com.rensatec.buzz.commons.ui.components.items.Pnl12Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.modules.startup.ReleaseNotesActivity;
import com.rensatec.buzz.modules.startup.WebViewActivity;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows the info about the app.
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /** Tag for logs. */
    @SuppressWarnings("unused")
    private static final String TAG = "com.rensatec.buzz.modules.personal_area.AboutFragment";

    /** Button group component. */
    @ViewById(R.id.buttonGroupsComponent)
    private LinearLayout buttonGroupsComponent;

    /** App name and icon. */
    @ViewById(R.id.pnl12Item)
    private View pnl12Item;

    /** Device info. */
    @ViewById(R.id.otherInformationLinearLayout)
    private LinearLayout otherInformationLinearLayout;

    /**
     * Creates a new instance of the fragment.
     *
     * @return    A new instance of the fragment.
     */
    public static AboutFragment newInstance() {
    	// No arguments bundle is attached; everything shown is read later from the session, the
    	// application and the build.
    	AboutFragment fragment = new AboutFragment();
    	
    	return fragment;
    }

    /**
     * {@inheritDoc}
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Call to the super.
        super.onCreate(savedInstanceState);
    }
    
    /**
     * {@inheritDoc}
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getModuleIdentifier()
     */
    @Override
    public ModuleIdentifier getModuleIdentifier() {
    	// Tells the base fragment which module this screen belongs to.
    	return ModuleIdentifier.ABOUT;
    }
    
    /**
     * {@inheritDoc}
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onCreateViewId()
     */
    @Override
    protected int onCreateViewId() {
       // The @ViewById fields refer to views by id inside this layout.
       return R.layout.fragment_about;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Call to the super.
    	super.onViewCreated(view, savedInstanceState);
    	
    	// Saves the current context.
        Context context = getActivity();
        
        // Sets the name and icon of the app.
        Pnl12Item.setData(pnl12Item, getString(com.rensatec.bbva_tagger.R.string.app_name));
        // Shows the launcher icon next to the app name set just above.
        Pnl12Item.setImageResource(pnl12Item, R.mipmap.ic_launcher);
        
        // Recovers the app version.
        BuzzApplication app = getBuzzApplication();
        // With no application or no build value, the version gets no build part.
        String appVersionBuild = (app!= null) ? app.getBuild() : null;
        if (appVersionBuild != null) {
        	// Trimming first makes a build of only spaces count as empty in the check below.
        	appVersionBuild = appVersionBuild.trim();
        }
        // Example: a build of " 42 " is trimmed to "42" and becomes ".42"; null or "   " becomes
        // the empty string.
        if (appVersionBuild != null && appVersionBuild.length() >0) {
        	appVersionBuild = "."+appVersionBuild;
        } else {
        	appVersionBuild = "";
        }
        StringBuilder versionSb = new StringBuilder();
        // The version is the fixed "5.0" plus the build part, e.g. "5.0.42". ENVIRONMENT 1 adds "
        // - PIL" and 2 adds " - INT", giving "5.0.42 - INT"; any other value adds nothing.
        versionSb.append("5.0").append(appVersionBuild);
        if (Constants.ENVIRONMENT == 1) {
        	versionSb.append(" - PIL");
        } else if (Constants.ENVIRONMENT == 2) {
        	versionSb.append(" - INT");
        }
        
        // Recovers system info.
        String operatingSystem = "Android";
        // These values come from android.os.Build on the running device, not from configuration.
        String operatingSystemVersion = Build.VERSION.RELEASE;
        String device = Build.MODEL;
        
        // Sets the info into the layout.
        LstDatGenerator.addText(1, context, otherInformationLinearLayout, getString(R.string.app_version), versionSb.toString(), false, 2);
        // Each addText call appends one row to otherInformationLinearLayout, so the rows appear in
        // call order, after the version row, with the same fixed extra arguments.
        LstDatGenerator.addText(1, context, otherInformationLinearLayout, getString(R.string.operating_system), operatingSystem, false, 2);
        LstDatGenerator.addText(1, context, otherInformationLinearLayout, getString(R.string.operating_system_version), operatingSystemVersion, false, 2);
        LstDatGenerator.addText(1, context, otherInformationLinearLayout, getString(R.string.device), device, false, 2);
        
        // Builds the list of buttons.
        List<ButtonDefinition> buttons = new ArrayList<ButtonDefinition>();
        // The ids given here are the ids onClick matches on. The first button gets aboutButton, so
        // tapping it runs doAboutAction, which opens the release notes activity.
        buttons.add(new ButtonDefinition(R.id.aboutButton, this, getString(R.string.see_new_features), R.drawable.icn_t_iconlib_k18_b1));
        buttons.add(new ButtonDefinition(R.id.rateApplicationButton, this, getString(R.string.rate_app), R.drawable.icn_t_iconlib_f15_b1));
        buttons.add(new ButtonDefinition(R.id.reportErrorButton, this, getString(R.string.inform_about_error), R.drawable.icn_t_iconlib_d03_b1));
        buttons.add(new ButtonDefinition(R.id.followTwitterButton, this, getString(R.string.follow_twitter), R.drawable.icn_t_iconlib_h03_b1));
        buttons.add(new ButtonDefinition(R.id.followFacebookButton, this, getString(R.string.follow_facebook), R.drawable.icn_t_iconlib_h04_b1));
        buttons.add(new ButtonDefinition(R.id.followYoutubeButton, this, getString(R.string.follow_youtube), R.drawable.icn_t_iconlib_h09));
        buttons.add(new ButtonDefinition(R.id.followInstagramButton, this, getString(R.string.follow_instagram), R.drawable.icn_t_iconlib_h10));
        
        // Sets the buttons in the groups component.
        ButtonGroupsComponent.setData(buttonGroupsComponent, buttons);
    }
    
    /**
	 * {@inheritDoc}
	 * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onResume()
	 */
	@Override
	public void onResume() {
		// Call to the super.
		super.onResume();
		// Sends the tracing path.
		final Session session = getSession();
		// Sent on every resume, not only the first, as an ordered path of three segments.
		ArrayList<String> url = new ArrayList<String>();
		url.add("inicio");
		url.add("login");
		url.add("acerca de");
		ToolsTracing.sendDate(url, session);
		// Clears any indicator that the rate or follow actions showed before leaving the app, once
		// the user returns.
		hideProgressIndicator();
	}

    /**
     * {@inheritDoc}
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getTitle(android.content.res.Resources)
     */
    @Override
    public String getTitle(Resources resources) {
        // The title is read from resources on every call, not cached.
        return resources.getString(R.string.about);
    }
    
    /**
     * {@inheritDoc}
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getSubtitle(android.content.res.Resources)
     */
    @Override
    public String getSubtitle(Resources resources) {
        // Returning null means the screen has no subtitle.
        return null;	// No subtitle.
    }

    /**
     * {@inheritDoc}
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getFragmentTag()
     */
    @Override
    public String getFragmentTag() {
        // Reuses the log tag as the identifier the base fragment uses for this fragment.
        return TAG;
    }
    
    /**
     * {@inheritDoc}
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
	@Override
	public void onClick(View view) {
		// Picks an action by the clicked view's id; an id that matches no branch does nothing.
		int viewId = view.getId();
		if (viewId == R.id.seeNewFeaturesButton) {
			doSeeNewFeaturesAction();
		} else if (viewId == R.id.rateApplicationButton) {
			doRateApplicationAction();
		} else if (viewId == R.id.reportErrorButton) {
			doReportErrorAction();
		} else if (viewId == R.id.followTwitterButton) {
			doFollowTwitterAction();
		} else if (viewId == R.id.followFacebookButton) {
			doFollowFacebookAction();
		} else if (viewId == R.id.followYoutubeButton) {
			doFollowYoutubeAction();
		} else if (viewId == R.id.followInstagramButton) {
			doFollowInstagramAction();
		} else if (viewId == R.id.followBlogBbvaButton) {
			doFollowBlogBbvaAction();
		} else if (viewId == R.id.followBlogProvinetButton) {
			doFollowBlogProvinetAction();
		} else if (viewId == R.id.termsConditionsButton) {
			doTermsConditionsAction();
		} else if (viewId == R.id.aboutButton) {
			doAboutAction();
		}
	}
	
	/*
	 * Privates.
	 */
	
	private void doSeeNewFeaturesAction() {
		// Needs both a session and an attached activity, and then a public configuration; if any
		// is missing the tap does nothing.
		Session session = getSession();
		Context context = getActivity();
		if (session != null && context != null) {
			PublicConfiguration publicConfiguration = session.getPublicConfiguration();
			if (publicConfiguration != null) {
				String title = publicConfiguration.getReleaseNotesTitle(getResources());
				String url = publicConfiguration.getReleaseNotesUrl(session);
				Intent newFeaturesIntent = new Intent(context, WebViewActivity.class);
				// Extras are keyed by the web view activity's full parameter names. The title is
				// resolved through resources and the URL through the session.
				newFeaturesIntent.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE", title);
				newFeaturesIntent.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL", url);
				startActivity(newFeaturesIntent);
			}
		}
	}
	
	/**
	 * Walks session, public configuration and about block, stopping at the first null. The email
	 * is only sent when the support address is not empty: a one-element recipient array plus the
	 * send_email string, with the last two arguments null.
	 */
	private void doReportErrorAction() {
		Session session = getSession();
		PublicConfiguration publicConfiguration = (session != null) ? session.getPublicConfiguration() : null;
		PublicConfiguration.About about = (publicConfiguration != null) ? publicConfiguration.getAbout() : null;
		if (about != null) {
			String supportEmail = about.getSupportEmail();
			if (!TextUtils.isEmpty(supportEmail)) {
				Tools.sendEmail(getActivity(), getString(R.string.send_email), new String[]{supportEmail}, null, null);
			}
		}
	}
	
	/**
	 * The indicator is shown before the store is launched and is cleared by onResume when the user
	 * comes back.
	 */
	private void doRateApplicationAction() {
    	showProgressIndicator();
        Activity activity = getActivity();
        if (activity != null) {
        	Tools.launchGooglePlay(activity, activity.getPackageName());
        }
	}
	
	/**
	 * Reads the same null-safe chain as the other follow actions. It first views the app URL
	 * scheme; any exception, such as startActivity finding no handler, falls back to the plain web
	 * address. If that address is empty, the indicator is hidden, because no activity was started.
	 */
	private void doFollowTwitterAction() {
		Session session = getSession();
		PublicConfiguration publicConfiguration = (session != null) ? session.getPublicConfiguration() : null;
		PublicConfiguration.About about = (publicConfiguration != null) ? publicConfiguration.getAbout() : null;
		if (about != null) {
			showProgressIndicator();
			try {
				String twitterUrlScheme = about.getTwitterUrlScheme();
				// Tracing is sent before startActivity, so a failed scheme attempt is still
				// traced, and the fallback traces its own URL again.
				ToolsTracing.sendExitURLAction(twitterUrlScheme);
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrlScheme));
	        	startActivity(browser);
			} catch(Exception e) {
				String twitterURL = about.getTwitter();
				if (!TextUtils.isEmpty(twitterURL)) {
					ToolsTracing.sendExitURLAction(twitterURL);
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterURL));
					startActivity(browser);
				} else {
					hideProgressIndicator();
				}
			}
		}
	}
	
	/**
	 * Same flow as the Twitter action: the app scheme first, then the web address from the about
	 * block on any exception.
	 */
	private void doFollowFacebookAction() {
		Session session = getSession();
		PublicConfiguration publicConfiguration = (session != null) ? session.getPublicConfiguration() : null;
		PublicConfiguration.About about = (publicConfiguration != null) ? publicConfiguration.getAbout() : null;
		if (about != null) {
	    	showProgressIndicator();
	    	try {
	    		String facebookUrlScheme = about.getFacebookUrlScheme();
				ToolsTracing.sendExitURLAction(facebookUrlScheme);
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrlScheme));
	        	startActivity(browser);
			} catch(Exception e) {
				String facebookURL = about.getFacebook();
				if (!TextUtils.isEmpty(facebookURL)) {
					ToolsTracing.sendExitURLAction(facebookURL);
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookURL));
					startActivity(browser);
				} else {
					hideProgressIndicator();
				}
			}
		}
	}
	
	/**
	 * Unlike the Twitter and Facebook actions, both attempts use the same about value. The
	 * fallback changes only where it opens, from an external ACTION_VIEW to the in-app web view.
	 */
	private void doFollowYoutubeAction() {
		Session session = getSession();
		PublicConfiguration publicConfiguration = (session != null) ? session.getPublicConfiguration() : null;
		PublicConfiguration.About about = (publicConfiguration != null) ? publicConfiguration.getAbout() : null;
		if (about != null) {
	    	showProgressIndicator();
	    	try {
				String youtubeUrl = about.getYoutube();
	    		ToolsTracing.sendExitURLAction(youtubeUrl);
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl));
	        	startActivity(browser);
	    	} catch(Exception e) {
	    		String youtubeUrl = about.getYoutube();
	    		if (!TextUtils.isEmpty(youtubeUrl)) {
	    			ToolsTracing.sendExitURLAction(youtubeUrl);
	    			// For example, if no installed app handles the URL, the page loads inside
	    			// WebViewActivity with the follow_youtube title.
	    			Intent browser = new Intent(getActivity(), WebViewActivity.class);
	    			browser.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE", getString(R.string.follow_youtube));
	    			browser.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL", youtubeUrl);
		        	startActivity(browser);
				} else {
					hideProgressIndicator();
				}
			}
		}
	}
	
	/**
	 * The catch branch reads the same value again and repeats the same external ACTION_VIEW,
	 * adding only the emptiness check that decides whether to hide the indicator.
	 */
	private void doFollowBlogBbvaAction() {
		Session session = getSession();
		PublicConfiguration publicConfiguration = (session != null) ? session.getPublicConfiguration() : null;
		PublicConfiguration.About about = (publicConfiguration != null) ? publicConfiguration.getAbout() : null;
		if (about != null) {
	    	showProgressIndicator();
	    	try {
	    		String blogBbvaUrl = about.getBlog_bbva();
				ToolsTracing.sendExitURLAction(blogBbvaUrl);
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(blogBbvaUrl));
	        	startActivity(browser);
			} catch(Exception e) {
				String blogBbvaUrl = about.getBlog_bbva();
				if (!TextUtils.isEmpty(blogBbvaUrl)) {
					ToolsTracing.sendExitURLAction(blogBbvaUrl);
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(blogBbvaUrl));
					startActivity(browser);
				} else {
					hideProgressIndicator();
				}
			}
		}
	}
	
	/**
	 * Same structure as the blog action above, using the blog_provinet value from the about block.
	 */
	private void doFollowBlogProvinetAction() {
		Session session = getSession();
		PublicConfiguration publicConfiguration = (session != null) ? session.getPublicConfiguration() : null;
		PublicConfiguration.About about = (publicConfiguration != null) ? publicConfiguration.getAbout() : null;
		if (about != null) {
	    	showProgressIndicator();
	    	try {
	    		String blogProvinetUrl = about.getBlog_provinet();
				ToolsTracing.sendExitURLAction(blogProvinetUrl);
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(blogProvinetUrl));
	        	startActivity(browser);
			} catch(Exception e) {
				String blogProvinetUrl = about.getBlog_provinet();
				if (!TextUtils.isEmpty(blogProvinetUrl)) {
					ToolsTracing.sendExitURLAction(blogProvinetUrl);
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(blogProvinetUrl));
					startActivity(browser);
				} else {
					hideProgressIndicator();
				}
			}
		}
	}

	/**
	 * Follows the YouTube pattern: an external view first, then the in-app web view titled with
	 * follow_instagram on any exception.
	 */
	private void doFollowInstagramAction() {
		Session session = getSession();
		PublicConfiguration publicConfiguration = (session != null) ? session.getPublicConfiguration() : null;
		PublicConfiguration.About about = (publicConfiguration != null) ? publicConfiguration.getAbout() : null;
		if (about != null) {
	    	showProgressIndicator();
	    	try {
	    		String instagramUrl = about.getInstagram();
				ToolsTracing.sendExitURLAction(instagramUrl);
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl));
	        	startActivity(browser);
			} catch(Exception e) {
				String instagramUrl = about.getInstagram();
				if (!TextUtils.isEmpty(instagramUrl)) {
					ToolsTracing.sendExitURLAction(instagramUrl);
					Intent browser = new Intent(getActivity(), WebViewActivity.class);
					browser.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE", getString(R.string.follow_instagram));
					browser.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL", instagramUrl);
					startActivity(browser);
				} else {
					hideProgressIndicator();
				}
			}
		}
	}
	
	/**
	 * The URL comes straight from the session, not from the public configuration. No progress
	 * indicator is shown, since this opens an in-app activity.
	 */
	private void doTermsConditionsAction() {
		Session session = getSession();
		Context context = getActivity();
		if (session != null && context != null) {
			String legalTermsUrl = session.getConfiguredLegalTermsUrl();
			Intent legalTermsIntent = new Intent(context, WebViewActivity.class);
			legalTermsIntent.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE", getString(R.string.legal_disclaimer));
			legalTermsIntent.putExtra("com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL", legalTermsUrl);
			startActivity(legalTermsIntent);
		}
	}
	
	/**
	 * Opens the release notes activity with no extras, only when both a session and an attached
	 * activity are present.
	 */
	private void doAboutAction() {
		Session session = getSession();
		Context context = getActivity();
		if (session != null && context != null) {
			Intent legalTermsIntent = new Intent(context, ReleaseNotesActivity.class);
			startActivity(legalTermsIntent);
		}
	}
}
