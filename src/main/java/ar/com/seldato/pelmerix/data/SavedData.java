package ar.com.seldato.pelmerix.data;

import android.content.Context;
import android.util.Log;

import ar.com.seldato.pelmerix.xml.Parseable;
import ar.com.seldato.pelmerix.xml.XMLParser;
import ar.com.seldato.pelmerix.xml.XMLParserException;

import java.io.FileNotFoundException;
import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Holds a StorageManager and converts Parseable objects to and from XML. The constructor is
 * private.
 */
public class SavedData
{
	private static final String TAG = "SAVED DATA";
	private StorageManager storageManager;
	
	/**
	 * Private constructor
	 */
	private SavedData()
	{
		initData();
	}
	
	/**
	 * Initialize the data for the class
	 */
	private void initData()
	{
		storageManager = StorageManager.getInstance();
	}
	
	/**
	 * Reads filename from internal storage and passes the text to parser. A missing file or parse
	 * failure is only logged, and the value of getParsedObject is not returned.
	 */
	private void fileAsParsedXML(Parseable parseableXML, Context context, String filename, XMLParser parser )
	{
		try
		{
			//get the XML strings from storage
			byte[] buffer = storageManager.getFromInternalStorage(context, filename);
			
			// Decodes using the platform default charset.
			String xmlData = new String(buffer);
			
			try
			{
				parser.parse(xmlData);
				
				parser.getParsedObject();
				
			}catch(XMLParserException pe)
			{
				Log.d(TAG, "Unable to load the content properly from XML:"+ pe);
			}
			
			
		}catch(FileNotFoundException fnf)
		{
			Log.d(TAG, "File was not found in the internal storage");
		}
		
	}
	
	
	/**
	 * Use the simple framework Persister to write an XML representation of the given XML object
	 * @param xml - The XML object
	 * @return the xml string corresponding to the xml type object
	 */
	protected String getXmlString(Parseable xml)
	{
		Serializer serializer = new Persister();
		StringWriter writer = new StringWriter();
		String xmlString = null;
		try
		{
			
			serializer.write(xml, writer);
			xmlString = writer.toString();
		}catch (Exception e) 
	    {
	    	Log.d(TAG, "Exception when parsing the type " + xml.getClass() + ":"+ e.getMessage());
			// Any serialization error yields null, so callers have to check for it.
			xmlString = null;
	    }
		
		return xmlString;
	}
}
