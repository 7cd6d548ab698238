/*
 * Shows the client's personal data: a header panel with name and classification, then one row per
 * filled field. The client request starts in onCreate with a progress indicator, and the answer
 * arrives in onNotificationPosted, which checks the operation id and parser type before building
 * rows inside the Runnable given to processResponse. Rows for name, surnames, operating phone,
 * other phones and email are added only when their value is present, so the row count varies from
 * one client to another.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl12Item;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveClientJsonOperation;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.List;

public class PersonalDataFragment extends PersonalAreaBaseFragment {
    private static final String TAG = "com.rensatec.buzz.modules.personal_area.PersonalDataFragment";

    @ViewById(R.id.personalDataItem)
    private View personalDataItem;
    @ViewById(R.id.layoutItems)
    private LinearLayout layoutItems;

    public static PersonalDataFragment newInstance() {
        return new PersonalDataFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested once per fragment instance, before the view exists; a recreated view does not
        // trigger a new request.
        invokeRetrieveClient();
    }

    private void invokeRetrieveClient() {
        ToolBox toolBox = getToolBox();
        // Without a ToolBox no request is made and no progress indicator is shown.
        if (toolBox != null) {
            showProgressIndicator();
            invokeOperation(new RetrieveClientJsonOperation(toolBox));
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_personal_data;
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object response) {
        // Called first so the base class also handles the notification.
        super.onNotificationPosted(notificationId, response);

        // Hidden for every notification id, not only the client operation.
        hideProgressIndicator();

        if (RetrieveClientJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof RetrieveClientJsonOperation) {
                final RetrieveClientJsonOperation result = (RetrieveClientJsonOperation) parser;
                // Clears the base class's current operation once this response is being handled.
                resetCurrentOperation(result);
                processResponse(result, new Runnable() {
                    @Override
                    public void run() {
                        // Rows from an earlier response are removed first, so handling a second
                        // response does not duplicate them.
                        layoutItems.removeAllViews();

                        String name = result.getName();

                        // The header panel is set even when the name is empty; only the list rows
                        // depend on a value being present.
                        Pnl12Item.setData(personalDataItem, name, result.getStandardClasificationDescription());

                        FragmentActivity context = getActivity();

                        if (!TextUtils.isEmpty(name)) {
                            View itemName = LstDat01Item.inflateView(context, layoutItems);
                            LstDat01Item.setShortTitleVariableValue(itemName, getString(R.string.name), name);
                            layoutItems.addView(itemName);
                        }

                        String surname = result.getSurname();
                        String surname2 = result.getSurname2();

                        // One row holds both surnames joined by a space, for example "Pérez" and
                        // "Gómez" give "Pérez Gómez"; the row is added if either is non-empty.
                        if (!TextUtils.isEmpty(surname) || !TextUtils.isEmpty(surname2)) {
                            View itemSurnames = LstDat01Item.inflateView(context, layoutItems);
                            LstDat01Item.setShortTitleVariableValue(itemSurnames, getString(R.string.surnames), surname + " " + surname2);
                            layoutItems.addView(itemSurnames);
                        }

                        String phone1 = result.getOperationPhone();

                        if (!TextUtils.isEmpty(phone1)) {
                            View itemPhone1 = LstDat01Item.inflateView(context, layoutItems);
                            LstDat01Item.setShortTitleVariableValue(itemPhone1, getString(R.string.phone_to_operate), phone1);
                            layoutItems.addView(itemPhone1);
                        }

                        List<String> phones = result.getContactsPhone();
                        if (phones != null && phones.size() > 0) {
                            // All contact phones share a single row with one number per line, for
                            // example ["111", "222"] gives "111\n222" with no trailing newline.
                            StringBuilder sbContactsPhone = new StringBuilder();
                            for (int j = 0; j < phones.size(); j++) {
                                String phone = phones.get(j);
                                sbContactsPhone.append(phone);
                                if (j != phones.size() - 1) {
                                    sbContactsPhone.append("\n");
                                }
                            }

                            View itemOtherPhones = LstDat01Item.inflateView(context, layoutItems);
                            LstDat01Item.setShortTitleVariableValue(itemOtherPhones, getString(R.string.other_phones), sbContactsPhone.toString());
                            layoutItems.addView(itemOtherPhones);
                        }

                        String email = result.getEmail();
                        if (!TextUtils.isEmpty(email)) {
                            View itemEmail = LstDat01Item.inflateView(context, layoutItems);
                            LstDat01Item.setShortTitleVariableValue(itemEmail, getString(R.string.email), email);
                            layoutItems.addView(itemEmail);
                        }
                    }
                });
            }
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.personal_data);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
