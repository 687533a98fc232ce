package com.solvalio.bb.runstyles;

import com.solvalio.word.styles.Named;

/**
 * Run properties that also carry a style name.
 */
public interface ResolvedRunProperties extends Named, RunProperties {
}
