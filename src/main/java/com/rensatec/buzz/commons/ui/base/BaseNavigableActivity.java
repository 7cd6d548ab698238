/*
 * Hosts a stack of BaseFragment screens in one container and keeps the custom action bar title,
 * the menus refreshed by the invalidate calls, and whether the framework action bar is shown in
 * step with the fragment on top. Every navigation call ends in addFragmentToStackWithAnimations.
 * That method replaces the container's fragment, records a back-stack entry under the same tag
 * when asked, and runs the transaction at once, so menus rebuilt right after see the new top. Each
 * back-stack change reaches onBackStackChanged, which refreshes the title, hands any pending
 * result to the new top fragment and shows or hides the action bar. The root fragment is found by
 * its tag, which is kept across recreation through the saved instance state.
 */
package com.rensatec.buzz.commons.ui.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;

import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * Base activity for create multiple transactional fragment that are navigable between.
 * The navigable logic is included in this base activity
 */
public abstract class BaseNavigableActivity extends BaseCustomActionBarActivity implements FragmentManager.OnBackStackChangedListener {
    // For menu options when having actionbar
    public static final int ID_BACK_STACK_NAVIGATION = -198273981;

    /**
     * Set to the caller's value only while popAllBackStack pops, and reset to true as soon as that
     * pop is done.
     */
    public boolean fragmentAnimationsEnabled = true;

    // animation
    private static final int NO_ANIM = 0;
    // Pending fragment results, keyed by the class name of the fragment expecting them
    private HashMap<String, Object> hashFragmentResults = new HashMap<>();

    public static final int ID_STRING_EDIT = R.string.edit;

    /**
     * Tag of the fragment installed as root. It is written by the addRoot methods, read by
     * getRootFragment, and carried across recreation by onSaveInstanceState and
     * onRestoreInstanceState. It is null until a root is added or restored.
     */
    private String rootTag;

