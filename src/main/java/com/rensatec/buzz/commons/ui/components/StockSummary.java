/*
 * Renders one row summarizing either a stock quote or a portfolio asset, using a layout that this
 * LinearLayout inflates into itself. Both constructors inflate item_stock_summary and cache its
 * child views, and the two setData overloads then fill them. Each setData call first hides the
 * trend image and the zoom icon, so they reappear only when the stock branch decides to show them.
 * Any text a call does not write keeps whatever an earlier call put there.
 */
package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.PortfolioAsset;
import com.rensatec.buzz.model.Stock;
import com.rensatec.buzz.model.utils.PortfolioUtils;
import com.rensatec.buzz.model.utils.StockUtils;

public class StockSummary extends LinearLayout {
	public static final String TAG = StockSummary.class.getSimpleName();

	/**
	 * Made clickable with the caller's listener only when the trend image is shown.
	 */
	private ViewGroup imageViewGroup;
	private ImageView imageView;
	private ImageView zoomView;
	private CustomTextView stockNameTextView;
	private DecimalTextView stockCurrentValueDecimalTextView;
	private CustomTextView stockChangeTextView;
	private CustomTextView stockDateTextView;

	public StockSummary(Context context) {
		super(context);
		initializeUI();
	}

	public StockSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeUI();
	}

	/**
	 * Inflates with attachToRoot true, so the layout's views become children of this view; the
	 * findViewById lookups that follow depend on that. The image views are null-checked in setData
	 * before use.
	 */
	private void initializeUI() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_stock_summary, this, true);

		this.imageViewGroup = (ViewGroup) findViewById(R.id.imageViewGroup);
		this.imageView = (ImageView) findViewById(R.id.imageView);
		this.zoomView = (ImageView) findViewById(R.id.zoomView);
		this.stockNameTextView = (CustomTextView) findViewById(R.id.stockNameTextView);
		this.stockCurrentValueDecimalTextView = (DecimalTextView) findViewById(R.id.stockCurrentValueDecimalTextView);
		this.stockChangeTextView = (CustomTextView) findViewById(R.id.stockChangeTextView);
		this.stockDateTextView = (CustomTextView) findViewById(R.id.stockDateTextView);
	}

	/**
	 * Fills the row from a stock, and a null stock leaves every text untouched. The view argument
	 * only supplies the Context for drawables and date formatting, and it is read only when the
	 * stock has exchange data.
	 */
	public void setData(View view, Stock stock, Session session, OnClickListener listener) {
		if (this.imageView != null) {
			this.imageView.setVisibility(View.GONE);
		}

		if (this.zoomView != null) {
			this.zoomView.setVisibility(View.GONE);
		}

		if (stock != null) {
			String stockNameText = stock.getName();
			String stockDateText = "";
			String stockCurrentValueDecimalText = StockUtils.getFormattedCurrentValue(stock, session);
			String stockChangeText = StockUtils.getFormattedStockChange(stock, session);

			Drawable[] stockChangeDrawables = this.stockChangeTextView.getCompoundDrawables();
			Drawable stockChangeDrawable = null;

			Stock.StockExchange stockExchange = stock.getExchange();

			// Without exchange data no arrow is drawn and the date text stays empty.
			if (stockExchange != null) {
				Stock.StockTransactionsCapabilities capabilities = stock.getStockTransactionsCapabilities();

				// The trend image needs exchange data, the hasExchange capability, and all three
				// image views present.
				if (capabilities != null && capabilities.hasExchange()) {
					if (this.imageView != null && this.imageViewGroup != null && this.zoomView != null) {
						this.imageView.setVisibility(View.VISIBLE);
						this.zoomView.setVisibility(View.VISIBLE);
						this.imageViewGroup.setOnClickListener(listener);

						// If the change is null, the image is still shown but its background is
						// left as an earlier call set it.
						Double percentageChange = stockExchange.getPercentageChange();

						// Pick the trend graphic according to the size of the percentage change
						if (percentageChange != null) {
							// Above 1.5 gives the strongest rise and 0.5 to 1.5 inclusive the mild
							// rise. Below -1.5 gives the strongest fall and -1.5 to -0.5 inclusive
							// the mild fall. Anything strictly between -0.5 and 0.5 counts as
							// unchanged. For example, 1.5 picks graphic_msube and -1.5 picks
							// graphic_mbaja.
							if (percentageChange > 1.5) {
								this.imageView.setBackgroundResource(R.drawable.graphic_sube);
							} else if (percentageChange >= 0.5) {
								this.imageView.setBackgroundResource(R.drawable.graphic_msube);
							} else if (percentageChange < -1.5) {
								this.imageView.setBackgroundResource(R.drawable.graphic_baja);
							} else if (percentageChange <= -0.5) {
								this.imageView.setBackgroundResource(R.drawable.graphic_mbaja);
							} else {
								this.imageView.setBackgroundResource(R.drawable.graphic_novaria);
							}
						}
					}
				}

				Context context = view.getContext();
				Double netChange = stockExchange.getNetChange();

				// A zero or null net change leaves the drawable null, which clears the left arrow
				// when it is applied below.
				if (netChange != null) {
					if (netChange > 0) {
						stockChangeDrawable = context.getResources().getDrawable(R.drawable.arrowg);
					} else if (netChange < 0) {
						stockChangeDrawable = context.getResources().getDrawable(R.drawable.arrowstraw);
					}
				}

				stockDateText = StockUtils.getFormattedDate(context, stock);
			}

			this.stockNameTextView.setText(stockNameText);
			this.stockCurrentValueDecimalTextView.setDecimal(stockCurrentValueDecimalText);
			this.stockChangeTextView.setText(stockChangeText);
			// Only the left drawable is replaced; indices 1 to 3 are the top, right and bottom
			// drawables read earlier, and they are kept as they were.
			this.stockChangeTextView.setCompoundDrawablesWithIntrinsicBounds(stockChangeDrawable,
					stockChangeDrawables[1], stockChangeDrawables[2], stockChangeDrawables[3]);
			this.stockDateTextView.setText(stockDateText);
		}
	}

	/**
	 * Fills the row from a portfolio asset, and a null asset leaves every text untouched. The
	 * change and date lines are written only when both the portfolio and its details exist;
	 * otherwise they keep their previous values. The change arrow is never touched here.
	 */
	public void setData(View view, PortfolioAsset portfolioAsset, Portfolio portfolio, Session session) {
		if (this.imageView != null) {
			this.imageView.setVisibility(View.GONE);
		}

		if (this.zoomView != null) {
			this.zoomView.setVisibility(View.GONE);
		}

		if (portfolioAsset != null) {
			String portfolioAssetNameText = portfolioAsset.getName();
			String portfolioAssetCurrentValueDecimalText = PortfolioUtils.getFormattedAssetAmount(portfolioAsset, session);

			if (portfolio != null) {
				Portfolio.PortfolioDetails portfolioDetails = portfolio.getDetails();

				if (portfolioDetails != null) {
					// The change line shows the valuated_at label instead of a price change, and
					// the date is the portfolio's valuation date.
					String portfolioAssetChangeText = getContext().getString(R.string.valuated_at);
					String portfolioAssetDateText = Tools.formatDate(portfolioDetails.getValuationDate());

					this.stockChangeTextView.setText(portfolioAssetChangeText);
					this.stockDateTextView.setText(portfolioAssetDateText);
				}
			}

			this.stockNameTextView.setText(portfolioAssetNameText);
			this.stockCurrentValueDecimalTextView.setDecimal(portfolioAssetCurrentValueDecimalText);
		}
	}
}
