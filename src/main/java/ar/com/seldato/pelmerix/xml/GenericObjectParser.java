package ar.com.seldato.pelmerix.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenericObjectParser<T extends Parseable> {
	
	/**
	 * Implements a generic parser to encapsulate server response structures.
	 * The strXML variable contains the server full response XML text.
	 * The xmlDelimiter variable is the name of the XML tag with which the
	 * desired inner object can be either retrieved or saved. If it is not
	 * found, a {@link NoDelimiterFoundException} will be thrown.
	 * The objectResponse variable is the XML representation of the desired
	 * object, so it can be filled with the information present in the server
	 * response. 
	 * @param strXML The server string response.
	 * @param xmlDelimiter The delimiter of the desired inner object.
	 * @param objectResponse The desired inner object.
	 * @throws XMLParserException if the server response string doesn't
	 * contain the specified xmlDelimiter tag, if anything goes wrong while
	 * retrieving the information from the inner object.
	 */
	public void parseResponse(String strXML, String xmlDelimiter, String xmlToAdd, T objectResponse) 
			throws XMLParserException {
		
		// The greedy .* spans from the first opening tag to the last closing tag. Without DOTALL,
		// the whole element must be on one line. The delimiter is inserted unescaped, so regex
		// characters in it take effect.
		String patternString = "(<" + xmlDelimiter + ">.*</" + xmlDelimiter + ">)";
		Pattern p = Pattern.compile(patternString);
		Matcher m = p.matcher(strXML);
		
		if (!m.find())
		{
			throw new NoDelimiterFoundException(
					"Error from server response when retrieving the type " +
					objectResponse.getClass() + ": " +
					"Could not found the delimiter: " + xmlDelimiter);
		}
		else
		{
			String strToParse;
			
			if(xmlToAdd != null && xmlToAdd.length() > 0) {
				// Wraps the match as <xmlToAdd>match</xmlToAdd>.
				strToParse = "<" + xmlToAdd + ">".concat(m.group()).concat("</" + xmlToAdd + ">");
			} else {
				strToParse = m.group();
			}

			// Fills objectResponse in place. A parse failure surfaces as XMLParserException.
			XMLParser<T> parsedObject = new XMLParser<T>(objectResponse);
			parsedObject.parse(strToParse);
		}	
	}

	@SuppressWarnings("unchecked")
	public List<T> parseResponseToArray(String strXML, String xmlDelimiter, String xmlToAdd, Class<T> typeClass) 
			throws XMLParserException {
		
		// The lazy .*? matches each element separately, so repeated elements yield one object
		// each.
		String patternString = "(<" + xmlDelimiter + ">.*?</" + xmlDelimiter + ">)";
		Pattern p = Pattern.compile(patternString);
		Matcher m = p.matcher(strXML);
		T objectResponse = null;
		
		List<T> result = new ArrayList<T>();
		
		// No match returns an empty list rather than throwing NoDelimiterFoundException.
		while (m.find()) {
			String strToParse;
			
			if(xmlToAdd != null && xmlToAdd.length() > 0) {
				strToParse = "<" + xmlToAdd + ">".concat(m.group()).concat("</" + xmlToAdd + ">");
			} else {
				strToParse = m.group();
			}
			try {
				// typeClass needs an accessible no-argument constructor. A failure here is wrapped
				// in XMLParserException.
				objectResponse = typeClass.newInstance();
				XMLParser<T> parsedObject = new XMLParser<T>(objectResponse);
				parsedObject.parse(strToParse);
				if (parsedObject.getParsedObject() != null) {
					objectResponse = parsedObject.getParsedObject();
				}
				result.add(objectResponse);
			} catch (InstantiationException e) {
				throw new XMLParserException(e);
			} catch (IllegalAccessException e) {
				throw new XMLParserException(e);
			}
		}
		
		return result;
	}
}
