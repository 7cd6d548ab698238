package com.cybenor.blocks.xhclient.io;

import com.rensatec.buzz.commons.tools.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class HttpCachedEntity {
	private String eTag;
	private String eTagDigestAlgorithm;
	private String contentType;
	private byte[] content;
	private boolean isValid;
	
	public HttpCachedEntity(String eTag, String eTagDigestAlgorithm, String contentType, InputStream content) {
		this(eTag, eTagDigestAlgorithm, contentType, readContent(content));
	}
	
	private HttpCachedEntity(String eTag, String eTagDigestAlgorithm, String contentType, byte[] content) {
		this.eTag = eTag;
		this.eTagDigestAlgorithm = eTagDigestAlgorithm;
		this.contentType = contentType;
		this.content = content;
		// Validity is fixed here. Since deserialize also uses this constructor, the check is
		// repeated on every load from cache.
		isValid = checkIntegrity();
	}
	
	
	/**
	 * @return true if ETag and content are present and, when a digest algorithm is known,
	 * the ETag matches the quoted hex digest of the content
	 */
	private boolean checkIntegrity() {
		boolean result = false;
		// A missing ETag or missing content, including a failed stream read, makes the entity
		// invalid whatever the algorithm.
		if (eTag != null && content != null) {
			//-- check ETag integrity with its algorithm
			if (eTagDigestAlgorithm != null) {
				byte[] digest = getDigest(content, eTagDigestAlgorithm);
				String digestAsText = (digest!=null)?Tools.toHexString(digest):null;
				StringBuilder sb = new StringBuilder();
				sb.append("\"");
				if (digestAsText != null) {
					sb.append(digestAsText.trim().toLowerCase(Locale.getDefault()));
				}
				sb.append("\"");
				String calculatedETag = sb.toString();
				result = eTag.equalsIgnoreCase(calculatedETag);
			}
			else {
				//-- ETag digest algorithm unknown, consider valid entity
				result = true;
			}
		}
		return result;
	}


	public boolean isValid() {
		return isValid;
	}
	
	
	public String getETag() {
		return eTag;
	}
	
	public String getContentType() {
		return contentType;
	}

	public InputStream getContent() {
		// Each call returns a new stream over the same stored array.
		return new ByteArrayInputStream(content);
	}
	
	/**
	 * @brief Method to read and return all content from content input stream. The inputstream will be closed.
	 * @param content inputstream to read from until EOF.
	 * @return all data streamed by inputstream or null if argument is null or any error happened during read operation
	 */
	private static byte[] readContent(final InputStream content){
		// Read errors are swallowed and give null, which makes the entity invalid. The stream is
		// closed in every case.
		byte[] result = null;
		if (content != null) {
			try {
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				final byte buffer[] = new byte[1024];
				int length;					
				while ((length = content.read(buffer)) >= 0) {
					bos.write(buffer, 0, length);
				}
				try {
					bos.close();
				}
				catch (Exception e) {
				}
				result = bos.toByteArray();
			}
			catch (Throwable t) {
			}
			finally {
				if (content != null) {
					try {
						content.close();
					}
					catch(Throwable t) {					
					}
				}
			}
		}
		return result;
	}
	
	
    /**
     * @return a byte array representation of this entity
     */
    public byte[] serialize() {
    	byte[] result = null;
    	DataOutputStream output = null;  
    	try {
    		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
    		output = new DataOutputStream(byteOutput);
    		// The char count only marks presence, because writeUTF writes its own length. An empty
    		// string is written as 0 and reads back as null. Strings over 65535 encoded bytes make
    		// writeUTF throw, and serialize then returns null.
    		int size = (eTag!=null)?eTag.length():0;
    		output.writeInt(size);
    		if (size > 0) {
    			output.writeUTF(eTag);
    		}
    		size = (eTagDigestAlgorithm!=null)?eTagDigestAlgorithm.length():0;
    		output.writeInt(size);
    		if (size > 0) {
    			output.writeUTF(eTagDigestAlgorithm);
    		}
    		size = (contentType!=null)?contentType.length():0;
    		output.writeInt(size);
    		if (size > 0) {
    			output.writeUTF(contentType);
    		}
    		size = (content!=null)?content.length:0;
    		// Unlike the string fields, this is the real byte count, and deserialize uses it to
    		// size the array.
    		output.writeInt(size);
    		if (size > 0) {
    			output.write(content);
    		}
    		result = byteOutput.toByteArray();
    	}
    	catch (Throwable t) {
    	}
    	finally {
    		if (output!=null) {
    			try {
    				output.close();
    			}
    			catch (Throwable t) {    				
    			}
    		}
    	}
    	return result;
	}

    
    /**
     * @brief returns an HttpCachedEntity from the serialized data.
     * @param data data produced by serialize()
     * @return the deserialized entity or null if data is null, empty or malformed
     */
	public static HttpCachedEntity deserialize(byte[] data) {
		HttpCachedEntity result = null;
		DataInputStream input = null;  
		if (data != null) {
			try {
				ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
				input = new DataInputStream(byteInput);
				// Empty input returns null instead of an entity.
				if (input.available() > 0) {
					String eTag = null;
					String eTagDigestAlgorithm = null;
					String contentType = null;
					byte[] content = null;
					int size;
		    		//-- read at least ETag
					size = input.readInt();
					if (size > 0) {
						eTag = input.readUTF();
					}
					size = input.readInt();
					if (size > 0) {
						eTagDigestAlgorithm = input.readUTF();
					}
					size = input.readInt();
					if (size > 0) {
						contentType = input.readUTF();
					}
					size = input.readInt();
					if (size >= 0) {
						content = new byte[size];
						input.read(content);
					}
					//-- create new data
					result = new HttpCachedEntity(eTag, eTagDigestAlgorithm, contentType, content);
				}
			}
			catch (Throwable t) {
			}
			finally {
				if (input!=null) {
    				try {
    					input.close();
    				}
    				catch (Throwable t) {    				
    				}
				}
			}
		}
		return result;
	}


	/**
	 * @brief Returns the digest for the data with the given algorithm
	 * @param data data that will be used for calculating its digest with the digest algorithm specified
	 * @param digestAlgorithm algorithm that will be used for calculating data's digest
	 * @return data that is digest-processed as byte array or null if error occurred. 
	 */
	private static byte[] getDigest(byte[] data, String digestAlgorithm) {
		byte[] result = null;
		if (data != null && digestAlgorithm != null) {
			try {
				MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
				md.update(data);
				result = md.digest(); 				
			}
			catch (Throwable t) {
			}
		}
		return result;
	}


	
}
