/*
 * Holds blending settings for a chain of graphics states: opacity, blend mode, soft mask, transfer
 * functions and a three-valued flag. copy() makes an empty child that takes every unset value from
 * its parent. The getters walk up the chain: opacity multiplies across levels, non-Normal ancestor
 * blend modes are combined, and the nearest soft mask and transfer functions win. getComposite
 * turns the resolved values into either a plain alpha composite or a BlendComposite for a
 * ContentProcessor.
 */
package com.solvalio.pdf.blend;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.rb.function.PDFFunction;

import java.awt.Composite;
import java.awt.geom.AffineTransform;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public class BlendState implements RenderState {
	/**
	 * Null at the root of a chain; set only by copy() and snapshot().
	 */
	BlendState parent;

	/**
	 * This state's own factor; the effective opacity is the product along the chain.
	 */
	private float opacity = 1;
	private SoftMask softMaskSource;

	private AffineTransform softMaskTransform;
	private BlendMode blendFunction;
	private PDFFunction[] transferFunctions;

	/**
	 * -1 means unset and inherited from the parent; setAntialiased stores 1 or 0.
	 */
	private int knockout = -1;

	public final static String NORMAL = "Normal"; //$NON-NLS-1$
	public final static String MULTIPLY = "Multiply"; //$NON-NLS-1$
	public final static String SCREEN = "Screen"; //$NON-NLS-1$
	public final static String OVERLAY = "Overlay"; //$NON-NLS-1$
	public final static String DARKEN = "Darken"; //$NON-NLS-1$
	public final static String LIGHTEN = "Lighten"; //$NON-NLS-1$
	public final static String COLOR_DODGE = "ColorDodge"; //$NON-NLS-1$
	public final static String COLOR_BURN = "ColorBurn"; //$NON-NLS-1$
	public final static String HARD_LIGHT = "HardLight"; //$NON-NLS-1$
	public final static String SOFT_LIGHT = "SoftLight"; //$NON-NLS-1$
	public final static String DIFFERENCE = "Difference"; //$NON-NLS-1$
	public final static String EXCLUSION = "Exclusion"; //$NON-NLS-1$
	public final static String HUE = "Hue"; //$NON-NLS-1$
	public final static String SATURATION = "Saturation"; //$NON-NLS-1$
	public final static String COLOR = "Color"; //$NON-NLS-1$
	public final static String LUMINOSITY = "Luminosity"; //$NON-NLS-1$

	/**
	 * One table shared by every state, keyed by the name constants above.
	 */
	private static Hashtable<String, BlendMode> blendFunctions = new Hashtable<String, BlendMode>();
	static {
		blendFunctions.put(NORMAL, new NormalBlend());
		blendFunctions.put(MULTIPLY, new MultiplyBlend());
		blendFunctions.put(SCREEN, new ScreenBlend());
		blendFunctions.put(OVERLAY, new OverlayBlend());
		blendFunctions.put(DARKEN, new DarkenBlend());
		blendFunctions.put(LIGHTEN, new LightenBlend());
		blendFunctions.put(COLOR_DODGE, new ColorDodgeBlend());
		blendFunctions.put(COLOR_BURN, new ColorBurnBlend());
		blendFunctions.put(HARD_LIGHT, new HardLightBlend());
		blendFunctions.put(SOFT_LIGHT, new SoftLightBlend());
		blendFunctions.put(DIFFERENCE, new DifferenceBlend());
		blendFunctions.put(EXCLUSION, new ExclusionBlend());
		blendFunctions.put(HUE, new HueBlend());
		blendFunctions.put(SATURATION, new SaturationBlend());
		blendFunctions.put(COLOR, new ColorBlend());
		blendFunctions.put(LUMINOSITY, new LuminosityBlend());

	}

	@Override
	public void setBlendName(String name) {
		// Hashtable rejects null keys, so null is handled before the lookup; an unknown name also
		// yields null.
		if (name == null)
			blendFunction = null;
		else
			blendFunction = blendFunctions.get(name);
	}

	@Override
	public void setColorConverters(PDFFunction[] ccFuncs) {
		transferFunctions = ccFuncs;
	}

	@Override
	public boolean isAntialiased() {

		if (knockout != -1) {
			if (knockout == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			// A chain left unset all the way to the root yields false.
			if (parent != null) {
				return parent.isAntialiased();
			}
		}

		return false;
	}

	@Override
	public void setAntialiased(boolean alias) {
		knockout = alias ? 1 : 0;
	}

	public static boolean isBlendModeSupported(String nsh) {
		return blendFunctions.containsKey(nsh);
	}

	@Override
	public void setAlpha(float alpha) {
		// Clamped to 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0.
		opacity = Math.max(0, Math.min(1, alpha));
	}

	@Override
	public Composite getComposite(ContentProcessor processor) {
		float alpha = getEffectiveOpacity();

		BlendMode blend = getBlendFunction();
		// there is no need to call custom composite if current blend function
		// is normal
		if (blend instanceof NormalBlend)
			blend = null;

		// The mask is rendered again on every call, from the nearest state that holds one.
		SoftMaskData smd = getSoftMask(processor);
		WritableRaster smRaster = null;
		// Stays 0 without a mask; BlendComposite reads it only when the mask raster is non-null.
		float mo = 0;
		if (smd != null) {
			smRaster = smd.getRaster();
			mo = smd.getAlpha();
		}

		boolean ko = isAntialiased() && processor.allowsKnockout();
		TransferState ts = getTransferState();

		// The plain alpha composite is used only when opacity is the sole effect and the device
		// color space is sRGB.
		if (blend == null && smRaster == null && ts == null && ko == false && processor.getDeviceColorSpace().isCS_sRGB()) {
			return Composites.toAlphaComposite(alpha);
		} else {
			return new com.solvalio.pdf.blend.BlendComposite(alpha, blend, smRaster, mo, ts, ko);
		}
	}

	@Override
	public Composite getActiveComposite() {
		// Uses the resolved opacity only; blend mode, mask and transfer are not applied.
		return Composites.toAlphaComposite(getEffectiveOpacity());
	}

	private float getEffectiveOpacity() {
		// Example: 0.5 here under a parent that resolves to 0.8 gives 0.4.
		if (parent != null)
			return opacity * parent.getEffectiveOpacity();
		return opacity;
	}

	public BlendMode getBlendFunction() {
		BlendMode func = blendFunction;
		if (parent != null) {
			BlendMode parentFunc = parent.getBlendFunction();
			// Normal ancestors are skipped; this state's own mode comes first in the
			// CompositeBlend.
			if (parentFunc != null && !(parentFunc instanceof NormalBlend)) {
				if (func == null)
					func = parentFunc;
				else
					func = new CompositeBlend(func, parentFunc);
			}
		}

		return func;
	}

	private TransferState getTransferState() {
		// Builds a new TransferState on each call from the nearest state with functions.
		if (transferFunctions != null)
			return new TransferState(transferFunctions);
		else if (parent != null)
			return parent.getTransferState();
		else
			return null;
	}

	private SoftMaskData getSoftMask(ContentProcessor processor) {
		if (softMaskSource != null) {
			return softMaskSource.render(processor, softMaskTransform);
		} else if (parent != null) {
			return parent.getSoftMask(processor);
		} else {
			return null;
		}
	}

	@Override
	public RenderState copy() {
		// The child starts with defaults only, so each value resolves through this state until the
		// child sets it.
		BlendState child = new BlendState();
		child.parent = this;
		return child;
	}

	@Override
	public RenderState snapshot() {
		// Setter calls on this state after the snapshot do not change the copy, but both still
		// share the same ancestors.
		BlendState copy = new BlendState();
		copy.opacity = opacity;
		copy.blendFunction = blendFunction;
		copy.knockout = knockout;
		copy.softMaskSource = softMaskSource;
		copy.softMaskTransform = softMaskTransform;
		copy.transferFunctions = transferFunctions;
		copy.parent = parent;
		return copy;
	}

	/**
	 * Add a SoftMask to the current state
	 * 
	 * @param sm
	 *            - SoftMask
	 * @param at
	 *            - AffineTransform
	 */
	@Override
	public void applySoftMask(SoftMask sm, AffineTransform at) {
		// The transform is kept and passed to render each time getComposite resolves the mask.
		softMaskSource = sm;
		softMaskTransform = at;
	}

}
