package ar.com.seldato.pelmerix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ar.com.seldato.pelmerix.data.StorageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralUtils {
	/**
	 * Return the last n characters of the string stringVal.
	 * @param stringVal
	 * @param n
	 * @return
	 */
	public static String right(String stringVal, int n) {
		// n must be between 0 and the length, otherwise substring throws. Example: right("000" +
		// 7, 3) gives "007".
		return stringVal.substring(stringVal.length() - n);
	}
	
	/**
	 * Return the string stringVal without the right n characters.
	 * @param stringVal
	 * @param n
	 * @return
	 */
	public static String left(String stringVal, int n) {
		// Same bounds as right(). Example: left("page.jpg", 4) gives "page".
		return stringVal.substring(0, stringVal.length() - n);
	}
	
	/**
	 * Entries with a null value are dropped. If two keys share a value, only one of them survives,
	 * and which one depends on the original map's iteration order.
	 */
	public static <K, V> Map<V, K> mapSwap(Map<K, V> original) {
	    Map<V, K> swapped = new HashMap<V, K>();
	    for(K key : original.keySet()) {
	    	V val = original.get(key);
	    	if(val != null) {
	            swapped.put(val, key);
	    	}
	    }
	    return swapped;
	}
	
	/**
	 * A null element throws NullPointerException when it is unboxed.
	 */
	public static int[] toIntArray(List<Integer> list){
		int[] ret = new int[list.size()];
		for(int i = 0;i < ret.length;i++)
			ret[i] = list.get(i);
		return ret;
	}
	
	/**
	 * Turns each <key>name</key><string>value</string> pair into <name>value</name>. Every key
	 * must be followed by a string element, because the replacements act on the first remaining
	 * occurrence.
	 */
	public static String convertPListToXml(String plistStyle) {
		String xmlStyle = plistStyle;
		int keyIni = 0;
		
		// keyIni need not advance: the pair just rewritten no longer contains <key>, so the next
		// search finds the next pair.
		while((keyIni = xmlStyle.indexOf("<key>", keyIni)) != -1) {
			int keyStart = keyIni + "<key>".length();
			int keyLimit = xmlStyle.indexOf("</key>");
			String styleKey = xmlStyle.substring(keyStart, keyLimit);
			
			xmlStyle = xmlStyle.replaceFirst("<key>", "<");
			xmlStyle = xmlStyle.replaceFirst("</key>", ">");
			xmlStyle = xmlStyle.replaceFirst("<string>", "");
			xmlStyle = xmlStyle.replaceFirst("</string>", "</" + styleKey + ">");
		}
		
		return xmlStyle;
	}
	
	/**
	 * Generates a MD5 hash from the given string.
	 * @param s
	 * @return
	 */
	public static String md5(String s) {
		try 
		{
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// Uses the platform default charset, so non-ASCII input can hash differently on other
			// platforms.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			    hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static long getFreeDiskSpaceInBytes(Context ctx) {
		return StorageManager.getInstance().getFreeSpace(ctx);
	}
	
	/**
	 * Check if network is avaliable
	 * @param ctx Context where this 'function' should be call.
	 * @return true is connection is available; false otherwise.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
	    ConnectivityManager connMgr =
	        (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // This is null when there is no active network, so the null check must come first.
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

	    if (networkInfo != null && networkInfo.isConnected()) {
	       return true;
	    }
	    return false;
	}
}
