/*
 * Static checks that report transparency, color spaces, halftones and transfer functions to an
 * ErrorHandler. Each method passes the page index and bounding box to addMessageAt unchanged, with
 * one of the four public message constants as the message title. The color space checks recurse
 * through lookup base spaces and patterns before deciding. The methods share no state, so callers
 * may invoke them in any order.
 */
package com.solvalio.tb.pdfua;

import com.solvalio.pdf.content.operator.AlphaOperator;
import com.solvalio.pdf.content.operator.HalftoneOperator;
import com.solvalio.pdf.content.operator.SoftMaskDef;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.rb.colorspace.CalGrayColorSpace;
import com.solvalio.rb.colorspace.CalRGBColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.colorspace.IccBasedColorSpace;
import com.solvalio.rb.colorspace.LabColor;
import com.solvalio.rb.colorspace.LookupColorSpace;
import com.solvalio.rb.colorspace.PatternColorSpace;
import com.solvalio.tb.parser.ErrorHandler;

import java.awt.color.ColorSpace;
import java.awt.geom.Rectangle2D;

public class ImageRestrictionChecks {

	
	/**
	 * These constants are the titles passed first to addMessageAt; the detail text follows as the
	 * second argument.
	 */
	public static final String INVALID_HALFTONE_MSG = "Invalid use of halftone";
	public static final String TRANSPARENCY_MSG = "Transparency not permitted";
	public static final String TRANSFER_MSG = "Transfer functions not permitted";
	public static final String COLOR_SPACE_MSG = "Uses colors other than CMYK or Spot";
	
	public static void checkTransparency(AlphaOperator alphaOp, SoftMaskDef softMask, ErrorHandler errorHandler, int pageIndex, Rectangle2D bbox)
	{
		// Any alpha other than exactly 1.0f, such as 0.5f, adds a message naming the value; a null
		// operator skips this test.
		if(alphaOp != null && alphaOp.getAlpha() != 1.0f){
			errorHandler.addMessageAt(TRANSPARENCY_MSG, "Alpha value of " + alphaOp.getAlpha() + " is used.", pageIndex, bbox);
		}
			
		// Tested independently of alpha, so one call can add two transparency messages.
		if(softMask != null && softMask.getMask() != null)
			errorHandler.addMessageAt(TRANSPARENCY_MSG, "Soft masks(transparency) are not permitted", pageIndex, bbox);
	}
	
	public static void checkColorSpaceMode(ColorConverter colorSpace, boolean bChild, String imageName, ErrorHandler errorHandler, int pageIndex, Rectangle2D bbox)
	{
		// bChild selects the nested walk instead of reportColorSpace.
		if (bChild)
			checkNestedColorSpace(colorSpace, imageName, errorHandler, pageIndex, bbox);
		else
			reportColorSpace(colorSpace, imageName, errorHandler, pageIndex, bbox);
	}
	
