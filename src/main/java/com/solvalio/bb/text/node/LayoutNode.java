/*
 * Marker that measures itself against a FontRenderContext, possibly throwing OfficeException, and
 * reports fixed and wrapping flags.
 */
package com.solvalio.bb.text.node;

import com.solvalio.office.OfficeException;

import java.awt.font.FontRenderContext;

public interface LayoutNode extends Marker  {
	public float measure(FontRenderContext frc) throws OfficeException;
	
	public boolean isFixed();

	public boolean isWrapping();
}
