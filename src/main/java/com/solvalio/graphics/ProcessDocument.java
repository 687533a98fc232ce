package com.solvalio.graphics;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.DocumentViewPrefs;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.jb.graphics.TiffWriter;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.annotations.DocumentInfo2;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.io.OptionalGroup;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io2.DirectObjectResolver;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.io2.ObjectEntry;
import com.solvalio.pdf.io2.ObjectStreamResolver;
import com.solvalio.pdf.io2.OffsetObjectRef;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.NamedSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.UrlStreamSource;
import com.solvalio.rb.document.EmbeddedFileManager;
import com.solvalio.rb.document.NameTree;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.rb.document.PageCoordinates;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.document.PageInfo;
import com.solvalio.rb.document.PdfDocumentInfo;
import com.solvalio.util.LicenseValidator;
import com.solvalio.writer2.PdfWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * A PDF document that can be changed and saved: pages can be created, copied in from other
 * documents, moved, removed and drawn on, and the result written to a file or a stream. The
 * document's objects live in a {@link PdfWriter}, which is also the parser of a loaded document.
 */
public class ProcessDocument extends PDFDocumentBase {

	/**
	 * Reference of the root node of the page tree; the tree is rebuilt flat under this node
	 * before every save.
	 */
	private PdfReference pagesRoot;

	/**
	 * When false, new content streams are stored uncompressed.
	 */
	private boolean compressionEnabled = true;

	/**
	 * Cleared while a batch of changes runs, so pages do not refresh caches after each one.
	 */
	private boolean eventsEnabled = true;

	/**
	 * Creates a new, empty document. Pages are added with {@link #addBlankPage(double, double)},
	 * {@link #addPage(PdfPage)} or {@link #placePage(PdfPage, int)}.
	 */
	public ProcessDocument() throws PDFException {
		super(new NamedSource());

		// Both halves of the file identifier are the same for a new file.
		PdfArray fid = new PdfArray();
		String id = newFileId();
		fid.add(new PdfString(id));
		fid.add(new PdfString(id));

		// The writer becomes the parser, so getWriter works on a new document.
		PdfWriter writer = new PdfWriter(fid);
		writer.setMajorVersion(1);
		writer.setMinorVersion(7);
		parser = writer;
		// getCatalog reads Root through the trailer, so the trailer must be set before the catalog
		// is used below.
		trailer = writer.getTrailer();

		PdfDictionary catalog = getCatalog();
		PdfDictionary pagesNode = new PdfDictionary();
		pagesNode.putEntry("Type", new PdfName("Pages"));
		pagesNode.putEntry("Kids", new PdfArray());
		pagesNode.putEntry("Count", new PdfNumber2(0));
		// The root must be an indirect object, since every page's Parent refers to it.
		pagesRoot = writer.addObject(pagesNode);
		catalog.putEntry("Pages", pagesRoot);

		// The embedded files and the document info are read from the catalog that now exists.
		embeddedFiles = new EmbeddedFileManager(catalog);
		documentInfo = readInfo(catalog);
		applyLicenseState();
	}

	public ProcessDocument(DocumentSource source, IPassword password) throws PDFException {
		super(source, password);
		try {
			PdfObject root = getCatalog().getRaw("Pages");
			// Only an indirect Pages entry is kept. A direct or missing one leaves null, and
			// updatePageTree then makes a new root.
			if (root instanceof PdfReference) {
				pagesRoot = (PdfReference) root;
			}
		} catch (PDFException e) {
			pagesRoot = null;
		}
		applyLicenseState();
	}

	public ProcessDocument(String fileName, IPassword password) throws PDFException {
		this(new FileSource(fileName), password);
	}

	public ProcessDocument(File file, IPassword password) throws PDFException {
		this(new FileSource(file), password);
	}

	public ProcessDocument(InputStream in, IPassword password) throws PDFException {
		this(new StreamSource(in), password);
	}

	public ProcessDocument(URL url, IPassword password) throws PDFException {
		this(new UrlStreamSource(url), password);
	}

	/**
	 * A loaded document is read through a writer, so that the same objects can be saved again.
	 */
	@Override
	protected DocumentParser openParser(DocumentSource source, IPassword password) throws IOException, PDFException {
		// getWriter depends on this: every editing method needs the parser to be a PdfWriter.
		return new PdfWriter(source, password);
	}

	@Override
	protected IPDFPage createPage(PDFDocumentBase document, PageInfo info, PdfDictionary pageDict, int i)
			throws PDFException {
		return new PdfPage(this, pageDict, info);
	}

	/**
	 * 16 random bytes become 32 lowercase hex digits. The & 0xF strips the sign extension: byte
	 * 0xA3 gives 'a' then '3'.
	 */
	private static String newFileId() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/**
	 * The parser of this document, which is also the writer its objects are saved with.
	 */
	@Override
	public DocumentParser getParser() {
		return super.getParser();
	}

	PdfWriter getWriter() throws PDFException {
		if (!(parser instanceof PdfWriter)) {
			throw new PDFException("Document cannot be modified.");
		}
		return (PdfWriter) parser;
	}

	/**
	 * The document catalog (the trailer's Root dictionary).
	 */
	public PdfDictionary getCatalog() throws PDFException {
		return (PdfDictionary) trailer.getResolved("Root");
	}

	/**
	 * The document's resource manager, which loads and caches fonts, images and colour spaces.
	 */
	public PageResourceManager getResourceManager() {
		return getLayerContext();
	}

	/**
	 * The file this document was read from, or null when it was not read from a file.
	 */
	public File getFile() {
		if (pdfSource instanceof FileSource) {
			return ((FileSource) pdfSource).getFile();
		}
		return null;
	}

	public void setPdfSource(DocumentSource source) {
		pdfSource = source;
	}

	/**
	 * The PDF version written in the file header, such as "1.7".
	 */
	public String getPdfVersion() {
		return parser.getMajorVersion() + "." + parser.getMinorVersion();
	}

	// ---------------------------------------------------------------- pages

	/**
	 * Returns the page at the given index (0-based).
	 */
	public PdfPage getPage(int index) {
		return (PdfPage) pages.get(index);
	}

	public PdfPage pageAt(int index) {
		return getPage(index);
	}

	/**
	 * Index of the page in this document, or -1 when it is not one of its pages.
	 */
	int indexOfPage(PdfPage page) {
		return pages.indexOf(page);
	}

	/**
	 * Creates a blank page of the given size in points and appends it to the document.
	 */
	public PdfPage addBlankPage(double width, double height) throws PDFException {
		PdfPage page = new PdfPage(this, width, height);
		placePage(page, -1);
		return page;
	}

	/**
	 * Creates a blank page of the given size in points and inserts it at the given index; -1 or an
	 * index past the end appends it.
	 */
	public PdfPage newPage(int width, int height, int index) throws PDFException {
		PdfPage page = new PdfPage(this, width, height);
		placePage(page, index);
		return page;
	}

	/**
	 * Appends a page. A page of another document is copied into this one, and the copy is
	 * returned; a page that was made for this document is added itself.
	 */
	public PdfPage addPage(PdfPage page) throws PDFException {
		return insertPageInternal(page, -1, true, true);
	}

	/**
	 * Appends a page, copying it when it belongs to another document. With adoptFields false, the
	 * copy keeps no form field widgets.
	 */
	public PdfPage addPageInternal(PdfPage page, boolean adoptFields) throws PDFException {
		return insertPageInternal(page, -1, adoptFields, true);
	}

	/**
	 * Inserts a page at the given index (-1 appends). A page of another document is copied first;
	 * with adoptFields false, the copy drops its form field widgets. With copyAnnotations false,
	 * the copy drops all its annotations.
	 */
	public PdfPage insertPageInternal(PdfPage page, int index, boolean adoptFields, boolean copyAnnotations)
			throws PDFException {
		PdfPage target = page;
		// A page that is already in the list is copied as well, since one page dictionary can
		// stand in the tree only once.
		if (page.getDocument() != this || pages.contains(page)) {
			// Each call gets a fresh table, so resources are not shared with pages copied by
			// earlier calls.
			target = importPage(page, new Hashtable<PdfObject, PdfReference>(), adoptFields, copyAnnotations);
		}
		placePage(target, index);
		return target;
	}

	/**
	 * Copies a page of another document (or of this one) into this document, with the objects it
	 * uses. The copy is not yet one of the document's pages.
	 */
	PdfPage importPage(PdfPage source, Hashtable<PdfObject, PdfReference> table, boolean adoptFields,
			boolean copyAnnotations) throws PDFException {
		// Content drawn on the source page is committed first; otherwise the copy would miss it.
		source.commitContent();
		PdfWriter writer = getWriter();
		PdfDictionary srcDict = source.getPageDictionary();

		PdfDictionary dict = (PdfDictionary) srcDict.copy();
		// Without Parent the copy is not tied to the source's page tree; updatePageTree gives it
		// the new root.
		dict.removeExact("Parent");
		// Inherited attributes are written into the copy, since it leaves its page tree.
		PdfPage.copyInherited(srcDict, dict);
		// The boxes are filled in only where copyInherited left none.
		if (dict.getRaw("MediaBox") == null) {
			dict.putEntry("MediaBox", PdfPage.toArray(source.getMediaBox()));
		}
		// A missing CropBox means the MediaBox, so CropBox is written only when it differs.
		if (dict.getRaw("CropBox") == null && !source.getCropBox().equals(source.getMediaBox())) {
			dict.putEntry("CropBox", PdfPage.toArray(source.getCropBox()));
		}
		// A missing Rotate means 0, so only a non-zero rotation is written.
		if (dict.getRaw("Rotate") == null && source.getPageRotation() != 0) {
			dict.putEntry("Rotate", new PdfNumber2(source.getPageRotation()));
		}

		if (!copyAnnotations) {
			dict.removeExact("Annots");
		} else if (!adoptFields) {
			PdfArray annots = (PdfArray) dict.getResolved("Annots");
			if (annots != null) {
				PdfArray kept = new PdfArray();
				for (int i = 0; i < annots.size(); i++) {
					PdfObject a = annots.getResolved(i);
					if (a instanceof PdfDictionary && PdfPage.isWidget((PdfDictionary) a)) {
						continue;
					}
					// The raw element is kept, so an indirect annotation stays a reference.
					kept.add(annots.getElement(i));
				}
				dict.putEntry("Annots", kept);
			}
		}
		// Structure and thread links point into the source's trees, which are not copied.
		dict.removeExact("StructParents");
		dict.removeExact("B");

		PdfReference srcRef = srcDict.getReference();
		// The table maps source objects to their copies, so an object that is met again is not
		// copied twice.
		PdfReference newRef = writer.resolveObject(srcRef, dict, table);
		PdfDictionary newDict = (PdfDictionary) writer.getObject(newRef);
		// Fields are adopted only when their widgets were copied.
		if (adoptFields && copyAnnotations) {
			adoptFields(newDict, source.getDocument(), table);
		}
		return new PdfPage(this, newDict, new PageInfo());
	}

