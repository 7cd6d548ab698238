/*
 * Builds the detail screen for a card handed in at construction. The screen has a limits section
 * listing each limit with either its daily and monthly client amounts or an inactive note. It also
 * shows a masked card number with a button that copies the full number to the clipboard, plus an
 * informational message. All views are populated before super.onViewCreated is called.
 */
package com.rensatec.buzz.modules.cards;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.LstDat02Item;
import com.rensatec.buzz.commons.ui.components.items.LstDat03AItem;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.utils.LstDatGenerator;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.model.ProvincialLimitList;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

/**
 * Show additional information about a card.
 */
public class CardSheetFragment extends CardsBaseProcessFragment<BaseLoggedProcess> {

	public static final String TAG = "com.rensatec.buzz.modules.cards.CardSheetFragment";

	@ViewById(R.id.mssg01)
	private View mssg01;

	@ViewById(R.id.cardNumber)
	private LstDat02Item cardNumber;

	@ViewById(R.id.copyCardNumberToClipboardImageView)
	private ImageView copyPanToClipboardImageView;

	@ViewById(R.id.limitsLinearLayout)
	private LinearLayout limitsLinearLayout;

	/**
	 * Set only by newInstance; getCard returns it and onViewCreated reads it.
	 */
	private Card card;

	/**
	 * The card is stored directly on the instance rather than in the fragment arguments.
	 */
	public static CardSheetFragment newInstance(String processId, Card card) {
		CardSheetFragment cardSheetFragment = newInstance(CardSheetFragment.class, processId);
		cardSheetFragment.card = card;
		return cardSheetFragment;
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_card_sheet;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Card card = getCard();
		if (card != null) {
			String cardNumberStr = card.getProductId();

            // The limits section is built only when the card has a non-empty limit list.
            ProvincialLimitList cardLimits = card.getCardLimits();
            if (cardLimits != null) {

                List<ProvincialCardLimits> limits = cardLimits.getLimits();

                if (limits != null && limits.size() > 0) {
                    // The header is inflated, then the container is emptied and the header
                    // inserted at index 0, so anything already in limitsLinearLayout is replaced.
                    View view1 = HeaderSubHomeItem.inflateView(getActivity(), limitsLinearLayout);
                    limitsLinearLayout.removeAllViews();
                    HeaderSubHomeItem.setData(view1, getString(R.string.limits));
                    limitsLinearLayout.addView(view1, 0);

                    int numberOfLimits = limits.size();
                    for (int i = 0; i < numberOfLimits; i++) {

                        ProvincialCardLimits limit = limits.get(i);
                        // A limit counts as active only when both its monthly and daily parts are
                        // active; otherwise a single inactive line replaces the two amounts.
                        final boolean isLimitActive = limit.isMonthlyLimitActive() && limit.isDailyLimitActive();

                        final FragmentActivity context = getActivity();

                        String description = limit.getDescription();
                        // Lower-case us$ in the description is shown as US$; replace changes every
                        // occurrence.
                        if(description.contains("us$")) {
                            description = description.replace("us$", "US$");
                        }

						View viewLimit = LstDat03AItem.inflateView(context, limitsLinearLayout);
						LstDat03AItem.setData(viewLimit, description);
						limitsLinearLayout.addView(viewLimit);

                        if (!isLimitActive) {
                            LstDatGenerator.addText(3, context, limitsLinearLayout, "", getString(R.string.inactive_limit), false);
                        } else {
                            LstDatGenerator.addAmount(3, context, limitsLinearLayout, R.string.daily, limit.getDailyClientLimit(), limit.getCurrency(), false);
                            LstDatGenerator.addAmount(3, context, limitsLinearLayout, R.string.monthly, limit.getMonthlyClientLimit(), limit.getCurrency(), false);
                        }
                    }
                }
            }

			if (!TextUtils.isEmpty(cardNumberStr)) {
				// Only the characters from index 12 on stay visible, so a 16-character id keeps
				// its last four behind twelve asterisks.
				String cardMasked = "************" + cardNumberStr.substring(12);
				// Render facet
				cardNumber.setVisibility(View.VISIBLE);
				cardNumber.setText(cardMasked);

			// Copy to clipboard
				copyPanToClipboardImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (view == copyPanToClipboardImageView) {
							Context context = getActivity();
							// Nothing is copied once the fragment is no longer attached to an
							// activity.
							if (context != null) {
								// The copied text is the full product id, not the masked text
								// shown on screen.
								String pan = card.getProductId();
								if (pan != null) {
									String title = getString(R.string.card_number);
									ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText(title, pan);
									clipboard.setPrimaryClip(clip);
							// Show advise message
									showAdviseMessage(null, getString(R.string.card_number_copied));
								}
							}
						}
					}
				});

			} else {
				// Hide information facet
				cardNumber.setVisibility(View.GONE);
				// Without a number, both the number row and the copy button are hidden.
				copyPanToClipboardImageView.setVisibility(View.GONE);
			}

		}

        // The info message is set whether or not a card is present.
        Mssg01Item.setData(mssg01, getString(R.string.limits_mssg_info));

		// Called last, after all rows have been added.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.more_information);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	public Card getCard() {
		return card;
	}

	@Override
	public String getFragmentTag() {
		return CardSheetFragment.TAG;
	}

}
