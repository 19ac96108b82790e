package ar.com.seldato.pelmerix.xml;

import java.io.Reader;
import java.io.StringReader;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * A generic class to handle the XML parsing.
 * It receives a "parseable" object (an object with public
 * members easily accessible throw reflections) and an XML
 * description to convert from the XML to the object, using
 * Simple Framework.
 * If the process completes successfully, you can obtain
 * the populated object by calling {@link #getParsedObject()}.
 *
 * @param <T> The type of the object to be parsed.
 */

public class XMLParser<T extends Parseable> {
	private T parsedObject;
	private T parsingObject;
	
	public XMLParser(T parseableObject) {
		parsingObject = parseableObject;
		parsedObject = null;
	}
	
	/**
	 * Parses the XML data into the internal parseableObject.
	 * While parsing, if a problem arises an exception will
	 * be thrown.
	 * @param xmlData The data for build the object from XML.
	 * @throws XMLParserException If an error occurs while trying
	 * to parse the data.
	 */
	public void parse(String xmlData) 
			throws XMLParserException {
		Serializer serializer = new Persister();
		Reader reader = new StringReader( xmlData );
		
		try {
		   // strict=false lets the XML carry elements and attributes that the class does not map.
		   // The data is read into parsingObject itself rather than into a new instance.
		   parsedObject = serializer.read(parsingObject, reader, false);
		} catch (Exception e) {
		   // parsedObject is only assigned on success. After a failure, it keeps the value from
		   // any earlier successful parse.
		   throw new XMLParserException(e);
		}     
	}
	
	/**
	 * Returns the object populated by a successful call
	 * to {@link #parse(String)}.
	 * @return The object successfully parsed from the XML,
	 * or null if the {@link #parse(String)} method didn't
	 * complete successfully.
	 */
	public T getParsedObject() {
		return parsedObject;
	}
	
	/**
	 * Sets the parseable object.
	 * @param parseableObject The object to be parsed.
	 */
	public void setParseableObject(T parseableObject) {
		// This does not clear parsedObject, so getParsedObject can return the old object until
		// parse runs again.
		this.parsingObject = parseableObject;
	}
}