	/**
	 * Puts the top-level fields of the copied page's widgets into this document's form (with the
	 * source form's default fonts this form lacks, and its default appearance when this form has
	 * none), so they stay fields.
	 */
	private void adoptFields(PdfDictionary pageDict, ProcessDocument source, Hashtable<PdfObject, PdfReference> table)
			throws PDFException {
		PdfObject annots = pageDict.getResolved("Annots");
		PdfArray fields = null;
		for (int i = 0; annots instanceof PdfArray && i < ((PdfArray) annots).size(); i++) {
			PdfObject field = ((PdfArray) annots).getElement(i);
			if (!(field.resolve() instanceof PdfDictionary) || !PdfPage.isWidget((PdfDictionary) field.resolve())) {
				continue;
			}
			// The walk climbs to the top-level field, since Fields lists only top-level fields.
			while (((PdfDictionary) field.resolve()).getRaw("Parent") != null) {
				field = ((PdfDictionary) field.resolve()).getRaw("Parent");
			}
			// The form is set up once, when the first widget is met; a page without widgets leaves
			// the document's form untouched.
			if (fields == null) {
				createAcroForm();
				PdfDictionary form = (PdfDictionary) getCatalog().getResolved("AcroForm");
				PdfObject srcForm = source.getCatalog().getResolved("AcroForm");
				// createAcroForm gave the form a /DR /Font; the source's fonts it lacks join it.
				PdfObject srcDR = srcForm instanceof PdfDictionary ? ((PdfDictionary) srcForm).getResolved("DR") : null;
				PdfObject srcFonts = srcDR instanceof PdfDictionary ? ((PdfDictionary) srcDR).getResolved("Font") : null;
				PdfObject fonts = form.getResolved("DR") instanceof PdfDictionary ? ((PdfDictionary) form.getResolved("DR")).getResolved("Font") : null;
				if (srcFonts instanceof PdfDictionary && fonts instanceof PdfDictionary) {
					for (Enumeration<String> names = ((PdfDictionary) srcFonts).getKeys(); names.hasMoreElements();) {
						String name = names.nextElement();
						PdfObject font = ((PdfDictionary) srcFonts).getRaw(name);
						if (((PdfDictionary) fonts).getRaw(name) == null) {
							((PdfDictionary) fonts).putEntry(name, getWriter().resolveObject(font instanceof PdfReference ? (PdfReference) font : null, font.resolve(), table));
						}
					}
				}
				if (srcForm instanceof PdfDictionary && form.getRaw("DA") == null && ((PdfDictionary) srcForm).getRaw("DA") != null) {
					form.putEntry("DA", ((PdfDictionary) srcForm).getResolved("DA"));
				}
				fields = (PdfArray) form.getResolved("Fields");
			}
			boolean known = false;
			for (int j = 0; j < fields.size(); j++) {
				// A field with several widgets on the page is entered only once.
				known |= field.equals(fields.getElement(j));
			}
			if (!known) {
				fields.add(field);
			}
		}
		if (fields != null) {
			refreshFormFields();
		}
	}

	/**
	 * Puts a page that was made for this document into its page list at the given index; -1 or an
	 * index past the end appends it.
	 */
	public void placePage(PdfPage page, int index) throws PDFException {
		if (page.getDocument() != this) {
			throw new PDFException("The page belongs to another document.");
		}
		PdfWriter writer = getWriter();
		PdfDictionary dict = page.getPageDictionary();
		// Kids can hold only references, so the page is given one before the tree is rebuilt.
		if (dict.getReference() == null) {
			writer.addObject(dict);
		}
		// updatePageTree hangs the page under the root; until then a new page has no parent, so
		// it takes none of what the old tree hands down to the pages read from it.
		if (index < 0 || index >= pages.size()) {
			pages.add(page);
		} else {
			pages.insertElementAt(page, index);
		}
		updatePageTree();
	}

	/**
	 * Removes the pages from index start to index end, both included.
	 */
	public void deletePages(int start, int end) throws PDFException {
		if (start < 0 || end >= pages.size() || start > end) {
			throw new PDFException("Invalid page range: " + start + " - " + end);
		}
		// The pages go from last to first, so removing one does not shift the indexes still to
		// come. Widgets leave the form, annotations are kept, and nothing is flattened.
		for (int i = end; i >= start; i--) {
			removePage(i, true, true, false);
		}
	}

	/**
	 * Removes one page. With deleteFieldWidgets, its form field widgets are also taken out of the
	 * document's form; with createAnnotations false, its annotations are dropped with it; with
	 * flattenFields, its form fields are drawn into the page content first. Returns true if the
	 * page was removed.
	 */
	public boolean removePage(int index, boolean deleteFieldWidgets, boolean createAnnotations, boolean flattenFields)
			throws PDFException {
		// An index out of range returns false instead of throwing.
		if (index < 0 || index >= pages.size()) {
			return false;
		}
		PdfPage page = getPage(index);
		if (flattenFields) {
			// Flattening comes before the widgets are taken out of the form, while the page still
			// has them.
			page.flattenWidgets();
		}
		PdfDictionary dict = page.getPageDictionary();
		if (deleteFieldWidgets) {
			removeWidgetsFromForm(dict);
		}
		if (!createAnnotations) {
			dict.removeExact("Annots");
		}
		pages.remove(index);
		updatePageTree();
		return true;
	}

	private void removeWidgetsFromForm(PdfDictionary pageDict) throws PDFException {
		PdfArray annots = (PdfArray) pageDict.getResolved("Annots");
		PdfDictionary acroForm = (PdfDictionary) getCatalog().getResolved("AcroForm");
		if (annots == null || acroForm == null) {
			return;
		}
		PdfArray fields = (PdfArray) acroForm.getResolved("Fields");
		if (fields == null) {
			return;
		}
		for (int i = 0; i < annots.size(); i++) {
			PdfObject raw = annots.getElement(i);
			// Only a widget that is itself a top-level field, listed in Fields under the same
			// object, is matched. Widgets that are kids of a parent field leave Fields as it is.
			int at = fields.indexOf(raw);
			if (at >= 0) {
				fields.removeElement(at);
			}
		}
	}

	/**
	 * Reorders the pages: the page at index order[i] becomes page i. Pages whose index does not
	 * appear in the array are removed.
	 */
	public void reorderPages(int[] order) throws PDFException {
		java.util.Vector<IPDFPage> reordered = new java.util.Vector<IPDFPage>();
		for (int index : order) {
			// The indexes are checked before the list is touched, so on a bad index the page order
			// stays as it was. Example: with pages A, B, C, {2, 0} gives C, A and drops B; {0, 0}
			// gives A and a copy of A.
			if (index < 0 || index >= pages.size()) {
				throw new PDFException("Invalid page index: " + index);
			}
			IPDFPage page = pages.get(index);
			if (reordered.contains(page)) {
				// A page listed twice is copied, since one page dictionary can stand in the
				// tree only once.
				page = importPage((PdfPage) page, new Hashtable<PdfObject, PdfReference>(), true, true);
			}
			reordered.add(page);
		}
		pages.clear();
		pages.addAll(reordered);
		updatePageTree();
	}

	/**
	 * Appends all pages of another document. With clearBefore, this document's own pages are
	 * removed first.
	 */
	public void appendDocument(ProcessDocument other, boolean clearBefore) throws PDFException {
		// Cleared pages are not written at the next full save, since only objects reachable from
		// the trailer are.
		if (clearBefore) {
			pages.clear();
		}
		// One table for the whole document, so resources shared by its pages are copied once.
		Hashtable<PdfObject, PdfReference> table = new Hashtable<PdfObject, PdfReference>();
		for (int i = 0; i < other.getPageCount(); i++) {
			PdfPage copy = importPage(other.getPage(i), table, true, true);
			// Each placePage rebuilds the page tree.
			placePage(copy, -1);
		}
	}

	/**
	 * Writes the page list into the page tree: one root node whose kids are all pages in order.
	 */
	void updatePageTree() throws PDFException {
		PdfWriter writer = getWriter();
		PdfDictionary root;
		// A loaded document whose Pages entry was not a reference gets a new root here, and the
		// catalog is pointed at it.
		if (pagesRoot == null) {
			root = new PdfDictionary();
			root.putEntry("Type", new PdfName("Pages"));
			pagesRoot = writer.addObject(root);
			getCatalog().putEntry("Pages", pagesRoot);
		} else {
			root = (PdfDictionary) writer.getObject(pagesRoot);
		}
		PdfArray kids = new PdfArray();
		for (int i = 0; i < pages.size(); i++) {
			PdfDictionary dict = ((PdfPage) pages.get(i)).getPageDictionary();
			PdfReference ref = dict.getReference();
			if (ref == null) {
				ref = writer.addObject(dict);
			}
			// What the page inherits from its old ancestors becomes its own before it is hung
			// under the root, which keeps none of it.
			PdfPage.copyInherited(dict, dict);
			dict.putEntry("Parent", pagesRoot);
			kids.add(ref);
		}
		root.putEntry("Kids", kids);
		// The tree is flat, so Count is just the number of pages.
		root.putEntry("Count", new PdfNumber2(pages.size()));
		// The inherited entries now stand on every page, so the root keeps none.
		root.removeExact("Resources");
		root.removeExact("MediaBox");
		root.removeExact("CropBox");
		root.removeExact("Rotate");
		// The root is stored again so the writer treats it as changed.
		writer.putObject(pagesRoot, root);
	}

