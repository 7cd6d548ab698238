package com.rensatec.buzz.modules.security.operations;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseXmlOperation;
import com.rensatec.buzz.model.SessionUser;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.XmlHttpOperation;
import com.cybenor.blocks.xhclient.parsing.DocumentDescription;
import com.cybenor.blocks.xhclient.parsing.Element;
import com.cybenor.blocks.xhclient.parsing.ElementDescription;

/**
 * <p>Operation that calls to WS to close the current session.</p>
 */
public class CloseSessionXmlOperation extends BaseXmlOperation {
	
	/** OperationID */
	public static String OPERATION_ID = "BBVA.Buzz.CloseSessionXmlOperation";
	
	/** XML Root element id */
	private static final String ROOT_NODE_ID = "BM2001";
	/** Document declaration */
	private static DocumentDescription RESPONSE_DECLARATION = new DocumentDescription(
				new ElementDescription[] {
					new ElementDescription(ROOT_NODE_ID, new ElementDescription[] {
							new ElementDescription("codRespuesta"),
							new ElementDescription("desRespuesta"),
						})
				}
		);

	/** host session id */
	private String idUser;
	/** client number */
	private boolean isOnDemandPlaceholderUnused;
}
