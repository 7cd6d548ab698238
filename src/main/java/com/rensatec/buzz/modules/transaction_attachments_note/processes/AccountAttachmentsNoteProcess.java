/*
 * Attachment and note handling for one bank account movement, built on AttachmentsNoteProcess.
 * Files and the note are stored on the BankAccountMovement itself. There are account JSON
 * operations to create, list, fetch and delete attached files, and to create, fetch, update and
 * delete the movement's note. Each invoke method builds its operation from the product id and the
 * movement id, then calls invokeOperation, and does nothing when there is no toolbox.
 * onNotificationPosted matches the notification to an operation id, checks the parsed response
 * type and success flag, and passes the extracted values to the matching process handler.
 */
package com.rensatec.buzz.modules.transaction_attachments_note.processes;

import android.app.Activity;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.model.AssociatedFile;
import com.rensatec.buzz.model.AssociatedFileList;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.Note;
import com.rensatec.buzz.modules.accounts.operations.CreateAccountMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.CreateAccountMovementNoteJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.DeleteAccountMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.DeleteAccountMovementNoteJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementAssociatedFileJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementAssociatedFilesJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementNoteJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.UpdateAccountMovementNoteJsonOperation;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

public class AccountAttachmentsNoteProcess extends AttachmentsNoteProcess {
	/**
	 * May be null. Then the getters return null or false, the setters do nothing, and operations
	 * are built with a null movement id.
	 */
	private BankAccountMovement movement;

	private AccountAttachmentsNoteProcess(BankAccount product, BankAccountMovement movement) {
		// The account becomes the inherited product field, which every invoke method reads for its
		// product id.
		super(product);

		this.movement = movement;
	}

