/*
 * Base class for the app's fragments. It wraps a subclass layout in a shared frame that holds a
 * message area, and it forwards navigation, titles, keyboard, banners, progress and
 * pull-to-refresh calls to the hosting activity when that activity is of the expected subclass.
 * Server operations go through the Updater with this fragment as listener, and their results are
 * routed by result code to a success callback, a message banner or a security screen. The
 * session's current operation is the shared state that links these steps: it is stored before a
 * security screen or token login starts, then read back when the result returns, so the operation
 * can be re-posted or resent. An inner handler chains token login, session creation and the
 * resending of the pending operation.
 */
package com.rensatec.buzz.commons.ui.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.PushManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.FontManager;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.components.BuzzCheckBoxDialogFragment;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.commons.ui.widget.CustomCheckBox;
import com.rensatec.buzz.commons.ui.widget.CustomWidgetUtils;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.io.BaseMultiOperation;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.dashboard.GlobalPositionFragment;
import com.rensatec.buzz.modules.personal_area.AboutFragment;
import com.rensatec.buzz.modules.personal_area.PersonalAreaFragment;
import com.rensatec.buzz.modules.security.SecurityActivity;
import com.rensatec.buzz.modules.security.operations.CreateSessionJsonOperation;
import com.rensatec.buzz.modules.security.operations.LoginXmlOperation;
import com.rensatec.buzz.modules.service_payments.ServicePaymentsActivity;
import com.rensatec.buzz.modules.startup.MainActivity;
import com.rensatec.buzz.modules.startup.PublicAreaActivity;
import com.rensatec.buzz.modules.startup.WebViewFragment;
import com.cybenor.blocks.annotations.internal.IdInjector;
import com.cybenor.blocks.annotations.internal.RestoreInjector;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Subclasses must supply a tag, a title and a subtitle. Most other hooks have empty or fixed
 * defaults, and subclasses override only the ones they need.
 */
public abstract class BaseFragment extends Fragment implements NotificationCenter.NotificationListener, BBVAActionBarCustomView.BBVAActionBarItemListener, PullToRefreshAttacher.OnRefreshListener {

	private static final String TAG = "BaseFragment";

	/**
	 * Sentinel returned by onCreateViewId when a subclass supplies no layout. In that case
	 * onCreateView falls back to the platform default instead of building the shared frame.
	 */
	private static final int NO_ID = -1;

    /**
     * Module a fragment belongs to. getModuleIdentifier returns GLOBAL_POSITION unless a subclass
     * overrides it.
     */
    public static enum ModuleIdentifier {
        GLOBAL_POSITION, ACCOUNTS, CARDS, LCI, LOANS, MORTGAGES, COMPANIES, PORTFOLIOS, DEPOSITS, STOCK_ACCOUNTS, FUNDS, PENSION_PLANS, STOCKS, EUROTERMS, GBPS, ISSPS, ANNUITIES, REVERSE_MORTGAGES, INSURANCES, PAYMENTS, LOCATION, PERSONAL_AREA, SETTINGS, TRUST_FUNDS, TERM_INVESTMENT, MUTUAL_FUNDS, ABOUT, hello_blank_fragment, CHECK_BOOK
    }

    /**
     * Cached by getToolBox. It stays null while it cannot be obtained, so each later call tries
     * again.
     */
    private ToolBox toolbox;

    /**
     * Set by checkInstallNonMarketApplications and consumed, then cleared, by
     * checkAndLaunchNonMarketAppsDialog. The decision to show the dialog and the showing itself
     * happen at different times.
     */
    private boolean showInstallNonMarketApplicationDialog = false;
    /**
     * Dialog currently on screen. It is set from the dialog's onCreateDialog and cleared from its
     * onDismiss, and launchInstallNonMarketAppsDialog uses it to avoid opening a second one.
     */
    private BuzzCheckBoxDialogFragment installNonMarketAppsDialog;

    /**
     * Created in onCreate. Until then it is null, which is why the save and restore helpers check
     * it.
     */
    protected RestoreInjector restoreInjector;
    /**
     * True until the first onResume completes, so a subclass can tell its first display apart from
     * later ones.
     */
    protected boolean firstOnCreate = true;

    public boolean mustShowActionBar() {
        return true;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.logLine(TAG, "onCreate(Bundle)");

		// The toolbox is fetched here so the logger handed to the RestoreInjector on the next line
		// comes from it. The logger is null if the toolbox could not be obtained.
		toolbox = getToolBox();
		restoreInjector = new RestoreInjector(getLogger());
	}

    public void onSelected() {

    }

	@CheckForNull
	public ToolBox getToolBox() {
		// The toolbox is looked up through the current activity, so a call made before attachment
		// may fail. A failed lookup is not cached, and the next call retries it.
		if (toolbox == null) {
			toolbox = BuzzApplication.getToolBox(getActivity());
		}
		if (toolbox == null) {
			Tools.logLine(TAG, "ToolBox could NOT be obtained!");
		}
		return toolbox;
	}

	@CheckForNull
	protected Session getSession() {
		// Returns null whenever no toolbox is available. Callers of getSession and of the similar
		// getters below must handle null.
		ToolBox toolbox = getToolBox();
		return ((toolbox != null) ? toolbox.getSession() : null);
	}

	@CheckForNull
	protected Updater getUpdater() {
		ToolBox toolbox = getToolBox();
		return ((toolbox != null) ? toolbox.getUpdater() : null);
	}

	public abstract String getFragmentTag();

	public abstract String getTitle(Resources resources);

    public abstract String getSubtitle(Resources resources);

	@CheckForNull
	public ToolBox.Logger getLogger() {
		ToolBox toolbox = getToolBox();
		return ((toolbox != null) ? toolbox.getLogger() : null);
	}

	@CheckForNull
	public BuzzApplication getBuzzApplication() {
		// The cached toolbox's application is preferred. When there is none, the activity's
		// Application is used, but only if it is a BuzzApplication, so a detached fragment gets
		// null.
		BuzzApplication result = null;
		if (toolbox != null) {
			result = toolbox.getApplication();
		}
		if (result == null) {
			Activity activity = getActivity();
			if (activity != null) {
				Application application = activity.getApplication();
				if (application instanceof BuzzApplication) {
					result = (BuzzApplication) application;
				}
			}
		}
		return result;
	}

