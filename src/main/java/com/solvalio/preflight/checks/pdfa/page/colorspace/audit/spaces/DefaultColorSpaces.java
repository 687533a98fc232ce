/*
 * Reads and writes the Default colour-space entries of an annotation's effective page resources. A
 * lookup resolves a named entry through the document's resource manager into a ColorConverter. The
 * setters put the document's own RGB or CMYK space under DefaultRGB or DefaultCMYK in that same
 * resource dictionary, so later lookups through the same effective resources find it.
 */
package com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.parser.PdfaDocument.UnavailableColorSpaceException;

public class DefaultColorSpaces {
	private AnnotationContext context;

	public DefaultColorSpaces(AnnotationContext annotation) {
		this.context = annotation;
	}

	/**
	 * Returns null both when the name is absent and when resolving it throws PDFException, so a
	 * caller cannot tell the two cases apart.
	 */
	public ColorConverter loadNamedColorSpace(String name) {
		PageResources resources = context.getEffectiveResources();
		try {
			PdfObject colorSpaceObject = resources.findColorSpace(name);
			if (null == colorSpaceObject) {
				return null;
			}
			return (context.getDocument().sourceDocument.getResourceManager()).loadAppearance(colorSpaceObject, resources);
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * Any value other than the three cases returns null, which callers treat as "no override".
	 */
	public ColorConverter getDefaultSpaceForType(int i) {
		
		switch (i) {
		
		case 5: //RGB
			return loadNamedColorSpace("DefaultRGB");
		
		case 6: //Gray
			return loadNamedColorSpace("DefaultGray");
			
		case 9: //CMYK	
			return loadNamedColorSpace("DefaultCMYK");	
		
		default:	
			return  null;
		}

	}

	public void setDefaultCmyk() throws PDFException, UnavailableColorSpaceException {
		// If the document has no CMYK space, UnavailableColorSpaceException passes to the caller
		// before anything is written.
		PdfReference cmyk = context.getDocument().getCmykColorSpace();
		PageResources resources = context.getEffectiveResources();
		resources.getColorSpaces().put("DefaultCMYK", cmyk, resources.getResources());

	}

	public void setDefaultRgb() throws PDFException {
		PdfReference rgb = context.getDocument().getRgbColorSpace();
		PageResources resources = context.getEffectiveResources();
		resources.getColorSpaces().put("DefaultRGB", rgb, resources.getResources());

	}

}
