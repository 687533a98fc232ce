/*
 * Stand-in for the Java Web Start host's javax.jnlp API (see ServiceManager): thrown when a
 * service is not available.
 */
package javax.jnlp;

public class UnavailableServiceException extends Exception {

	public UnavailableServiceException(String message) {
		super(message);
	}
}