	// ---------------------------------------------------------------- saving

	/**
	 * Commits the content drawn on the pages and brings the page tree up to date.
	 */
	private void prepareSave() throws PDFException {
		// Link destinations look their page up in the page tree, so the tree is brought up to
		// date first and its root, not the catalog, is handed on.
		updatePageTree();
		PdfDictionary pageTree = (PdfDictionary) getCatalog().getResolved("Pages");
		for (int i = 0; i < pages.size(); i++) {
			PdfPage page = (PdfPage) pages.get(i);
			// Each page's drawn content and annotations go into its dictionary before that
			// dictionary is stored with putObject.
			page.commitContent();
			page.writeAnnotations(pageTree);
			PdfReference ref = page.getPageDictionary().getReference();
			if (ref != null) {
				getWriter().putObject(ref, page.getPageDictionary());
			}
		}
		updatePageTree();
		writeDocumentInfo();
	}

	/**
	 * Writes the document information changed through getDocumentInfo() back into the file: a
	 * new Info dictionary, and the XMP packet as an unfiltered Metadata stream of the catalog.
	 */
	private void writeDocumentInfo() throws PDFException {
		if (!(documentInfo instanceof PdfDocumentInfo)) {
			return;
		}
		PdfDocumentInfo info = (PdfDocumentInfo) documentInfo;
		PdfWriter writer = getWriter();
		if (info.isInfoChanged()) {
			PdfObject old = trailer.getResolved("Info");
			PdfDictionary dict = info.toInfoDictionary(old instanceof PdfDictionary ? (PdfDictionary) old : null);
			// The Info dictionary is a new object. The old one is no longer referenced, so a full
			// save leaves it out.
			trailer.putEntry("Info", writer.addObject(dict));
			// PDF/A wants the Info values repeated in the XMP packet; a packet that cannot be read
			// is written back as it was.
			try {
				if (info.getXMPMetadata() != null) {
					info.updateXmpFromInfo();
				}
			} catch (PDFException e) {
				// The error is logged rather than thrown, so the save goes on.
				LicenseValidator.logThrowable(e);
			}
		}
		if (info.isXmpChanged()) {
			PdfDictionary catalog = getCatalog();
			byte[] xmp = info.getXMPMetadata();
			if (xmp == null) {
				catalog.removeExact("Metadata");
			} else {
				PdfDictionary streamDict = new PdfDictionary();
				streamDict.putEntry("Type", new PdfName("Metadata"));
				streamDict.putEntry("Subtype", new PdfName("XML"));
				PdfStream stream = new PdfStream(streamDict);
				stream.setData(xmp);
				catalog.putEntry("Metadata", writer.addObject(stream));
			}
			// A direct catalog is written with the trailer; only an indirect one needs to be
			// stored again.
			if (catalog.getReference() != null) {
				writer.putObject(catalog.getReference(), catalog);
			}
		}
		// The change flags are reset here, so an unchanged Info or XMP is not written again at the
		// next save.
		info.markSaved();
	}

	/**
	 * Saves the document to a file.
	 */
	public void saveDocument(String fileName) throws PDFException, IOException {
		// The file is closed even when saving fails.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
		try {
			saveDocument(out);
		} finally {
			out.close();
		}
	}

	/**
	 * Saves the document to a stream; the stream is not closed.
	 */
	public void saveDocument(OutputStream out) throws PDFException, IOException {
		PdfWriter writer = getWriter();
		// A document holding a signed field gets its changes appended after the original bytes, so
		// each signed revision stays byte for byte. Objects are changed in place, and only those
		// read since loading can have changed: each dictionary and array read is appended, but a
		// signature's own dictionary, which its byte range places, stays where it is.
		if (writer.getByteSource() != null && getAcroForm() instanceof AcroForm && ((AcroForm) getAcroForm()).hasSignedSignature()) {
			// The entries are copied first because putObject changes the writer's table while the
			// loop walks it.
			for (java.util.Map.Entry<PdfReference, ObjectEntry> e : new Hashtable<PdfReference, ObjectEntry>(writer.getEntries()).entrySet()) {
				// Only objects still held by their soft cache are seen; an object the cache has
				// let go of was read, but not kept, and is not appended.
				java.lang.ref.SoftReference<PdfObject> read = e.getValue() instanceof OffsetObjectRef ? ((OffsetObjectRef) e.getValue()).cache
						: e.getValue() instanceof ObjectStreamResolver ? ((ObjectStreamResolver) e.getValue()).cachedObject : null;
				PdfObject obj = read != null ? read.get() : null;
				// && binds tighter than ||, so every array read is appended, but a dictionary only
				// when it is not a stream and has no ByteRange entry.
				if (obj instanceof PdfArray || obj instanceof PdfDictionary && !(obj instanceof PdfStream) && ((PdfDictionary) obj).getRaw("ByteRange") == null) {
					writer.putObject(e.getKey(), obj);
				}
			}
			saveIncremental(out);
			// A signed document never reaches the full rewrite below, and saveIncremental runs
			// prepareSave itself.
			return;
		}
		prepareSave();
		// the objects no path reaches (an undone annotation, which a redo puts back under its
		// reference) are not written but stay in the document, resolved as the source is dropped
		Hashtable<PdfReference, ObjectEntry> unreached = new Hashtable<PdfReference, ObjectEntry>(writer.getEntries());
		for (PdfReference ref : unreached.keySet())
			unreached.put(ref, new DirectObjectResolver(writer.getObject(ref)));
		// Only objects reachable from the trailer are written, so removed pages are left out.
		writer.loadReachableObjects();
		// What is left are exactly the references that the reachability pass dropped.
		unreached.keySet().removeAll(writer.getEntries().keySet());
		writer.setFullRewrite(true);
		writer.save(out);
		// The unreached objects are put back after writing, so later code can still resolve their
		// references.
		writer.getEntries().putAll(unreached);
		out.flush();
	}

	public void writeFile(String fileName) throws PDFException, IOException {
		saveDocument(fileName);
	}

	public void writeDocument(OutputStream out) throws PDFException, IOException {
		saveDocument(out);
	}

	/**
	 * Writes every object of the document, whether changed or not, to the stream as a linearized
	 * file (first page first, with hint tables), through the layout writer of com.solvalio.writer.
	 */
	public void writeFullDocument(OutputStream out) throws PDFException, IOException {
		prepareSave();
		java.util.List<PdfDictionary> pageDicts = new java.util.ArrayList<PdfDictionary>();
		for (int i = 0; i < pages.size(); i++) {
			pageDicts.add(getPage(i).getPageDictionary());
		}
		com.solvalio.writer.DocumentTrailer source = new com.solvalio.writer.DocumentTrailer(trailer, pageDicts,
				parser.getSecurityHandler(), null);
		com.solvalio.pdf.io.ContentWriter cw = new com.solvalio.pdf.io.ContentWriter(out);
		new com.solvalio.writer.PdfSigner(source, parser.getMajorVersion(), parser.getMinorVersion()).writeTo(cw);
		cw.flush();
	}

	/**
	 * Signs a signature field: a signature dictionary made from the signing information becomes
	 * the field's value, with the default signature appearance, and the document is written to
	 * out with the changes appended and the signature computed over the written bytes
	 * (PdfWriter.signDocument). Reading: the pieces the signing dialogs (sign.ui.SigningController)
	 * lead to, which nothing joined yet.
	 */
	public void signField(com.solvalio.pdf.form.field.SignatureWidget field, com.solvalio.pdf.SigningInformation info,
			OutputStream out) throws PDFException, IOException {
		// Changes to the pages are brought up to date first, so they go into the same increment.
		prepareSave();
		PdfWriter writer = getWriter();
		// second argument: the JCA provider name, null for the default providers
		com.solvalio.jb.signing.SignatureDictionary sigDict = new com.solvalio.jb.signing.SignatureDictionary(info, null);
		// The signature dictionary is an indirect object. Its reference becomes the field's value
		// and, for a certifying signature, the DocMDP entry.
		PdfReference vRef = writer.addObject(sigDict);
		PdfDictionary ap = sigDict.createAppearance(this, field, new com.solvalio.pdf.SignatureAppearance(), null);
		field.applySignature(vRef, ap != null ? writer.addObject(ap) : null);
		// The field is stored again, so its new value lands in the increment.
		if (field.getDict().getReference() != null) {
			writer.putObject(field.getDict().getReference(), field.getDict());
		}
		// the form goes into the increment too (a field drawn since loading is in its Fields), with
		// SigFlags 3 (signatures exist, append only); a certifying signature is the catalog's
		// Perms DocMDP
		com.solvalio.pdf.form.field.AcroForm form = field.getForm();
		form.setSigFlags(3);
		PdfDictionary catalog = getCatalog();
		if (info.isCertifyingSignature()) {
			PdfDictionary perms = catalog.getResolved("Perms") instanceof PdfDictionary ? (PdfDictionary) catalog.getResolved("Perms") : new PdfDictionary();
			perms.putEntry("DocMDP", vRef);
			catalog.putEntry("Perms", perms);
		}
		writer.putObject((PdfReference) trailer.getRaw("Root"), catalog);
		// The form and its Fields are stored only when they are indirect; direct ones are written
		// with the object that holds them.
		if (catalog.getRaw("AcroForm") instanceof PdfReference) {
			writer.putObject((PdfReference) catalog.getRaw("AcroForm"), form.getAcroFormDict());
		}
		if (form.getAcroFormDict().getRaw("Fields") instanceof PdfReference) {
			writer.putObject((PdfReference) form.getAcroFormDict().getRaw("Fields"), form.getAcroFormDict().getResolved("Fields"));
		}
		// This must come before saveIncremental, which writes the increment the signature is
		// computed over.
		writer.signDocument(sigDict);
		writer.saveIncremental(out);
		out.flush();
	}

