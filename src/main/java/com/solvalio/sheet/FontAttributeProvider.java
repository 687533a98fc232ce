/*
 * Supplies text attributes as a map keyed by AttributedCharacterIterator attributes.
 */
package com.solvalio.sheet;

import java.text.AttributedCharacterIterator;
import java.util.Map;

public interface FontAttributeProvider {
	Map<? extends AttributedCharacterIterator.Attribute, ?> getAttributes();

}
