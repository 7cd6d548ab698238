package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * This class allows a view with the consulting or edition of data
 */
public class Mdl02Item extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "LstDat02EditableItem";

    private CustomTextView titleTextView;

    private CustomTextView subtitleTextView;

    private CustomTextView valueTextView;

    private CustomEditText valueEditText;

    private ImageView imageView;

    private OnEditListener onEditListener;

    private OnEditModeChangedListener onEditModeChangedListener;

    /**
     * True from setEditMode until cancelEditMode. It is read by the back-key handling.
     */
    private boolean isOnEditMode;

    protected String titleText;

    /**
     * Zero means no limit. Only setFilterLength sets it, and only to a positive value.
     */
    private int maximunLengthFilter;

    /**
     * Item constructor.
     *
     * @param context to obtain attributes
     */
    public Mdl02Item(final Context context) {
        // titleText stays null here, so the title is empty until setTitle is called.
        super(context);
        initializeUI();
    }

    /**
     * Item constructor invoked from the layout xml.
     *
     * @param context to obtain attributes
     * @param attrs   (LstDatItem) title
     */
    public Mdl02Item(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context != null && attrs != null) {
            // The title is read before initializeUI because initializeUI copies titleText into
            // titleTextView.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LstDatItem);
            if (typedArray != null) {
                titleText = typedArray.getString(0);
                typedArray.recycle();
            }
        }
        initializeUI();
    }

    /**
     * Write the title value
     *
     * @param title as String
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Write the subtitle value
     *
     * @param subtitle
     */
    public void setSubtitle(String subtitle) {
        subtitleTextView.setText(subtitle);
    }

    /**
     * Set a hint text value at edittext view
     *
     * @param hint
     */
    public void setHint(String hint) {
        valueEditText.setHint(hint);
    }

    /**
     * set text value on text view
     *
     * @param text
     */
    public void setText(String text) {
        valueTextView.setText(text);
    }

    /**
     * set true to allows text selecting (cursors for select text are highlighted)
     *
     * @param selectable
     */
    public void setTextSelectable(boolean selectable) {
        valueTextView.setTextIsSelectable(selectable);
    }

    /**
     * Method that initialize the view, inflater the layout and link the elements in the view
     *
     *
     **/
    protected void initializeUI() {
        Context context = getContext();
        if (context != null) {
            // Inflates into this layout (attachToRoot true). If the context is null, every view
            // field stays null and the setters that use them will fail.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.item_mdl02, this, true);

            titleTextView = (CustomTextView) findViewById(R.id.titleTextView);
            subtitleTextView = (CustomTextView) findViewById(R.id.subtitleTextView);
            valueTextView = (CustomTextView) findViewById(R.id.valueTextView);
            valueEditText = (CustomEditText) findViewById(R.id.valueEditText);
            imageView = (ImageView) findViewById(R.id.imageView);

            titleTextView.setText(titleText);

            imageView.setOnClickListener(this);

            valueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

                    // Reports the edit field's text on IME Done or on an Enter key event; event is
                    // null for some IME actions. It returns false so the editor's default handling
                    // of the action still runs.
                    if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                        if (onEditListener != null) {
                            String editText = null;
                            if (valueEditText != null) {
                                Editable editable = valueEditText.getText();
                                if (editable != null) {
                                    editText = editable.toString();
                                }
                            }
                            onEditListener.onEdit(editText);
                        }
                    }
                    return false;
                }

            });

            // Back leaves edit mode only while editing and only when the displayed value
            // (valueTextView, not the edit field) is non-empty. In that case the key is consumed;
            // otherwise it passes through.
            valueEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                    String editText = null;
                    boolean hasBeenProcessed = false;

                    if (valueTextView != null) {
                        CharSequence charSequence = valueTextView.getText();
                        if (charSequence != null) {
                            editText = charSequence.toString();
                        }
                    }

                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (isOnEditMode) && (!TextUtils.isEmpty(editText))) {
                        cancelEditMode(true);
                        hasBeenProcessed = true;
                    }
                    return hasBeenProcessed;
                }
            });
        }
    }

    public void setFilterLength(int length) {
        // A length of zero or less is ignored and leaves any earlier filter in place.
        if ((valueEditText != null) && (valueTextView != null) && (length > 0)) {
            maximunLengthFilter = length;

            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(length);
            valueEditText.setFilters(FilterArray);

            String text = null;
            if (valueTextView != null) {
                CharSequence charSequence = valueTextView.getText();
                if (charSequence != null) {
                    text = charSequence.toString();
                }
            }

            // Only re-assigns the displayed text. Truncation to the limit happens when setEditMode
            // copies the text into the edit field.
            setText(text);
        }
    }

    /**
     * Enters edit mode without notifying the listener, focusing the field or opening the keyboard.
     */
    public void setEditMode() {
        this.setEditMode(false);
    }

    public void cancelEditMode() {
        this.cancelEditMode(false);
    }

    /**
     * Method that set edit mode on the view, activing the EditText view.
     *
     *
     * @param shouldDispatchInteractions whether to notify the edit mode listener
     */
    private void setEditMode(final boolean shouldDispatchInteractions) {
        // The flag is set before the view checks, so it becomes true even if the views are
        // missing.
        this.isOnEditMode = true;

        if ((valueEditText != null) && (valueTextView != null) && (subtitleTextView != null)
                && (imageView != null)) {

            // We test the length of the input
            CharSequence charSequence = valueTextView.getText();
            String text = null;
            int end = 0;
            if (charSequence != null) {
                text = charSequence.toString();
            }
            // Truncates to the limit and puts the cursor at the end. With limit 4, "123456"
            // becomes "1234" with the cursor at 4. With no limit, end stays 0, so the cursor sits
            // at the start of the text.
            if (text != null) {
                if (maximunLengthFilter > 0) {
                    end = text.length();
                    if (end > maximunLengthFilter) {
                        text = text.substring(0, maximunLengthFilter);
                        end = maximunLengthFilter;
                    }
                }
            }

            subtitleTextView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            valueTextView.setVisibility(View.GONE);
            valueEditText.setVisibility(View.VISIBLE);
            valueEditText.setText(text);
            valueEditText.setSelection(end);

            if (shouldDispatchInteractions) {
                // Focus and keyboard are requested only when a listener is set. Without one, edit
                // mode opens with no focus and no keyboard.
                if (onEditModeChangedListener != null) {
                    onEditModeChangedListener.onEditModeChangedListener(true);
                    valueEditText.requestFocus();
                    openKeyboard();
                }
            }
        }
    }

    /**
     * Method that set cancel the edit mode on the view, leaving the show mode.
     *
     *
     * @param shouldDispatchInteractions whether to notify the edit mode listener
     */
    private void cancelEditMode(final boolean shouldDispatchInteractions) {
        this.isOnEditMode = false;

        // The keyboard is closed even if the view checks below fail. Text typed in the edit field
        // is not copied back to valueTextView.
        closeKeyboard();

        if ((valueEditText != null) && (valueTextView != null) && (subtitleTextView != null)
                && (imageView != null)) {

            subtitleTextView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            valueTextView.setVisibility(View.VISIBLE);
            valueEditText.setVisibility(View.GONE);

            if (shouldDispatchInteractions) {
                if (onEditModeChangedListener != null) {
                    onEditModeChangedListener.onEditModeChangedListener(false);
                }
            }
        }
    }

    private void openKeyboard() {
        Context context = getContext();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View viewDestiny = valueEditText;

            if (viewDestiny != null) {
                imm.showSoftInput(viewDestiny, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void closeKeyboard() {
        Context context = getContext();
        if (context != null) {
            View viewDestiny = valueEditText;
            if (viewDestiny != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // Uses the edit field's window token, so the field must be attached for the
                    // hide to take effect.
                    IBinder binder = viewDestiny.getWindowToken();
                    inputMethodManager.hideSoftInputFromWindow(binder, 0);
                }
            }
        }
    }

    /**
     * Consults if the view classs is in the edit mode or not
     *
     *
     * @return true or false of the edit mode flag state
     */
    public boolean isOnEditMode() {
        return isOnEditMode;
    }

    /**
     * Establishes the OnEditListener. The onEdit method is invoked when pressed the keyboard enter key
     *
     *
     * @param onEditListener
     */
    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    /**
     * Establish a listener to be aware of the edit mode change.
     *
     *
     * @param onEditModeChangedListener
     */
    public void setOnEditModeChangedListener(OnEditModeChangedListener onEditModeChangedListener) {
        this.onEditModeChangedListener = onEditModeChangedListener;
    }

    @Override
    public void onClick(final View v) {
        // Tapping the image is the only path that enters edit mode with listener dispatch, focus
        // and keyboard.
        if (v.equals(imageView)) {
            this.setEditMode(true);
        }
    }

    /**
     * Listener that shows if the view is on edition mode
     *
     */
    @SuppressWarnings("unused")
	public interface OnEditModeChangedListener {
        void onEditModeChangedListener(boolean isOnEditMode);
    }

    /**
     * Listener to catch view event that captures input values when pressed the keyboard key
     *
     */
    @SuppressWarnings("unused")
	public interface OnEditListener {
        void onEdit(String text);
    }
}
