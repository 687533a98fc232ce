/*
 * Each public method takes the ProcessDocument, mostly as its first argument, and hands the work
 * to it, its layer context, its parser or its pages, returning that result as it comes. A few
 * combine steps: swapping an image cached under a reference, building and placing a new page,
 * refreshing widgets on every page, and hiding layers before their content is stripped. The class
 * holds no state. The nested filter adapts a single abstract test to the page's blank-annotation
 * filter interface.
 */
package com.solvalio.graphics;

import com.solvalio.jb.graphics.AnnotationAppearance;
import com.solvalio.pdf.DocumentViewPrefs;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.io.PlacedImage;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.rb.document.NameTree;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.writer2.PdfWriter;

import java.util.Hashtable;
import java.util.List;

/**
 * Static helpers that forward to internal document and page operations.
 */
public class DocumentUtils {

	/**
	 * Returns the document's isSigning flag as it stands.
	 */
	public static boolean hasSignatures(ProcessDocument pdoc) {
		return pdoc.isSigning();
	}

	/**
	 * Removes the digital signature fields and their widgets from the document.
	 */
	public static void removeSignatures(ProcessDocument pdoc) throws PDFException {
		pdoc.removeSignatureFields();
	}

	public static DocumentViewPrefs getViewerPreferences(ProcessDocument pdoc) throws PDFException {
		return pdoc.getViewPrefs();
	}

	public static void setAutoRefresh(ProcessDocument pdoc, boolean onOrOff) {
		pdoc.setEventsEnabled(onOrOff);
	}

	/**
	 * Forwards to refreshFormFields; nothing else is reloaded here.
	 */
	public static void reload(ProcessDocument pdoc) throws PDFException {
		pdoc.refreshFormFields();
	}

	public static void setLayers(ProcessDocument pdoc, List<Layer> layers) throws PDFException {
		pdoc.assignAnnotationsToLayers(layers);
	}

	/**
	 * Forwards the flag to setMarked, not to setCompressionEnabled, which is the method used by
	 * setCompressionEnabled below.
	 */
	public static void setCompressed(ProcessDocument pdoc, boolean onOrOff) throws PDFException {
		pdoc.setMarked(onOrOff);
	}

	/**
	 * Forwards to clearDocumentInfo and does no other work.
	 */
	public static void rebuildXref(ProcessDocument pdoc) throws PDFException {
		pdoc.clearDocumentInfo();
	}

	/**
	 * Merges doc2's optional content into pdoc; copyRefTable is passed through to
	 * mergeOptionalContent.
	 */
	public static void mergeResources(ProcessDocument pdoc, ProcessDocument doc2, Hashtable<PdfObject, PdfReference> copyRefTable) throws PDFException {
		pdoc.mergeOptionalContent(doc2, copyRefTable);
	}

	/**
	 * The document's font resources by font name, shared by whatever adds fonts for drawing.
	 */
	public static Hashtable<String, PdfReference> getFontMap(ProcessDocument pdoc) {
		return pdoc.getFontMap();
	}

	public static Hashtable<String, PdfReference> getNamedObjects(ProcessDocument pdoc) {
		return pdoc.getNamedObjects();
	}

	public static void setAnnotationFilter(ProcessDocument pdoc, AnnotationFilter annotationFilter) throws PDFException {
		pdoc.applyAnnotationFilter(annotationFilter);
	}

	/**
	 * The three flags go to removePage in the same order, and its boolean result is returned
	 * unchanged.
	 */
	public static boolean updatePage(ProcessDocument pdoc, int index, boolean deleteFieldWidgets, boolean createAnnotations,
			boolean flattenFields) throws PDFException {
		return pdoc.removePage(index, deleteFieldWidgets, createAnnotations, flattenFields);
	}

	public static void setPageFlagged(ProcessDocument pdoc, int pageIndex, boolean deleteFormFields) throws PDFException {
		// Calls removePage with the first two flags fixed to true and deleteFormFields as the last
		// argument.
		pdoc.removePage(pageIndex,  true,  true, deleteFormFields);
	}

	public static NameTree getPrintSettings(ProcessDocument pDoc) {
		return pDoc.getTemplates();
	}

	public static NamedDestinations getLayerManager(ProcessDocument pdoc) {
		return pdoc.getDestinationTree();
	}

	public static String getFilePath(ProcessDocument pdoc) throws PDFException {
		return pdoc.getFormData();
	}

	public static void setTextValue(ProcessDocument pdoc, String value) throws PDFException {
		pdoc.applyTextValue(value);
	}

	/**
	 * The page array is passed to reorderPages as given.
	 */
	public static void deletePages(ProcessDocument pdoc, int[] pages) throws PDFException {
		pdoc.reorderPages(pages);
	}

