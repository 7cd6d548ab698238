/*
 * Shows the statement image of the selected movement and lets the user send the statement as a
 * PDF. onViewCreated loads the stored statement bytes for that movement, decodes them into a
 * bitmap and places a zoomable GestureImageView beneath the other children of frameLayout. Tapping
 * saveButton shows progress and invokes RetrieveDirectDebitStatementJsonOperation.
 * onNotificationPosted hides the progress and matches the reply, then through processResponse runs
 * the handler that writes the statement to a file and opens an email with the file attached. An
 * orientation detector is enabled while the fragment is resumed and the sliding menu is closed,
 * but its callbacks here do nothing.
 */
package com.rensatec.buzz.modules.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.OrientationDetector;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.utils.BankAccountMovementUtils;
import com.rensatec.buzz.modules.accounts.operations.RetrieveDirectDebitStatementJsonOperation;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;
import com.polites.android.GestureImageView;

import java.io.File;
import java.util.ArrayList;

public class AccountTransactionStatementFragment extends AccountsBaseProcessFragment<AccountDetailProcess> implements OrientationDetector.OrientationDetectorListener, View.OnClickListener {

	/**
	 * Used both as the log tag and as the value returned by getFragmentTag.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.accounts.AccountTransactionStatementFragment";

	private OrientationDetector orientationListener;

	@ViewById(R.id.frameLayout) private FrameLayout frameLayout;
	@ViewById(R.id.saveButton) private ImageButton saveButton;
	
	public static AccountTransactionStatementFragment newInstance(String processId) {
		return newInstance(AccountTransactionStatementFragment.class, processId);
	}

	@Override
	public void onCreate(Bundle parameters) {
		super.onCreate(parameters);
		// setupParameters ignores the bundle and only builds the detector, which needs the hosting
		// activity, so it is available by onResume.
		setupParameters(getArguments());
	}

	private void setupParameters(Bundle parameters) {
		orientationListener = new OrientationDetector(getActivity(), this);		
	}

	private void enableOrientationListener() {
		if (orientationListener != null) {
			orientationListener.enable();
		}
	}

	private void disableOrientationListener() {
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		enableOrientationListener();
	}

	@Override
	public void onPause() {
		disableOrientationListener();
		super.onPause();
	}

	@Override
	public void onSlidingMenuOpen() {
		super.onSlidingMenuOpen();
		// The detector is off while the sliding menu is open; onSlidingMenuClosed turns it back
		// on.
		disableOrientationListener();
	}
	
	@Override
	public void onSlidingMenuClosed() {
		super.onSlidingMenuClosed();
		enableOrientationListener();
	}
		
	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.statement);
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_transaction_statement;
	}
	
	

	@Override
	public void onViewCreated(View view, Bundle parameters) {
		super.onViewCreated(view, parameters);
		
		Bitmap bitmap = null;
		
		try 
		{
			AccountDetailProcess actualProcess = getProcess();
			if(actualProcess != null)
			{
				// Fetch the statement image to display.
				ArrayList<BankAccountMovement> sortedMovements = actualProcess.getSortedMovements();
				// sortedMovements.get throws if this index is outside the list, for example -1.
				// The catch below then logs the failure, no image is shown, and the save button is
				// still wired.
				int selectedIndex = actualProcess.getSelectedMovementIndex();
				BankAccountMovement movement = sortedMovements != null ? sortedMovements.get(selectedIndex) : null;
				
				// Load the stored statement contents that correspond to the movement.
				String movementId = movement != null ? movement.getId() : null;
				// A null movement id is passed through. A null result leaves bitmap null, so no
				// image view is added.
				byte [] imageContents = BankAccountMovementUtils.loadStatementContents(getActivity(), getSession(), movementId);
				if(imageContents != null)
				{
					bitmap = Tools.createBitmapBoundTo(imageContents, 1024);
				}
			}
			
		}
		catch (Throwable expt) 
		{
			Tools.logLine(TAG, "Bitmap creation failed");
			Tools.logThrowable(TAG, expt);
		}

		// If there is a bitmap, proceed to show it in a GestureImageView.
		if(bitmap != null)
		{
			try 
			{
				Context context = getActivity();
				// getActivity is null when the fragment is detached; the image is then skipped.
				if(context != null)
				{
					Drawable imageDrawable = new BitmapDrawable(context.getResources(), bitmap);
					GestureImageView gestureImage = new GestureImageView(context);
					
					gestureImage.setRecycle(true);
					gestureImage.setContentDescription(context.getString(R.string.content_description_default_image));
					gestureImage.setImageDrawable(imageDrawable);

					// Add the image view to the given container.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					// Index 0 puts the image under the children already in the layout, so views
					// declared there, such as the save button, are drawn on top.
					frameLayout.addView(gestureImage, 0, params);
				}
			} 
			catch (Throwable expt) 
			{
				Tools.logThrowable(TAG, expt);
			}
		}

		// Set after both try blocks, so saving works even when the image could not be built.
		saveButton.setOnClickListener(this);
	}
	
	/*
	 * Orientation changes listeners methods
	 */
	@Override
	public void onLandscapeDetection() {}
	@Override
	public void onPortraitDetection() {}
	