	public static AccountAttachmentsNoteProcess newInstance(Activity act, BankAccount product, BankAccountMovement movement) {
		AccountAttachmentsNoteProcess process = new AccountAttachmentsNoteProcess(product, movement);
		// Started without the removePreviousInstances choice that some other processes take.
		process.start(act);

		return process;
	}

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		// Marks this process as part of the accounts module.
		return BaseFragment.ModuleIdentifier.ACCOUNTS;
	}

	@Override
	public BankAccountMovement getMovement() {
		return movement;
	}

	@Override
	public String getMovementId() {
		return (movement != null) ? movement.getId() : null;
	}

	@Override
	public AssociatedFileList getAssociatedFileList() {
		// The file list lives on the movement, so it is shared with any other code holding the
		// same movement object.
		return (movement != null) ? movement.getAssociatedFiles() : null;
	}

	@Override
	public void setAssociatedFileList(AssociatedFileList associatedFileList) {
		// Quietly ignored when there is no movement.
		if (movement != null) {
			movement.setAssociatedFiles(associatedFileList);
		}
	}

	@Override
	public Note getNote() {
		return (movement != null) ? movement.getNote() : null;
	}

	@Override
	public void setNote(Note note) {
		if (movement != null) {
			movement.setNote(note);
		}
	}

	@Override
	public boolean hasNote() {
		// False when there is no movement, without asking the movement anything.
		return (movement != null) && movement.hasNote();
	}

	@Override
	public void invokeCreateMovementAssociatedFileOperation(String fileName, String fileFormat, Date lastModifiedTime,
			String encodedData, Double fileSize) {
		// Invokes a CreateAccountMovementAssociatedFileJsonOperation
		ToolBox toolbox = getToolBox();

		if (toolbox != null) {
			// A null product gives a null product id. The operation is still built and invoked
			// with it.
			String productId = (product != null) ? product.getProductId() : null;
			String movementId = getMovementId();

			CreateAccountMovementAssociatedFileJsonOperation crateFileOperation;
			crateFileOperation = new CreateAccountMovementAssociatedFileJsonOperation(toolbox,
					productId,
					movementId,
					fileName,
					fileFormat,
					lastModifiedTime,
					encodedData,
					fileSize);

			// Only queues the request. The created file reaches the movement later through
			// onNotificationPosted.
			invokeOperation(crateFileOperation);
		}
	}

	@Override
	public void invokeRetrieveMovementAssociatedFilesOperation() {
		// Invokes a RetrieveAccountMovementAssociatedFilesJsonOperation
		ToolBox toolbox = getToolBox();

		if (toolbox != null) {
			String productId = (product != null) ? product.getProductId() : null;
			String movementId = getMovementId();

			RetrieveAccountMovementAssociatedFilesJsonOperation retrieveFilesOperation;
			// Lists the movement's files. The reply replaces the list through
			// processRetrieveMovementAssociatedFilesJsonOperation.
			retrieveFilesOperation = new RetrieveAccountMovementAssociatedFilesJsonOperation(toolbox,
					productId,
					movementId,
					false);

			invokeOperation(retrieveFilesOperation);
		}
	}

	@Override
	public void invokeRetrieveMovementAssociatedFileOperation(String fileId) {
		// Invokes a RetrieveAccountMovementAssociatedFileJsonOperation
		ToolBox toolbox = getToolBox();

		if (toolbox != null) {
			String productId = (product != null) ? product.getProductId() : null;
			String movementId = getMovementId();

			RetrieveAccountMovementAssociatedFileJsonOperation retrieveFileOperation;
			// Fetches one file by fileId. The caller supplies the id, usually from the list
			// already loaded.
			retrieveFileOperation = new RetrieveAccountMovementAssociatedFileJsonOperation(toolbox,
					productId,
					movementId,
					fileId);

			invokeOperation(retrieveFileOperation);
		}
	}

	@Override
	public void invokeDeleteMovementAssociatedFileOperation(String fileId) {
		// Invokes a DeleteAccountMovementAssociatedFileJsonOperation
		ToolBox toolbox = getToolBox();

		if (toolbox != null) {
			String productId = (product != null) ? product.getProductId() : null;
			String movementId = getMovementId();

			DeleteAccountMovementAssociatedFileJsonOperation deleteFileOperation;
			// Deletion takes effect locally only after the success response echoes back the file
			// id.
			deleteFileOperation = new DeleteAccountMovementAssociatedFileJsonOperation(toolbox,
					productId,
					movementId,
					fileId);

			invokeOperation(deleteFileOperation);
		}
	}

	@Override
	public void invokeCreateMovementNoteOperation(String noteText) {
		// Invokes a CreateAccountMovementNoteJsonOperation
		ToolBox toolbox = getToolBox();

		if (toolbox != null) {
			String productId = (product != null) ? product.getProductId() : null;
			String movementId = getMovementId();

			CreateAccountMovementNoteJsonOperation createNoteOperation;
			// The created note is stored once the success response arrives, not here.
			createNoteOperation = new CreateAccountMovementNoteJsonOperation(toolbox,
					productId,
					movementId,
					noteText);

			invokeOperation(createNoteOperation);
		}
	}

	@Override
	public void invokeRetrieveMovementNoteOperation() {
		// Invokes a RetrieveAccountMovementNoteJsonOperation
		ToolBox toolbox = getToolBox();

		if (toolbox != null) {
			String productId = (product != null) ? product.getProductId() : null;
			String movementId = getMovementId();

			RetrieveAccountMovementNoteJsonOperation retrieveNoteOperation;
			// Needs only the product and movement ids, because a movement holds at most the one
			// note that getNote returns.
			retrieveNoteOperation = new RetrieveAccountMovementNoteJsonOperation(toolbox,
					productId,
					movementId);

			invokeOperation(retrieveNoteOperation);
		}
	}

	@Override
	public void invokeUpdateMovementNoteOperation(String noteText) {
		// Invokes an UpdateAccountMovementNoteJsonOperation
		ToolBox toolbox = getToolBox();

		if (toolbox != null) {
			// The note id comes from the note already stored on the movement, so it is null when
			// no note has been loaded or created yet.
			Note note = getNote();

			String productId = (product != null) ? product.getProductId() : null;
			String movementId = getMovementId();
			String noteId = (note != null) ? note.getId() : null;

			UpdateAccountMovementNoteJsonOperation updateNoteOperation;
			updateNoteOperation = new UpdateAccountMovementNoteJsonOperation(toolbox,
					productId,
					movementId,
					noteId,
					noteText);

			invokeOperation(updateNoteOperation);
		}
	}

	@Override
	public void invokeDeleteMovementNoteOperation() {
		ToolBox toolbox = getToolBox();

		if (toolbox != null) {
			// The note id is taken from the stored note in the same way as for updates, and is
			// null when none is held.
			Note note = getNote();

			String productId = (product != null) ? product.getProductId() : null;
			String movementId = getMovementId();
			String noteId = (note != null) ? note.getId() : null;

			DeleteAccountMovementNoteJsonOperation deleteNoteOperation;
			deleteNoteOperation = new DeleteAccountMovementNoteJsonOperation(toolbox,
					productId,
					movementId,
					noteId);

			invokeOperation(deleteNoteOperation);
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// Each branch compares the notification with one operation id and casts the parsed
		// response only after an instanceof check. Responses that fail the check or are not
		// successful change nothing here.
		if (CreateAccountMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof CreateAccountMovementAssociatedFileJsonOperation) {
				CreateAccountMovementAssociatedFileJsonOperation response;
				response = (CreateAccountMovementAssociatedFileJsonOperation) document;
				if (successfulResponse(response)) {
					// The file fields come from the create response, not from the values that were
					// sent, so the stored file matches what the service returned.
					String fileId = response.getFileId();
					String name = response.getName();
					Double size = response.getSize();
					String format = response.getFormat();
					Date modifiedDate = response.getModifiedDate();
					String content = response.getContent();
					processCreateMovementAssociatedFileJsonOperation(fileId, name, size, format, modifiedDate, content);
				}
			}
		}
		else if (RetrieveAccountMovementAssociatedFilesJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveAccountMovementAssociatedFilesJsonOperation) {
				RetrieveAccountMovementAssociatedFilesJsonOperation response;
				response = (RetrieveAccountMovementAssociatedFilesJsonOperation) document;
				if (successfulResponse(response)) {
					AssociatedFileList associatedFileList = response.getAssociatedFiles();
					// The whole list from the response is passed on, even if it is null or empty.
					processRetrieveMovementAssociatedFilesJsonOperation(associatedFileList);
				}
			}
		}
		else if (RetrieveAccountMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveAccountMovementAssociatedFileJsonOperation) {
				RetrieveAccountMovementAssociatedFileJsonOperation response;
				response = (RetrieveAccountMovementAssociatedFileJsonOperation) document;
				if (successfulResponse(response)) {
					AssociatedFile associatedFile = response.getAssociatedFile();
					// A single file arrives with its own data. The parent's handler decides how it
					// merges with the stored list.
					processRetrieveMovementAssociatedFileJsonOperation(associatedFile);
				}
			}
		}
		else if (DeleteAccountMovementAssociatedFileJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof DeleteAccountMovementAssociatedFileJsonOperation) {
				DeleteAccountMovementAssociatedFileJsonOperation response;
				response = (DeleteAccountMovementAssociatedFileJsonOperation) document;
				if (successfulResponse(response)) {
					// The file to remove is named by the id in the response, not by the id that
					// was passed to the delete call.
					String fileId = response.getFileId();
					processDeleteMovementAssociatedFileJsonOperation(fileId);
				}
			}
		}
		else if (CreateAccountMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof CreateAccountMovementNoteJsonOperation) {
				CreateAccountMovementNoteJsonOperation response;
				response = (CreateAccountMovementNoteJsonOperation) document;
				if (successfulResponse(response)) {
					Note note = response.getNote();
					// The note returned by the service carries the id that later update and delete
					// calls read through getNote.
					processCreateMovementNoteJsonOperation(note);
				}
			}
		}
		else if (RetrieveAccountMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveAccountMovementNoteJsonOperation) {
				RetrieveAccountMovementNoteJsonOperation response;
				response = (RetrieveAccountMovementNoteJsonOperation) document;
				if (successfulResponse(response)) {
					Note note = response.getNote();
					// The fetched note, which may be null, goes to the parent handler for storing.
					processRetrieveMovementNoteJsonOperation(note);
				}
			}
		}
		else if (UpdateAccountMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof UpdateAccountMovementNoteJsonOperation) {
				UpdateAccountMovementNoteJsonOperation response;
				response = (UpdateAccountMovementNoteJsonOperation) document;
				if (successfulResponse(response)) {
					Note note = response.getNote();
					// The updated note from the response is passed on in place of the local text.
					processUpdateMovementNoteJsonOperation(note);
				}
			}
		}
		else if (DeleteAccountMovementNoteJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof DeleteAccountMovementNoteJsonOperation) {
				DeleteAccountMovementNoteJsonOperation response;
				response = (DeleteAccountMovementNoteJsonOperation) document;
				if (successfulResponse(response)) {
					// The delete response is used only for its success. The handler receives no
					// data.
					processDeleteMovementNoteJsonOperation();
				}
			}
		}
	}
}
