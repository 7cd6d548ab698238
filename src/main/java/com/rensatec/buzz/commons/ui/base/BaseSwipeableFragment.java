/*
 * Shows a swipeable pager of child fragments, built from the SwipeEntry array a subclass returns
 * from getEntries, with an optional row of page dots. onCreate creates the adapter, onCreateView
 * inflates the layout and adds the pager, and onViewCreated fills the adapter, jumps to the
 * default page and builds the dots, so that order of lifecycle calls is required. Titles, menus,
 * activity results, notifications, sliding-menu and logout-dialog events are forwarded to
 * whichever page is current. A scroll-state listener tracks dragging so the options menu and
 * selected fragment are withheld mid-swipe, and it invalidates MainActivity's menu when a real
 * drag starts and when scrolling comes to rest.
 */
package com.rensatec.buzz.commons.ui.base;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.modules.startup.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseSwipeableFragment extends BaseFragment
	implements ViewPager.OnPageChangeListener {
	
	/**
	 * The light dot marks an unselected page and the dark dot marks the selected one;
	 * onPageSelected swaps them.
	 */
	private static final int DRAWABLE_CIRCLE = R.drawable.light_dot;
	private static final int DRAWABLE_CIRCLE_ON = R.drawable.dark_dot;
	
	
	/**
	 * Builds page fragments lazily from the entries and caches each one by position in an array
	 * that has the same length as the entries.
	 */
	class FragmentAdapter extends FragmentStatePagerAdapter {
		
		private SwipeEntry[] entries;
		private Fragment[] fragments;
		
		
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int i) {
			Fragment f;
			// A position with no cache slot, or with an empty slot, falls through to building the
			// fragment from its entry.
			if (fragments != null && i < fragments.length) {
				
				f = fragments[i];
				
			} else {
				
				f = null;
			}
			
			if (f == null) {
				
				SwipeEntry entry;
				if (entries != null && i < entries.length) {
					
					entry = entries[i];
					
				} else {
					
					entry = null;
				}
				
				if (entry != null) {
					
					// The entry name is used as the fragment class name and its bundle as that
					// fragment's arguments.
					f = Fragment.instantiate(getActivity(),
										     entry.getName(),
										     entry.getBundle());
				}
			}
			
			// The result is cached so that a later call for the same position returns the same
			// instance instead of building another one.
			if (fragments != null) {
				
				fragments[i] = f;
			}
			
			
			return f;
		}
		
		@Override
		public int getCount() {
			
			return entries != null ? entries.length : 0;
		}
		
		/**
		 * Replacing the entries also discards every cached fragment: 3 entries gives a fresh array
		 * of 3 nulls. notifyDataSetChanged then makes the pager read the new count.
		 */
		public void setEntries(SwipeEntry[] entries) {
			
			this.entries = entries;
			
			if (this.entries != null) {
				
				fragments = new Fragment[this.entries.length];
				
			} else {
				
				fragments = null;
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Describes one page: the fragment class name, optional arguments, and a tag that this class
	 * stores but never reads.
	 */
	public static class SwipeEntry {
		
		private String name;
		private Bundle bundle;
		private String tag;
		
		
		public SwipeEntry(String name, Bundle bundle) {
			
			this.name = name;
			this.bundle = bundle;
		}
		
		public SwipeEntry(String name) {
			
			this.name = name;
		}
		
		
		public String getName() {
			
			return name;
		}
		
		public Bundle getBundle() {
			
			return bundle;
		}
		
		public String getTag() {
			
			return tag;
		}
		
		public void setTag(String tag) {
			
			this.tag = tag;
		}
	}
	
	
	/**
	 * This key is not read anywhere in this class.
	 */
	protected static final String KEY_CURRENT_SELECTED_ITEM = "com.rensatec.buzz.ui.base.BaseSwypableFragment.KEY_CURRENT_SELECTED_ITEM";
	/**
	 * onViewCreated reads this boolean from the fragment arguments to turn the page dots on.
	 */
	protected static final String KEY_SHOW_DOT_INDICATOR = "com.rensatec.buzz.ui.base.BaseSwypableFragment.KEY_SHOW_DOT_INDICATOR";
	
	private ViewPager viewPager;
	private FragmentAdapter adapter;
	/**
	 * A page index, or -1 for no preference. It is reset to -1 once the initial setup is done.
	 */
	private int defaultSelectedEntry;
	private LinearLayout dotLayout;
    private RelativeLayout rootLayout;
	
	
	/**
	 * True only while the scroll state is DRAGGING. Together with isMovingToItem, it blocks
	 * getSelectedFragment and getContextualOptionsMenu.
	 */
	private boolean isDragging = false;
	/**
	 * Set once a drag or settle has been reported, so the drag is reported only once and the next
	 * IDLE triggers exactly one menu refresh.
	 */
	private boolean isWaitingForIdle = false;
	/**
	 * -1 means no offset has been seen yet in the current drag, so the first positive offset
	 * always counts as movement.
	 */
	private int lastOffsetPixels = -1;
	/**
	 * Bound to the looper of the thread that constructs the fragment; moveToItem posts through it.
	 */
	private Handler handler = new Handler();
	private AtomicBoolean isMovingToItem = new AtomicBoolean(false);
    private boolean showDotLayout = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Uses the child fragment manager so that the pages are nested in this fragment. It is
		// created here so it exists before onViewCreated sets the entries.
		adapter = new FragmentAdapter(getChildFragmentManager());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_base_swipeable, container, false);
		
		if (view != null) {
			
			dotLayout = (LinearLayout)view.findViewById(R.id.dotLayout);
		    rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);

		    // The pager is built in code rather than inflated so that removeView can be
		    // overridden. Page views that are removed stay attached for the guard time, in
		    // milliseconds, before they are really removed.
		    viewPager = new ViewPager(getActivity()) {

                @Override
                public void removeView(final View view) {
                    // Defer the removal until the slide transition guard time has elapsed
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doRemoveView(view);                            
                        }

                    }, getResources().getInteger(R.integer.card_slide_transition_guard_time));
                    
                }
                
                private void doRemoveView(View view) {
                    
                    super.removeView(view);
                }
             
            };
			// The fragment adapter needs its container to have an id so it can attach page views.
			viewPager.setId(R.id.viewPager);
			rootLayout.addView(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			// When dots are enabled, setupDots, which runs later from onViewCreated, sets this
			// visibility again.
			dotLayout.setVisibility(showDotLayout ? View.VISIBLE : View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Rebuilds one dot per page with equal margins and highlights the default page, or page 0 when
	 * there is none. Example: size 3 with no default gives three visible dots, the first one dark.
	 * One page leaves the row invisible but still taking space, and zero pages hides it
	 * completely.
	 */
	private void setupDots(final int size) {
		
		dotLayout.removeAllViews();
		
		if (size > 0) {
			
			for (int i = 0; i < size; i++) {
				
				ImageView im = new ImageView(getActivity());
				im.setImageResource(DRAWABLE_CIRCLE);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int spacing = Tools.toPx(getResources(), 8);
				params.setMargins(spacing, spacing, spacing, spacing);
				im.setLayoutParams(params);
				
				dotLayout.addView(im);
			}
			
			int entrySelect = 0;
			
			if (defaultSelectedEntry != -1) {
				
				entrySelect = defaultSelectedEntry;
			}
			
			// getChildAt returns null past the last child, so the null check covers an index equal
			// to the count; that highlights nothing.
			if (dotLayout.getChildCount() >= entrySelect) {
				
				ImageView im = (ImageView)dotLayout.getChildAt(entrySelect);
				
				if (im != null) {
					
					im.setImageResource(DRAWABLE_CIRCLE_ON);
				}
			}
			
			if (size > 1) {
				
				dotLayout.setVisibility(View.VISIBLE);
				
			} else {
				
				dotLayout.setVisibility(View.INVISIBLE);
			}
			
		} else {
			
			dotLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		SwipeEntry [] entries = getEntries();
		// Read before the adapter is filled, because the initial jump and setupDots both use it.
		defaultSelectedEntry = getDefaultSelectedEntry();
		
		if (entries == null) {
			
			// An empty array is accepted: the count becomes 0 and the dots are hidden.
			throw new RuntimeException("You need to provide valid Arguments (entries) to create BaseSwipeableFragment");
		}
		
		Bundle arguments = getArguments();

		if (arguments != null
			&& arguments.containsKey(KEY_SHOW_DOT_INDICATOR)){

			showDotLayout = arguments.getBoolean(KEY_SHOW_DOT_INDICATOR, false);
		}
		
		// The entries are set before the adapter is attached, so the pager's first read of the
		// count is already correct.
		adapter.setEntries(entries);
		viewPager.setAdapter(adapter);
		// A limit equal to the entry count keeps every page alive, so FragmentStatePagerAdapter
		// never destroys a page while the user swipes.
		viewPager.setOffscreenPageLimit(entries.length);
		
		if (defaultSelectedEntry != -1) {
			
			// The jump is not animated. -1 means no preference.
			viewPager.setCurrentItem(defaultSelectedEntry, false);
		}

		if (showDotLayout) {

			this.setupDots(entries.length);
		}
		// Cleared once the dots have highlighted it, so the default is used only once.
		defaultSelectedEntry = -1;
		// The listener is attached only after the initial jump, so that jump fires no
		// onPageSelected here.
		viewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * The flag is set at once, so getSelectedFragment and getContextualOptionsMenu return null
	 * until the posted page change runs. The flag is cleared as soon as setCurrentItem returns,
	 * not when the animation ends.
	 */
	public void moveToItem(final int item) {
		
		this.isMovingToItem.set(true);
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				
				viewPager.setCurrentItem(item);
				BaseSwipeableFragment.this.isMovingToItem.set(false);
			}
		});
	}
	
	/**
	 * Must not return null, because onViewCreated throws in that case.
	 */
	protected abstract SwipeEntry[] getEntries();
	/**
	 * Returns a page index, or -1 to keep the pager's initial page.
	 */
	protected abstract int getDefaultSelectedEntry();
	
	/**
	 * Not gated by dragging, unlike the options menu. Returns null when there is no current
	 * BaseFragment.
	 */
	@Override
	public String getTitle(Resources resources) {
		
		String result = null;
		
		BaseFragment fragment = this.getCurrentBaseFragment();
		
		if (fragment != null) {
			
			result = fragment.getTitle(resources);
		}
		
		
		return result;
	}
	
	@Override
	public String getSubtitle(Resources resources) {
		
		String result = null;
		
		BaseFragment fragment = this.getCurrentBaseFragment();
		
		if (fragment != null) {
			
			result = fragment.getSubtitle(resources);
		}
		
		
		return result;
	}
	
	/**
	 * Returns null during a drag or while a moveToItem is pending, so callers never act on a page
	 * that is about to change.
	 */
	public BaseFragment getSelectedFragment(){
		return !isDragging && !isMovingToItem.get() ? getCurrentBaseFragment() : null;
	}
	
	@Override
	public OptionMenu getContextualOptionsMenu(Resources resources) {
	
		OptionMenu result = null;
		
		if (!isDragging && !isMovingToItem.get()) {
			
			BaseFragment fragment = this.getCurrentBaseFragment();
			
			if (fragment != null) {
				
				result = fragment.getContextualOptionsMenu(resources);
			}
		}
		
		return result;
	}
	
	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment,
										  OptionMenuItem optionMenuItem) {
		
		BaseFragment fragment = this.getCurrentBaseFragment();
		
		if (fragment != null) {
			
			fragment.onContextualOptionTouched(contextualOptionsDialogFragment, optionMenuItem);
		}
	}
	
	/**
	 * Reports a drag only once per gesture: the first positive offset that differs from the last
	 * one seen starts the refresh. Example: drag starts with last = -1; an offset of 12 triggers
	 * effectiveDraggingDetected and sets isWaitingForIdle, which mutes later offsets. An offset of
	 * 0 is ignored.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
                              int positionOffsetPixels) {

		if (isDragging && !isWaitingForIdle) {
			
			if (positionOffsetPixels > 0) {
				
				if (positionOffsetPixels != lastOffsetPixels) {
					
					this.isWaitingForIdle = true;
					
					this.effectiveDraggingDetected();
				}
			}
		}
		
		this.lastOffsetPixels = positionOffsetPixels;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
		// DRAGGING resets the per-gesture state. SETTLING marks a refresh as pending even when no
		// movement was detected, as after a fling. IDLE clears dragging and fires that pending
		// refresh once.
		this.isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
		
		switch (state) {
		
			case ViewPager.SCROLL_STATE_DRAGGING:
				this.isDragging = true;
				this.isWaitingForIdle = false;
				this.lastOffsetPixels = -1;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				this.isWaitingForIdle = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				this.isDragging = false;
				
				if (this.isWaitingForIdle) {
					
					this.isWaitingForIdle = false;
					this.effectiveIddleStateDetected();
				}
				break;
		}
	}
	
	/**
	 * Does nothing unless the host activity is MainActivity.
	 */
	private void effectiveDraggingDetected() {
		
		FragmentActivity act = this.getActivity();
		
		if (act instanceof MainActivity) {
			
			MainActivity main = (MainActivity)act;
			
			main.invalidateQuieroMenu();
		}
	}
	
	private void effectiveIddleStateDetected() {
		
		FragmentActivity act = this.getActivity();
		
		if (act instanceof MainActivity) {
			
			MainActivity main = (MainActivity)act;
			
			main.invalidateQuieroMenu();
		}
	}
	
	/**
	 * Only when hosted by MainActivity are the action bar rebuilt and the new page told that it
	 * was selected. The dots are recolored in any host, so exactly the selected index ends up
	 * dark.
	 */
	@Override
	public void onPageSelected(int pageSelected) {
		
		FragmentActivity act = this.getActivity();
		
		if (act instanceof MainActivity) {
			
			MainActivity mainActivity = (MainActivity) act;
			
			mainActivity.setupActionBarForCurrentFragment();
			
			BaseFragment fragment = getCurrentBaseFragment();
			
			if (fragment != null) {
				
				fragment.onSelected();
			}
		}
		
		if (showDotLayout) {

			ImageView im;
			for (int i = 0; i < dotLayout.getChildCount(); i++) {

				if (i == pageSelected) {

					im = (ImageView) dotLayout.getChildAt(i);

					if (im != null) {

						im.setImageResource(DRAWABLE_CIRCLE_ON);
					}

				} else {

					im = (ImageView) dotLayout.getChildAt(i);

					if (im != null) {

						im.setImageResource(DRAWABLE_CIRCLE);
					}
				}
			}
		}
	}
	
	/**
	 * Only the current page receives the result; other live pages never see it.
	 */
	@Override
	public void onActivityResult(int requestCode,
								 int resultCode,
								 Intent data) {
		
		BaseFragment fragment = this.getCurrentBaseFragment();
		
		if (fragment != null) {
			
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void dispatchNotificationPosted(String notification, Object response) {
		
		BaseFragment fragment = this.getCurrentBaseFragment();
		
		if (fragment != null) {
			
			fragment.dispatchNotificationPosted(notification, response);
		}
	}
	
	@Override
	public void onSlidingMenuClosed() {
		
		super.onSlidingMenuClosed();
		
		BaseFragment fragment = this.getCurrentBaseFragment();
		
		if (fragment != null) {
			
			fragment.onSlidingMenuClosed();
		}
	}
	
	@Override
	public void onSlidingMenuOpen() {
		
		super.onSlidingMenuOpen();
		
		BaseFragment fragment = this.getCurrentBaseFragment();
		
		if (fragment != null) {
			
			fragment.onSlidingMenuOpen();
		}
	}
	
	@Override
	public void onLogoutDialogDismissed(BaseDialogFragment dialog) {
		
		super.onLogoutDialogDismissed(dialog);
		
		BaseFragment fragment = this.getCurrentBaseFragment();
		
		if (fragment != null) {
			
			fragment.onLogoutDialogDismissed(dialog);
		}
	}
	
	@Override
	public void onLogoutDialogShown(BaseDialogFragment dialog) {
		
		super.onLogoutDialogShown(dialog);
		
		BaseFragment fragment = this.getCurrentBaseFragment();
		
		if (fragment != null) {
			
			fragment.onLogoutDialogShown(dialog);
		}
	}
	
	/**
	 * instantiateItem returns the fragment the adapter already holds for the current position,
	 * creating it through getItem if it has none. The result is null before the view exists or
	 * when the page is not a BaseFragment.
	 */
	private BaseFragment getCurrentBaseFragment() {
		
		BaseFragment result = null;
		
		if (adapter != null && viewPager != null) {
			
			Object currentItem = adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
			
			if (currentItem instanceof BaseFragment) {
				
				result = (BaseFragment)currentItem;
			}
		}
		
		
		return result;
	}

}
