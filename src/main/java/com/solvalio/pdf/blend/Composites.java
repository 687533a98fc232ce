/*
 * Turns a chain of opacity values into an AWT AlphaComposite; blend names, antialiasing, transfer
 * functions and soft masks are accepted and ignored. copy() links a new state to this one, so its
 * effective opacity is its own value times every ancestor's, while snapshot() keeps just the local
 * value with no link.
 */
package com.solvalio.pdf.blend;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.rb.function.PDFFunction;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.geom.AffineTransform;

public class Composites implements RenderState {
	/**
	 * Set only by copy(); null ends the multiplication chain.
	 */
	private Composites parent;
	private float opacity = 1;

	@Override
	public void setAlpha(float opacity) {
		this.opacity = opacity;
	}

	/**
	 * Opacity 0.5 yields source-over at alpha 0.5; values at or beyond either end pick the shared
	 * constants instead.
	 */
	public static AlphaComposite toAlphaComposite(float opacity) {
		if (opacity >= 1) {
			return AlphaComposite.SrcOver;
		}
		if (opacity <= 0) {
			// fully transparent: the destination is left unchanged
			return AlphaComposite.Dst;
		}
		return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
	}

	@Override
	public Composite getComposite(ContentProcessor cp) {
		return toAlphaComposite(getEffectiveOpacity());
	}

	/**
	 * Recurses up the parents: own 0.5 under a parent at 0.4 gives 0.2.
	 */
	private float getEffectiveOpacity() {
		float mult = opacity;
		if (parent != null) {
			mult = mult * parent.getEffectiveOpacity();
		}
		return mult;
	}

	@Override
	public void setBlendName(String blendName) {
		// blend modes are ignored; only opacity is applied
	}

	@Override
	public void setAntialiased(boolean antialias) {
		// not used
	}

	@Override
	public boolean isAntialiased() {
		return false;
	}

	@Override
	public void setColorConverters(PDFFunction[] transfer) {
		// not used
	}

	@Override
	public void applySoftMask(SoftMask softMask, AffineTransform ctm) {
		// not used
	}

	@Override
	public Composite getActiveComposite() {
		return toAlphaComposite(getEffectiveOpacity());
	}

	@Override
	public RenderState copy() {
		// child state whose opacity is multiplied by this state's opacity
		Composites copy = new Composites();
		copy.parent = this;
		return copy;
	}

	@Override
	public RenderState snapshot() {
		// Keeps this state's own opacity, not the product with its ancestors, and links to no
		// parent.
		Composites copy = new Composites();
		copy.opacity = opacity;
		return copy;
	}
}
