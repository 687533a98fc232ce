package com.solvalio.sb.writer.xref;

import com.solvalio.sb.linear.Section2;

/**
 * Base of writers for xref sections. The actual writer will depend on whether or not buffers may be used.
 *
 */
public abstract class XRefSectionBase implements Section2 {

}
