/*
 * Renders stub attachment entries through AttachmentCellRenderer and checks the label text, the
 * tooltip and which of the renderer's icon fields is chosen from the file extension. A last test
 * paints CornerDotsIcon into an image and reads pixels back to check where the colour is applied.
 */
package com.solvalio.rb.g.attachments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.rb.icons.CornerDotsIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The attachments list of the viewer's attachments pane: each entry is shown with its name, its
 * location and an icon for its file type.
 */
public class AttachmentCellRendererTest {

	/**
	 * Only the name and location feed the rendered label in these tests; the other members return
	 * fixed values, and isSameFile compares by identity.
	 */
	private static TargetInfo entry(final String name, final String location) {
		return new TargetInfo() {
			public IEmbeddedFile getEmbeddedFile() { return null; }
			public String getLocation() { return location; }
			public boolean isSameFile(Object object) { return object == this; }
			public boolean isRemovable() { return false; }
			public String getDescription() { return ""; }
			public void setDescription(String description) { }
			public String getFileName() { return name; }
		};
	}

	/**
	 * Renders as row 0, column 0 of a new table, unselected and without focus; the cast relies on
	 * the renderer returning a JLabel.
	 */
	private static JLabel render(AttachmentCellRenderer renderer, TargetInfo info) {
		return (JLabel) renderer.getTableCellRendererComponent(new JTable(), info, false, false, 0, 0);
	}

	@Test
	public void entriesShowNameLocationAndFileTypeIcon() {
		AttachmentCellRenderer renderer = new AttachmentCellRenderer();

		JLabel word = render(renderer, entry("Report.DOCX", "Page 2"));
		assertEquals("Report.DOCX (Page 2)", word.getText());
		// The extension is upper case here and still maps to the Word icon.
		assertSame(renderer.docIcon, word.getIcon());
		assertEquals("Report.DOCX (Page 2)", word.getToolTipText());

		assertSame(renderer.pdfIcon, render(renderer, entry("a.pdf", "")).getIcon());
		assertSame(renderer.imageIcon, render(renderer, entry("scan.tif", "")).getIcon());
		assertSame(renderer.genericIcon, render(renderer, entry("data.bin", "")).getIcon());
	}

	@Test
	public void unnamedAndLongEntries() {
		AttachmentCellRenderer renderer = new AttachmentCellRenderer();

		// A null file name is shown as "<untitled>".
		assertEquals("<untitled>", render(renderer, entry(null, "")).getText());

		// Ten "wordN " pieces of 6 characters each plus "end.txt" give a 67-character name, over
		// the tooltip limit.
		StringBuilder longName = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			longName.append("word").append(i).append(' ');
		}
		longName.append("end.txt");
		JLabel label = render(renderer, entry(longName.toString(), ""));
		assertSame(renderer.txtIcon, label.getIcon());
		// Texts over 60 characters get a wrapped HTML tooltip.
		assertTrue(label.getToolTipText().startsWith("<html>"));
	}

	/** A polygon comment's icon takes the comment colour for its corner dots only, not its bars. */
	@Test
	public void cornerDotsIconColoursOnlyTheDots() {
		// A new ARGB image starts fully transparent, so a red pixel can only come from the icon's
		// painting.
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		new CornerDotsIcon(100, Color.RED).paintIcon(null, g, 0, 0);
		g.dispose();
		assertEquals(Color.RED.getRGB(), img.getRGB(16, 16)); // a dot
		assertNotEquals(Color.RED.getRGB(), img.getRGB(50, 15)); // the top bar
	}
}
