/*
 * Base for network requests whose results arrive as callbacks on the main thread. processGet and
 * processPost each build a fresh Handler on the main Looper and hand it to an HttpConnection. The
 * handler turns FAILED, LOADING and SUCCEEDED messages into calls to onErrorResult, loading and
 * onOkResult, which subclasses implement. A successful body is stored in response before
 * onOkResult runs. Helpers build form bodies, SOAP envelopes and XML payloads from Parseable
 * objects, and fetchContent reads a URL synchronously on the caller's thread.
 */
package ar.com.seldato.pelmerix.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ar.com.seldato.pelmerix.xml.Parseable;
import ar.com.seldato.pelmerix.xml.XMLBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Contains all the necessary methods for processing a request
 */
public abstract class HTTPService {

    /**
	 * Context from which the request was started
	 */
	protected Context context;
	
	/**
	 * Text of the Webservices method to call
	 */
	protected String soapAction;
	
	/**
	 * URL of the webservice
	 */
	protected String soapURL;
	
	/**
	 * String of xml payload send with the request
	 */
	protected String soap = "";
	

	/**
	 * Body of the last successful response. It is also passed to onErrorResult on failure, so an
	 * error callback sees the previous body or null.
	 */
	protected String response;
	
	/**
	 * Constructor of the class
	 * @param context
	 */
	public HTTPService(Context context) {
		this.context = context;
	}


    /**
     * Blocks the calling thread. Lines are joined with no separators, so "a\nb" comes back as
     * "ab". A malformed URL or any I/O error returns null.
     */
    public static String fetchContent(String webURL) {
        URL url;
        {
            try {
                url = new URL(webURL);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));
                StringBuffer buffer = new StringBuffer();
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    buffer.append(inputLine);
                in.close();
                return buffer.toString();
            } catch (MalformedURLException e1) {
            } catch (IOException e) {
            }

            return null;
        }
    }

	public void processPost(String postURL, List<NameValuePair> postBody) {
		// A null body reports the error synchronously through onErrorResult with an empty response
		// string, and no connection is made. An empty list is still posted.
		if (postBody == null) {
			onErrorResult("", new Exception("request body was empty"));
		}
		else {
			Handler handler = getHandler();
			HttpConnection connection = new HttpConnection(handler);
			connection.post(postURL, postBody);
		}
	}


    public List<NameValuePair> buildPostBody(List<String> keys, List<String> values) {
        List<NameValuePair> postBody = new ArrayList<NameValuePair>();
        // Keys and values are paired by index. If the lists differ in length, no pair is added:
        // three keys and two values give an empty body.
        if (keys.size() == values.size()) {
            for (int i=0; i < keys.size(); i++) {
                postBody.add(new BasicNameValuePair(keys.get(i), values.get(i)));
            }
        }
        return postBody;
    }

	public void processGet(String getURL) {
		Handler handler = getHandler();	
		HttpConnection connection = new HttpConnection(handler);
		connection.get(getURL);
	}
		
	/**
	 * Add the xml header and footer to the message to send 
	 * @param messageToSend
	 */
	private void buildSoap(String requestName, String messageToSend) {

		// Each call rebuilds soap from scratch: the XML declaration, then a SOAP 1.2 envelope
		// declaring the xsi and xsd namespaces, then the message inside soap:Body.
		soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		
		soap = soap	
				.concat(new StringBuilder("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">")
				.toString());
				
		soap = soap.concat("<soap:Body>");
		
		soap = soap.concat(messageToSend);
				
		soap = soap.concat("</soap:Body>");
		
		soap = soap.concat("</soap:Envelope>");
		
		Log.d("REQUEST",soap);
	}
	
	
	/**
	 * Invoked on the main thread, is a connector for the background thread of the HttpConnection
	 */
	private Handler getHandler() {
		Handler handler = new Handler(Looper.getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HttpConnection.FAILED:
					// A failure message without an exception still reaches onErrorResult, with a
					// generic exception in its place.
					Exception e = (Exception) msg.obj;
					if(e==null){
						e = new Exception("Error in response from server");
					}
					Log.e("HttpConnectionException" , "Exception: "+e.getMessage());
					onErrorResult(response, e);
					break;
				case HttpConnection.LOADING:
					loading();
					break;
				case HttpConnection.SUCCEEDED:
					// Stored before onOkResult so that the callback and later error reports can
					// read it.
					response = (String) msg.obj;
					Log.d("RESPUESTA ", response);					
					onOkResult(response);
					break;
				default:
					break;
				}
			}
		} ;
		
		return handler;
	}

    protected String getXmlString(Parseable objectToParse) {
        // Serializes through Simple XML's Persister using the object's annotations. Any
        // serialization error is logged and null is returned.
        Serializer serializer = new Persister();
        StringWriter writer = new StringWriter();
        try {
            serializer.write(objectToParse, writer);
            return writer.toString();
        }
        catch (Exception e) {
            Log.e("SoapService", e.getMessage(), e);
            return null;
        }
    }


    protected String getXmlStringWithFilename(Parseable objectToParse, String fileName) {

        // The object is written to a file by XMLBuilder and read back from that file.
        XMLBuilder<Parseable> xmlBuilder = new XMLBuilder<Parseable>(objectToParse, context);
        xmlBuilder.build(fileName);
        File xml = xmlBuilder.getResult();

        StringBuffer contents = new StringBuffer();
        try {
            FileInputStream fstream = new FileInputStream(xml);
            BufferedInputStream bis = new BufferedInputStream(fstream);
            DataInputStream in = new DataInputStream(bis);
            // Lines are appended without their line breaks. A missing file gives an empty string,
            // and a read error gives whatever was read before it.
            while (in.available() != 0) {
                contents.append(in.readLine());
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return contents.toString();
    }

    /**
	 * Action to perform when the request failed
	 * @param response
	 * @param throwable
	 */
	protected abstract void onErrorResult(String response, Throwable throwable);
	
	/**
	 * Action to perform when the response was received
	 * @param response
	 */
	protected abstract void onOkResult(String response);
	
	/**
	 * Action to perform while connecting
	 */
	protected abstract void loading();
}
