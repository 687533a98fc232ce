package com.solvalio.jb.ocr;

import com.solvalio.font.embed.CharEncoding;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.jb.graphics.ContentStream;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PdfFontResource;

import java.awt.geom.AffineTransform;

/**
 * State used while rendering OCR data into a PDF
 *
 */
public class OcrRenderState {
	PdfPage renderContext;
	private FontEmbedder fontFactory;
	ContentStream contentWriter;
	AffineTransform baseTransform;
	
	/**
	 * number of characters that have each angle we see
	 */
	int[] angleWeights = new int[4];
	
	/**
	 * Bit flags combined with |; for example, FLAG_VISIBLE | FLAG_SHOW_WORDS is 5.
	 */
	public int renderFlags = FLAG_NONE;
	public int fontSize = 25;
	
	public static final int FLAG_NONE = 0;
	/**
	 * Render text in visible mode (0 Tr)  this can be mixed with the other options
	 */
	public static final int FLAG_VISIBLE = 1;

	/**
	 * render word bounds
	 */
	public static final int FLAG_SHOW_WORDS = 4;
	/**
	 * render bounds of words that have no text
	 */
	public static final int FLAG_SHOW_BOUNDS = 8;
	/**
	 * render text blocks 
	 */
	public static final int FLAG_SHOW_BLOCKS = 16;
	/**
	 * render baselines
	 */
	public static final int FLAG_SHOW_BASELINES = 32;
	
	/**
	 * dump hocr data to stdout when rendering
	 */
	public static final int FLAG_LOG = 4096;

	public static final int FLAG_DEBUG_OVERLAY = 8192;

	public int textDirection = DIR_LTR;
	public static final int DIR_NONE = 0;
	public static final int DIR_LTR  = 1;
	public static final int DIR_RTL  = 2;
	
	/**
	 * standard font to use for latin charactors ASCII, WinAnsi
	 */
	PdfFontResource winAnsiFont;
	
	/**
	 * the name of this font for the page resources
	 */
	String winAnsiText;
	
	/**
	 * font to be used for everything else
	 */
	PdfFontResource defaultFont;
	/**
	 * resource name for other font for page
	 */
	String defaultText;
	

	public OcrRenderState(PdfPage renderContext, FontEmbedder fontFactory,
			ContentStream contentWriter, AffineTransform baseTransform) {
		
		this.renderContext = renderContext;
		this.fontFactory = fontFactory;
		this.contentWriter = contentWriter;
		this.baseTransform = baseTransform;
		
	}

	/**
	 * Each font is created once per state and cached with its page resource name. Text that
	 * WinAnsiEncoding can encode (encode returns non-null) gets the standard font; anything else
	 * gets the OCR font.
	 */
	public PdfFontResource loadFont(String text, String lang) throws PDFException {
		PdfFontResource font;
		String fontName;

		CharEncoding winAnsi  = CharEncoding.forName("WinAnsiEncoding");
		
		boolean isEuroLatin = winAnsi.encode(text, true) != null;
		
		if (isEuroLatin){
			if (winAnsiFont == null){ 
				winAnsiFont = fontFactory.getStandardFont(4, "WinAnsiEncoding");
				winAnsiText = PdfFontResource.resolveEncodingName(ImagePlacer.pageResources(renderContext), winAnsiFont);
			}
			font = winAnsiFont;
			fontName = winAnsiText;
		} else {
			if (defaultFont == null){ 
				defaultFont = fontFactory.createOcrFont();
				defaultText = PdfFontResource.resolveEncodingName(ImagePlacer.pageResources(renderContext), defaultFont);
			}
			font = defaultFont;
			fontName = defaultText;
		}
		
		return font;
	}

	/**
	 * Matches by identity against the two cached fonts. Any other font, or one not loaded yet,
	 * gives an empty name.
	 */
	public String getTextFor (PdfFontResource font){
		if (font == winAnsiFont)
			return winAnsiText;
		else if (font == defaultFont)
			return defaultText;
		return "";
	}

	/**
	 * Counts characters per quarter turn, with angle / 90 as the slot, so 270 goes to slot 3 and
	 * 45 to slot 0. Angles of 360 and up, or -90 and below, index outside the four slots and
	 * throw.
	 */
	public void addAngleWeight(int angle, int numChars) {
		int degree = angle/90;
		angleWeights[degree] += numChars;
		
	}
	
	/**
	 * The first slot with the most characters wins, so ties go to the smaller angle. With no
	 * weights the result is 0.
	 */
	public int getDominantAngle(){
		int angle = 0;
		int weight = 0;
		for (int i = 0; i < angleWeights.length; i++) {
			if (angleWeights[i] > weight){
				weight = angleWeights[i];
				angle = i;
			}
		}
		
		return angle * 90;
	}
	
}
