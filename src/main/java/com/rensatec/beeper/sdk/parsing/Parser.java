/*
 * Reads a response body from a Reader or InputStream and routes it by the handler's type. XML
 * handlers receive SAX events, JSON handlers receive the parsed top-level object, and string
 * handlers receive the whole text. JSON and string input is first read fully into one string by
 * stringForReader, which relies on the bounded readLine. Setup and parse failures surface as
 * ParsingException, while read failures pass through as IOException.
 */
package com.rensatec.beeper.sdk.parsing;

import com.rensatec.beeper.sdk.parsing.json.JSONBaseHandler;
import com.rensatec.beeper.sdk.parsing.xml.XMLBaseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Parser {
		
	/**
	 * Built once per Parser and shared by every parseXML call on this instance; each call rebinds
	 * the content handler before parsing.
	 */
	private XMLReader xmlReader;
	
	public Parser () throws ParsingException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();
			xmlReader = parser.getXMLReader();
		} catch (Exception e) {
			// Configuration errors are wrapped, so constructing a Parser can itself fail with
			// ParsingException.
			throw new ParsingException(e);
		}
	}
	
	public void parse(Reader input, BaseHandler handler) throws ParsingException, IOException {
		if (handler instanceof XMLBaseHandler) {
			parseXML(new InputSource(input), (XMLBaseHandler) handler);
		} else if (handler instanceof JSONBaseHandler) {
			parseJSON(stringForReader(input), (JSONBaseHandler) handler);
		}else if (handler instanceof StringBaseHandler) {
			((StringBaseHandler) handler).wrap(stringForReader(input));
		} else {
			// A handler of no known subtype is rejected before any input is read.
			throw new ParsingException("Unknown format");
		}
	}
	
	public void parse(InputStream input, BaseHandler handler) throws ParsingException, IOException {
		if (handler instanceof XMLBaseHandler) {
			// The stream reaches SAX as bytes, so the XML parser picks the encoding; the other
			// branches decode through InputStreamReader with the platform default charset.
			parseXML(new InputSource(input), (XMLBaseHandler) handler);
		} else if (handler instanceof JSONBaseHandler) {
			parseJSON(stringForReader(new InputStreamReader(input)), (JSONBaseHandler) handler);
		}else if (handler instanceof StringBaseHandler) {
			((StringBaseHandler) handler).wrap(stringForReader(new InputStreamReader(input)));			
		} else {
			throw new ParsingException("Unknown format");
		}
	}	
	
	private void parseXML(InputSource inputSource, XMLBaseHandler handler) throws ParsingException {
		xmlReader.setContentHandler(handler);
		try {
			xmlReader.parse(inputSource);
		}catch (Exception e) {
			throw new ParsingException(e);
		}
	}
	
	private void parseJSON(String jsonString, JSONBaseHandler handler) throws ParsingException {
		try {
			if (jsonString != null) {
				if (jsonString.trim().length() > 0) {
					JSONTokener tokener = new JSONTokener(jsonString);
					Object jObj = tokener.nextValue();
					// Null or blank text never reaches this point, and a top-level array or other
					// non-object value is skipped silently; in both cases the handler is left
					// unpopulated without an error.
					if (jObj instanceof JSONObject) {					
						handler.populate(jObj);
					}
				}			
			}
		}catch (JSONException e) {
			throw new ParsingException(e);
		}
	}
	
	/**
	 * Reads until readLine returns null and rejoins the lines with "\n". A line longer than
	 * maxLine chars is read in pieces that are joined back without a break.
	 */
	private String stringForReader(Reader inputReader) throws IOException {
		BufferedReader reader = new BufferedReader(inputReader);
		StringBuilder sb = new StringBuilder();
		int maxLine = 20000;
		boolean firstLine  = true;
		boolean splitLine = false;
		String line = null;
		while ((line = readLine(reader, maxLine)) != null) {
			if (firstLine) {
				firstLine = false;
			} else if (!splitLine) {
				sb.append("\n");
			}
			sb.append(line);
			// For example, a 45000-char line arrives as pieces of 20000, 20000 and 5000 chars and
			// is glued back into one. A line of exactly 20000 chars followed by a newline produces
			// an empty next piece, which adds nothing, so the following line still starts after
			// one newline.
			splitLine = line.length() == maxLine;
		}
		return sb.toString();
	}
	
	/**
	 * Reads up to len chars, stopping at '\n' or end of input. The newline is consumed but not
	 * returned. Returns null only at end of input with nothing read; an empty line yields "".
	 */
	public String readLine(Reader inputReader, int len) throws IOException {
		int currentChar = 0;
		int currentPos = 0;
		String line = null;
		final char[] data=new char[len];
		final char newLine = '\n';

		currentChar = inputReader.read();
		while ((currentChar != -1) && (currentChar != newLine) && (currentPos < len)) {
			data[currentPos] = (char) currentChar;
			currentPos++;
			// Once len chars are stored, no further read is made, so a newline right after them
			// stays in the reader for the next call.
			currentChar = (currentPos < len) ? inputReader.read() : -1;
		}
		// end of input with nothing read yields null
		if(currentPos == 0 && currentChar == -1){
			line=null;
		} else {
			line=new String(data,0,currentPos);	
		}
		return line;
	}
}
