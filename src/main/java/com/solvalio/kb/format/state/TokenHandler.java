package com.solvalio.kb.format.state;

import com.solvalio.format.FormatVisitor;

/**
 * Interface for objects that can process format tokens
 *
 */
public interface TokenHandler extends FormatVisitor {

}
