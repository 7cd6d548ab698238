/*
 * Displays a payment card image that slides into place, flips between its front and back through a
 * three-stage 3D rotation, and slides out again. Field setters fill the text on the hosted
 * CardImageView, and setup stores the enter and exit geometry that animateEnter and animateExit
 * use to move the whole layout. Taps and upward flings reach closeAndExit or toggle through the
 * gesture detector. toggle plays the first stage, the CVV retrieval callbacks play the second
 * stage or roll back, and swapViews plays the last stage, with each stage reporting through
 * CardFlipListener. The isRotating, typeFace and willExit fields carry the state across these
 * steps and their listeners.
 */
package com.rensatec.buzz.modules.cards.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.animation.Rotate3dAnimation;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.PendingCardDetailFragment;

/**
 * Pending Card Flip layout container. Host {@link CardImageView} to display
 * to front and backside. Provides a set on animations to display, hide and flip cards.
 *
 */
public class PendingCardFlipLayout extends LinearLayout implements PendingCardDetailFragment.RetrieveCardCVVListener {
    /**
     * Length in milliseconds of each single flip stage, applied to every rotation built in
     * createRotation; a flip that runs all three stages takes 375 ms.
     */
    private static final int DURATION_3D_SWIPE = 125;

    /**
     * Face markers kept in typeFace: A goes with the front bitmap and front paint, B with the back
     * bitmap and back paint.
     */
    private static final int TYPE_FACE_A = 0;
    private static final int TYPE_FACE_B = 1;

    private CardFlipGestureDetector gestureDetector;

    private Bitmap frontBitmap, backBitmap;
    private CardImageView imageView;
    private CardFlipListener cardFlipListener;

    /**
     * Geometry stored by setup and used by both property animations; the exit animation returns
     * the card to the start values.
     */
    private float startX, endX, startY, endY, startScale, endScale;
    /**
     * The face that toggle will flip away from next. toggle switches it as the flip begins, so
     * while a flip runs it already names the face being flipped to.
     */
    private int typeFace;
    /**
     * Set by toggle. It is cleared only when the last stage ends without an exit, or when a failed
     * CVV retrieval has rolled back. While it is set, toggle and showFrontOrBack do nothing.
     */
    private boolean isRotating;
    /**
     * Set by closeAndExit when the back is showing. The end of the flip back to the front then
     * chains into animateExit instead of clearing isRotating.
     */
    private boolean willExit;

    public PendingCardFlipLayout(Context context) {
        super(context);
        init(context);
    }

    public PendingCardFlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PendingCardFlipLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the card container into this layout at full size and keeps its CardImageView. Every
     * setter and rotation below acts on that inner view, while the enter and exit animators move
     * this layout.
     */
    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View innerView = inflater.inflate(R.layout.layout_card_image_view_container, this, false);
        addView(innerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageView = (CardImageView) innerView.findViewById(R.id.cardImageView);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        gestureDetector = new CardFlipGestureDetector(context);

        // With the pivot at the top-left corner, scaling grows and shrinks the card from that
        // corner, so the translation values passed to setup place the corner itself.
        setPivotX(0f);
        setPivotY(0f);
        typeFace = TYPE_FACE_A;
    }

    public void setPan(String pan) {
        imageView.setPan(CardUtils.formatCleanPANNumber(pan));
    }

    public void setExpirationDate(String expDate) {
        imageView.setExpDate(Tools.formatExpirationDateAlt(expDate));
    }

    public void setName(String name) {
        imageView.setName(Tools.toUpperCase(name));
    }

    public void setCvv(String cvv) {
        imageView.setCvv(cvv);
    }

    /**
     * Decodes the card back drawable and sizes it with wBack through Tools. backBitmap stays null
     * until this runs, yet showFrontOrBack, swapViews and ThirdThirdRotationListener all put it on
     * the image view.
     */
    public void createBackBitmap(int wBack) {
        final byte[] byteArrayFromResourceId = Tools.createByteArrayFromResourceId(getContext(), R.drawable.card_image_back);
        backBitmap = Tools.createBitmapBoundTo(byteArrayFromResourceId, wBack);
    }

