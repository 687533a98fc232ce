package com.solvalio.pdf.widgets.swing;

import java.awt.Component;
import java.util.List;

/**
 * The viewer's annotation handler in editing mode: it keeps the annotation components that are
 * selected on the pages. Scripts that hide or show a field add or remove its component here.
 */
public interface AnnotationHandler {

	/**
	 * The live list of selected components; callers add to and remove from it directly.
	 */
	List<Component> getSelectedComponents();
}
