/*
 * Renders Coons (type 6) and tensor-product (type 7) patch meshes into an ARGB image the size of
 * the given bounds. Edges from a PatchEnumerator fill a per-pixel colour-component buffer and an
 * alpha buffer, optionally through the shading function. The colour space then converts the
 * components to ARGB pixels, and the alpha values are placed in each pixel's top byte.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.function.FunctionEvaluator;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class PatchMeshShading extends MeshShading {
	
	/**
	 * Only chooses the description text.
	 */
	private int type = 6;
	
	public PatchMeshShading(PdfDictionary pattern, PageResourceManager loader, ColorConverter cspace, int type) throws PDFException {
		super(pattern, loader, cspace, type);
		this.type = type;
	}

	@Override
	public BufferedImage render(Rectangle bounds, AffineTransform clip,
			AffineTransform inverse) throws NoninvertibleTransformException, PDFException {
		Rectangle dbounds = bounds;
		
		// One int per colour component per pixel and one alpha byte per pixel; for a 10 by 10 area
		// in a three-component space that is 300 ints and 100 bytes.
		int[] lookupTable = new int[dbounds.width * dbounds.height * colorSpace.getNumComponents()];
		byte[] alphaTable = new byte[dbounds.width * dbounds.height];
		
		FunctionEvaluator e = null;
		// The evaluator stays null when the shading has no function.
		if (function != null) {
			e = function.createEvaluator();
		}
		ShadeEdge.fillShadeWithAlpha(lookupTable, alphaTable, colorSpace.getNumComponents(), dbounds, new PatchEnumerator(rootPatch, clip), e);
		
		BufferedImage img = new BufferedImage(dbounds.width, dbounds.height, BufferedImage.TYPE_INT_ARGB);
		int[] pixels = ((DataBufferInt)img.getRaster().getDataBuffer()).getData();
		colorSpace.convertToArgb(lookupTable, dbounds.width, dbounds.height, 8, pixels, 0);
		for(int y = 0; y < alphaTable.length; y++) {
			// Keeps the converted RGB in the low 24 bits and puts the pixel's alpha byte in the
			// top 8.
			pixels[y] = (pixels[y] & 0xFFFFFF) | (alphaTable[y] << 24);
		}
		
		return img;
	}

	@Override
	public String
				getDescription() {
		return type == 6 ? "Coons patch mesh" : "Tensor-product patch mesh";
	}

}
