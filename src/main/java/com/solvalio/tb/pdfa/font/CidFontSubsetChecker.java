/*
 * Collects, for each CID font, the glyph codes used by form field annotations, then checks each
 * font's CIDSet against them. repairFont must be called for every annotation before execute. It
 * groups the codes by font key in first-seen order and records each annotation's bounds by page.
 * execute then reports a missing or incomplete CIDSet at every recorded location, or, when the
 * context is dirty, replaces the CIDSet with the collected codes.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont2;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ConversionStep;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CidFontSubsetChecker implements FontProgramHandler, ConversionStep {
	/**
	 * Annotations that share a font key accumulate into one state. fontOrder keeps first-seen
	 * order, since HashMap iteration order is undefined, so execute visits fonts in a fixed order.
	 */
	private Map<GlyphKey, SubsetState> fontStates = new HashMap<GlyphKey, SubsetState>();
	private List<GlyphKey> fontOrder = new ArrayList<GlyphKey>();
	private Context2 context;
	private class SubsetState {
		Set<Integer> usedCids = new HashSet<Integer>();
		CidFontAccess descriptor;
		SimpleFont2 font;
		/**
		 * Maps each page number to the annotation bounds on that page, so one report is placed per
		 * occurrence.
		 */
		Map<Integer, List<Rectangle2D>> occurrences = new HashMap<Integer, List<Rectangle2D>>();

		public SubsetState(CidFontAccess descriptor, SimpleFont2 font) {
			this.descriptor = descriptor;
			this.font = font;
		}
	}

	public CidFontSubsetChecker(Context2 context) {
		this.context = context;
	}

	@Override
	public void repairFont(FormFieldAnnotation annot) {
		try {
			PdfDictionary descFont = annot.getFontProgram();
			CidFontAccess cfd = new CidFontAccess(descFont);
			FontBase2 font = annot.getField().getFont();
			// A font that is not a SimpleFont2 goes to LicenseValidator.rethrowIfDev and is not
			// recorded.
			if (!(font instanceof SimpleFont2)) {
				LicenseValidator.rethrowIfDev(new RuntimeException("Font is not a CID font"));
			} else {				
				GlyphKey key = cfd.getFontKey();
				SubsetState state = fontStates.get(key);
				if (state == null) {
					state = new SubsetState(cfd, (SimpleFont2) font);
					fontStates.put(key, state);
					fontOrder.add(key);
				}
				state.usedCids.addAll(annot.getGlyphCodes());
				List<Rectangle2D> pageLocs = state.occurrences.get(annot.getPageInfo().getPageNumber());
				if (pageLocs == null) {
					pageLocs = new ArrayList<Rectangle2D>();
					state.occurrences.put(annot.getPageInfo().getPageNumber(), pageLocs);
				}
				pageLocs.add(annot.getBounds());
			}
		} catch (PDFException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
	}

	@Override
	public void execute() throws ConformanceException, PDFException {
		for (GlyphKey k : fontOrder) {
			SubsetState state = fontStates.get(k);
			// CID 0 is removed before the comparison, so it is never required in the CIDSet nor
			// written into it.
			state.usedCids.remove(0);
			Set<Integer> cidSet = state.descriptor.getCidSet();
			// A null CIDSet and a CIDSet lacking any used CID both fail; extra CIDs in the set are
			// allowed.
			if (cidSet == null || !cidSet.containsAll(state.usedCids)) {
				if (!context.isDirty()) {
					String msg = "CID font subset: " + state.font.getFontName();
					if (cidSet == null) {
						msg += " missing CIDSet.";
					} else {
						msg += " CIDSet incomplete.";
					}
					ErrorHandler errors = context.getOptions();
					for (Integer pageNum : state.occurrences.keySet()) {
						for (Rectangle2D bounds : state.occurrences.get(pageNum)) {
							errors.addResult(new PageEntry("Font subsets", msg, pageNum, bounds, true));
						}
					}
				} else {
					state.descriptor.setCidSet(state.usedCids);
				}
			}
		}
	}
}
