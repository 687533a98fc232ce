/*
 * Reports every annotation whose Rect overlaps a page's printable area and, when isTagged is true
 * and the options allow, flattens or removes the reported annotations. check calls
 * checkPageAnnotations once per page with a 1-based page number. That method chooses a comparison
 * box for each annotation: the trim-derived box for PrinterMark, the bleed-derived box for all
 * others. It adds a PageEntry to the handler for each overlap and collects the overlapping
 * dictionaries in a set. The set is then matched against the page object's annotation list by
 * dictionary, so the same annotations can be flattened or removed.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.db.compliance.ComplianceOptions;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Check that the document pages do not contain annotations in the page area.
 */
public class AnnotationPageCheck implements ComplianceCheck {
	private static final String ANNOTATION_INSIDE_MESSAGE = "Annotation inside page area"; //$NON-NLS-1$
	private static final String FORM_FIELD_INSIDE_MESSAGE = "Interactive form field inside page area"; //$NON-NLS-1$

	/**
	 * Shared by every page checked. Its getInvalidAnnotationOption decides whether results are
	 * marked removable and whether overlapping annotations are flattened or removed. The
	 * no-argument constructor uses a fresh ComplianceOptions.
	 */
	private ComplianceOptions settings ;

	public AnnotationPageCheck(){
		settings = new ComplianceOptions() ;
	}
	
	public AnnotationPageCheck (ComplianceOptions mySettings){
		settings = mySettings ;
	}
	
	@Override
	public String getDescription() {
		return "PDF/X does not permit any annotations to be inside the page area (TrimBox or BleedBox).";
	}
	
	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException {
		
		if(doc.isTagged()){
			// When isTagged is true, a filter matching every FieldWidget is installed on the
			// source document once per check call, before any page is examined.
			DocumentUtils.setAnnotationFilter(doc.sourceDocument, new DocumentUtils.AnnotationFilter(){

				@Override
				public boolean matchesAnnotation(FieldWidget field) {
					return true;
				}});
		}
		
		for(int i = 0; i < doc.pages.size(); ++i){
			// Page numbers are reported 1-based, so index 0 becomes page 1.
			checkPageAnnotations(doc.pages.get(i), i + 1, handler, doc);
		}
	}
	
	private void checkPageAnnotations(PageInfo page, int pageNum, ErrorHandler handler, PdfaDocument doc) throws PDFException{
		PdfObject prsAnnots = page.pageDict.getResolved("Annots");
		// A page without an Annots entry, or with one that is not an array, is skipped entirely.
		if(prsAnnots != null && (prsAnnots instanceof PdfArray)){
			// bleedBox falls back from BleedBox to the crop box, then to the media box. printBox
			// falls back from TrimBox to ArtBox, then to bleedBox.
			Rectangle2D bleedBox = PageInfo.readBox(page.pageDict, "BleedBox");
			if(bleedBox == null){
				bleedBox = page.getCropBox();
			}
			
			if(bleedBox == null){
				bleedBox = page.getMediaBox();
			}
			
			Rectangle2D printBox = PageInfo.readBox(page.pageDict, "TrimBox");
			if(printBox == null){
				printBox = PageInfo.readBox(page.pageDict, "ArtBox");
			}
			if(printBox == null){
				printBox = bleedBox;
			}
			
			// Because printBox falls back to bleedBox, it is null only when TrimBox, ArtBox and
			// every bleed fallback are all absent.
			if(printBox == null){
				return; //no page area found
			}
			
			// options 0 and 3 allow matching annotations to be removed
			boolean bActionRemove = settings.getInvalidAnnotationOption() == 0
					|| settings.getInvalidAnnotationOption() == 3;
			
			// Collects the overlapping annotation dictionaries for the removal pass below, where
			// they are matched against each page annotation's getDictionary().
			Set<PdfDictionary> toRemove = new HashSet<PdfDictionary>();
			
			PdfArray annots = (PdfArray) prsAnnots;
			for(int i = 0; i < annots.size(); ++i){
				PdfObject ao = annots.get(i);
				PdfDictionary annot = null;
				// Entries that are not dictionaries are ignored. An annotation without a Subtype
				// keeps the empty subtype, so it is compared with bleedBox and reported as "
				// annotation inside page area."
				if(ao instanceof PdfDictionary){
					annot = (PdfDictionary)ao;
					String subtype = "";
					
					PdfName obj = (PdfName) annot.getResolvedExact("Subtype");
					if(obj != null){
						subtype = obj.getName();
					}
					
					PdfObject objRect = annot.getResolved("Rect");
					if(objRect != null && (objRect instanceof PdfArray)){
						PdfArray aRect = (PdfArray) objRect;
						
						Rectangle2D.Double rect = PdfConversions.toRectangle(aRect);
						// A zero-width or zero-height Rect is widened to Double.MIN_VALUE, because
						// Rectangle2D.intersects is false for empty rectangles; a degenerate
						// annotation lying on the page area is still reported.
						rect.width = Math.max(rect.width, Double.MIN_VALUE);
						rect.height = Math.max(rect.height, Double.MIN_VALUE);
						
						Rectangle2D intersection;
						if("PrinterMark".equals(subtype)){ //$NON-NLS-1$
							intersection = printBox;
						}else{
							intersection = bleedBox;
						}
						if(intersection.intersects(rect)){
							toRemove.add(annot);
							
							//translate rectangle to viewer coordinates
							rect.y = page.getPageHeight() - rect.getMaxY();
							
							//report error
							if("widget".equalsIgnoreCase(subtype)){
								// Subtype is compared case-insensitively, so Widget annotations
								// get the form-field message. The last argument marks the entry
								// removable when the option is 0 or 3.
								handler.addResult(new PageEntry(FORM_FIELD_INSIDE_MESSAGE, subtype + " inside page area.", pageNum, rect, bActionRemove));
							}else{
								handler.addResult(new PageEntry(ANNOTATION_INSIDE_MESSAGE, subtype + " annotation inside page area.", pageNum, rect, bActionRemove));
							}
						}
					}
				}
			}
			
			if(bActionRemove){
				//remove matching annotations other than form fields
				if(doc.isTagged() && toRemove.size() > 0){
					// Works on a copy of the page's annotation list, so removing annotations
					// inside the loop does not change the list being walked.
					List <Annotation> pbAnnots = new ArrayList<Annotation>(page.page.getAnnotations()) ;
					
					for (Annotation ant : pbAnnots){
						PdfAnnotation pba = (PdfAnnotation) ant ;
						// FieldWidget annotations are reported but never flattened or removed
						// here.
						if(toRemove.contains(pba.getDictionary()) && !(pba instanceof FieldWidget)){
							// A PDFException from flattening or removing is swallowed, so the
							// remaining annotations on the page are still processed.
							try {
								// As in the annotation type check: option 0 flattens every flagged
								// annotation; option 3 flattens those with replies and removes the
								// others (flattening one that cannot be taken off the page).
								if (settings.getInvalidAnnotationOption() == 0){
									((PdfPage)page.page).flattenAnnotation(pba) ;
								} else if (settings.getInvalidAnnotationOption() == 3){
									if (pba.hasReply()){
										((PdfPage)page.page).flattenAnnotation(pba) ;
									} else if (!((PdfPage)page.page).removeAnnotation(pba)){
										((PdfPage)page.page).flattenAnnotation(pba) ;
									}
								} 
							} catch (PDFException e) {}
						}
					}
				}
			}
		}
	}
}
