/*
 * Static helpers that fill a shared row layout, item_pnl07, with one model object per call: a bank
 * account or card movement, a portfolio or company summary, activity or asset, a debit card or a
 * check book. inflateView passes this class's TAG to BaseItem, and canManageView recognises a row
 * by comparing its tag with TAG, so callers inflate once and then call the matching setData
 * overload. Every overload looks the child views up by id again on each call, and nothing is
 * cached. With a null model, most overloads leave the text slots showing what they had before.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CompanyActivity;
import com.rensatec.buzz.model.CompanyAsset;
import com.rensatec.buzz.model.CompanyAssetCategory;
import com.rensatec.buzz.model.CompanyAssetSummary;
import com.rensatec.buzz.model.CompanyVariableIncomeAsset;
import com.rensatec.buzz.model.PortfolioActivity;
import com.rensatec.buzz.model.PortfolioAssetsSummary;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.modules.cards.processes.DebitCardDetailProcess;

public class Pnl07Item extends BaseItem
{
	/**
	 * Compared by canManageView against a row's tag, so it has to differ from every other item's
	 * TAG for that check to tell rows apart.
	 */
	public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.Pnl07Item";

	protected Pnl07Item()
	{
	}

	public static View inflateView(final Context context, final ViewGroup viewGroup)
	{
		return BaseItem.inflateView(context, viewGroup, TAG, R.layout.item_pnl07);
	}

	/**
	 * Fills the type description, the amount formatted with the movement's own currency, and the
	 * description, then picks the icon from the movement's type code through BankAccountMovement.
	 * With a null movement the views keep whatever they showed before.
	 */
	public static void setData(final View item, final BankAccountMovement currentMovement)
	{
		final CustomTextView textView01;
		final DecimalTextView textView02;
		final CustomTextView textView03;
		final ImageView imageView;
		int resourceId;
		String movementType;
		String movementAmount;
		String movementConcept;

		textView01 = (CustomTextView) item.findViewById(R.id.textView01);
		textView02 = (DecimalTextView) item.findViewById(R.id.textView02);
		textView03 = (CustomTextView) item.findViewById(R.id.textView03);
		imageView = (ImageView) item.findViewById(R.id.imageView);

		if(currentMovement != null)
		{
			movementType = currentMovement.getTypeDescription();
			movementAmount = Tools.formatAmount(currentMovement.getAmount(), currentMovement.getCurrency());
			movementConcept = currentMovement.getDescription();

			textView01.setText(movementType);
			textView02.setDecimal(movementAmount);
			textView03.setText(movementConcept);

			resourceId = BankAccountMovement.getIconResourceIdForTypeCode(currentMovement.getTypeCode());
			imageView.setImageResource(resourceId);
		}
	}

	/**
	 * Card movements have no type label, so textView01 is hidden before the null check and stays
	 * hidden even when currentMovement is null; the icon is a fixed drawable and does not depend
	 * on the movement.
	 */
	public static void setData(final View item, final CardMovement currentMovement)
	{
		final CustomTextView textView01;
		final DecimalTextView textView02;
		final CustomTextView textView03;
		final ImageView imageView;
		String movementAmount;
		String movementConcept;

		textView01 = (CustomTextView) item.findViewById(R.id.textView01);
		textView02 = (DecimalTextView) item.findViewById(R.id.textView02);
		textView03 = (CustomTextView) item.findViewById(R.id.textView03);
		imageView = (ImageView) item.findViewById(R.id.imageView);

		textView01.setVisibility(View.GONE);

		if(currentMovement != null)
		{
			movementAmount = Tools.formatAmount(currentMovement.getAmount(), currentMovement.getCurrency());
			movementConcept = currentMovement.getConcept();

			textView02.setDecimal(movementAmount);
			textView03.setText(movementConcept);

			imageView.setImageResource(R.drawable.icn_t_iconlib_b09_b1_xl);
		}
	}

	/**
	 * Name, amount and percent are each checked on their own, so a summary missing one value still
	 * fills the others and leaves that slot unchanged. The amount is formatted with the app's main
	 * currency literal and not a currency from the summary. The percent goes through
	 * Tools.formatRate into the patrimony format string.
	 */
	public static void setData(final View item, final PortfolioAssetsSummary currentPortfolioAssetSummary)
	{
		final CustomTextView textView01;
		final DecimalTextView textView02;
		final CustomTextView textView03;
		final ImageView imageView;

		final Double		 	amount;
		final String		 	name;
		final Double 			rate;
		final String		 	rateText;
		final String			currencySign;

		textView01 = (CustomTextView) item.findViewById(R.id.textView01);
		textView02 = (DecimalTextView) item.findViewById(R.id.textView02);
		textView03 = (CustomTextView) item.findViewById(R.id.textView03);
		imageView = (ImageView) item.findViewById(R.id.imageView);

		imageView.setVisibility(View.GONE);

		if(currentPortfolioAssetSummary != null)
		{
			amount = currentPortfolioAssetSummary.getAmount();
			name = currentPortfolioAssetSummary.getName();

			rate = currentPortfolioAssetSummary.getPercent();

			if(name != null)
			{
				textView03.setText(name);
			}

			if(amount != null)
			{
				currencySign = Tools.getMainCurrencyLiteral();
				rateText = Tools.formatAmount(currentPortfolioAssetSummary.getAmount(), currencySign);

				textView02.setDecimal(rateText);
			}

			if(rate != null)
			{
				textView01.setText(String.format(item.getContext().getString(R.string.patrimony), Tools.formatRate(rate)));
			}
		}
	}

	/**
	 * Only two slots are used: the activity type, and its equity in the main currency. textView03
	 * is never touched here, so it keeps any earlier text.
	 */
	public static void setData(final View item, final PortfolioActivity currentActivity)
	{
		final CustomTextView textView01;
		final DecimalTextView textView02;
		final ImageView imageView;

		final String		 	text;
		final String			currencySign;

		textView01 = (CustomTextView) item.findViewById(R.id.textView01);
		textView02 = (DecimalTextView) item.findViewById(R.id.textView02);
		imageView = (ImageView) item.findViewById(R.id.imageView);

		imageView.setVisibility(View.GONE);

		if(currentActivity != null)
		{
			currencySign = Tools.getMainCurrencyLiteral();

			text = Tools.formatAmount(currentActivity.getEquity(), currencySign);

			textView01.setText(currentActivity.getType());
			textView02.setDecimal(text);
		}
	}

	/**
	 * Reads nothing unless the view yields a non-null context. The percentage and total are filled
	 * only when present, and the category type selects the caption.
	 */
	public static void setData(final View item, final CompanyAssetCategory portfolioCategory)
	{
		final CustomTextView textView01;
		final DecimalTextView textView02;
		final CustomTextView textView03;
		final ImageView imageView;

		final Double		 	 percentage;
		final Double		 	 total;
		final String		 	 text;
		final String			 currencySign;
		final Context 			 context;
		final CompanyAssetSummary.AssetType type;

		textView01 = (CustomTextView) item.findViewById(R.id.textView01);
		textView02 = (DecimalTextView) item.findViewById(R.id.textView02);
		textView03 = (CustomTextView) item.findViewById(R.id.textView03);
		imageView = (ImageView) item.findViewById(R.id.imageView);

		imageView.setVisibility(View.GONE);

		if(portfolioCategory != null)
		{
			context = item.getContext();

			if(context != null)
			{
				percentage = portfolioCategory.getPercentage();
				total = portfolioCategory.getTotal();
				type = portfolioCategory.getType();

				if(percentage != null)
				{
					textView01.setText(String.format(context.getString(R.string.patrimony), Tools.formatRate(percentage)));
				}

				if(total != null)
				{
					currencySign = Tools.getMainCurrencyLiteral();
					textView02.setDecimal(Tools.formatAmount(total, currencySign));
				}

				// Five asset types map to their own string resources. Any other value, including a
				// null type, falls through to null, and that null is still passed to setText, so
				// the old caption is replaced.
				if(type == CompanyAssetSummary.AssetType.FIXED_INCOME)
				{
					text = context.getString(R.string.fixed_income);
				}
				else if(type == CompanyAssetSummary.AssetType.VARIABLE_INCOME)
				{
					text = context.getString(R.string.variable_income);
				}
				else if(type == CompanyAssetSummary.AssetType.ALTERNATIVE_INVESTMENT)
				{
					text = context.getString(R.string.alternative_assets);
				}
				else if(type == CompanyAssetSummary.AssetType.CASH)
				{
					text = context.getString(R.string.cash_assets);
				}
				else if(type == CompanyAssetSummary.AssetType.OTHERS)
				{
					text = context.getString(R.string.rest_assets);
				}
				else
				{
					text = null;
				}

				textView03.setText(text);
			}
		}
	}

	/**
	 * The activity type, the equity in the main currency and the stock name are written together,
	 * with no per-field null checks.
	 */
	public static void setData(final View item, final CompanyActivity currentActivity)
	{
		final CustomTextView textView01;
		final DecimalTextView textView02;
		final CustomTextView textView03;
		final ImageView imageView;

		final Double		 	equity;
		final String		 	text;
		final String			currencySign;

		textView01 = (CustomTextView) item.findViewById(R.id.textView01);
		textView02 = (DecimalTextView) item.findViewById(R.id.textView02);
		textView03 = (CustomTextView) item.findViewById(R.id.textView03);
		imageView = (ImageView) item.findViewById(R.id.imageView);

		imageView.setVisibility(View.GONE);

		if(currentActivity != null)
		{
			text = currentActivity.getActivityType();
			equity = currentActivity.getEquity();
			currencySign = Tools.getMainCurrencyLiteral();

			textView01.setText(text);
			textView02.setDecimal(Tools.formatAmount(equity, currencySign));
			textView03.setText(currentActivity.getStockName());
		}
	}

	/**
	 * Shows the asset's weight as a rate, its equity in the asset's own currency rather than the
	 * main one, and its name.
	 */
	public static void setData(final View item, final CompanyAsset currentAsset)
	{
		final CustomTextView textView01;
		final DecimalTextView textView02;
		final CustomTextView textView03;
		final ImageView imageView;

		final Double		 	equity;
		final Double		 	weight;
		String		 			text;
		final Context			context;

		textView01 = (CustomTextView) item.findViewById(R.id.textView01);
		textView02 = (DecimalTextView) item.findViewById(R.id.textView02);
		textView03 = (CustomTextView) item.findViewById(R.id.textView03);
		imageView = (ImageView) item.findViewById(R.id.imageView);


		imageView.setVisibility(View.GONE);

		if(currentAsset != null)
		{
			context = item.getContext();

			// Only the weight line depends on the context; the equity and name below are written
			// even when the context is null.
			if(context != null)
			{
				weight = currentAsset.getWeight();

				textView01.setText(String.format(context.getString(R.string.patrimony), Tools.formatRate(weight)));
			}

			// text first holds the currency used for formatting and is then reused for the name,
			// so the setDecimal call must stay before the reassignment.
			text = currentAsset.getCurrency();

			// Variable income assets report their equity through getTotalEquity; every other asset
			// uses getCurrentEquity.
			if(currentAsset instanceof CompanyVariableIncomeAsset)
			{
				equity = ((CompanyVariableIncomeAsset) currentAsset).getTotalEquity();
			}
			else
			{
				equity = currentAsset.getCurrentEquity();
			}

			textView02.setDecimal(Tools.formatAmount(equity, text));

			text = currentAsset.getName();
			textView03.setText(text);
		}
	}

	/**
	 * view must not be null, since getTag is called on it directly. The match uses string equality
	 * with TAG.
	 */
	public static boolean canManageView(final View view)
	{
		return TAG.equals(view.getTag());
	}

    /**
     * Only textView02 and the image are set. The card's friendly name goes in with setText instead
     * of setDecimal, and textView02 is forced visible.
     */
    public static void setData(final View item, final DebitCardDetailProcess currentCard)
    {
    	final DecimalTextView   textView02;
        final ImageView         imageView;
        
        final String cardName;
        
        textView02 = (DecimalTextView) item.findViewById(R.id.textView02);
        imageView = (ImageView) item.findViewById(R.id.imageView);

        if(currentCard != null)
        {
            cardName = CardUtils.getFriendlyName(currentCard.getCard());
            textView02.setText(cardName);
            textView02.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icn_t_iconlib_b11);
        }
    }

	/**
	 * Unlike the other overloads, this one checks the view for null first. The three slots get a
	 * fixed label, the check book's friendly name and the owning account's friendly name.
	 */
	public static void setData(final View view, final CheckBook checkBook)
	{
		final CustomTextView textView01;
		final DecimalTextView textView02;
		final CustomTextView textView03;
		final ImageView imageView;
		BankAccount bankAccount;

		if(view != null)
		{
			textView01 = (CustomTextView) view.findViewById(R.id.textView01);
			textView02 = (DecimalTextView) view.findViewById(R.id.textView02);
			textView03 = (CustomTextView) view.findViewById(R.id.textView03);
			imageView = (ImageView) view.findViewById(R.id.imageView);

			if(checkBook != null)
			{
				// bankAccount stays null when the check book has no account, and that null is
				// handed to BankAccountUtils.getFriendlyName.
				bankAccount = null;

				if(checkBook.getBankAccount() != null)
				{
					bankAccount = checkBook.getBankAccount();
				}

				textView01.setText(R.string.check_book_number);
				textView02.setDecimal(CheckBookUtils.getFriendlyName(checkBook));
				textView03.setText(BankAccountUtils.getFriendlyName(bankAccount));

				imageView.setImageResource(R.drawable.icn_t_iconlib_b12_b1_xl);
			}
		}
	}
}
