/*
 * An EditText with the custom typeface and error-state handling, plus three extras.
 * setProgrammaticText and checkUserEdition together tell text set by code apart from typed text by
 * remembering the last known value. A forceActionDone attribute rewrites the keyboard action in
 * onCreateInputConnection. Each non-null input connection is wrapped so that deleteSurroundingText
 * calls notify an OnDeleteKeyListener.
 */
package com.rensatec.buzz.commons.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.FontManager;

public class CustomEditText extends EditText {
    private static final int[] STATE_ERROR = {R.attr.state_error};

    private FontManager.FontStyles currentFontStyle;
    private FontManager.FontTextStyles currentTextStyle;

    /**
     * Last text known to the widget, whether set by code or accepted by checkUserEdition; null
     * means none.
     */
    private String programmaticText;
    /**
     * Read once at construction; when true, onCreateInputConnection rewrites the action bits of
     * the IME options.
     */
    private boolean forceActionDone;

    private boolean error;

    private OnDeleteKeyListener onDeleteKeyListener;

    public interface OnDeleteKeyListener {
        void onDeleteKey(final CustomEditText editText);
    }

    public CustomEditText(Context context) {
        super(context);

        initializeComponent(context, null, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeComponent(context, attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initializeComponent(context, attrs, defStyle);
    }

    private void initializeComponent(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            // Font style
            currentFontStyle = CustomWidgetUtils.retrieveFontStyle(context, attrs, defStyle);

            // Text style
            if (currentTextStyle == null) {
                // Keeps a text style that the overridden setTypeface may already have set during
                // the superclass constructor.
                currentTextStyle = CustomWidgetUtils.retrieveTextStyle(attrs);
            }

            // A widget created in code without attributes keeps forceActionDone false; the
            // TypedArray is recycled so the framework can reuse it.
            if (context != null && attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
                forceActionDone = a.getBoolean(1, false);

                a.recycle();
            }

            // Apply typeface
            setCurrentTypeface();
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else {

            // Only the style is kept; tf is replaced by the typeface resolved from both stored
            // styles.
            currentTextStyle = CustomWidgetUtils.retrieveTextStyleFromInt(style);

            setCurrentTypeface();
        }
    }

    private void setCurrentTypeface() {
        Typeface typeface = CustomWidgetUtils.retrieveTypeface(getContext(), currentFontStyle,
                currentTextStyle);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    public void setTextStyle(FontManager.FontTextStyles textStyle) {
        this.currentTextStyle = textStyle;

        setCurrentTypeface();
    }

    public void setFontStyle(FontManager.FontStyles fontStyle) {
        this.currentFontStyle = fontStyle;

        setCurrentTypeface();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;

        if (isInEditMode()) {
            drawableState = super.onCreateDrawableState(extraSpace);
        } else {
            // One extra slot holds the merged state_error.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            if (error) {
                mergeDrawableStates(drawableState, STATE_ERROR);
            }
        }

        return drawableState;
    }

    public void setError(boolean error) {
        this.error = error;
        refreshDrawableState();
    }

    public boolean isError() {
        return this.error;
    }

    /**
     * Metodo para establecer un texto mediante programacion para que asi srva
     * para diferenciar los eventos de los automaticos
     *
     * @param sequence secuencia de caracteres enviada
     */
    public void setProgrammaticText(final CharSequence sequence) {
        Tools.logLine("CustomEditText",
                "setProgrammaticText to: " + sequence);
        // Recorded before setText so that text-change callbacks fired by setText can call
        // checkUserEdition and get false for this value.
        programmaticText = (sequence != null) ? sequence.toString() : null;
        setText(sequence);
    }

    public CharSequence getProgrammaticText() {
        return this.programmaticText;
    }

    /**
     * Returns true when sequence differs from the last known text, treating null as a value, and
     * on true records sequence so the same text counts only once. E.g. after
     * setProgrammaticText("abc"), "abc" gives false, "abcd" gives true, and a second "abcd" gives
     * false; two nulls give false.
     */
    public boolean checkUserEdition(final CharSequence sequence) {
        boolean realUserEdition = false;
        final String keyString = (sequence != null) ? sequence.toString() : null;
        if (programmaticText != null) {
            if (sequence == null) {
                realUserEdition = true;
            } else if (!programmaticText.equals(keyString)) {
                realUserEdition = true;
            }
        } else {
            if (sequence != null) {
                realUserEdition = true;
            }
        }
        if (realUserEdition) {
            programmaticText = keyString;
        }
        return realUserEdition;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Null stays null; otherwise the wrapper routes deletions to the delete listener.
        ic = (ic != null) ? new CustomInputConnection(ic) : null;
        if (forceActionDone) {
            // The low 8 bits hold the action. If they share a bit with 6, the XOR clears them and
            // the OR sets 6: e.g. options 0x05 give 5, 5 & 6 = 4, so the low bits become 6. Action
            // 1 shares no bit and is left unchanged.
            int actionMasked = outAttrs.imeOptions & 0xFF;
            if ((actionMasked & 6) != 0) {
                outAttrs.imeOptions ^= actionMasked;
                outAttrs.imeOptions |= 6;
            }
            // Clearing this flag lets the keyboard offer the action on its enter key.
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
        }
        return ic;
    }

    public void setOnDeleteKeyListener(OnDeleteKeyListener onDeleteKeyListener) {
        this.onDeleteKeyListener = onDeleteKeyListener;
    }

    private class CustomInputConnection extends InputConnectionWrapper {

        private CustomInputConnection(final InputConnection target) {
            // Passing true makes the wrapper mutable, so its target can later be replaced through
            // setTarget.
            super(target, true);
        }

        @Override
        public boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
            // The deletion runs first, and the listener is then called once per call whether or
            // not the deletion was handled.
            boolean handled = super.deleteSurroundingText(beforeLength, afterLength);
            if (onDeleteKeyListener != null) {
                onDeleteKeyListener.onDeleteKey(CustomEditText.this);
            }
            return handled;
        }

    }
}
