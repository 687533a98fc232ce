/*
 * Decides whether a format section applies to the value in a context.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.FormatContext;

public interface Condition {

	boolean matches(FormatContext context);

}
