/*
 * Stand-in for the Java Web Start host's javax.jnlp API (see ServiceManager): the service that
 * tells where a Web Start program was loaded from.
 */
package javax.jnlp;

import java.net.URL;

public interface BasicService {

	URL getCodeBase();
}
