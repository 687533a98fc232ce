/*
 * Draws tree rows with plain-weight text and with icons enlarged by the UI scale factor. For an
 * IconTreeNode the node's own icon is used. For any other value the icon the superclass chose is
 * kept. In both cases an ImageIcon is rescaled smoothly, so at a scale of 2.0 a 16x16 icon becomes
 * 32x32.
 */
package app.preflight;

import app.printing.UiScale;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class IconTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		// The superclass call must come first: it sets the text, the colours and the default icon
		// that the else branch then rescales.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		if (value instanceof IconTreeNode) {
			IconTreeNode node = (IconTreeNode) value;
			if (node.getIcon() instanceof ImageIcon) {
				ImageIcon icon = (ImageIcon) node.getIcon();
				// The scaled size is truncated to int, so 16 px at scale 1.3 gives 20 (from 20.8).
				this.setIcon(new ImageIcon(icon.getImage().getScaledInstance(
						(int) ((double) icon.getIconWidth() * UiScale.getScale()),
						(int) ((double) icon.getIconHeight() * UiScale.getScale()), Image.SCALE_SMOOTH)));
			} else {
				this.setIcon(node.getIcon());
			}
			setFont(getFont().deriveFont(Font.PLAIN));
		} else {
			if (this.getIcon() instanceof ImageIcon) {
				setIcon(new ImageIcon(((ImageIcon) getIcon()).getImage().getScaledInstance(
						(int) ((double) getIcon().getIconWidth() * UiScale.getScale()),
						(int) ((double) getIcon().getIconHeight() * UiScale.getScale()), Image.SCALE_SMOOTH)));
			}

			setFont(getFont().deriveFont(Font.PLAIN));
		}
		return this;
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// The hint is set before super.paint, so the label text is drawn antialiased.
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paint(g);
	}
}
