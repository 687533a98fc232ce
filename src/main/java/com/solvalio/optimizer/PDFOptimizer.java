package com.solvalio.optimizer;

import com.solvalio.ab.LicenseCommand;
import com.solvalio.stats.DocumentStatsCollector;
import com.solvalio.optimize.FontMerger;
import com.solvalio.optimize.ImageCache;
import com.solvalio.optimize.OptimizeHelper;
import com.solvalio.optimize.PasswordOptimizer;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.LicenseException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.font3.LayerManager;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.font3.PdfImage;
import com.solvalio.pdf.font3.ResourceCategory;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.ImageUtils;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PdfNames;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.UrlSource;
import com.solvalio.pdf.version.ProductVersionPrinter3;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.jb.graphics.ContentCollector;
import com.solvalio.jb.graphics.DocumentUpdater;
import com.solvalio.jb.graphics.ImageInfo;
import com.solvalio.jb.graphics.EvaluationWatermark;
import com.solvalio.jb.graphics.PageProcessor;

import com.solvalio.image.encode.FontResourcePair;
import com.solvalio.image.encode.ImageEncoder;
import com.solvalio.util.LicenseValidator;
import com.solvalio.util.RuntimeState;

import java.applet.Applet;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class PDFOptimizer {
	/**
	 * Product name.
	 */
	private static final String productName = "jPDFOptimizer"; //$NON-NLS-1$
	/** Full version display name, resolved from the library version string. */
	private static final String versionedName = productName
			+ " " + ProductVersionPrinter3.FULL_VERSION; //$NON-NLS-1$
	/** Full display name used when no valid license is in place. */
	private static final String demoTitle = versionedName + " - Demo Version"; //$NON-NLS-1$

	/**
	 * licenseState caches the outcome of the license checks.
	 * Initially it is set to -1.
	 * Once a valid license is set it is set to LicenseValidator.sessionToken
	 */
	private static int licenseState = -1;

	/**
	 * Underlying password-aware optimizer that wraps the open PDF document.
	 */
	private PasswordOptimizer document;

	/**
	 * Current status message set during optimization steps.
	 */
	private String status;

	private PropertyChangeSupport changeSupport;





	/**
	 * Load a PDF from a file.
	 * 
	 * @param fileName
	 *            path to the PDF file
	 * 
	 * @throws PDFException
	 *             if the document cannot be loaded
	 */
	public PDFOptimizer(String fileName, IPassword password) throws PDFException {
		this(new FileSource(fileName), password);
	}

	/**
	 * Load a PDF from an input stream.
	 * 
	 * @param inStream
	 *            the source stream
	 * 
	 * @throws PDFException
	 *             if the document cannot be loaded
	 */
	public PDFOptimizer(InputStream inStream, IPassword password) throws PDFException {
		this(new StreamSource(inStream), password);
	}

	/**
	 * Load a PDF from a URL.
	 * 
	 * @param pdfUrl
	 *            the PDF URL
	 * 
	 * @throws PDFException
	 *             if the document cannot be loaded
	 */
	public PDFOptimizer(URL pdfUrl, IPassword password) throws PDFException {
		this(new UrlSource(pdfUrl, UrlSource.MODE_DIRECT), password);
	}

	/**
	 * Load a PDF from a DocumentSource.
	 * 
	 * @param pdfSource
	 *            DocumentSource for loading the document
	 * 
	 * @throws PDFException
	 *             if the document cannot be loaded
	 */
	public PDFOptimizer(DocumentSource pdfSource, IPassword password) throws PDFException {
		changeSupport = new PropertyChangeSupport(this);
		document = new PasswordOptimizer(pdfSource, password);

		// Pass the license state on to the document
		com.solvalio.rb.document.DocumentUtils.setCurrentPage(document, licenseState);
	}

	/**
	 * Close the underlying stream used by the embedded PDF document.
	 */
	public void closeSource() {
		// Closing the stream here also affects optimize, which reads the source length afterwards.
		try {
			document.getPDFSource().openData().close();
		} catch (IOException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	/**
	 * Validate a license key for jPDFOptimizer and set license state on success.
	 * @param strKey license key string
	 * @return true if the key is valid
	 */
	public static boolean registerLicense(String strKey) {
		// On success the state is set to the current session token, which getTitle and new
		// documents then use.
		if (LicenseValidator.validateKey(strKey, (byte) 31)) {
			licenseState = LicenseValidator.sessionToken;

			return true;
		}

		return false;
	}

	/**
	 * Load a license from the given stream.
	 * @param keySrc stream containing the license
	 * @throws LicenseException if the license is not valid
	 */
	public static void setLicense(InputStream keySrc) throws LicenseException {
		com.solvalio.ab.LicenseValidator.loadLicense(keySrc);
	}

	/**
	 * Load a license from the given file.
	 * @param fileName license file on disk
	 * @throws LicenseException if the license is not valid
	 * @throws IOException if the file cannot be read
	 */
	public static void setLicense(String fileName) throws LicenseException, IOException {
		com.solvalio.ab.LicenseValidator.loadLicenseFile(fileName);
	}

	/**
	 * Set the jPDFOptimizer license from the given string representation
	 * @param license serialized license string
	 * @param applet applet used for the license check
	 * @return true if the key is valid
	 */
	public static boolean setLicense(String license, Applet applet) {
		if (LicenseValidator.isAppletLicensed(license, (byte) 31, applet)) {
			licenseState = LicenseValidator.sessionToken;

			return true;
		}

		return false;
	}

	/**
	 * Get document information of the PDF.
	 * 
	 * @return Document information
	 */
	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	/**
	 * Get the total number of pages in the PDF.
	 * 
	 * @return Total number of pages in the PDF
	 * 
	 * @throws PDFException
	 */
	public int getPageCount() throws PDFException {
		return document.getPageCount();
	}
	
	/**
	 * Returns the permissions of the document
	 * 
	 * @return The PDF's permissions
	 */
	public final AllPDFPermissions getPDFPermissions() {
		return document.getPDFPermissions();
	}

	/**
	 * Returns the product title, with a demo suffix when no valid license is set.
	 * 
	 * @return product title
	 */
	public static String getTitle() {
		if (licenseState != LicenseValidator.sessionToken) {
			return demoTitle;
		}

		return versionedName;
	}

	/**
	 * Optimizes a PDF and writes it to the output stream. No log is written.
	 * 
	 * @param options
	 *            The options for the optimization process.
	 * @param outStream
	 *            The output stream to write to.
	 * 
	 * @return The results of the optimization.
	 * 
	 * @throws PDFException
	 *             If an error occurs while writing the optimized PDF.
	 * @throws IOException
	 *             When there is problems closing the opened stream.
	 */
	public OptimizeResults optimize(OptimizeOptions options, OutputStream outStream) throws PDFException, IOException {
		return optimize(options, outStream, null);
	}

	/**
	 * Optimizes a PDF and writes it to the output stream.
	 * 
	 * @param options
	 *            The options for the optimization process.
	 * @param outStream
	 *            The output stream to write to.
	 * @param outputFile
	 *            null disables logging, otherwise path to log file name
	 * 
	 * @return The results of the optimization.
	 * 
	 * @throws PDFException
	 *             If an error occurs while writing the optimized PDF.
	 * @throws IOException
	 *             When there is problems closing the opened stream.
	 */
	public OptimizeResults optimize(OptimizeOptions options, OutputStream outStream, File outputFile) throws PDFException, IOException {
		// The order of steps matters. Usage rights are cleared before the permission check,
		// signatures are removed before any content change, and page defaults are set before the
		// per-page steps.
		List<OptimizeResult> results = new ArrayList<OptimizeResult>();
		if (options.isDiscardSignatures()) {
			document.clearUsageRights();
		}
		PermissionChecks.ensureOptimize(document);

		// signatures get cleared first, before any other optimization
		if (DocumentUtils.hasSignatures(document)) {
			if (!options.isDiscardSignatures()) {
				throw new PDFException(Messages.INSTANCE.getString("OptimizerSignatureException")); //$NON-NLS-1$
			}
			clearSignatures();
		}

		prepareDocument();

		PrintWriter out = null;
		if (outputFile != null) {
			out = new PrintWriter(outputFile);
		}
		if (options.isFlattenLayers()) {
			results.add(createResultLine(out, flattenLayers(), "LayersFlattened")); //$NON-NLS-1$
		}
		if (options.isMergeDupImages()) {
			results.add(createResultLine(out, mergeDuplicateImages(), "DuplicateImagesMerged")); //$NON-NLS-1$
		}
		if (options.isMergeDupFonts()) {
			results.add(createResultLine(out, mergeDuplicateFonts(), "DuplicateFontsMerged")); //$NON-NLS-1$
		}
		if (options.isDiscardAltImages()) {
			results.add(createResultLine(out, removeAlternateImages(), "AltImagesDiscarded")); //$NON-NLS-1$
		}
		if (options.isDiscardLinks()) {
			results.add(createResultLine(out, removeLinks(), "LinksDiscarded")); //$NON-NLS-1$
		}
		if (options.isUnusedBookmarks()) {
			results.add(createResultLine(out, removeUnusedBookmarks(), "UnusedBookmarksDiscarded")); //$NON-NLS-1$
		}
		if (options.isUnusedLinks()) {
			results.add(createResultLine(out, removeUnusedLinks(), "UnusedLinksDiscarded")); //$NON-NLS-1$
		}
		// Removing annotations takes precedence, so flattening runs only when removal is off. Form
		// fields follow the same rule below. Removal is the options dialog's "Comments" box.
		if (options.isRemoveComments()) {
			results.add(createResultLine(out, removeAnnotations(), "AnnotationsDiscarded")); //$NON-NLS-1$
		} else if (options.isFlattenAnnots()) {
			results.add(createResultLine(out, flattenAnnotations(), "AnnotationsFlattened")); //$NON-NLS-1$
		}
		if (options.isRemoveBookmarks()) {
			results.add(createResultLine(out, removeBookmarks(), "BookmarksDiscarded")); //$NON-NLS-1$
		}
		if (options.isDiscardDocInfo()) {
			removeDocumentInfo();
			// Steps without a countable result are logged with a count of 1.
			results.add(createResultLine(out, 1, "DocumentInfoDiscarded")); //$NON-NLS-1$
		}
		if (options.isRemoveEmbeddedFiles()) {
			results.add(createResultLine(out, removeAttachments(), "FileAttachmentsDiscarded")); //$NON-NLS-1$
		}
		if (options.isRemoveFormFields()) {
			results.add(createResultLine(out, removeFormFields(), "FormFieldsDiscarded")); //$NON-NLS-1$
		} else if (options.isFlattenFields()) {
			results.add(createResultLine(out, flattenFormFields(), "FormFieldsFlattened")); //$NON-NLS-1$
		}
		if (options.isRemoveJavaScript()) {
			removeJavaScriptActions();
			results.add(createResultLine(out, 1, "JSActionsDiscarded")); //$NON-NLS-1$
		}
		if (options.isRemoveThumbnails()) {
			results.add(createResultLine(out, removeThumbnails(), "ThumbnailsDiscarded")); //$NON-NLS-1$
		}
		if (options.isRemoveMetadata()) {
			removeXmpMetadata();
			results.add(createResultLine(out, 1, "XMPMetadataDiscarded")); //$NON-NLS-1$
		}

		// Images are only collected and counted at this point; the cache is passed to write, which
		// is where the chosen settings are used. If there are no candidate images the cache stays
		// null.
		ImageCache imageCache = null;
		ImageOptionsFactory imagePolicy = options.getImageFilter();
		if (imagePolicy != null) {
			ImageCounter imageCounter = new ImageCounter();
			imageCache = collectImages(imagePolicy, imageCounter, options);
			if (out != null) {
				imageCounter.writeReport(out);
			}
			results.addAll(imageCounter.toResults());
		}

		// What was drawn on the pages (the evaluation watermark, flattened annotations and fields)
		// goes into their content first: the optimizing writer writes the pages as they stand.
		for (int cnt = 0; cnt < document.getPageCount(); cnt++) {
			ImagePlacer.commitContent(document.getPage(cnt));
		}
		// The document is compacted after all removals and before unused resources are dropped, so
		// the removals are reflected in what counts as unused.
		DocumentUtils.getObjectWriter(document).loadReachableObjects();
		
		if (options.isRemoveUnusedResources()) {
			results.add(createResultLine(out, removeUnusedResources(), "UnusedResourcesDiscarded")); //$NON-NLS-1$
		}
		setStatus(Messages.INSTANCE.getString("WritingDocument")); //$NON-NLS-1$

		File tmpFile = null;
		// Linearizing rereads a fully written file, so a temporary file has to exist first.
		// Failing to create it aborts the run before anything is written.
		if (options.isLinearize()) {
			try {
				tmpFile = File.createTempFile("tmp", ".pdf"); //$NON-NLS-1$ //$NON-NLS-2$
				tmpFile.deleteOnExit();
			} catch (Throwable t) {
				throw new PDFException(
						"A temporary file must be created in order by linearize the document. Unable to create a temporary file.", t);
			}
		}

		// The whole output is buffered in memory so its size can be reported before it is copied
		// to the caller's stream.
		ByteArrayOutputStream bOS = new ByteArrayOutputStream();
		if (!options.isLinearize()) {
			document.write(bOS, imageCache, options);
		} else {
			FileOutputStream fos = null;
			FileInputStream fis = null;
			try {
				fos = new FileOutputStream(tmpFile);
				document.write(fos, imageCache, options);

				// Now re-write document in a linear fashion
				fis = new FileInputStream(tmpFile);
				ProcessDocument pd = new ProcessDocument(fis, document.getPassword());
				com.solvalio.rb.document.DocumentUtils.setCurrentPage(pd, licenseState);

				pd.writeFullDocument(bOS);
				results.add(createResultLine(out, 1, "DocumentLinearized")); //$NON-NLS-1$
			} catch (Exception e) {
				throw new PDFException("Unable to linearize the document.", e); //$NON-NLS-1$
			} finally {
				if (fos != null) {
					fos.close();
				}
				if (fis != null) {
					fis.close();
				}
				if (tmpFile != null) {
					tmpFile.delete();
				}
			}
		}

		// The original size is read from the source stream, so that stream must still be open
		// here; closeSource must not be called before optimize.
		long fileSize = document.getPDFSource().openData().length();
		long newFileSize = bOS.size();

		if (out != null) {
			out.println(Messages.INSTANCE.getString("OriginalFileSize") + ":" + StringUtil.formatSize(fileSize)); //$NON-NLS-1$ //$NON-NLS-2$
			out.println(Messages.INSTANCE.getString("NewFileSize") + ":" + StringUtil.formatSize(newFileSize)); //$NON-NLS-1$ //$NON-NLS-2$
			out.flush();
			out.close();
		}

		// The caller's stream is written to but not closed here. The String overload further down
		// closes the file stream it opens.
		bOS.writeTo(outStream);

		bOS.flush();
		bOS.close();

		return new OptimizeResults(results, fileSize, newFileSize);
	}

	/**
	 * Maps the color space code of an image option to a report label. Unknown codes give an empty
	 * label, which countImage then leaves out.
	 */
	private String colorSpaceName(int cs) {
		switch (cs) {
		case 1:
			return "RGB"; //$NON-NLS-1$
		case 2:
			return PdfNames.GRAY_NAME;
		case 3:
			return "CMYK"; //$NON-NLS-1$
		case 4:
			return PdfNames.INDEXED_NAME;
		default:
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Maps the filter code of an image option to a report label. Code 0 is handled by the caller,
	 * which uses the image's own filter instead.
	 */
	private String imageFilterName(int filterType) {
		switch (filterType) {
		case 2:
			return "JPEG 2000"; //$NON-NLS-1$
		case 1:
			return "JPEG"; //$NON-NLS-1$
		case 4:
			return "Flate"; //$NON-NLS-1$
		case 3:
			return PdfNames.CCITT_NAME;
		default:
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Builds one result entry and, when a log is open, writes its count and description to the
	 * log.
	 */
	private OptimizeResult createResultLine(PrintWriter out, int count, String descriptionKey) {
		OptimizeResult line = new OptimizeResult(descriptionKey, count);
		if (out != null) {
			out.println(count + " " + line.getDescription()); //$NON-NLS-1$
		}
		return line;
	}

	/**
	 * Optimizes a PDF and writes it to a file.
	 * 
	 * @param options
	 *            The options for the optimization process.
	 * @param outFile
	 *            The output file to write to.
	 * 
	 * @return The results of the optimization.
	 * 
	 * @throws PDFException
	 *             If an error occurs while writing the optimized PDF.
	 * @throws IOException
	 *             When there is problems closing the opened stream.
	 */
	public OptimizeResults optimize(OptimizeOptions options, String outFile) throws PDFException, IOException {
		return optimize(options, outFile, null);
	}

	/**
	 * Optimizes a PDF and writes it to a file.
	 * 
	 * @param options
	 *            The options for the optimization process.
	 * @param outFile
	 *            The output file to write to.
	 * @param logFile
	 * 			  The log file to writer to
	 * 
	 * @return The results of the optimization.
	 * 
	 * @throws PDFException
	 *             If an error occurs while writing the optimized PDF.
	 * @throws IOException
	 *             When there is problems closing the opened stream.
	 */
	public OptimizeResults optimize(OptimizeOptions options, String outFile, File logFile) throws PDFException, IOException {
		BufferedOutputStream outStream = null;
		try {
			outStream = new BufferedOutputStream(new FileOutputStream(outFile));
			return optimize(options, outStream, logFile);
		} finally {
			if (outStream != null) {
				outStream.close();
			}
		}
	}

	private int mergeDuplicateImages() throws PDFException {
		setStatus(Messages.INSTANCE.getString("MergingDuplicateImages")); //$NON-NLS-1$

		// Images are bucketed by content hash first so that only streams sharing a hash are
		// compared in full; the full comparison is still needed because different streams can
		// share a hash.
		Hashtable<Integer, Set<PdfReference>> possibleDupsMap = new Hashtable<Integer, Set<PdfReference>>();
		List<? extends PdfImage> imageList = document.getResourceManager().getImages();

		for (int cnt = 0; cnt < imageList.size(); cnt++) {
			PdfStream is = (PdfStream) imageList.get(cnt).getDictionary();
			PdfReference ref = is.getReference();
			int imgContentHash = Arrays.hashCode(is.getStreamBytes());

			Set<PdfReference> collidedList = possibleDupsMap.get(imgContentHash);
			
			if (collidedList == null) {
				collidedList = new HashSet<PdfReference>();
				possibleDupsMap.put(imgContentHash, collidedList);
			}

			collidedList.add(ref);
		}

		Hashtable<PdfReference, PdfReference> dupReplMap = new Hashtable<PdfReference, PdfReference>();

		for (Enumeration<Set<PdfReference>> e = possibleDupsMap.elements(); e.hasMoreElements();) {
			Set<PdfReference> collidedList = e.nextElement();
			if (collidedList.size() > 1) {
				groupDuplicateImages(collidedList, dupReplMap);
			}
		}

		// Resources are rewritten only when at least one duplicate was found. The returned count
		// is the number of duplicate references that were redirected.
		if (dupReplMap.size() > 0) {
			HashSet<PdfReference> alreadyVisitedForms = new HashSet<PdfReference>();
			
			for (int cnt = 0; cnt < this.document.getPageCount(); cnt++) {
				PageResources pageResources = ImagePlacer.getPageResources(this.document.getPage(cnt));
				if (pageResources != null) {
					markDuplicateForms(pageResources.getXObjects(), dupReplMap, alreadyVisitedForms);
				}
			}
		}

		return dupReplMap.size();
	}

	/**
	 * Walks an XObject resource category and points every duplicate image key at its kept image.
	 * Form XObjects are descended into, because an image can be reached only through a form.
	 */
	private void markDuplicateForms(ResourceCategory xObjectsRes, Hashtable<PdfReference, PdfReference> dupReplMap,
			HashSet<PdfReference> alreadyVisitedForms) throws PDFException {
		Enumeration<String> xObjectKeys = xObjectsRes.keys();
		if (xObjectKeys == null) {
			return;
		}

		while (xObjectKeys.hasMoreElements()) {
			String key = xObjectKeys.nextElement();
			PdfObject res = xObjectsRes.get(key);
			if (res instanceof PdfReference) {
				// Duplicates are swapped here, before resolving, so their original objects are no
				// longer referenced by this resource.
				if (dupReplMap.containsKey(res)) {
					// replace the duplicate with the image it duplicates
					xObjectsRes.put(key, dupReplMap.get(res));
					continue;
				}

				PdfObject obj = res.resolve();
				if (obj instanceof PdfDictionary) {
					PdfDictionary xFrmDict = (PdfDictionary) obj;
					if (xFrmDict.getResolved("Subtype").isNameEqual("Form") && //$NON-NLS-1$ //$NON-NLS-2$
						!alreadyVisitedForms.contains(res)) {
						alreadyVisitedForms.add((PdfReference) res);
						markDuplicateForms(new PageResources(xFrmDict).getXObjects(), dupReplMap, alreadyVisitedForms);
					}
				}
			}
		}
	}

	/**
	 * Pairwise pass over one hash bucket: each later match is mapped to the earliest matching
	 * reference and dropped from the list. Every duplicate therefore points at a kept image and
	 * never at another duplicate. Example: with A, B and C identical, B→A and C→A, and C is never
	 * compared against B.
	 */
	private void groupDuplicateImages(Set<PdfReference> collideSet, Hashtable<PdfReference, PdfReference> dupMap) throws PDFException {
		List<PdfReference> collideList = new ArrayList<PdfReference>(collideSet);

		for (int ix = 0; ix < collideList.size(); ix++) {
			PdfReference ref1 = collideList.get(ix);
			PdfObject img1Ptr = ref1.resolve();
			if (!(img1Ptr instanceof PdfStream)) {
				continue;
			}
			PdfStream img1 = (PdfStream) img1Ptr;

			int ix2 = ix + 1;
			while (ix2 < collideList.size()) {
				PdfReference ref2 = collideList.get(ix2);
				PdfObject img2Ptr = ref2.resolve();
				if (img2Ptr instanceof PdfStream) {
					PdfStream img2 = (PdfStream) img2Ptr;

					if (isSameImage(img1, img2)) {
						dupMap.put(ref2, ref1);
						// The index is not advanced after a removal, because the next candidate
						// has shifted into position ix2.
						collideList.remove(ix2);
						continue;
					}
					ix2++;
				}
			}
		}
	}

	/**
	 * Two images count as the same only if their dimensions, bit depth, masks and color space all
	 * agree and their raw stream bytes are byte-for-byte equal. Width and the other cheap checks
	 * run first so the stream bytes are read only for likely matches.
	 */
	private boolean isSameImage(PdfStream i1, PdfStream i2) throws PDFException {
		if (!isSameValue(i1.getResolved("Width"), i2.getResolved("Width"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		if (!isSameValue(i1.getResolved("Height"), i2.getResolved("Height"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		if (!isSameValue(i1.getResolved("BitsPerComponent"), i2.getResolved("BitsPerComponent"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		if (!isSameDictionary(i1.getResolved("Mask"), i2.getResolved("Mask"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		if (!isSameDictionary(i1.getResolved("SMask"), i2.getResolved("SMask"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		if (!OptimizeHelper.equalObjects(i1.getResolved("ColorSpace"), i2.getResolved("ColorSpace"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		byte[] b1 = i1.getStreamBytes();
		byte[] b2 = i2.getStreamBytes();

		return Arrays.equals(b1, b2);
	}

	/**
	 * Compares integer values. Two missing entries match, but a missing entry never matches a
	 * present one.
	 */
	private boolean isSameValue(PdfObject pdfInt1, PdfObject pdfInt2) {
		if (pdfInt1 == null && pdfInt2 == null) {
			return true;
		}

		if (pdfInt1 == null || pdfInt2 == null) {
			return false;
		}

		if (pdfInt1.getIntValue() == pdfInt2.getIntValue()) {
			return true;
		}

		return false;
	}

	/**
	 * Masks are compared structurally. The visited set passed to equalsVisited guards against
	 * cycles between dictionaries. Two missing masks match; a mask that is not a container never
	 * matches anything.
	 */
	private boolean isSameDictionary(PdfObject obj1, PdfObject obj2) throws PDFException {
		if (obj1 == null && obj2 == null) {
			return true;
		}

		if (obj1 == null || obj2 == null) {
			return false;
		}

		if (!(obj1 instanceof PdfContainer) || !(obj2 instanceof PdfContainer)) {
			return false;
		}

		return ((PdfContainer) obj1).equalsVisited(obj2, new HashSet<>());
	}

	/**
	 * Merges duplicate fonts.
	 * 
	 * @return The number of fonts merged
	 * 
	 * @throws PDFException
	 *             Thrown by the optimizer when there is a problem reading the
	 *             PDF.
	 */
	private int mergeDuplicateFonts() throws PDFException {
		setStatus(Messages.INSTANCE.getString("MergingDuplicateFonts")); //$NON-NLS-1$
		FontMerger merger = new FontMerger(document.getResourceManager().getPageSet());
		merger.mergeDuplicateFontFiles();
		merger.mergeFontDescriptors();
		int mergedFonts = merger.mergeCidFonts(document);
		LicenseValidator.debugPrint("Optimizer duplicate fonts merged:" + mergedFonts); //$NON-NLS-1$
		int mergedSubsets = merger.mergeToUnicodeFonts(document);
		LicenseValidator.debugPrint("Optimizer subset fonts merged:" + mergedSubsets); //$NON-NLS-1$
		return mergedFonts + mergedSubsets;
	}
	
	/**
	 * Collects the images of the PDF that the image policy applies to.
	 * 
	 * @return The cache of collected images, or null if there are none
	 * 
	 * @throws PDFException
	 *             Thrown by the optimizer when there is a problem reading the
	 *             PDF.
	 */
	private ImageCache collectImages(ImageOptionsFactory imagePolicy, ImageCounter counter, OptimizeOptions options) throws PDFException {
		// Each referenced image is recorded once, even if it appears on several pages. Inline
		// images without a reference are skipped, because the cache is keyed by reference.
		setStatus(Messages.INSTANCE.getString("Images")); //$NON-NLS-1$
		ImageCache imageCache = new ImageCache();

		Hashtable<PdfReference, ImageInfo> imageMap = new Hashtable<PdfReference, ImageInfo>();

		// Get image from each page
		for (int cnt = 0; cnt < document.getPageCount(); cnt++) {
			List<ImageInfo> foundImages = ContentCollector.getImages(document.getPage(cnt));
			for (int cta = 0; cta < foundImages.size(); cta++) {
				ImageInfo imageInfo = foundImages.get(cta);
				if (imageInfo.image.getDictionary() == null || imageInfo.image.getDictionary().getReference() == null) {
					// skip images that have no reference
					continue;
				}

				ImageOutputOptions optionToUse = imagePolicy.createOptions(new PlacedImageInfo(imageInfo));
				if (optionToUse == null) {
					continue;
				}

				recordImage(imageInfo, new FontResourcePair(imageInfo.image, optionToUse), imageCache, imageMap);
			}
		}

		// Null, rather than an empty cache, tells the writer that no image needs processing.
		if (imageCache.size() == 0) {
			return null;
		}

		for (Enumeration<PdfReference> e = imageCache.imageRefs(); e.hasMoreElements();) {
			PdfReference objRef = e.nextElement();
			FontResourcePair settings = imageCache.getImage(objRef);
			try {
				// Only images the compressor will actually change at the chosen quality are
				// counted. An image that fails this check is left out of the report but stays in
				// the cache.
				if (!ImageEncoder.needsRecompression(settings, options.isRgbJpegOnly())) {
					continue;
				}
				counter.countImage(imageMap.get(objRef), settings.getEncoding());
			} catch (PDFException e1) {
				continue;
			}
		}
		
		return imageCache;
	}

	/**
	 * Stores an image in a cache.
	 * 
	 * @param imageInfo
	 *            The image.
	 * @param optionsToUse
	 *            The settings for manipulating the image.
	 */
	private void recordImage(ImageInfo imageInfo, FontResourcePair optionsToUse,
			ImageCache imageCache, Hashtable<PdfReference, ImageInfo> imageMap) {
		// An image placed several times keeps the largest requested size and the highest DPI seen
		// across its placements. Example: placements at 150 and 300 DPI give 300, so no placement
		// loses detail.
		PdfReference ref = imageInfo.image.getDictionary().getReference();
		FontResourcePair sameImage = imageCache.getImage(ref);
		ImageInfo mapInfo = imageMap.get(ref);
		if (sameImage != null) {
			sameImage.getEncoding().setWidth(
					Math.max(optionsToUse.getEncoding().getWidth(), sameImage.getEncoding().getWidth()));
			sameImage.getEncoding().setHeight(
					Math.max(optionsToUse.getEncoding().getHeight(), sameImage.getEncoding().getHeight()));
			// The smaller placed size of the same image is the higher DPI.
			imageMap.put(ref, new ImageInfo(mapInfo.image, Math.min(mapInfo.getPlacedWidth(), imageInfo.getPlacedWidth()),
					Math.min(mapInfo.getPlacedHeight(), imageInfo.getPlacedHeight())));
		} else {
			imageMap.put(ref, imageInfo);
			imageCache.cacheImage(imageInfo.image.getDictionary(), optionsToUse);
		}
	}

	/**
	 * Removes alternate images.
	 * 
	 * @return The number of images from which the alternates were removed.
	 */
	private int removeAlternateImages() {
		setStatus(Messages.INSTANCE.getString("RemovingAlternateImages")); //$NON-NLS-1$
		int removed = 0;

		for (int cnt = 0; cnt < document.getPageCount(); cnt++) {
			PdfPage page = document.getPage(cnt);
			try {
				List<ImageInfo> foundImages = ContentCollector.getImages(page);
				for (int cta = 0; cta < foundImages.size(); cta++) {
					ImageInfo imageInfo = foundImages.get(cta);
					if (imageInfo.image.getDictionary().getRaw("Alternates") != null) { //$NON-NLS-1$
						imageInfo.image.getDictionary().remove("Alternates"); //$NON-NLS-1$
						removed++;
					}
				}
			} catch (PDFException ex) {
				// Ignore
				ex.printStackTrace();
			}
		}

		return removed;
	}

	/**
	 * Removes the PDF's links.
	 * 
	 * @return The number of links that were removed.
	 */
	private int removeLinks() {
		setStatus(Messages.INSTANCE.getString("RemovingLinks")); //$NON-NLS-1$
		return document.removeUnsupportedAnnotations();
	}

	/**
	 * Removes the PDF's annotations.
	 * 
	 * @return The number of annotations that were removed.
	 */
	private int removeAnnotations() {
		setStatus(Messages.INSTANCE.getString("RemovingAnnotations")); //$NON-NLS-1$
		// The no-argument member removes without drawing; flattenAnnotations(boolean) draws.
		return document.flattenAnnotations();
	}
	
	/**
	 * Removes the PDF's bookmarks.
	 * 
	 * @return The number of bookmarks that were removed
	 */
	private int removeBookmarks() {
		setStatus(Messages.INSTANCE.getString("RemovingBookmarks")); //$NON-NLS-1$
		int removed = 0;

		Bookmark rootBookmark = document.getRootBookmark();
		if (rootBookmark != null) {
			removed = countBookmarks(rootBookmark);
		
			int size = rootBookmark.getChildCount();
			for (int cnt = 0; cnt < size; cnt++) {
				try {
					// Children are removed from the last one down, so the indexes still to be
					// visited stay valid. The count is taken first, because it includes nested
					// bookmarks as well.
					rootBookmark.removeChildBookmark(size - 1 - cnt);
				} catch (PDFException ex) {
					// Ignore
					ex.printStackTrace();
				}
			}
		}

		return removed;
	}
	
	/**
	 * Removes unused links.
	 */
	private int removeUnusedLinks() {
		setStatus(Messages.INSTANCE.getString("RemovingLinks")); //$NON-NLS-1$
		return document.removeEmptyAnnotations();
	}

	/**
	 * Removes bookmarks without actions or children
	 */
	private int removeUnusedBookmarks() {
		setStatus(Messages.INSTANCE.getString("RemovingBookmarks")); //$NON-NLS-1$
		int removed = 0;
		
		Bookmark rootBookmark = document.getRootBookmark();
		if (rootBookmark != null) {
			removed = removeEmptyBookmarks(rootBookmark);
		}
		
		return removed;
	}

	/**
	 * Remove all bookmarks that contain no children or actions
	 * @param bk bookmark whose children are checked
	 */
	private int removeEmptyBookmarks(Bookmark bk) {
		int removed = 0;

		int size = bk.getChildCount();
		for (int cnt = 0; cnt < size; cnt++) {
			Bookmark removeBk = (Bookmark) bk.getChildAt(size - 1 - cnt);
			
			// Recursively clean up next level first
			if (removeBk.getChildCount() > 0) {
				removed += removeEmptyBookmarks(removeBk);
			}
			
			// if removeBk still has nested bookmarks, it will not be removed
			List<?> bookmarkActions = removeBk.getActions();
			if ((bookmarkActions == null || bookmarkActions.size() == 0) && removeBk.getChildCount() == 0) {
				try {
					bk.removeChildBookmark(size - 1 - cnt);
					removed++;
				} catch (PDFException e) {
					// Ignore and continue
					LicenseValidator.logThrowable(e);
				}
			}
		}
		
		return removed;

	}

	/**
	 * Count the number of existing bookmarks
	 */
	private int countBookmarks(Bookmark bk) {
		int removed = bk.getChildCount();
		
		List<Bookmark> childBookmarks = bk.getChildren();
		for (Bookmark b : childBookmarks) {
			removed += countBookmarks(b);
		}
		
		return removed;
	}

	
	/**
	 * Removes the PDF's document information.
	 */
	private void removeDocumentInfo() {
		setStatus(Messages.INSTANCE.getString("RemovingDocumentInfo")); //$NON-NLS-1$
		try {
			document.clearDocumentInfo();
		} catch (PDFException ex) {
			// Ignore
			ex.printStackTrace();
		}
	}

	/**
	 * Removes the PDF's attachments.
	 * 
	 * @return The number attachments removed
	 */
	private int removeAttachments() {
		setStatus(Messages.INSTANCE.getString("RemovingAttachments")); //$NON-NLS-1$
		return document.removeAllAttachments();
	}

	/**
	 * Removes the PDF's form fields. In the first step the form fields are
	 * removed from all pages. In the second step the form is removed from the
	 * document.
	 * 
	 * @return The number of form fields removed
	 */
	private int removeFormFields() {
		setStatus(Messages.INSTANCE.getString("RemovingFormFields")); //$NON-NLS-1$
		int removed = 0;
		int pageCount = document.getPageCount();
		for (int cnt = 0; cnt < pageCount; cnt++) {
			try {
				Vector<Annotation> annots = document.getPage(cnt).getAnnotations();
				// The annotation list is read once per page, and each form field is removed from
				// the page as it is found.
				for (int cta = 0; cta < annots.size(); cta++) {
					if (annots.get(cta) instanceof FieldWidget) {
						document.getPage(cnt).removeAnnotation((PdfAnnotation) annots.get(cta));
						removed++;
					}
				}
			} catch (PDFException ex) {
				// Ignore
				ex.printStackTrace();
			}
		}

		// The form dictionary is removed after the fields, whether or not any page failed.
		try {
			document.removeAcroForm();
		} catch (PDFException ex) {
			// Ignore
			ex.printStackTrace();
		}

		return removed;
	}

	/**
	 * Removes all JavaScript actions.
	 */
	private void removeJavaScriptActions() throws PDFException {
		setStatus(Messages.INSTANCE.getString("RemovingJSActions")); //$NON-NLS-1$
		document.removeJavaScript();
	}

	/**
	 * Removes the thumbnails.
	 * 
	 * @return The number of thumbnails that were removed.
	 */
	private int removeThumbnails() {
		setStatus(Messages.INSTANCE.getString("RemovingThumbnails")); //$NON-NLS-1$
		int removed = 0;
		int pageCount = document.getPageCount();
		for (int cnt = 0; cnt < pageCount; cnt++) {
			if (ImagePlacer.hasThumbnail(document.getPage(cnt))) {
				removed++;
			}
		}
		return removed;
	}

	/**
	 * Remove the xmp metadata from the document
	 */
	private void removeXmpMetadata() {
		setStatus(Messages.INSTANCE.getString("RemovingXMPMetadata")); //$NON-NLS-1$
		try {
			document.getDocumentInfo().setXMPMetadata(null);
			// The optimizing writer writes the catalog as it stands, not the document info.
			document.getCatalog().removeExact("Metadata"); //$NON-NLS-1$
		} catch (PDFException ex) {
			// Ignore
			ex.printStackTrace();
		}
	}

	/**
	 * Take the annotations and flatten them onto the page.
	 * 
	 * @return The number of annotations that were flattened.
	 */
	private int flattenAnnotations() {
		setStatus(Messages.INSTANCE.getString("FlatteningAnnotations")); //$NON-NLS-1$
		int flattened = 0;
		try {
			flattened = document.flattenAnnotations(false);
		} catch (PDFException ex) {
			// Ignore
			ex.printStackTrace();
		}
		return flattened;
	}

	/**
	 * Take each form field and flatten it to the page content so it can no
	 * longer be edited.
	 * 
	 * @return The number of form fields that were flattened.
	 */
	private int flattenFormFields() {
		setStatus(Messages.INSTANCE.getString("FlatteningFormFields")); //$NON-NLS-1$
		int flattened = 0;
		try {
			flattened = document.flattenFormFields(true, true);
		} catch (PDFException ex) {
			// Ignore
			ex.printStackTrace();
		}
		return flattened;
	}

	/**
	 * Flattens the optional content layers. The layers that are not visible
	 * are hidden in the document.
	 * 
	 * @return The number of layers.
	 */
	private int flattenLayers() {
		setStatus(Messages.INSTANCE.getString("FlatteningLayers")); //$NON-NLS-1$
		// The returned count is every layer, not only the hidden ones. Hidden layers are collected
		// before the optional content is cleared, so their visibility can still be read.
		LayerManager layerManager = document.getResourceManager().getCacheStore();
		int layerCount = layerManager.layerCount();
		List layersHiden = new Vector(layerManager.layerCount());
		for (int cnt = 0; cnt < layerManager.layerCount(); cnt++) {
			if (!layerManager.layerAt(cnt).isVisible()) {
				layersHiden.add(layerManager.layerAt(cnt));
			}
		}
		try {
			DocumentUtils.hideLayers(document, layersHiden);
			layerManager.clearOptionalContent(document.getCatalog());
		} catch (PDFException e) {
			// Ignore
			e.printStackTrace();
		}

		return layerCount;
	}

	/**
	 * Set the status and notify all listeners about the status change.
	 * 
	 * @param newStatus
	 *            the new status
	 */
	private void setStatus(String newStatus) {
		String oldStatus = this.status;
		this.status = newStatus;
		changeSupport.firePropertyChange("OptimizerStatus", oldStatus, status); //$NON-NLS-1$
	}

	/**
	 * Analyze the document and return information about its contents and
	 * structure.
	 * 
	 * @return Analysis result.
	 * 
	 * @throws IOException
	 *             if the analysis fails
	 */
	public AuditResults analyze() throws IOException {
		return new DocumentStatsCollector().analyze(document);
	}

	/**
	 * The library uses the propertyChange event to broadcast granular
	 * information about the optimization process in order to keep the listener
	 * informed about the progress of the optimizer process.
	 * 
	 * The listener's propertyChange method will be called with
	 * event.getPropertyName = OptimizerStatus and the description of the
	 * step being processed as the new value of the event.
	 * 
	 * @param listener
	 *            A class implementing the PropertyChangeListener interface
	 */
	public void addStatusListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a status listener that was previously added using the
	 * addStatusListener method.
	 * 
	 * @param listener
	 *            A class implementing the PropertyChangeListener interface
	 */
	public void removeStatusListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Removes digital signatures from the PDF.
	 */
	private void clearSignatures() throws PDFException {
		setStatus(Messages.INSTANCE.getString("ClearingSignatures")); //$NON-NLS-1$
		DocumentUtils.removeSignatures(document);
	}

	/**
	 * Removes unused resources.
	 */
	private int removeUnusedResources() {
		setStatus(Messages.INSTANCE.getString("RemovingUnusedResources")); //$NON-NLS-1$
		return DocumentUpdater.countDocumentResources(document);
	}

	/**
	 * Page defaults are applied only when the document needs them, before any per-page step reads
	 * the pages.
	 */
	private void prepareDocument() throws PDFException {
		if (!com.solvalio.rb.document.DocumentUtils.needsWatermark(document)) {
			return;
		}

		PageProcessor pageDefaults = new EvaluationWatermark(document, document.getCatalog());
		for (int cnt = 0; cnt < document.getPageCount(); cnt++) {
			pageDefaults.process((PdfPage) document.getIPage(cnt));
		}
	}

	static void setLicenseState(int state) {
		licenseState = state;
	}

	/**
	 * Returns true when the font is already available, or when it was installed because of the
	 * license flag or a valid session; otherwise it returns false.
	 */
	public boolean ensureFontAvailable(String fontName) throws PDFException {
		boolean available = document.isFontAvailable(fontName);
		if (available) {
			return true;
		}

		int flags = LicenseValidator.getLicenseFlags();
		if ((flags & 0x40) != 0 || RuntimeState.isSessionValid()) {
			document.installFont(fontName);
			return true;
		}

		return available;
	}

	/**
	 * Tallies images by their resulting compression label, split into color, grayscale and
	 * black-and-white buckets, for the log and the result list.
	 */
	private class ImageCounter {

		private Hashtable<String, Integer> blackWhiteCounts;
		private Hashtable<String, Integer> grayCounts;
		private Hashtable<String, Integer> colorCounts;

		public ImageCounter() {
			colorCounts = new Hashtable<String, Integer>();
			grayCounts = new Hashtable<String, Integer>();
			blackWhiteCounts = new Hashtable<String, Integer>();
		}

		/**
		 * Counts the type of an image based on the compression, color space,
		 * and filter.
		 * 
		 * @param imageInfo
		 *            Information for an image about to undergo optimization.
		 * @param imageOption
		 *            The compression settings for the image.
		 */
		public void countImage(ImageInfo imageInfo, ImageOutputOptions imageOption) throws PDFException {
			ImageBase currentImage = imageInfo.image;
			// The label reads "compression - filter (quality), colorspace". For example, a JPEG
			// option at quality 80 with an RGB color space gives a label ending in "JPEG (80),
			// RGB".
			StringBuffer name = new StringBuffer(ImageUtils.getCompressionLabel(currentImage) + " - "); //$NON-NLS-1$

			// filter type 0 keeps the image's own filter
			if (imageOption.getCompression() == 0) {
				name.append(currentImage.getFilterName());
			} else {
				name.append(imageFilterName(imageOption.getCompression()));
			}

			// Quality is shown only for the JPEG and JPEG 2000 filter codes.
			if (imageOption.getCompression() == 1 || imageOption.getCompression() == 2) {
				name.append(" (" + imageOption.getQuality() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (!StringUtil.isEmpty((Object) colorSpaceName(imageOption.getColorType()))) {
				name.append(", " + colorSpaceName(imageOption.getColorType())); //$NON-NLS-1$
			}

			Hashtable<String, Integer> map = null;

			if (new PlacedImageInfo(imageInfo).isColor()) {
				map = colorCounts;
			} else if (new PlacedImageInfo(imageInfo).isGray()) {
				map = grayCounts;
			} else {
				map = blackWhiteCounts;
			}

			Integer counts = map.get(name.toString());
			if (counts == null) {
				counts = 1;
			} else {
				counts += 1;
			}

			map.put(name.toString(), counts);
		}

		/**
		 * Writes a summary of the processed images.
		 * 
		 * @param out
		 *            The stream to write the summary to.
		 */
		public void writeReport(PrintWriter out) {
			writeCounts(out, colorCounts, Messages.INSTANCE.getString("ColorImages")); //$NON-NLS-1$
			writeCounts(out, grayCounts, Messages.INSTANCE.getString("GrayscaleImages")); //$NON-NLS-1$
			writeCounts(out, blackWhiteCounts, Messages.INSTANCE.getString("BlackAndWhiteImages")); //$NON-NLS-1$
		}

		/**
		 * Writes a specific image count e.g. Black & white as a summary of the
		 * processed images.
		 * 
		 * @param out
		 *            The stream to write the summary to.
		 * 
		 * @param counts
		 *            The table to write out
		 */
		private void writeCounts(PrintWriter out, Hashtable<String, Integer> counts, String imageType) {
			// A bucket with no entries writes nothing, not even its heading.
			if (counts.keys().hasMoreElements()) {
				out.println(Messages.INSTANCE.getString("PreProcess") + ": " + imageType); //$NON-NLS-1$ //$NON-NLS-2$

				for (Enumeration<String> e = counts.keys(); e.hasMoreElements();) {
					String comp = e.nextElement();
					out.println(counts.get(comp) + " " + comp); //$NON-NLS-1$
				}
			}
		}
		
		/**
		 * All three buckets are always returned, even when they are empty.
		 */
		public List<OptimizeResult> toResults() {
			List<OptimizeResult> results = new ArrayList<OptimizeResult>();
			
			results.add(new OptimizeResult("ColorImages", toResultList(colorCounts))); //$NON-NLS-1$
			results.add(new OptimizeResult("GrayscaleImages", toResultList(grayCounts))); //$NON-NLS-1$
			results.add(new OptimizeResult("BlackAndWhiteImages", toResultList(blackWhiteCounts))); //$NON-NLS-1$
			
			return results;
		}
		
		private List<OptimizeResult> toResultList(Hashtable<String, Integer> table) {
			List<OptimizeResult> items = new ArrayList<OptimizeResult>();
			
			for (Enumeration<String> e = table.keys(); e.hasMoreElements();) {
				String name = e.nextElement();
				items.add(new OptimizeResult(name, table.get(name)));
			}
			
			return items;
		}
	}
	
	public static class OptimizerLauncher extends LicenseCommand {

		public static void launch(String args[]) {
			(new OptimizerLauncher()).dispatch(args, "jPDFOptimizer", "v2022R1", "15", (byte) 31, "jPDFOptimizer.keyreq", "jPDFOptimizer.jar");
		}
	}
	
}
