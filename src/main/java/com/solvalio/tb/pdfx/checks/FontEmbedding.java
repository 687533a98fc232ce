package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.db.font.FontCacheEntry;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.AppearanceState;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FontEmbedding implements ComplianceCheck {
	/***
	 * Options passed on to the font embedding of each page.
	 */
	private ComplianceOptions resourceCache;
	
	public FontEmbedding(ComplianceOptions resourceCache) {
		this.resourceCache = resourceCache;
	}
	
	@Override
	public String getDescription() {
		return "Embed fonts not already emebedded in the pdf document.";
	}


	@Override
	public void check(PdfaDocument document, ErrorHandler errorHandler) throws PDFException, ConformanceException {
		// One cache is shared across all pages so a font used on several pages is collected once
		// and processed once below.
		UnicodeFontCache fontMapping = new UnicodeFontCache();
		
		/*
		 * Check all fonts for embedded status
		 */
		for (int ii = 0; ii < document.pages.size(); ii++){
			PageInfo info = document.pages.get(ii);
			List pageOps = ((PdfPage)info.page).getContents(true);
			
			/*
			 * Check/embed fonts on the page
			 */
			FontEmbedCheck embedPages = new FontEmbedCheck(pageOps, info.pageResources, document.sourceDocument.getResourceManager(), 
					document, fontMapping, this.resourceCache, errorHandler, ii);
			embedPages.process();
		}
		
		/*
		 * Remove the existing font files of each cached font and apply the
		 * cached encoding to it.
		 */
		Iterator<Map.Entry<PdfDictionary, FontCacheEntry>> iter = fontMapping.getEntries();
		
		// This runs only after every page has been processed, so each cached font's full Unicode
		// map is known before its encoding is applied.
		while(iter.hasNext()){
			Map.Entry<PdfDictionary, FontCacheEntry> obj = iter.next();
			AppearanceState state = new AppearanceState();
			state.setLevel(AppearanceState.LEVEL_LOW);
			state.setActive(false);
			state.setVisible(false);
	
			// Font files must be removed before apply runs, and the result tells apply whether the
			// font had been embedded.
			boolean isEmbedded = removeFontFiles(obj.getKey());
			obj.getValue().getEncoding().writeTo(obj.getValue().getUnicodeMap(), state, isEmbedded, true);
		}
	}
	
	/***
	 * Removes any existing FontFile* references from the font descriptor of a font dictionary.
	 * 
	 * @param fontDict Font dictionary of the font.
	 * @return true if any font file entry was removed.
	 * @throws PDFException Thrown if there is an error removing existing font file.
	 */
	private static boolean removeFontFiles(PdfDictionary fontDict) throws PDFException{
		PdfObject subType = fontDict.getResolved("Subtype"); //$NON-NLS-1$
		
		PdfDictionary descendantFont = null;
		// For Type0 fonts the descriptor lives on the first descendant font; a missing
		// DescendantFonts array or an empty one throws here.
		if (subType != null && subType.isNameEqual("Type0")){ //$NON-NLS-1$
			PdfArray descendantFontArr = (PdfArray)fontDict.getResolved("DescendantFonts"); //$NON-NLS-1$
			PdfDictionary fontDesc = (PdfDictionary)descendantFontArr.get(0);
			descendantFont = (PdfDictionary)fontDesc.getResolved("FontDescriptor"); //$NON-NLS-1$
		} else {
			descendantFont = (PdfDictionary)fontDict.getResolved("FontDescriptor"); //$NON-NLS-1$
		}
		
		boolean embedded = false;
		// A font without a descriptor has nothing removed and is reported as not embedded.
		if (descendantFont != null){
			// All three FontFile variants are checked independently, so a descriptor holding
			// several has every one removed.
			if (descendantFont.getResolved("FontFile") != null){ //$NON-NLS-1$
				descendantFont.removeIgnoreCase("FontFile"); //$NON-NLS-1$
				embedded = true;
			} 
			if (descendantFont.getResolved("FontFile2") != null){ //$NON-NLS-1$
				descendantFont.removeIgnoreCase("FontFile2"); //$NON-NLS-1$
				embedded = true;
			}
			if (descendantFont.getResolved("FontFile3") != null){ //$NON-NLS-1$
				descendantFont.removeIgnoreCase("FontFile3"); //$NON-NLS-1$
				embedded = true;
			}
		}
		return embedded;
	}

}
