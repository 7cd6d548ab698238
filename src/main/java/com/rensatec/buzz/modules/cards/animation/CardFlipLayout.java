/*
 * Shows a card image that enters and exits with a move-and-scale animation and flips between front
 * and back in three 3D rotation steps. A bottom-to-top fling or toggle() runs the first step,
 * whose end is reported through CardFlipListener; the CVV success callback runs the second,
 * swapViews() the third, and the CVV failure callback rolls the card back flat instead. isRotating
 * blocks new flips until the third step or the rollback ends, and typeFace names the target face
 * from a flip's start. A tap exits at once from the front; from the back it flips first and exits
 * afterwards through willExit.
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
import com.rensatec.buzz.modules.cards.CardDetailFragment;

public class CardFlipLayout extends LinearLayout implements CardDetailFragment.RetrieveCardCVVListener {

    /**
     * Length in milliseconds of each of the three rotation steps, so a full flip runs 3 × 125 =
     * 375 ms of animation plus any wait between steps.
     */
    private static final int DURATION_3D_SWIPE = 125;


    /**
     * Image view that draws the card and receives every rotation; its size sets the rotation
     * centre.
     */
    private CardImageView imageView;
    private CardFlipGestureDetector gestureDetector;
    /**
     * Set from a flip's start until its last step or rollback ends; toggle() and showFrontOrBack()
     * do nothing while it is true.
     */
    private boolean isRotating;
    /**
     * Bitmaps for each face; the back one exists only after createBackBitmap() has run.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    /**
     * Optional receiver of flip and exit progress; every callback is skipped while it is null.
     */
    private CardFlipListener cardFlipListener;
    /**
     * Set when a close is asked for while on the back. The last third or the rollback then starts
     * the exit instead of clearing isRotating, so no further flip can start.
     */
    private boolean willExit;

    /**
     * Face A is the front and face B the back, as showFrontOrBack() maps them.
     */
    private static final int TYPE_FACE_A = 0;
    private static final int TYPE_FACE_B = 1;

    /**
     * Current face, or during a flip the face being turned to, since toggle() switches it as the
     * first step starts.
     */
    private int typeFace;

    // Enter / Exit animations values
    private float startX;
    /**
     * Start values are where the card enters from and where the exit returns it; end values are
     * where it rests after entering.
     */
    private float endX;

    private float startY;
    private float endY;

    private float startScale;
    private float endScale;


    // -------------------------------------------------
    // ---------- Constructors -------------------------
    // -------------------------------------------------
    public CardFlipLayout(Context context) {
        super(context);
        init(context);
    }

    public CardFlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardFlipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // -------------------------------------------------
    // -------- Private Methods ------------------------
    // -------------------------------------------------
    private void init(Context context){

        // Set main xml layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_card_image_view_container, this, false);
        // Inflated unattached and then added with match-parent sizes, so the container fills this
        // view.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageView = (CardImageView)view.findViewById(R.id.cardImageView);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Clickable so that, when the gesture detector leaves an event unused, super.onTouchEvent
        // still consumes the touch stream.
        setClickable(true);

        // Init gesture detector
        gestureDetector = new CardFlipGestureDetector(context);

        // Set pivot at top left corner
        setPivotX(0);
        // A top-left pivot makes the enter and exit scales grow and shrink from the corner, so the
        // translation values place that corner.
        setPivotY(0);

        typeFace = TYPE_FACE_A;
    }

    // -------------------------------------------------
    // -------- BindData Methods -----------------------
    // -------------------------------------------------

    public void setPan(String pan) {
        // The PAN, the expiry date and the name are reformatted by the card and general tools
        // before the image view gets them.
        imageView.setPan(CardUtils.formatCleanPANNumber(pan));
    }


    public void setExpirationDate(String expirationDate) {
        imageView.setExpDate(Tools.formatExpirationDateAlt(expirationDate));
    }


    public void setName(String name) {
        imageView.setName(Tools.toUpperCase(name));
    }


    public void setCvv(String cvv){
        imageView.setCvv(cvv);
    }


    public void createBackBitmap(int w) {
        byte[] data = Tools.createByteArrayFromResourceId(getContext(), R.drawable.card_image_back);
        // The back image is decoded from the drawable's bytes, bounded to width w; this must run
        // before a back face is shown, because swapViews() and showFrontOrBack() read backBitmap.
        backBitmap = Tools.createBitmapBoundTo(data, w);
    }


    public void setFrontImageBitmap(Bitmap bitmap){
        frontBitmap = bitmap;
        imageView.setImageBitmap(frontBitmap);
    }


    /**
     * Stores the enter and exit positions and scales; it must run before animateEnter() or
     * closeAndExit(), because until then all six values are 0 and an exit would shrink the card to
     * scale 0 at translation 0,0.
     */
    public void setup( float startX, float endX,
                       float startY, float endY,
                       float startScale, float endScale){

        this.startX = startX;
        this.endX = endX;

        this.startY = startY;
        this.endY = endY;

        this.startScale = startScale;
        this.endScale = endScale;

    }

    // -------------------------------------------------
    // -------- Enter / Exit Methods -------------------
    // -------------------------------------------------
    public void animateEnter(){

        AnimatorSet enterAnim = new AnimatorSet();
        // Overshoot with tension 1 lets the card pass its end position slightly before settling;
        // all four property animations share the 550 ms duration and start together.
        enterAnim.setInterpolator(new OvershootInterpolator(1));
        enterAnim.setDuration(550);

        // Both scale axes use the same pair, so the card keeps its aspect ratio; for example,
        // startScale 0.5 and endScale 1 double its size over the enter.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, startX, endX );
        ObjectAnimator yAnim =  ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, startY, endY);
        ObjectAnimator xScaleAnim =  ObjectAnimator.ofFloat(this, View.SCALE_X, startScale, endScale);
        ObjectAnimator yScaleAnim =  ObjectAnimator.ofFloat(this, View.SCALE_Y, startScale, endScale);

        enterAnim.addListener(new AnimatorSet.AnimatorListener() {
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

        enterAnim.playTogether(xAnim, yAnim, xScaleAnim, yScaleAnim);
        enterAnim.start();
    }


    public void closeAndExit(){

       // If a flip is already running, toggle() is ignored, but the willExit flag still makes the
       // pending third step or rollback start the exit.
       if (typeFace == TYPE_FACE_A) {

            animateExit();

        } else if (typeFace == TYPE_FACE_B) {

            willExit = true;
            toggle();
        }

    }

    private void animateExit() {

        AnimatorSet exitAnim = new AnimatorSet();

        // Only end values are given, so each property animates from its current value back to the
        // start values given to setup().
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(this, View.TRANSLATION_X,  startX );
        ObjectAnimator yAnim =  ObjectAnimator.ofFloat(this, View.TRANSLATION_Y,  startY );

        ObjectAnimator xScaleAnim =  ObjectAnimator.ofFloat(this, View.SCALE_X, startScale);
        ObjectAnimator yScaleAnim =  ObjectAnimator.ofFloat(this, View.SCALE_Y, startScale);

        exitAnim.playTogether(xAnim, yAnim, xScaleAnim, yScaleAnim);
        exitAnim.setInterpolator(new TimeInterpolator() {

            // One flag per exit is shared by all four property animations through the set's
            // interpolator, so onHalfExitAnimation fires once, at the first frame whose fraction
            // reaches 0.5.
            boolean alreadyNotified;

            @Override
            public float getInterpolation(float input) {

                if (input >= 0.5f && !alreadyNotified) {

                    if (cardFlipListener != null) {
                        cardFlipListener.onHalfExitAnimation();
                    }

                    alreadyNotified = true;
                }

                // The input is returned unchanged, so the motion stays linear and the interpolator
                // serves only to detect the halfway point.
                return input;
            }
        });

        exitAnim.addListener(new AnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cardFlipListener != null) {
                    // Reported once the whole set has ended, after all four property animations
                    // have finished.
                    cardFlipListener.onCompleteExitAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        exitAnim.start();

    }

    // -------------------------------------------------
    // -------- Superclass Overridden Methods ----------
    // -------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean use = false;

        if(gestureDetector != null){
            // The detector sees every event first; its onDown returns true, so a touch stream that
            // starts on this view stays with it.
            use = gestureDetector.onTouchEvent(event);

            // When the detector leaves an event unhandled but that event is an up following a
            // down, it is turned into a click.
            if(!use  && gestureDetector.clickDetected()){
                performClick();
                use = true;
            }
        }

        if(!use) {
            // Falls back to the normal view handling only when neither the detector nor the click
            // path used the event.
            use = super.onTouchEvent(event);
        }

        return use;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // -------------------------------------------------
    // -------- Gesture Handling Methods ---------------
    // -------------------------------------------------
    private void onSwipeUpToDownDetected(){
    }

    /**
     * A bottom-to-top fling flips the card.
     */
    private void onSwipeDownToUpDatected(){
        toggle();
    }

    // -------------------------------------------------
    // --------  3D Toggle Methods -----------------------
    // -------------------------------------------------
    public void showFrontOrBack(boolean showFront) {

        // Sets a face without animation and is ignored while a flip runs; it also sets typeFace,
        // so the next toggle() turns away from the face shown here.
        if (!this.isRotating) {
            if (showFront) {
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

    public void toggle() {

        if (!isRotating) {

            // The flag is set before the first step starts, so another toggle() during the flip
            // cannot start a second one.
            isRotating = true;

            // Front to back (a to b)
            if (typeFace == TYPE_FACE_A) {

                // The paint of the face being left is applied, the first step turns 0 to 45
                // degrees with depth 0 to 155, and typeFace switches to the target at once;
                // nothing more runs until a CVV callback arrives.
                imageView.setPaintFront();

                Rotate3dAnimation rotation = createRotation(0, 45, 0, 155, new LinearInterpolator(), new FirstThirdRotationListener());
                imageView.startAnimation(rotation);

                typeFace = TYPE_FACE_B;

                // Back to front (b to a)
            } else if (typeFace == TYPE_FACE_B) {

                imageView.setPaintBack();

                Rotate3dAnimation rotation = createRotation(0, 45, 0, 155, new LinearInterpolator(), new FirstThirdRotationListener());
                imageView.startAnimation(rotation);

                typeFace = TYPE_FACE_A;
            }
        }
    }

    @Override
    public void onRetrieveCardCvvFinishedSuccessfully(String cvv) {

        // The CVV is set on the image view first; then the second step turns 45 to 90 degrees with
        // depth 155 to 310, continuing from where the first step's fill-after left the card, and
        // both branches run this same step.
        setCvv(cvv);

        if (typeFace == TYPE_FACE_A) {

            Rotate3dAnimation rotation = createRotation(45, 90, 155, 310, new LinearInterpolator(), new SecondThirdRotationListener());
            imageView.startAnimation(rotation);

        } else {

            Rotate3dAnimation rotation = createRotation(45, 90, 155, 310, new LinearInterpolator(), new SecondThirdRotationListener());
            imageView.startAnimation(rotation);
        }
    }

    /**
     * Rolls back from 45 degrees to flat, showing the front paint, and resets the face to A. The
     * rollback listener then clears isRotating, or starts the exit when a close is pending.
     */
    @Override
    public void onRetrieveCardCvvFinishedUnsuccessfully() {

        imageView.setPaintFront();

        Rotate3dAnimation rotation = createRotation(45, 0, 155, 0, new LinearInterpolator(), new RollBackRotationListener());
        imageView.startAnimation(rotation);

        typeFace = TYPE_FACE_A;
    }


    public void swapViews() {

        // typeFace already holds the target face, so A here means a back-to-front flip; the new
        // bitmap and paint are set and the direction is reported before the last step turns -90 to
        // 0 degrees, slowing down, with depth 310 to 0.
        if (typeFace == TYPE_FACE_A) {

            Rotate3dAnimation rotation = createRotation(-90, 0, 310, 0, new DecelerateInterpolator(), new ThirdThirdRotationListener());

            imageView.setImageBitmap(frontBitmap);
            imageView.setPaintFront();

            if (cardFlipListener != null) {
                cardFlipListener.onDetectedBackToFrontFlip();
            }

            imageView.startAnimation(rotation);

        } else {

            Rotate3dAnimation rotation = createRotation(-90, 0, 310, 0, new DecelerateInterpolator(), new ThirdThirdRotationListener());

            imageView.setImageBitmap(backBitmap);
            imageView.setPaintBack();

            if (cardFlipListener != null) {
                cardFlipListener.onDetectedFrontToBackFlip();
            }

            imageView.startAnimation(rotation);
        }
    }


    /**
     * Every step rotates about the image view's centre, measured when the step is built, and keeps
     * its end state through fill-after, so the next step starts where this one stopped.
     */
    private Rotate3dAnimation createRotation(float start, float end, float startZ, float endZ, Interpolator interpolator, Animation.AnimationListener listener) {

        final float centerX = imageView.getWidth() / 2f;
        final float centerY = imageView.getHeight() / 2f;

        Rotate3dAnimation  rotation = new Rotate3dAnimation(start, end, centerX, centerY, startZ, endZ);
        rotation.setDuration(DURATION_3D_SWIPE);
        rotation.setFillAfter(true);
        rotation.setInterpolator(interpolator);
        rotation.setAnimationListener(listener);

        return rotation;
    }

    // ---------------------------------------------------
    // -------- Rotation AnimationListeners ---------------------
    // ---------------------------------------------------
    private final class FirstThirdRotationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

             // At this point the card stands at 45 degrees, and the flip waits until a CVV
             // callback starts the second step or the rollback.
             if (cardFlipListener != null) {
                 cardFlipListener.onCompleteFirstThirdAnimation();
             }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private final class SecondThirdRotationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // At this point the card stands at 90 degrees, and the flip waits until swapViews()
            // starts the last step.
            if (cardFlipListener != null) {
                cardFlipListener.onCompleteSecondThirdAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    }

    private final class ThirdThirdRotationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {

            // With a close pending, the exit starts from the flat card that this step has just
            // shown.
            if (willExit) {
                animateExit();

            } else {

                if (typeFace == TYPE_FACE_B) {
                    // For a front-to-back flip the back bitmap is set again and redrawn before
                    // completion is reported.
                    imageView.setImageBitmap(backBitmap);
                    imageView.invalidate();

                    if (cardFlipListener != null) {
                        cardFlipListener.onCompleteFrontToBackAnimation();
                    }
                }

                // Clearing the flag is what lets the next toggle() start a flip.
                isRotating = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private class RollBackRotationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Same close rule as the last step's listener, applied after a rolled-back flip.
            if (willExit) {
                animateExit();
            } else {
                isRotating = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    // -------------------------------------------------
    // ---------- Custom GestureDetector ---------------
    // -------------------------------------------------
    private class CardFlipGestureDetector extends GestureDetector
    {
        /**
         * True after a down until the up that turns it into a click.
         */
        boolean inDownTouch = false;
        /**
         * True only while the up that completes a down is being processed, because every event
         * resets it first.
         */
        boolean clickDetected = false;

        public CardFlipGestureDetector(Context context){

            super(context, new OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    //The user has performed a down MotionEvent and not performed a move or up yet.
                }

                // A tap closes the card, exiting at once from the front or after a flip from the
                // back.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Close card if pressed
                    closeAndExit();

                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e, MotionEvent e2, float distanceX, float distanceY) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press occurs when a single large pressure contact.
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    // Compares the raw screen Y of the fling's start and end: start 800 and end
                    // 300 is an upward fling that flips the card, the reverse goes to
                    // onSwipeUpToDownDetected, equal values call neither, and the fling is
                    // reported handled either way.
                    if(e1.getRawY() < e2.getRawY()){

                        onSwipeUpToDownDetected();

                    }else if(e1.getRawY() > e2.getRawY()){

                        onSwipeDownToUpDatected();
                    }
                    return true;
                }
            });

        }

        public boolean clickDetected(){
            return clickDetected;
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {

            clickDetected = false;

            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inDownTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                if(inDownTouch){
                    inDownTouch = false;
                    clickDetected = true;
                }
                break;
            }

            return super.onTouchEvent(event);
        }
    }


    // ---------------------------------------------------
    // -------- Listeners Def ----------------------------
    // ---------------------------------------------------
    public void setCardFlipListener(CardFlipListener cardFlipListener) {
        this.cardFlipListener = cardFlipListener;
    }

    /**
     * Callbacks in flip order: first step done, second step done, the flip direction from
     * swapViews(), and for a front-to-back flip the final completion; an exit reports its halfway
     * point and then its end.
     */
    public interface CardFlipListener {

        public void onHalfExitAnimation();
        public void onCompleteExitAnimation();

        public void onDetectedFrontToBackFlip();
        public void onDetectedBackToFrontFlip();

        public void onCompleteSecondThirdAnimation();
        public void onCompleteFirstThirdAnimation();

        public void onCompleteFrontToBackAnimation();
    }

    public void setMessage(String header, String message, int iconId, int headerBackgroundColorId) {
        // The message and its clearing are passed straight to the image view.
        imageView.setMessage(header, message, iconId, headerBackgroundColorId);
    }

    public void clearMesasge() {
        imageView.clearMesasge();
    }
}
