/*
 * Connects the attachment and note screens for a card movement to the server. Each invoke method
 * builds one card JSON operation from the product id, the movement id and its own arguments, then
 * hands it to invokeOperation. onNotificationPosted later receives the matching reply by operation
 * id and passes successful results to the base class process methods. Those methods write back
 * through this class's setters, so the file list and the note end up stored on the CardMovement
 * itself rather than on the process. Instances are created and started through newInstance, and
 * every accessor tolerates a null movement by returning null or false, or by doing nothing.
 */
package com.rensatec.buzz.modules.transaction_attachments_note.processes;

import android.app.Activity;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.model.AssociatedFile;
import com.rensatec.buzz.model.AssociatedFileList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.Note;
import com.rensatec.buzz.modules.cards.operations.CreateCardMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.cards.operations.CreateCardMovementNoteJsonOperation;
import com.rensatec.buzz.modules.cards.operations.DeleteCardMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.cards.operations.DeleteCardMovementNoteJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementAssociatedFilesJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementNoteJsonOperation;
import com.rensatec.buzz.modules.cards.operations.UpdateCardMovementNoteJsonOperation;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

/**
 * Clase para la gestión de procesos sobre los ficheros asociados, así como sobre la nota de un
 * movimiento de tarjeta.
 *
 */
public class CardAttachmentsNoteProcess extends AttachmentsNoteProcess {

    //*************************************************************//
    //**********************   ATRIBUTOS   **********************//
    //*************************************************************//

    /**
     * Movimiento actual.
     */
    private CardMovement movement;

    //*************************************************************//
    //*********************   CONSTRUCTORES   *********************//
    //*************************************************************//

    private CardAttachmentsNoteProcess(final Card card, final CardMovement movement) {
        // The card becomes the base class product, whose product id is sent as the account id in
        // every request built below.
        super(card);
        this.movement = movement;
    }

    /**
     * Same as the Card constructor but for an Lci; both reach the base class as a Product and are
     * only ever read through getProductId, so the rest of the class treats them the same way.
     */
    private CardAttachmentsNoteProcess(final Lci card, final CardMovement movement) {
        super(card);
        this.movement = movement;
    }

    /**
     * Método constructor para crear una instancia de esta clase.
     *
     * @param activity Actividad sobre la que se inicia el proceso.
     * @param movement Movimiento actual.
     * @return Instancia de esta clase.
     */
    public static CardAttachmentsNoteProcess newInstance(final Activity activity,
                                                         Card card, final CardMovement movement) {
        // Construction and start happen together, so a caller never holds an instance that has not
        // been started on the given activity.
        final CardAttachmentsNoteProcess process = new CardAttachmentsNoteProcess(card, movement);
        process.start(activity);
        return process;
    }

    /**
     * Lci overload of the factory, behaving exactly like the Card version.
     */
    public static CardAttachmentsNoteProcess newInstance(final Activity activity,
                                                         Lci card, final CardMovement movement) {
        final CardAttachmentsNoteProcess process = new CardAttachmentsNoteProcess(card, movement);
        process.start(activity);
        return process;
    }

