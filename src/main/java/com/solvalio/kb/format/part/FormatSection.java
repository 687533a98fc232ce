package com.solvalio.kb.format.part;

/**
 * Section that must be prepared before it formats.
 */
public interface FormatSection extends Section2 {

	void prepare();
	
}
