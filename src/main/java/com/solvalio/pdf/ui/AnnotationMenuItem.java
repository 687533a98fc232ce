package com.solvalio.pdf.ui;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import app.printing.UiScale;
import com.solvalio.pdf.annots.IStampAnnotation;

/**
 * A menu item that shows a stamp: its icon is the stamp's appearance, rendered to fit the menu
 * preview size. The stamp is kept, so the item can hand it to the stamp tool when chosen.
 */
public class AnnotationMenuItem extends JMenuItem {
	/** Largest preview size of the stamp in the menu, before UI scaling. */
	private static final int PREVIEW_WIDTH = 150;
	private static final int PREVIEW_HEIGHT = 50;

	private final IStampAnnotation stamp;

	/**
	 * @param stamp the stamp shown by the item
	 * @param text the item's text, or null for an item that shows only the stamp
	 */
	public AnnotationMenuItem(IStampAnnotation stamp, String text) {
		// A null text gives an item with no label, only the icon.
		super(text);
		this.stamp = stamp;
		// With a null stamp the item has no icon, and getStamp returns null.
		if (stamp != null) {
			double scale = UiScale.getScale();
			Image image = stamp.renderImage(scale, (int) UiScale.scaleSize(0, PREVIEW_WIDTH), (int) UiScale.scaleSize(0, PREVIEW_HEIGHT));
			// A stamp without a size renders no image; the item then shows only its text.
			if (image != null) {
				ImageIcon icon = new ImageIcon(image);
				setIcon(icon);
				// Without its own disabled icon, Swing would grey out the stamp while the item is
				// disabled.
				setDisabledIcon(icon);
			}
		}
	}

	public IStampAnnotation getStamp() {
		return stamp;
	}
}
