package com.solvalio.pdf.form.field;

import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.FontMappings;
import com.solvalio.font3.StandardFont;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PdfFontFactory;
import com.solvalio.pdf.font3.PdfFontResource;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class ValueWriter {

	/**
	 * This writes a PDF array of literal strings, one per line, so an empty vector gives just the
	 * brackets on two lines.
	 */
	public static void writeStringArray(Vector<String> val, ContentWriter darray) throws IOException {
		darray.print("[\n"); //$NON-NLS-1$
		
		for (int i = 0; i < val.size(); i++){
			darray.print("("); //$NON-NLS-1$
			
			PdfString ps = new PdfString(val.get(i));
			byte[] vblock = ps.getBytes();
			// Bytes are escaped before being placed between the parentheses.
			darray.write(PdfString.escapeBytes(vblock, false, false));
			
			darray.print(")\n"); //$NON-NLS-1$
		}
		
		darray.print("]\n"); //$NON-NLS-1$
	}
	
	/**
	 * A standard-font name goes straight to that standard font. Any other name tries a non-subset
	 * document font of exactly that name, then a WinAnsi font, then Helvetica. An empty name also
	 * gets Helvetica.
	 */
	public static FontBase2 findFont(AcroForm form, String s, float size){
		FontBase2 font = null;
		StandardFont sp = null;	
		if (!StringUtil.isEmpty((Object) s)){
			sp = FontMappings.getStandardFont(s);
			
			if (sp == null){
				try {
					// find a non-subset font with this name in the document
					font = findFontByName(form, s, size);
					if (font != null){
						return font;
					}
				} catch (PDFException pe) {
					// Lookup errors are printed and the next step is tried.
					pe.printStackTrace();
				}
	
				try {
					// Find a WinAnsi encoded font with this name in the document
					font = findWinAnsiFont(form, s, size);
					if (font != null){
						return font;
					}
	
				} catch (PDFException pe) {
					pe.printStackTrace();
				}
			}
		}
		
		if (sp == null){
			// No standard font for this name, use Helvetica
			sp = FontMappings.getStandardFont("Helvetica"); //$NON-NLS-1$
		}
		try {
			// from the standard font, create the font base
			PdfDictionary fontRes = form.getOrCreateFont(sp, true);
			font = ((PDFDocumentBase)form.getDocument()).getLayerContext().getTextRenderer().createFont(fontRes, size, null);
			
		} catch (PDFException pe) {
			// if we couldn't create that font we will actually use a default that must not throw an exception
			font = PdfFontFactory.getDefaultFont();
		}
		return font;
	}

	private static FontBase2 findFontByName(AcroForm form, String s, float size) throws PDFException {
		FontBase2 font;
		List<PdfFontResource> fonts = form.getPdfDocument().getPageSet().getFonts();
				
		for (PdfFontResource pfr : fonts){
			if (pfr.getFontObject() != null){
				font = pfr.getDescriptor();
				// Subset fonts are skipped because they embed only the glyphs already used, so new
				// text could lack glyphs.
				if (!font.isSubsetFont()){
					// non sub-set, check name
					if (StringUtil.stringsEqual(s, font.getFontName())){
						// derive a font with the right size
						return font.deriveFont(size);
					}
				}
			}
		}
		return null;
	}
	
	private static FontBase2 findWinAnsiFont(AcroForm form, String s, float size) throws PDFException {
		// The match is on both the name and WinAnsiEncoding.
		PdfFontResource pfr = form.getPdfDocument().getPageSet().loadSystemFont(s, "WinAnsiEncoding");//$NON-NLS-1$
		if (pfr != null){
			return pfr.getDescriptor().deriveFont(size);
		}else{
			return null;
		}
	}

		
}