	/**
	 * Appends only the changes made since loading to the original bytes.
	 */
	public void saveIncremental(OutputStream out) throws PDFException, IOException {
		prepareSave();
		getWriter().saveIncremental(out);
		out.flush();
	}

	// ---------------------------------------------------------------- settings

	public void setCompressionEnabled(boolean compress) {
		compressionEnabled = compress;
	}

	public boolean isCompressionEnabled() {
		return compressionEnabled;
	}

	public void setEventsEnabled(boolean enabled) {
		eventsEnabled = enabled;
	}

	public boolean isEventsEnabled() {
		return eventsEnabled;
	}

	/**
	 * Marks the document as changed, so it is written in full at the next save.
	 */
	public void setModified() {
		parser.setDirty(true);
		if (parser instanceof PdfWriter) {
			((PdfWriter) parser).setFullRewrite(true);
		}
	}

	/**
	 * Marks the document so that the next save appends changes instead of rewriting the file.
	 */
	public void markIncremental() {
		if (parser instanceof PdfWriter) {
			((PdfWriter) parser).setFullRewrite(false);
		}
	}

	// ---------------------------------------------------------------- licence

	/**
	 * The licence state shared by the processing documents: the session token once a valid key
	 * was given, else -1, which keeps documents in demo mode.
	 */
	private static int licenseState = -1;

	/**
	 * Checks a licence key for document processing. A valid key takes documents opened afterwards
	 * out of demo mode; returns whether the key was valid.
	 */
	public static boolean checkLicense(String key) {
		if (LicenseValidator.validateKey(key, (byte) 18)) {
			// An invalid key leaves the state as it was, including an earlier valid one.
			licenseState = LicenseValidator.sessionToken;
			return true;
		}
		return false;
	}

	/**
	 * Sets the licence state given to documents opened afterwards.
	 */
	public static void setLicenseState(int state) {
		licenseState = state;
	}

	/**
	 * Hands the licence state to the document, which decides on it whether text accessors work
	 * in demo mode.
	 */
	private void applyLicenseState() {
		com.solvalio.rb.document.DocumentUtils.setCurrentPage(this, licenseState);
	}

	// ---------------------------------------------------------------- document parts

	/**
	 * The document resources (fonts, images, colour spaces) shared by its pages.
	 */
	public PageResourceManager getResources() {
		return getResourceManager();
	}

	public PageResourceManager getResourceSource() {
		return getResourceManager();
	}

	/**
	 * The factory that creates annotations and their content for this document.
	 */
	public DocumentInfo2 getOptionalContent() {
		return getAnnotationFactory();
	}

	public DocumentViewPrefs getViewPrefs() {
		return getDocumentViewPrefs();
	}

	public NamedDestinations getDestinationTree() {
		return getNamedDestinations();
	}

	/**
	 * The page and zoom that a named destination points to, or null when there is no such name.
	 */
	public PageCoordinates getDestinationCoordinates(String name) throws PDFException {
		return getNamedDestination(name);
	}

	/**
	 * The Pages and Templates name trees of the document: the same tree that getDestinationList
	 * reads, made from the catalog when the document was not read from a file.
	 */
	public NameTree getTemplates() {
		// The tree is built once, from the catalog. On an error it is logged and null is returned.
		if (namedDestinations == null) {
			try {
				namedDestinations = new NameTree(getCatalog());
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
		return namedDestinations;
	}

	/**
	 * Whether the document's form holds signature fields.
	 */
	public boolean isSigning() {
		// A document without a form is never signing.
		return acroForm != null && !acroForm.getSignatureFields().isEmpty();
	}

	/**
	 * Sets the Marked flag of the document's MarkInfo dictionary, which says whether the
	 * document follows the tagged PDF conventions.
	 */
	public void setMarked(boolean marked) throws PDFException {
		PdfDictionary catalog = getCatalog();
		PdfObject markInfo = catalog.getResolved("MarkInfo");
		// MarkInfo is created when it is missing or not a dictionary; an existing one keeps its
		// other entries.
		if (!(markInfo instanceof PdfDictionary)) {
			markInfo = new PdfDictionary();
			catalog.putEntry("MarkInfo", markInfo);
		}
		((PdfDictionary) markInfo).putEntry("Marked", new PdfBoolean(marked));
		setModified();
	}

	/**
	 * Removes the document information dictionary (title, author, dates...) and the XMP
	 * metadata stream.
	 */
	protected void clearDocumentInfo() throws PDFException {
		trailer.removeExact("Info");
		getCatalog().removeExact("Metadata");
		// The info is read again after removal, so later accessors see it empty.
		documentInfo = readInfo(getCatalog());
		setModified();
	}

	/**
	 * Removes the document's JavaScript: the JavaScript name tree, a JavaScript open action and
	 * the document's additional actions.
	 */
	protected void removeJavaScript() throws PDFException {
		PdfDictionary catalog = getCatalog();
		PdfObject names = catalog.getResolved("Names");
		if (names instanceof PdfDictionary) {
			((PdfDictionary) names).removeExact("JavaScript");
		}
		PdfObject open = catalog.getResolved("OpenAction");
		// Only a JavaScript open action is removed; other open actions stay.
		if (open instanceof PdfDictionary && isJavaScriptAction((PdfDictionary) open)) {
			catalog.removeExact("OpenAction");
		}
		// AA is removed whole, whatever its actions are.
		catalog.removeExact("AA");
		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).getPageDictionary().removeExact("AA");
		}
		setModified();
	}

	private static boolean isJavaScriptAction(PdfDictionary action) throws PDFException {
		PdfObject s = action.getResolved("S");
		return s instanceof PdfName && "JavaScript".equals(((PdfName) s).getName());
	}

