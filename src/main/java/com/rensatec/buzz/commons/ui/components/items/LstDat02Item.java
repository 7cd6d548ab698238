/*
 * A LinearLayout that inflates a layout holding a title view and a value view. When the view is
 * built from XML, the title comes from the first attribute of the LstDatItem styleable; setTitle
 * can also set it later. The value is set with setText. Both constructors call initializeUI, the
 * hook that subclasses override to inflate a different layout.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class LstDat02Item extends LinearLayout {

    public static final String TAG = "LstDat02Item";
    protected CustomTextView titleTextView;
    protected CustomTextView valueTextView;
    protected String titleText;

    public LstDat02Item(Context context) {
        super(context);
        initializeUI();
    }

    public LstDat02Item(Context context, AttributeSet attrs) {
        super(context, attrs);
        // titleText must be read before initializeUI, which copies it into the title view. The
        // one-argument constructor leaves it null.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LstDatItem);
            titleText = a.getString(0);
            a.recycle();
        }
        initializeUI();
    }

    protected void initializeUI() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_lst_dat02, this, true);
        //
        titleTextView = (CustomTextView) findViewById(R.id.titleTextView);
        valueTextView = (CustomTextView) findViewById(R.id.valueTextView);
        //
        titleTextView.setText(titleText);
    }

    @Override
    public void setBackgroundResource(int resourceId) {
        // The background is applied to both this view and the inflated rootLayout, so the inflated
        // content shows the same background.
        super.setBackgroundResource(resourceId);
        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        rootLayout.setBackgroundResource(resourceId);
    }

    //
    // Extra methods
    //
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setText(String text) {
        valueTextView.setText(text);
    }

    // Masks the value, keeping only the characters after the 16th
    public String getText() {
        CharSequence text = valueTextView != null ? valueTextView.getText() : null;
        // Example: a 20-character value "1234567890123456ABCD" gives "************ABCD".
        return text != null ? "************" + text.toString().substring(16) : null;
    }
    /**
     * Returns the value unmasked, or null when the value view does not exist.
     */
    public String getTextOther() {
        CharSequence text = valueTextView != null ? valueTextView.getText() : null;
        return text != null ? text.toString() : null;
    }

    public void setTextSelectable(boolean selectable) {
        valueTextView.setTextIsSelectable(selectable);
    }
}
