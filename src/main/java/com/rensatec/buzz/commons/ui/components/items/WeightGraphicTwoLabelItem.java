package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.components.PieGraphicView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.SessionUser;

public class WeightGraphicTwoLabelItem extends BaseItem {

    private WeightGraphicTwoLabelItem() {

    }

    public static final String TAG = "WeightGraphicTwoLabelItem";

    public static View inflateView(Context ctx, ViewGroup parent) {
        return inflateView(ctx, parent, TAG, R.layout.item_weight_graphic_two_label);
    }

    /*
     *
     * Set data to view
     * @param : view {item view}
     * @param : data1 {PieSlice shown on the right side}
     * @param : data2 {PieSlice shown on the left side}
     * @param : su {User session}
     * @return : void
     */
    public static void setData(View view, PieGraphicView.PieSlice data1, PieGraphicView.PieSlice data2, SessionUser su) {
        WeightGraphicTwoLabelItemViewHolder holder = constructViewHolder(view);

        // data2 feeds the left labels, icon and bar, and data1 feeds the right ones, so the
        // numbering runs opposite to the sides.
        String title02 = data2.getDescription();
        // A missing value counts as 0, which also keeps the unboxing into adjustGraphicWeights
        // from failing.
        Double value02 = data2.getValue() == null ? 0 : data2.getValue();
        String currency02 = data2.getCurrency();
        boolean hasPfm02 = data2.hasAdditionalData();

        String title01 = data1.getDescription();
        Double value01 = data1.getValue() == null ? 0 : data1.getValue();
        String currency01 = data1.getCurrency();
        boolean hasPfm01 = data1.hasAdditionalData();

        holder.title01TextView.setText(title01);
        holder.title02TextView.setText(title02);
        holder.amount01TextView.setDecimal(value01, currency01);
        holder.amount02TextView.setDecimal(value02, currency02);

        // load images
        if (hasPfm02) {
            // Each icon reflects whether its slice has additional data: src for the left slice,
            // dst for the right.
            holder.srcIconImageView.setBackgroundResource(R.drawable.pnl20_icn_s1);
        } else {
            holder.srcIconImageView.setBackgroundResource(R.drawable.pnl20_icn_off_s1);
        }

        if (hasPfm01) {
            holder.dstIconImageView.setBackgroundResource(R.drawable.pnl20_icn1_s1);
        } else {
            holder.dstIconImageView.setBackgroundResource(R.drawable.pnl20_icn1_off_s1);
        }

        //Define line graphic weights
        adjustGraphicWeights(holder.containerBarsLinearLayout, holder.leftView, holder.rightView, holder.centerView, value02, value01);
    }

    /***
     * Adjust line and change layout params of graphics, verifying the validity of the values entered
     * @param container: LinearLayout container
     * @param leftView: left side view container
     * @param rightView: right side view container
     * @param centerView: center view container
     * @param leftData: values of left side
     * @param rightData: values of right side
     */
    public static void adjustGraphicWeights(LinearLayout container, View leftView, View rightView, View centerView, double leftData, double rightData) {
        // Negative values and NaN clamp to 0, since any comparison with NaN is false.
        double leftValue = (leftData) > 0 ? leftData : 0;
        double rightValue = (rightData) > 0 ? rightData : 0;
        double totalValue = leftValue + rightValue;
        // After clamping both sides are non-negative, so only a positive total decides. Example:
        // left 30 and right 70 give weights 0.3 and 0.7, which sum to 1.
        if (leftValue >= 0 && rightValue >= 0 && totalValue > 0) {
            LinearLayout.LayoutParams lParamLeft = (LinearLayout.LayoutParams) leftView.getLayoutParams();
            if (lParamLeft != null) {
                lParamLeft.weight = (float) (leftValue / totalValue);
            }
            // updateViewLayout reapplies the changed weight so the container lays the bar out
            // again.
            container.updateViewLayout(leftView, lParamLeft);

            LinearLayout.LayoutParams lParamRight = (LinearLayout.LayoutParams) rightView.getLayoutParams();
            if (lParamRight != null) {
                lParamRight.weight = (float) (rightValue / totalValue);
            }
            container.updateViewLayout(rightView, lParamRight);

            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            centerView.setVisibility(View.GONE);
        } else {
            // With nothing positive to split, both bars hide and the center view shows instead.
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            centerView.setVisibility(View.VISIBLE);
        }
    }

    static class WeightGraphicTwoLabelItemViewHolder {
        LinearLayout containerBarsLinearLayout;

        View leftView; /**<View for the left side*/
        View rightView; /**<View for the right side*/
        View centerView; /**<View for the center*/
        ImageView srcIconImageView; /**<View for the icon image left*/
        ImageView dstIconImageView; /**<View for the icon image right*/
        CustomTextView title01TextView; /**<View for the right title*/
        CustomTextView title02TextView; /**<View for the left title*/
        DecimalTextView amount01TextView; /**<View for the right amount*/
        DecimalTextView amount02TextView; /**<View for the left amount*/
        CustomTextView titleHeaderTextView; /**<View for the center header title*/
        LinearLayout graphicLayout; /**<View for the linear layout container*/
    }

    public static boolean canManageView(View v) {
        return v != null && (v.getTag() instanceof WeightGraphicTwoLabelItemViewHolder);
    }

    /***
     * Set an assign  view holder
     * @param view: view item
     * @return the view holder attached to the view
     */
    private static WeightGraphicTwoLabelItemViewHolder constructViewHolder(View view) {
        WeightGraphicTwoLabelItemViewHolder holder;
        Object tag = view.getTag();
        if (tag instanceof WeightGraphicTwoLabelItemViewHolder) {
            holder = (WeightGraphicTwoLabelItemViewHolder) tag;
        } else {
            holder = new WeightGraphicTwoLabelItemViewHolder();

            holder.containerBarsLinearLayout = (LinearLayout) view.findViewById(R.id.containerBarsLinearLayout);
            holder.leftView = view.findViewById(R.id.leftView);
            holder.rightView = view.findViewById(R.id.rightView);
            holder.centerView = view.findViewById(R.id.centerView);
            holder.srcIconImageView = (ImageView) view.findViewById(R.id.srcIconImageView);
            holder.dstIconImageView = (ImageView) view.findViewById(R.id.dstIconImageView);
            holder.title01TextView = (CustomTextView) view.findViewById(R.id.title01TextView);
            holder.title02TextView = (CustomTextView) view.findViewById(R.id.title02TextView);
            holder.amount01TextView = (DecimalTextView) view.findViewById(R.id.amount01TextView);
            holder.amount02TextView = (DecimalTextView) view.findViewById(R.id.amount02TextView);
            holder.graphicLayout = (LinearLayout) view.findViewById(R.id.graphicLayout);

            // Storing the holder makes canManageView true and lets the next bind skip the lookups.
            view.setTag(holder);
        }

        return holder;
    }

}
