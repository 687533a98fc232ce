package com.solvalio.pdf.io;

import java.awt.Color;

import javax.swing.text.JTextComponent;

/**
 * Platform-specific set-up of the text components used to edit form fields and
 * annotations; installed with PlatformUtils.setHelper.
 */
public interface TextFieldHelper {
	/**
	 * Sets up comp for editing. Each implementation decides what select, deactivate and
	 * useTransparent change.
	 */
	public void configure(JTextComponent comp, boolean select, boolean deactivate, boolean useTransparent);

	public void reset(JTextComponent comp);

	public boolean isEnabled(JTextComponent comp);

	public void setEditorEnabled(boolean enabled);

	public void setEditorActive(boolean active);

	public void setEditorColor(Color color);
}
