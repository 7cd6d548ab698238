package com.rensatec.buzz.transaction_attachments_note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.AppDriver;
import com.rensatec.buzz.modules.accounts.AccountTransactionDetailFragment;
import com.rensatec.buzz.modules.transaction_attachments_note.ImageViewerActivity;
import com.rensatec.buzz.savings_investments.InvestFlow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Notes and files on a movement of V12345678's current account. The movement detail shows no
 * button for them (its button list keeps that slot empty): the tests click what the button would be.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsJobsTest {

    static final String MOVEMENT = "COMPRA SUPERMERCADO CENTRAL";

    @BeforeClass
    public static void startServer() throws Exception {
        InvestFlow.server();
    }

    /** GP > current account > movement > attachments and note. */
    static AppDriver openAttachments() throws Exception {
        // each test starts from a movement with no note and no files
        movement().remove("note");
        movement().remove("files");
        AppDriver app = InvestFlow.login();
        InvestFlow.tapRow(app, "Cuenta corriente *2345");
        InvestFlow.tapRow(app, MOVEMENT);
        InvestFlow.fragment(app, AccountTransactionDetailFragment.class);
        InvestFlow.click(app, AccountTransactionDetailFragment.class, R.id.showAttachmentsNoteButton);
        return InvestFlow.await(app, "addAttachmentButton");
    }

    /** The movement in the bank's state. */
    static JSONObject movement() throws Exception {
        JSONArray movements = InvestFlow.customer().account("01080023400100012345").getJSONArray("movements");
        for (int i = 0; i < movements.length(); i++) {
            if (MOVEMENT.equals(movements.getJSONObject(i).optString("description"))) {
                return movements.getJSONObject(i);
            }
        }
        throw new AssertionError("no movement " + MOVEMENT);
    }

    /** AN-1: writes a note, changes it and deletes it; the bank keeps it on the movement meanwhile. */
    @Test
    public void noteIsCreatedUpdatedAndDeleted() throws Exception {
        AppDriver app = openAttachments();
        InvestFlow.await(app, "valueEditText").type("valueEditText", "Cena con clientes");
        InvestFlow.done(app, "valueEditText");
        InvestFlow.await(app, "deleteNoteButton");
        assertEquals("Cena con clientes", movement().getJSONObject("note").getString("note"));

        app.find("mdl02Item").findViewById(R.id.imageView).performClick();
        app.type("valueEditText", "Cena con clientes de Valencia");
        InvestFlow.done(app, "valueEditText");
        InvestFlow.await(app, "[valueTextView] Cena con clientes de Valencia");
        assertEquals("Cena con clientes de Valencia", movement().getJSONObject("note").getString("note"));

        app.tap("deleteNoteButton");
        InvestFlow.tap(app, "S\u00ed");
        InvestFlow.await(app, "valueEditText");
        assertNull(movement().optJSONObject("note"));
    }

    /** AN-1 rule: an empty note is refused by the bank, and its message is shown. */
    @Test
    public void emptyNoteShowsTheBanksMessage() throws Exception {
        AppDriver app = openAttachments();
        InvestFlow.await(app, "valueEditText").type("valueEditText", "  ");
        InvestFlow.done(app, "valueEditText");
        InvestFlow.await(app, "Escriba el texto de la nota");
    }

    /** AN-1 and AN-2: attaches a picture from the gallery, views it, and deletes it. */
    @Test
    public void pictureIsAttachedViewedAndDeleted() throws Exception {
        AppDriver app = openAttachments();
        File picture = File.createTempFile("recibo", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);

        app.tap("addAttachmentButton");
        InvestFlow.result(app, 0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        InvestFlow.await(app, "imageView02");
        assertEquals(1, movement().getJSONArray("files").length());
        String name = movement().getJSONArray("files").getJSONObject(0).getString("name");

        app.tap(name);
        InvestFlow.await(app, "closeButton");
        assertTrue(app.current() instanceof ImageViewerActivity);
        app.tap("closeButton");

        InvestFlow.tap(app, "imageView02");
        InvestFlow.tap(app, "S\u00ed");
        InvestFlow.await(app, "addAttachmentButton");
        for (long end = System.currentTimeMillis() + 20000; movement().getJSONArray("files").length() > 0
                && System.currentTimeMillis() < end; ) {
            app.settle();
        }
        assertEquals(0, movement().getJSONArray("files").length());
        assertFalse(app.screen(), app.shows(name));
    }
}