	/*
	 * Click listener
	 */
	@Override
	public void onClick(View view) {
		
		// Compares identity, so only the injected save button starts the download.
		if(view == this.saveButton){
			retrieveStatementPDF();
		}		
	}
	

	private void retrieveStatementPDF(){
		
	    AccountDetailProcess currentProcess = getProcess();
	    ToolBox currentToolBox = getToolBox();
	    // Without a process, toolbox or selected movement nothing happens, and no progress
	    // indicator is shown.
	    if(currentProcess != null && currentToolBox != null){
	    	BankAccountMovement movement = currentProcess.getSelectedMovement();
	    	if(movement != null)
	    	{
	    		String statementId = movement.getId();
			    // Make a request to retrieve the pdf statement.
			    showProgressIndicator();
			    // The format returned in the response is later turned into a MIME type for the
			    // stored file.
			    final String statementFormat = "pdf";
			    final String responseFormat = "base64";
			    
			    // Invoke the retrieve statement operation.
			    RetrieveDirectDebitStatementJsonOperation operation = new RetrieveDirectDebitStatementJsonOperation(currentToolBox, statementId, statementFormat, responseFormat);
			    invokeOperation(operation);
	    	}
	    }
	}

	@Override
	protected void onNotificationPosted(String notificationName, Object data) {
		
		// Hidden for every notification, including ones this fragment does not handle.
		hideProgressIndicator();
		
		if(RetrieveDirectDebitStatementJsonOperation.OPERATION_ID.equals(notificationName)){
			
			// Get the info of the parser.
			JSONParser responseParser = JSONParserResponse.getJSONParser(data);
			// instanceof is also false for a null parser, so unrelated or empty replies are
			// ignored.
			if(responseParser instanceof RetrieveDirectDebitStatementJsonOperation){
				
				// Free the pointer of the current operation and process the response.
				final RetrieveDirectDebitStatementJsonOperation response = (RetrieveDirectDebitStatementJsonOperation)responseParser;
				// Clears the current operation reference before handling the response.
				resetCurrentOperation(response);
				processResponse(response, new Runnable() {
									
					@Override
					public void run() {
						updateFromRetrieveReceiptStatementResponse(response);
					}
				});
			}
		}
	}
	
	/**
	 * Handles a {@link RetrieveDirectDebitStatementJsonOperation response}.
	 * @param response the given response.
	 */
	private void updateFromRetrieveReceiptStatementResponse(RetrieveDirectDebitStatementJsonOperation response){
		
		// Retrieve required info.
		Activity currentActivity = getActivity();
		AccountDetailProcess currentProcess = getProcess();
		if(currentProcess != null && response != null && currentActivity != null){
			
			// Extract needed data to save the receipt.
			BankAccountMovement currentMovement = currentProcess.getSelectedMovement();
			if(currentMovement != null){
				
				// Store the file.
				String movementName = currentMovement.getConceptDescription();
				String statementContents = response.getStatement();
				String statementExtension = response.getFormat();
				String statementMimeType = RetrieveDirectDebitStatementJsonOperation.getMimeType(statementExtension);
				File statementFile = BankAccountMovementUtils.storeStatementToFile(currentActivity, statementContents, movementName, statementMimeType);
				// If storing fails and null is returned, no email is opened.
				if(statementFile != null){
					
					// Attach the file to an email.
					Uri statementUri = Uri.fromFile(statementFile);				
					// Passes the send_email string and the file URI, with the other arguments
					// null.
					Tools.sendEmail(
									currentActivity, 
									getString(R.string.send_email), 
									null,
									null,
									null,
									statementUri);
				}
			}
		}
	}
}
