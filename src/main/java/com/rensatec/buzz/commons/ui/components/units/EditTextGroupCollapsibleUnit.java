/*
 * Builds a variable list of labelled input rows inside bodyLinearLayout from ItemWrapper entries.
 * A date entry becomes a button managed by a DateButtonHelper, and any other entry becomes an edit
 * text managed by a CustomEditTextHelper. Each helper is kept in itemList in display order, and
 * each row's key is tagged on its view. getValues reads the rows back into a key-to-string table.
 * Toggling the unit sets its summary value to the first row that has content.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class EditTextGroupCollapsibleUnit extends BaseCollapsibleUnit {

    @ViewById(R.id.bodyLinearLayout)
    private LinearLayout bodyLinearLayout;

    /**
     * Holds date and text helpers together in display order, which is why the element type is
     * Object; readers tell them apart with instanceof.
     */
    private final List<Object> itemList = new ArrayList<>();
    /**
     * The resource id is reused only as a view tag key, and the tag stored under it is the row's
     * key string.
     */
    private static final int ID_FIELD_TAGKEY = R.id.editText;

    public EditTextGroupCollapsibleUnit(int infoId, BaseFragment fragment) {
        this(infoId, fragment, false);
    }

    public EditTextGroupCollapsibleUnit(int infoId, BaseFragment fragment, boolean optional) {
        super(infoId, fragment, optional);
    }

    @Override
    public void onFormViewCreated(String format, String title) {
        super.onFormViewCreated(format, title);
    }

    /**
     * Replaces all rows: existing views and helpers are cleared first, so a second call does not
     * append. Nothing happens when the list is null or the layout is not bound.
     */
    public void createEditTexts(List<ItemWrapper> itemWrappers) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        if (layoutInflater != null && itemWrappers != null && bodyLinearLayout != null) {

            if(itemList != null){
                bodyLinearLayout.removeAllViews();
                itemList.clear();
                for(ItemWrapper itemWrapper : itemWrappers){
                    boolean date = itemWrapper.isDate();
                    if (date) {

                        View view = layoutInflater.inflate(R.layout.item_collapsible_unit_edit_text_group_button, bodyLinearLayout, false);

                        if (view != null) {

                            CustomButton button = (CustomButton) view.findViewById(R.id.button);
                            CustomTextView label = (CustomTextView) view.findViewById(R.id.label);

                            if(button != null && label != null){
                                String key = itemWrapper.getKey();
                                Date date2 = itemWrapper.getDate();
                                // A missing date defaults to now, so a date row created here
                                // always starts with a date and getValues reports it.
                                if (date2 == null) {
                                    date2 = Calendar.getInstance().getTime();
                                }
                                label.setText(key);

                                // getValues later reads this key back through the helper's getTag
                                // using the same tag id.
                                button.setTag(ID_FIELD_TAGKEY, key);

                                // The callbacks are empty because values are read only on demand,
                                // through getValues or on toggle.
                                DateButtonHelper dateButtonItem = new DateButtonHelper() {

                                    @Override
                                    protected void onSetup() {

                                    }

                                    @Override
                                    protected void onDateSelected(Date date) {

                                    }
                                };

                                dateButtonItem.setup(button);
                                dateButtonItem.setDate(date2);
                                itemList.add(dateButtonItem);

                                bodyLinearLayout.addView(view);

                            }
                        }
                    } else {
                        View view = layoutInflater.inflate(R.layout.item_collapsible_unit_edit_text_group_edit_text, bodyLinearLayout, false);

                        if (view != null) {
                            CustomEditText editText = (CustomEditText) view.findViewById(R.id.editText);
                            CustomTextView label = (CustomTextView) view.findViewById(R.id.label);

                            if(editText != null && label != null){
                                String key = itemWrapper.getKey();
                                String value = itemWrapper.getValue();
                                String message = itemWrapper.getMessage();

                                label.setText(key);

                                editText.setHint(message);
                                editText.setText(value);

                                editText.setTag(ID_FIELD_TAGKEY, key);
                                // Every row inflates a field with the same id R.id.editText; with
                                // state saving turned off, Android does not restore one saved text
                                // into all of the rows that share the id.
                                editText.setSaveEnabled(false);

                                CustomEditTextHelper editTextItem = new CustomEditTextHelper() {

                                    @Override
                                    protected void onSetup() {

                                    }

                                    @Override
                                    protected void onTextChanged(String text) {

                                    }
                                };

                                editTextItem.setup(editText, null);
                                itemList.add(editTextItem);

                                bodyLinearLayout.addView(view);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Maps each row key to its text, or to its date in simplified format; a date row with no date
     * is left out. If two rows share a key, the later row replaces the earlier one.
     */
    public Hashtable<String, String> getValues(){
        Hashtable<String, String> values = new Hashtable<>();
        if(itemList != null){
            for(Object object : itemList){
                if(object instanceof CustomEditTextHelper){
                    CustomEditTextHelper customEditTextHelper = (CustomEditTextHelper)object;
                    Object tag = customEditTextHelper.getTag(ID_FIELD_TAGKEY);
                    if(tag instanceof String){
                        String key = (String)tag;
                        String text = customEditTextHelper.getText();
                        values.put(key,text);
                    }
                }else if(object instanceof DateButtonHelper){
                    DateButtonHelper dateButtonHelper = (DateButtonHelper)object;
                    Object tag = dateButtonHelper.getTag(ID_FIELD_TAGKEY);
                    if(tag instanceof String){
                        String key = (String)tag;
                        Date date = dateButtonHelper.getDate();
                        if(date != null){
                            String dateString = Tools.formatSimplifiedDate(date);
                            values.put(key,dateString);
                        }
                    }
                }
            }
        }
        return values;
    }
    /**
     * Walks the rows in display order and keeps the first non-empty one. For example, rows of an
     * empty text, a dated button and then "abc" give the formatted date. When no row has content,
     * the value and title become null.
     */
    private void updateValueFromEditTexts(){
        String value = null;
        if(itemList != null){
            outerloop:
            for(Object object : itemList){
                if(object instanceof CustomEditTextHelper){
                    CustomEditTextHelper customEditTextHelper = (CustomEditTextHelper)object;
                    String text = customEditTextHelper.getText();
                    if (!TextUtils.isEmpty(text)) {
                        value = text;
                        break outerloop;
                    }
                }else if(object instanceof DateButtonHelper){
                    DateButtonHelper dateButtonHelper = (DateButtonHelper)object;
                    Date date = dateButtonHelper.getDate();
                    if (date != null) {

                        value = Tools.formatDate(date);
                        break outerloop;
                    }
                }
            }
        }
        setCurrentValue(value, value);
    }

    /**
     * The constructor that is used decides the row kind: the text form leaves the date null, and
     * the date form leaves the value null.
     */
    public static class ItemWrapper {

        private String key;
        private String value;

        private Date date;
        private String message;
        private boolean isDate;

        public ItemWrapper(String key, String value, String message){
            this.key = key;
            this.value = value;
            this.message = message;
            isDate=false;
        }

        public ItemWrapper(String key, Date date, String message){
            this.key = key;
            this.date = date;
            this.message = message;
            isDate=true;
        }

        public String getKey(){
            return this.key;
        }

        public String getValue(){
            return this.value;
        }

        public Date getDate(){
            return this.date;
        }

        public String getMessage(){
            return this.message;
        }

        public boolean isDate(){
            return this.isDate;
        }

    }

    @Override
    protected void clearErrors() {
    }

    /**
     * Each expand or collapse refreshes the summary value from the current row contents.
     */
    @Override
    protected void onCollapsibleToggle() {
        updateValueFromEditTexts();
    }

    public void showAmountError() {
    }
}
