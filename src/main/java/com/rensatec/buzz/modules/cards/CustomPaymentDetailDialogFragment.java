/*
 * Shows a dialog with the customized-payment detail of one card movement: a summary panel plus
 * rows for terms, total amount, pending terms and pending amount. The movement travels through the
 * Session, not the Bundle. newInstance stores it as session state under its id and puts only that
 * id in the arguments. onCreate reads it back before onCreateView fills the views.
 */
package com.rensatec.buzz.modules.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseCustomizableDialogFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.model.CardMovement;

public class CustomPaymentDetailDialogFragment extends BaseCustomizableDialogFragment {

    protected static final String TAG = "com.rensatec.buzz.modules.transfers.CustomPaymentDetailDialogFragment";

    /**
     * Argument key for the movement id; the movement itself is kept in session state under that id
     * value.
     */
    private static final String PARAM_CARD_MOVEMENT_ID = "com.rensatec.buzz.modules.transfers.CustomPaymentDetailDialogFragment.PARAM_CARD_MOVEMENT_ID";

    /**
     * Resolved in onCreate from session state. It stays null when the session, the arguments or
     * the key are missing, or when the stored value is not a CardMovement; onCreateView then
     * leaves the four detail rows unset.
     */
    private CardMovement cardMovement;

    public static CustomPaymentDetailDialogFragment newInstance(Session session, CardMovement cardMovement) {
        CustomPaymentDetailDialogFragment fragment = new CustomPaymentDetailDialogFragment();
        Bundle bundle = new Bundle();
        loadBundleFromArguments(session, bundle, cardMovement);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Nothing is written unless the bundle, the movement, its id and the session are all non-null.
     * When the session is null even the id is left out, so the fragment later resolves no
     * movement. The id value doubles as the session state key, so bundle and session stay linked
     * by it.
     */
    public static void loadBundleFromArguments(Session session, Bundle bundle,  CardMovement cardMovement) {
        if (bundle != null) {
            if (cardMovement != null) {
                String cardMovementId = cardMovement.getId();
                if (cardMovementId != null && session != null) {
                	bundle.putString(PARAM_CARD_MOVEMENT_ID, cardMovementId);
                	session.putStateValue(cardMovementId, cardMovement);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before onCreateView reads cardMovement.
        setupFragmentParameters(getArguments());
    }

	private void setupFragmentParameters(Bundle args) {
        // Reset first so that any check failing below leaves the field null.
        cardMovement = null;
        Session session = getSession();

        if (session != null) {
            if (args != null) {
                if (args.containsKey(PARAM_CARD_MOVEMENT_ID)) {
                    String cardMovementId = args.getString(PARAM_CARD_MOVEMENT_ID);
                    
                    Object cardMovementObj = session.getStateValue(cardMovementId);
                    // The instanceof check also rejects a null state value or an object of another
                    // type stored under the same key.
                    if (cardMovementObj instanceof CardMovement) {
                        cardMovement = (CardMovement) cardMovementObj;
                    }
                }
            }
        }
    }

  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class inflates the given layout; if it returns null nothing is filled and null
        // is returned.
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_custom_payment_detail);
        setTitle(R.string.customize_payment_detail);
        
        if (view != null) {
            LinearLayout summaryContainer = (LinearLayout) view.findViewById(R.id.summaryContainer);
            View terms = view.findViewById(R.id.terms);
            View pendingAmount = view.findViewById(R.id.pendingAmount);
            View totalAmount = view.findViewById(R.id.totalAmount);
            View pendingTerms = view.findViewById(R.id.pendingTerms);

            // The panel is inflated against summaryContainer before the container is emptied, and
            // then it becomes the container's only child.
            View pnl01ItemView = Pnl01Item.inflateView(getActivity(), summaryContainer);
            Pnl01Item.setData(pnl01ItemView, cardMovement);
            summaryContainer.removeAllViews();
            summaryContainer.addView(pnl01ItemView);

            if (cardMovement != null) {
                CardMovement.CustomizedPayment customizedPayment = cardMovement.getCustomizedPayment();
                if (customizedPayment != null) {
                    String currency = cardMovement.getCurrency();

                    String termsText = String.format(getString(R.string.months), customizedPayment.getTerm());
                    LstDat01Item.setShortTitleVariableValue(terms, getString(R.string.customize_payment_terms), termsText);

                    // Unlike CustomPaymentDetailFragment, which reads getTotalAmount, the total
                    // here is computed as term times fee per term. For a term of 12 and a fee of
                    // 50.0 it is 600.0. When either part is null the total stays null and is
                    // handed to Tools.formatAmount as is.
                    Double totalTermsAmount = null;
                    Integer customizedPaymentTerm = customizedPayment.getTerm();
                    Double customizedPaymentTermFee = customizedPayment.getTermFee();
                    
                    if(customizedPaymentTerm != null && customizedPaymentTermFee != null){
                    	 // The Integer is unboxed and widened, so the product is a double that is
                    	 // boxed back into Double.
                    	 totalTermsAmount = customizedPaymentTerm * customizedPaymentTermFee;
                    }
                   
                    String totalTermsAmountText = Tools.formatAmount(totalTermsAmount, currency);
                    LstDat01Item.setShortTitleVariableValue(totalAmount, getString(R.string.total_amount_customize_payment_detail), totalTermsAmountText);

                    String pendingTermsText = String.format(getString(R.string.months), customizedPayment.getPendingTerm());
                    LstDat01Item.setShortTitleVariableValue(pendingTerms, getString(R.string.remaining_terms), pendingTermsText);

                    String pendingAmountText = Tools.formatAmount(customizedPayment.getPendingAmount(), currency);
                    LstDat01Item.setShortTitleVariableValue(pendingAmount, getString(R.string.remaining_amount_customize_payment_detail), pendingAmountText);
                }
            }
        }
        return view;
    }
}
