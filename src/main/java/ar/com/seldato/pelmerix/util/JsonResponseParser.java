/*
 * Turns the server's JSON replies into model objects. Each reply has a "result" string and a
 * "response" member. Every public method first parses the root and passes it to checkError, which
 * turns a result of "error" into an exception. After that, "response" is read as an array of
 * products or subscriptions, or as an object holding a download URL that is written into the given
 * product.
 */
package ar.com.seldato.pelmerix.util;

import android.util.Log;

import ar.com.seldato.pelmerix.InvalidAppVersionException;
import ar.com.seldato.pelmerix.model.AvailableProduct;
import ar.com.seldato.pelmerix.model.AvailableSubscription;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser {
	private static final Object APP_FAILED_ERROR_CODE = null;
	
	public static List<AvailableProduct> parseProducts(String customerJsonData) throws JSONException, InvalidAppVersionException {
		List<AvailableProduct> availableProducts = new ArrayList<AvailableProduct>();
		// Create the root.
	    JSONObject jObject = new JSONObject(customerJsonData);

	    // Get the result.
	    String result = jObject.getString("result");
	    
	    // This must come before "response" is read, because an error reply holds an error object
	    // there instead of the expected array.
	    checkError(jObject, result);
	    
	    JSONArray jProducts = jObject.getJSONArray("response");
	    
	    Log.d("JSON", "products: " + jProducts.length());
	    
	    for(int i = 0; i < jProducts.length(); i++) {
	    	JSONObject jProduct = jProducts.getJSONObject(i);
	    	AvailableProduct product = new AvailableProduct();
	    	
	    	product.setProductID(jProduct.getString("id"));
	    	product.setCategory(jProduct.getString("categoria"));
	    	product.setDescription(jProduct.getString("descripcion"));
	    	product.setImageCoverURL(jProduct.getString("url_imagen_tapa"));
	    	product.setImageCoverThumbURL(jProduct.getString("url_thumb_tapa"));
	    	// The page count arrives as a string, and Integer.valueOf throws NumberFormatException
	    	// if it is not a whole number.
	    	product.setPages(Integer.valueOf(jProduct.getString("paginas")));
	    	// Only the exact, case-sensitive string "YES" marks a free issue; anything else means
	    	// not free.
	    	product.setFreeIssue((jProduct.getString("es_gratuita").equals("YES")? true:false));
	    	product.setPrice(jProduct.getString("precio"));
	    	product.setIssueDate(
	    			DateUtil.getStringAsDate(jProduct.getString("fecha_publicacion"), "yyyyMMdd"));
	    	// The purchase ID is filled from the same "id" field as the product ID.
	    	product.setPurchaseID(jProduct.getString("id"));
	    	// Only the exact string "S" marks the issue as a PDF.
	    	product.setIsPDF(jProduct.getString("is_pdf").equals("S")? true:false);
	    	
	    	availableProducts.add(product);
	    }
	    
	    return availableProducts;
	}
	
	public static List<AvailableSubscription> parseSuscriptions(String customerJsonData) throws JSONException, InvalidAppVersionException {
		List<AvailableSubscription> availableSuscriptions = new ArrayList<AvailableSubscription>();
		// Create the root.
	    JSONObject jObject = new JSONObject(customerJsonData);

	    // Get the result.
	    String result = jObject.getString("result");
	    
	    checkError(jObject, result);
	    
	    JSONArray jProducts = jObject.getJSONArray("response");
	    
	    Log.d("JSON", "suscriptions: " + jProducts.length());
	    
	    for(int i = 0; i < jProducts.length(); i++) {
	    	JSONObject jSusc = jProducts.getJSONObject(i);
	    	AvailableSubscription subscription = new AvailableSubscription();
	    	
	    	subscription.setProductID(jSusc.getString("id"));
	    	subscription.setCategory(jSusc.getString("categoria"));
	    	subscription.setDescription(jSusc.getString("descripcion"));
	    	subscription.setImageCoverURL(jSusc.getString("url_imagen_tapa"));
	    	subscription.setImageCoverThumbURL(jSusc.getString("url_thumb_tapa"));
	    	subscription.setPrice(jSusc.getString("precio"));
	    	// The duration in days is parsed the same way as pages, so a non-numeric value throws
	    	// NumberFormatException.
	    	subscription.setDuration(Integer.valueOf(jSusc.getString("duracion_dias")));
	    	subscription.setTitle(jSusc.getString("titulo"));
	    	
	    	availableSuscriptions.add(subscription);
	    }
	    
	    return availableSuscriptions;
	}
	
	public static void parseDownloadURL(String customerJsonData, AvailableProduct product) throws JSONException, InvalidAppVersionException {
		// Create the root.
	    JSONObject jObject = new JSONObject(customerJsonData);

	    // Get the result.
	    String result = jObject.getString("result");

	    checkError(jObject, result);

	    // Every backslash left in the URL string is removed before it is stored, so a value such
	    // as a\b becomes ab.
	    String downloadURL = jObject.getJSONObject("response").getString("download_url").replace("\\", "");
	    
	    product.setDownloadURL(downloadURL);
	}

	/**
	 * Does nothing unless result equals "error". In that case it reads error_code and
	 * error_message from the response object and always throws, using a default Spanish message in
	 * place of a null one.
	 */
	protected static void checkError(JSONObject jObject, String result) throws JSONException, InvalidAppVersionException {
		if (result.equals("error")) {
			JSONObject errorObject = jObject.getJSONObject("response");
	    	String errorCode = errorObject.getString("error_code");
	    	String errorMsg = errorObject.getString("error_message");
	    	
	    	if(errorCode != null && errorCode.equals(APP_FAILED_ERROR_CODE)) {
	    		if(errorMsg == null) {
	    			errorMsg = "Por favor actualice la app para continuar.";
	    		}
	    		throw new InvalidAppVersionException(errorMsg);
	    	} else {
	    		if(errorMsg == null) {
	    			errorMsg = "Hubo un error, por favor intente de nuevo más tarde.";
	    		}
	    		throw new JSONException(errorMsg);
	    	}
		}
	}
}
