/*
 * A checked exception signalling that the delimiter tag is absent from a response; each
 * constructor passes its arguments to XMLParserException.
 */
package ar.com.seldato.pelmerix.xml;

public class NoDelimiterFoundException extends XMLParserException {
	private static final long serialVersionUID = 6685494206218639202L;

	public NoDelimiterFoundException() {
	}
	
	public NoDelimiterFoundException(Throwable e) {
		super(e);
	}
	
	public NoDelimiterFoundException(String detailMessage, Throwable e) {
		super(detailMessage, e);
	}
	
	public NoDelimiterFoundException(String errMessage) {
		super(errMessage);
	}
}
