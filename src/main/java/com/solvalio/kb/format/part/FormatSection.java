package com.solvalio.kb.format.part;

/**
 * Numeric section whose sign can be suppressed (the negative section of a format prints no minus).
 */
public interface FormatSection extends Section2 {

	void suppressSign();
	
}