    public void setFrontImageBitmap(Bitmap bmp) {
        frontBitmap = bmp;
        imageView.setImageBitmap(frontBitmap);
    }

    /**
     * Call this before animateEnter; otherwise all six values stay 0 and the card animates at zero
     * scale. For example, setup(0, 100, 0, 200, 0.5f, 1f) moves the corner from (0, 0) to (100,
     * 200) while growing the card from half to full size.
     */
    public void setup(float startX, float endX, float startY, float endY, float startScale, float endScale) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.startScale = startScale;
        this.endScale = endScale;
    }

    public void animateEnter() {
        final AnimatorSet animatorSet = new AnimatorSet();
        // Overshoot with tension 1 carries the card slightly past its end position and scale
        // before it settles, over 550 ms.
        animatorSet.setInterpolator(new OvershootInterpolator(1.f));
        animatorSet.setDuration(550);

        final ObjectAnimator translationX = ObjectAnimator.ofFloat(
                this, View.TRANSLATION_X, startX, endX);
        final ObjectAnimator translationY = ObjectAnimator.ofFloat(
                this, View.TRANSLATION_Y, startY, endY);

        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                this, View.SCALE_X, startScale, endScale);

        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                this, View.SCALE_Y, startScale, endScale);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.playTogether(translationX, translationY, scaleX, scaleY);
        animatorSet.start();
    }

    /**
     * From the front, the card leaves at once. From the back, it first flips to the front with
     * willExit set, and ThirdThirdRotationListener starts animateExit when that flip's last stage
     * ends.
     */
    public void closeAndExit() {
        if (typeFace == TYPE_FACE_A) {
            animateExit();
        } else if (typeFace == TYPE_FACE_B) {
            willExit = true;
            toggle();
        }
    }

    /**
     * Single-value animators run from the layout's current translation and scale back to the start
     * values given to setup, reversing animateEnter.
     */
    private void animateExit() {
        final AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator translationX = ObjectAnimator.ofFloat(
                this, View.TRANSLATION_X, startX);
        final ObjectAnimator translationY = ObjectAnimator.ofFloat(
                this, View.TRANSLATION_Y, startY);

        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                this, View.SCALE_X, startScale);

        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                this, View.SCALE_Y, startScale);

        animatorSet.playTogether(translationX, translationY, scaleX, scaleY);
        // Linear timing that also fires onHalfExitAnimation once at the halfway point. The set
        // hands this one instance to all four animators, so alreadyNotified limits the callback to
        // one call per exit even though each animator queries it. A fresh instance per exit resets
        // the flag.
        animatorSet.setInterpolator(new TimeInterpolator() {
            private boolean alreadyNotified;

            @Override
            public float getInterpolation(float v) {
                if (v >= 0.5f && !alreadyNotified) {
                    if (cardFlipListener != null) {
                        cardFlipListener.onHalfExitAnimation();
                    }
                    alreadyNotified = true;
                }
                return v;
            }
        });

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cardFlipListener != null) {
                    cardFlipListener.onCompleteExitAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first. ACTION_DOWN is consumed because onDown
        // returns true, which keeps the rest of the gesture coming to this view.
        boolean result = false;

        if (gestureDetector != null) {
            result = gestureDetector.onTouchEvent(event);
            // An up event the detector does not consume, such as the end of a long press or of a
            // slow drag, still counts as a click when a down preceded it. In that case
            // performClick runs and the event is reported as handled.
            if (!result && gestureDetector.clickDetected()) {
                performClick();
                result = true;
            }
        }
        // Only events that neither the detector nor the click fallback handled reach
        // LinearLayout's default handling.
        if (!result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Downward flings end here and change nothing.
     */
    private void onSwipeUpToDownDetected() {
    }

    private void onSwipeDownToUpDatected() {
        toggle();
    }

    /**
     * GestureDetector that also tracks whether the current event is an up following a down, which
     * the layout's onTouchEvent uses as a click fallback.
     */
    private class CardFlipGestureDetector extends GestureDetector {
        boolean inDownTouch = false;
        boolean clickDetected = false;

        public CardFlipGestureDetector(final Context context) {
            super(context, new OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                // Any single tap, on either face, closes the card through closeAndExit.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    closeAndExit();
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                // Compares the raw screen Y of the down event and the final event. A fling that
                // ends higher than it started (smaller Y) flips the card, a downward fling is
                // ignored, and equal Y does neither. Example: down at Y 800 and release at Y 300
                // give 800 > 300, so toggle runs.
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1.getRawY() < e2.getRawY()) {
                        onSwipeUpToDownDetected();
                    } else if (e1.getRawY() > e2.getRawY()) {
                        onSwipeDownToUpDatected();
                    }
                    return true;
                }
            });
        }

        public boolean clickDetected() {
            return clickDetected;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Reset on every event, so clickDetected reports true only while the layout is
            // handling the up event that set it.
            clickDetected = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    inDownTouch = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (inDownTouch) {
                        inDownTouch = false;
                        clickDetected = true;
                    }
                    break;
            }
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Switches the face instantly, without animation, and is ignored while a flip is running.
     */
    public void showFrontOrBack(boolean showFrontPlease) {
        if (!isRotating) {
            if (showFrontPlease) {
                imageView.setImageBitmap(frontBitmap);
                imageView.setPaintFront();
                typeFace = TYPE_FACE_A;
            } else {
                imageView.setImageBitmap(backBitmap);
                imageView.setPaintBack();
                typeFace = TYPE_FACE_B;
            }
        }
    }

    /**
     * First flip stage: turns the card from 0 to 45 degrees and depth 0 to 155 using the current
     * face's paint, then FirstThirdRotationListener reports the stage. typeFace is switched now,
     * before the rotation ends, and isRotating stays set until a later stage clears it.
     */
    public void toggle() {
        if (!isRotating) {
            isRotating = true;
            if (typeFace == TYPE_FACE_A) {
                imageView.setPaintFront();
                Rotate3dAnimation rotation = createRotation(0, 45, 0, 155,
                        new LinearInterpolator(),
                        new FirstThirdRotationListener());

                imageView.startAnimation(rotation);

                typeFace = TYPE_FACE_B;
            } else if (typeFace == TYPE_FACE_B) {
                imageView.setPaintBack();
                Rotate3dAnimation rotation = createRotation(0, 45, 0, 155,
                        new LinearInterpolator(),
                        new FirstThirdRotationListener());

                imageView.startAnimation(rotation);

                typeFace = TYPE_FACE_A;
            }
        }
    }

    /**
     * Second stage after the CVV arrives: stores the CVV on the card, then continues the rotation
     * from 45 to 90 degrees and depth 155 to 310. SecondThirdRotationListener reports the stage
     * when it ends.
     */
    @Override
    public void onRetrieveCardCvvFinishedSuccessfully(String cvv) {
        setCvv(cvv);
        if (typeFace == TYPE_FACE_A) {
            Rotate3dAnimation rotation = createRotation(45, 90, 155, 310,
                    new LinearInterpolator(),
                    new SecondThirdRotationListener());

            imageView.startAnimation(rotation);

        } else {
            Rotate3dAnimation rotation = createRotation(45, 90, 155, 310,
                    new LinearInterpolator(),
                    new SecondThirdRotationListener());

            imageView.startAnimation(rotation);
        }
    }

    /**
     * A failed retrieval turns the card from 45 back to 0 degrees and depth 155 back to 0 with
     * front paint. It restores typeFace to A, which toggle had switched to B when flipping from
     * the front. RollBackRotationListener then clears isRotating so another flip can start.
     */
    @Override
    public void onRetrieveCardCvvFinishedUnsuccessfully() {
        imageView.setPaintFront();
        Rotate3dAnimation rotation = createRotation(45, 0, 155, 0,
                new LinearInterpolator(), new RollBackRotationListener());

        imageView.startAnimation(rotation);

        typeFace = TYPE_FACE_A;
    }

    /**
     * Final stage: puts the face named by typeFace, the target set in toggle, on the image view
     * with its matching paint and tells the listener which way the flip went. It then rotates from
     * -90 to 0 degrees and depth 310 to 0, decelerating toward the end.
     */
    public void swapViews() {
        if (typeFace == TYPE_FACE_A) {
            Rotate3dAnimation rotation = createRotation(-90, 0, 310, 0,
                    new DecelerateInterpolator(),
                    new ThirdThirdRotationListener());
            imageView.setImageBitmap(frontBitmap);
            imageView.setPaintFront();
            if (cardFlipListener != null) {
                cardFlipListener.onDetectedBackToFrontFlip();
            }
            imageView.startAnimation(rotation);
        } else {
            Rotate3dAnimation rotation = createRotation(-90, 0, 310, 0,
                    new DecelerateInterpolator(),
                    new ThirdThirdRotationListener());
            imageView.setImageBitmap(backBitmap);
            imageView.setPaintBack();
            if (cardFlipListener != null) {
                cardFlipListener.onDetectedFrontToBackFlip();
            }
            imageView.startAnimation(rotation);
        }
    }

    /**
     * Builds one flip stage around the image view's centre; for a 600 by 380 view the centre is
     * (300, 190). Before layout both sizes are 0, so the centre is (0, 0).
     */
    private Rotate3dAnimation createRotation(float fromDegrees, float toDegrees,
                                             float depthZFrom, float depthZTo, Interpolator interpolator,
                                             Animation.AnimationListener listener) {
        final float centerX = imageView.getWidth() / 2.0f;
        final float centerY = imageView.getHeight() / 2.0f;

        Rotate3dAnimation rotation =
                new Rotate3dAnimation(fromDegrees,
                        toDegrees,
                        centerX, centerY,
                        depthZFrom, depthZTo);

        rotation.setDuration(DURATION_3D_SWIPE);
        // Keeping the end transform holds the card at each stage's final angle and depth until the
        // next stage starts, for example at 45 degrees while the CVV is being retrieved.
        rotation.setFillAfter(true);

        rotation.setInterpolator(interpolator);
        rotation.setAnimationListener(listener);

        return rotation;
    }

    public void setCardFlipListener(CardFlipListener cardFlipListener) {
        this.cardFlipListener = cardFlipListener;
    }

    /**
     * Ends the final stage. With willExit set, the card slides out and isRotating stays set.
     * Otherwise, a card now on its back gets the back bitmap redrawn and the listener is told, and
     * isRotating is cleared so the card accepts new flips.
     */
    private final class ThirdThirdRotationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (willExit) {
                animateExit();
            } else {
                if (typeFace == TYPE_FACE_B) {
                    imageView.setImageBitmap(backBitmap);
                    imageView.invalidate();
                    if (cardFlipListener != null) {
                        cardFlipListener.onCompleteFrontToBackAnimation();
                    }
                }
                isRotating = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Only reports the end of the first stage; the next stage starts from one of the CVV retrieval
     * callbacks.
     */
    private final class FirstThirdRotationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (cardFlipListener != null) {
                cardFlipListener.onCompleteFirstThirdAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Only reports the end of the second stage; isRotating stays set until the final stage ends.
     */
    private final class SecondThirdRotationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (cardFlipListener != null) {
                cardFlipListener.onCompleteSecondThirdAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Ends the rollback after a failed CVV retrieval by clearing isRotating, without any listener
     * callback.
     */
    private class RollBackRotationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isRotating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public void setMessage(String title, String message, int messageIconResource, int color) {
        imageView.setMessage(title, message, messageIconResource, color);
    }

    public void clearMesasge() {
        imageView.clearMesasge();
    }

    /**
     * A flip that runs all three stages from the front reports onCompleteFirstThirdAnimation,
     * onCompleteSecondThirdAnimation, onDetectedFrontToBackFlip and
     * onCompleteFrontToBackAnimation, in that order. An exit reports onHalfExitAnimation, then
     * onCompleteExitAnimation.
     */
    public static interface CardFlipListener {
        public void onCompleteExitAnimation();

        public void onHalfExitAnimation();

        public void onDetectedFrontToBackFlip();

        public void onDetectedBackToFrontFlip();

        public void onCompleteFirstThirdAnimation();

        public void onCompleteSecondThirdAnimation();

        public void onCompleteFrontToBackAnimation();
    }
}
