/*
 * Stand-in for the Java Web Start host's javax.jnlp API, which Java 17 no longer ships and no
 * registry serves. Outside a Web Start launch no JNLP service exists, so every lookup fails as
 * the real API does when the program was not started from a JNLP file.
 */
package javax.jnlp;

public final class ServiceManager {

	private ServiceManager() {
	}

	public static Object lookup(String name) throws UnavailableServiceException {
		// Always throws, even for real service names; under Web Start the real lookup returns the
		// service.
		throw new UnavailableServiceException("no JNLP service: " + name);
	}
}
