package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.CompanyAsset;
import com.rensatec.buzz.model.CompanyAssetSummary;
import com.rensatec.buzz.model.CompanyVariableIncomeAsset;
import com.rensatec.buzz.model.PortfolioAsset;
import com.rensatec.buzz.model.PortfolioAssetsSummary;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.model.utils.PortfolioUtils;

/**
 *  Patr&oacute;n: title, detail1, detail2, (detail3).
 *
 */
public class Lst02Item extends BaseItem {

    /**
     *
     * Log tag
     */
    public static final String TAG = "Lst02Item";

    /**
     * Constructor.
     */
    private Lst02Item() {
    }

    /**
     * Inflate la vista. Se debe invocar a {@link #setData(android.view.View, com.rensatec.buzz.model.CompanyAsset, Double)} o
     * {@link #setData(android.view.View, com.rensatec.buzz.model.CompanyAssetSummary.AssetType, Double, Double, String)} o
     * {@link #setData(android.view.View, com.rensatec.buzz.model.PortfolioAsset, com.rensatec.buzz.commons.Session)} o
     * {@link #setData(android.view.View, com.rensatec.buzz.model.PortfolioAssetsSummary)} o
     * {@link #setData(android.view.View, com.rensatec.buzz.model.ProvincialCardLimits)} para rellenar la vista.
     *
     * @param context   el contexto
     * @param container padre de la vista
     * @return la vista
     */
    public static View inflateView(Context context, ViewGroup container) {
        return inflateView(context, container, TAG, R.layout.item_lst02);
    }

    /**
     * Inflate la vista. Se debe invocar a {@link #setData(android.view.View, com.rensatec.buzz.model.CompanyAsset, Double)} o
     * {@link #setData(android.view.View, com.rensatec.buzz.model.CompanyAssetSummary.AssetType, Double, Double, String)} o
     * {@link #setData(android.view.View, com.rensatec.buzz.model.PortfolioAsset, com.rensatec.buzz.commons.Session)} o
     * {@link #setData(android.view.View, com.rensatec.buzz.model.PortfolioAssetsSummary)} o
     * {@link #setData(android.view.View, com.rensatec.buzz.model.ProvincialCardLimits)} para rellenar la
     * vista.
     *
     * @param context   el contexto
     * @param container padre de la vista
     * @param layout    Layout XML de la vista
     * @return la vista
     */
    public static View inflateView(Context context, ViewGroup container, int layout) {
        return inflateView(context, container, TAG, layout);
    }

