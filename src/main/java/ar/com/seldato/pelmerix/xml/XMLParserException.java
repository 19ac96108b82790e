/*
 * Its constructors only pass the optional message and cause on to Exception. Being checked, it
 * must be caught or declared by every caller.
 */
package ar.com.seldato.pelmerix.xml;

/**
 * Checked exception for XML that cannot be read into its object.
 */
public class XMLParserException extends Exception {
	private static final long serialVersionUID = -2208412372925512873L;

	public XMLParserException() {
	}

	public XMLParserException(Throwable e) {
		super(e);
	}

	public XMLParserException(String detailMessage, Throwable e) {
		super(detailMessage, e);
	}

	public XMLParserException(String detailMessage) {
		super(detailMessage);
	}
}
