/*
 * A checked exception for an invalid app version, offering the four usual constructors that pass
 * the message and cause to Exception.
 */
package ar.com.seldato.pelmerix;

public class InvalidAppVersionException extends Exception {

	private static final long serialVersionUID = 2754778738105805904L;
	
	public InvalidAppVersionException() {
		super();
	}
	
    public InvalidAppVersionException(Throwable throwable) {
        super(throwable);
    }

    public InvalidAppVersionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InvalidAppVersionException(String detailMessage) {
        super(detailMessage);
    }
}
