/*
 * Callers set alpha, soft mask, blend name, converter functions and antialiasing here, get a
 * Composite for a processor or the active one, and copy or snapshot the state.
 */
package com.solvalio.pdf.blend;

import com.solvalio.rb.function.PDFFunction;
import com.solvalio.pdf.content.ContentProcessor;

import java.awt.Composite;
import java.awt.geom.AffineTransform;

public interface RenderState {
	public void setAlpha(float alpha);

	public void applySoftMask(SoftMask mask, AffineTransform imgSpace);

	public void setBlendName(String name);
	public void setColorConverters(PDFFunction[] renderingFunction);

	public void setAntialiased(boolean b);
	public boolean isAntialiased();

	public Composite getComposite(ContentProcessor proc);

	public Composite getActiveComposite();

	public RenderState copy();
	public RenderState snapshot();
}
