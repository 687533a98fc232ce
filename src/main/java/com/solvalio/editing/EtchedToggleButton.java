/*
 * A toggle button that can show a mixed-state marker, painted over its normal look while the
 * crossed flag is set. Any selection change clears that flag, and so does disabling the button.
 * Under the Metal look and feel the border switches between etched and lowered bevel to show the
 * selection.
 */
package com.solvalio.editing;

import com.solvalio.annotation.ui.AnnotationMerger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class EtchedToggleButton extends JToggleButton implements ItemListener {

	private static final Border etchedBorder = new EtchedBorder(Color.white, Color.darkGray);
	private static final Border bevelBorder = new BevelBorder(BevelBorder.LOWERED);

	/**
	 * setCrossed does not repaint, so the marker appears on the next paint.
	 */
	private boolean crossed = false;

	public EtchedToggleButton(String text) {
		this(text, null);
	}

	public EtchedToggleButton(Icon icon) {
		this(null, icon);
	}

	public EtchedToggleButton(String text, Icon icon) {
		super(text, icon);
		addItemListener(this);
		if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel) {
			setBorderPainted(true);
			setBorder(etchedBorder);
		}
		setMargin(new Insets(0, 0, 0, 0));
	}

	/**
	 * Vertically centered alignment for layouts that honor the Y alignment.
	 */
	public float getAlignmentY() {
		return (float) 0.5;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Clicking the toggle or calling setSelected ends the mixed state, so the chosen value
		// then applies to every bookmark.
		crossed = false;
		if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel) {
			setBorder(isSelected() ? bevelBorder : etchedBorder);
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		if (crossed) {
			AnnotationMerger.drawMultipleMarker(g);
		}
	}

	public void setCrossed(boolean b) {
		crossed = b;
	}

	public boolean isCrossed() {
		return crossed;
	}

	public void setEnabled(boolean b) {
		// Disabling clears the mixed marker, and the repaint shows the change at once.
		if (!b)
			crossed = false;
		super.setEnabled(b);
		repaint();
	}
}
