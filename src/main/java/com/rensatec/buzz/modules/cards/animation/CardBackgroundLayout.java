/*
 * Full-size container that inflates a background layout into itself and passes taps on that
 * layout's close button to a single registered listener. Every constructor runs the same setup,
 * and the listener can be set or replaced at any time after construction.
 */
package com.rensatec.buzz.modules.cards.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;

public class CardBackgroundLayout extends LinearLayout implements View.OnClickListener{

    /**
     * Stays null when the inflated layout has no view with the close button id, and then no click
     * listener is attached.
     */
    private ImageButton closeButton;
    /**
     * Only receiver of close requests; while it is null, close taps do nothing.
     */
    private CardCloseListener cardCloseListener;


    // -------------------------------------------------
    // ---------- Constructors -------------------------
    // -------------------------------------------------
    public CardBackgroundLayout(Context context) {
        super(context);
        init(context);
    }

    public CardBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardBackgroundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // -------------------------------------------------
    // -------- Private Methods ------------------------
    // -------------------------------------------------
    private void init(Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching and then added with match-parent sizes, so the child fills
        // this layout whatever root size the XML declares.
        View view = inflater.inflate(R.layout.layout_card_background_view_container, this, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeButton = (ImageButton)view.findViewById(R.id.closeButton);
        if(closeButton != null){
            closeButton.setOnClickListener(this);
        }

        // Making the container clickable lets it consume touches that land on it, so they do not
        // reach views behind the background.
        setClickable(true);
    }

    // -------------------------------------------------
    // ---------- Listeners ----------------------------
    // -------------------------------------------------
    @Override
    public void onClick(View v) {

        // This object is the close button's click listener, and only clicks whose source is that
        // button are forwarded.
        if(v == closeButton){
            if(cardCloseListener != null){
                cardCloseListener.onCardCloseRequested();
            }
        }
    }

    public void setCardCloseListener(CardCloseListener cardCloseListener) {
        this.cardCloseListener = cardCloseListener;
    }

    public interface CardCloseListener{
        public void onCardCloseRequested();
    }

}
