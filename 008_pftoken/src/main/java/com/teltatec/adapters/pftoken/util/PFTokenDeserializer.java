package com.teltatec.adapters.pftoken.util;

import com.teltatec.adapters.pftoken.core.PFTokenException;
import com.teltatec.adapters.pftoken.util.crypto.Decryptor;
import com.teltatec.adapters.pftoken.util.logging.Log;
import com.teltatec.adapters.pftoken.util.logging.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Stack;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Class <code>PFTokenDeserializer</code> is responsible for parsing PFTOKEN.
 * It uses Decryptor instance in order to perform decryption of content.</p>
 * <p>After decryption it inflates content of PFTOKEN. PFTokenDeserializer then creates
 * SAX parser which parses element and it's nested elements. After that it wraps retrieved
 * data in PFTokenValue class.</p>
 * 
 * @see com.teltatec.adapters.pftoken.util.crypto.Decryptor
 * @see	com.teltatec.adapters.pftoken.util.PFTokenValue
 */
public class PFTokenDeserializer {
	/**
	 * Logger used by this class.
	 */
	private Log log;
	/**
	 * Decryptor used by this class.
	 */
	private Decryptor decryptor;
	/**
	 * XML reader used by this class.
	 */
	private XMLReader reader;
	
	/**
	 * Creates new instance of deserializer with given decryptor.
	 *  
	 * @param decr	Decryptor used for decryption (can't be <code>null</code>)
	 */
	public PFTokenDeserializer(Decryptor decr) {
		log = LogFactory.getLog(PFTokenDeserializer.class);
		setDecryptor(decr);
		setReader(new XMLReader());
	}

	/**
	 * Reads (de-furnishes) PFToken from its textual notification. <p>Decodes
	 * the String. <p>Decrypts the String. <p>Inflates (unzip) compressed
	 * data. <p>Parses uncompressed data.
	 *
	 * @param	token String containing PFToken.
	 * @return	<code>PFTokenValue</code> instance containing PFToken attributes.
	 * @throws	PFTokenException when attributes can't be read (don't have required
	 * 		    structure or there are reasons for which it canot be read).
	 */
	public PFTokenValue readAttributes(String token) throws PFTokenException {
		Decryptor decr = getDecryptor();
		byte[] encInput;
		byte[] xmlData;
		int xmlDataLength;
		
		// Undoes the serializer's steps in reverse order: Base64-decode, then decrypt, then
		// inflate. A change to either pipeline must be mirrored in the other.
		encInput = decr.decrypt(
				base64Decode(PFTokenUtil.convertStringToBytes(token)));
		xmlData = inflate(encInput);
		xmlDataLength = xmlData.length;

		try {
			// Only XML parsing and parser setup failures are wrapped here. Decryption and
			// inflation failures surface from their own calls above.
			return readFromXML(xmlData, xmlDataLength);
		} catch (SAXException e) {
			String msg = "Can't read attributes. Wrong format of PFToken";
			
			getLog().error(msg, e);
			throw new PFTokenException(msg, e);
		} catch (ParserConfigurationException e) {
			String msg = "Can't obtain XML parser";
			
			getLog().error(msg, e);
			throw new PFTokenException(msg, e);
		}
	}

	private byte[] base64Decode(byte[] data) {
		return Base64.decodeBase64(data);
	}
	
	/**
	 * Uncompresses the bytestream using the Java Inflater class.
	 *
	 * @param	input byte array which will be uncompressed.
	 * @return	byte array containing uncompressed data.
	 * @throws	PFTokenException when unknown compression method has been encountered
	 * 		    or data can't be parsed.
	 */
	private byte[] inflate(byte[] input) throws PFTokenException {
		Inflater infl = new Inflater();
		byte[] retVal;

		// The whole decrypted buffer is one zlib stream. Trailing garbage or a truncated stream
		// shows up as DataFormatException or as short output.
		infl.setInput(input);

		{
			byte[] buf;
			ByteArrayOutputStream bos;
			int len;

			bos = new ByteArrayOutputStream();
			buf = new byte[1024];
			
			try {
				// Reads in 1024-byte chunks until a call returns less than a full chunk. For 2500
				// bytes that is 1024, 1024 and 452. For exactly 2048 bytes a third call returns 0
				// and ends the loop.
				do {
					len = infl.inflate(buf);
					bos.write(buf, 0, len);
				} while (len == buf.length);

				retVal = bos.toByteArray();
			} catch (DataFormatException e) {
				String msg = "Wrong format of PFToken. Unknown compression method.";
				
				getLog().error(msg, e);
				throw new PFTokenException(msg, e);
			} finally {
				// Releases the inflater's native memory even when decompression fails.
				infl.end();
			}
		}

		return retVal;
	}

	private PFTokenValue readFromXML(byte[] xmlData, int length)
			throws SAXException, ParserConfigurationException {
		return getReader().readXML(xmlData, length);
	}
	
	/**
	 * Setter for Decryptor instance.
	 *
	 * @param  decryptor The decryptor to set.
	 */
	private void setDecryptor(Decryptor decryptor) {
		this.decryptor = decryptor;
	}

	/**
	 * Getter for Decryptor instance.
	 *
	 * @return The decryptor.
	 */
	private Decryptor getDecryptor() {
		return decryptor;
	}
	
	/**
	 * Internal class for reading PFToken attributes stored in XML.
	 *
	 */
	private class XMLReader {
		/**
	     * Factory of SAX parsers used to parse XML stream
	     */
	    private SAXParserFactory parserFactory;

