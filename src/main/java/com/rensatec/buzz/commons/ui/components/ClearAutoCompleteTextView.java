/*
 * Autocomplete text field that shows a clear icon at its right edge while it holds text, and
 * empties itself when a touch is released over that icon. Every constructor loads the icon through
 * init. onTextChanged then adds or removes it as the right compound drawable. onTouchEvent pairs a
 * down with an up through inDownTouch before it checks where the release landed.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.widget.CustomAutoCompleteTextView;

/**
 * Levanta imagen con X y escucha con onclick para limpiar el texto
 */
public class ClearAutoCompleteTextView extends CustomAutoCompleteTextView {

    private Drawable crossDrawable;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, so an up only counts as a click when a down
     * came before it.
     */
    boolean inDownTouch = false;

    public ClearAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        crossDrawable = context.getResources().getDrawable(R.drawable.icon_txtf_btn);

        if (crossDrawable != null) {
            setMinHeight(crossDrawable.getIntrinsicHeight());
        }

        // At construction the icon is shown only if the view already holds text, for example text
        // set in the layout. Later edits are handled in onTextChanged.
        if (!TextUtils.isEmpty(getText())) {
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], crossDrawable, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first so that normal cursor and selection handling still happens.
        // Its return value is ignored.
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inDownTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                if (inDownTouch) {
                    inDownTouch = false;
                    performClick();

                    // Hit test for the clear icon: with a width of 400, a drawable padding of 10
                    // and an icon 48 wide, any release with x above 342 clears the text.
                    if (event.getX() > getWidth() - getCompoundDrawablePadding() - crossDrawable.getIntrinsicWidth()
                            && !TextUtils.isEmpty(getText())) {
                        setText("");
                    }
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // toggles between the icon and null.
        Drawable[] drawables = getCompoundDrawables();

        if (TextUtils.isEmpty(text)) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], crossDrawable, drawables[3]);
        }
    }
}
