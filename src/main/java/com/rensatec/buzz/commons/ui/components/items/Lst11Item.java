package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.ModuleUrl;

public class Lst11Item extends BaseItem  {
    /**
     * Log TAG.
     */
    public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Lst11Item";

    /**
     * Constructor.
     */
    protected Lst11Item() {
    }

    /**
     * Inflate del objeto view.
     * @param context context
     * @param parent parent
     * @return view inflated
     */
    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_lst11);
    }

    /**
     * Seteo de datos en vista.
     * @param view view
     * @param moduleUrl objeto de datos
     * @param callback Callback
     */
    public static void setData(View view, ModuleUrl moduleUrl, OnLegalTermsClickListener callback) {
        // A null moduleUrl leaves the view unchanged, including any earlier click listener.
        if(moduleUrl != null) {
            String title = moduleUrl.getTitle();
            String url = moduleUrl.getUrl();
            setData(view, title, url, callback);
        }
    }

    /**
     * Establecer datos.
     * @param view vista
     * @param title titulo
     * @param url url
     * @param onClickListener OnCLickListener
     */
    public static void setData(View view, String title, String url, OnLegalTermsClickListener onClickListener) {
        // The title is set first and hides the size label, so setContentSize must run after
        // setData for the size to show.
        setTitleData(view, title);
        setUrlData(view, url, onClickListener);
    }

    /**
     *Establecer titulo.
     * @param view vista
     * @param title titulo
     */
    public static void setTitleData(View view, String title) {
        CustomTextView tv1 = (CustomTextView) view.findViewById(R.id.textView01);
        CustomTextView tv2 = (CustomTextView) view.findViewById(R.id.textView02);
        // The size line is hidden by default, and only setContentSize shows it.
        tv2.setVisibility(View.GONE);
        tv1.setText(title);
    }

    /**
     * Establecer datos.
     * @param view vista
     * @param url url
     * @param onClickListener OnCLickListener
     */
    public static void setUrlData(View view, final String url, final OnLegalTermsClickListener onClickListener) {
        // An empty url adds no listener but does not remove one from a previous bind, so a reused
        // view keeps its old click action.
        if(!TextUtils.isEmpty(url)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time. With a null listener, the click does nothing.
                    if(onClickListener != null && !TextUtils.isEmpty(url)) {
                        onClickListener.onLegalTermsClick(url);
                    }
                }
            });
        }
    }

    /**
     * Establecer datos de tamaño.
     * @param view vista
     * @param size tamaño del documento
     */
    public static void setContentSize(View view, int size) {
        CustomTextView tv2 = (CustomTextView) view.findViewById(R.id.textView02);
        // Without textView02 in the layout, this call does nothing.
        if(tv2 != null) {
            tv2.setVisibility(View.VISIBLE);
            // The size is shown as given, with no unit conversion. For example, 250 shows "(250
            // Kb)".
            String contentSize = "(" + size + " Kb)";
            tv2.setText(contentSize);
        }
    }

    /**
     * Interface para Cliente propio de la Tag.
     */
    public interface OnLegalTermsClickListener {
        /** Interface para OnClick. */
        void onLegalTermsClick(String url);
    }

    /**
     * Devuelve si la vista puede ser gestionada con estas utilidades.
     *
     * @param view vista
     * @return {@code true} si la vista puede ser gestionada por esta utilidad
     */
    public static boolean canManageView(View view) {
        // Unlike the other items, this compares the tag with the TAG string instead of a holder
        // type. The view must not be null here.
        return (TAG.equals(view.getTag()));
    }
}
