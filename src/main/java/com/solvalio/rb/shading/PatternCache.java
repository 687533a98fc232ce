/*
 * Builds painters from pattern dictionaries and keeps one per dictionary, so repeated uses share
 * an instance along with its recorded operators and any paint set on it. Type 1 patterns must be
 * streams and become Painter objects; type 2 patterns go to ShadingFactory, with resources taken
 * from the pattern when its Resources entry is a dictionary.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;

import java.util.Hashtable;

public class PatternCache {

	/**
	 * Keyed by the dictionary's equals and hashCode; Hashtable rejects null keys and values, so a
	 * null pattern throws.
	 */
	private Hashtable<PdfDictionary, ShapePainter> cache = new Hashtable<PdfDictionary, ShapePainter>();
	private PageResourceManager resourceLoader;
	
	protected static final String PATTERN_TYPE_KEY = "PatternType";
	protected static final String PAINT_TYPE_KEY = "PaintType";
	protected static final int PAINT_TYPE_COLORED = 1;
	protected static final int PAINT_TYPE_UNCOLORED = 2;
	
	protected static final String TILING_TYPE_KEY = "TilingType";
	protected static final int TILING_CONSTANT_UNCONSTRAINED = 0x01;
	protected static final int TILING_CONSTANT_SPACED = 0x02;
	protected static final int TILING_CONSTANT_FIXED = 0x02;

	protected static final String BBOX_KEY = "BBox";
	protected static final String XSTEP_KEY = "XStep";
	protected static final String YSTEP_KEY = "YStep";
	protected static final String RESOURCES_KEY = "Resources";
	protected static final String MATRIX_KEY = "Matrix";
	
	public PatternCache(PageResourceManager loader) {
		resourceLoader = loader;
	}

	/**
	 * If createPattern throws, nothing is stored, so the next call tries again.
	 */
	public ShapePainter getPattern(PdfDictionary pattern) throws PDFException {
		ShapePainter cached = cache.get(pattern);
		if (cached != null) {
			return cached;
		}
		
		ShapePainter sp = createPattern(pattern);
		
		cache.put(pattern, sp);
		return sp;
	}

	private ShapePainter createPattern(PdfDictionary pattern) throws PDFException {
		int type = StringUtil.toInt(pattern.getResolved("PatternType"));

		switch (type) {
		case 1:
			// A tiling pattern needs stream content to record, so a plain dictionary is rejected.
			if (!(pattern instanceof PdfStream)) {
				throw new PDFException("Invalid pattern object.");
			}

			return new Painter((PdfStream) pattern, resourceLoader);
		case 2:
			PageResources resources = null;
			PdfObject resObj = pattern.getResolved("Resources");
			// Resources stay null when the entry is absent or not a dictionary.
			if (resObj != null && resObj instanceof PdfDictionary) {
				resources = new PageResources(pattern);
			}
			return ShadingFactory.createShadingPattern(pattern, resourceLoader, resources);
		}
		// Any type other than 1 or 2 ends here.
		throw new PDFException("Unknown pattern type: " + type);
	}
}
