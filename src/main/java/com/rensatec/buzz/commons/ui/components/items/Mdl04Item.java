/*
 * Sets up a row with a checkbox, a terms icon and an optional size label. setData writes the
 * checkbox text. When a URL is given, it makes the icon open WebViewActivity with a fixed title
 * and that URL; with no URL it hides the surrounding layout. Checked state is read from the
 * checkbox itself with isChecked, or from a static flag that only the four-argument setData keeps
 * in step, read by isCheckedProviTexto. The flag is shared across all rows, so it reflects
 * whichever of those rows last reset or changed it.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomCheckBox;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.modules.startup.WebViewActivity;

import java.util.ArrayList;

public class Mdl04Item extends BaseItem {

    public static final String TAG = "Mdl04Item";
    /**
     * Process-wide flag, not per view. It is reset to false each time the four-argument setData
     * runs on a non-null row and is updated by that row's checkbox listener. It is null until the
     * first such call.
     */
    private static Boolean checked;

    protected Mdl04Item() {
        // Empty constructor
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.item_mdl04);
    }

    public static void setData(View view, final Context context, String title, final String urlToOpen) {
        if (view != null) {

            // Because of this reset, a refilled row reports false through isCheckedProviTexto
            // until its checkbox fires a change again.
            checked = false;
            CustomCheckBox acceptCheckBox = (CustomCheckBox) view.findViewById(R.id.acceptCheckBox);
            ImageView termsButton = (ImageView) view.findViewById(R.id.termsButton);
            LinearLayout pdfImageLayout = (LinearLayout) view.findViewById(R.id.pdf_image_layout);

            if (acceptCheckBox != null) {
                acceptCheckBox.setText(title);

                acceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checked = true;
                        } else {
                            checked = false;
                        }
                    }
                });

            }

            if (termsButton != null) {
                // An empty or null URL leaves the icon without a click listener and hides
                // pdf_image_layout instead.
                if (!TextUtils.isEmpty(urlToOpen)) {

                    termsButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (context != null) {

                                // Sends the fixed five-step screen path to tracing before opening
                                // the page; only this overload does so.
                                ArrayList<String> array = new ArrayList<String>();
                                array.add("inicio");
                                array.add("informacion registro");
                                array.add("solicitud registro");
                                array.add("datos");
                                array.add("terminos");

                                ToolsTracing.sendState(array, null, null);

                                Intent intentWvActivity = new Intent(
                                        context,
                                        WebViewActivity.class);
                                // Both extras use full string keys; the title comes from a string
                                // resource and the URL from the caller.
                                intentWvActivity
                                        .putExtra(
                                                "com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE",
                                                context.getString(R.string.terms_and_contitions_acceptation));
                                intentWvActivity.putExtra(
                                        "com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL",
                                        urlToOpen);

                                context.startActivity(intentWvActivity);
                            }
                        }
                    });
                } else {
                    pdfImageLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Also sets the icon image from urlIcon, only when a URL is present. It does no tracing and
     * attaches no listener that updates the static flag, so rows filled here should be read
     * through isChecked(View).
     */
    public static void setData(View view, final Context context, String title, final String urlToOpen, final int urlIcon) {
        if (view != null) {
            CustomCheckBox acceptCheckBox = (CustomCheckBox) view.findViewById(R.id.acceptCheckBox);
            ImageView termsButton = (ImageView) view.findViewById(R.id.termsButton);
            LinearLayout pdfImageLayout = (LinearLayout) view.findViewById(R.id.pdf_image_layout);

            if (acceptCheckBox != null) {
                acceptCheckBox.setText(title);
            }

            if (termsButton != null) {

                if (!TextUtils.isEmpty(urlToOpen)) {

                    termsButton.setImageResource(urlIcon);

                    termsButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (context != null) {

                                Intent intentWvActivity = new Intent(
                                        context,
                                        WebViewActivity.class);
                                intentWvActivity
                                        .putExtra(
                                                "com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_TITLE",
                                                context.getString(R.string.terms_and_contitions_acceptation));
                                intentWvActivity.putExtra(
                                        "com.rensatec.buzz.modules.startup.WebViewActivity.PARAM_URL",
                                        urlToOpen);

                                context.startActivity(intentWvActivity);
                            }
                        }
                    });
                } else {
                    pdfImageLayout.setVisibility(View.GONE);
                }
            }

        }
    }
    /**
     * Reads the checkbox on the given row directly; returns false when the row or the checkbox is
     * missing.
     */
    public static boolean isChecked(View view) {
        boolean checked = false;
        if (view != null) {
            CustomCheckBox acceptCheckBox = (CustomCheckBox) view.findViewById(R.id.acceptCheckBox);
            if (acceptCheckBox != null) {
                checked = acceptCheckBox.isChecked();
            }
        }
        return checked;
    }

    /**
     * Boolean.TRUE.equals returns false for a null flag, so this is false before any four-argument
     * setData call.
     */
    public static boolean isCheckedProviTexto() {
        return Boolean.TRUE.equals(checked);

    }

    /**
     * sizeByte is inserted unchanged between the parentheses and the unit, so 512 becomes "(512
     * Kb)"; the label is made visible only here.
     */
    public static void setContentSize(View view, int sizeByte) {
        CustomTextView contentSizeTextView =
                (CustomTextView) view.findViewById(R.id.contentSizeTextView);

        if (contentSizeTextView != null) {
            contentSizeTextView.setVisibility(View.VISIBLE);
            String contentSize = "(" + sizeByte + " Kb)";
            contentSizeTextView.setText(contentSize);
        }
    }


    /**
     * Same tag check as LstDat03Item.canManageView, against this class's TAG.
     */
    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }
}
