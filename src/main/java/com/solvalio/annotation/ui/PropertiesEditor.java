/*
 * Defines editors that show a properties dialog for a set of annotations and report whether they
 * are editable or read-only.
 */
package com.solvalio.annotation.ui;

import java.awt.Window;
import java.util.Vector;

public interface PropertiesEditor {

	public int show(Window parent, boolean topSelected, Vector annotations);

	public boolean isEditable();

	public boolean isReadOnly();

}
