package com.teltatec.adapters.pftoken.util;

import com.teltatec.adapters.pftoken.core.PFTokenException;
import com.teltatec.adapters.pftoken.util.crypto.Encryptor;
import com.teltatec.adapters.pftoken.util.logging.Log;
import com.teltatec.adapters.pftoken.util.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Deflater;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <p>Class <code>PFTokenSerializer</code> is responsible for creating PFTOKEN.
 * It uses Encryptor instance in order to perfom encryption on created data.</p>
 * <p>It creates XML string containing all neccessary information. Then it performs
 * compression on it. After that it encrypts compressed data. At the end constructs
 * final PFTOKEN representation with give encoding (at this moment <code>BASE64</code>
 * is used).</p>
 *
 * @see com.teltatec.adapters.pftoken.util.crypto.Encryptor
 * @see	com.teltatec.adapters.pftoken.util.PFTokenValue
 */
public class PFTokenSerializer {
	/**
	 *	Logger used by this class.
	 */
	private Log log;
	/**
	 * Encryptor used by this class. 
	 */
	private Encryptor encryptor;
	/**
	 * XML generator used to generate string in XML format. 
	 */
	private XMLGenerator generator;

	/**
	 * Creates new instance of serializer with given encryptor.
	 *  
	 * @param encr	Encryptor used for encryption (can't be <code>null</code>)
	 */
	public PFTokenSerializer(Encryptor encr) {
		log = LogFactory.getLog(PFTokenSerializer.class);
		setEncryptor(encr);
		setGenerator(new XMLGenerator());
	}

	/**
	 * Furnishes the lightweight PFToken to its textual notification. <p>Generates XML. <p>Compresses
	 * XML. <p>Encrypts compressed XML. <p>Encodes encrypted XML.
	 *
	 * @param attributes Map containing all (or some) PFToken attributes.
	 * @param timestamp Date when token was created
	 * @param sessionID session ID, omitted when <code>null</code>
	 * @param logoutResult logout result, omitted when <code>null</code>
	 *
	 * @return The token representation.
	 * @throws PFTokenException when attributes can't be writen.
	 */
	public String writeAttributes(Map attributes, Date timestamp,
			String sessionID, Boolean logoutResult) throws PFTokenException {
		
		byte[] retVal;
		byte[] xmlData;

		try {
			xmlData = writeToXML(attributes, timestamp, sessionID, logoutResult);
		} catch (TransformerConfigurationException e) {
			String msg = "Can't create TransformerHandler to write XML";
			
			getLog().error(msg, e);
			throw new PFTokenException(msg, e);
		} catch (SAXException e) {
			String msg = "Can't generate PFToken";
			
			getLog().error(msg, e);
			throw new PFTokenException(msg, e);
		}

		// Compression runs before encryption because ciphertext does not compress. Reading
		// reverses this to decode, decrypt, inflate.
		xmlData = deflate(xmlData);

		retVal = getEncryptor().encrypt(xmlData, 0, xmlData.length);
		retVal = base64Encode(retVal);

		// Base64 output is pure ASCII, so turning the bytes into a String loses nothing.
		return PFTokenUtil.convertBytesToString(retVal);
	}

	private byte[] writeToXML(Map attributes, Date timestamp,
			String sessionID, Boolean logoutResult)
			throws TransformerConfigurationException, SAXException {
		return getGenerator().writeToXML(attributes, timestamp, sessionID, logoutResult);
	}

	private byte[] base64Encode(byte[] input) {
		return Base64.encodeBase64(input);
	}
	
	private byte[] deflate(byte[] input) {
		Deflater deflater = new Deflater();
		byte[] retVal;
		
		deflater.setInput(input);
		// Without finish() the deflater never writes the end of the stream, and the reader's
		// inflater would see truncated data.
		deflater.finish();

		{
			byte[] buf;
			ByteArrayOutputStream bos;
			int len;

			bos = new ByteArrayOutputStream();
			buf = new byte[1024];
			
			// Collects output in 1024-byte chunks until a call returns a partial chunk. For 1500
			// compressed bytes that is 1024 then 476. An exact multiple ends on a zero-length
			// call.
			do {
			    len = deflater.deflate(buf);
			    bos.write(buf, 0, len);
			} while (len == buf.length);

			// Frees the deflater's native memory once all output has been drained.
			deflater.end();
			retVal = bos.toByteArray();
		}
		
		return retVal;
	}

	/**
	 * Setter for Encryptor instance.
	 *
	 * @param encryptor The encryptor to set.
	 */
	protected void setEncryptor(Encryptor encryptor) {
		this.encryptor = encryptor;
	}

	/**
	 * Getter for Encryptor instance.
	 *
	 * @return The encryptor.
	 */
	protected Encryptor getEncryptor() {
		return encryptor;
	}

	/**
	 * Setter for Generator instance.
	 *
	 * @param generator XMLGenerator to set.
	 */
	protected void setGenerator(XMLGenerator generator) {
		this.generator = generator;
	}

	/**
	 * Getter for Generator instance.
	 *
	 * @return The generator.
	 */
	protected XMLGenerator getGenerator() {
		return generator;
	}

	protected Log getLog() {
		return log;
	}

