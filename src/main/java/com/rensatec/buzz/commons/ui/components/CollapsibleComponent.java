/*
 * Vertical layout that treats its first two children as a header and a content view, swapped when
 * the reverse attribute is set. It slides the content open or shut by animating the content's
 * bottom margin between 0 and minus its measured height. A header click calls toggle. That either
 * animates directly or, when a ParentCommunicationListener is set, hands the request to the parent
 * through nextAnimate. The animation callbacks update open, currentState, the drawable state and
 * the title color, and report to both listeners. saveState and restoreState keep open and
 * currentValue in the application Session.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseActivity;
import com.cybenor.blocks.annotations.interfaces.ISaveableInjector;

import java.util.Locale;

public class CollapsibleComponent extends LinearLayout implements ViewGroup.OnHierarchyChangeListener,
        Animation.AnimationListener, ISaveableInjector {

	public interface CollapsibleStateChangeListener {
		public void onCollapsibleStateChanged(CollapsibleComponent collapsibleComponent,
				CollapsibleState collapsibleState, Object currentValue);
	}

	private static final String SAVE_STATE_CURRENT_VALUE = CollapsibleComponent.class
			.getCanonicalName() + ".SAVE_STATE_CURRENT_VALUE";
	private static final String SAVE_STATE_OPEN = CollapsibleComponent.class.getCanonicalName()
			+ ".SAVE_STATE_OPEN";

	/**
	 * Close animation: reset remeasures the content and slides bottomMargin from its current value
	 * to -contentHeight. Fill-after keeps the final margin. The immediate flag only decides
	 * whether the parent is told through endAnimate.
	 */
	public class CloseAnimation extends Animation {

		private int marginEnd;
		private int marginStart;
		private LayoutParams animatedViewLayoutParams;
		private View animatedView;
		public boolean immediate;

		public CloseAnimation(View target, boolean immediate, int duration) {
			setFillAfter(true);
			setDuration(duration);
			animatedView = target;
			this.immediate = immediate;
			animatedViewLayoutParams = (LayoutParams) target.getLayoutParams();
		}

		@Override
		public void reset() {
			super.reset();
			setupContentHeight();
			marginStart = animatedViewLayoutParams.bottomMargin;
			// With a content height of 200 and a start margin of 0, the margin is -100 halfway
			// through and -200 at the end, which pushes the content out of the layout.
			marginEnd = -contentHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear interpolation between the start and end margins. requestLayout is needed so
			// the parent lays out again with the new margin on each frame.
			animatedViewLayoutParams.bottomMargin = marginStart
					+ (int) ((marginEnd - marginStart) * interpolatedTime);
			animatedView.requestLayout();
		}

	}

	public class OpenAnimation extends Animation {

		private LayoutParams animatedViewLayoutParams;
		private View animatedView;
		public boolean immediate;
		private int marginEnd;
		private int marginStart;

		public OpenAnimation(View target, boolean immediate, int duration) {
			setFillAfter(true);
			setDuration(duration);
			animatedView = target;
			this.immediate = immediate;
			animatedViewLayoutParams = ((LayoutParams) target.getLayoutParams());
		}

		@Override
		public void reset() {
			super.reset();
			setupContentHeight();
			marginStart = animatedViewLayoutParams.bottomMargin;
			// Opening always ends at margin 0, where the content sits fully inside the layout.
			marginEnd = 0;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			animatedViewLayoutParams.bottomMargin = marginStart
					+ (int) ((marginEnd - marginStart) * interpolatedTime);
			animatedView.requestLayout();
		}
	}

	/**
	 * Implemented by a parent that coordinates several components. Its isAnimating decides whether
	 * header clicks are accepted, and nextAnimate receives open and close requests in place of
	 * this view animating itself.
	 */
	public interface ParentCommunicationListener {
		public void animationStart(CollapsibleComponent collapsibleComponent);

		public void endAnimate(CollapsibleComponent collapsibleComponent);

		public boolean isAnimating();

		public void nextAnimate(CollapsibleComponent collapsibleComponent, boolean willOpen);
	}

	/**
	 * Custom drawable state merged in onCreateDrawableState while open is true.
	 */
	private static final int[] STATE_OPEN = { R.attr.state_open };
	private static final int DEFAULT_OPEN_STATE_TEXT_COLOR = Color.BLACK;
	private static final int DEFAULT_CLOSED_STATE_TEXT_COLOR = Color.BLACK;

	/**
	 * For example, autoNumber 3 and the title "Datos" give "3. Datos".
	 */
	private static final String PREFIX_FORMAT = "%d. %s";

	private int openStateColor = DEFAULT_OPEN_STATE_TEXT_COLOR;

	private int closedStateColor = DEFAULT_CLOSED_STATE_TEXT_COLOR;

	private Integer titleTextViewId;

	private TextView titleTextView;

	protected boolean open = false;

	private boolean animating;

	private boolean willCollapse;

	private View contentView;

	/**
	 * Stays -1 until setupContentHeight measures the content.
	 */
	private int contentHeight = -1;

	private boolean reverseComponent;

	private View headerView;

	private OpenAnimation openAnimation;

	private CloseAnimation closeAnimation;

	protected CollapsibleState currentState;

	private Object currentValue;

	private ParentCommunicationListener parentCommunicator;

	private CollapsibleStateChangeListener collapsibleStateChangeListener;
	private CharSequence currentTitleText;

	/**
	 * A negative value means the title gets no number prefix.
	 */
	private int autoNumber = -1;

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// While a parent is set, its isAnimating decides whether clicks are accepted;
			// otherwise this view's own animating flag decides. Either way, clicks during an
			// animation are ignored.
			if ((parentCommunicator != null && !parentCommunicator.isAnimating())
					|| (parentCommunicator == null && !animating)) {
				toggle();
			}
		}
	};

	public CollapsibleComponent(Context context) {
		super(context);

		initializeUI(context, null, 0);
	}

	public CollapsibleComponent(Context context, AttributeSet attrs) {
		super(context, attrs);

		initializeUI(context, attrs, 0);
	}

	public CollapsibleComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initializeUI(context, attrs, defStyle);
	}

	public boolean isOpen() {
		return open;
	}

	private void initializeUI(Context context, AttributeSet attrs, int defStyle) {
		setOrientation(VERTICAL);
		setOnHierarchyChangeListener(this);

		if (!isInEditMode()) {
			if ((context != null) && (attrs != null)) {
				TypedArray values = context.obtainStyledAttributes(attrs,
						R.styleable.CollapsibleComponent, defStyle, 0);

				if (values != null) {
					TypedValue outValue = new TypedValue();
					// Index 2: title text view reference
					boolean hasValue = values.getValue(2, outValue);

					if (hasValue) {
						titleTextViewId = outValue.resourceId;
						// The two colors are read only when a title reference is present, so
						// without one they stay at the black defaults.
						openStateColor = values.getInt(3, openStateColor);
						closedStateColor = values.getInt(4, closedStateColor);
					}

					// The attribute array must be recycled once reading is done.
					reverseComponent = values.getBoolean(0, false);
					values.recycle();
				}

			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The title view is looked up here because the children exist only after inflation. Its
		// text is kept in currentTitleText so that numbering can prefix it again later.
		if (titleTextViewId != null) {
			View viewWithId = findViewById(titleTextViewId);

			if (viewWithId instanceof TextView) {
				titleTextView = (TextView) viewWithId;
				currentTitleText = titleTextView.getText();
				updateTitleTextView();
			}

		}
	}

	private void updateTitleTextView() {
		if (titleTextView != null) {
			int currentColor = open ? openStateColor : closedStateColor;
			titleTextView.setTextColor(currentColor);
		}

	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// Finds the index of the added child. Index 0 becomes the header, or the content when
		// reversed. Index 1 takes the other role and wires the header click through initComponent.
		// Any later children get no role, and with a single child the header never gets a click
		// listener.
		int childCount = getChildCount();
		int min = 0;
		for (int i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);
			if (childAt == child) {
				if (i == min) {
					if (reverseComponent)
						contentView = child;
					else
						headerView = child;
				} else if (i == min + 1) {
					if (reverseComponent)
						headerView = child;
					else
						contentView = child;
					initComponent();
				}
			}
			if (i >= min + 1) {
				break;
			}
		}
	}

	private void setupContentHeight() {
		if (contentView != null) {

			ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();

			if (layoutParams instanceof LinearLayout.LayoutParams) {
				// Measures the content at this layout's width minus its horizontal padding, with
				// an unspecified height, to get its full natural height even while a negative
				// margin hides it. A width of 500 with 16 of padding on each side gives 468.
				int widht = getMeasuredWidth();
				int paddingRight = getPaddingLeft() + getPaddingRight();
				int childWidth = widht - paddingRight;

				contentView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

				contentHeight = contentView.getMeasuredHeight();

				LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
				// Resets the margin to match the current open flag, so each animation starts from
				// a consistent position.
				linearLayoutParams.bottomMargin = open ? 0 : -contentHeight;
			}

		}
	}

	private void initComponent() {
		headerView.setOnClickListener(onClickListener);
	}

	public void open() {
		if (!open) {
			coordinateToggle(false, true);
		}
	}

	public void close() {
		if (open) {
			coordinateToggle(false, false);
		}
	}

	/**
	 * Unlike close, this skips the open check, so a close is requested even when the view is
	 * already closed.
	 */
	public void Forceclose() {
		coordinateToggle(false, false);
	}

	/**
	 * Always returns true. An immediate request bypasses the parent and animates at once.
	 */
	protected boolean coordinateToggle(boolean immediate, boolean willOpen) {
		if (parentCommunicator == null || immediate) {
			toggle(immediate, willOpen);

		} else {
			parentCommunicator.nextAnimate(this, willOpen);
		}
		return true;
	}

	public synchronized void toggle() {
		// The target comes from currentState. It opens unless the state is OPEN or OPENING, so a
		// component that has never animated (null state) opens.
		coordinateToggle(false, !(currentState == CollapsibleState.OPEN || currentState == CollapsibleState.OPENING));
	}

	protected void toggle(boolean immediate, boolean willOpen) {

		// Read by onAnimationStart and onAnimationEnd to decide which fields to update.
		willCollapse = !willOpen;

		Animation animationToUse;

		if (willOpen) {

			if (openAnimation == null) {
				openAnimation = new OpenAnimation(contentView, immediate, getResources().getInteger(
						android.R.integer.config_shortAnimTime));
			} else {
				openAnimation.immediate = immediate;
				// A reused animation is reset so that it remeasures the content and takes the
				// current margin as its start.
				openAnimation.reset();
			}

			animationToUse = openAnimation;
		} else {
			if (closeAnimation == null) {
				closeAnimation = new CloseAnimation(contentView, immediate, getResources().getInteger(
						android.R.integer.config_shortAnimTime));
			} else {
				closeAnimation.immediate = immediate;
				closeAnimation.reset();
			}

			animationToUse = closeAnimation;
		}

		// Any running animation is cancelled first so that two animations don't drive the margin
		// at the same time.
		Animation a = contentView.getAnimation();

		if (a != null) {
			a.cancel();
		}

		// Setting the listener here routes the start and end callbacks back to this view.
		animationToUse.setAnimationListener(this);
		contentView.clearAnimation();
		contentView.startAnimation(animationToUse);
		invalidate();
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		if (child == headerView) {
			headerView = null;
		} else if (child == contentView) {
			contentView = null;
		}

		// Both animations hold the old content view's layout params, so they are dropped and
		// rebuilt on the next toggle.
		closeAnimation = null;
		openAnimation = null;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {

		int[] drawableState = null;

		if (isInEditMode()) {
			drawableState = super.onCreateDrawableState(extraSpace);
		} else {
			// The extra slot holds the STATE_OPEN entry that may be merged in below.
			drawableState = super.onCreateDrawableState(extraSpace + 1);

			if (open) {
				mergeDrawableStates(drawableState, STATE_OPEN);
			}
		}

		return drawableState;
	}

	public void setParentCommunicator(ParentCommunicationListener parentCommunicationListener) {
		this.parentCommunicator = parentCommunicationListener;
	}

	public enum CollapsibleState {
		OPEN, CLOSE, OPENING, CLOSING;
	}

	public void setCollapsibleStateChangeListener(
			CollapsibleStateChangeListener collapsibleStateChangeListener) {
		this.collapsibleStateChangeListener = collapsibleStateChangeListener;
	}

	public Object getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(Object currentValue) {
		this.currentValue = currentValue;
	}

	/**
	 * Blocking disables the header and removes its click listener; unblocking restores both.
	 * Before the header exists this does nothing.
	 */
	public void setCollapsibleComponentOpeningBlocked(boolean collapsibleComponentOpeningBlocked) {
		if (headerView != null) {
			if (collapsibleComponentOpeningBlocked) {
				headerView.setEnabled(false);
				headerView.setOnClickListener(null);
			} else {
				headerView.setEnabled(true);
				headerView.setOnClickListener(onClickListener);
			}
		}
	}

	@Override
	public void saveState(Bundle b) {
		Context context = getContext();

		if (context instanceof BaseActivity) {
			Session session = BuzzApplication.getSession();

			if (session != null) {
				// Keys are suffixed with the view tag, so components need distinct tags to keep
				// separate values. Nothing is saved unless the context is a BaseActivity and a
				// session exists.
				session.putStateValue(SAVE_STATE_CURRENT_VALUE + getTag(), currentValue);
				session.putStateValue(SAVE_STATE_OPEN + getTag(), open);
			}
		}
	}

	@Override
	public void restoreState(Bundle b) {
		Context context = getContext();

		if (context instanceof BaseActivity) {
			Session session = BuzzApplication.getSession();

			if (session != null) {
				currentValue = session.getStateValue(SAVE_STATE_CURRENT_VALUE + getTag());

				Boolean openState = (Boolean) session.getStateValue(SAVE_STATE_OPEN + getTag());

				// A restore can only open the view, and it does so through open, so a parent may
				// schedule the animation.
				if (Boolean.TRUE.equals(openState)) {
					open();
				}
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

		if (parentCommunicator != null)
			parentCommunicator.animationStart(this);

		animating = true;

		// When opening, the content is made visible and open is set at the start so that it shows
		// while sliding in. When closing, open stays true until the end.
		if (!willCollapse) {
			contentView.setVisibility(VISIBLE);
			open = true;
			refreshDrawableState();

			currentState = CollapsibleState.OPENING;

			if (collapsibleStateChangeListener != null) {
				collapsibleStateChangeListener.onCollapsibleStateChanged(this, currentState,
						currentValue);
			}
		} else {
			currentState = CollapsibleState.CLOSING;

			if (collapsibleStateChangeListener != null) {
				collapsibleStateChangeListener.onCollapsibleStateChanged(this, currentState,
						currentValue);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;

		// The content is hidden and open is cleared only once the close finishes.
		if (willCollapse) {
			contentView.setVisibility(GONE);
			open = false;
			refreshDrawableState();
		}

		currentState = open ? CollapsibleState.OPEN : CollapsibleState.CLOSE;

		if (collapsibleStateChangeListener != null) {
			collapsibleStateChangeListener.onCollapsibleStateChanged(this, currentState, currentValue);
		}

		if (parentCommunicator != null) {
			boolean notifyAnimationEnd = true;

			// Immediate animations don't send endAnimate to the parent.
			if (animation instanceof CloseAnimation) {
				CloseAnimation closeAnimation = (CloseAnimation) animation;
				notifyAnimationEnd = !closeAnimation.immediate;
			} else if (animation instanceof OpenAnimation) {
				OpenAnimation openAnimation = (OpenAnimation) animation;
				notifyAnimationEnd = !openAnimation.immediate;
			}

			if (notifyAnimationEnd)
				parentCommunicator.endAnimate(this);
		}

		// The title color changes only here, so it switches after the animation ends, not when it
		// starts.
		updateTitleTextView();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// No usamos este evento
	}

	/**
	 * Stores the index, then reapplies the saved title text so the new prefix appears.
	 */
	protected void autoNumerateWith(int numerationIndex) {
		autoNumber = numerationIndex;

		if (titleTextView != null) {
			setTitleText(currentTitleText != null ? currentTitleText.toString() : "");
		}

	}

	public void autoStyle(int numerationIndex, int collapsibleComponentsNumber) {

		styleCollapsibleBackground(numerationIndex, collapsibleComponentsNumber);
	}

	private void styleCollapsibleBackground(int numerationIndex, int collapsibleComponentsNumber) {
		// A single component keeps its background. For three components, index 1 gets
		// background_acc01a, index 2 gets background_acc01b and index 3 gets background_acc01c.
		if (collapsibleComponentsNumber > 1) {
			if (numerationIndex == 1) {
				setCollapsibleComponentBackground(R.drawable.background_acc01a);
			} else if (numerationIndex == collapsibleComponentsNumber) {
				setCollapsibleComponentBackground(R.drawable.background_acc01c);
			} else {
				setCollapsibleComponentBackground(R.drawable.background_acc01b);
			}
		}
	}

	private void setCollapsibleComponentBackground(int backgroundResId) {
		setBackgroundResource(backgroundResId);
	}

	public void setTitleText(CharSequence text) {

		if (titleTextView != null) {

			currentTitleText = text;

			final String currentText = text != null ? text.toString() : "";
			String textToSet = currentText;

			// Zero counts as a number, so index 0 gives the prefix "0. ".
			if (autoNumber >= 0) {
				textToSet = String.format(Locale.getDefault(), PREFIX_FORMAT, autoNumber, currentText);
			}

			titleTextView.setText(textToSet);
		}

	}

	@Override
	public String toString() {
		// A tag of any type is shown through its own toString.
		return getTag() != null ? getTag().toString() : super.toString();
	}
}
