/*
 * Shows the release notes as a swipeable pager of screens taken from a shared constant list, with
 * a row of dots below it that marks the current page. onCreate assigns the screens field first and
 * then calls initializeUI, which builds the pager, then the dots, then sets the action bar title;
 * the adapter and the dots both size themselves from that field. Each page is a ScreenItem. An
 * image-less item that fits above the dots is centred directly, and any other item is wrapped in a
 * ScrollView. Back and the close item both notify the application before finishing, and finish
 * plays the bottom-to-top exit transition.
 */
package com.rensatec.buzz.modules.startup;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseCustomActionBarActivity;
import com.rensatec.buzz.commons.ui.components.BBVAActionBarCustomView;
import com.rensatec.buzz.commons.ui.components.items.ScreenItem;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.ReleaseNotesScreen;

import java.util.ArrayList;

public class ReleaseNotesActivity extends BaseCustomActionBarActivity implements View.OnClickListener {

	private static final String TAG = "ReleaseNotesActivity";

	/**
	 * Dot images: the plain one for other pages and the filled one for the page on screen.
	 */
	private static final int DRAWABLE_CIRCLE = R.drawable.ballw;
	private static final int DRAWABLE_CIRCLE_ON = R.drawable.ballb;

	/**
	 * Id given to the close item in onCreateActionBarRightItems and matched in
	 * onActionBarItemClicked.
	 */
	private static final int MENU_ID_CLOSE = 7854;

	/**
	 * May be null, in which case the adapter reports zero pages and setupDots hides the dot row.
	 */
	private ArrayList<ReleaseNotesScreen> screens;
	private LinearLayout dotLayout;
	private ViewPager pager;
	private Context context;
	private CustomAdapter customAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The enter transition is set before super.onCreate and pairs with the exit transition set
		// in finish.
		Tools.overridePendingTransactionCreateBottomToTop(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_notes);

		// Kept so the adapter can build views and read strings through it.
		context = this;
		boolean isLogin = false;

		// Must be assigned before initializeUI, because setupPager and setupDots both read it to
		// count pages.
		screens = Constants.RELEASE_NOTES_SCREEN_ARRAY_LIST;
		initializeUI(isLogin);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ToolsTracing.collectLiveData();

		// Screen path sent to tracing on every resume.
		ArrayList<String> levels = new ArrayList<String>();
		levels.add("inicio");
		levels.add("login");
		levels.add("acerca de");
		levels.add("novedades");