	/**
	 * Internal class for generating PFToken attributes stored in XML.
	 *
	 */
	static class XMLGenerator {
		/**
		 * Declared on the transformer so the XML prolog and byte encoding agree with the UTF-8 the
		 * reader expects.
		 */
		private static final String DEFAULT_ENCODING = "UTF-8";
		private static final String CDATA_TYPE = "CDATA";
		private static final String EMPTY_STRING = "";
		static final String VALUE_ELEMENT = "value";
		static final String NAME_ELEMENT = "name";
		static final String ATTRIBUTE_ELEMENT = "attribute";
		static final String TIMESTAMP_ATTR = "timestamp";
		static final String SESSION_ID_ATTR = "sessionid";
		static final String LOGOUT_RESULT_ATTR = "logoutresult";
		/**
		 * These names are matched by PFTokenDeserializer. Renaming any of them breaks reading
		 * tokens written with the old names.
		 */
		static final String ROOT_NAME = "attributes";

		// For convert of SAX events to a transform
		private SAXTransformerFactory transformerFactory;

		/**
		 * Generates an XML stream using the PFToken attributes.
		 * The stream is in ByteArrayOutputStream.
		 *
		 * @param attributes Map containing all (or some) PFToken attributes.
		 * @param timestamp Date when token was created
		 * @param sessionID session ID, omitted when <code>null</code>
		 * @param logoutResult logout result, omitted when <code>null</code>
		 *
		 * @return	byte array containing generated XML.
		 * @throws	SAXException when an error occurs in SAX generation.
		 * @throws	TransformerConfigurationException when transformer can't be configured
		 *         	properly.
		 */
		byte[] writeToXML(Map attributes, Date timestamp,
				String sessionID, Boolean logoutResult)
				throws SAXException, TransformerConfigurationException {
			TransformerHandler handler;
			ByteArrayOutputStream bos;
			AttributesImpl atts;

			bos = new ByteArrayOutputStream(128);
			handler = getTransformerHandler(bos);
			handler.startDocument();

			// The timestamp is always written and must not be null. The sessionid and logoutresult
			// attributes appear only when their arguments are non-null.
			atts = new AttributesImpl();
			// First write the timestamp as an 'attribute' of the 'root' element:
			atts.addAttribute(EMPTY_STRING, TIMESTAMP_ATTR, TIMESTAMP_ATTR, CDATA_TYPE,
					DateUtil.convertToTimestamp(timestamp));
			// Create sessionID attribute
			if (sessionID != null)
				atts.addAttribute(EMPTY_STRING, SESSION_ID_ATTR, SESSION_ID_ATTR, CDATA_TYPE, sessionID);
			// Create the logoutResult attribute
			if (logoutResult != null)
				atts.addAttribute(EMPTY_STRING, LOGOUT_RESULT_ATTR, LOGOUT_RESULT_ATTR, CDATA_TYPE, logoutResult.toString());

			// Now writes the 'attribute' elements under 'root' container:
			startElement(ROOT_NAME, handler, atts);
			// Cleared so that attribute, name and value elements are written without the root's
			// XML attributes. The same object is reused for them.
			atts.clear();

			// Map iteration order sets element order. Keys and values must be non-null because
			// putData calls toString on them.
			for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry;

				startElement(ATTRIBUTE_ELEMENT, handler, atts);

				entry = (Map.Entry) i.next();
				putData(NAME_ELEMENT, entry.getKey(), handler, atts);
				putData(VALUE_ELEMENT, entry.getValue(), handler, atts);

				endElement(ATTRIBUTE_ELEMENT, handler);
			}

			endElement(ROOT_NAME, handler);

			handler.endDocument();

			return bos.toByteArray();
		}

		private void putData(String name, Object value,
				TransformerHandler handler, AttributesImpl atts) throws SAXException {
			char[] data;

			startElement(name, handler, atts);

			// Non-String values are written as their toString text and always read back as
			// Strings.
			data = value.toString().toCharArray();
			handler.characters(data, 0, data.length);

			endElement(name, handler);
		}

		private void startElement(String name,
				TransformerHandler handler, AttributesImpl atts) throws SAXException {
			handler.startElement(EMPTY_STRING, name, name, atts);
		}

		private void endElement(String name, TransformerHandler handler) throws SAXException {
			handler.endElement(EMPTY_STRING, name, name);
		}

		/**
		 * Obtains <code>TransformHandler</code> used to generate XML stream. Stream is
		 * connection with given <code>OutputStream</code>.
		 *
		 * @param output <code>OutputStream</code> used to connect with <code>TransformHandler</code>.
		 * @return <code>TransformHandler</code> used for writing XML stream.
		 *
		 * @throws	TransformerConfigurationException when creating instance of transform handler
		 * 			has failed.
		 *
		 * @see javax.xml.transform.sax.TransformerHandler
		 */
		private TransformerHandler getTransformerHandler(OutputStream output)
				throws TransformerConfigurationException {
			StreamResult sr;
			TransformerHandler handler;

			sr = new StreamResult(output);
			// A TransformerHandler writes a single document, so a new one is created per call.
			// Only the factory is cached.
			handler = getFactory().newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, DEFAULT_ENCODING);
			handler.setResult(sr);

			return handler;
		}

		private SAXTransformerFactory getFactory() throws TransformerFactoryConfigurationError {
			if (transformerFactory == null) {
				// The cast assumes the platform TransformerFactory also supports SAX, as the JDK
				// default does.
				transformerFactory = (SAXTransformerFactory) TransformerFactory.newInstance();
			}

			return transformerFactory;
		}
	}
}
