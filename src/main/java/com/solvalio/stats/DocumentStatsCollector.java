/*
 * Sizes a PDF by category, reporting for each kind of content how many items it holds and how many
 * stored bytes they take. analyze calls one collector per category in a fixed order; each
 * collector gathers objects through the document's page, resource, form and bookmark accessors and
 * sizes them through objectSize. objectSize removes each object it measures from a per-run copy of
 * the parser's entry table, so an object reachable from several categories is charged only to the
 * first collector that reaches it. The call order in analyze therefore decides which category owns
 * shared objects. Each collector first publishes a status string to registered listeners, and
 * results with a zero count are dropped before they reach the report.
 */
package com.solvalio.stats;

import com.solvalio.rb.g.attachments.BookmarkNode;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.image.encode.ImageEncoder;
import com.solvalio.rb.document.PdfDocumentInfo;
import com.solvalio.optimizer.AuditResult;
import com.solvalio.optimizer.AuditResults;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.LinkAnnotation;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.AcroFormField;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.io2.ObjectEntry;
import com.solvalio.pdf.io2.ObjectStreamResolver;
import com.solvalio.pdf.io2.OffsetObjectRef;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.PdfResource;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.font3.PdfImage;
import com.solvalio.pdf.io.Messages;
import com.solvalio.util.DebugLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DocumentStatsCollector {
	/**
	 * Results for the current run, in the order the collectors add them; replaced at the start of
	 * each analyze call.
	 */
	private List<AuditResult> entries;
	/**
	 * Created on the first addListener call and left null until then, so firePropertyChange and
	 * removeListener check for null.
	 */
	private List<PropertyChangeListener> listeners;
	/**
	 * Last status sent to listeners; it is kept between runs, so the first event of a later run
	 * carries the previous run's final status as its old value.
	 */
	private String status;
	/**
	 * The parser that holds the object entries; OffsetObjectRef and ObjectStreamResolver need it
	 * to compute stored lengths.
	 */
	private DocumentParser document;
	/**
	 * Entries not yet charged to any category; objectSize takes each one out the first time it is
	 * measured.
	 */
	private Hashtable<PdfReference, ObjectEntry> holders;

	/**
	 * Runs every collector once and returns the results with the file's total length. It resets
	 * the shared state at the start, so calls on one instance must not overlap.
	 */
	public AuditResults analyze(ProcessDocument doc) {
		entries = new Vector<AuditResult>();
		document = DocumentUtils.getAcroForm(doc);
		holders = new Hashtable<PdfReference, ObjectEntry>();
		// A separate table is filled so that the removals in objectSize empty only this copy and
		// leave the parser's own table unchanged.
		holders.putAll(document.getEntries());

		// The order matters: annotations are sized before form fields, and images before form
		// XObjects and content streams, so objects shared between categories count under whichever
		// comes first here.
		addComments(doc);
		addFormFields(doc);
		addBookmarks(doc);
		addEmbeddedThumbnails(doc);
		addDocumentInfo(doc);
		addMetadata(doc);
		addAttachments(doc);
		addJavaScriptActions(doc);
		addAlternateImages(doc);
		addImages(doc);
		addFonts(doc);
		addFormXObjects(doc);
		addContentStreams(doc);
		setStatus(Messages.Localizer.getString("Done"));

		long size = 0;
		// If the length cannot be read, the total stays 0 and the results are still returned.
		try {
			size = doc.getPDFSource().getRandomAccess().length();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new AuditResults(entries, size);
	}

	/**
	 * The count is the number of pages, whether or not a page has Contents; the bytes are those of
	 * each page's Contents object not already charged earlier, since this collector runs last.
	 */
	private void addContentStreams(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("ContentStreams"));
		long size = 0;
		int n = doc.getPageCount();
		for (int i = 0; i < n; i++) {
			PdfPage page = doc.getPage(i);
			PdfDictionary pageDict = ImagePlacer.pageDict(page);
			// The raw entry keeps the reference, which objectSize needs to find the stored entry.
			PdfObject contents = pageDict.getRaw("Contents");
			size += objectSize(contents);
		}
		addEntry(new AuditResult("ContentStreams", n, size));
	}

	/**
	 * Font references come from the page resources and, when a form exists, from the form's
	 * default resources; countFonts removes duplicates across both lists.
	 */
	private void addFonts(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("Fonts"));
		int size = 0;
		long total = 0;
		// References already counted; shared between both sources so a font used on pages and in
		// the form counts once.
		List<PdfReference> seen = new ArrayList<PdfReference>();

		List<PdfReference> fonts = new ArrayList<PdfReference>();
		PageResourceManager resources = doc.getLayerContext();
		for (PdfResource resource : resources.getPageSet().getFonts()) {
			PdfReference fontRef = ((PdfFontResource) resource).getReference();
			fonts.add(fontRef);
		}
		if (doc.getAcroForm() != null) {
			try {
				// A failure reading the form's resources is printed, and only the page fonts are
				// counted.
				fonts.addAll(((AcroForm) doc.getAcroForm()).getResources().getFonts().getReferences());
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}

		long[] counts = countFonts(fonts, seen);
		size += counts[0];
		total += counts[1];

		addEntry(new AuditResult("Fonts", size, total));
	}

	/**
	 * Returns a pair {distinct font count, bytes}. For example, page fonts [F1, F2] plus form
	 * fonts [F2] give a count of 2, with the bytes of F1 and F2 and their dependent objects.
	 */
	private long[] countFonts(List<PdfReference> dict, List<PdfReference> seen) {
		long size = 0;
		long total = 0;
		if (dict != null) {
			for (PdfReference reference : dict) {
				PdfReference fontRef = reference;
				// Skipped references add neither to the count nor to the bytes.
				if (seen.contains(fontRef)) {
					continue;
				}
				seen.add(fontRef);
				size++;

				// read main font dict
				try {
					PdfObject font = fontRef.resolve();
					// A font that fails to resolve is still counted but adds no bytes.
					total += measureFont(font);
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}
		return new long[] { size, total };
	}

	/**
	 * Adds the font object, its descriptor with any embedded font file, and each descendant font,
	 * sizing the descendants by calling itself on them.
	 */
	private long measureFont(PdfObject font) {
		long total = 0;
		if (font != null) {
			total += objectSize(font);
			PdfDictionary dict = asDictionary(font);
			total += measureFontDescriptor(dict);
			try {
				total += measureDescendantFonts(asDictionary(font));
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * Returns the dictionary itself, or the dictionary a reference resolves to; any other object,
	 * or a failed resolve, gives null.
	 */
	private PdfDictionary asDictionary(PdfObject font) {
		if (font instanceof PdfDictionary) {
			return (PdfDictionary) font;
		} else if (font instanceof PdfReference) {
			try {
				PdfObject obj = font.resolve();
				if (obj instanceof PdfDictionary == false) {
					return null;
				}
				return (PdfDictionary) obj;
			} catch (PDFException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Each element of a DescendantFonts array is sized as a full font, including its own
	 * descriptor and font file.
	 */
	private long measureDescendantFonts(PdfDictionary dict) throws PDFException {
		PdfObject obj = dict.getResolved("DescendantFonts");
		int size = 0;
		if (obj instanceof PdfArray) {
			int n = ((PdfArray) obj).size();
			for (int i = 0; i < n; i++) {
				size += measureFont(((PdfArray) obj).getResolved(i));
			}
		}
		return size;
	}

	/**
	 * Reads the descriptor raw so that objectSize receives its reference; a null dictionary adds
	 * 0.
	 */
	private long measureFontDescriptor(PdfDictionary dict) {
		int size = 0;
		if (dict != null) {
			PdfObject obj = dict.getRaw("FontDescriptor");
			// All three font-file keys are tried; absent keys add 0 because objectSize returns 0
			// for null.
			size += measureFontFile(obj, "FontFile");
			size += measureFontFile(obj, "FontFile2");
			size += measureFontFile(obj, "FontFile3");
			size += objectSize(obj);
		}
		return size;
	}

	/**
	 * Accepts a descriptor given either directly or by reference and sizes only the stream under
	 * the given key.
	 */
	private long measureFontFile(PdfObject obj, String key) {
		PdfDictionary d = null;
		if (obj instanceof PdfDictionary) {
			d = (PdfDictionary) obj;
		} else if (obj instanceof PdfReference) {
			try {
				obj = obj.resolve();
				if (obj instanceof PdfDictionary) {
					d = (PdfDictionary) obj;
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}

		int size = 0;
		if (d != null) {
			size += objectSize(d.getRaw(key));
		}
		return size;
	}

	/**
	 * Counts every form XObject the layer context lists, but the bytes include only those not
	 * already charged, for example through annotation appearances.
	 */
	private void addFormXObjects(ProcessDocument doc) {
		setStatus("FormXObjects");
		int size = 0;
		int total = 0;
		try {
			PageResourceManager resources = doc.getLayerContext();
			for (PdfObject obj : resources.getFormXObjects()) {
				size++;
				total += objectSize(obj);
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}

		addEntry(new AuditResult("FormXObjects", size, total));
	}

	/**
	 * Sorts images into color, multi-bit gray, bilevel and indexed by testing in that order, so
	 * the first matching test wins; an image matching none is neither counted nor sized.
	 */
	private void addImages(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("Images"));
		int rgbCount = 0;
		int grayCount = 0;
		int bilevelCount = 0;
		int indexedCount = 0;
		long rgbSize = 0;
		long graySize = 0;
		long bilevelSize = 0;
		long indexedSize = 0;
		try {
			PageResourceManager resources = doc.getLayerContext();
			List images = resources.getImages();
			for (int i = 0; i < images.size(); i++) {
				PdfImage img = (PdfImage) images.get(i);
				// Resolving is needed because objectSize and the smask lookup work on the stream
				// object, not on the image wrapper.
				PdfStream str = (PdfStream) img.getReference().resolve();
				ImageBase image = resources.loadImage(str, null);
				// The soft mask's bytes are charged to the same category as the image that uses
				// it.
				PdfObject mask = str.getResolved("smask");
				if (ImageEncoder.isColorImage(image)) {
					rgbCount++;
					rgbSize += objectSize(str);
					rgbSize += objectSize(mask);
				} else if (ImageEncoder.isMultiBitGray(image)) {
					grayCount++;
					graySize += objectSize(str);
					graySize += objectSize(mask);
				} else if (ImageEncoder.isBilevelGray(image)) {
					bilevelCount++;
					bilevelSize += objectSize(str);
					bilevelSize += objectSize(mask);
				} else if (ImageEncoder.isIndexed(image)) {
					indexedCount++;
					indexedSize += objectSize(str);
					indexedSize += objectSize(mask);
				}
			}
		} catch (PDFException e) {
			// One failure stops the loop, and the images already sorted are still reported.
			e.printStackTrace();
		}
		// Only categories with at least one image become children, so the Images group lists only
		// the kinds present.
		List<AuditResult> root = new Vector<AuditResult>();
		if (rgbCount > 0) {
			root.add(new AuditResult("ColorImages", rgbCount, rgbSize));
		}
		if (grayCount > 0) {
			root.add(new AuditResult("GrayscaleImages", grayCount, graySize));
		}
		if (bilevelCount > 0) {
			root.add(new AuditResult("BlackAndWhiteImages", bilevelCount, bilevelSize));
		}
		if (indexedCount > 0) {
			root.add(new AuditResult("IndexedImages", indexedCount, indexedSize));
		}
		if (root.size() > 0) {
			addEntry(new AuditResult("Images", root));
		}
	}

	/**
	 * Runs before addImages, so Alternates objects are charged here and count 0 there if they are
	 * reached again.
	 */
	private void addAlternateImages(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("AlternateImages"));
		int size = 0;
		int total = 0;
		try {
			PageResourceManager resources = doc.getLayerContext();
			List images = resources.getImages();
			for (int i = 0; i < images.size(); i++) {
				PdfImage img = (PdfImage) images.get(i);
				PdfStream str = (PdfStream) img.getReference().resolve();
				if (str.getRaw("Alternates") != null) {
					size++;
					total += objectSize(str.getRaw("Alternates"));
				}
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}
		addEntry(new AuditResult("AlternateImages", size, total));
	}

	/**
	 * Returns without adding a result when the document reports no JavaScript.
	 */
	private void addJavaScriptActions(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("JavaScriptActions"));
		if (doc.containsJavaScript() == false) {
			return;
		}
		PdfDictionary root = null;
		try {
			// The returned dictionary is read for its Names, OpenAction, Outlines and AA entries.
			root = DocumentUtils.getNamedDestinations(doc);
		} catch (PDFException e) {
			e.printStackTrace();
		}
		if (root != null) {
			AuditResult js = new AuditResult(Messages.Localizer.getString("JavaScriptActions"), 0, 0);

			// In the PDF name tree and in open action dictionary
			try {
				PdfObject namedResolved = root.getResolved("Names");
				// One is counted whenever Names is a dictionary, and the bytes of its JavaScript
				// entry are added; a missing entry adds 0 bytes.
				if (namedResolved != null && namedResolved instanceof PdfDictionary) {
					js.setSize(js.getSize() + 1);
					js.setBytes(js.getBytes() + objectSize(((PdfDictionary) namedResolved).getResolved("JavaScript")));
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
			try {
				PdfObject openAction = root.getResolved("OpenAction");
				// An OpenAction counts only when its S entry is JavaScript; an array-form
				// OpenAction is not a dictionary and is skipped.
				if (openAction != null && openAction instanceof PdfDictionary && ((PdfDictionary) openAction).getResolved("S").getText().equals("JavaScript")) {
					js.setSize(js.getSize() + 1);
					js.setBytes(js.getBytes() + objectSize(root.getResolved("OpenAction")));
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}

			// Only the A entry of the dictionary stored under Outlines is checked.
			String[] outlineKeys = { "A" };
			try {
				countJavaScriptActions((PdfDictionary) root.getResolved("Outlines"), outlineKeys, js);
			} catch (PDFException e) {
				e.printStackTrace();
			}

			// In the document additional actions dictionary
			String[] otherKeys = { "WC", "WS", "DS", "WP", "DP" };
			try {
				// WC, WS, DS, WP and DP are the PDF triggers for will close, will save, did save,
				// will print and did print.
				countJavaScriptActions((PdfDictionary) root.getResolved("AA"), otherKeys, js);
			} catch (PDFException e) {
				e.printStackTrace();
			}

			// In each page, annotation and field dictionary
			String[] EC = new String[] { "O", "C" };
			String[] AK = new String[] { "E", "X", "D", "U", "Fo", "Bl", "PO", "PC", "PV", "PI" };
			int n = doc.getPageCount();
			for (int i = 0; i < n; i++) {
				PdfPage page = (PdfPage) doc.getIPage(i);
				try {
					countJavaScriptActions((PdfDictionary) ImagePlacer.pageDict(page).getResolved("AA"), EC, js);
				} catch (PDFException e) {
					e.printStackTrace();
				}
				try {
					PdfDictionary pd = null;

					Vector<Annotation> annots = page.getAnnotations();
					if (annots != null) {
						for (int j = 0; j < annots.size(); j++) {
							PdfAnnotation annot = (PdfAnnotation) annots.get(j);
							pd = annot.getDictionary();
							try {
								countJavaScriptActions((PdfDictionary) pd.getResolved("AA"), AK, js);
							} catch (PDFException e) {
								e.printStackTrace();
							}
							// Besides its additional actions, an annotation's own A action is
							// checked.
							countJavaScriptActions(pd, outlineKeys, js);
						}
					}
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}

			// K, F, V and C are the field triggers for keystroke, format, validate and calculate.
			String[] FK = new String[] { "K", "F", "V", "C" };
			if (doc.getAcroForm() != null) {
				// The flat field list is used so that fields nested under parent fields are also
				// checked.
				Vector<? extends AcroFormField> fields = ((AcroForm) doc.getAcroForm()).getFlatFields(false);
				if (fields != null) {
					for (int i = 0; i < fields.size(); i++) {
						try {
							FormField field = (FormField) fields.get(i);
							countJavaScriptActions((PdfDictionary) field.getDict().getResolved("AA"), FK, js);
						} catch (PDFException e) {
							e.printStackTrace();
						}
					}
				}
			}
			addEntry(js);
		}
	}

	/**
	 * For each key, a dictionary whose S is JavaScript adds one to the count and its bytes to the
	 * result. An action reached twice is counted twice, but its bytes are added only once because
	 * objectSize has already removed it.
	 */
	private void countJavaScriptActions(PdfDictionary parent, String[] keys, AuditResult js) {
		if (parent != null && parent instanceof PdfDictionary) {
			for (int i = 0; i < keys.length; i++) {
				try {
					PdfDictionary dict = (PdfDictionary) parent.getResolved(keys[i]);
					if (dict != null && dict.getResolved("S").getText().equals("JavaScript")) {
						js.setSize(js.getSize() + 1);
						js.setBytes(js.getBytes() + objectSize(dict));
					}
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The bytes are the lengths of the deflated contents, not stored object lengths, so these
	 * reads leave holders unchanged.
	 */
	private void addAttachments(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("Attachments"));
		int size = 0;
		int total = 0;
		Vector<IEmbeddedFile> files = doc.getEmbeddedFiles();
		if (files != null) {
			size = files.size();
			for (int i = 0; i < files.size(); i++) {
				try {
					total += files.get(i).getDeflatedContents().length;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		addEntry(new AuditResult("Attachments", size, total));
	}

	/**
	 * Reported with a count of 1 only when a Metadata entry exists.
	 */
	private void addMetadata(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("Metadata"));
		try {
			PdfDictionary root = DocumentUtils.getNamedDestinations(doc);
			PdfObject metadata = root.getResolved("Metadata");
			if (metadata != null) {
				addEntry(new AuditResult("Metadata", 1, objectSize(metadata)));
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	private void addDocumentInfo(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("DocumentInfo"));
		// The Info dictionary as the trailer holds it (the PdfDocumentInfo keeps only its values).
		PdfDictionary info = null;
		try {
			PdfObject infoObj = document.getTrailer().getResolved("Info");
			if (infoObj instanceof PdfDictionary) {
				info = (PdfDictionary) infoObj;
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}
		if (info != null) {
			// A count of 1 with the dictionary's stored length; if the dictionary is not found,
			// nothing is reported.
			addEntry(new AuditResult("DocumentInfo", 1, objectSize(info)));
		}
	}

	/**
	 * Counts pages that carry a Thumb entry; a failure on one page is printed and the loop goes on
	 * to the next page.
	 */
	private void addEmbeddedThumbnails(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("EmbeddedThumbnails"));
		int size = 0;
		long total = 0;
		int n = doc.getPageCount();
		for (int i = 0; i < n; i++) {
			try {
				PdfPage p = (PdfPage) doc.getIPage(i);
				PdfDictionary dict = ImagePlacer.pageDict(p);
				PdfObject thumb = dict.getResolved("Thumb");
				if (thumb != null) {
					size++;
					total += objectSize(thumb);
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		addEntry(new AuditResult("EmbeddedThumbnails", size, total));
	}

	/**
	 * Drops any result whose count is 0, so categories absent from the document do not appear in
	 * the report.
	 */
	private void addEntry(AuditResult auditResult) {
		if (auditResult.getSize() > 0) {
			entries.add(auditResult);
		}
	}

	/**
	 * Splits annotations into links and other non-widget annotations, sizing each annotation
	 * dictionary and its appearance streams. Widgets are skipped here and are sized later by
	 * addFormFields.
	 */
	private void addComments(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("Comments"));
		int linkCount = 0;
		long linkSize = 0;
		int commentCount = 0;
		long commentSize = 0;
		int n = doc.getPageCount();
		for (int i = 0; i < n; i++) {
			try {
				Vector<Annotation> annotations = doc.getIPage(i).getAnnotations();
				for (Annotation a : annotations) {
					PdfDictionary dict = ((PdfAnnotation) a).getDictionary();
					PdfDictionary appearance = null;
					try {
						// If reading the appearance fails, the annotation is neither counted nor
						// sized.
						appearance = ((PdfAnnotation) a).getAppearanceDictionary();
						if (a instanceof LinkAnnotation) {
							linkCount++;
							linkSize += objectSize(dict);
							linkSize += appearanceSize(appearance);
						} else if (a instanceof FieldWidget == false) {
							commentCount++;
							commentSize += objectSize(dict);
							commentSize += appearanceSize(appearance);
						}
					} catch (PDFException e) {
						e.printStackTrace();
					}
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		addEntry(new AuditResult("Links", linkCount, linkSize));
		addEntry(new AuditResult("Comments", commentCount, commentSize));
	}

	/**
	 * The count is the number of fields from getFields; the bytes cover field dictionaries, widget
	 * dictionaries and widget appearances. The AcroForm dictionary is reported separately with a
	 * count of 1.
	 */
	private void addFormFields(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("FormFields"));
		if (doc.getAcroForm() != null) {
			long size = 0;
			Vector<? extends AcroFormField> fields = doc.getAcroForm().getFields();
			int n = fields.size();
			for (int i = 0; i < n; i++) {
				size += objectSize(((FormField) fields.get(i)).getDict());
				for (WidgetAnnotation widget : ((FormField) fields.get(i)).getWidgets()) {
					// When a field and its widget are one object, this adds 0, because the field's
					// call to objectSize has already removed it.
					size += objectSize(((FieldWidget) widget).getDictionary());
					try {
						PdfDictionary appearance = ((FieldWidget) widget).getAppearanceDictionary();
						size += appearanceSize(appearance);
					} catch (PDFException e) {
						e.printStackTrace();
					}
				}
			}
			// Reusing size is safe because its value has already been passed into the FormFields
			// result.
			addEntry(new AuditResult("FormFields", n, size));
			size = objectSize(((AcroForm) doc.getAcroForm()).getAcroFormDict());
			addEntry(new AuditResult("AcroForm", 1, size));
		}
	}

	/**
	 * Walks the appearance dictionary, sizing referenced streams and descending into nested state
	 * dictionaries. For example, an N entry holding On and Off stream references adds the sizes of
	 * both streams.
	 */
	private long appearanceSize(PdfDictionary appearance) {
		long size = 0;
		if (appearance != null) {
			Enumeration<PdfObject> values = appearance.getValues();
			while (values.hasMoreElements()) {
				PdfObject p = values.nextElement();
				if (p instanceof PdfReference) {
					size += objectSize(p);
				} else if (p instanceof PdfDictionary) {
					size += appearanceSize((PdfDictionary) p);
				} else {
					// Other values are logged and add nothing.
					DebugLog.debugPrint("Unexpected element in appearance dictionary " + p);
				}
			}
		}
		return size;
	}

	private void addBookmarks(ProcessDocument doc) {
		setStatus(Messages.Localizer.getString("Bookmarks"));
		Bookmark root = doc.getRootBookmark();
		if (root != null) {
			addEntry(bookmarkStats(root));
		}
	}

	/**
	 * Counts the given node plus all its descendants. A root with two children, one of which has a
	 * child, gives 1 + (1) + (1 + 1) = 4, and the bytes add up in the same way.
	 */
	private AuditResult bookmarkStats(Bookmark root) {
		int size = 1;
		long total = objectSize(((BookmarkNode) root).getDictionary());
		for (Bookmark b : root.getChildren()) {
			AuditResult child = bookmarkStats(b);
			size += child.getSize();
			total += child.getBytes();
		}
		return new AuditResult(Messages.Localizer.getString("Bookmarks"), size, total);
	}

	/**
	 * Returns the stored length of the object behind the given reference or container,
	 * counting each object only once.
	 */
	private long objectSize(PdfObject obj) {
		// A container's reference is used, so a direct object with no reference of its own falls
		// through to the null-reference branch and counts 0.
		PdfReference r1 = null;
		if (obj instanceof PdfContainer) {
			PdfContainer c = (PdfContainer) obj;
			r1 = c.getReference();
		} else if (obj instanceof PdfReference) {
			r1 = (PdfReference) obj;
		} else if (obj == null) {
			return 0;
		} else {
			DebugLog.devPrint("not a container " + obj);
			return 0;
		}
		if (r1 != null) {
			// Removing the entry on first lookup makes every later call for the same reference
			// return 0.
			ObjectEntry refEntry = holders.remove(r1);
			if (refEntry == null) {
				return 0;
			}
			try {
				// Objects stored at a file offset compute their length from the parser; objects
				// inside an object stream are measured within that stream.
				if (refEntry instanceof OffsetObjectRef) {
					return ((OffsetObjectRef) refEntry).computeLength(document);
				} else if (refEntry instanceof ObjectStreamResolver) {
					return ((ObjectStreamResolver) refEntry).getObjectLength(document, r1);
				} else {
					DebugLog.debugPrint("Unexpected ObjectHolder " + refEntry);
					return 0;
				}

			} catch (PDFException e) {
				// A failed length computation counts as 0 and does not stop the analysis.
				DebugLog.logThrowable(e);
				return 0;
			}
		} else {
			DebugLog.devPrint("null ref " + obj);
			return 0;
		}
	}

	/**
	 * The same listener can be added more than once, and each copy is then notified.
	 */
	public void addListener(PropertyChangeListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<PropertyChangeListener>();
		}
		listeners.add(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * A new event is built for each listener, and it is sent even when the old and new values are
	 * equal.
	 */
	private void firePropertyChange(String property, String oldValue, String value) {
		if (listeners != null) {
			for (PropertyChangeListener l : listeners) {
				l.propertyChange(new PropertyChangeEvent(this, property, oldValue, value));
			}
		}
	}

	public int getVersion() {
		return 13;
	}

	/**
	 * Every status change is published under the property name AnalyzerStatus.
	 */
	private void setStatus(String newStatus) {
		String oldStatus = status;
		status = newStatus;
		firePropertyChange("AnalyzerStatus", oldStatus, status);
	}

}
