/*
 * Custom LinearLayout that shows a title and a row of CustomEditText fields created at runtime and
 * read back as one string. createEditTexts fills the row from the component_txtf07 layout. Each
 * field gets a Txtf07TextWatcher that moves focus right once the field has text, and it uses this
 * class as its key and delete-key listener, which moves focus left when delete is pressed in an
 * empty field. getText concatenates the fields in order, setError marks all of them, and an
 * optional OnTextChangedListener hears every edit. The field-based methods find nothing to act on
 * until createEditTexts has run.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Lbl01Txtf07Item extends LinearLayout implements CustomEditText.OnDeleteKeyListener, View.OnKeyListener{

    public static final String TAG = "Lbl01Txtf07Item";

    public interface OnTextChangedListener {

        /**
         * Called after every edit in any field, including one that empties it, and after the
         * automatic focus move.
         */
        void onTextChanged();
    }


    protected CustomTextView titleTextView;
    protected CustomTextView valueTextView;

    protected String titleText;
    /**
     * Holds the last value passed to setError, which isError reads back.
     */
    private boolean error;

    private OnTextChangedListener listener;

    public Lbl01Txtf07Item(Context context) {
        super(context);
        initializeUI();
    }

    public Lbl01Txtf07Item(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The first attribute of the Component styleable is read as the title before initializeUI
        // runs, because initializeUI copies titleText into the title view. The one-argument
        // constructor leaves it null.
        if (attrs != null) {
            final TypedArray styledAttributes =
                    getContext().obtainStyledAttributes(attrs, R.styleable.Component);

            //TODO increase the index accordingly with your attrs file
            titleText = styledAttributes.getString(0);

            styledAttributes.recycle();
        }

        initializeUI();
    }

    protected void initializeUI() {

        Context ctx = getContext();
        if (ctx != null) {
            final LayoutInflater inflater = LayoutInflater.from(ctx);
            // Inflated with this layout as root and attached to it, so the findViewById calls
            // below search the inflated children.
            inflater.inflate(R.layout.item_lbl01_txtf07, this, true);
            titleTextView = (CustomTextView) findViewById(R.id.titleTextView);
            valueTextView = (CustomTextView) findViewById(R.id.valueTextView);
            titleTextView.setText(titleText);
        }
    }

    public void createEditTexts(int count) {

        ViewGroup linearLayout = (ViewGroup) findViewById(R.id.linearLayout);
        // Old fields are removed first, so calling this again rebuilds the row instead of
        // appending to it.
        linearLayout.removeAllViews();

        // Zero width and height with weight 1 make each spacer take an equal share of the free row
        // space; one params object is shared by every spacer.
        LayoutParams layoutParams = new LayoutParams(0, 0, 1);
        Context ctx = getContext();
        if (ctx != null) {
            final LayoutInflater inflater = LayoutInflater.from(ctx);

            for (int i = 0; i < count; i++) {

                CustomEditText editText =
                        (CustomEditText) inflater.inflate(R.layout.component_txtf07, linearLayout, false);
                editText.addTextChangedListener(new Txtf07TextWatcher(editText));
                editText.setOnKeyListener(this);
                editText.setOnDeleteKeyListener(this);
                linearLayout.addView(editText);

                // Spacers go only between fields, so count fields give 2*count-1 children. For
                // count 4 the row is field, spacer, field, spacer, field, spacer, field, and the
                // last child is a field.
                if (i < count - 1) {
                    View view = new View(ctx);
                    view.setLayoutParams(layoutParams);
                    linearLayout.addView(view);
                }
            }
        }
    }

    /**
     * Applies imeOptions to the final child only, which createEditTexts leaves as a field; with no
     * children nothing changes.
     */
    public void setLastEditTextImeOptions(int imeOptions) {

        ViewGroup linearLayout = (ViewGroup) findViewById(R.id.linearLayout);
        int childCount = 0;
        if (linearLayout != null) {
            childCount = linearLayout.getChildCount();
        }

        if (childCount > 0) {

            View view = linearLayout.getChildAt(childCount - 1);
            if (view instanceof CustomEditText) {
                CustomEditText editText = (CustomEditText) view;
                editText.setImeOptions(imeOptions);
            }
        }
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {

        this.listener = listener;
    }

    private class Txtf07TextWatcher implements TextWatcher {
        private CustomEditText customEditText;

        private Txtf07TextWatcher(CustomEditText customEditText){
            this.customEditText = customEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if(customEditText != null && editable != null) {
                final String value = editable.toString();
                if (!TextUtils.isEmpty(value)) {
                    View focusView = customEditText.focusSearch(View.FOCUS_RIGHT);
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                }
            }

            if(listener != null){
                listener.onTextChanged();
            }
        }
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Spacers are skipped by the instanceof check, so fields holding "1", "2" and empty text give
     * "12".
     */
    public String getText() {

        final StringBuilder stringBuilder = new StringBuilder();
        ViewGroup linearLayout = (ViewGroup) findViewById(R.id.linearLayout);
        int childCount = 0;
        if (linearLayout != null) {
            childCount = linearLayout.getChildCount();
        }

        for (int i = 0; i < childCount; i++) {

            View view = linearLayout.getChildAt(i);
            if (view instanceof CustomEditText) {
                CustomEditText editText = (CustomEditText) view;
                Editable editable = editText.getText();
                if(editable != null){
                    stringBuilder.append(editable.toString());
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Stores the flag and passes it to each existing field; fields created later by
     * createEditTexts do not receive it.
     */
    public void setError(boolean isError) {
        error = isError;
        ViewGroup linearLayout = (ViewGroup) findViewById(R.id.linearLayout);
        int childCount = 0;
        if (linearLayout != null) {
            childCount = linearLayout.getChildCount();
        }

        for (int i = 0; i < childCount; i++) {

            View view = linearLayout.getChildAt(i);
            if (view instanceof CustomEditText) {
                CustomEditText editText = (CustomEditText) view;
                editText.setError(isError);
            }
        }
    }

    public boolean isError() {
        return error;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        boolean consumed = false;
        if(event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    if(v instanceof CustomEditText){
                        CustomEditText editText = (CustomEditText) v;
                        consumed = doOnDeleteKey(editText);
                    }
                    break;
            }
        }
        return consumed;
    }

    @Override
    public void onDeleteKey(CustomEditText view) {

        doOnDeleteKey(view);
    }

    private boolean doOnDeleteKey(CustomEditText view) {

        boolean consumed = false;
        if(view != null){
            final String currentText = view.getText().toString();
            // Only an empty field hands focus to its left neighbour, so deleting characters inside
            // a non-empty field is left to the field itself.
            if(TextUtils.isEmpty(currentText)){
                View focusView = view.focusSearch(View.FOCUS_LEFT) ;
                if(focusView != null){
                    focusView.requestFocus();
                    consumed = true;
                }
            }
        }
        return consumed;
    }
}