		ToolsTracing.sendDate(levels, null);

	}

	@Override
	protected void onPause() {
		// Tracing collection is paused before super.onPause, mirroring its start after
		// super.onResume.
		ToolsTracing.pauseCollectLiveData();

		super.onPause();
	}

	private void initializeUI(boolean isLogin) {

		// Both views must be found before setupPager, since the page listener and the adapter read
		// dotLayout and pager.
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		pager = (ViewPager) findViewById(R.id.cardPager);
		setupPager();
		setupDots();

		String newFeatursTitle = getString(R.string.see_new_features);
		actionBarCustomView.setTitle("" + newFeatursTitle);
	}

	private void setupPager() {
		customAdapter = new CustomAdapter();
		// The offscreen limit equals the page count, so all pages stay instantiated while swiping.
		// For example, 4 screens give a limit of 4.
		int noOfRealPages = customAdapter.getCount();

		pager.setAdapter(customAdapter);
		pager.setOffscreenPageLimit(noOfRealPages);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Turns on only the dot whose index equals the selected page. This relies on
				// setupDots having created one child per page.
				for (int i = 0; i < dotLayout.getChildCount(); i++) {
					if (i == position) {
						((ImageView) dotLayout.getChildAt(i)).setImageResource(DRAWABLE_CIRCLE_ON);
					} else {
						((ImageView) dotLayout.getChildAt(i)).setImageResource(DRAWABLE_CIRCLE);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Intentionally empty
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Intentionally empty
			}
		});

	}

	private void setupDots() {
		// Clears old dots so that a repeated call does not add a second set.
		dotLayout.removeAllViews();

		int noOfRealPages = 0;
		if (screens != null) {
			noOfRealPages = screens.size();
		}
		if (noOfRealPages > 0) {

			{
				for (int i = 0; i < noOfRealPages; i++) {
					ImageView image = new ImageView(this);
					image.setImageResource(DRAWABLE_CIRCLE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// An 8 dp margin on every side of each dot.
					int margin = convertDpToPixel(8);
					lp.setMargins(margin, margin, margin, margin);
					image.setLayoutParams(lp);
					dotLayout.addView(image);
				}
			}

			// The first dot starts filled because the pager opens on page 0.
			ImageView im = (ImageView) dotLayout.getChildAt(0);
			if (im != null) {
				im.setImageResource(DRAWABLE_CIRCLE_ON);
			}
			// With a single page the row is INVISIBLE and keeps its space. With no pages it is
			// GONE and takes none.
			if (noOfRealPages > 1) {
				dotLayout.setVisibility(View.VISIBLE);
			} else {
				dotLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			dotLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Scales by densityDpi / 160 and truncates toward zero. For example, 8 dp at 480 dpi gives 8 *
	 * 3 = 24 px, and at 240 dpi it gives 12 px.
	 */
	public int convertDpToPixel(float dp) {
		Resources resources = this.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Tells the application the notes were dismissed so it can continue. Nothing is sent if
	 * getBuzzApplication returns null.
	 */
	private void notifyClose() {
		// Notificar cerrado
		BuzzApplication application = getBuzzApplication();
		if (application != null) {
			application.continueAfterReleaseNotesActivity();
		}
	}

	@Override
	public void finish() {
		// Back and the close item both end here, so every close gets the bottom-to-top exit
		// transition.
		super.finish();
		Tools.overridePendingTransactionsFinishBottomToTop(this);
	}

	@Override
	public void onBackPressed() {
		// The notification comes before finish, so a back press informs the application just as
		// the close item does.
		notifyClose();
		finish();
	}

	/**
	 * Builds one page per screen. The view returned by instantiateItem is itself the page key.
	 */
	private class CustomAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return screens == null ? 0 : screens.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Keys are the page views, so a view matches only the identical object.
			return object instanceof View && view == (View) object;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			View view = null;

			String title = "";
			String text = "";
			String image = "";
			String title_style = "";

			if (screens != null) {
				// The position lies within getCount, so the index is in range while screens is
				// unchanged.
				ReleaseNotesScreen screen = screens.get(position);

				if (screen != null) {
					// A null screen leaves title, text and image as empty strings.
					title = context.getString(screen.getTitleResourceId());
					text = context.getString(screen.getTextResourceId());
					image = screen.getImage();
				}
			}

			ScreenItem screenItem = new ScreenItem(context, title, image, null, text, title_style);

			boolean canScroll = false;
			boolean emptyImage = false;
			// Only screens without an image are considered for vertical centring.
			if (image == null || image.trim().length() == 0) {
				emptyImage = true;
			}
			// Si el item se puede medir, el total al agregarle el Dots esta por debajo del alto del pager y no tiene
			// imagen necesitamos centrar el item verticalmente respecto al Pager
			if (pager != null && dotLayout != null && emptyImage) {
				// These are 0 before the pager's first layout. Then the limit pagerHeight -
				// dotsLayoutHeight is 0, no item height is below it, and the item is wrapped in a
				// ScrollView.
				int pagerWidth = pager.getMeasuredWidth();
				int pagerHeight = pager.getMeasuredHeight();
				int dotsLayoutWidth = dotLayout.getMeasuredWidth();
				int dotsLayoutHeight = dotLayout.getMeasuredHeight();

				Tools.logLine(TAG, "Pager measured width: " + pagerWidth);
				Tools.logLine(TAG, "Pager measured height: " + pagerHeight);
				Tools.logLine(TAG, "dotLayout measured width: " + dotsLayoutWidth);
				Tools.logLine(TAG, "dotLayout measured height: " + dotsLayoutHeight);

				// Measures the item at the pager's exact width with unbounded height to get its
				// natural height.
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(pagerWidth, View.MeasureSpec.EXACTLY);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(pagerHeight, View.MeasureSpec.UNSPECIFIED);
				screenItem.measure(widthMeasureSpec, heightMeasureSpec);

				int measuredHeight = screenItem.getMeasuredHeight();
				Tools.logLine(TAG, "Item measured height: " + measuredHeight);

				// canScroll is set when the item fits above the dots. For example, a pager of 800
				// px with 40 px of dots and a 500 px item gives 500 < 760, so it is centred; a 900
				// px item is wrapped for scrolling.
				if (measuredHeight < pagerHeight - dotsLayoutHeight) {
					canScroll = true;
				}
			}

			if (canScroll) {
				ViewPager.LayoutParams lpart = new ViewPager.LayoutParams();
				lpart.height = ViewGroup.LayoutParams.FILL_PARENT;
				lpart.width = ViewGroup.LayoutParams.FILL_PARENT;

				// A fitting item fills the page and centres its content vertically.
				screenItem.setGravity(Gravity.CENTER_VERTICAL);
				screenItem.setLayoutParams(lpart);
				view = screenItem;
			}

			else {
				ViewPager.LayoutParams lpart = new ViewPager.LayoutParams();
				lpart.height = ViewGroup.LayoutParams.FILL_PARENT;
				lpart.width = ViewGroup.LayoutParams.FILL_PARENT;

				// Otherwise a page-filling ScrollView holds the item at its natural height, so
				// tall content can scroll.
				ScrollView sv = new ScrollView(context);
				sv.setLayoutParams(lpart);

				FrameLayout.LayoutParams sv_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				sv.addView(screenItem, sv_lp);
				view = sv;
			}

			collection.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			// Removes the page view that instantiateItem added under this key.
			if (view instanceof View) {
				collection.removeView((View) view);
			}

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is kept across restores.
			return null;
		}
	}

	// ActionBar
	@Override
	protected BBVAActionBarCustomView newBBVAActionBarCustomView(Context contextParameter) {
		return new BBVAActionBarCustomView(contextParameter, R.layout.actionbar_operation);
	}

	@Override
	protected OptionMenu getContextualOptionsMenu() {
		return null;
	}

	@Override
	protected View getContextualOptionsView() {
		return null;
	}

	@Override
	public void onLoginCanceled() {
	}

	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment fragment, OptionMenuItem item) {
	}

	@Override
	public boolean hasLeftOptionsItems() {
		return false;
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public OptionMenu onCreateActionBarLeftItems() {
		return null;
	}

	@Override
	public OptionMenu onCreateActionBarRightItems() {
		OptionMenu menu = new OptionMenu();
		// Tagged with MENU_ID_CLOSE so that onActionBarItemClicked can recognise it.
		menu.newMenuItem(MENU_ID_CLOSE).order(Integer.MAX_VALUE).icon(R.drawable.icon_icn_t_iconlib_g15);
		return menu;
	}

	@Override
	public void onActionBarItemClicked(OptionMenuItem item) {
		// The close item does the same as back: it notifies the application, then finishes.
		if (item.getId() == MENU_ID_CLOSE) {
			notifyClose();
			finish();
		}
	}

}
