/*
 * Gives the empty run properties a shared DEFAULT instance that is also typed as
 * ResolvedRunProperties.
 */
package com.solvalio.bb.runstyles;

public class EmptyRunProperties extends EmptyRunProperties2 implements ResolvedRunProperties {
	public static final EmptyRunProperties DEFAULT = new EmptyRunProperties();
}
