// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (SlidingMenu library, not served by any
// registry): a RelativeLayout that holds the menu view behind and the activity's content above it;
// showing the menu slides the content aside so that the menu shows, leaving the behind offset of the
// content in view, and a tap on that strip of content closes it again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    /** The menu is on the left of the content. */
    public static final int LEFT = 0;
    /** The menu is on the right of the content. */
    public static final int RIGHT = 1;

    /**
     * Touch modes, kept as set. The menu is never dragged here: it opens and closes through toggle,
     * and a tap on the content left in view closes it, which is what TOUCHMODE_NONE above the menu
     * (the mode the app sets) asks for.
     */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity: the whole window (with its action bar) slides. */
    public static final int SLIDING_WINDOW = 0;
    /** attachToActivity: only the content below the action bar slides. */
    public static final int SLIDING_CONTENT = 1;

    private static final long SLIDE_DURATION = 250L;

    /** Called as the menu starts to open. */
    public interface OnOpenListener {
        void onOpen();
    }

    /** Called as the menu starts to close. */
    public interface OnCloseListener {
        void onClose();
    }

    /** Called once the menu has closed. */
    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behindContainer;
    private final FrameLayout aboveContainer;
    private final Paint fadePaint = new Paint();

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private float fadeDegree;
    private float behindScrollScale = 0.33f;
    private int behindOffset;

    private boolean menuShowing;
    /** How far open the menu is: 0 closed, 1 open. */
    private float openFraction;
    private ValueAnimator animator;
    private boolean tapOnContent;

    private OnOpenListener secondaryOpenListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        behindContainer = new FrameLayout(context);
        behindContainer.setVisibility(View.GONE);
        aboveContainer = new FrameLayout(context);
        super.addView(behindContainer, -1, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(aboveContainer, -1, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fadePaint.setColor(Color.BLACK);
    }

    /** The view shown behind the content. */
    public void setMenu(View menu) {
        behindContainer.removeAllViews();
        if (menu.getParent() instanceof ViewGroup) {
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
        behindContainer.addView(menu, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return behindContainer.getChildCount() > 0 ? behindContainer.getChildAt(0) : null;
    }

    /** The view that slides over the menu. */
    public void setContent(View content) {
        aboveContainer.removeAllViews();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        aboveContainer.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContent() {
        return aboveContainer.getChildCount() > 0 ? aboveContainer.getChildAt(0) : null;
    }

    /** LEFT or RIGHT: the side of the content where the menu is. */
    public void setMode(int mode) {
        this.mode = mode;
        updateBehindBounds();
        applyPosition();
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        this.touchModeBehind = touchMode;
    }

    /** How dark the menu is while it is covered: 0 never darkens, 1 is black when closed. */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        invalidate();
    }

    /** How far the menu moves along with the content: 0 stays still, 1 moves with it. */
    public void setBehindScrollScale(float scale) {
        this.behindScrollScale = scale;
        applyPosition();
    }

    /** The width of content that stays in view when the menu is open, from a dimension resource. */
    public void setBehindOffsetRes(int resId) {
        this.behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        updateBehindBounds();
        applyPosition();
    }

    public void setSecondaryOnOpenListener(OnOpenListener listener) {
        this.secondaryOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        this.closedListener = listener;
    }

    /**
     * Puts this view between the activity and its views: with SLIDING_WINDOW the decor view's
     * content (action bar included) becomes the sliding content, with SLIDING_CONTENT only what is
     * in android.R.id.content.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle == SLIDING_WINDOW) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View decorChild = decor.getChildAt(0);
            decor.removeView(decorChild);
            if (decorChild.getBackground() == null) {
                TypedArray a = activity.getTheme().obtainStyledAttributes(
                        new int[] {android.R.attr.windowBackground});
                int background = a.getResourceId(0, 0);
                a.recycle();
                if (background != 0) {
                    decorChild.setBackgroundResource(background);
                }
            }
            decor.addView(this, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContent(decorChild);
        } else if (slideStyle == SLIDING_CONTENT) {
            ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
            FrameLayout content = new FrameLayout(activity);
            while (contentParent.getChildCount() > 0) {
                View child = contentParent.getChildAt(0);
                contentParent.removeViewAt(0);
                content.addView(child);
            }
            contentParent.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContent(content);
        } else {
            throw new IllegalArgumentException("slideStyle must be SLIDING_WINDOW or SLIDING_CONTENT");
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public void showMenu(boolean animate) {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        behindContainer.setVisibility(View.VISIBLE);
        if (secondaryOpenListener != null) {
            secondaryOpenListener.onOpen();
        }
        slideTo(1f, animate);
    }

    public void showContent(boolean animate) {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        if (closeListener != null) {
            closeListener.onClose();
        }
        slideTo(0f, animate);
    }

    private void slideTo(final float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate || openFraction == target) {
            openFraction = target;
            applyPosition();
            slideFinished();
            return;
        }
        final ValueAnimator slide = ValueAnimator.ofFloat(openFraction, target);
        slide.setDuration(SLIDE_DURATION);
        slide.setInterpolator(new DecelerateInterpolator());
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openFraction = (Float) animation.getAnimatedValue();
                applyPosition();
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == slide) {
                    animator = null;
                }
                if (!cancelled) {
                    openFraction = target;
                    applyPosition();
                    slideFinished();
                }
            }
        });
        animator = slide;
        slide.start();
    }

    private void slideFinished() {
        if (!menuShowing) {
            behindContainer.setVisibility(View.GONE);
            if (closedListener != null) {
                closedListener.onClosed();
            }
        }
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    /** The menu takes the width less the behind offset, on the side of the mode. */
    private void updateBehindBounds() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) behindContainer.getLayoutParams();
        params.leftMargin = mode == RIGHT ? behindOffset : 0;
        params.rightMargin = mode == LEFT ? behindOffset : 0;
        behindContainer.setLayoutParams(params);
    }

    /** Moves the content (and, by the scroll scale, the menu) to the open fraction. */
    private void applyPosition() {
        int menuWidth = getMenuWidth();
        float direction = mode == RIGHT ? -1f : 1f;
        aboveContainer.setTranslationX(direction * openFraction * menuWidth);
        behindContainer.setTranslationX(-direction * (1f - openFraction) * menuWidth * behindScrollScale);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyPosition();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == behindContainer && fadeDegree > 0f && child.getVisibility() == View.VISIBLE) {
            int alpha = (int) (fadeDegree * 255 * (1f - openFraction));
            if (alpha > 0) {
                fadePaint.setAlpha(alpha);
                float dx = child.getTranslationX();
                canvas.drawRect(child.getLeft() + dx, child.getTop(), child.getRight() + dx, child.getBottom(),
                        fadePaint);
            }
        }
        return more;
    }

    /** While the menu is open, the strip of content left in view takes the touches. */
    private boolean isOnContent(MotionEvent event) {
        float left = aboveContainer.getLeft() + aboveContainer.getTranslationX();
        float right = left + aboveContainer.getWidth();
        float x = event.getX();
        return x >= left && x < right;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (menuShowing && event.getActionMasked() == MotionEvent.ACTION_DOWN && isOnContent(event)) {
            tapOnContent = true;
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tapOnContent) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                tapOnContent = false;
                if (menuShowing && isOnContent(event)) {
                    showContent(true);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                tapOnContent = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
