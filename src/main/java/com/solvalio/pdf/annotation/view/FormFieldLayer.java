package com.solvalio.pdf.annotation.view;

import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The layer that holds the form field and annotation components of the viewer. It keeps the
 * components of hidden (or no-view) annotations in a list, so they are left out while the hidden
 * annotations are not shown.
 */
public class FormFieldLayer extends JPanel {
	/**
	 * A Vector, so single add and remove calls are synchronized. It is handed out live, never
	 * copied.
	 */
	private final List<JComponent> hiddenComponents = new Vector<JComponent>();

	public FormFieldLayer() {
		// Null layout: child components keep the bounds they are given. The layer is not opaque,
		// so the page beneath shows through.
		super(null);
		setOpaque(false);
	}

	/**
	 * The live list of the hidden components; callers add and remove entries as the hidden flags
	 * of the annotations change.
	 */
	public List<JComponent> getHiddenComponents() {
		return hiddenComponents;
	}
}
