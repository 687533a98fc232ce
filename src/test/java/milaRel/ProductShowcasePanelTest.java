/*
 * Drives ProductShowcasePanel through its product JList and checks which card is shown. The
 * panel's component 1 is taken as the card container, and its first visible child counts as the
 * shown card. Description panes are counted over the whole component tree, shown or not, and list
 * entries are found by their display name.
 */
package milaRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import assemble.AssemblePanel;
import com.solvalio.notes.tools.NoteLabels;
import selroria.SampleConverterPanel;
import solvono.ConvertPanel;

/**
 * The suite's window: the product list switches the cards, and separators are skipped.
 */
public class ProductShowcasePanelTest {

	/**
	 * Returns the first visible child; null when none is visible, which then fails the instanceof
	 * checks.
	 */
	private static Component visibleCard(ProductShowcasePanel panel) {
		Container cards = (Container) panel.getComponent(1);
		for (Component c : cards.getComponents()) {
			if (c.isVisible()) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Recursive: a JEditorPane adds 1 only when its trimmed text is not empty, and any container
	 * adds its children's counts. A JEditorPane is itself a Container, so its children are visited
	 * too.
	 */
	private static int describedPanes(Component c) throws Exception {
		int n = 0;
		if (c instanceof JEditorPane) {
			javax.swing.text.Document doc = ((JEditorPane) c).getDocument();
			n += doc.getText(0, doc.getLength()).trim().isEmpty() ? 0 : 1;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				n += describedPanes(child);
			}
		}
		return n;
	}

	/**
	 * Matches by equals against each model element; returns -1 when no entry has that name.
	 */
	private static int indexOf(JList list, String name) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (list.getModel().getElementAt(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void selectingAProductShowsItsPanel() {
		ProductShowcasePanel panel = new ProductShowcasePanel();
		JList list = panel.getProductList();
		// welcome, 12 libraries, 3 visual components and two separators
		assertEquals(18, list.getModel().getSize());

		list.setSelectedIndex(indexOf(list, "jPDFWeb"));
		assertTrue(visibleCard(panel) instanceof ConvertPanel);
		list.setSelectedIndex(indexOf(list, "jOfficeConvert"));
		assertTrue(visibleCard(panel) instanceof SampleConverterPanel);
	}

	@Test
	public void selectingASeparatorMovesOnInTheDirectionOfTheChange() {
		ProductShowcasePanel panel = new ProductShowcasePanel();
		JList list = panel.getProductList();
		// Starting at 0 makes the next change a move downward, which decides the direction the
		// separator is skipped in.
		list.setSelectedIndex(0);
		// moving down from the welcome entry onto the separator selects the entry after it
		list.setSelectedIndex(1);
		assertEquals(2, list.getSelectedIndex());
		assertEquals("jPDFAssemble", list.getSelectedValue());
		assertTrue(visibleCard(panel) instanceof AssemblePanel);
	}

	@Test
	public void everyCardShowsItsDescription() throws Exception {
		// the 12 library panels and the viewer, notes and editor cards
		assertEquals(15, describedPanes(new ProductShowcasePanel()));
	}

	@Test
	public void theNotesCardShowsTheNotesTitle() {
		ProductShowcasePanel panel = new ProductShowcasePanel();
		JList list = panel.getProductList();
		list.setSelectedIndex(indexOf(list, "jPDFNotes"));
		// The card's component 0 is taken as its header, and the header's component 0 as the title
		// label.
		Container header = (Container) ((Container) visibleCard(panel)).getComponent(0);
		// no licence applied: the demo suffix stays
		assertEquals("jPDFNotes - " + NoteLabels.translator.getString("DemoVersion"), ((JLabel) header.getComponent(0)).getText());
	}
}
