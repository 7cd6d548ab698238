/*
 * Represents a document by id, url and type, and turns incoming type strings into the DocumentType
 * enum through a static lookup table. Id and url can be replaced through setters, while the type
 * is fixed at construction.
 */
package com.rensatec.buzz.model;

import java.util.HashMap;

import javax.annotation.CheckForNull;

public class Document {
	
	/**
	 * Accepts both camelCase keys and spaced labels for two types; jointSummary has only its
	 * camelCase key.
	 */
	private static HashMap<String, DocumentType> DOCUMENT_TYPE_TO_DOCUMENT_TYPE_MAP = new HashMap<String, DocumentType>();
	static {
		DOCUMENT_TYPE_TO_DOCUMENT_TYPE_MAP.put("multichannelContract", DocumentType.MULTICHANNEL_CONTRACT);
		DOCUMENT_TYPE_TO_DOCUMENT_TYPE_MAP.put("serviceAppendix", DocumentType.SERVICE_APPENDIX);
		DOCUMENT_TYPE_TO_DOCUMENT_TYPE_MAP.put("jointSummary", DocumentType.JOINT_SUMMARY);
		DOCUMENT_TYPE_TO_DOCUMENT_TYPE_MAP.put("Multichannel contract", DocumentType.MULTICHANNEL_CONTRACT);
		DOCUMENT_TYPE_TO_DOCUMENT_TYPE_MAP.put("Service appendix", DocumentType.SERVICE_APPENDIX);
	}
	
	private String documentId;
	private String url;
	private DocumentType documentType;
	
	public Document(String documentId, String url, DocumentType documentType) {
		this.documentId = documentId;
		this.url = url;
		this.documentType = documentType;
	}

	public @CheckForNull String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public @CheckForNull String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public @CheckForNull DocumentType getDocumentType() {
		return documentType;
	}

	/**
	 * Exact, case-sensitive lookup in which unmapped strings and null give UNKOWN, never null.
	 * Example: Service appendix gives SERVICE_APPENDIX, while service appendix gives UNKOWN.
	 */
	public static DocumentType documentTypeForDocumentType(String documentType)
	{
		DocumentType result = DOCUMENT_TYPE_TO_DOCUMENT_TYPE_MAP.get(documentType);
		if (result == null) {
			result = DocumentType.UNKOWN;
		}
		return result;
	}
	
	public enum DocumentType {
		MULTICHANNEL_CONTRACT("multichannelContract"), 
		SERVICE_APPENDIX("serviceAppendix"), 
		JOINT_SUMMARY("jointSummary"),
		UNKOWN("unkown");

		/**
		 * Matches the camelCase map key for the three known types, so passing getRequestSend back
		 * through documentTypeForDocumentType returns the same constant. The value unkown is not a
		 * key but still resolves to UNKOWN through the fallback.
		 */
		private String requestSend;
		
		DocumentType(String requestSend) {
			this.requestSend = requestSend;
		}

		public String getRequestSend() {
			return requestSend;
		}
	}
}
