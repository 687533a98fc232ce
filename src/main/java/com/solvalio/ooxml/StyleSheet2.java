/*
 * Parsed style sheet offering a list of names and a list of SheetInfo paragraphs.
 */
package com.solvalio.ooxml;

import java.util.List;

public interface StyleSheet2 {
	List<String> getNames();

	List<SheetInfo> getParagraphs();
}
