/*
 * Extends the title–value row with an inline editor. Tapping the image hides the title and value
 * and shows a ClearEditText prefilled with the current value, then focuses it and opens the soft
 * keyboard. Done or Enter leaves edit mode and hands the typed text to OnEditListener; Back only
 * leaves edit mode. isOnEditMode tracks which of the two layouts is showing, and setFilterLength
 * caps both the editor's input and the prefilled text.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.ClearEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class LstDat02EditableItem extends LstDat02Item implements OnClickListener {

    public static final String TAG = "LstDat02EditableItem";
    /**
     * None of these fields has an initializer. initializeUI assigns them while the superclass
     * constructor is still running, and an initializer here would run afterwards and overwrite
     * those values.
     */
    private boolean isOnEditMode;
    private ClearEditText valueClearEditText;
    private ImageView imageView;
    private OnEditListener onEditListener;
    private ViewGroup titleValueLayout;
    /**
     * Zero means no cap. It is set only through setFilterLength, and only to a positive length.
     */
    private int maximunLengthFilter;

    public LstDat02EditableItem(Context context) {
        super(context);
    }

    public LstDat02EditableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initializeUI() {
        // Inflates a different layout from the base class. When attributes were given, titleText
        // has already been set by the superclass constructor before this runs.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_lst_dat02_editable, this, true);
        //
        titleValueLayout = (ViewGroup) findViewById(R.id.titleValueLayout);
        titleTextView = (CustomTextView) findViewById(R.id.titleTextView);
        valueTextView = (CustomTextView) findViewById(R.id.valueTextView);
        valueClearEditText = (ClearEditText) findViewById(R.id.valueClearEditText);
        imageView = (ImageView) findViewById(R.id.imageView);
        //
        titleTextView.setText(titleText);
        imageView.setOnClickListener(this);
        valueClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Done action or an Enter key event ends editing. event may be null for
                // IME actions, hence the null check before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    cancelEditMode();
                    if (onEditListener != null) {
                        String value = valueClearEditText.getText().toString();
                        onEditListener.onEdit(value);
                    }
                }
                // Returning false lets the editor's default action handling still run.
                return false;
            }
        });
        valueClearEditText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean eventHandled = false;
                // Back is consumed only while editing. Otherwise the listener returns false and
                // the key passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK && isOnEditMode) {
                    cancelEditMode();
                    eventHandled = true;
                }
                return eventHandled;
            }
        });
    }

    public void setFilterLength(int length) {
        // Non-positive lengths are ignored. A positive length replaces every existing input filter
        // on the editor with this single length filter.
        if (length > 0) {
            maximunLengthFilter = length;
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(length);
            valueClearEditText.setFilters(FilterArray);
            setText(valueTextView.getText().toString());
        }
    }

    public void setEditMode() {
        isOnEditMode = true;
        titleValueLayout.setVisibility(View.GONE);
        String value = valueTextView.getText().toString();
        if (maximunLengthFilter > 0) {
            int valueLength = value.length();
            // Example: with a cap of 4, a shown value of "123456" is prefilled as "1234".
            value = valueLength > maximunLengthFilter ? value.substring(0, maximunLengthFilter) : value;
        }
        valueClearEditText.setText(value);
        if (value != null) {
            // Places the cursor after the last character.
            valueClearEditText.setSelection(value.length());
        }
        valueClearEditText.setVisibility(View.VISIBLE);
        valueClearEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Focus is taken before asking for the keyboard, because showSoftInput acts on the view it
        // is given, which here must hold focus.
        valueClearEditText.requestFocus();
        openKeyboard();
    }

    public void cancelEditMode() {
        // The edited text is not copied back to valueTextView here. Callers get it only through
        // OnEditListener.
        isOnEditMode = false;
        titleValueLayout.setVisibility(View.VISIBLE);
        valueClearEditText.setVisibility(View.GONE);
        closeKeyboard();
    }

    private void openKeyboard() {
        Context ctx = getContext();
        if (ctx != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusedView = valueClearEditText;
            if (currentFocusedView != null) {
                inputMethodManager.showSoftInput(currentFocusedView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void closeKeyboard() {
        Context ctx = getContext();
        if (ctx != null) {
            View currentFocusedView = valueClearEditText;
            if (currentFocusedView != null) {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                }
            }
        }
    }

    public boolean isOnEditMode() {
        return isOnEditMode;
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    @Override
    public void onClick(View v) {
        // The item registers itself as the image's click listener in initializeUI. Clicks from any
        // other view are ignored.
        if (v.equals(imageView)) {
            setEditMode();
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public interface OnEditListener {

        void onEdit(String value);
    }
}