    // ============================================================================
    // Activity LifeCycle
    // ============================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here so every back-stack change, including pops made by the default back
        // handling, reaches onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ToolsTracing.collectLiveData();
    }

    @Override
    protected void onPause() {
        ToolsTracing.pauseCollectLiveData();

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Android calls onRestoreInstanceState before onPostCreate, so after recreation rootTag is
        // already back and getRootFragment can find the restored root. In that case, or when
        // back-stack entries survived, only the title and menus are refreshed; otherwise a fresh
        // root is built through newAppRootFragment.
        FragmentManager fm = getSupportFragmentManager();
        //noinspection ConstantConditions
        if (fm.getBackStackEntryCount() > 0 || getRootFragment() != null) {
            this.setupActionBarForCurrentFragment();

            this.invalidateLeftOptionsMenu();
            this.invalidateRightOptionsMenu();
            this.invalidateQuieroMenu();
        } else {
            this.setAppRootFragment();
        }
    }

    @Override
    public void onUserInteraction() {
        // Each touch restarts the session-closing timer, but only while the application reports
        // that it is listening for user interaction.
        BuzzApplication buzzApplication = getBuzzApplication();
        if (buzzApplication != null && buzzApplication.isListeningUserInteraction())
            buzzApplication.restartCloseSessionTimer();
    }

    // ==============================================================================
    // Methods to change title and subtitle
    // ============================================================================

    public void setupActionBarForCurrentFragment() {
        // Does nothing while the custom action bar view is null. A null or empty subtitle shows
        // the title alone; a form fragment whose getSubtitle returns null, for example, gets a
        // single-line title.
        BaseFragment topFragment = getTopFragment();
        if (topFragment != null && actionBarCustomView != null) {
            String subtitle = topFragment.getSubtitle(getResources());
            String title = topFragment.getTitle(getResources());

            if (TextUtils.isEmpty(subtitle)) {
                actionBarCustomView.setTitle(title);
            } else {
                actionBarCustomView.setTitleAndSubtitle(title, subtitle, -1, -1);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The text goes only to the custom view, not to the inherited setTitle, and is dropped
        // while that view is null.
        if (actionBarCustomView != null) {
            actionBarCustomView.setTitle(title);
        }
    }

    @Override
    public void setTitleAndSubtitle(CharSequence title, CharSequence subtitle) {
        if (actionBarCustomView != null) {
            actionBarCustomView.setTitleAndSubtitle(title, subtitle, -1, -1);
        }
    }

    // ============================================================================
    // Methods to get or navigate between fragments
    // ============================================================================

    @Override
    public BaseFragment getTopFragment() {
        // The top entry's name is used as a fragment tag, which works because
        // addFragmentToStackWithAnimations passes the same tag to addToBackStack and replace. With
        // no entries the root fragment is returned. A top fragment that is not a BaseFragment
        // yields null.
        FragmentManager fm = getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        BaseFragment fragment;
        if (backStackEntryCount > 0) {
            //noinspection ConstantConditions
            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(backStackEntryCount - 1);
            if (backStackEntry != null) {
                String name = backStackEntry.getName();
                Fragment fragmentByTag = fm.findFragmentByTag(name);
                fragment = fragmentByTag instanceof BaseFragment ? (BaseFragment) fragmentByTag : null;
            } else {
                fragment = getRootFragment();
            }
        } else {
            fragment = getRootFragment();
        }

        return fragment;
    }

    /**
     * Recover Fragment Root que es el inicial
     *
     * @return Root Fragment
     */
    protected BaseFragment getRootFragment() {
        BaseFragment f = null;
        // Returns null when no root tag was set or restored, or when the tagged fragment is gone
        // or is not a BaseFragment.
        if (!TextUtils.isEmpty(rootTag)) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                Fragment fByTag = fm.findFragmentByTag(rootTag);
                if (fByTag instanceof BaseFragment) {
                    f = (BaseFragment) fByTag;
                }
            }
        }

        return f;
    }

    protected BaseFragment getContentFragment() {
        // A swipeable top fragment is swapped for its selected page, so callers get the page
        // actually shown rather than its container.
        BaseFragment fragment = getTopFragment();

        if (fragment instanceof BaseSwipeableFragment) {
            BaseSwipeableFragment swipeable = (BaseSwipeableFragment) fragment;
            fragment = swipeable.getSelectedFragment();
        }

        return fragment;
    }

    protected void addRootFragment(BaseFragment f) {
        // The back stack is emptied first so the new root ends up alone. It is then added without
        // a back-stack entry, so it cannot be popped and hasBackStack stays false. A null fragment
        // only clears the stack and leaves rootTag as it was.
        popAllBackStack();
        if (f != null) {
            rootTag = f.getFragmentTag();
            addFragmentToStack(f, rootTag, false);
        }
        this.setupActionBarForCurrentFragment();
    }

    protected void addRootFragmentWithAnimations(BaseFragment f) {
        // Unlike addRootFragment, this puts the root on the back stack, so it gets pop animations
        // but can itself be popped and makes hasBackStack true.
        popAllBackStack();
        if (f != null) {
            rootTag = f.getFragmentTag();
            addFragmentToStackOnlyPopAnimations(f, f.getFragmentTag(), true);
        }
        this.setupActionBarForCurrentFragment();
    }

    public void addSubHomeFragment(BaseFragment f) {
        // Clears the stack and pushes f with rootTag left unchanged. f must be non-null because
        // its tag is read here, before the helper's null check.
        popAllBackStack();
        addFragmentToStackOnlyPopAnimations(f, f.getFragmentTag(), true);
    }

    /**
     * Common function for all add/replace transaction fragment actions in this class
     *
     * @param f
     * @param tag
     * @param addToBackStack
     */
    protected void addFragmentToStack(BaseFragment f, String tag, boolean addToBackStack) {
        // Supplies the four card slide animations in the enter, exit, pop-enter and pop-exit order
        // that setCustomAnimations expects.
        addFragmentToStackWithAnimations(f, tag, addToBackStack, R.anim.card_slide_right_in, R.anim.card_slide_left_out, R.anim.card_slide_left_in, R.anim.card_slide_right_out);
    }

    protected void addFragmentToStackOnlyPopAnimations(BaseFragment f, String tag, boolean addToBackStack) {
        // Passing 0 for enter and exit leaves the push itself unanimated; only popping back uses
        // the card slides.
        addFragmentToStackWithAnimations(f, tag, addToBackStack, NO_ANIM, NO_ANIM, R.anim.card_slide_left_in, R.anim.card_slide_right_out);
    }

    protected void addFragmentToStackWithAnimations(BaseFragment fragment, String tag, boolean addToBackStack, int anim1, int anim2, int anim3, int anim4) {
        // A null fragment or tag is ignored: no transaction is made and no menu is refreshed.
        if (fragment == null || tag == null)
            return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        // Custom animations are set only when the transaction goes on the back stack, so a root
        // added with addToBackStack false appears without animation.
        if (addToBackStack) {
            trans.addToBackStack(tag); // add to stack with its flag

            // Animations must be added before the fragment replacement
            trans.setCustomAnimations(anim1, anim2, anim3, anim4);

        }
        // replace removes whatever fragment occupies the container, so it holds one fragment at a
        // time; popping the entry brings the previous one back.
        trans.replace(getIdRootFragmentContainer(), fragment, tag);

        trans.commit();
        // Runs the commit now rather than later, so getTopFragment already returns the new
        // fragment when the menus below are rebuilt.
        fm.executePendingTransactions();
        this.invalidateLeftOptionsMenu();
        this.invalidateRightOptionsMenu();
        this.invalidateOptionsMenu();
        this.invalidateQuieroMenu();
    }


    /**
     * Navigates to a fragment; a result set for the class of the expecting fragment is delivered
     * to it when it is back on top
     *
     * @param expectRes
     * @param navigateTo
     */
    public void navigateToFragmentForResult(BaseFragment expectRes, BaseFragment navigateTo) {
        // The key is the expecting fragment's class name, so all instances of that class share one
        // result slot. Any back-stack change clears the whole map, so a result reaches its target
        // only if setFragmentResult is called with this key after the last change before the
        // target is back on top.
        String key = expectRes.getClass().getName();
        hashFragmentResults.put(key, null);
        navigateTo.setKeyResult(key);
        navigateToFragment(navigateTo);
    }

    /**
     * Same as navigateToFragmentForResult, but the push uses only pop animations.
     */
    public void navigateToFragmentForResultNoAnimation(BaseFragment expectRes, BaseFragment navigateTo) {
        String key = expectRes.getClass().getName();
        hashFragmentResults.put(key, null);
        navigateTo.setKeyResult(key);
        navigateToFragmentNoAnimation(navigateTo);
    }

    public void navigateToFragment(BaseFragment bf) {
        addFragmentToStack(bf, bf.getFragmentTag(), true);
    }

    public void navigateToFragmentNoAnimation(BaseFragment bf) {
        addFragmentToStackOnlyPopAnimations(bf, bf.getFragmentTag(), true);
    }

    public void navigateToFragmentFadeAnimation(BaseFragment f) {
        // Uses the platform fade for all four transitions, so pushing and popping both fade.
        addFragmentToStackWithAnimations(f, f.getFragmentTag(), true, android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public abstract BaseFragment newAppRootFragment();

    /**
     * Add fragment result to next fragment to navigate
     */
    public void setFragmentResult(String key, Object value) {
        // Overwrites any earlier value for the key. A null value still counts as present and is
        // delivered as null.
        hashFragmentResults.put(key, value);
    }

    public boolean hasBackStack() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    public void popAllBackStack() {
        popAllBackStack(false);
    }

    public void popAllBackStack(boolean fragmentAnimationsEnabled) {
        // The oldest entry's name is popped with flag 1, FragmentManager's inclusive pop, so that
        // entry and everything above it go and only a root added without an entry remains. The
        // refresh below runs even when the stack was already empty.
        this.fragmentAnimationsEnabled = fragmentAnimationsEnabled;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            String name = fm.getBackStackEntryAt(0).getName();
            fm.popBackStackImmediate(name, 1);
        }
        this.fragmentAnimationsEnabled = true;
        fm.executePendingTransactions();
        this.invalidateLeftOptionsMenu();
        this.invalidateRightOptionsMenu();
        this.invalidateOptionsMenu();
        this.invalidateQuieroMenu();
    }

    public void popBackStack() {
        // Pops one entry synchronously. With an empty stack nothing is popped, but the title and
        // menus are still refreshed.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
        fm.executePendingTransactions();

        this.setupActionBarForCurrentFragment();

        this.invalidateLeftOptionsMenu();
        this.invalidateRightOptionsMenu();
        this.invalidateOptionsMenu();
        this.invalidateQuieroMenu();
    }

    @Override
    public void onBackPressed() {
        // A visible message view consumes the back press
        if (!cancelMsgView()) {
            // notify fragment; it decides whether the default back navigation goes on
            BaseFragment topFragment = getTopFragment();
            // onBackNavigation runs before the fragment is asked, so it fires even when
            // onBackPressed then vetoes the navigation.
            if (topFragment != null) {
                topFragment.onBackNavigation();
            }
            // With no top fragment, or when it returns true, the default handling runs. That pops
            // the back stack, or finishes the activity once the stack is empty.
            if ((topFragment == null) || topFragment.onBackPressed()) {
                // the fragment allows back
                super.onBackPressed();
                this.invalidateLeftOptionsMenu();
                this.invalidateRightOptionsMenu();
                this.invalidateOptionsMenu();
                this.invalidateQuieroMenu();
            }
        }
    }

    // ==================================================================================
    // Action bar menu methods
    // ==================================================================================

    @Override
    public boolean hasLeftOptionsItems() {
        BaseFragment topFragment = getTopFragment();

        // Works out as follows: with no top fragment, true only when the back stack has entries;
        // otherwise exactly the fragment's own hasLeftOptionsItems. For example, a fragment
        // returning false hides the left items even with three entries stacked, while a null top
        // with one entry shows them.
        return (topFragment == null || topFragment.hasLeftOptionsItems()) && (
                getSupportFragmentManager().getBackStackEntryCount() > 0 || (
                        topFragment != null && topFragment.hasLeftOptionsItems()
                ));
    }

    @Override
    public OptionMenu onCreateActionBarLeftItems() {
        OptionMenu optionMenu = null;
        BaseFragment topFragment = getTopFragment();
        if (topFragment != null && topFragment.hasLeftOptionsItems()) {
            optionMenu = topFragment.onCreateActionBarLeftItems();
        }

        //noinspection ConstantConditions
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // A fragment that supplied no menu still gets one here so the back item has a place to
            // go.
            if (optionMenu == null) {
                optionMenu = new OptionMenu();
            }
            // The back item's label is the subclass title, falling back to the generic back
            // string. Order Integer.MIN_VALUE puts it before anything the fragment added.
            String title = getStringTitle();
            if (title == null) {
                title = getString(R.string.back);
            }
            //noinspection ConstantConditions
            optionMenu.newMenuItem(ID_BACK_STACK_NAVIGATION).title(title).order(Integer.MIN_VALUE).icon(getBackDrawableIconId());
        }
        return optionMenu;
    }

    @Override
    public void onActionBarItemClicked(OptionMenuItem optionMenuItem) {
        BaseFragment topFragment = getTopFragment();
        // The fragment sees the click first, but only if it declares left items. The back item is
        // then handled here in any case.
        if (topFragment != null && topFragment.hasLeftOptionsItems()) {
            topFragment.onActionBarItemClicked(optionMenuItem);
        }

        switch (optionMenuItem.getId()) {
            // Notifies the fragment as onBackPressed does, but pops directly without asking the
            // fragment's onBackPressed for permission.
            case ID_BACK_STACK_NAVIGATION:
                if (topFragment != null) {
                    topFragment.onBackNavigation();
                }
                this.popBackStack();
                break;
            default:
                break;
        }
    }

    //--------------------------------------------------------------------------
    //-- Fragment callback
    //--------------------------------------------------------------------------

    @Override
    public void onBackStackChanged() {
        this.setupActionBarForCurrentFragment();

        this.cancelPushToRefresh();

        BaseFragment topFragment = this.getTopFragment();
        // Send fragment results!
        if (topFragment != null && hashFragmentResults != null) {
            // Results are looked up by the new top fragment's class name, and a present key is
            // delivered even when its value is null.
            String topFragmentClzzName = topFragment.getClass().getName();
            if (hashFragmentResults.containsKey(topFragmentClzzName)) {
                Object rawData = hashFragmentResults.get(topFragmentClzzName);
                topFragment.onFragmentResult(rawData);
            }
            // Cleared whether or not anything was delivered, so no result outlives a single
            // back-stack change.
            hashFragmentResults.clear();
        }

        final ActionBar actionBar = this.getActionBar();
        if (topFragment != null && actionBar != null) {
            final boolean mustShowActionBar = topFragment.mustShowActionBar();
            final boolean isShowingActionBar = actionBar.isShowing();
            // The framework action bar is shown or hidden only when its current state differs from
            // what the top fragment wants.
            if (mustShowActionBar != isShowingActionBar) {
                if (mustShowActionBar) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        }
    }

    /**
     * Pone el fragment inicial para esta navegación anidada
     */
    public void setAppRootFragment() {
        // If newAppRootFragment returns null, addRootFragment only clears the stack.
        addRootFragment(newAppRootFragment());
    }

    // ============================================================================
    // To override if customization required
    // ============================================================================

    protected abstract String getStringTitle();

    /**
     * Icon of the back item built in onCreateActionBarLeftItems.
     */
    protected abstract int getBackDrawableIconId();

    /**
     * Id of the container view whose fragment every navigation replaces.
     */
    protected abstract int getIdRootFragmentContainer();


    // ======================================
    // Restore
    // ======================================
    private static final String STATE_ROOT_TAG = "com.rensatec.buzz.commons.ui.base.BaseNavigableActivity.STATE_ROOT_TAG";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The FragmentManager restores the fragments themselves, but rootTag is a plain field and
        // must be saved so the root can be found again.
        outState.putString(STATE_ROOT_TAG, rootTag);
    }

    @Override
    protected void onRestoreInstanceState(@Nonnull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Falls back to null when the key is absent; getRootFragment then returns null and
        // onPostCreate decides from the back stack alone.
        this.rootTag = savedInstanceState.getString(STATE_ROOT_TAG, null);
    }
}