    @CheckForNull
    public BaseActivity getBaseActivity() {
        BaseActivity result = null;
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            result = (BaseActivity) activity;
        }
        return result;
    }

    /**
     * Returns null when no font manager can be obtained for the current activity.
     */
    public Typeface getTypeFace(FontManager.FontStyles style, FontManager.FontTextStyles textStyle) {
        FontManager fm = CustomWidgetUtils.getFontManager(getActivity());
        return (fm != null) ? fm.getTypeFace(style, textStyle) : null;
    }

    @CheckForNull
    protected PushManager getPushManager() {
        ToolBox toolbox = getToolBox();
        return ((toolbox != null) ? toolbox.getPushManager() : null);
    }

    /**
     * Screen location handed to the Updater with each operation and to user-interaction tracing.
     * It defaults to null.
     */
    @CheckForNull
    public String getLocation() {
        return null;
    }

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Navigation methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	public void navigateToFragment(BaseFragment fragment) {
		// Each navigation helper below does nothing unless the host is a BaseNavigableActivity. A
		// fragment hosted elsewhere ignores navigation calls and does not throw.
		Activity baseNavigableAct = getActivity();
		if (baseNavigableAct instanceof BaseNavigableActivity) {
			((BaseNavigableActivity) baseNavigableAct).navigateToFragment(fragment);
		}
	}

	public void navigateToFragmentFadeAnimation(BaseFragment fragment) {
		Activity baseNavigableAct = getActivity();
		if (baseNavigableAct instanceof BaseNavigableActivity) {
			((BaseNavigableActivity) baseNavigableAct).navigateToFragmentFadeAnimation(fragment);
		}
	}

	public void navigateToFragmentNoAnimation(BaseFragment fragment) {
		Activity baseNavigableAct = getActivity();
		if (baseNavigableAct instanceof BaseNavigableActivity) {
			((BaseNavigableActivity) baseNavigableAct).navigateToFragmentNoAnimation(fragment);
		}
	}

	/**
	 * Passes this fragment as the requester along with the target, so the activity knows which
	 * fragment asked for a result.
	 */
	public void navigateToFragmentForResult(BaseFragment fragment) {
		Activity baseNavigableAct = getActivity();
		if (baseNavigableAct instanceof BaseNavigableActivity) {
			((BaseNavigableActivity) baseNavigableAct).navigateToFragmentForResult(this, fragment);
		}
	}

    public void navigateToFragmentForResultNoAnimation(BaseFragment fragment) {
        Activity baseNavigableAct = getActivity();
        if (baseNavigableAct instanceof BaseNavigableActivity) {
            ((BaseNavigableActivity) baseNavigableAct).navigateToFragmentForResultNoAnimation(this, fragment);
        }
    }

	/**
	 * Uses addRootFragment instead of pushing onto the navigation stack.
	 */
	public void navigateToFragmentWithoutStack(BaseFragment fragment) {
		Activity baseNavigableAct = getActivity();
		if (baseNavigableAct instanceof BaseNavigableActivity) {
			((BaseNavigableActivity) baseNavigableAct).addRootFragment(fragment);
		}
	}

	public void navigateToFragmentWithoutStackFadeAnimation(BaseFragment fragment) {
		Activity baseNavigableAct = getActivity();
		if (baseNavigableAct instanceof BaseNavigableActivity) {
			((BaseNavigableActivity) baseNavigableAct).addRootFragmentWithAnimations(fragment);
		}
	}

    public ModuleIdentifier getModuleIdentifier() {
        return ModuleIdentifier.GLOBAL_POSITION;
    }
    /**
     * Defaults to false for every identifier. Subclasses that act as a sub-home for a module
     * override this.
     */
    public boolean isSubHomeFromModuleIdentifier(ModuleIdentifier moduleIdentifier) {
        return false;
    }

    /**
     * Key under which setResult hands data to the activity. It is null unless setKeyResult was
     * called first, so callers must set the key before calling setResult.
     */
    protected String keyResult;
    protected void setResult(Object resultData) {
        Activity baseNavigableAct = getActivity();
        if (baseNavigableAct instanceof BaseNavigableActivity) {
            ((BaseNavigableActivity) baseNavigableAct).setFragmentResult(keyResult, resultData);
        }
    }

    protected void setKeyResult(String keyResult) {
        this.keyResult = keyResult;
    }
    /**
     * Empty hook for data a fragment opened for a result sends back. Subclasses override it to
     * receive that data.
     */
    protected void onFragmentResult(Object resultData) {
    }

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Titlebar methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	public void updateTitle() {
		// The title is changed only while this fragment is resumed, so a fragment that is not in
		// the foreground cannot overwrite the bar title. updateTitleAndSubtitle below has no such
		// check.
		if (isResumed()) {
			setTitle(getTitle(getResources()));
		}
	}

    public void updateTitleAndSubtitle() {
        setTitleAndSubtitle(getTitle(getResources()), getSubtitle(getResources()));
    }

	public void setTitle(CharSequence title) {
		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) activity;
			baseActivity.setTitle(title);
		}
	}

    public void setTitleAndSubtitle(CharSequence title, CharSequence subtitle) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.setTitleAndSubtitle(title, subtitle);
        }
    }

	@Override
	public boolean hasLeftOptionsItems() {
		Activity baseNavigableAct = getActivity();
		// The left action-bar item is offered only when the host activity is navigable and
		// currently has a back stack.
		return ((baseNavigableAct instanceof BaseNavigableActivity) && ((BaseNavigableActivity) baseNavigableAct).hasBackStack());
	}

	@Override
	public boolean hasRightOptionsItems() {
		return false;
	}

	@Override
	public OptionMenu onCreateActionBarLeftItems() {
		return null;
	}

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		return null;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem item) {
	}

	public void invalidateContextualOptionsMenu() {
		BaseActivity activity = getBaseActivity();
        if (activity != null) {
    		// Asks the activity to rebuild its contextual menu, which then queries
    		// getContextualOptionsMenu again.
    		activity.invalidateQuieroMenu();
        }
	}

	public OptionMenu getContextualOptionsMenu(Resources resources) {
		return null;
	}

	public void onContextualOptionTouched(ContextualOptionsDialogFragment dialog, OptionMenuItem item) {
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Animation methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation result;
		FragmentActivity activity = getActivity();
		// When the navigable host has fragment animations turned off, an empty Animation with zero
		// duration is returned so the transition ends at once. Otherwise the default from super
		// applies, which is normally no animation.
		if (activity instanceof BaseNavigableActivity && !((BaseNavigableActivity) activity).fragmentAnimationsEnabled) {
			result = new Animation() {
			};
			result.setDuration(0);
		} else {
			result = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return result;
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// View methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result;
		int viewId = onCreateViewId();
		// With a layout id, the shared frame is inflated and the subclass content is added inside
		// it. The messages container is captured from the frame so the banner methods have a place
		// to draw.
		if (viewId != NO_ID) {
			ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_base, container, false);
			result = viewGroup;
			messagesViewGroup = (ViewGroup) viewGroup.findViewById(R.id.baseFragmentMessagesViewGroup);
			// The content is inflated against the container so its layout parameters resolve, but
			// it is not attached there. It is added to the frame two lines below.
			View contentView = inflater.inflate(viewId, container, false);
            // View injection runs on the content before it joins the frame, so annotated fields
            // are filled before onViewCreated and onPostViewCreated run.
            onViewInflation(contentView);
			viewGroup.addView(contentView);
		} else {
			// Without a layout id, the default is used. The default support Fragment returns no
			// view, and messagesViewGroup then stays null unless setMessagesViewGroup is called.
			result = super.onCreateView(inflater, container, savedInstanceState);
		}
		return result;
	}

    protected void onViewInflation(View contentView) {
        // Binds this fragment's annotated fields to views found in the inflated content. It logs
        // through the toolbox logger.
        IdInjector.injectView(this, contentView, getLogger());
    }

	protected int onCreateViewId() {
		return NO_ID;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Subclasses put their post-inflation setup in onPostViewCreated, which runs after the
		// framework's onViewCreated.
		onPostViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared after the first resume, so firstOnCreate is true only during the first onCreate
		// to onResume pass of this instance.
		firstOnCreate = false;
	}

	public void onPostViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onPause() {
		// Annotated fields are saved before super.onPause, while the views still hold their
		// current state.
		onViewStateSaving();
		super.onPause();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Restoration runs after super.onViewStateRestored, so the framework has restored the view
		// state first.
		onViewStateRestoration();
	}



	// ///////////////////////////////////////////////////////////////////////////
	//
	// RestoringViewState methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	protected void onViewStateSaving() {
		// restoreInjector exists only after onCreate, so a pause before creation saves nothing.
		if (restoreInjector != null) {
			restoreInjector.save(this);
		}
	}

	protected void onViewStateRestoration() {
		if (restoreInjector != null) {
			restoreInjector.restore(this);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Messages methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	private ViewGroup messagesViewGroup;

	/**
	 * Lets a fragment that does not use the shared frame supply its own container for banners.
	 */
	public void setMessagesViewGroup(ViewGroup messagesViewGroup) {
		this.messagesViewGroup = messagesViewGroup;
	}

	public void clearMessages() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            // Passes the current container, which may be null if no shared frame was built. How
            // null is handled is up to the activity.
            baseActivity.clearMessages(messagesViewGroup);
        }
	}

    public void showSuccessMessage(String subject, String description) {
        // The null literal resolves to the Runnable overload, so the banner has no dismiss action
        // and no explicit hiding time. The other single-message shortcuts below work the same way.
        showSuccessMessage(subject, description, null);
    }

	/**
	 * The hiding time is passed through unchanged. processResultMessage passes -1 when the server
	 * result gives no time.
	 */
	public void showSuccessMessage(String subject, String description, int timeBeforeHiding) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
		    baseActivity.showSuccessMessage(subject, description, timeBeforeHiding, messagesViewGroup, null);
        }
	}

    public void showSuccessMessage(String subject, String description, Runnable onDismiss) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showSuccessMessage(subject, description, onDismiss, messagesViewGroup, null);
        }
    }

    public void showInfoMessage(String subject, String description) {
        showInfoMessage(subject, description, null);
    }

	public void showInfoMessage(String subject, String description, int timeBeforeHiding) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showInfoMessage(subject, description, timeBeforeHiding, messagesViewGroup, null);
        }
	}

    public void showInfoMessage(String subject, String description, Runnable onDismiss) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showInfoMessage(subject, description, onDismiss, messagesViewGroup, null);
        }
    }

    public void showAdviseMessage(String subject, String description) {
        showAdviseMessage(subject, description, null);
    }

    public void showAdviseMessage(String subject, String description, int timeBeforeHiding) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showAdviseMessage(subject, description, timeBeforeHiding, messagesViewGroup, null);
        }
    }

    public void showAdviseMessage(String subject, String description, Runnable onDismiss) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showAdviseMessage(subject, description, onDismiss, messagesViewGroup, null);
        }
    }

	public void showWarningMessage(String subject, String description) {
        showWarningMessage(subject, description, null);
    }

	public void showWarningMessage(String subject, String description, int timeBeforeHiding) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showWarningMessage(subject, description, timeBeforeHiding, messagesViewGroup, null);
        }
	}

    public void showWarningMessage(String subject, String description, Runnable onDismiss) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showWarningMessage(subject, description, onDismiss, messagesViewGroup, null);
        }
    }
	public void showErrorMessage(String subject, String description) {
        showErrorMessage(subject, description, null);
    }

	public void showErrorMessage(String subject, String description, int timeBeforeHiding) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showErrorMessage(subject, description, timeBeforeHiding, messagesViewGroup, null);
        }
	}

    public void showErrorMessage(String subject, String description, Runnable onDismiss) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showErrorMessage(subject, description, onDismiss, messagesViewGroup, null);
        }
    }

	protected String getString(String stringName) {
		// Looks a string resource up by name in the app package. getIdentifier returns 0 for an
		// unknown name, and the result is then null. It is also null when the fragment is
		// detached. For example, a name with no matching string resource yields null, not an
		// exception.
		String result = null;
		Activity activity = getActivity();
		if (activity != null) {
			String packageName = activity.getPackageName();
			int resourceId = getResources().getIdentifier(stringName, "string", packageName);
			if (resourceId != 0) {
				try {
					result = getString(resourceId);
				} catch (Resources.NotFoundException e) {
					Tools.logThrowable("BaseFragment", e);
				}
			}
		}
		return result;
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Keyboard methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	public void openKeyboard() {
		BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.openKeyboard();
		}
	}

	public void openKeyboardForced() {
		BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.openKeyboardForced();
		}
	}

	public void openKeyboardForcedDelayed() {
		BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.openKeyboardForcedDelayed();
		}
	}

	public void closeKeyboard() {
		BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.closeKeyboard();
		}
	}

	public void closeKeyboardDelayed() {
		BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			baseActivity.closeKeyboardDelayed();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// BackPressed methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Method invoked when the 'back' button was hit.
	 * 
	 * @return <code>true</code> by default.
	 */
	public boolean onBackPressed() {
		return true;
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Progress indicator and lifecycle methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	private boolean showingProgressIndicator = false;

	/**
	 * Only one flag tracks the indicator, so calls are not counted: two shows followed by one hide
	 * leave the flag false.
	 */
	public void showProgressIndicator() {
		BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			// The flag is set only when there is an activity to show the indicator. It therefore
			// reflects a request that was actually sent.
			showingProgressIndicator = true;
			baseActivity.showProgressIndicator();
		}
	}

	public void hideProgressIndicator() {
		BaseActivity baseActivity = getBaseActivity();
		if (baseActivity != null) {
			showingProgressIndicator = false;
			baseActivity.hideProgressIndicator();
		}
	}

	public boolean isShowingProgressIndicator() {
		return showingProgressIndicator;
	}

	@Override
	public void onDestroy() {
		// If this fragment left the indicator on, its pending operations are aborted through the
		// Updater, keyed by this fragment as listener, and the indicator is hidden before
		// super.onDestroy. Responses then do not arrive for a destroyed fragment.
		if (showingProgressIndicator) {
			Updater updater = getUpdater();
			if (updater != null) {
				updater.abort(this, true);
			}
			hideProgressIndicator();
		}
		super.onDestroy();
	}





    /**
     * Pull-to-refresh gestures are ignored unless a subclass returns true here.
     */
    protected boolean isRefreshable() {
        return false;
    }


    protected void refresh() {
    }

    @Override
    public void onRefreshStarted(View view) {
        // Old banners are cleared before refresh runs, so stale messages do not stay next to
        // refreshed data.
        if (isRefreshable()) {
            clearMessages();
            refresh();
        }
    }

    /**
     * Subclasses call this when their refresh has finished, so the pull-to-refresh indicator
     * stops. It does nothing when there is no activity or attacher.
     */
    protected void refreshComplete() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            PullToRefreshAttacher pullToRefreshAttacher = activity.getPullToRefreshAttacher();
            if (pullToRefreshAttacher != null) {
                pullToRefreshAttacher.setRefreshComplete();
            }
        }
    }

    protected void attachPullToRefreshToView(View v) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            PullToRefreshAttacher pullToRefreshAttacher = activity.getPullToRefreshAttacher();
            if (pullToRefreshAttacher != null) {
                // Registers this fragment as the refresh listener for the view, so a pull reaches
                // onRefreshStarted.
                pullToRefreshAttacher.addRefreshableView(v, this);
            }
        }
    }

    public void onBackNavigation() {
    }

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Notification methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public final void notificationPosted(String notificationName, Object notificationInfo) {
		dispatchNotificationPosted(notificationName, notificationInfo);
	}

	public void dispatchNotificationPosted(String notificationName, Object notificationInfo) {

		FragmentActivity activity = getActivity();
		// A notification that arrives after the fragment has been removed is logged and dropped,
		// because handlers usually touch the activity or the views.
		if (activity != null) {
			onNotificationPosted(notificationName, notificationInfo);
		} else {
			Tools.logWarning("BaseFragment", "The processing of onNotificationPosted(" + notificationName + ", ...) will be ignored because fragment was removed from the Activity!!!!");
		}
	}

	protected void onNotificationPosted(String notificationName, Object notificationInfo) {
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// HttpClient methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	protected XmlHttpClient.OperationInformation invokeOperation(BaseOperation operation) {
		// Returns null, and does nothing, when the operation or the session is missing. It also
		// returns null when the user must log in first.
		XmlHttpClient.OperationInformation result = null;
		Session session = getSession();
		if (operation != null && session != null) {
			// The operation is stored as the session's current operation before any decision is
			// made. If a login is required, the operation can be replayed once the login succeeds.
			setCurrentOperation(operation);
			boolean checkIfUserMustBeLogged = operation.mustBeLoggedIn();
			if (checkIfUserMustBeLogged) {
				boolean userIsLogged = session.isLogged();
				if (userIsLogged) {
					result = doInvokeOperation(operation);
				} else {
					// Not logged in: this goes to the login flow instead of sending.
					// isSessionExpiration is false, so either the token login or the plain login
					// screen is used.
					onLoginCredentials(operation, false);
				}
			} else {
				result = doInvokeOperation(operation);
			}
		}
		return result;
	}

	protected XmlHttpClient.OperationInformation doInvokeOperation(BaseOperation operation) {
		XmlHttpClient.OperationInformation result = null;
		Updater updater = getUpdater();
		if (operation != null && updater != null) {
			// This fragment is the listener, so the response comes back through notificationPosted
			// under the operation's notification name.
			result = updater.invokeOperation(operation, this, getLocation());
		}
		return result;
	}

    protected XmlHttpClient.OperationInformation doInvokeOperation(BaseMultiOperation multiOperation) {
        XmlHttpClient.OperationInformation result = null;
        Updater updater = getUpdater();
        if (multiOperation != null && updater != null) {
            result = updater.invokeOperation(multiOperation, this, getLocation());
        }
        return result;
    }


	// ///////////////////////////////////////////////////////////////////////////
	//
	// Login response management
	//
	// ///////////////////////////////////////////////////////////////////////////

	protected boolean processLoginResponse(LoginXmlOperation response, Runnable onSuccess) {
		// Cancelled logins are only logged. Errors show the operation's error message, and success
		// runs onSuccess at once if the fragment is still attached. A null response does nothing.
		if (response != null) {
			if (response.isCancelled()) {
				Tools.logLine(TAG, "Login operation was cancelled...");
			} else if (response.hasError()) {
				Tools.logLine(TAG, "Login operation has error...");
				showErrorMessage(null, response.getErrorCodeMessage());
			} else {
				Tools.logLine(TAG, "Login operation was successful...");
				invokeResponseSuccessNow(onSuccess);
			}
		}
		return false;
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// HttpClient response management
	//
	// ///////////////////////////////////////////////////////////////////////////

	protected boolean processResponse(BaseOperation operation, Runnable onSuccess) {
		// Shortcut that shows any server message and delays onSuccess by the guard time.
		return processResponse(operation, onSuccess, true, true);
	}

	protected boolean processResponse(BaseOperation operation, Runnable onSuccess, boolean mustShowResponseMessage) {
		return processResponse(operation, onSuccess, mustShowResponseMessage, true);
	}

	protected boolean processResponse(BaseOperation operation, final Runnable onSuccess, boolean mustShowMessage, boolean mustUseGuardTime) {
		// Returns true only for INFO, ADVISE, OK and NON_EXISTENT, the codes that lead to
		// onSuccess. A null or cancelled operation returns false and shows nothing, and security
		// codes start their flow and return false.
		boolean result = false;
		if (operation != null && !operation.isCancelled()) {
			Result itemResult = operation.getResult();
			if (itemResult != null) {
				Result.ResultCode itemResultCode = itemResult.getCode();
				String description = itemResult.getDescription();
				// The mustShowMessage flag and a non-empty description are both needed for a
				// banner on the success-type codes. WARNING, ERROR and UNKNOWN ignore the flag and
				// always go to processResultMessage.
				boolean mustShowDescription = mustShowMessage && !TextUtils.isEmpty(description);
				switch (itemResultCode) {
				case INFO:
				case ADVISE:
					result = true;
					// Both branches then take the same success path. The only difference between
					// them is whether a banner is shown first.
					if (mustShowDescription) {
						processResultMessage(itemResult);
                        if (mustUseGuardTime) {
						    invokeResponseSuccessUsingGuardTime(onSuccess);
                        } else {
                            invokeResponseSuccessNow(onSuccess);
                        }
					} else {
                        if (mustUseGuardTime) {
						    invokeResponseSuccessUsingGuardTime(onSuccess);
                        } else {
                            invokeResponseSuccessNow(onSuccess);
                        }
					}
					break;
				case OK:
					result = true;
					if (mustShowDescription) {
						processResultMessage(itemResult);
                        if (mustUseGuardTime) {
						    invokeResponseSuccessUsingGuardTime(onSuccess);
                        } else {
                            invokeResponseSuccessNow(onSuccess);
                        }
					} else {
                        if (mustUseGuardTime) {
						    invokeResponseSuccessUsingGuardTime(onSuccess);
                        } else {
                            invokeResponseSuccessNow(onSuccess);
                        }
					}
					break;
				case WARNING:
				case ERROR:
					processResultMessage(itemResult);
					break;
				case LOGIN_CREDENTIALS:
					// The result's session-expiration flag decides whether the login screen opens
					// in its SESSION_EXPIRATION mode.
					onLoginCredentials(operation, itemResult.isSessionExpiration());
					break;
				case ACCESS_PASSWORD:
					onAccessPassword(operation);
					break;
				case TRANSACTION_PASSWORD:
					onTransactionPassword(operation);
					break;
				case OTP:
					onOTP(operation);
					break;
				case NON_EXISTENT:
					// A missing entity counts as success. onSuccess runs and no banner is shown.
					result = true;
                    if (mustUseGuardTime) {
					    invokeResponseSuccessUsingGuardTime(onSuccess);
                    } else {
                        invokeResponseSuccessNow(onSuccess);
                    }
					break;
				case DEBIT_CARD_ERROR:
					// Shows a fixed message from resources instead of any text sent by the server.
					showErrorMessage(null, getString(R.string.error_debit_card));
					break;
				case SERVER_SESSION_UNAVAILABLE:
					// Asks the application to ping the server. No banner is shown and onSuccess is
					// not run.
					checkUserSession();
					break;
				case UNKNOWN:
					processResultMessage(itemResult);
					break;
				}
			} else {
				// Without a result object, a generic unavailable-service banner appears only when
				// the operation reports an error. Otherwise the method returns false without
				// showing anything.
				boolean hasError = operation.hasError();
				if (hasError) {
					showErrorMessage(null, getString(R.string.temporarily_unavailable_service));
				}
			}
		}
		return result;
	}




	public void checkUserSession() {
		// Asks the application to ping the server with true as its argument. It does nothing when
		// the application cannot be resolved.
		BuzzApplication application = getBuzzApplication();
		if (application != null) {
			application.pingToServer(true);
		}
	}

	private void invokeResponseSuccessUsingGuardTime(Runnable onSuccess) {
		if (onSuccess != null) {
			// The delay in milliseconds is read from an integer resource. For example, a value of
			// 300 runs onSuccess about 300 ms later. A detached fragment reads 0 and takes the
			// immediate path, which then drops the callback.
			long guardTime = 0;
			Activity activity = getActivity();
			if (activity != null) {
				guardTime = activity.getResources().getInteger(R.integer.card_slide_transition_time);
			}
			if (guardTime > 0) {
				invokeResponseSuccessDelayed(onSuccess, guardTime);
			} else {
				invokeResponseSuccessNow(onSuccess);
			}
		}
	}

	private void invokeResponseSuccessDelayed(final Runnable onSuccess, long guardTime) {
		if (onSuccess != null) {
			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one, normally the main thread. The attachment check runs again when
			// the delay ends.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					invokeResponseSuccessNow(onSuccess);
				}
			}, guardTime);
		}
	}

	private void invokeResponseSuccessNow(Runnable onSuccess) {
		if (onSuccess != null) {
			try {
				FragmentActivity activity = getActivity();
				// The callback runs only while the fragment is attached. Any Throwable it throws
				// is caught and logged, so it does not propagate into the notification or Handler
				// code that called it.
				if ((activity != null)) {
					onSuccess.run();
				} else {
					Tools.logWarning("BaseFragment", "The onSuccess runnable will be ignored because fragment was removed from the Activity!!!!");
				}
			} catch (Throwable t) {
				Tools.logThrowable("BaseFragment", t);
			}
		}
	}

	protected void processResultMessage(Result result) {
		if (result != null) {
			Result.ResultCode resultCode = result.getCode();
			String subject = result.getSubject();
			String description = result.getDescription();
			String errorDescription = result.getErrorDescription();
            // -1 is used when the result gives no hiding time. It is passed to the activity as is.
            int timeBeforeHiding = -1;
            Integer resultTimeBeforeHiding = result.getTimeBeforeHiding();
            if (resultTimeBeforeHiding != null) {
                timeBeforeHiding = resultTimeBeforeHiding;
            }
			// WARNING and ERROR show errorDescription, while INFO, OK and ADVISE show description.
			// UNKNOWN shows an error only when errorDescription is non-empty, and any other code
			// shows nothing.
			switch (resultCode) {
			case INFO:
				showInfoMessage(subject, description, timeBeforeHiding);
				break;
			case OK:
				showSuccessMessage(subject, description, timeBeforeHiding);
				break;
			case ADVISE:
				showAdviseMessage(subject, description, timeBeforeHiding);
				break;
			case WARNING:
				showWarningMessage(subject, errorDescription, timeBeforeHiding);
				break;
			case ERROR:
				showErrorMessage(subject, errorDescription, timeBeforeHiding);
				break;
			case UNKNOWN:
				if (!TextUtils.isEmpty(errorDescription)) {
					showErrorMessage(subject, errorDescription, timeBeforeHiding);
				}
				break;
			default:
				// Nothing to do
				break;
			}
		}
	}

	protected boolean processResponseSecurity(BaseJsonOperation operation, Runnable onContinue) {
		// Intercepts only the four security codes, which return false and start their security
		// screens. Every other case, including a null operation or a null result, returns true and
		// runs onContinue after the guard time.
		boolean result = false;
		if (operation != null) {
			Result itemResult = operation.getResult();
			if (itemResult != null) {
				Result.ResultCode itemResultCode = itemResult.getCode();
				switch (itemResultCode) {
				case LOGIN_CREDENTIALS:
					onLoginCredentials(operation, itemResult.isSessionExpiration());
					break;
				case ACCESS_PASSWORD:
					onAccessPassword(operation);
					break;
				case TRANSACTION_PASSWORD:
					onTransactionPassword(operation);
					break;
				case OTP:
					onOTP(operation);
					break;
				default:
					result = true;
					invokeResponseSuccessUsingGuardTime(onContinue);
					break;
				}
			} else {
				result = true;
				invokeResponseSuccessUsingGuardTime(onContinue);
			}
		} else {
			result = true;
			invokeResponseSuccessUsingGuardTime(onContinue);
		}
		return result;
	}

    protected void processResponse(BaseXmlOperation operation) {
        if (operation != null) {
            // A missing error code means no banner.
            String errorCode = operation.getErrorCode();
            if (errorCode != null) {
                String errorMessage = operation.getErrorCodeMessage();
                if (errorMessage == null) {
                    // Message fallback: the operation's own message, then a string resource named
                    // after the code, then the code itself. For example, a code with no message
                    // and no matching resource shows the raw code text.
                    errorMessage = getString(errorCode);
                }
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = errorCode;
                }
                showErrorMessage(null, errorMessage);
            }
        }
    }

	/**
	 * The current operation lives in the session, not in this fragment, so every fragment and
	 * activity using the same session sees the same value.
	 */
	protected BaseOperation getCurrentOperation() {
		BaseOperation result = null;
		Session session = getSession();
		if (session != null) {
			result = session.getCurrentOperation();
		}
		return result;
	}

	private void setCurrentOperation(BaseOperation operation) {
		Session session = getSession();
		if (session != null) {
			session.setCurrentOperation(operation);
		}
	}

	protected void resetCurrentOperation(BaseOperation operation) {
		Session session = getSession();
		if (session != null && operation != null) {
			BaseOperation currentOperation = session.getCurrentOperation();
			// Compared by identity. The slot is cleared only if it still holds this exact
			// instance, so an operation stored by another caller is left alone.
			if (currentOperation == operation) {
				session.setCurrentOperation(null);
			}
		}
	}

	/**
	 * Clears the slot whatever operation it holds. Cancel paths and onCurrentOperationContinue use
	 * it.
	 */
	private void resetCurrentOperation() {
		Session session = getSession();
		if (session != null) {
			session.setCurrentOperation(null);
		}
	}

	public void onLoginCredentials(BaseOperation operation, boolean isSessionExpiration) {
		Session session = getSession();
		if (session != null) {
			// With a stored session token, the token handler takes over. Otherwise the security
			// screen opens, in SESSION_EXPIRATION mode if the server reported an expired session
			// and in its default mode if not. Nothing happens without a session.
			if (session.hasSessionToken()) {
				if (createTokenSessionHandler != null) {
					createTokenSessionHandler.invokeLogin(operation);
				}
			} else if (isSessionExpiration) {
				invokeSecurityActivityForLoginCredentials(operation, SecurityActivity.SecurityOption.SESSION_EXPIRATION);
			} else {
				invokeSecurityActivityForLoginCredentials(operation, null);
			}
		}
	}

	protected void onAccessPassword(BaseOperation operation) {
		invokeSecurityActivityForAccessKey(operation);
	}

	protected void onTransactionPassword(BaseOperation operation) {
		invokeSecurityActivityForOperationsKey(operation);
	}

	protected void onOTP(BaseOperation operation) {
		invokeSecurityActivityForOTP(operation);
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// SecurityActivity methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	public final static int REQUEST_LOGIN_CODE = 55550;
	public final static int REQUEST_ACCESS_KEY_CODE = 55551;
	public final static int REQUEST_OPERATIONS_KEY_CODE = 55552;
	public final static int REQUEST_OTP_CODE = 55553;

	private void invokeSecurityActivityForLoginCredentials(BaseOperation operation, SecurityActivity.SecurityOption securityOption) {
		Session session = getSession();
		if (session != null && operation != null) {
			// The operation is stored before the security screen starts, so
			// onCurrentOperationContinue can find it and re-post it when the result returns. A
			// null operation leaves any earlier one in place.
			session.setCurrentOperation(operation);
		}
		Intent intent = new Intent(getActivity(), SecurityActivity.class);
		if (securityOption != null) {
			// The option extra is added only when one is given, so the plain login request carries
			// no option.
			intent.putExtra(SecurityActivity.SECURITY_OPTION_EXTRA, securityOption);
		}
		intent.putExtra(SecurityActivity.REQUEST_TYPE_EXTRA, SecurityActivity.SecurityRequestType.LOGIN_CREDENTIALS);
		startActivityForResult(intent, REQUEST_LOGIN_CODE);
	}

	private void invokeSecurityActivityForAccessKey(BaseOperation operation) {
		Session session = getSession();
		if (session != null && operation != null) {
			session.setCurrentOperation(operation);
		}
		Intent intent = new Intent(getActivity(), SecurityActivity.class);
		intent.putExtra(SecurityActivity.REQUEST_TYPE_EXTRA, SecurityActivity.SecurityRequestType.ACCESS_KEY);
		startActivityForResult(intent, REQUEST_ACCESS_KEY_CODE);
	}

	private void invokeSecurityActivityForOperationsKey(BaseOperation operation) {
		Session session = getSession();
		if (session != null && operation != null) {
			session.setCurrentOperation(operation);
		}
		Intent intent = new Intent(getActivity(), SecurityActivity.class);
		intent.putExtra(SecurityActivity.REQUEST_TYPE_EXTRA, SecurityActivity.SecurityRequestType.OPERATIONS_KEY);
		startActivityForResult(intent, REQUEST_OPERATIONS_KEY_CODE);
	}

	private void invokeSecurityActivityForOTP(BaseOperation operation) {
		Session session = getSession();
		if (session != null && operation != null) {
			session.setCurrentOperation(operation);
		}
		Intent intent = new Intent(getActivity(), SecurityActivity.class);
		intent.putExtra(SecurityActivity.REQUEST_TYPE_EXTRA, SecurityActivity.SecurityRequestType.OTP_KEY);
		startActivityForResult(intent, REQUEST_OTP_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first. Result codes other than OK and CANCELED, and request codes other than
		// these four, fall through with no action here.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LOGIN_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				onLoginContinue();
				break;
			case Activity.RESULT_CANCELED:
				onLoginCanceled();
				break;
			}
			break;
		case REQUEST_ACCESS_KEY_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				onAccessKeyContinue();
				break;
			case Activity.RESULT_CANCELED:
				onAccessKeyCanceled();
				break;
			}
			break;
		case REQUEST_OPERATIONS_KEY_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				onOperationsKeyContinue();
				break;
			case Activity.RESULT_CANCELED:
				onOperationsKeyCanceled();
				break;
			}
			break;
		case REQUEST_OTP_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				onOTPContinue();
				break;
			case Activity.RESULT_CANCELED:
				onOTPCanceled();
				break;
			}
			break;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// InstallNonMarketAppsDialog methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	public static class InstallNonMarketAppsDialogFragment extends BuzzCheckBoxDialogFragment {

		public static InstallNonMarketAppsDialogFragment newInstance(String message, String checkBoxMessage, String positiveButtonText) {
			InstallNonMarketAppsDialogFragment dialog = new InstallNonMarketAppsDialogFragment();
			// Built with a message, a checkbox label and a positive button text, and no title.
			setupInstance(dialog, null, message, checkBoxMessage, positiveButtonText, null);
			return dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			BaseFragment baseFragment = getBaseFragment();
			if (baseFragment != null) {
				// Tells the owner the dialog exists, so the owner does not open a second one while
				// it is showing.
				baseFragment.onInstallNonMarketAppsDialogShown(this);
			}
			return dialog;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			BaseFragment baseFragment = getBaseFragment();
			if (baseFragment != null) {
				// Clears the owner's reference, so a later launch can show the dialog again.
				baseFragment.onInstallNonMarketAppsDialogDismissed(this);
			}
		}

		@Override
		protected void onPositiveButtonClick() {
			// The dialog is dismissed before the owner reads its checkbox in the accepted
			// callback.
			dismiss();
			BaseFragment baseFragment = getBaseFragment();
			if (baseFragment != null) {
				baseFragment.onInstallNonMarketAppsDialogAccepted(this);
			}
		}

		private BaseFragment getBaseFragment() {
			BaseFragment result = null;
			Fragment targetFragment = getTargetFragment();
			if (targetFragment instanceof BaseFragment) {
				result = (BaseFragment) targetFragment;
			}
			return result;
		}

	}

	/**
	 * Only sets the flag. It is set when the user has not discarded the warning and the
	 * application reports that unknown-source installs are allowed. The dialog itself appears
	 * later, through checkAndLaunchNonMarketAppsDialog.
	 */
	private void checkInstallNonMarketApplications() {
		Session session = getSession();
		if (session != null) {
			boolean isTooltipDiscarded = session.isInstallNonMarketAppsTooltipDiscarded();
			if (!isTooltipDiscarded) {
				BuzzApplication application = getBuzzApplication();
				if (application != null) {
					boolean enabled = application.canInstallNotMarketApps();
					if (enabled) {
						showInstallNonMarketApplicationDialog = true;
					}
				}
			}
		}
	}

	private void onLoginContinue() {
		Session session = getSession();
		if (session != null) {
			// The discarded flag is reloaded first, so a choice saved earlier counts before the
			// check below runs.
			session.loadInstallNonMarketAppsTooltipDiscarded();
		}
		checkInstallNonMarketApplications();
		// After the check, the operation that was waiting for login is replayed.
		onCurrentOperationContinue();
	}

	protected void checkAndLaunchNonMarketAppsDialog() {
		// Subclasses call this when they are ready. The dialog needs a loaded configuration and a
		// resumed fragment, and the flag is cleared before posting, so repeated calls show the
		// dialog only once.
		if (showInstallNonMarketApplicationDialog) {
			Session session = getSession();
			if (session != null) {
				Configuration configuration = session.getConfiguration();
				if (configuration != null && isResumed()) {
					showInstallNonMarketApplicationDialog = false;
					// Posted to the main loop instead of called directly, so the dialog is shown
					// after the current call returns.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							launchInstallNonMarketAppsDialog();
						}
					});
				}
			}
		}
	}

	private void launchInstallNonMarketAppsDialog() {
		String msg = Tools.getStringLiteral(getSession(), "warning", "unknownOriginWarning.concept");
		// Skipped while a dialog is already showing. The message comes from the session's literal
		// tables under the warning group.
		if (installNonMarketAppsDialog == null) {
			InstallNonMarketAppsDialogFragment dialog = InstallNonMarketAppsDialogFragment.newInstance(msg, getString(R.string.do_not_show_again), getString(com.rensatec.bbva_tagger.R.string.accept));
			// Not cancelable, so the user must use the accept button, which is where the checkbox
			// is read.
			dialog.setCancelable(false);
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
		}
	}

	private void onInstallNonMarketAppsDialogShown(InstallNonMarketAppsDialogFragment dialog) {
		installNonMarketAppsDialog = dialog;
	}

	private void onInstallNonMarketAppsDialogDismissed(InstallNonMarketAppsDialogFragment dialog) {
		installNonMarketAppsDialog = null;
	}

	private void onInstallNonMarketAppsDialogAccepted(InstallNonMarketAppsDialogFragment dialog) {
		if (dialog != null) {
			Session session = getSession();
			CustomCheckBox checkBox = dialog.getCheckBox();
			if (checkBox != null && session != null) {
				boolean checked = checkBox.isChecked();
				// A checked box uses the save variant. An unchecked box only sets the flag.
				if (checked) {
					session.setAndSaveInstallNonMarketAppsTooltipDiscarded();
				} else {
					session.setInstallNonMarketAppsTooltipDiscarded();
				}
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// SecurityActivity handlers.
	//
	// ///////////////////////////////////////////////////////////////////////////

	private void onLoginCanceled() {
		// The pending operation is dropped first, and then the activity is told that login was
		// cancelled.
		onCurrentOperationCanceled();
		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) activity;
			baseActivity.onLoginCanceled();
		}
	}

	private void onAccessKeyContinue() {
		onCurrentOperationContinue();
	}

	private void onAccessKeyCanceled() {
		onCurrentOperationCanceled();
	}

	private void onOperationsKeyContinue() {
		onCurrentOperationContinue();
	}

	private void onOperationsKeyCanceled() {
		onCurrentOperationCanceled();
	}

	private void onOTPContinue() {
		onCurrentOperationContinue();
	}

	private void onOTPCanceled() {
		onCurrentOperationCanceled();
	}

	protected void onCurrentOperationContinue() {
		Tools.logLine(TAG, "onCurrentOperationContinue");
		// Runs after a security screen returns OK, or after a token login that had no pending
		// operation.
		BaseOperation pendingOperation = getCurrentOperation();
		if (pendingOperation != null) {
			boolean resetCurrentOperation = true;
			Result result = pendingOperation.getResult();
			if (result != null) {
				Result.ResultCode resultCode = result.getCode();
				// If the stored result still holds one of the four security codes, the operation
				// is kept in the session. Any other code, or no result, clears it.
				switch (resultCode) {
				case LOGIN_CREDENTIALS:
				case ACCESS_PASSWORD:
				case TRANSACTION_PASSWORD:
				case OTP:
					resetCurrentOperation = false;
					break;
				}
			}
			if (resetCurrentOperation) {
				resetCurrentOperation();
			}
			// Re-posts the operation to this fragment under its own notification name. It goes
			// through the attachment check, and the subclass's normal response handler then sees
			// it again.
			notificationPosted(pendingOperation.getNotificationToPost(), pendingOperation);
		}
	}

	protected void onCurrentOperationCanceled() {
		Tools.logLine(TAG, "onCurrentOperationCanceled");
		// Clears the stored operation unconditionally, whichever security request was cancelled.
		resetCurrentOperation();
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Private area and sliding menu methods.
	//
	// ///////////////////////////////////////////////////////////////////////////

	public boolean isInPrivateArea() {
		Activity flow = getActivity();
		// True only when hosted by MainActivity.
		return flow instanceof MainActivity;
	}

	public void onSlidingMenuOpen() {
	}

	public void onSlidingMenuClosed() {
	}

	public void onLogoutDialogDismissed(BaseDialogFragment dialog) {
	}

	public void onLogoutDialogShown(BaseDialogFragment dialog) {
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Login session management
	//
	// ///////////////////////////////////////////////////////////////////////////

	private CreateTokenSessionHandler createTokenSessionHandler = new CreateTokenSessionHandler();

	/**
	 * Separate listener for the token login and create-session responses, so they reach this
	 * handler rather than the fragment's onNotificationPosted.
	 */
	private class CreateTokenSessionHandler implements NotificationCenter.NotificationListener {

		private void invokeLogin(BaseOperation operation) {
			ToolBox toolbox = getToolBox();
			Session session = getSession();
			if (toolbox != null && session != null) {
				if (operation != null) {
					// Stores the operation to be replayed once the session exists.
					session.setCurrentOperation(operation);
					session.getLastLoggedUserIdentification();
					session.getLastSessionToken();
				}
			}
		}

		private void invokeCreateSession() {
			Session session = getSession();
			if (session != null) {
				String lastLoggedUserId = session.getLastLoggedUserIdentification();
				// The create-session request is built with the last logged user id. The handler is
				// its listener, so the reply comes back to notificationPosted below.
				CreateSessionJsonOperation createSessionOperation = new CreateSessionJsonOperation(toolbox, lastLoggedUserId);
				doInvokeOperation(createSessionOperation);
			}
		}

		private void doInvokeOperationJson(BaseJsonOperation operation) {
			Updater updater = getUpdater();
			if (operation != null && updater != null) {
				updater.invokeOperation(operation, this, getLocation());
			}
		}

		private void doInvokeOperationXml(BaseXmlOperation operation) {
			Updater updater = getUpdater();
			if (operation != null && updater != null) {
				updater.invokeOperation(operation, this, getLocation());
			}
		}

		private void doInvokeOperation(BaseOperation operation) {
			// JSON and XML operations are sent with this handler as listener. Operations of any
			// other type are ignored.
			if (operation instanceof BaseJsonOperation) {
				doInvokeOperationJson((BaseJsonOperation) operation);
			} else if (operation instanceof BaseXmlOperation) {
				doInvokeOperationXml((BaseXmlOperation) operation);
			}
		}

		@Override
		public void notificationPosted(String notificationName, Object notificationInfo) {
			// The indicator is hidden first for any notification. processCreatedSession shows it
			// before it resends the pending operation.
			hideProgressIndicator();
			// A successful login reply leads to session creation, and a successful create-session
			// reply leads to processCreatedSession.
			if (LoginXmlOperation.OPERATION_ID.equals(notificationName)) {
				DocumentParser document = DocumentParserResponse.getDocumentParser(notificationInfo);
				if (document instanceof LoginXmlOperation) {
					LoginXmlOperation response = (LoginXmlOperation) document;
					processLoginResponse(response, new Runnable() {

						@Override
						public void run() {
							invokeCreateSession();
						}
					});
				}
			} else if (CreateSessionJsonOperation.OPERATION_ID.equals(notificationName)) {
				JSONParser parser = JSONParserResponse.getJSONParser(notificationInfo);
				if (parser instanceof CreateSessionJsonOperation) {
					final CreateSessionJsonOperation response = (CreateSessionJsonOperation) parser;
					processResponse(response, new Runnable() {

						@Override
						public void run() {
							processCreatedSession(response);
						}
					});
				}
			}
		}

		/**
		 * Unlike the fragment's version, a failure goes to processLoginFailure, and onSuccess runs
		 * at once without an attachment check or guard time.
		 */
		protected boolean processLoginResponse(LoginXmlOperation response, Runnable onSuccess) {
			if (response != null) {
				if (response.isCancelled()) {
					Tools.logLine(TAG, "Login operation was cancelled...");
				} else if (response.hasError()) {
					Tools.logLine(TAG, "Login operation has error...");
					processLoginFailure(response);
				} else {
					Tools.logLine(TAG, "Login operation was successful...");
					if (onSuccess != null) {
						onSuccess.run();
					}
				}
			}
			return false;
		}

		protected boolean processResponse(BaseJsonOperation operation, Runnable onSuccess) {
			// INFO and ADVISE give onSuccess to the banner as its dismiss action, and OK and
			// NON_EXISTENT run it after the guard time. Codes not listed, such as WARNING, ERROR
			// or LOGIN_CREDENTIALS, show nothing and return false.
			boolean result = false;
			if (operation != null) {
				Result itemResult = operation.getResult();
				if (itemResult != null) {
					Result.ResultCode itemResultCode = itemResult.getCode();
					String subject = itemResult.getSubject();
					String description = itemResult.getDescription();
					switch (itemResultCode) {
					case INFO:
						result = true;
						showInfoMessage(subject, description, onSuccess);
						break;
					case OK:
						result = true;
						invokeResponseSuccessUsingGuardTime(onSuccess);
						break;
					case ADVISE:
						result = true;
						showAdviseMessage(subject, description, onSuccess);
						break;
					case ACCESS_PASSWORD:
						onAccessPassword(operation);
						break;
					case TRANSACTION_PASSWORD:
						onTransactionPassword(operation);
						break;
					case OTP:
						onOTP(operation);
						break;
					case NON_EXISTENT:
						result = true;
						invokeResponseSuccessUsingGuardTime(onSuccess);
						break;
					case UNKNOWN:
						String errorDescription = itemResult.getErrorDescription();
						if (!TextUtils.isEmpty(errorDescription)) {
							showErrorMessage(subject, errorDescription);
						}
						break;
					}
				} else {
					boolean hasError = operation.hasError();
					if (hasError) {
						showErrorMessage(null, getString(R.string.temporarily_unavailable_service));
					}
				}
			}
			return result;
		}

		private void processCreatedSession(CreateSessionJsonOperation operationResponse) {
			Session session = getSession();
			if (session != null && operationResponse != null) {
				CustomerInformation customerInformation = operationResponse.getCustomerInformation();
				String responseJson = operationResponse.getCreateSessionResponse();
				// The session is started from the customer data and the raw JSON reply. The
				// install warning is then checked again for the new session.
				session.startSession(customerInformation, responseJson);
				checkInstallNonMarketApplications();
				BaseOperation pendingOperation = session.getCurrentOperation();
				if (pendingOperation != null) {
					// The pending operation is resent through this handler with the indicator
					// shown, so its reply arrives at this handler's notificationPosted.
					showProgressIndicator();
					doInvokeOperation(pendingOperation);
				} else {
					// With nothing pending, it takes the same continuation as a successful login
					// screen.
					onLoginContinue();
				}
			}
		}

		private void processLoginFailure(LoginXmlOperation operationResponse) {
			Session session = getSession();
			if (session != null && operationResponse != null) {
				// Token expiration, device cancellation and other token errors each open the login
				// screen in their own mode, carrying the pending operation.
				if (operationResponse.isTokenExpiration()) {
					BaseOperation pendingOperation = session.getCurrentOperation();
					invokeSecurityActivityForLoginCredentials(pendingOperation, SecurityActivity.SecurityOption.SESSION_TOKEN_EXPIRATION);
				} else if (operationResponse.isTokenCancellation()) {
					// On cancellation the stored last token is cleared before the login screen
					// opens.
					session.setLastSessionToken(null);
					BaseOperation pendingOperation = session.getCurrentOperation();
					invokeSecurityActivityForLoginCredentials(pendingOperation, SecurityActivity.SecurityOption.SESSION_TOKEN_DEVICE_CANCELLATION);
				} else {
					BaseOperation pendingOperation = session.getCurrentOperation();
					invokeSecurityActivityForLoginCredentials(pendingOperation, SecurityActivity.SecurityOption.SESSION_TOKEN_ERROR);
				}
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Public configuration content handling
	//
	// ///////////////////////////////////////////////////////////////////////////

    public void handlePublicConfigurationContentType(PublicConfiguration.ContentType contentType, String url, String title, String appReference, boolean trace, String traceAction, JSONObject inAppScreenData) {
        // A null content type does nothing, not even tracing. VIDEO, PDF and UNKNOWN open the URL
        // in a browser, WEB opens an in-app web view, and APP needs a non-empty app reference.
        if (contentType != null) {
            switch (contentType) {
            case VIDEO:
            case PDF:
                Tools.launchBrowser(getActivity(), url);
                break;
            case WEB:
                navigateToFragment(WebViewFragment.newInstance(title, url));
                break;
            case APP:
                if (!TextUtils.isEmpty(appReference)) {
                    Tools.launchAppOrPlayStore(getActivity(), appReference, url);
                }
                break;
            case IN_APP_SCREEN:
            	// For IN_APP_SCREEN the URL field is a screen key compared with fixed names. The
            	// checks are independent, but at most one can match, and an unknown key does
            	// nothing.
            	if ("service_payment".equals(url)) {
            		Intent intent = new Intent(getActivity(), ServicePaymentsActivity.class);
            		startActivity(intent);
            	}
            	if ("personal_area".equals(url)) {
            		BaseNavigableActivity baseNavigableActivity = (BaseNavigableActivity) getActivity();
            		if (baseNavigableActivity != null) {
            			Fragment fragment = baseNavigableActivity.getContentFragment();
            			// The screen is added only when content is showing and it is not already
            			// that screen, so repeated taps do not stack copies.
            			boolean addPersonalArea = ((fragment != null) & !(fragment instanceof PersonalAreaFragment));
            			if (addPersonalArea) {
            				baseNavigableActivity.addSubHomeFragment(PersonalAreaFragment.newInstance());
            			}
            		}
				}
            	if ("about".equals(url)) {
            		BaseNavigableActivity baseNavigableActivity = (BaseNavigableActivity) getActivity();
            		if (baseNavigableActivity != null) {
            			Fragment fragment = baseNavigableActivity.getContentFragment();
            			boolean addAbout = ((fragment != null) & !(fragment instanceof AboutFragment));
            			if (addAbout) {
            				baseNavigableActivity.addSubHomeFragment(AboutFragment.newInstance());
            			}
            		}
				}
            	if ("global_position".equals(url)) {
            		BaseFragment rootFragment =  ((BaseNavigableActivity) getActivity()).getRootFragment();
            		// If the root is already the global position, this returns to it. Otherwise a
            		// new MainActivity is started.
            		if (rootFragment != null && rootFragment instanceof GlobalPositionFragment) {
            			((MainActivity) getActivity()).gotoRootFragment();
					} else {
						Intent intent = new Intent(getActivity(), MainActivity.class);
						startActivity(intent);
					}
				}
				if ("home".equals(url)) {
					Intent intent = new Intent(getActivity(), PublicAreaActivity.class);
					startActivity(intent);
				}
                break;
            case BROWSER:
                if (!TextUtils.isEmpty(url)) {
                    Tools.launchBrowser(getActivity(), url);
                }
                break;
            case UNKNOWN:
                Tools.launchBrowser(getActivity(), url);
                break;
            }
            if (trace) {
                // Traced under traceAction, or under the URL when traceAction is empty.
                traceUserInteraction((TextUtils.isEmpty(traceAction)) ? url : traceAction);
            }
        }
    }

	protected void traceUserInteraction(String action) {
		// The trace records the action with the screen from getLocation, which may be null.
		ToolBox toolBox = getToolBox();
		String screen = getLocation();
		ToolsTracing.traceUserInteraction(toolBox, action, screen);
	}
}
