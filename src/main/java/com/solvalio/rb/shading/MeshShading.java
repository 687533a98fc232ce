/*
 * Parses a packed mesh shading stream into a linked chain of CoonsPatch objects. The constructor
 * reads the bit widths and Decode ranges and checks them before calling readPatches, which needs
 * them to scale each packed integer. For shading type 6 the interior points are derived from the
 * boundary, while type 7 reads all 16 points. computeBounds then walks the chain from rootPatch.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.function.PDFFunction;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class MeshShading extends Shading {
	protected ColorConverter colorSpace;
	private int bitsPerComponent;
	private int bitsPerCoordinate;
	private int bitsPerFlag;
	/**
	 * Entries 0 and 1 hold the x and y ranges; each later entry holds the range of one color
	 * component.
	 */
	private double[] decodeMin;
	private double[] decodeMax;
	protected PDFFunction function;
	protected CoonsPatch rootPatch;
	
	public MeshShading(PdfDictionary shadingDic, PageResourceManager resourceManager, ColorConverter colorSpace, int shadingType) throws PDFException {
		super(shadingDic);
		
		this.colorSpace = colorSpace;
		bitsPerCoordinate = StringUtil.toInt(shadingDic.get("BitsPerCoordinate"));
		bitsPerComponent = StringUtil.toInt(shadingDic.get("BitsPerComponent"));
		bitsPerFlag = StringUtil.toInt(shadingDic.get("BitsPerFlag"));
		// Widths from 1 to 32 keep the shifts in readPatches within a long.
		if (!isValidBitCount(bitsPerCoordinate) || !isValidBitCount(bitsPerComponent) || !isValidBitCount(bitsPerFlag)) {
			throw new PDFException("Invalid shading dictionary.");
		}
		
		PdfArray decode = (PdfArray) shadingDic.get("Decode");
		// Six entries cover x, y and one color component; an odd trailing entry is dropped by the
		// halving.
		if (decode == null || decode.size() < 6) throw new PDFException("Invalid shading dictionary.");
		decodeMin = new double [decode.size() / 2];
		decodeMax = new double [decode.size() / 2];
		for (int i = 0; i < decodeMin.length; i++) {
			decodeMin[i] = StringUtil.toDouble(decode.get(i * 2));
			decodeMax[i] = StringUtil.toDouble(decode.get(i * 2 + 1));
		}
		
		PdfObject funcObj = shadingDic.get("Function");
		if (funcObj != null) function = PDFFunction.parseFunction(funcObj, resourceManager);
		
		// The patch data is read from the stream body, so a plain dictionary is rejected.
		if (!(shadingDic instanceof PdfStream)) throw new PDFException("Invalid shading dictionary.");
		rootPatch = readPatches((PdfStream) shadingDic, shadingType);
	}
	
	private static boolean isValidBitCount(int bits) {
		return bits >= 1 && bits <= 32;
	}
	
	private CoonsPatch readPatches(PdfStream shadingStream, int shadingType) throws PDFException {
		BitReader br = new BitReader(shadingStream.getData());
		CoonsPatch first = null;
		CoonsPatch pp = null;
		
		int pcnt = 12;
		if (shadingType == 7) pcnt = 16;
		// The long shift keeps a 32-bit width from overflowing. With 8 bits, the raw value 255
		// maps to 1.0 and then to the Decode maximum.
		long cmax = (1L << bitsPerCoordinate) - 1;
		long ccmax = (1L << bitsPerComponent) - 1;
		
		while (true) {
			CoonsPatch tp = new CoonsPatch(shadingType == 7);
			
			int flag = (int) br.readBits(bitsPerFlag);
			// A negative read is treated as the end of the data; an empty stream yields null.
			if (flag < 0) break;
		
			// the first patch has no previous patch to share an edge with
			if (pp == null) { first = tp; flag = 0; }
			
			// a non-zero flag reuses one edge and two colors of the previous patch
			switch (flag & 0x3) {
			case 0:
				break;
			case 1: {
				// The shared points are the same Point2D objects as in the previous patch, not
				// copies.
				tp.controls[0] = pp.controls[3];
				tp.controls[1] = pp.controls[4];
				tp.controls[2] = pp.controls[5];
				tp.controls[3] = pp.controls[6];
				
				tp.colors[0] = pp.colors[1];
				tp.colors[1] = pp.colors[2];
				
				break;
			}
				
			case 2: {
				tp.controls[0] = pp.controls[6];
				tp.controls[1] = pp.controls[7];
				tp.controls[2] = pp.controls[8];
				tp.controls[3] = pp.controls[9];
				
				tp.colors[0] = pp.colors[2];
				tp.colors[1] = pp.colors[3];
				break;
			}
				
			case 3: {
				tp.controls[0] = pp.controls[9];
				tp.controls[1] = pp.controls[10];
				tp.controls[2] = pp.controls[11];
				tp.controls[3] = pp.controls[0];
				
				tp.colors[0] = pp.colors[3];
				tp.colors[1] = pp.colors[0];
				break;
			}
				
			}
			
			// A shared edge already fills slots 0-3, so reading starts at 4. Type 6 stops after 12
			// boundary points, type 7 after 16.
			for (int i = ((flag & 0x3) != 0) ? 4 : 0; i < pcnt; i++) {
				double x = br.readBits(bitsPerCoordinate);
				x /= cmax;
				x = decodeMin[0] + (decodeMax[0] - decodeMin[0]) * x;
				double y = br.readBits(bitsPerCoordinate);
				y /= cmax;
				y = decodeMin[1] + (decodeMax[1] - decodeMin[1]) * y;
				tp.controls[i] = new Point2D.Double(x, y);
			}
			
			if (shadingType == 6) tp.computeInteriorPoints();
				
			// With a shared edge, colors 0 and 1 come from the previous patch, so only colors 2
			// and 3 are read.
			for (int i = ((flag & 0x3) != 0) ? 2 : 0; i < 4; i++) {
				// One component is read for each Decode pair after the first two.
				float[] cc = new float[decodeMax.length - 2];
				for (int j = 0; j < cc.length; j++) {
					double c = br.readBits(bitsPerComponent);
					c /= ccmax;
					c = decodeMin[2 + j] + (decodeMax[2 + j] - decodeMin[2 + j]) * c;
					cc[j] = (float) c;
				}
				tp.colors[i] = cc;
			}
			
			if (pp != null) pp.next = tp;
			pp = tp;
		}
		return first;
	}
	
	/**
	 * Spans all 16 control points of every patch in the chain; an empty chain gives an empty
	 * rectangle at the origin.
	 */
	protected Rectangle2D computeBounds() {
		if (rootPatch == null) return new Rectangle2D.Double(0.0, 0.0, 0.0, 0.0);
		double xMin = rootPatch.controls[0].getX();
		double yMin = rootPatch.controls[0].getY();
		double xMax = xMin, yMax = yMin;
			
		CoonsPatch p = rootPatch;
		while (p != null) {
			for (int i = 0; i < 16; i++) {
				xMin = Math.min(xMin, p.controls[i].getX());
				yMin = Math.min(yMin, p.controls[i].getY());
				xMax = Math.max(xMax, p.controls[i].getX());
				yMax = Math.max(yMax, p.controls[i].getY());
			}
			p = p.next;
		}

		return new Rectangle2D.Double(xMin, yMin, xMax - xMin, yMax - yMin);
	}
	
	@Override
	public ColorConverter getColorSpace() {
		return colorSpace;
	}
}
