package com.solvalio.pdf;

import com.solvalio.rb.colorspace.CmykColorSpace;

import java.awt.RenderingHints;
import java.awt.color.ICC_Profile;

/**
 * Hints specific to painting PDF documents. These hints are static, which
 * means that that settings will carry over to other documents that are loaded
 * while the application is running without having to set them on each document.
 *
 */
public class PDFRenderHints {
	/**
	 * Default buffer of 8 MB. The setter keeps this at 1 or more.
	 */
	private static int imagePaintingMemoryMB = 8;
	private static RenderingHints renderingHints;
	private static boolean renderSignatureVerification;
	private static boolean renderSignatureTag;
	private static boolean renderComments;
	private static boolean enhanceThinLines;
	private static boolean ignoreLineWeights;
	
	static {
		// Defaults are antialiased shapes and text, fractional metrics and pure stroke control.
		renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		
		// Signature marks and comments are painted by default. Both line adjustments are off.
		renderSignatureVerification = true;
		renderSignatureTag = true;
		renderComments = true;
		enhanceThinLines = false;
		ignoreLineWeights = false;
	}

	/**
	 * These values match the CJK constants in FontSettings.
	 */
	public static final int JAPANESE_SERIF = 1;
	public static final int JAPANESE_SANSSERIF = 2;
	public static final int CHINESE_SERIF = 3;
	public static final int CHINESE_SANSSERIF = 4;
	public static final int CHINESE_SIMPLIFIED = 5;
	public static final int KOREAN_SERIF = 6;
	public static final int KOREAN_SANSSERIF = 7;
	
	/**
	 * Sets the default hints that are used to draw a PDF
	 * document. This can be used if you want to change the default hints.
	 * @param renderingHints A RenderingHints instance that specifies default
	 * settings used when painting a PDF document.
	 */
	public static void setRenderingHints(RenderingHints renderingHints){
		// Stores a copy, so later changes to the caller's object have no effect. A null argument
		// throws NullPointerException.
		PDFRenderHints.renderingHints = (RenderingHints) renderingHints.clone();
	}
	
	/**
	 * Returns a copy of the default RenderingHints. To modify the hints, use 
	 * setRenderingHints.  
	 * @return A RenderingHints instance that contains the default
	 * settings used to paint a PDF document.
	 */
	public static RenderingHints getRenderingHints () {
		// Returns a copy so callers cannot alter the shared defaults through it.
		return (RenderingHints) renderingHints.clone();
	}
	
	/**
	 * Modify a rendering hint.  This is provided as a convenience method.  
	 */
	public static void setRenderingHint (RenderingHints.Key key, Object value) {
		// Unlike setRenderingHints, this edits the shared instance in place.
		renderingHints.put(key, value);
	}
	
	/**
	 * Return the value of a rendering hint.  This is provided as a convenience method.  
	 */
	public static Object getRenderingHint (RenderingHints.Key key) {
		return renderingHints.get(key);
	}
	
	/**
	 * Sets a CMYK color profile to use.
	 * @param profile An ICC_Profile instance for CMYK color conversion.
	 */
	public static void setCMYKProfile(ICC_Profile profile) {
		CmykColorSpace.setProfile(profile);
	}
	
	public static boolean renderSignatureVerify() {
		return renderSignatureVerification;
	}
	
	public static void setRenderSignatureVerification(boolean renderSignatureVerification) {
		PDFRenderHints.renderSignatureVerification = renderSignatureVerification;
	}
	
	public static void setRenderSignatureTag(boolean renderSignatureTag){
		PDFRenderHints.renderSignatureTag = renderSignatureTag;
	}
	public static boolean renderSignatureTag (){
		return renderSignatureTag;
	}

	public static void setRenderComments(boolean renderComments) {
		PDFRenderHints.renderComments = renderComments;
	}
	
	public static boolean isRenderComments() {
		return renderComments;
	}

	/**
	 * Specifies the number of megabytes to allocate as a buffer for painting images contained within a document
	 * @param imagePaintingMemoryMB - number of megabytes to allocate
	 */
	public static void setImagePaintingMemoryMB(int imagePaintingMemoryMB) {
		// Values below 1 are ignored and the previous setting is kept, e.g. 0 leaves 8.
		if (imagePaintingMemoryMB >= 1)
			PDFRenderHints.imagePaintingMemoryMB = imagePaintingMemoryMB;
	}
	public static int getImagePaintingMemoryMB() {
		return imagePaintingMemoryMB;
	}
	
	/**
	 * Specifies whether thin lines should be enhanced to increase their visibility. By default, this is disabled.
	 * @param enhanceThinLines - Whether or not to enhance thin lines
	 */
	public static void setEnhanceThinLines(boolean enhanceThinLines) {
		PDFRenderHints.enhanceThinLines = enhanceThinLines;
	}
	public static boolean isEnhanceThinLines() {
		return enhanceThinLines;
	}
	
	/**
	 * Specifies whether lines should be draw with a one pixel line weight, instead of the line weight specified in the PDF. By default, this is disabled.
	 * @param ignoreWeights - Whether or not to ignore line weights
	 */
	public static void setIgnoreLineWeights(boolean ignoreWeights) {
		PDFRenderHints.ignoreLineWeights = ignoreWeights;
	}
	public static boolean isIgnoreLineWeights() {
		return ignoreLineWeights;
	}
}
