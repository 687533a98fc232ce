/*
 * Imports annotations from an FDF file, which is parsed into PDF dictionaries, or from an XFDF
 * element tree into an open document. Both entry points first check the annotation-modify
 * permission and index the document's annotations by title. For each imported annotation they then
 * resolve its page, build a PdfAnnotation, and compare it with an annotation of the same title on
 * that page, keeping the newer of the two. After the loop, replies are linked to their parents by
 * name. Each entry point returns a flat Vector of (annotation, page index, removed flag) triples
 * and fires a type-5 document event carrying the per-page table of added annotations.
 */
package com.solvalio.graphics;

import com.solvalio.jb.graphics.AnnotationAppearance;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io2.FdfDocument;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.document.BasePage;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class AnnotationImporter {

	/**
	 * Reads an FDF stream and imports its Annots array. It throws PDFException when there is no
	 * trailer or no FDF dictionary, and for any IOException. The returned Vector holds triples, so
	 * its size is always a multiple of three.
	 */
	static Object importFdf(InputStream isFdf, ProcessDocument pdoc)
			throws PDFException {

		// Triples of (annotation, Integer page index, Boolean removed) in processing order; a
		// replaced annotation's removal triple comes before its replacement's triple.
		Vector v = new Vector();

		// The permission check runs before the stream is parsed, so a refused document is never
		// read.
		PermissionChecks.ensureModifyAnnots(pdoc);

		// Page index to Vector of the annotations added to that page; it becomes the payload of
		// the document event.
		Hashtable pageAnnots = new Hashtable();
		// Existing annotations kept in place of an older imported copy; linkReplies skips these,
		// so their reply links are left as they are.
		Vector existingAnnots = new Vector();
		try {
			FdfDocument fdf = new FdfDocument(isFdf);
			PdfDictionary dictTrailer = fdf.getTrailer();

			if (dictTrailer == null)
				throw new PDFException("Unable to parse document");
			
			PdfDictionary dictFDF = (PdfDictionary) ((PdfDictionary) dictTrailer
					.getResolved("Root")).getResolved("FDF");

			if (dictFDF == null) 
				throw new PDFException("Invalid FDF File");
			
			int nPageCount = pdoc.getPageCount();
			// With zero pages nothing is imported, but the event below still fires with an empty
			// table.
			if (nPageCount > 0) {
				Integer[] pageInds = new Integer[pdoc.getPageCount()];
				for (int i = 0; i < pdoc.getPageCount(); i++)
					pageInds[i] = i;

				// Now process the annotations

				PdfArray annots = (PdfArray) dictFDF.getResolved("Annots");
				if (annots != null && annots.size() > 0) {

					// Save the replies here for later, once the annotations are
					// imported and we can find the parent annotations
					Map mapReplies = new LinkedHashMap();

					// Map for annotations with a name
					HashMap mapNamedAnnots = new HashMap();
					// Seeds the name map with existing titles so that an imported reply can find a
					// parent already in the document; imported names put later overwrite the same
					// key.
					indexAnnotations(mapNamedAnnots, pdoc);

					for (int i = 0; i < annots.size(); i++) {
						PdfDictionary imported = (PdfDictionary) annots.getResolved(i);

						// The zero-based Page entry must be present and below the page count;
						// otherwise the entry is logged and skipped.
						if (imported.getResolvedExact("Page") != null) {

							int nIndex= ((PdfNumber2) imported.getResolvedExact("Page")).getValue();

							if (nIndex >= 0 && nIndex < pdoc.getPageCount()) {
								PdfPage page = pdoc
										.getPage(nIndex);

								if (page != null) {

									PdfAnnotation annot = PdfAnnotation
											.createAnnotation(
													imported,
													pdoc.getLayerContext(),
													pdoc.getDestinationTree(),
													page.getDisplayBottom());

									if (annot != null) {
										// We need to detect if we are using the most recent version of an annotation.
										PdfAnnotation oldAnnot = findMatchingAnnotation(page, annot);
										if (oldAnnot != null) {
											// Compare to see which is most recent
											if (annot.getLastModifiedDate() == null || oldAnnot.getLastModifiedDate() == null || annot.getLastModifiedDate().after(oldAnnot.getLastModifiedDate())) {	// If no modification dates, assume newly imported annotation is latest
												// New version, clean out old version
												detachAnnotation(oldAnnot, nIndex, page, v);
												
												// Clearing oldAnnot sends the imported annotation
												// into the insert branch below.
												oldAnnot = null;
											} else {
												// Existing version is at least as recent, keep it
												mapNamedAnnots.put(oldAnnot.getTitle(), oldAnnot);
												// The imported copy is dropped: it is not added to
												// the page, v or pageAnnots, and it is not put in
												// mapReplies.
												annot = oldAnnot;
												existingAnnots.add(oldAnnot);
											}
										}
										
										if (oldAnnot == null) {
											// The map key is the NM string when present, else the
											// title.
											if (imported.getResolved("NM") == null)
												mapNamedAnnots.put(annot.getTitle(), annot);
											else
												mapNamedAnnots.put(
													((PdfString) imported.getResolved("NM")).getStringValue(), annot);

											boolean addAnnot = true;

											// The IRT name is stored for after the loop because
											// the parent may come later in the array;
											// LinkedHashMap keeps import order for linking.
											if (annot.hasReply()) {
												mapReplies
														.put(annot,
																((PdfString) imported
																		.getResolved("IRT"))
																		.getStringValue());

												// See if annot has a state model.  If it does, then link
												// it as a related annotation rather than a reply to
												if (annot instanceof IconAnnotation && ((IconAnnotation)annot).getStateModel() != null)
													addAnnot = false;
											}

											if (addAnnot) {
												v.add(annot);
												v.add(nIndex);
												v.add(false); // Annotation is new
											}
											
											// The annotation goes onto the page even when it is
											// held out of v as a state-model reply.
											page.addAnnotation(annot, false);

											Integer nCurrentPage = pageInds[nIndex];

											if (pageAnnots
													.containsKey(nCurrentPage)) {
												Vector vImportedAnnots = (Vector) pageAnnots
														.get(nCurrentPage);
												vImportedAnnots.add(annot);
											} else {
												Vector vImportedAnnots = new Vector();
												vImportedAnnots.add(annot);
												pageAnnots.put(nCurrentPage,
														vImportedAnnots);
											}
										}
									} else
										LicenseValidator
												.debugPrint("PDFDocument.ImportAnnotsFDF: Null annot index "
														+ i);
								}
							} else
								LicenseValidator
										.debugPrint("PDFDocument.ImportAnnotsFDF: Invalid page number for annot index "
												+ i);
						} else
							LicenseValidator
									.debugPrint("PDFDocument.ImportAnnotsFDF: Invalid page number for annot index "
											+ i);
					}

					// Linking runs only once every annotation has been placed, so forward
					// references resolve.
					linkReplies(mapReplies, existingAnnots, mapNamedAnnots);
				}
			}
		} catch (IOException iox) {
			// The IOException's own message is not carried into the PDFException.
			throw new PDFException("Error reading PDF document.");
		}

		pdoc.fireDocumentEvent(new DocumentEvent(pdoc,
				5, -1, pageAnnots));

		return v;
	}
	
	/**
	 * Imports the children of the XFDF "annots" element. The page attribute is parsed as an int,
	 * and out-of-range pages are skipped silently. An exception while building an annotation is
	 * logged and that entry is skipped. Otherwise the flow, triples and event match importFdf.
	 */
	static Object importXfdf(Attributes2  xfdf, ProcessDocument pdoc)
			throws PDFException {
		
		Vector v = new Vector();

		PermissionChecks.ensureModifyAnnots(pdoc);

		Hashtable pageAnnots = new Hashtable();
		Vector existingAnnots = new Vector();
		Attributes2 annots = xfdf.getChild("annots");

		if (annots != null) {
			Vector annotsList = annots.getChildren();

			if (annotsList != null) {

				Integer[] pageInds = new Integer[pdoc.getPageCount()];
				for (int i = 0; i < pdoc.getPageCount(); i++)
					pageInds[i] = i;

				// Map for annotations with a reply
				Map mapReplies = new LinkedHashMap();

				// Map for annotations with a name
				HashMap mapNamedAnnots = new HashMap();
				indexAnnotations(mapNamedAnnots, pdoc);

				for (int i = 0; i < annotsList.size(); i++) {
					Attributes2 src = (Attributes2) annotsList.get(i);

					int nPageNum = StringUtil.toInt(src.getAttribute("page"));

					if (nPageNum >= 0 && nPageNum < pdoc.getPageCount()) {
						PdfPage page = pdoc.getPage(nPageNum);
						if (page != null) {
							PdfDictionary tmp = PdfAnnotation
									.fromExportElement(src);
							if (tmp != null) {
								PdfAnnotation annot = null;
								
								try {
									annot = PdfAnnotation
									.createAnnotation(
											tmp,
											pdoc.getLayerContext(),
											pdoc.getDestinationTree(),
											page.getDisplayBottom());
								} catch (Exception e) {
									LicenseValidator.debugPrint("Error creating annotation from xfdf: " + e.getMessage() + "\n" + src.toString());
								}

								if (annot != null) {

									// These type-specific adjustments and the appearance step
									// below run on the imported annotation before the version
									// check, so they also run on copies that are later discarded.
									if (annot instanceof CalloutAnnotation)
										((CalloutAnnotation) annot)
												.normalizeKnee();

									if (annot instanceof StampAnnotation && src.getStringAttribute("image-data") != null)
										((StampAnnotation)annot).loadFromXfdf(src.getStringAttribute("image-data"));
									
									// updateShape is called after the smoothing flag changes; it
									// only runs when the attribute is present.
									if (annot instanceof InkAnnotation && src.getAttribute("shouldSmooth") != null) {
										((InkAnnotation)annot).setSmoothing(src.getBooleanAttribute("shouldSmooth", "true", "false", true));
										((InkAnnotation)annot).updateShape();
									}
									
									// Without an AP entry, the annotation is flagged as needing an
									// appearance and one is regenerated right away.
									if (annot.getDictionary().getResolved("AP") == null) {
										annot.setNeedsAppearance(true);
										AnnotationAppearance.regenerateAppearance(pdoc.getParser(), annot, pdoc);
									}
									
									// We need to detect if we are using the most recent version of an annotation.
									PdfAnnotation oldAnnot = findMatchingAnnotation(page, annot);
									if (oldAnnot != null) {
										// Compare to see which is most recent
										if (annot.getLastModifiedDate() == null || oldAnnot.getLastModifiedDate() == null || annot.getLastModifiedDate().after(oldAnnot.getLastModifiedDate())) {	// If no modification dates, assume newly imported annotation is latest
											// New version, clean out old version
											detachAnnotation(oldAnnot, nPageNum, page, v);
											
											oldAnnot = null;
										} else {
											// Existing version is at least as recent, keep it
											annot = oldAnnot;
											existingAnnots.add(oldAnnot);
										}
									}

									String irt = src.getStringAttribute("inreplyto");

									String name = src.getStringAttribute("name");
									boolean bAddToVector = true;
									// The name attribute is the key even when the existing
									// annotation was kept; annot then refers to that kept one. A
									// missing name gives a null key, which HashMap accepts.
									mapNamedAnnots.put(name, annot);
									if (!StringUtil.isEmpty((Object) irt)) {
										// A kept existing annotation is also recorded here, but
										// linkReplies skips it because it is in existingAnnots.
										mapReplies.put(annot, irt);
										String replyType = src.getStringAttribute("replyType");
										if (replyType != null && StringUtil.isEqual((Object) replyType, (Object) "group")) {
											annot.setReplyGroup(true);
										}
										
										// See if annot has a state model.  If it does, then link
										// it as a related annotation rather than a reply to
										if (annot instanceof IconAnnotation && ((IconAnnotation)annot).getStateModel() != null)
											bAddToVector = false;
									}
									
									// Only a new or replacing annotation is added to the page and
									// recorded; a kept existing one is left untouched.
									if (oldAnnot == null) {
										if (bAddToVector) {
											v.add(annot);
											v.add(nPageNum);
											v.add(false);
										}
										
										page.addAnnotation(annot, false);

										Integer nCurrentPage = pageInds[nPageNum];

										if (pageAnnots
												.containsKey(nCurrentPage)) {
											Vector vImportedAnnots = (Vector) pageAnnots
													.get(nCurrentPage);
											vImportedAnnots.add(annot);
										} else {
											Vector vImportedAnnots = new Vector();
											vImportedAnnots.add(annot);
											pageAnnots.put(nCurrentPage,
													vImportedAnnots);
										}
									}
								} else
									LicenseValidator
											.debugPrint("PDFDocument.importAnnotsXFDF: Null Annot");
							} else
								LicenseValidator
										.debugPrint("PDFDocument.importAnnotsXFDF: Couldn't create Annot Dict");
						}
					}
				}

				linkReplies(mapReplies, existingAnnots, mapNamedAnnots);
			}
		}

		pdoc.fireDocumentEvent(new DocumentEvent(pdoc,
				5, -1, pageAnnots));

		return v;
	}
	
	/**
	 * Maps each annotation's title to the annotation across all pages in page order, so a title
	 * repeated on a later page wins. A page whose annotations cannot be read is logged and
	 * skipped.
	 */
	private static void indexAnnotations(HashMap<String, PdfAnnotation> mapNamedAnnots, ProcessDocument pdoc) {
			for (int i = 0; i < pdoc.getPageCount(); i++) {
			try {
				for (Annotation annot : pdoc.getPage(i).getAnnotations())
					mapNamedAnnots.put(annot.getTitle(), (PdfAnnotation)annot);
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}
	
	/**
	 * For each recorded reply not in existingAnnots, looks up its parent by the IRT name. A
	 * selectable reply becomes a reply of the parent; a non-selectable one with a StateModel is
	 * attached as related to the top of the parent's reply chain; any other is linked to the
	 * parent. Each found reply then gets setReplyTo with a flag set when it is not selectable. A
	 * missing parent is logged and that reply is skipped.
	 */
	private static void linkReplies(Map<PdfAnnotation, String> mapReplies, Vector<PdfAnnotation> existingAnnots, HashMap<String, PdfAnnotation> mapNamedAnnots) throws PDFException {
		// Finally, link the replies to their parents, after all
		// annotations have been added to the document
		Object[] oKeySet = mapReplies.keySet().toArray();

		for (int i = 0; i < oKeySet.length; i++) {
			PdfAnnotation annot = (PdfAnnotation) oKeySet[i];
			
			if (!existingAnnots.contains(annot)) {
				String sReplyTo = mapReplies.get(annot);

				PdfAnnotation parent = mapNamedAnnots.get(sReplyTo);
				
				if (parent != null) {
					if (annot.isSelectable())
						parent.addReply(annot);
					else {
						if (annot.getDictionary().getResolved("StateModel") != null) {
							// Has a state model, look for the top of the parent chain
							
							PdfAnnotation topAnnot = parent;
							// Climbs while the current annotation is itself a recorded reply. For
							// example, if C replies to B and B replies to A, and A has no IRT, the
							// related entry goes on A. If a name is not found, the walk ends at
							// null and nothing is attached.
							while (topAnnot != null && mapReplies.containsKey(topAnnot)) 
								topAnnot = mapNamedAnnots.get(mapReplies.get(topAnnot));
							
							if (topAnnot != null)
								topAnnot.addRelated(annot.getDictionary().getResolved("StateModel").getText(), annot);
						} else {
							parent.addLinked(annot);
						}
					}
					
					annot.setReplyTo(parent, !annot.isSelectable());
				} else
					LicenseValidator
							.debugPrint("PDFDocument.ImportAnnotsXFDF: Child's parent IRT annot is null");
			}
		}
	}

	/**
	 * Records a removal triple, removes the old annotation from the page, and drops its P entry
	 * and page link. Related icon annotations with a state model also lose their P entry and page
	 * link, but this method does not take them out of the page's annotation list.
	 */
	private static void detachAnnotation(PdfAnnotation oldAnnot, int nPageNum, PdfPage page, Vector<Object> v) throws PDFException {
		v.add(oldAnnot); // Annotation is removed
		v.add(nPageNum);
		v.add(true);
		
		page.removeAnnotationFromPage(oldAnnot);
		oldAnnot.getDictionary().removeIgnoreCase("P");
		oldAnnot.setPage((BasePage) null);
		
		if (oldAnnot.getRelatedMap() != null) {
			for (String key : oldAnnot.getRelatedMap().keySet()) {
				Vector vRelated = oldAnnot.getAnnotationsOfType(key);
				for (int i = 0; i < vRelated.size(); i++) {
					PdfAnnotation relatedAnnot = (PdfAnnotation)vRelated.get(i);
					
					if (relatedAnnot instanceof IconAnnotation && ((IconAnnotation)relatedAnnot).getStateModel() != null) {
						relatedAnnot.getDictionary().removeIgnoreCase("P");
						relatedAnnot.setPage((BasePage) null);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the first annotation on the page whose title equals the imported one's, by linear
	 * scan, or null when there is none.
	 */
	private static PdfAnnotation findMatchingAnnotation(PdfPage page, PdfAnnotation annot) throws PDFException {
		for (int i = 0; i < page.getAnnotations().size(); i++) {
			PdfAnnotation pageAnnot = (PdfAnnotation)page.getAnnotations().get(i);
			
			if (pageAnnot.getTitle().equals(annot.getTitle()))
				return pageAnnot;
		}
		
		return null;
	}
}
