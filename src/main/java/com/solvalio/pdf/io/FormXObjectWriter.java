/*
 * Builds a PDF form XObject. The constructor puts the stream dictionary entries and bounding box
 * into a ContentStreamWriter, and later calls append drawing operators to that same stream in call
 * order, so state setters must come before the drawing they affect. Fonts, images and graphics
 * states are registered with the shared document through the PageResourceManager and named in this
 * form's own PageResources. The operators then refer to those names. The last fill and stroke
 * colours are remembered so the drawing methods can pick a paint operator or skip painting.
 */
package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.blend.BlendComposite;
import com.solvalio.pdf.blend.MultiplyBlend;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.font3.FontBase2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class FormXObjectWriter {
	private ContentStreamWriter content;
	/**
	 * Null means no stroke or no fill; drawShape, fillShape and strokeShape test these fields.
	 */
	private Color strokeColor = null, fillColor = null;
	private PageResources resources;
	private PageResourceManager document;
	
	public FormXObjectWriter(Rectangle2D bBox, PageResourceManager document) throws PDFException {
		this.content = new ContentStreamWriter();
		this.document = document;
		
		resources = new PageResources(content);
		
		content.put("Type", (PdfObject) new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		content.put("Subtype", (PdfObject) new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		content.put("FormType", new PdfNumber2(1)); //$NON-NLS-1$
		
		// BBox is [x0 y0 x1 y1], so the far corner is origin plus size; e.g. x=10, y=20, w=100,
		// h=50 gives [10 20 110 70].
		PdfArray bArr = new PdfArray();
		
		bArr.add(new PdfNumber(bBox.getX()));
		bArr.add(new PdfNumber(bBox.getY()));
		bArr.add(new PdfNumber(bBox.getX() + bBox.getWidth()));
		bArr.add(new PdfNumber(bBox.getY() + bBox.getHeight()));
		
		content.put("BBox", (PdfObject) bArr); //$NON-NLS-1$
	}

	public ContentStreamWriter getContentStream() {
		return content;
	}

	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
		// A null colour only clears the field and writes nothing, so the colour already in the
		// stream stays in effect.
		if (strokeColor != null) {
			writeColor(strokeColor, "RG");
		}
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
		if (fillColor != null) {
			writeColor(fillColor, "rg");
		}
	}
	
	/**
	 * Scales each 0–255 channel to 0–1, as PDF colour operands need; e.g. 255 writes 1.0 and 0
	 * writes 0.0.
	 */
	private void writeColor(Color c, String opr) {
		content.append(Double.toString((double) c.getRed() / 255));
		content.append(" ");
		content.append(Double.toString((double) c.getGreen() / 255));
		content.append(" ");
		content.append(Double.toString((double) c.getBlue() / 255));
		content.append(" ");
		content.append(opr);
		content.append("\n");
	}

	public void setComposite(Composite composite, float opacity) throws PDFException {
		ExtGStateParams gsParams;
		
		// An AlphaComposite passes its own alpha twice and ignores the opacity argument. Only a
		// multiply BlendComposite uses opacity together with the Multiply mode, and any other
		// composite throws.
		if (composite instanceof AlphaComposite) {
			gsParams = new ExtGStateParams(((AlphaComposite) composite).getAlpha(), ((AlphaComposite) composite).getAlpha(), null);
		} else if (composite instanceof BlendComposite && ((BlendComposite) composite).getBlendFunction() instanceof MultiplyBlend){
			gsParams = new ExtGStateParams(opacity, opacity, "Multiply");
		} else {
			throw new PDFException("Composite not supported " + composite.getClass().getName());
		}
		
		// The state object is added to the document first so it has a reference; that reference is
		// then named locally, and "/name gs" selects it for the operators that follow.
		PdfReference gsRef = document.getDocument().addExtGState(gsParams);
		String resName = resources.nameExtGState(gsRef);
		
		content.append("/"); //$NON-NLS-1$
		content.append(resName);
		content.append(" gs\n"); //$NON-NLS-1$
	}
	
	public PageResources getResources() {
		return resources;
	}

	/** Other name of getResources. */
	public PageResources getResourceManager() {
		return resources;
	}

	public FontEmbedder getFontResources() {
		return document.getPageSet();
	}

	public String encodeText(FontBase2 font, String text) throws PDFException {
		PdfReference fntRef = font.getFontDict();
		// A font with no dictionary of its own falls back to the matching standard font with
		// WinAnsiEncoding.
		if (fntRef == null) {
			int standardFont = FontEmbedder.standardFontIndex(font.getFontName());
			fntRef = document.getPageSet().getFont(standardFont, "WinAnsiEncoding").getReference();
			if (fntRef == null) {
				throw new PDFException("Font resource not found");
			}
		}
		
		return resources.nameFont(fntRef, text);
	}
	
	public void writeFontResource(PdfFontResource pdfFont) throws PDFException {
		// Only registers the font's resource name; no text is passed.
		resources.nameFont(pdfFont.getReference(), null);
	}
	
	public String getResourceName(PdfReference fontRef) {
		return resources.getFonts().getNameOf(fontRef);
	}

	public void setStroke(BasicStroke stroke) throws PDFException {
		float [] dash = stroke.getDashArray();
		
		// Dash lengths and phase are truncated to integers; e.g. dash {3.7, 2} with phase 1.5
		// writes lengths 3 and 2 and phase 1. A null array writes "[] 0 d", a solid line.
		if (dash != null) {
			PdfArray dashArray = new PdfArray();
			for (int i = 0; i < dash.length; i++) {
				dashArray.add(new PdfNumber2((int) dash[i]));
			}
			dashArray.writeTo(content);
			
			content.append(Integer.toString((int) stroke.getDashPhase()));
			content.append(" ");
			content.writeOperator("d");
		} else {
			content.append("[] 0 ");
			content.writeOperator("d");
		}
	}

	public void setLineWidth(float penWidth) {
		// Negative widths are ignored and keep the current width.
		if (penWidth >= 0) {
			content.setLineWidth(penWidth);
		}
	}

	/**
	 * With both colours set, rectangles use re then b (close, fill and stroke) and other shapes
	 * use B. With both null nothing is drawn, because strokeShape returns early.
	 */
	public void drawShape(Shape s) {
		if (fillColor == null) {
			strokeShape(s);
		} else if (strokeColor == null) {
			fillShape(s);
		} else {
	
			if (s instanceof Rectangle2D) {
				Rectangle2D r = (Rectangle2D) s;
				
				content.writeNumbersOperator("re", new double[] {r.getX(), r.getY(), r.getWidth(), r.getHeight()});
				content.writeOperator("b");
			} else {
				content.writeShapePath(s, "B");
			}
		}
	}
	
	public void fillShape(Shape s) {
		if (fillColor == null) {
			return;
		}
		
		if (s instanceof Rectangle2D) {
			Rectangle2D r = (Rectangle2D) s;
			
			content.writeNumbersOperator("re", new double[] {r.getX(), r.getY(), r.getWidth(), r.getHeight()});
			content.writeOperator("f");
		} else {
			content.fillShape(s);
		}
	}
	
	public void strokeShape(Shape s) {
		if (strokeColor == null) {
			return;
		}
		
		if (s instanceof Rectangle2D) {
			Rectangle2D r = (Rectangle2D) s;
			
			content.writeNumbersOperator("re", new double[] {r.getX(), r.getY(), r.getWidth(), r.getHeight()});
			content.writeOperator("S");
		} else {
			content.writeShapePath(s, "S");
		}
	}

	public String encodeText(PdfReference fntRef, String text) throws PDFException {
		// Unlike the FontBase2 overload, this names the given reference directly, with no
		// standard-font fallback.
		return resources.nameFormPreferred(fntRef, text);
	}

	public void transform(AffineTransform transform) {
		// cm concatenates with the current matrix, so it affects only operators written after it.
		content.writeTransform(transform, "cm");
	}

	public void drawImage(Image image, Object ctx) throws PDFException {
		PlacedImage placedImage = new PlacedImage(image, ctx);
		
		// The image is added to the document before naming, since naming needs its reference.
		document.getDocument().addImage(placedImage);
		String imageName = resources.nameImage(placedImage.getReference());
		
		content.drawXObject(imageName);
	}

	public void drawImageXObject(PlacedImage placedImage) throws PDFException {
		document.getDocument().addImage(placedImage);
		String imageName = resources.nameImage(placedImage.getReference());
		
		content.drawXObject(imageName);
	}
	
}