    //*************************************************************//
    //***************   MÉTODOS AttachmentsNoteProcess  *************//
    //*************************************************************//

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        // Card movements always report the CARDS module, whichever of the two product types was
        // passed to the factory.
        return BaseFragment.ModuleIdentifier.CARDS;
    }

    //*************************************************************//
    //***************   MÉTODOS AttachmentsNoteProcess  *************//
    //******************   MÉTODOS INVOCACIÓN   *******************//
    //*************************************************************//

    @Override
    public CardMovement getMovement() {
        // Returns the same movement object given at creation; the setters below mutate it, so
        // anyone holding this reference sees every update made after a reply.
        return movement;
    }

    @Override
    public String getMovementId() {
        // A null movement yields a null id, which every invoke method passes on to its operation
        // unchanged.
        return movement != null ? movement.getId() : null;
    }

    @Override
    public AssociatedFileList getAssociatedFileList() {
        // The file list lives on the movement, not on the process, so the base class reads and
        // writes it through here; the value may be null, and the base class create handler
        // replaces a null list with a new one.
        return movement != null ? movement.getAssociatedFiles() : null;
    }

    @Override
    public void setAssociatedFileList(AssociatedFileList associatedFileList) {
        // Without a movement the list is silently dropped, so a later getAssociatedFileList still
        // returns null.
        if (movement != null) {
            movement.setAssociatedFiles(associatedFileList);
        }
    }

    @Override
    public Note getNote() {
        // Returns whatever note the movement currently holds; the update and delete requests read
        // their note id from it.
        return movement != null ? movement.getNote() : null;
    }

    @Override
    public void setNote(Note note) {
        // processDeleteMovementNoteJsonOperation calls this with null to clear the note after a
        // successful delete.
        if (movement != null) {
            movement.setNote(note);
        }
    }

    @Override
    public boolean hasNote() {
        // Delegates to the movement's own check and gives false when there is no movement.
        return movement != null && movement.hasNote();
    }

    @Override
    public void invokeCreateMovementAssociatedFileOperation(String fileName, String fileFormat,
                                                            Date modifiedDate, String fileContent, Double fileSize) {
        // If getToolBox returns null the call does nothing: no request is sent, so no notification
        // will follow and the movement stays unchanged.
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            // A null product sends a null account id rather than failing here; the same pattern
            // repeats in every invoke method.
            String accountId = product != null ? product.getProductId() : null;
            String movementId = getMovementId();
            // The file arguments are forwarded in the operation's own order, with fileSize last as
            // in this method's signature.
            CreateCardMovementAssociatedFileJsonOperation operation =
                    new CreateCardMovementAssociatedFileJsonOperation(toolBox, accountId, movementId, fileName, fileFormat, modifiedDate, fileContent, fileSize);
            // The reply arrives later in onNotificationPosted under
            // CreateCardMovementAssociatedFileJsonOperation.OPERATION_ID.
            invokeOperation(operation);
        }
    }

    @Override
    public void invokeRetrieveMovementAssociatedFilesOperation() {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            String accountId = product != null ? product.getProductId() : null;
            String movementId = getMovementId();
            RetrieveCardMovementAssociatedFilesJsonOperation operation =
                    new RetrieveCardMovementAssociatedFilesJsonOperation(toolBox, accountId, movementId, false);
            // A successful reply replaces the movement's whole file list with the one returned.
            invokeOperation(operation);
        }
    }

    @Override
    public void invokeRetrieveMovementAssociatedFileOperation(String fileId) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            String accountId = product != null ? product.getProductId() : null;
            String movementId = getMovementId();
            RetrieveCardMovementAssociatedFileJsonOperation operation =
                    new RetrieveCardMovementAssociatedFileJsonOperation(toolBox, accountId, movementId, fileId);
            // A successful reply fills the base class's single current file, content included;
            // fetching a different id overwrites that one record.
            invokeOperation(operation);
        }
    }

    @Override
    public void invokeDeleteMovementAssociatedFileOperation(String fileId) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            String accountId = product != null ? product.getProductId() : null;
            String movementId = getMovementId();
            DeleteCardMovementAssociatedFileJsonOperation operation =
                    new DeleteCardMovementAssociatedFileJsonOperation(toolBox, accountId, movementId, fileId);
            // On success the entry whose id comes back in the reply is removed from the loaded
            // list; nothing changes if no list was loaded.
            invokeOperation(operation);
        }
    }

    @Override
    public void invokeCreateMovementNoteOperation(String noteText) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            String accountId = product != null ? product.getProductId() : null;
            String movementId = getMovementId();
            CreateCardMovementNoteJsonOperation operation =
                    new CreateCardMovementNoteJsonOperation(toolBox, accountId, movementId, noteText);
            // The note returned by a successful reply is stored on the movement.
            invokeOperation(operation);
        }
    }

    @Override
    public void invokeRetrieveMovementNoteOperation() {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            String accountId = product != null ? product.getProductId() : null;
            String movementId = getMovementId();
            RetrieveCardMovementNoteJsonOperation operation =
                    new RetrieveCardMovementNoteJsonOperation(toolBox, accountId, movementId);
            // A successful reply stores the returned note on the movement, replacing any previous
            // one.
            invokeOperation(operation);
        }
    }

    @Override
    public void invokeUpdateMovementNoteOperation(String noteText) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            // The note id comes from the note currently on the movement, so a note must have been
            // retrieved or created first; otherwise a null id is sent.
            Note note = getNote();
            String accountId = product != null ? product.getProductId() : null;
            String movementId = getMovementId();
            String noteId = note != null ? note.getId() : null;
            UpdateCardMovementNoteJsonOperation operation =
                    new UpdateCardMovementNoteJsonOperation(toolBox, accountId, movementId, noteId, noteText);
            invokeOperation(operation);
        }
    }

    @Override
    public void invokeDeleteMovementNoteOperation() {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            // As with update, the id is read from the stored note, and with no note loaded a null
            // id is sent.
            Note note = getNote();
            String accountId = product != null ? product.getProductId() : null;
            String movementId = getMovementId();
            String noteId = note != null ? note.getId() : null;
            DeleteCardMovementNoteJsonOperation operation =
                    new DeleteCardMovementNoteJsonOperation(toolBox, accountId, movementId, noteId);
            invokeOperation(operation);
        }
    }

    //*************************************************************//
    //*************   MÉTODOS BaseLoggedProcess   *************//
    //*************************************************************//

    @Override
    protected void onNotificationPosted(final String notification, final Object data) {
        // Replies are matched by operation id; each branch then checks that the parsed object is
        // the expected operation type before casting, so a payload of another type is ignored
        // instead of raising a ClassCastException.
        if (CreateCardMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof CreateCardMovementAssociatedFileJsonOperation) {
                final CreateCardMovementAssociatedFileJsonOperation response = (CreateCardMovementAssociatedFileJsonOperation) parser;
                // Unsuccessful responses fall through every branch and leave the movement state
                // untouched.
                if (successfulResponse(response)) {
                    String fileId = response.getFileId();
                    String filename = response.getName();
                    Double fileSize = response.getSize();
                    String fileFormat = response.getFormat();
                    Date modifiedDate = response.getModifiedDate();
                    String fileContent = response.getContent();
                    // The base handler adds a content-less entry to the list, creating the list if
                    // it is null, and keeps the full content only in the single current file
                    // record.
                    processCreateMovementAssociatedFileJsonOperation(fileId, filename,
                            fileSize, fileFormat, modifiedDate, fileContent);
                }
            }
        } else if (RetrieveCardMovementAssociatedFilesJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof RetrieveCardMovementAssociatedFilesJsonOperation) {
                final RetrieveCardMovementAssociatedFilesJsonOperation response = (RetrieveCardMovementAssociatedFilesJsonOperation) parser;
                if (successfulResponse(response)) {
                    // The returned list replaces the stored one outright, even when it is null.
                    AssociatedFileList associatedFileList = response.getAssociatedFiles();
                    processRetrieveMovementAssociatedFilesJsonOperation(associatedFileList);
                }
            }
        } else if (RetrieveCardMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof RetrieveCardMovementAssociatedFileJsonOperation) {
                final RetrieveCardMovementAssociatedFileJsonOperation response = (RetrieveCardMovementAssociatedFileJsonOperation) parser;
                if (successfulResponse(response)) {
                    // The base handler ignores a null file, so an empty reply keeps the previously
                    // stored current file.
                    AssociatedFile associatedFile = response.getAssociatedFile();
                    processRetrieveMovementAssociatedFileJsonOperation(associatedFile);
                }
            }
        } else if (DeleteCardMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof DeleteCardMovementAssociatedFileJsonOperation) {
                final DeleteCardMovementAssociatedFileJsonOperation response = (DeleteCardMovementAssociatedFileJsonOperation) parser;
                if (successfulResponse(response)) {
                    // Removal uses the id carried by the response, not the one passed when the
                    // request was invoked.
                    String fileId = response.getFileId();
                    processDeleteMovementAssociatedFileJsonOperation(fileId);
                }
            }
        } else if (CreateCardMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof CreateCardMovementNoteJsonOperation) {
                final CreateCardMovementNoteJsonOperation response = (CreateCardMovementNoteJsonOperation) parser;
                if (successfulResponse(response)) {
                    // The created note, including its server id, is stored so later update and
                    // delete requests can reference it.
                    Note note = response.getNote();
                    processCreateMovementNoteJsonOperation(note);
                }
            }
        } else if (RetrieveCardMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof RetrieveCardMovementNoteJsonOperation) {
                final RetrieveCardMovementNoteJsonOperation response = (RetrieveCardMovementNoteJsonOperation) parser;
                if (successfulResponse(response)) {
                    Note note = response.getNote();
                    processRetrieveMovementNoteJsonOperation(note);
                }
            }
        } else if (UpdateCardMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof UpdateCardMovementNoteJsonOperation) {
                final UpdateCardMovementNoteJsonOperation response = (UpdateCardMovementNoteJsonOperation) parser;
                if (successfulResponse(response)) {
                    // The note from the reply replaces the stored note, so the text shown
                    // afterwards is the server's version.
                    Note note = response.getNote();
                    processUpdateMovementNoteJsonOperation(note);
                }
            }
        } else if (DeleteCardMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser parser = JSONParserResponse.getJSONParser(data);
            if (parser instanceof DeleteCardMovementNoteJsonOperation) {
                final DeleteCardMovementNoteJsonOperation response = (DeleteCardMovementNoteJsonOperation) parser;
                if (successfulResponse(response)) {
                    // The delete reply carries no note, so the stored note is simply cleared to
                    // null.
                    processDeleteMovementNoteJsonOperation();
                }
            }
        }
    }

}