	public static void reportColorSpace(ColorConverter colorSpace, String name, ErrorHandler errorHandler, int pageIndex, Rectangle2D bbox) {
		// Only the types tested below get a message; any other ColorConverter, including null,
		// falls through every branch without a report.
		if (colorSpace instanceof CalGrayColorSpace)
			errorHandler.addMessageAt(COLOR_SPACE_MSG, name + " uses CalGray color space.", pageIndex, bbox);
		else if (colorSpace instanceof CalRGBColorSpace)
			errorHandler.addMessageAt(COLOR_SPACE_MSG, name + " uses CalRGB color space.", pageIndex, bbox);
		else if (colorSpace instanceof PdfNull)
			errorHandler.addMessageAt(COLOR_SPACE_MSG, name + " uses DeviceRGB color space.", pageIndex, bbox);
		else if (colorSpace instanceof IccBasedColorSpace)
		{
			// The ICC profile's ColorSpace type picks the suffix: a CMYK profile gives "<name>
			// uses ICC Based  (CMYK) color space.", and an unlisted type leaves the suffix empty.
			int n = ((IccBasedColorSpace) colorSpace).getIccColorSpace().getType();
			String strClr;
			if(n == ColorSpace.TYPE_CMYK)
				strClr = " (CMYK)";
			else if(n == ColorSpace.TYPE_CMY)
				strClr = " (CMY)";
			else if(n == ColorSpace.TYPE_GRAY)
				strClr = " (Gray)";
			else if(n == ColorSpace.TYPE_Lab)
				strClr = " (Lab)";
			else if(n == ColorSpace.TYPE_RGB)
				strClr = " (RGB)";
			else if(n == ColorSpace.TYPE_YCbCr)
				strClr = " (YCbCr)";
			else
				strClr = "";
			errorHandler.addMessageAt(COLOR_SPACE_MSG, name + " uses ICC Based " + strClr + " color space.", pageIndex, bbox);
		}
		else if (colorSpace instanceof LookupColorSpace)
		{
			// A lookup space is judged by its base space, so a lookup over CalRGB is reported as
			// CalRGB under the same name.
			ColorConverter c = ((LookupColorSpace) colorSpace).getBaseSpace();
			reportColorSpace(c, name, errorHandler, pageIndex, bbox);
		}
		else if (colorSpace instanceof LabColor)
		{
			errorHandler.addMessageAt(COLOR_SPACE_MSG, name + " uses Lab color space.", pageIndex, bbox);
		}
		else if (colorSpace instanceof PatternColorSpace)
		{
			ColorConverter c = ((PatternColorSpace) colorSpace).getPattern();
			// A pattern with no color space to follow adds no message.
			if (c != null)
				reportColorSpace(c, name, errorHandler, pageIndex, bbox);
		}
	}
	
    
	/**
	 * Descends through lookup bases and non-null patterns and stops at any other type.
	 */
	public static void checkNestedColorSpace(ColorConverter colorSpace, String name, ErrorHandler errorHandler, int pageIndex, Rectangle2D bbox)
	{
		if (colorSpace instanceof LookupColorSpace)
		{
			ColorConverter c = ((LookupColorSpace) colorSpace).getBaseSpace();
			checkNestedColorSpace(c, name, errorHandler, pageIndex, bbox);
		}
		else if (colorSpace instanceof PatternColorSpace)
		{
			ColorConverter c = ((PatternColorSpace) colorSpace).getPattern();
			if (c != null)
				checkNestedColorSpace(c, name, errorHandler, pageIndex, bbox);
		}
	}
    
	public static void checkHalftone(HalftoneOperator halftoneOperator, ErrorHandler errorHandler, int pageIndex, Rectangle2D bbox)
	{
		if(halftoneOperator == null || halftoneOperator.getHalftone() == null)
			return;
		
		// The getFrequency value is held as the halftone type; only 0, 1 and 5 pass, so 6, for
		// example, yields "Halftones of type 6 are not permitted".
		int type = halftoneOperator.getHalftone().getFrequency();
		String keyName = halftoneOperator.getHalftone().getName();
		
		if(type != 0 && type != 1 && type != 5)
		{
			errorHandler.addMessageAt(INVALID_HALFTONE_MSG, "Halftones of type " + type + " are not permitted", pageIndex, bbox);
		}
		
		// A name key is reported even when the type passes, so one halftone can add two messages.
		if(keyName != null){
			errorHandler.addMessageAt(INVALID_HALFTONE_MSG, "Halftone name key is present", pageIndex, bbox);
		}
	}
	
	public static void checkTransferFunctions(GraphicsState graphicsState, ErrorHandler errorHandler, int pageIndex, Rectangle2D bbox)
	{
		// The stroke blend takes precedence: the fill blend is consulted only when there is no
		// stroke blend, so each call adds at most one transfer message.
		if(graphicsState.strokeBlend == null)
		{
			if(graphicsState.fillBlend != null && graphicsState.fillBlend.hasTransferFunctions())
			{
				// The title doubles as the detail text.
				errorHandler.addMessageAt(TRANSFER_MSG, TRANSFER_MSG, pageIndex, bbox);
			}
		}
		else
		{
			if(graphicsState.strokeBlend.hasTransferFunctions())
			{
				errorHandler.addMessageAt(TRANSFER_MSG, TRANSFER_MSG, pageIndex, bbox);
			}
		}
	}
	
}