	/**
	 * Removes the embedded files of the document; returns how many were removed.
	 */
	protected int removeAllAttachments() {
		int count = 0;
		try {
			PdfObject names = getCatalog().getResolved("Names");
			if (names instanceof PdfDictionary) {
				PdfObject files = ((PdfDictionary) names).getResolved("EmbeddedFiles");
				if (files instanceof PdfDictionary) {
					// The files are counted before the entry is removed. On an error, 0 is
					// returned and nothing is marked changed.
					count = countNameTreeLeaves((PdfDictionary) files, new java.util.HashSet<PdfDictionary>());
					((PdfDictionary) names).removeExact("EmbeddedFiles");
					setModified();
				}
			}
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
		return count;
	}

	private static int countNameTreeLeaves(PdfDictionary node, java.util.Set<PdfDictionary> seen) throws PDFException {
		// Each node is counted once, so a Kids cycle ends.
		if (!seen.add(node)) {
			return 0;
		}
		int count = 0;
		PdfObject names = node.getResolved("Names");
		if (names instanceof PdfArray) {
			// Names alternates keys and values: [(a) r1 (b) r2] counts 2, and an odd trailing key
			// is rounded away.
			count += ((PdfArray) names).size() / 2;
		}
		PdfObject kids = node.getResolved("Kids");
		if (kids instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) kids).size(); i++) {
				PdfObject kid = ((PdfArray) kids).getResolved(i);
				if (kid instanceof PdfDictionary) {
					count += countNameTreeLeaves((PdfDictionary) kid, seen);
				}
			}
		}
		return count;
	}

	/**
	 * Removes unused links: link annotations with neither a destination nor an action, and links
	 * whose go-to destination does not lead to a page of this document. Returns how many were
	 * removed.
	 */
	protected int removeEmptyAnnotations() {
		return removeAnnotations(new AnnotationTest() {
			@Override
			public boolean remove(PdfDictionary annot) throws PDFException {
				if (!isLink(annot)) {
					return false;
				}
				PdfObject dest = annot.getResolved("Dest");
				PdfObject action = annot.getResolved("A");
				// A only counts when there is no Dest.
				if (dest == null && action instanceof PdfDictionary) {
					PdfObject type = ((PdfDictionary) action).getResolved("S");
					if (!(type instanceof PdfName) || !"GoTo".equals(((PdfName) type).getName())) {
						// other actions (URI, launch, named ...) are kept
						return false;
					}
					dest = ((PdfDictionary) action).getResolved("D");
				}
				// No Dest, no action, or a GoTo without D: the link is removed. An A that is not a
				// dictionary counts as no action.
				if (dest == null) {
					return true;
				}
				NamedDestinations destinations = getNamedDestinations();
				// Without a named destination tree, links are kept.
				return destinations != null && destinations.parseDestination(dest) == null;
			}
		});
	}

	/**
	 * Removes the link annotations. Returns how many were removed.
	 */
	protected int removeUnsupportedAnnotations() {
		return removeAnnotations(new AnnotationTest() {
			@Override
			public boolean remove(PdfDictionary annot) throws PDFException {
				return isLink(annot);
			}
		});
	}

	private static boolean isLink(PdfDictionary annot) throws PDFException {
		PdfObject subtype = annot.getResolved("Subtype");
		return subtype instanceof PdfName && "Link".equals(((PdfName) subtype).getName());
	}

	private interface AnnotationTest {
		boolean remove(PdfDictionary annot) throws PDFException;
	}

	private int removeAnnotations(AnnotationTest test) {
		int count = 0;
		for (int i = 0; i < getPageCount(); i++) {
			try {
				PdfDictionary pageDict = getPage(i).getPageDictionary();
				PdfObject annots = pageDict.getResolved("Annots");
				if (!(annots instanceof PdfArray)) {
					continue;
				}
				PdfArray kept = new PdfArray();
				PdfArray arr = (PdfArray) annots;
				for (int j = 0; j < arr.size(); j++) {
					PdfObject a = arr.getResolved(j);
					if (a instanceof PdfDictionary && test.remove((PdfDictionary) a)) {
						count++;
					} else {
						kept.add(arr.getElement(j));
					}
				}
				// The page always gets a new direct Annots array, even when nothing was removed.
				pageDict.putEntry("Annots", kept);
				// The page's cached annotations are dropped, so they are read again from the
				// changed array.
				getPage(i).invalidateCaches();
			} catch (PDFException e) {
				// A failing page is logged and skipped; the other pages are still processed, and
				// count keeps what earlier pages removed.
				LicenseValidator.logThrowable(e);
			}
		}
		if (count > 0) {
			setModified();
		}
		return count;
	}

	/**
	 * Removes the annotations (comments) from the pages without drawing them; form field widgets
	 * and the interactive form stay (the optimizer removes those in a step of its own). Returns
	 * how many were removed.
	 */
	protected int flattenAnnotations() {
		return removeAnnotations(new AnnotationTest() {
			@Override
			public boolean remove(PdfDictionary annot) throws PDFException {
				// Everything but widgets goes, links and popups included.
				return !PdfPage.isWidget(annot);
			}
		});
	}

	/**
	 * Draws the appearances of the annotations into their pages and removes the annotations.
	 * Form field widgets are flattened too only when includeFormFields is true; then the
	 * interactive form is removed as well. Returns how many annotations were flattened.
	 */
	public int flattenAnnotations(boolean includeFormFields) throws PDFException {
		int count = 0;
		for (int i = 0; i < getPageCount(); i++) {
			count += getPage(i).flattenAnnotations(includeFormFields);
		}
		if (count > 0) {
			// The form goes only if something was flattened and includeFormFields is set.
			if (includeFormFields) {
				removeAcroForm();
			}
			setModified();
		}
		return count;
	}

	/**
	 * Draws the form field widgets into their pages and removes them. With refreshAppearances the
	 * widgets are read again from the page dictionaries first; with removeForm the interactive
	 * form is taken out of the catalog afterwards. Returns how many widgets were flattened.
	 */
	public int flattenFormFields(boolean refreshAppearances, boolean removeForm) throws PDFException {
		int count = 0;
		for (int i = 0; i < getPageCount(); i++) {
			PdfPage page = getPage(i);
			if (refreshAppearances) {
				page.refreshWidgets(true);
			}
			count += page.flattenFormWidgets();
		}
		// The form is removed even when no widget was flattened.
		if (removeForm && getAcroForm() != null) {
			removeAcroForm();
		}
		if (count > 0) {
			setModified();
		}
		return count;
	}

	/**
	 * Whether the document's interactive form has a field of the given full name.
	 */
	public boolean hasPermission(String fieldName) throws PDFException {
		return getAcroForm() != null && getAcroForm().getField(fieldName) != null;
	}

	/**
	 * Removes the digital signature fields: their widgets leave the pages, the fields leave the
	 * form's Fields array and the form's SigFlags entry is dropped. Returns how many widgets were
	 * removed.
	 */
	public int removeSignatureFields() throws PDFException {
		int count = removeAnnotations(new AnnotationTest() {
			@Override
			public boolean remove(PdfDictionary annot) throws PDFException {
				PdfObject subtype = annot.getResolved("Subtype");
				return subtype instanceof PdfName && "Widget".equals(((PdfName) subtype).getName())
						&& isSignatureField(annot);
			}
		});
		PdfObject form = getCatalog().getResolved("AcroForm");
		if (form instanceof PdfDictionary) {
			PdfDictionary formDict = (PdfDictionary) form;
			PdfObject fields = formDict.getResolved("Fields");
			if (fields instanceof PdfArray) {
				PdfArray arr = (PdfArray) fields;
				PdfArray kept = new PdfArray();
				for (int i = 0; i < arr.size(); i++) {
					PdfObject f = arr.getResolved(i);
					// Only top-level fields are tested here. A signature field below another field
					// stays in its parent's Kids.
					if (f instanceof PdfDictionary && isSignatureField((PdfDictionary) f)) {
						continue;
					}
					kept.add(arr.getElement(i));
				}
				formDict.putEntry("Fields", kept);
			}
			// SigFlags goes whenever the form exists, even if it had no signature fields.
			formDict.removeExact("SigFlags");
			setModified();
			refreshFormFields();
		}
		return count;
	}

	/**
	 * Whether a field or widget dictionary is of field type Sig, following the Parent chain for
	 * an inherited FT.
	 */
	private static boolean isSignatureField(PdfDictionary dict) throws PDFException {
		PdfDictionary d = dict;
		// The depth limit ends the walk on a Parent cycle. The nearest FT wins: a widget without
		// FT under a field with FT Sig counts as a signature.
		for (int depth = 0; d != null && depth < 32; depth++) {
			PdfObject ft = d.getResolved("FT");
			if (ft instanceof PdfName) {
				return "Sig".equals(((PdfName) ft).getName());
			}
			PdfObject parent = d.getResolved("Parent");
			d = parent instanceof PdfDictionary ? (PdfDictionary) parent : null;
		}
		return false;
	}

	/**
	 * Removes form field widget annotations chosen by their flags, and the fields left without
	 * widgets: with visibleOnly only the visible widgets go (neither Hidden nor NoView is set),
	 * with hiddenOnly only the hidden ones, with neither all of them. With partialNames the
	 * fields above them (that only give a partial name to their kids) go too when they end up
	 * without kids. Returns how many widgets were removed.
	 */
	public int removeAnnotationsFiltered(final boolean visibleOnly, boolean partialNames, final boolean hiddenOnly)
			throws PDFException {
		// Membership is by identity, so only the very dictionaries removed here match in
		// pruneFields.
		final java.util.Set<PdfDictionary> removed = java.util.Collections
				.newSetFromMap(new java.util.IdentityHashMap<PdfDictionary, Boolean>());
		int count = removeAnnotations(new AnnotationTest() {
			@Override
			public boolean remove(PdfDictionary annot) throws PDFException {
				if (!PdfPage.isWidget(annot)) {
					return false;
				}
				PdfObject f = annot.getResolved("F");
				int flags = f == null ? 0 : f.getIntValue();
				// Hidden is annotation flag value 2 and NoView is value 32. F = 4 counts as
				// visible; F = 34 counts as hidden.
				boolean hidden = (flags & (2 | 32)) != 0;
				// With both visibleOnly and hiddenOnly set, every widget is skipped and nothing is
				// removed.
				if ((visibleOnly && hidden) || (hiddenOnly && !hidden)) {
					return false;
				}
				removed.add(annot);
				return true;
			}
		});
		PdfObject form = getCatalog().getResolved("AcroForm");
		if (count > 0 && form instanceof PdfDictionary) {
			PdfObject fields = ((PdfDictionary) form).getResolved("Fields");
			if (fields instanceof PdfArray) {
				pruneFields((PdfArray) fields, removed, partialNames);
			}
			refreshFormFields();
		}
		return count;
	}

	/**
	 * Takes the removed widgets out of a Fields or Kids array, and the fields that lose all
	 * their widgets (fields above them only with partialNames). Returns whether the array ends up
	 * empty after having had entries.
	 */
	private static boolean pruneFields(PdfArray kids, java.util.Set<PdfDictionary> removed, boolean partialNames)
			throws PDFException {
		boolean hadEntries = kids.size() > 0;
		// The walk runs backwards, so removing an entry does not shift the ones still to be
		// visited.
		for (int i = kids.size() - 1; i >= 0; i--) {
			PdfObject o = kids.getResolved(i);
			if (!(o instanceof PdfDictionary)) {
				continue;
			}
			PdfDictionary d = (PdfDictionary) o;
			if (removed.contains(d)) {
				kids.removeElement(i);
				continue;
			}
			PdfObject sub = d.getResolved("Kids");
			if (sub instanceof PdfArray) {
				// Kids without a T entry are the field's widgets; kids with one are fields.
				boolean terminal = false;
				for (int k = 0; k < ((PdfArray) sub).size(); k++) {
					PdfObject kid = ((PdfArray) sub).getResolved(k);
					// One kid without T is enough to treat the field as holding widgets.
					terminal |= kid instanceof PdfDictionary && ((PdfDictionary) kid).getRaw("T") == null;
				}
				// The kids are pruned even when this field stays. A field is dropped when its Kids
				// became empty and it held widgets, or when partialNames is set.
				if (pruneFields((PdfArray) sub, removed, partialNames) && (terminal || partialNames)) {
					kids.removeElement(i);
				}
			}
		}
		// An array that was empty from the start reports false, so a field whose Kids is already
		// empty is not removed.
		return hadEntries && kids.size() == 0;
	}

	/**
	 * Removes the interactive form from the document catalog; the widgets' pages keep what was
	 * drawn into their content.
	 */
	public void removeAcroForm() throws PDFException {
		getCatalog().removeExact("AcroForm");
		acroForm = null;
		setModified();
	}

	/**
	 * Reads the interactive form again from the catalog, after its dictionaries were changed.
	 */
	public void refreshFormFields() throws PDFException {
		acroForm = readAcroForm(parser, getCatalog(), getNamedDestinations());
	}

	/**
	 * Makes the document read again what was changed in its dictionaries: with pages, every
	 * page drops its cached annotations and content; with formFields, the interactive form is
	 * read again from the catalog.
	 */
	public void refresh(boolean pages, boolean formFields) throws PDFException {
		if (pages) {
			for (int i = 0; i < getPageCount(); i++) {
				getPage(i).refreshWidgets(false);
			}
		}
		if (formFields) {
			refreshFormFields();
		}
	}

	/**
	 * Adds a layer at the end of the layer order with the given default state (1 on, 0 off), as
	 * Layer.getDefaultState gives it.
	 */
	public Layer addLayer(String name, int defaultState) throws PDFException {
		// Any non-zero state turns the layer on.
		return addLayerWithVisibility(name, -1, defaultState != 0);
	}

	/**
	 * Adds a layer (optional content group) to the document and returns it. The layer is put in
	 * the layer order at the given position (-1 for last) and is on or off by default.
	 */
	public Layer addLayerWithVisibility(String name, int position, boolean visible) throws PDFException {
		PdfWriter writer = getWriter();
		PdfDictionary catalog = getCatalog();
		PdfDictionary ocg = new PdfDictionary();
		ocg.putEntry("Type", new PdfName("OCG"));
		ocg.putEntry("Name", new PdfString(name));
		PdfReference ref = writer.addObject(ocg);

		PdfObject ocPropsObj = catalog.getResolved("OCProperties");
		PdfDictionary ocProps;
		if (ocPropsObj instanceof PdfDictionary) {
			ocProps = (PdfDictionary) ocPropsObj;
		} else {
			ocProps = new PdfDictionary();
			catalog.putEntry("OCProperties", ocProps);
		}
		arrayEntry(ocProps, "OCGs").add(ref);
		PdfObject dObj = ocProps.getResolved("D");
		PdfDictionary d;
		if (dObj instanceof PdfDictionary) {
			d = (PdfDictionary) dObj;
		} else {
			d = new PdfDictionary();
			ocProps.putEntry("D", d);
		}
		PdfArray order = arrayEntry(d, "Order");
		// A position that is out of range appends the layer.
		if (position < 0 || position >= order.size()) {
			order.add(ref);
		} else {
			order.insertElement(ref, position);
		}
		if (!visible) {
			// Only a layer that is off is listed in OFF; the others take the default state.
			arrayEntry(d, "OFF").add(ref);
		}
		setModified();

		OptionalGroup layer = new OptionalGroup(ref, name, visible ? 1 : 0, false);
		// The cache store learns of the new layer, so the document does not need to be read again.
		getResourceManager().getCacheStore().addLayer(ocg, layer, true);
		return layer;
	}

	/**
	 * A missing entry, or one that is not an array, is replaced by an empty array. The array
	 * returned is the one in the dictionary, so anything added to it lands there.
	 */
	private static PdfArray arrayEntry(PdfDictionary dict, String key) throws PDFException {
		PdfObject obj = dict.getResolved(key);
		if (obj instanceof PdfArray) {
			return (PdfArray) obj;
		}
		PdfArray arr = new PdfArray();
		dict.putEntry(key, arr);
		return arr;
	}

	/**
	 * Sets the labels of the given pages: each page gets the prefix and a number in the given
	 * style ("D" decimal, "R"/"r" roman, "A"/"a" letters, or null for the prefix only), counted
	 * from startNum at the first page. A page after the range goes back to decimal numbers.
	 */
	public void setPageLabels(int[] pageIndexes, String prefix, String labelType, int startNum) throws PDFException {
		if (pageIndexes == null || pageIndexes.length == 0) {
			return;
		}
		// The caller's array is sorted through a copy, so its order is left alone.
		int[] sorted = pageIndexes.clone();
		java.util.Arrays.sort(sorted);
		PdfDictionary catalog = getCatalog();
		PdfObject labelsObj = catalog.getResolved("PageLabels");
		java.util.TreeMap<Integer, PdfObject> ranges = new java.util.TreeMap<Integer, PdfObject>();
		if (labelsObj instanceof PdfDictionary) {
			PdfObject nums = ((PdfDictionary) labelsObj).getResolved("Nums");
			if (nums instanceof PdfArray) {
				PdfArray arr = (PdfArray) nums;
				// Nums holds key and value pairs. A trailing key without a value is ignored, and
				// so are pairs whose key is not a number.
				for (int i = 0; i + 1 < arr.size(); i += 2) {
					PdfObject key = arr.getResolved(i);
					if (key instanceof PdfNumber2) {
						ranges.put(((PdfNumber2) key).getIntValue(), arr.getElement(i + 1));
					}
				}
			}
		}
		int start = sorted[0];
		int count = 0;
		for (int i = 0; i < sorted.length; i++) {
			// Each run of consecutive pages is one label range.
			if (i > 0 && sorted[i] != sorted[i - 1] + 1) {
				start = sorted[i];
			}
			// Only the first page of a run starts a range. The count runs on across runs: pages
			// {2, 3, 7} with startNum 1 are numbered 1, 2, 3, so the range at 7 gets St 3.
			if (sorted[i] == start) {
				PdfDictionary range = new PdfDictionary();
				if (labelType != null) {
					range.putEntry("S", new PdfName(labelType));
				}
				if (prefix != null && prefix.length() > 0) {
					range.putEntry("P", new PdfString(prefix));
				}
				// St is left out when it is 1, which is the default start.
				if (startNum + count != 1) {
					range.putEntry("St", new PdfNumber2(startNum + count));
				}
				ranges.put(start, range);
			} else {
				// A range the document had that starts inside the run would cut it.
				ranges.remove(sorted[i]);
			}
			int next = sorted[i] + 1;
			// A decimal range starts after a run only when that page exists, the run ends there,
			// and no range already starts there. A range the document had at that page is kept.
			if (next < getPageCount() && (i + 1 == sorted.length || sorted[i + 1] != next) && !ranges.containsKey(next)) {
				PdfDictionary plain = new PdfDictionary();
				plain.putEntry("S", new PdfName("D"));
				// The page goes back to its physical number: next = 4 gives St 5, so that page is
				// labelled "5".
				plain.putEntry("St", new PdfNumber2(next + 1));
				ranges.put(next, plain);
			}
			count++;
		}
		// The number tree must have a range for page 0, so a plain decimal one is added when none
		// starts there.
		if (!ranges.containsKey(0)) {
			PdfDictionary plain = new PdfDictionary();
			plain.putEntry("S", new PdfName("D"));
			ranges.put(0, plain);
		}
		PdfArray nums = new PdfArray();
		for (java.util.Map.Entry<Integer, PdfObject> e : ranges.entrySet()) {
			nums.add(new PdfNumber2(e.getKey()));
			nums.add(e.getValue());
		}
		PdfDictionary labels = new PdfDictionary();
		labels.putEntry("Nums", nums);
		catalog.putEntry("PageLabels", labels);
		setModified();
	}

	/**
	 * Encrypts the document with a user password (which may be empty), an owner password and
	 * the permissions, with a key of the given length in bits. Takes effect at the next save.
	 */
	public void encryptWith(String userPassword, PasswordPermissions permissions, String ownerPassword, int keyLength)
			throws PDFException {
		byte[] fid = null;
		PdfString id = parser.getFileId();
		if (id != null) {
			fid = id.getBytes();
		}
		getWriter().encryptWithPasswords(userPassword, ownerPassword, permissions, fid, keyLength);
		setModified();
	}

	/**
	 * Creates the document's outline (bookmark tree) when it has none, and returns its root
	 * bookmark; the root of an existing outline is returned as it is.
	 */
	public Bookmark createOutlines() throws PDFException {
		if (rootBookmark != null) {
			return rootBookmark;
		}
		PdfDictionary catalog = getCatalog();
		if (!(catalog.getResolved("Outlines") instanceof PdfDictionary)) {
			PdfDictionary outlines = new PdfDictionary();
			outlines.putEntry("Type", new PdfName("Outlines"));
			catalog.putEntry("Outlines", getWriter().addObject(outlines));
		}
		rootBookmark = readOutlines(catalog, getResourceManager().getCacheStore(), true);
		setModified();
		return rootBookmark;
	}

	// ---------------------------------------------------------------- listeners

	/**
	 * Created on first use, since listeners can be added while the superclass constructor loads
	 * the document, before the fields of this class are initialised.
	 */
	private java.util.List<IDocumentListener> documentListeners;

	@Override
	public void addDocumentListener(IDocumentListener listener) {
		// A CopyOnWriteArrayList lets a listener remove itself while an event is fired.
		if (documentListeners == null) {
			documentListeners = new java.util.concurrent.CopyOnWriteArrayList<IDocumentListener>();
		}
		// Null listeners and duplicates are ignored.
		if (listener != null && !documentListeners.contains(listener)) {
			documentListeners.add(listener);
		}
	}

	@Override
	public void removeDocumentListener(IDocumentListener listener) {
		if (documentListeners != null) {
			documentListeners.remove(listener);
		}
	}

	/**
	 * Tells the document's listeners about a change.
	 */
	public void fireDocumentEvent(DocumentEvent event) {
		if (documentListeners == null) {
			return;
		}
		for (IDocumentListener listener : documentListeners) {
			listener.documentChanged(event);
		}
	}

	// ---------------------------------------------------------------- form and signatures

	/**
	 * The document's interactive form, created (empty) in the catalog when the document has none.
	 */
	public AcroForm createAcroForm() throws PDFException {
		PdfDictionary catalog = getCatalog();
		// A new form is an indirect object with an empty Fields array.
		if (!(catalog.getResolved("AcroForm") instanceof PdfDictionary)) {
			PdfDictionary form = new PdfDictionary();
			form.putEntry("Fields", new PdfArray());
			catalog.putEntry("AcroForm", getWriter().addObject(form));
			setModified();
		}
		// The form is read again even when it already existed.
		refreshFormFields();
		return acroForm;
	}

	/**
	 * Writes the state of each of the layers into the document's optional content configuration:
	 * its name, whether it is on or off by default, and whether it is locked.
	 */
	public void assignAnnotationsToLayers(List<Layer> layers) throws PDFException {
		for (Layer layer : layers) {
			PdfReference ref = layer.getDictionary();
			// The name is written only when the layer's object is a dictionary and the name is not
			// null; the state is written either way.
			PdfObject ocg = ref != null ? ref.resolve() : null;
			if (ocg instanceof PdfDictionary && layer.getName() != null) {
				((PdfDictionary) ocg).putEntry("Name", new PdfString(layer.getName()));
			}
			setLayerState(layer);
		}
		setModified();
	}

	/**
	 * The filter that chooses the form field widgets applyTextValue fills; null for all of them.
	 */
	private DocumentUtils.AnnotationFilter annotationFilter;

	public void applyAnnotationFilter(DocumentUtils.AnnotationFilter filter) {
		annotationFilter = filter;
	}

	public DocumentUtils.AnnotationFilter getAnnotationFilter() {
		return annotationFilter;
	}

	/**
	 * Sets the value of the form field widgets that the annotation filter accepts (of all widgets
	 * when no filter is set).
	 */
	public void applyTextValue(String value) throws PDFException {
		if (acroForm == null) {
			return;
		}
		for (AcroFormField field : acroForm.getFieldList()) {
			if (!field.hasWidgets()) {
				continue;
			}
			for (WidgetAnnotation widget : field.getWidgets()) {
				if (widget instanceof FieldWidget
						&& (annotationFilter == null || annotationFilter.accept((FieldWidget) widget))) {
					((FieldWidget) widget).setValue(value);
				}
			}
		}
		// The document is marked changed even when no widget matched.
		setModified();
	}

	/**
	 * Whether the document is signed or carries permission (Perms) entries.
	 */
	public boolean hasSignatureOrPerms() throws PDFException {
		return isSigning() || getCatalog().getResolved("Perms") != null;
	}

	/**
	 * Verifies the form's signatures again, after the document bytes changed.
	 */
	public void resetSignatures() throws PDFException {
		verifySignatures();
	}

	/**
	 * The location the document was read from (its file path), or "" for a new document.
	 */
	public String getFormData() {
		return pdfSource == null ? null : pdfSource.getLocation();
	}

	/**
	 * The values of the document's form fields by their full names ("parent.child"). Text and
	 * choice values are strings; a multiple selection is a Vector of strings.
	 */
	public static Hashtable<String, Object> collectPageData(ProcessDocument doc) throws PDFException {
		Hashtable<String, Object> values = new Hashtable<String, Object>();
		PdfObject form = doc.getCatalog().getResolved("AcroForm");
		if (form instanceof PdfDictionary) {
			PdfObject fields = ((PdfDictionary) form).getResolved("Fields");
			if (fields instanceof PdfArray) {
				collectFieldValues((PdfArray) fields, null, values,
						java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<PdfDictionary, Boolean>()));
			}
		}
		return values;
	}

	private static void collectFieldValues(PdfArray fields, String prefix, Hashtable<String, Object> values,
			java.util.Set<PdfDictionary> seen) throws PDFException {
		for (int i = 0; i < fields.size(); i++) {
			PdfObject f = fields.getResolved(i);
			// Fields are tracked by identity, so a field met twice, through sharing or a Kids
			// cycle, is read only once.
			if (!(f instanceof PdfDictionary) || !seen.add((PdfDictionary) f)) {
				continue;
			}
			PdfDictionary field = (PdfDictionary) f;
			PdfObject t = field.getResolved("T");
			// A kid without T takes its parent's name, so widget kids share their field's name.
			String name = prefix;
			if (t instanceof PdfString) {
				String partial = ((PdfString) t).getText();
				// Example: "address" and "city" give "address.city".
				name = prefix == null ? partial : prefix + "." + partial;
			}
			PdfObject v = field.getResolved("V");
			if (name != null && v != null) {
				Object value = fieldValue(v);
				// Values that are neither strings, names nor arrays give null, and Hashtable does
				// not accept null values, so they are skipped.
				if (value != null) {
					// A kid with the same name and its own V replaces the value put for the
					// parent.
					values.put(name, value);
				}
			}
			PdfObject kids = field.getResolved("Kids");
			if (kids instanceof PdfArray) {
				collectFieldValues((PdfArray) kids, name, values, seen);
			}
		}
	}

	private static Object fieldValue(PdfObject v) throws PDFException {
		if (v instanceof PdfString) {
			return ((PdfString) v).getText();
		}
		if (v instanceof PdfName) {
			return ((PdfName) v).getName();
		}
		if (v instanceof PdfArray) {
			java.util.Vector<String> list = new java.util.Vector<String>();
			PdfArray arr = (PdfArray) v;
			for (int i = 0; i < arr.size(); i++) {
				// Entries that are not strings or names, nested arrays among them, are left out of
				// the list.
				Object item = fieldValue(arr.getResolved(i));
				if (item instanceof String) {
					list.add((String) item);
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Font resources added to the document for drawing, by font name (the font cache that
	 * FontEmbedder.getFontResource and embedFont fill).
	 */
	private final Hashtable<String, PdfReference> fontMap = new Hashtable<String, PdfReference>();

	public Hashtable<String, PdfReference> getFontMap() {
		return fontMap;
	}

	// ---------------------------------------------------------------- annotation exchange

	/**
	 * Whether an annotation dictionary is exported as a comment: every annotation but form
	 * widgets and links, limited to the given set (of annotations or their dictionaries) unless
	 * it is null.
	 */
	private static boolean isExportedAnnotation(PdfDictionary annot, java.util.Set<?> only) throws PDFException {
		PdfObject subtype = annot.getResolved("Subtype");
		// An annotation without a Subtype gets "" and is exported.
		String type = subtype instanceof PdfName ? ((PdfName) subtype).getName() : "";
		if ("Widget".equals(type) || "Link".equals(type)) {
			return false;
		}
		// The set may hold annotation dictionaries or PdfAnnotation objects. Both are matched by
		// identity in the loop below.
		if (only == null || only.contains(annot)) {
			return true;
		}
		for (Object o : only) {
			if (o instanceof com.solvalio.pdf.annotation.PdfAnnotation
					&& ((com.solvalio.pdf.annotation.PdfAnnotation) o).getDictionary() == annot) {
				return true;
			}
		}
		return false;
	}

	private String sourceFileName() {
		File file = getSourceFile();
		return file != null ? file.getName() : null;
	}

	/**
	 * Writes the annotations of the document (all but form widgets and links; only those of the
	 * set when it is not null) as an FDF file: each annotation with the index of its page in
	 * Page, its appearance and the objects it uses. pdfFileName names the document in the F
	 * entry; null takes the name of the source file. The stream is not closed.
	 */
	public void exportFdf(OutputStream out, String pdfFileName, java.util.Set<?> only) throws PDFException, IOException {
		com.solvalio.pdf.io2.FdfDocument fdf = new com.solvalio.pdf.io2.FdfDocument();
		Hashtable<PdfObject, PdfReference> table = new Hashtable<PdfObject, PdfReference>();
		List<PdfDictionary> sources = new java.util.ArrayList<PdfDictionary>();
		List<Integer> pageIndexes = new java.util.ArrayList<Integer>();
		PdfArray annotRefs = new PdfArray();
		// References for all the annotations are reserved first, so that Popup, Parent and IRT
		// entries between them point at their copies instead of pulling in the pages.
		for (int i = 0; i < getPageCount(); i++) {
			PdfPage page = getPage(i);
			page.commitContent();
			PdfObject annotsObj = page.getPageDictionary().getResolved("Annots");
			if (!(annotsObj instanceof PdfArray)) {
				continue;
			}
			PdfArray annots = (PdfArray) annotsObj;
			for (int j = 0; j < annots.size(); j++) {
				PdfObject a = annots.getResolved(j);
				if (!(a instanceof PdfDictionary) || !isExportedAnnotation((PdfDictionary) a, only)) {
					continue;
				}
				// An empty dictionary reserves each reference; copyObjectTo fills it in below.
				PdfReference ref = fdf.addObject(new PdfDictionary());
				// Only indirect annotations are mapped, since only a reference can be pointed at
				// the copy.
				if (annots.getElement(j) instanceof PdfReference) {
					table.put(annots.getElement(j), ref);
				}
				sources.add((PdfDictionary) a);
				pageIndexes.add(Integer.valueOf(i));
				annotRefs.add(ref);
			}
		}
		for (int k = 0; k < sources.size(); k++) {
			PdfDictionary copy = (PdfDictionary) sources.get(k).copy();
			// P would pull the page into the FDF; the page index goes into Page instead.
			copy.removeExact("P");
			// A popup whose parent is not exported would pull the parent and its page in.
			if (copy.getRaw("Parent") instanceof PdfReference && table.get(copy.getRaw("Parent")) == null) {
				copy.removeExact("Parent");
			}
			copy.putEntry("Page", new PdfNumber2(pageIndexes.get(k).intValue()));
			fdf.copyObjectTo((PdfReference) annotRefs.getElement(k), copy, table);
		}
		PdfDictionary fdfDict = new PdfDictionary();
		fdfDict.putEntry("Annots", annotRefs);
		String name = pdfFileName != null ? pdfFileName : sourceFileName();
		if (name != null) {
			fdfDict.putEntry("F", new PdfString(name));
		}
		// The ID of the PDF is copied, so the FDF carries the identifier of the document its
		// annotations came from.
		PdfObject id = trailer.getResolved("ID");
		if (id instanceof PdfArray) {
			fdfDict.putEntry("ID", ((PdfArray) id).copy());
		}
		((PdfDictionary) fdf.getTrailer().getResolved("Root")).putEntry("FDF", fdfDict);
		// The stream is left open; exportFdfToFile closes its own.
		fdf.write(new com.solvalio.pdf.io.ContentWriter(out));
	}

	/**
	 * Writes the annotations (all, or those of the set) to an FDF file (see exportFdf).
	 */
	public void exportFdfToFile(String fileName, java.util.Set<?> only) throws PDFException, IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
		try {
			exportFdf(out, null, only);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the annotations (all but form widgets and links; only those of the set when it is
	 * not null) as XFDF: one element per annotation in page order, each with its page index, its
	 * popup inside it.
	 */
	public void exportXfdf(OutputStream out, java.util.Set<?> only) throws PDFException, IOException {
		com.solvalio.xml.Attributes2 xfdf = new com.solvalio.xml.Attributes2("xfdf");
		xfdf.setAttribute("xmlns", "http://ns.adobe.com/xfdf/");
		xfdf.setAttribute("xml:space", "preserve");
		com.solvalio.xml.Attributes2 annotsElement = new com.solvalio.xml.Attributes2("annots");
		xfdf.addChild(annotsElement);
		for (int i = 0; i < getPageCount(); i++) {
			for (com.solvalio.pdf.annotations.Annotation a : getPage(i).getAnnotations()) {
				if (!(a instanceof com.solvalio.pdf.annotation.PdfAnnotation)) {
					continue;
				}
				com.solvalio.pdf.annotation.PdfAnnotation annot = (com.solvalio.pdf.annotation.PdfAnnotation) a;
				PdfDictionary dict = annot.getDictionary();
				PdfObject subtype = dict == null ? null : dict.getResolved("Subtype");
				// Popups are written inside their parent's element.
				if (dict == null || (subtype instanceof PdfName && "Popup".equals(((PdfName) subtype).getName()))
						|| !isExportedAnnotation(dict, only)) {
					continue;
				}
				annot.exportTo(annotsElement, Integer.valueOf(i));
			}
		}
		// The href comes only from the source file; a document that was not read from a file gets
		// no f element.
		String name = sourceFileName();
		if (name != null) {
			com.solvalio.xml.Attributes2 f = new com.solvalio.xml.Attributes2("f");
			f.setAttribute("href", name);
			xfdf.addChild(f);
		}
		xfdf.write(out, true);
		out.flush();
	}

	/**
	 * Writes the annotations (all, or those of the set) to an XFDF file (see exportXfdf).
	 */
	public void exportXfdfToFile(String fileName, java.util.Set<?> only) throws PDFException, IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName));
		try {
			exportXfdf(out, only);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads the annotations of an FDF stream into the pages given by their Page entries (an
	 * annotation that is already there is replaced by a newer version). Returns the changes as
	 * AnnotationImporter.importFdf lists them.
	 */
	public Object importAnnotations(InputStream in) throws PDFException {
		return AnnotationImporter.importFdf(in, this);
	}

	/**
	 * The named pages and templates of the document (the Pages and Templates name trees), by
	 * name.
	 */
	public Hashtable<String, PdfReference> getNamedObjects() {
		Hashtable<String, PdfReference> named = new Hashtable<String, PdfReference>();
		NameTree tree = getTemplates();
		// A missing tree gives an empty table.
		if (tree == null) {
			return named;
		}
		try {
			for (String name : tree.getNames()) {
				PdfDictionary obj = tree.getNamedObject(name);
				// Direct objects have no reference and are left out.
				if (obj != null && obj.getReference() != null) {
					named.put(name, obj.getReference());
				}
			}
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
		return named;
	}

	/**
	 * Copies the layers (optional content groups) of another document into this one, keeping
	 * their order and default visibility. The table maps objects of the other document to their
	 * copies and is shared with the copy of its pages, so the pages point at the copied layers.
	 */
	public void mergeOptionalContent(ProcessDocument other, Hashtable<PdfObject, PdfReference> table) throws PDFException {
		PdfObject otherProps = other.getCatalog().getResolved("OCProperties");
		if (!(otherProps instanceof PdfDictionary)) {
			return;
		}
		PdfWriter writer = getWriter();
		PdfDictionary catalog = getCatalog();
		PdfObject propsObj = catalog.getResolved("OCProperties");
		PdfDictionary props;
		if (propsObj instanceof PdfDictionary) {
			props = (PdfDictionary) propsObj;
		} else {
			props = new PdfDictionary();
			catalog.putEntry("OCProperties", props);
		}
		PdfArray ocgs = arrayEntry(props, "OCGs");
		PdfObject dObj = props.getResolved("D");
		PdfDictionary d;
		if (dObj instanceof PdfDictionary) {
			d = (PdfDictionary) dObj;
		} else {
			d = new PdfDictionary();
			props.putEntry("D", d);
		}
		PdfArray order = arrayEntry(d, "Order");

		PdfObject otherOcgs = ((PdfDictionary) otherProps).getResolved("OCGs");
		java.util.Set<PdfReference> off = new java.util.HashSet<PdfReference>();
		PdfObject otherD = ((PdfDictionary) otherProps).getResolved("D");
		if (otherD instanceof PdfDictionary) {
			PdfObject otherOff = ((PdfDictionary) otherD).getResolved("OFF");
			if (otherOff instanceof PdfArray) {
				for (int i = 0; i < ((PdfArray) otherOff).size(); i++) {
					PdfObject r = ((PdfArray) otherOff).getElement(i);
					if (r instanceof PdfReference) {
						off.add((PdfReference) r);
					}
				}
			}
		}
		if (otherOcgs instanceof PdfArray) {
			PdfArray arr = (PdfArray) otherOcgs;
			for (int i = 0; i < arr.size(); i++) {
				PdfObject raw = arr.getElement(i);
				// Direct entries in OCGs are not copied.
				if (!(raw instanceof PdfReference)) {
					continue;
				}
				PdfReference copy = writer.resolveObject((PdfReference) raw, ((PdfReference) raw).resolve(), table);
				// The copy is added only once, so merging the same document twice with the same
				// table adds no duplicates.
				if (!ocgs.contains(copy)) {
					ocgs.add(copy);
					order.add(copy);
					// OFF is looked up by the other document's reference, before copying.
					if (off.contains(raw)) {
						arrayEntry(d, "OFF").add(copy);
					}
				}
			}
		}
		setModified();
	}

	// ---------------------------------------------------------------- output

	/**
	 * Writes all pages as one multi-page TIFF image with the options' resolution and compression.
	 */
	public void writeTIFF(OutputStream out, TIFFOptions options) throws PDFException, IOException {
		// Drawn content is committed first, so it shows in the images.
		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).commitContent();
		}
		TiffWriter.writePages(out, this, options);
	}

	/**
	 * Prints the document without a dialog to the named printer (the default printer when the
	 * name is null), with the given print settings.
	 */
	public void printTo(String printerName, PrintSettings settings) throws PDFException, PrinterException {
		printTo(printerName, settings, null);
	}

	/**
	 * Prints the document without a dialog to the named printer (the default printer when the
	 * name is null), with the print settings and the print request attributes (which may be
	 * null).
	 */
	public void printTo(String printerName, PrintSettings settings, PrintRequestAttributeSet attributes)
			throws PDFException, PrinterException {
		// Drawn content is committed first, so it is printed.
		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).commitContent();
		}
		printToNamedService(printerName, settings, attributes);
	}

	/**
	 * Encrypts the document when it is next saved. The permissions are the PDF permission bits
	 * (print, modify, copy...); the encryption type selects the algorithm and key length. With a
	 * certificate, the document is encrypted for its holder instead of with the passwords.
	 */
	public void encrypt(String ownerPassword, String userPassword, int permissions, String certificate, int encryptType)
			throws PDFException {
		PasswordPermissions perms = new PasswordPermissions(permissions, false);
		byte[] fid = null;
		PdfString id = parser.getFileId();
		if (id != null) {
			fid = id.getBytes();
		}
		if (certificate != null) {
			getWriter().encryptWithCertificate(userPassword, certificate, perms, fid, encryptType);
		} else {
			getWriter().encryptWithPasswords(userPassword, ownerPassword, perms, fid, encryptType);
		}
		setModified();
	}

	// ---------------------------------------------------------------- named pages

	/**
	 * Gives the page at the index a name: in the Pages name tree when isPage is true (a named
	 * page that stays visible), else in the Templates name tree (a template to spawn copies from).
	 */
	public void addPageName(int pageIndex, String name, boolean isPage) throws PDFException {
		PdfDictionary pageDict = getPage(pageIndex).getPageDictionary();
		// Name tree values are references, so the page dictionary needs one.
		if (pageDict.getReference() == null) {
			getWriter().addObject(pageDict);
		}
		getTemplates().addName(name, pageDict, isPage, getCatalog());
		setModified();
	}

	/**
	 * Inserts a copy of the named page or template at the index (-1 or an index past the end
	 * appends it) and returns the copy.
	 */
	public PdfPage spawnPage(String name, int index) throws PDFException {
		PdfDictionary named = getTemplates().getNamedObject(name);
		if (named == null) {
			throw new PDFException("No page or template named " + name);
		}
		PdfPage source = null;
		// A template that is on a page is copied through that page, so content drawn on it is
		// committed; other templates get a wrapper of their own.
		for (int i = 0; i < getPageCount(); i++) {
			if (getPage(i).getPageDictionary() == named) {
				source = getPage(i);
				break;
			}
		}
		if (source == null) {
			source = new PdfPage(this, named, new PageInfo());
		}
		// Each spawn gets a fresh table, so every copy has its own copies of the resources.
		PdfPage copy = importPage(source, new Hashtable<PdfObject, PdfReference>(), true, true);
		placePage(copy, index);
		return copy;
	}

	/**
	 * The root bookmark of the document's outline, created when the document has none.
	 */
	public Bookmark createRootBookmark() throws PDFException {
		return createOutlines();
	}

	/**
	 * Spawns the named page or template at the index: with overlay, its content is drawn over
	 * the existing page at that index, which is returned; otherwise a copy is inserted there.
	 */
	public PdfPage spawnPage(String name, int index, boolean overlay) throws PDFException {
		if (!overlay) {
			return spawnPage(name, index);
		}
		// The index is checked before the name is looked up.
		if (index < 0 || index >= getPageCount()) {
			throw new PDFException("Invalid page index: " + index);
		}
		PdfDictionary named = getTemplates().getNamedObject(name);
		if (named == null) {
			throw new PDFException("No page or template named " + name);
		}
		PdfPage source = null;
		for (int i = 0; i < getPageCount(); i++) {
			if (getPage(i).getPageDictionary() == named) {
				source = getPage(i);
				break;
			}
		}
		if (source == null) {
			source = new PdfPage(this, named, new PageInfo());
		}
		PdfPage target = getPage(index);
		Rectangle2D box = target.getCropBox();
		// The template is drawn at the crop box origin at scale 1; no page is added.
		target.appendPageContent(source, box.getX(), box.getY(), 1, 1, null);
		return target;
	}
}