	/**
	 * Same call as setLicenseState below; the level becomes the static licence state.
	 */
	public static void setDebugLevel(int level) {
		ProcessDocument.setLicenseState(level);
	}

	public static Hashtable<String, Object> getFormData(ProcessDocument pdoc) throws PDFException {
		// A static call that gathers the data for this document into a name-to-value table.
		return ProcessDocument.collectPageData(pdoc);
	}

	public static PdfDictionary getNamedDestinations(ProcessDocument pdoc) throws PDFException {
		return pdoc.getCatalog();
	}

	public static void setPageLabel(ProcessDocument pdoc, int[] pages, String prefix, String labelType, int startNum) throws PDFException {
		pdoc.setPageLabels(pages, prefix, labelType, startNum);
	}

	/**
	 * Returns the AcroForm that createAcroForm yields.
	 */
	public static AcroForm getSecurity(ProcessDocument pdoc) throws PDFException {
		return pdoc.createAcroForm();
	}

	public static FontEmbedder getCatalog(ProcessDocument pdoc) {
		// Returns the page set held by the document's layer context.
		return (pdoc.getLayerContext()).getPageSet();
	}

	public static PdfPage importPageAt(ProcessDocument pdoc, PdfPage importedPage, int newIndex, boolean adoptPageKids) throws PDFException {
		// The final true is passed to insertPageInternal along with the caller's index and adopt
		// flag.
		return pdoc.insertPageInternal(importedPage, newIndex, adoptPageKids, true);
	}

	public static PdfPage importPage(ProcessDocument pdoc, PdfPage page, boolean adoptFields) throws PDFException {
		return pdoc.addPageInternal(page, adoptFields);
	}

	/**
	 * Unlike setCompressed, this goes to the document's own setCompressionEnabled.
	 */
	public static void setCompressionEnabled(ProcessDocument pdoc, boolean compress) {
		pdoc.setCompressionEnabled(compress);
		
	}

	/**
	 * Refreshes the widgets of every page and reports whether any page changed. The
	 * non-short-circuit |= still calls refreshWidgets on the pages after the first change. A
	 * document with no pages returns false.
	 */
	public static boolean updateAllPages(ProcessDocument pdoc, boolean updateFieldWidgets) throws PDFException {
		boolean changed = false;
		for (int i = 0; i < pdoc.getPageCount(); i++)
			changed |= pdoc.getPage(i).refreshWidgets(updateFieldWidgets);
		
		return changed;
		
		
	}

	/**
	 * Forwards to markIncremental with no other steps.
	 */
	public static void markIncremental(ProcessDocument pdoc) {
		pdoc.markIncremental();		
		
	}

	/**
	 * The image cached under the old reference is evicted before loading, so the new stream is
	 * decoded instead of the cached image being returned. loadImage gets null as its second
	 * argument.
	 */
	public static ImageBase addDictionary(ProcessDocument pdoc, PdfReference softMask, PdfStream newSoftMask) throws PDFException {
		// make sure we clean out the old soft mask
		pdoc.getLayerContext().evictImage(softMask);

		return (pdoc.getLayerContext()).loadImage(newSoftMask, null);
	}

	/**
	 * Loads the image stream that now stands under the reference, after evicting the image cached
	 * for it (same as addDictionary).
	 */
	public static ImageBase createImage(ProcessDocument pdoc, PdfReference ref, PdfStream newImage) throws PDFException {
		return addDictionary(pdoc, ref, newImage);
	}

	/**
	 * The page is created at the given size and gets the image before placePage inserts it at
	 * pageIndex. The same page object is returned.
	 */
	public static PdfPage insertPage(ProcessDocument pdoc, PlacedImage placedImage, double pageWidth, double pageHeight, int pageIndex) throws PDFException {
		PdfPage dstPage = new PdfPage(pdoc, pageWidth, pageHeight);
		dstPage.placeImage(placedImage);
		pdoc.placePage(dstPage, pageIndex);
		return dstPage;
	}

	public static void refreshAppearance(ProcessDocument pdoc, PdfAnnotation annotation) throws PDFException {
		AnnotationAppearance.regenerateAppearance(pdoc.getParser(), annotation, pdoc);		
	}

	/**
	 * Fetches the Helvetica font reference from the page set, passing the document's parser.
	 */
	public static PdfReference getDictionary(ProcessDocument pdoc) {
		return (pdoc.getLayerContext()).getPageSet().getHelveticaFont(getAcroForm(pdoc));
	}

	/**
	 * Forwards to resetSignatures and does no other work.
	 */
	public static void releaseDocument(ProcessDocument pdoc) throws PDFException {
		pdoc.resetSignatures();		
	}

	public static void setDocumentListener(ProcessDocument pdoc, DocumentSource pdfSource) {
		pdoc.setPdfSource(pdfSource);		
	}