    /**
     * Establece los datos del item.
     *
     * @param view  the view
     * @param model el modelo
     */
    public static void setData(View view, PortfolioAssetsSummary model) {
        // Reuses the holder cached in the view tag, so rebinding a recycled row skips the
        // findViewById lookups.
        Lst02ItemViewHolder viewHolder = constructViewHolder(view);
        viewHolder.titleTextView.setText(model.getName());

        Double amount = model.getAmount();
        if (amount != null) {
            viewHolder.amountTextView.setVisibility(View.VISIBLE);
            // The amount is always formatted with the main currency literal, never with a currency
            // from the model.
            viewHolder.amountTextView.setDecimal(Tools.formatAmount(amount, Tools.getMainCurrencyLiteral()));
        } else {
            // A null amount hides the field and also clears its text, so a recycled row cannot
            // show the previous item's amount.
            viewHolder.amountTextView.setVisibility(View.GONE);
            viewHolder.amountTextView.setText("");
        }

        Double percent = model.getPercent();
        // A null percent hides the subtitle. Otherwise the subtitle shows the patrimony string
        // filled with the formatted rate.
        if (percent == null) {
            viewHolder.subtitle1TextView.setVisibility(View.GONE);
        } else {
            Context context = view.getContext();
            // Without a context, the subtitle keeps whatever text and visibility it had from an
            // earlier bind.
            if (context != null) {
                viewHolder.subtitle1TextView.setText(String.format(context.getString(R.string.patrimony),
                        Tools.formatRate(percent)));
                viewHolder.subtitle1TextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Establece los datos del item.
     *
     * @param view  the view
     * @param model el modelo
     */
    public static void setData(View view, ProvincialCardLimits model) {
        Lst02ItemViewHolder viewHolder = constructViewHolder(view);
        Context context = view.getContext();

        // Card limit rows always get the clickable style, which leaves the container
        // non-focusable.
        setClickableStyle(viewHolder, true);
        viewHolder.titleTextView.setText(model.getDescription());
        // The b1 title colour is set only here. The other overloads never reset it, so a reused
        // view keeps it.
        viewHolder.titleTextView.setTextColor(view.getResources().getColor(R.color.b1));

        // This is read even when the limit is inactive, but it is only shown in the active branch.
        double transactionClientLimit = model.getTransactionClientLimit();
        // Both branches make the amount visible. An active limit shows the formatted amount, and
        // an inactive one shows a fixed label through setText.
        if (model.isDailyLimitActive()) {
            viewHolder.amountTextView.setVisibility(View.VISIBLE);
            viewHolder.amountTextView.setDecimal(Tools.formatAmount(transactionClientLimit, Tools.getMainCurrencyLiteral()));

        } else {
            viewHolder.amountTextView.setVisibility(View.VISIBLE);
            viewHolder.amountTextView.setText(context.getString(R.string.inactive_limit));
        }

        // The subtitle is always the fixed daily-limit label, whatever the model holds.
        viewHolder.subtitle1TextView.setText(context.getString(R.string.limits_day_provinet));
        viewHolder.subtitle1TextView.setVisibility(View.VISIBLE);
    }

    /**
     * Establece los datos del item.
     *
     * @param view    the view
     * @param model   el modelo
     * @param session la sesi&oacute;n
     */
    public static void setData(View view, PortfolioAsset model, Session session) {
        Lst02ItemViewHolder viewHolder = constructViewHolder(view);
        viewHolder.titleTextView.setText(model.getName());

        Double amount = model.getAmount();

        if (amount != null) {
            viewHolder.amountTextView.setVisibility(View.VISIBLE);

            // getAmount only decides visibility. The shown text is built by PortfolioUtils from
            // the whole asset and the session.
            viewHolder.amountTextView.setDecimal(PortfolioUtils.getFormattedAssetAmount(model, session));
        } else {
            viewHolder.amountTextView.setVisibility(View.GONE);
            viewHolder.amountTextView.setText("");
        }

        Double percent = model.getPercent();
        if (percent == null) {
            viewHolder.subtitle1TextView.setVisibility(View.GONE);
        } else {
            Context context = view.getContext();
            if (context != null) {
                viewHolder.subtitle1TextView.setText(String.format(context.getString(R.string.patrimony),
                        Tools.formatRate(percent)));
                viewHolder.subtitle1TextView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Establece los datos del item.
     *
     * @param view       la vista
     * @param type       tipo de activo
     * @param amount     importe
     * @param percent    porcentaje
     * @param currency   literal de divisa de €/$/£
     * @param withStyle  configuracion visual
     */
    public static void setData(View view, CompanyAssetSummary.AssetType type, Double amount, Double percent, String currency, boolean withStyle) {
        Lst02ItemViewHolder viewHolder = constructViewHolder(view);
        // The text stays null when there is no context or when the type is none of the five
        // handled ones, so the title is cleared.
        String text = null;
        Context context = view.getContext();
        if (context != null) {
            if (type == CompanyAssetSummary.AssetType.FIXED_INCOME) {
                text = context.getString(R.string.fixed_income);
            } else if (type == CompanyAssetSummary.AssetType.VARIABLE_INCOME) {
                text = context.getString(R.string.variable_income);
            } else if (type == CompanyAssetSummary.AssetType.ALTERNATIVE_INVESTMENT) {
                text = context.getString(R.string.alternative_assets);
            } else if (type == CompanyAssetSummary.AssetType.CASH) {
                text = context.getString(R.string.cash_assets);
            } else if (type == CompanyAssetSummary.AssetType.OTHERS) {
                text = context.getString(R.string.rest_assets);
            }
        }
        viewHolder.titleTextView.setText(text);

        if (amount != null) {
            viewHolder.amountTextView.setVisibility(View.VISIBLE);
            viewHolder.amountTextView.setDecimal(Tools.formatAmount(amount, currency));
        } else {
            // Unlike the portfolio overloads, hiding the amount here leaves its old text in place.
            viewHolder.amountTextView.setVisibility(View.GONE);
        }

        if (percent == null) {
            viewHolder.subtitle1TextView.setVisibility(View.GONE);
        } else {
            if (context != null) {
                viewHolder.subtitle1TextView.setText(String.format(context.getString(R.string.patrimony),
                        Tools.formatRate(percent)));
                viewHolder.subtitle1TextView.setVisibility(View.VISIBLE);
            }
        }

        // This is applied last. withStyle true means the clickable style, which turns container
        // focus off.
        setClickableStyle(viewHolder, withStyle);
    }

    /**
     * Establece los datos del item.
     *
     * @param view       la vista
     * @param type       tipo de activo
     * @param amount     importe
     * @param percent    porcentaje
     * @param currency   literal de divisa de €/$/£
     */
    public static void setData(View view, CompanyAssetSummary.AssetType type, Double amount, Double percent, String currency) {
        // Defaults to the clickable style.
        setData(view, type, amount, percent, currency, true);
    }

    /**
     * Establece los datos del item.
     *
     * @param view    la vista
     * @param model   modelo
     * @param percent porcentaje
     */
    public static void setData(View view, CompanyAsset model, Double percent) {
        Lst02ItemViewHolder viewHolder = constructViewHolder(view);
        // A null model leaves the whole row untouched, including the values from a previous bind.
        if (model != null) {
            final String title = model.getName();
            final Double amount;
            // Variable income assets show total equity, and every other asset shows current
            // equity.
            if (model instanceof CompanyVariableIncomeAsset) {
                amount = ((CompanyVariableIncomeAsset) model).getTotalEquity();
            } else {
                amount = model.getCurrentEquity();
            }

            viewHolder.titleTextView.setText(title);

            if (amount != null) {
                viewHolder.amountTextView.setVisibility(View.VISIBLE);
                viewHolder.amountTextView
                        .setDecimal(Tools.formatAmount(amount, model.getCurrency()));
            } else {
                viewHolder.amountTextView.setVisibility(View.GONE);
            }

            if (percent == null) {
                viewHolder.subtitle1TextView.setVisibility(View.GONE);
            } else if (percent != null) {
                Context context = view.getContext();
                if (context != null) {
                    viewHolder.subtitle1TextView.setText(String.format(
                            context.getString(R.string.patrimony),
                            Tools.formatRate(percent)));
                    viewHolder.subtitle1TextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Ajusta la vista al estilo de lista clickable.
     *
     * @param viewHolder el viewHolder de la vista
     * @param clickable  si el estilo es clickable o no
     */
    private static void setClickableStyle(Lst02ItemViewHolder viewHolder, boolean clickable) {
        // The mapping is inverted: a clickable style sets the container non-focusable, and a
        // non-clickable style sets it focusable.
        if (clickable) {
            viewHolder.containerLayout.setFocusable(false);
        } else {
            viewHolder.containerLayout.setFocusable(true);
        }
    }


    /**
     * Devuelve si la vista puede ser gestionada con estas utilidades.
     *
     * @param view vista
     * @return {@code true} si la vista puede ser gestionada por esta utilidad
     */
    public static boolean canManageView(View view) {
        // Only views already tagged with a Lst02ItemViewHolder by constructViewHolder are
        // recognised.
        return (view != null && view.getTag() instanceof Lst02ItemViewHolder);
    }

    /**
     * Construye el {@link Lst02ItemViewHolder} a partir de la vista.
     *
     * @param view La vista
     * @return The ViewHolder
     */
    private static Lst02ItemViewHolder constructViewHolder(View view) {
        Lst02ItemViewHolder viewHolder;
        // Any other tag value is replaced by a new holder.
        if (view.getTag() instanceof Lst02ItemViewHolder) {
            viewHolder = (Lst02ItemViewHolder) view.getTag();
        } else {
            viewHolder = new Lst02ItemViewHolder();
            // The layout must provide these four ids with these view types. A wrong type fails the
            // cast, and a missing id leaves the field null.
            viewHolder.amountTextView = (DecimalTextView) view
                    .findViewById(R.id.amountTextView);
            viewHolder.titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
            viewHolder.subtitle1TextView = (CustomTextView) view
                    .findViewById(R.id.subtitle1TextView);
            viewHolder.containerLayout = (LinearLayout) view.findViewById(R.id.containerLayout);
            view.setTag(viewHolder);
        }

        return viewHolder;
    }

    /**
     * ViewHolder.
     */
    static class Lst02ItemViewHolder {
        /**
         * Importe.
         */
        DecimalTextView amountTextView;
        /**
         * Titulo.
         */
        CustomTextView titleTextView;
        /**
         * Subtitulo.
         */
        CustomTextView subtitle1TextView;
        /**
         * Layout container.
         */
        LinearLayout containerLayout;

    }
}