	    /**
	     * A fresh handler per call, so no name, value or token state carries over from an earlier
	     * token.
	     */
	    PFTokenValue readXML(byte[] data, int length) throws SAXException, ParserConfigurationException {
	        SAXParserFactory factory = getFactory();
	        MyContentHandler handler = new MyContentHandler();
	        InputSource source;

	        try {
	            source = new InputSource(new ByteArrayInputStream(data, 0, length));
	            factory.newSAXParser().parse(source, handler);
	        } catch (IOException e) {
	            // A ByteArrayInputStream performs no real I/O, so an IOException is treated as
	            // unreachable.
	            PFTokenUtil.impossibleException(e, getClass());
	        }

	        // Null if the document had no root element with the expected name.
	        return handler.getTokenValue();
	    }

	    private SAXParserFactory getFactory() throws FactoryConfigurationError {
	        // Created once and reused for every token this deserializer reads.
	        if (parserFactory == null) {
	            parserFactory = SAXParserFactory.newInstance();
	            try {
	                // Token XML never carries a DTD; refusing one blocks external entities
	                parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	            } catch (ParserConfigurationException | SAXException e) {
	                // Parser doesn't support the feature; keep its defaults
	            }
	        }

	        return parserFactory;
	    }
	}

	/**
	 * Content handler used to read the XML data.
	 */
	private class MyContentHandler extends DefaultHandler {
		/**
	     * Stack with element on it.
	     */
	    private Stack stack;
	    /**
	     * String representing name of the last read attribute.
	     */
	    private String curName;
	    /**
	     * String representing value of the last read attribute.
	     */
	    private String curValue;
	    /**
	     * String buffer used to collect character data.
	     */
	    private StringBuffer characterData;
	    /**
	     * Data read until now.
	     */
	    private PFTokenValue tokenValue;

	    public MyContentHandler() {
	        setStack(new Stack());
	        setCharacterData(new StringBuffer());
	    }

	    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
	        // Every element is pushed so that endElement knows which element just closed. The text
	        // buffer is cleared so it holds only text read since the latest start tag.
	        getStack().push(qName);
	        getCharacterData().setLength(0);

	        if (qName.equals(PFTokenSerializer.XMLGenerator.ROOT_NAME)) {
	            Date timestamp;
	            String sessionID;
	            Boolean logoutResult;
	            String date;
	            String result;

	            timestamp = null;
	            sessionID = null;
	            logoutResult = null;
	            date = attrs.getValue(PFTokenSerializer.XMLGenerator.TIMESTAMP_ATTR);
	            sessionID = attrs.getValue(PFTokenSerializer.XMLGenerator.SESSION_ID_ATTR);
	            result = attrs.getValue(PFTokenSerializer.XMLGenerator.LOGOUT_RESULT_ATTR);
	            // A missing logoutresult stays null instead of becoming false. Any text other than
	            // "true" (ignoring case) becomes false.
	            logoutResult = result == null ? null : new Boolean(result);
	            // Unparseable timestamp text yields null here, so the token can carry a null
	            // timestamp.
	            timestamp = DateUtil.convertToDate(date);
	            setTokenValue(new PFTokenValue(timestamp, sessionID, logoutResult));
	        }
	    }

	    public void characters(char[] chars, int start, int length) throws SAXException {
	        getCharacterData().append(chars, start, length);
	    }

	    public void endElement(String uri, String localName, String qName) throws SAXException {
	        Object popped;

	        popped = getStack().pop();

	        // Name and value are held until their enclosing attribute element closes. They are
	        // never reset, so an attribute missing one of them reuses the previous pair's text.
	        if (popped.equals(PFTokenSerializer.XMLGenerator.NAME_ELEMENT)) {
	            setCurName(getCharacterData().toString());
	        } else if (popped.equals(PFTokenSerializer.XMLGenerator.VALUE_ELEMENT)) {
	            setCurValue(getCharacterData().toString());
	        }

	        if (popped.equals(PFTokenSerializer.XMLGenerator.ATTRIBUTE_ELEMENT)) {
	            // Depends on the root element having already created tokenValue.
	            getTokenValue().addAttribute(getCurName(), getCurValue());
	        }
	    }

	    private void setStack(Stack stack) {
	        this.stack = stack;
	    }

	    private Stack getStack() {
	        return stack;
	    }

	    private void setCurName(String curName) {
	        this.curName = curName;
	    }

	    private String getCurName() {
	        return curName;
	    }

	    private void setCurValue(String curValue) {
	        this.curValue = curValue;
	    }

	    private String getCurValue() {
	        return curValue;
	    }

	    private void setCharacterData(StringBuffer characterData) {
	        this.characterData = characterData;
	    }

	    private StringBuffer getCharacterData() {
	        return characterData;
	    }

	    private void setTokenValue(PFTokenValue tokenValue) {
	        this.tokenValue = tokenValue;
	    }

	    PFTokenValue getTokenValue() {
	        return tokenValue;
	    }
	    
	}

	/**
	 * Setter for Reader instance.
	 *
	 * @param  reader The reader to set.
	 */
	private void setReader(XMLReader reader) {
		this.reader = reader;
	}

	/**
	 * Getter for Reader instance.
	 *
	 * @return The reader.
	 */
	private XMLReader getReader() {
		return reader;
	}

	private Log getLog() {
		return log;
	}
}
