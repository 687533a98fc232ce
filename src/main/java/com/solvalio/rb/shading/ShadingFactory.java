/*
 * Builds shading painters from shading dictionaries. createShadingPattern reads the pattern's
 * Shading dictionary and optional Matrix, builds the shading and sets the matrix on it, null when
 * absent. createShading reads ShadingType, resolves the colour space through the loader against
 * the given resources, and picks a class for types 1 to 7. Other types throw when the dev check is
 * on and otherwise get a placeholder.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.AffineTransform;

public abstract class ShadingFactory {
	
	protected static final String SHADING_TYPE_KEY = "ShadingType";
	protected static final int SHADING_TYPE_FUNCTION = 1;
	protected static final int SHADING_TYPE_AXIAL = 2;
	protected static final int SHADING_TYPE_RADIAL = 3;
	protected static final int SHADING_TYPE_FREE_FORM = 4;
	protected static final int SHADING_TYPE_LATTICE = 5;
	protected static final int SHADING_TYPE_COONS = 6;
	protected static final int SHADING_TYPE_TENSOR = 7;
	
	protected static final String COLOR_SPACE_KEY = "ColorSpace";
	
	public static ShapePainter createShadingPattern(PdfDictionary pattern, PageResourceManager loader, PageResources resources) throws PDFException {
		PdfDictionary sd = (PdfDictionary) pattern.getResolved("Shading");
		
		AffineTransform matrix = null;
		PdfArray mArray = (PdfArray)pattern.getResolved("Matrix");
		if (mArray != null) {
			// The six Matrix numbers are passed in AffineTransform's m00, m10, m01, m11, m02, m12
			// order.
			matrix = new AffineTransform(StringUtil.toDouble(mArray.getResolved(0)), StringUtil.toDouble(mArray.getResolved(1)),
					StringUtil.toDouble(mArray.getResolved(2)), StringUtil.toDouble(mArray.getResolved(3)), StringUtil.toDouble(mArray.getResolved(4)), StringUtil.toDouble(mArray.getResolved(5)));
		}
		Shading p = createShading(sd, loader, resources);
		// Set even when null, so a shading built without a Matrix receives null.
		p.setMatrix(matrix);
		
		return p;
	}
		
	public static Shading createShading(PdfDictionary sd, PageResourceManager loader, PageResources resources) throws PDFException {

		int type = StringUtil.toInt(sd.getResolved("ShadingType"));
		
		// The colour space is resolved before dispatch, so a failure here throws even for an
		// unsupported type.
		ColorConverter cspace = loader.loadAppearance(sd.getResolved("ColorSpace"), resources);
		
		switch (type) {
		case SHADING_TYPE_FUNCTION:
			return new FunctionShading(sd, loader, cspace);
		case SHADING_TYPE_AXIAL:
			return new AxialShading(sd, loader, cspace);
		case SHADING_TYPE_RADIAL:
			return new RadialShading(sd, loader, cspace);
		// Types 4 and 5 go to two different Gouraud classes.
		case SHADING_TYPE_FREE_FORM:
			return new GouraudFreeformShading(sd, loader, cspace);
		case SHADING_TYPE_LATTICE:
			return new FreeFormGouraudShading(sd, loader, cspace);
		case SHADING_TYPE_COONS: 
			// Types 6 and 7 share one class; the number passed in only selects its description.
			return new PatchMeshShading(sd, loader, cspace, 6);
		case SHADING_TYPE_TENSOR: 
			return new PatchMeshShading(sd, loader, cspace, 7);
		// Outside the dev check an unsupported type gets a placeholder built from the dictionary
		// and type number.
		default:
			// We return a placeholder so it doesn't throw an exception
			if (LicenseValidator.isDevEnabled())
				throw new PDFException("Shading type not implemented: " + type);
			else
				return new GouraudPlaceholderShading(sd, type);
		}
		
	}
	
}
