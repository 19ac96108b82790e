/*
 * Holds the fixed directory names for issues and images, returned by static getters.
 */
package ar.com.seldato.pelmerix;

public class Configuration {

	public static final String ISSUES_DIR = "issues";
	public static final String IMAGES_DIR = "images";
	
	public static String getIssuesDir() {
		return ISSUES_DIR;
	}
	
	public static String getImagesDir() {
		return IMAGES_DIR;
	}
}