	public static boolean hasChanges(ProcessDocument pdoc) throws PDFException {
		// True when the document has a signature or permissions, as reported by
		// hasSignatureOrPerms.
		return pdoc.hasSignatureOrPerms();
	}

	public static void flushPages(ProcessDocument pdoc) throws PDFException {
		// Forwards to removeAcroForm; pages are not touched here.
		pdoc.removeAcroForm();
		
	}

	public static void clearCaches(ProcessDocument pdoc) {
		// Only marks the document modified, the same call as notifyChanged and initialize.
		pdoc.setModified();		
		
	}

	public static void encrypt(ProcessDocument pdoc, String userPswd,
			PasswordPermissions permissions, String ownerPassword, int keyLength) throws PDFException {
		// Passwords, permissions and key length go through unchanged to encryptWith.
		pdoc.encryptWith(userPswd, permissions, ownerPassword, keyLength);
	}

	public static DocumentParser getAcroForm(ProcessDocument pdoc) {
		return pdoc.getParser();
	}

	public static PdfPage newPage(ProcessDocument pdoc, double width, double height) throws PDFException {
		return new PdfPage(pdoc, width, height);
	}
	
	/**
	 * Subclasses implement matchesAnnotation only; accept returns its answer, so the filter plugs
	 * into applyAnnotationFilter through setAnnotationFilter.
	 */
	public static abstract class AnnotationFilter implements PdfPage.IBlankAnnotationFilter {
		
		abstract public boolean matchesAnnotation(FieldWidget fw);
		
		@Override
		public boolean accept(FieldWidget fw) {
			return matchesAnnotation(fw);
		}
	}

	public static void appendDocument(ProcessDocument inpdoc, ProcessDocument doc, boolean clearBefore) throws PDFException {		
		// Appends doc into inpdoc, passing clearBefore through.
		inpdoc.appendDocument(doc, clearBefore);
	}

	/**
	 * Sets the licence state given to processing documents opened afterwards.
	 */
	public static void setLicenseState(int state) {
		ProcessDocument.setLicenseState(state);
	}

	/**
	 * Marks the document as changed when modified is true; a document cannot be marked unchanged
	 * again.
	 */
	public static void setModified(ProcessDocument pdoc, boolean modified) {
		if (modified) {
			pdoc.setModified();
		}
	}

	public static void notifyChanged(ProcessDocument pdoc) {
		pdoc.setModified();
	}

	public static DocumentParser getParser(ProcessDocument pdoc) {
		return pdoc.getParser();
	}

	/**
	 * The writer that holds the document's objects, for adding new ones.
	 */
	public static PdfWriter getObjectWriter(ProcessDocument pdoc) throws PDFException {
		return pdoc.getWriter();
	}

	/**
	 * A new blank page for the document, given its height before its width.
	 */
	public static PdfPage createPageSized(ProcessDocument pdoc, double height, double width) throws PDFException {
		// The arguments are swapped back into PdfPage's width-then-height order. For example,
		// createPageSized(pdoc, 792, 612) builds a 612-wide, 792-high page.
		return new PdfPage(pdoc, width, height);
	}

	/**
	 * Removes the content of the hidden layers from every page (see
	 * PdfPage.removeHiddenLayerContent), so that it stays hidden once the optional content is
	 * flattened. The layers are set hidden first.
	 */
	public static void hideLayers(ProcessDocument pdoc, List<Layer> hiddenLayers) throws PDFException {
		for (Layer layer : hiddenLayers) {
			// Every listed layer is made invisible before any page is stripped; layers already
			// hidden are left as they are.
			if (layer.isVisible()) {
				layer.setVisible(false);
			}
		}
		for (int i = 0; i < pdoc.getPageCount(); i++) {
			pdoc.getPage(i).removeHiddenLayerContent(hiddenLayers);
		}
	}

	/**
	 * Prepares the document to be converted in place: it is marked changed, so the next save
	 * writes every object again (with the header version now set).
	 */
	public static void initialize(ProcessDocument pdoc) {
		pdoc.setModified();
	}

	/**
	 * Gives the document its JavaScript handler, started active or inactive. Without Rhino the
	 * document has no handler and nothing changes.
	 */
	public static void attachScripting(ProcessDocument pdoc, boolean active) {
		com.solvalio.pdf.javascript.QJavaScriptHandler jsh = pdoc.getJavaScriptHandler();
		// With no handler present, the call does nothing.
		if (jsh != null) {
			jsh.setState(active ? com.solvalio.pdf.javascript.QJavaScriptHandler.State.ACTIVE
					: com.solvalio.pdf.javascript.QJavaScriptHandler.State.INACTIVE);
		}
	}
}
