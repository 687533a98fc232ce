/*
 * Prunes page resource dictionaries. Each page's content operators and image list are scanned, and
 * the references of the resources they name go into one list. Every category (colour spaces,
 * ExtGStates, fonts, patterns, properties, shadings, XObjects) then drops any resource object that
 * is not in that list. Both entry points return how many entries were found unused. A failure
 * while scanning a page is logged and scanning continues with the next page.
 */
package com.solvalio.jb.graphics;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.BeginMarkedContentOperator;
import com.solvalio.pdf.content.operator.ColorSpaceOperator;
import com.solvalio.pdf.content.operator.ExtGStateOperator;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.content.operator.PatternColorOperator;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.ResourceCategory;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DocumentUpdater {

	/**
	 * References are gathered from all pages before any removal starts. A resource used on any
	 * page is therefore kept on every page that lists the same reference.
	 */
	public static int countDocumentResources(ProcessDocument doc) {
		
		List<PdfReference> refs = new ArrayList<>();
		
		int pageCount = doc.getPageCount();
		
		for(int i = 0; i < pageCount; i++) {
			PdfPage page = doc.pageAt(i);
			PageResources r = ImagePlacer.pageResources(page);
			
			try {					
				List<?> ops = page.getOperators(true);
				collectResources(ops, r, refs);
				
				List<?> images = ContentCollector.getImages(page);
				collectResources(images, r, refs);
			} catch (Throwable t) {
				LicenseValidator.logThrowable(new Exception("Error getting resources for page " + page.getPageIndex(), t)); //$NON-NLS-1$
			}
		}
		
		int sum = 0;
		
		for(int i = 0; i < pageCount; i++) {
			PdfPage page = doc.pageAt(i);
			PageResources r = ImagePlacer.pageResources(page);
			// The count is summed over pages, so a reference dropped from two pages counts twice.
			sum += removeUnusedResources(r, refs);
		}
		
		return sum;
	}
	
	/**
	 * Single-page variant of the document pass. Only references seen on this page keep entries in
	 * its resources.
	 */
	public static int countPageResources(PdfPage page) {
		
		List<PdfReference> refs = new ArrayList<>();
		PageResources r = ImagePlacer.pageResources(page);
		
		try {					
			List<?> ops = page.getOperators(true);
			collectResources(ops, r, refs);
			
			List<?> images = ContentCollector.getImages(page);
			collectResources(images, r, refs);
		} catch (Throwable t) {
			LicenseValidator.logThrowable(new Exception("Error getting resources for page " + page.getPageIndex(), t)); //$NON-NLS-1$
		}
		
		return removeUnusedResources(ImagePlacer.pageResources(page), refs);
	}
	
	

	/**
	 * Maps each operator's resource name to the page's resource object. Operators without a name,
	 * and names not found, record nothing. An exception on one operator is printed and the loop
	 * moves on to the next.
	 */
	private static void collectResources(List<?> ops, PageResources r, List<PdfReference> refs) {
		for(int i = 0; i < ops.size(); i++ ) {
			Object op = ops.get(i);
			PdfObject name = null;
			try {
				if (op instanceof ExtGStateOperator && ((ExtGStateOperator) op).getResourceName() != null) {
					name = r.getExtGStates().findResource(((ExtGStateOperator) op).getResourceName());
				} else if (op instanceof FontOperator && ((FontOperator) op).getFontName() != null) {
					name = r.getFonts().findResource(((FontOperator) op).getFontName());
				} else if (op instanceof ColorSpaceOperator) {
					PdfObject obj = ((ColorSpaceOperator) op).getColorSpaceRef();
					if (obj instanceof PdfName && ((PdfName) obj).getName() != null) {
						name = r.getColorSpaces().findResource(((PdfName) obj).getName());
					}
				} else if (op instanceof PatternColorOperator && ((PatternColorOperator) op).getPatternName() != null) {
					name = r.getPatterns().findResource(((PatternColorOperator) op).getPatternName());
				} else if (op instanceof ShadingOperator && ((ShadingOperator) op).getName() != null) {
					name = r.getShadings().findResource(((ShadingOperator) op).getName());
				} else if (op instanceof XObjectOperator && ((XObjectOperator) op).getXObjectName() != null) {
					name = r.getXObjects().findResource(((XObjectOperator) op).getXObjectName());
					// Operators inside a form XObject are scanned with the same page resources, so
					// resources that only the form uses are also kept.
					collectResources(((XObjectOperator) op).getXObject().getOperators(), r, refs);
				} else if (op instanceof XObjectOperator2 && ((XObjectOperator2) op).getResourceName() != null) {
					name = r.getXObjects().findResource(((XObjectOperator2) op).getResourceName());
				} else if (op instanceof BeginMarkedContentOperator) {
					PdfObject obj = ((BeginMarkedContentOperator) op).getProperties();
					if (obj instanceof PdfName && ((PdfName) obj).getName() != null) {
						name = r.getProperties().findResource(((PdfName) obj).getName());
					}
				} else if (op instanceof ImageInfo) {
					try {
						name = r.findColorSpace(((ImageInfo) op).colorSpace.getName());
					} catch (PDFException e1) {
						LicenseValidator.logThrowable(e1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only indirect references are recorded. Resources stored directly, or missing, add
			// nothing.
			if (name instanceof PdfReference) {
				refs.add((PdfReference) name);
			}
		}
	}
	
	private static int removeUnusedResources(PageResources r, List<PdfReference> refs) {	
		int sum = 0;
		sum += removeUnusedEntries(r.getColorSpaces(), refs);
		sum += removeUnusedEntries(r.getExtGStates(), refs);
		sum += removeUnusedEntries(r.getFonts(), refs);
		sum += removeUnusedEntries(r.getPatterns(), refs);
		sum += removeUnusedEntries(r.getProperties(), refs);
		sum += removeUnusedEntries(r.getShadings(), refs);
		sum += removeUnusedEntries(r.getXObjects(), refs);
		return sum;
	}

	/**
	 * Example: a category holds references A, B and C, and refs contains B. Then A and C are
	 * removed and 2 is returned.
	 */
	private static int removeUnusedEntries(ResourceCategory cat, List<PdfReference> refs) {
		if (cat == null || cat.getResourceObjects() == null) {
			return 0;
		}
		
		int sum = 0;
		
		Set<PdfReference> unused = new HashSet<>();
		// The references are copied into a set, so removing resources does not change the
		// collection being iterated.
		unused.addAll(cat.getResourceObjects());
	
		if (unused != null) {
			unused.removeAll(refs);
			// The count is taken before removal, so an entry whose removeResource throws still
			// counts.
			sum += unused.size();
			
			for (PdfReference r : unused) {
				try {
					cat.removeResource(r);
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}		
		}
		
		return sum;
	}
}
