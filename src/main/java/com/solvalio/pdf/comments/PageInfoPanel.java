/*
 * Shows a row of three labels: a toggle icon, a page caption and a bracketed page number, laid out
 * by MigLayout with the number pushed to the right edge. The icon shows the play icon until
 * setIconChecked(true) swaps in the drop-arrow icon. Both icons are rebuilt at a resolution-scaled
 * size when setIconSize gets a new size. The repaint and revalidate overloads do nothing, so the
 * setters never schedule painting or layout of this panel by themselves.
 */
package com.solvalio.pdf.comments;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.rb.icons.DropArrowIcon;
import com.solvalio.rb.icons.PlayIcon;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PageInfoPanel extends JPanel {
	private JLabel pageLabel;
	private JLabel pageNumberLabel;
	private int iconSize=16;
	private Icon checkedIcon;
	private Icon uncheckedIcon;
	private JLabel iconLabel;

	public PageInfoPanel() {
		setLayout(new MigLayout("ins 5 5 5 7, gap 0", "[]unrel[]push[]")); //$NON-NLS-1$ //$NON-NLS-2$
		// createIcons must run before getIconLabel, which assigns the unchecked icon once at
		// creation; otherwise the label would start with a null icon.
		createIcons();
		add(getIconLabel());
		add(getPageLabel());
		add(getPageNumberLabel());
	}

	public JLabel getPageLabel() {
		if (pageLabel == null) {
			pageLabel = new JLabel("PAGE 1"); //$NON-NLS-1$
		}
		return pageLabel;
	}

	public JLabel getPageNumberLabel() {
		if (pageNumberLabel == null) {
			pageNumberLabel = new JLabel("(1)");  //$NON-NLS-1$
		}
		return pageNumberLabel;
	}

	private JLabel getIconLabel() {
		if (iconLabel == null) {
			iconLabel = new JLabel();
			iconLabel.setIcon(uncheckedIcon);
		}
		return iconLabel;
	}

	public void setIconChecked(boolean isChecked) {
		getIconLabel().setIcon(isChecked?checkedIcon:uncheckedIcon);
	}

	public void setLabelFont(Font font) {
		getPageLabel().setFont(font);
		getPageNumberLabel().setFont(font);
	}
	
	/**
	 * Rebuilding only replaces the icon fields, so the label keeps its current icon until the next
	 * setIconChecked call.
	 */
	public void setIconSize(int iSize) {
		if (iconSize!=iSize) {
			iconSize=iSize;
			createIcons();
		}
	}

	private void createIcons() {
		checkedIcon=new DropArrowIcon(IconSizes.scaleByResolution(iconSize));
		uncheckedIcon=new PlayIcon(IconSizes.scaleByResolution(iconSize));
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// Intentionally does nothing
	}
	
	@Override
	public void repaint(Rectangle r) {
		// Intentionally does nothing
	}

	@Override
	public void repaint() {
		// Intentionally does nothing
	}
	
	@Override
	public void revalidate() {
		// Intentionally does nothing
	}
}
