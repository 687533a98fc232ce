/*
 * Draws the cells of a document tree: bookmark nodes show their plain text, styled nodes take
 * their own icon and a bold or plain font chosen by their flag, and other nodes get their image
 * icon rescaled for screen resolution. Painting turns on text antialiasing first.
 */
package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JTree;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.rb.g.attachments.FontScaledTreeCellRenderer;

/**
 * 
 * The <code>TreeNodeRenderer</code> class provides custom rendering for the document tree nodes. Enables
 * a custom icon and font for styled nodes.
 * 
 * 
 */
public class TreeNodeRenderer extends FontScaledTreeCellRenderer {
	/**
	 * Constructs a new <code>TreeNodeRenderer</code>.
	 */
	public TreeNodeRenderer() {
		super();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		// The superclass call sets the default text, icon and colours first, so the code below
		// replaces only what it needs.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof BookmarkNode) {
			BookmarkNode documentNode = (BookmarkNode) value;
			setText(documentNode.plainText());
		}

		if (value instanceof StyledNode) {
			StyledNode styledNode = (StyledNode) value;
			setIcon(styledNode.getIcon());
			if (styledNode.isFlagged()) {
				setFont(getFont().deriveFont(Font.BOLD));
			} else {
				setFont(getFont().deriveFont(Font.PLAIN));
			}
		} else {
			// Only ImageIcon icons are rescaled; for example, a 16-pixel-wide icon becomes
			// scaleByResolution(16) wide.
			if (getIcon() instanceof ImageIcon) {
				setIcon(new ImageIcon(((ImageIcon) getIcon()).getImage().getScaledInstance(
						IconSizes.scaleByResolution(getIcon().getIconWidth()),
						IconSizes.scaleByResolution(getIcon().getIconHeight()), Image.SCALE_SMOOTH)));
			}

			// The font is set on every call because a Swing renderer is reused across rows, so a
			// bold font from a flagged row would otherwise carry over.
			setFont(getFont().deriveFont(Font.PLAIN));
		}

		return this;
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// The hint is set before super.paint so that the label's text is drawn with it.
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paint(g);
	}
}
