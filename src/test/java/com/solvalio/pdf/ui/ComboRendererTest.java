/*
 * Checks that ComboRenderer shows the caption paired by position with an export value, that
 * setItems replaces both lists, and that a value without a caption is shown as given.
 */
package com.solvalio.pdf.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

class ComboRendererTest {

	private static String shown(ComboRenderer r, Object value) {
		JList<Object> list = new JList<Object>();
		// Renders as row 0, unselected and unfocused; only the text of the returned label is read.
		return ((JLabel) r.getListCellRendererComponent(list, value, 0, false, false)).getText();
	}

	@Test
	void showsCaptionOfExportValueAndFollowsNewItems() {
		List<String> values = Arrays.asList("de", "fr");
		List<String> captions = Arrays.asList("Germany", "France");
		ComboRenderer r = new ComboRenderer(values, captions, null);
		assertEquals("France", shown(r, "fr"));

		r.setItems(Arrays.asList("fr", "it"), Arrays.asList("Frankreich", "Italien"));
		assertEquals("Italien", shown(r, "it"));
		assertEquals("Frankreich", shown(r, "fr"));
	}

	@Test
	void valueWithoutCaptionIsShownAsItself() {
		ComboRenderer r = new ComboRenderer(Arrays.asList("a", "b"), Arrays.asList("Alpha"), null);
		// "b" has no caption at index 1 because the caption list is shorter, and "typed" is in
		// neither list.
		assertEquals("b", shown(r, "b"));
		assertEquals("typed", shown(r, "typed"));
	}
}
