/*
 * Opens a binary Word file and acts as the document context for layout. It splits the main range
 * into sections that each hold a reference back to this object, then answers their lookups for
 * pictures, list labels, shape anchors, OfficeArt shape records, bookmarks and footnotes. Picture
 * images, anchor tables, the footnote table and the footnote store are built on first request and
 * reused after that. Text box access depends on the header mode flag at the time the accessor is
 * created. Context lookups this reader does not back, such as hyperlinks, custom XML, glossary
 * text and other parts, return null.
 */
package com.solvalio.bb.word;

import com.solvalio.font2.FontResolver;
import com.solvalio.font2.ListTextBuilder;
import com.solvalio.document.DocumentInfo2;
import com.solvalio.layout.Borderable;
import com.solvalio.layout.Element2;
import com.solvalio.layout.ImageSource;
import com.solvalio.layout.SectionContainer;
import com.solvalio.layout.Visibility;
import com.solvalio.bb.docx.ContentResolver;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.docx.DocumentState;
import com.solvalio.bb.docx.RelationshipPart;
import com.solvalio.bb.docx.ResourcePart;
import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.elements.ElementContainerFactory;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.word.reader.footnote.FootnoteStore;
import com.solvalio.word.reader.shape.ShapeCollection;
import com.solvalio.office.OfficeException;
import com.solvalio.office.WordConvertOptions;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherSpRecord;
import com.solvalio.word.reader.shape.ShapeContainer;
import com.solvalio.word.reader.shape.ShapeGroupContainer;
import org.apache.poi.hwpf.HWPFDocument;
import com.solvalio.bb.d.style.HwpfRuns;
import org.apache.poi.hwpf.model.FSPA;
import org.apache.poi.hwpf.model.FSPADocumentPart;
import org.apache.poi.hwpf.model.FSPATable;
import org.apache.poi.hwpf.model.NoteType;
import org.apache.poi.hwpf.usermodel.Bookmark;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.GenericPropertyNode;
import org.apache.poi.hwpf.model.ListTables;
import org.apache.poi.hwpf.model.PlexOfCps;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import com.solvalio.bb.d.checkbox.CheckBoxFieldProperties;
import org.apache.poi.hwpf.usermodel.ListEntry;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlObject;

public class WordDocument2 implements SectionContainer, DocumentContext {

	private List<WordSection> sections = new ArrayList<WordSection>();
	private ListTextBuilder listConverter;
	private TextBoxes textBoxes;
	private HWPFDocument document;
	private DocumentState registry = new DocumentState();
	private FontTableMap fontTable;
	private ShapeCollection drawingTable = null;
	private int maxDPI;
	private FontResolver convertOptions;
	/**
	 * Picture cache keyed by the run's picture offset (fcPic), so runs that point at the same
	 * picture data share one image.
	 */
	Map<Integer, ImageSource> pictures = new HashMap<Integer, ImageSource>();
	private boolean headerMode = false;

	private FootnoteStore footnoteStore = null;

	private PlexOfCps footnoteTable = null;
	// Shape anchors (FSPA) of the main document and of the header stories, read on first use
	private FSPATable mainShapeTable;
	private FSPATable headerShapeTable;

	/**
	 * The shape collection, list label builder, text boxes and font table are created before the
	 * section loop, because every section receives this object as its context.
	 */
	public WordDocument2(InputStream in, WordConvertOptions wco) throws IOException, OfficeException {
		this.convertOptions = new FontResolver(wco);
		this.maxDPI = wco.getMaxDPI();
		POIFSFileSystem fs = new POIFSFileSystem(in);
		this.document = new HWPFDocument(fs);
		drawingTable = new ShapeCollection(document, this);
		ListTables listTable = document.getListTables();
		// The list tables feed the label builder that getListText uses.
		ListTableRegistry registry = new ListTableRegistry(listTable);
		listConverter = new ListTextBuilder(registry);

		Range documentRange = document.getRange();
		textBoxes = new TextBoxes(document);
		fontTable = new FontTableMap(document.getFontTable());

		// Sections are added in document order, and each one gets its position as its index.
		for (int i = 0; i < documentRange.numSections(); i++) {
			Section docSection = documentRange.getSection(i);
			sections.add(new WordSection(docSection, this, i));
		}
	}

	@Override
	public FontResolver getFrame() {
		return convertOptions;
	}

	@Override
	public List<? extends Element2> getElements() {
		return sections;
	}

	@Override
	public DocumentState getDocumentState() {
		return registry;
	}

	@Override
	public ImageSource getPictureData(String filename) throws com.solvalio.bb.docx.WordDocument2.WordDocumentException {
		return null;
	}

	@Override
	public XWPFHyperlink getHyperlink(String id) {
		return null;
	}

	@Override
	public StyleSheet2 getStyleDefinitions() {
		return null;
	}

	@Override
	public ContentResolver getDataSourcePart() {
		return fontTable;
	}

	public ImageSource getPicture(CharacterRun sas) {
		// The picture offset stored in the run's properties identifies the picture and also serves
		// as the cache key.
		int offset = HwpfRuns.getProperties(sas).getFcPic();

		ImageSource image = pictures.get(offset);
		// Only successful extractions are cached, so a run whose picture cannot be extracted is
		// looked up again on every call.
		if (image == null) {
			Picture pic = document.getPicturesTable().extractPicture(sas, true);
			if (pic != null) {
				image = new PictureImage(pic, maxDPI, convertOptions);
				pictures.put(offset, image);
			}
		}

		return image;
	}

	public StyleSheet getStyleSheet() {
		return document.getStyleSheet();
	}

	public CheckBoxFieldProperties getCheckBoxFieldProperties(CharacterRun sas) {
		// Check box form field properties are read from the data stream at the same fcPic offset
		// that pictures use.
		return new CheckBoxFieldProperties(document.getDataStream(), HwpfRuns.getProperties(sas).getFcPic());
	}

	public String getListText(ListEntry entry) throws OfficeException {
		return this.listConverter.getLabel(entry);
	}

	public HWPFDocument getDocument() {
		return document;
	}

	public boolean isFacingPages() {
		return document.getDocProperties().isFFacingPages();
	}

	public FSPA getFspa(CharacterRun cs, int lineStartOffset) {
		// The anchor character position is the run's start plus the line offset, so 100 + 20 gives
		// 120. The main document's anchors are tried first and the header stories' anchors second.
		FSPA shape = getMainShapeTable().getFspaFromCp(cs.getStartOffset() + lineStartOffset);
		if (shape == null) {
			shape = getHeaderShapeTable().getFspaFromCp(cs.getStartOffset() + lineStartOffset);
		}
		return shape;
	}

	public ShapeGroupContainer getShapeGroup(int i) {
		// Returns the group that directly holds shape i, not the shape itself; the first drawing
		// container that contains it wins.
		for (EscherContainerRecord group : document.getOfficeArtContent().getSpgrContainers()) {
			EscherContainerRecord found = findGroupOf(group, (short) i);
			if (found != null)
				return new ShapeGroupContainer(found);
		}
		return null;
	}

	public List<EscherOptRecord> getShapeOptRecords(int i) {
		ShapeContainer shape = getShapeContainer((short) i);
		// A missing shape yields an empty list rather than null, so callers can iterate without a
		// check.
		return shape != null ? shape.getOpts() : new ArrayList<EscherOptRecord>();
	}

	public EscherSpRecord getShapeSpRecord(int i) {
		ShapeContainer shape = getShapeContainer((short) i);
		return shape != null ? shape.getSpRecord() : null;
	}

	@Override
	public Borderable getStyle() {
		return null;
	}

	public void setHeaderMode(boolean b) {
		headerMode = b;
	}

	/**
	 * The choice is fixed when the accessor is created, so a later setHeaderMode call does not
	 * change an accessor that was already handed out.
	 */
	public ParagraphSource createTextBoxAccess() {
		if (headerMode) {
			return new HeaderTextBoxAccess();
		} else {
			return new MainTextBoxAccess();
		}
	}

	public List<FSPA> getMainDocumentShapes() {
		return getMainShapeTable().getShapes();
	}

	private FSPATable getMainShapeTable() {
		// Built on first use from the table stream and the file information block; later calls
		// reuse the same table.
		if (mainShapeTable == null)
			mainShapeTable = new FSPATable(document.getTableStream(), document.getFileInformationBlock(), FSPADocumentPart.MAIN);
		return mainShapeTable;
	}

	private FSPATable getHeaderShapeTable() {
		if (headerShapeTable == null)
			headerShapeTable = new FSPATable(document.getTableStream(), document.getFileInformationBlock(), FSPADocumentPart.HEADER);
		return headerShapeTable;
	}

	public List<FSPA> getHeaderShapes() {
		return getHeaderShapeTable().getShapes();
	}
	
	/**
	 * Two-step search: first find the group that directly holds the id, then pick the matching
	 * shape among that group's child containers.
	 */
	public ShapeContainer getShapeContainer(short id) {
		for (EscherContainerRecord group : document.getOfficeArtContent().getSpgrContainers()) {
			EscherContainerRecord parent = findGroupOf(group, id);
			if (parent != null) {
				for (EscherContainerRecord child : parent.getChildContainers()) {
					if (isShape(child, id))
						return new ShapeContainer(child);
				}
			}
		}
		return null;
	}

	// The group container (at any depth below the given one) that directly holds the shape with
	// the given id; null when there is none. The shape id is cast to short, so ids outside the
	// short range wrap around before the lookup.
	private static EscherContainerRecord findGroupOf(EscherContainerRecord group, short id) {
		// Children are checked in record order, descending into each nested group as it comes, so
		// the first match in this depth-first order wins.
		for (EscherContainerRecord child : group.getChildContainers()) {
			if (isShape(child, id))
				return group;
			if (child.getRecordId() == EscherContainerRecord.SPGR_CONTAINER) {
				EscherContainerRecord found = findGroupOf(child, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static boolean isShape(EscherContainerRecord c, short id) {
		// Only shape containers count, and only when they carry a shape record whose id, cut to
		// short, equals id.
		if (c.getRecordId() != EscherContainerRecord.SP_CONTAINER)
			return false;
		EscherSpRecord sp = c.getChildById(EscherSpRecord.RECORD_ID);
		return sp != null && (short) sp.getShapeId() == id;
	}

	@Override
	public XmlObject getCustomXml(String itemId) {
		return null;
	}

	@Override
	public String getGlossaryText(String string) {
		return null;
	}

	public ShapeCollection getDrawingTable() {
		return drawingTable;
	}

	@Override
	public ResourcePart getOtherPart(String itemId) {
		return null;
	}

	@Override
	public RelationshipPart getEmbeddedPart(String relId) {
		return null;
	}

	@Override
	public DocumentInfo2 getDocumentInfo() {
		return new SummaryProperties(document);
	}

	public List<NamedMarker> getBookmarks(int lineStartOffset, int lineEndOffset) {
		List<NamedMarker> markers = new ArrayList<NamedMarker>();

		// The map groups bookmarks by start position; every bookmark in every group becomes a
		// marker that carries only its name.
		for (List<Bookmark> started : document.getBookmarks().getBookmarksStartedBetween(lineStartOffset, lineEndOffset).values()) {
			for (Bookmark bookmark : started) {
				markers.add(new Bookmark2(bookmark.getName()));
			}
		}

		return markers;
	}

	@Override
	public ElementContainerFactory getFootnotes() {
		// Created once and then shared by later calls and by getBookmarkIndex.
		if (footnoteStore == null) {
			footnoteStore = new FootnoteStore(this);
		}

		return footnoteStore;
	}

	// Index of the footnote reference covering the given position, or -2 if there is none
	public int getFootnoteIndex(int start) {
		// The footnote reference table is read only when the file information block gives it a
		// non-zero offset and size; otherwise the field stays null and this check runs again on
		// the next call.
		if (footnoteTable == null) {
			FileInformationBlock info = document.getFileInformationBlock();
			if (info.getNotesDescriptorsOffset(NoteType.FOOTNOTE) != 0 && info.getNotesDescriptorsSize(NoteType.FOOTNOTE) != 0) {
				footnoteTable = new PlexOfCps(document.getTableStream(), info.getNotesDescriptorsOffset(NoteType.FOOTNOTE), info.getNotesDescriptorsSize(NoteType.FOOTNOTE), 2);
			}
		}

		if (footnoteTable != null) {
			// A linear scan looks for the reference whose half-open range [start, end) holds the
			// position. With references at [10, 11) and [40, 41), position 40 gives 1 and position
			// 41 gives -2.
			for (int i = 0; i < footnoteTable.length(); i++) {
				GenericPropertyNode bookmark = footnoteTable.getProperty(i);

				if (bookmark.getStart() <= start && bookmark.getEnd() > start) {
					return i;
				}
			}

			return -2;
		} else {
			return -2;
		}
	}

	/**
	 * Calling getFootnotes first makes sure the store exists, so the -1 fallback is not reached
	 * once the store has been built.
	 */
	public int getBookmarkIndex(int start) {

		getFootnotes();

		if (footnoteStore != null) {
			// The index comes from the footnote store, not from the reference table that
			// getFootnoteIndex reads.
			return footnoteStore.footnoteIndexAt(start);
		}

		return -1;
	}
	
	/**
	 * Inner classes read the enclosing document's text boxes; this variant serves the text boxes
	 * of the main story.
	 */
	private class MainTextBoxAccess implements ParagraphSource {

		@Override
		public List<Paragraph> getParagraphs(int tboId) {
			return textBoxes.getTextBox(tboId);
		}

		@Override
		public Range getRange() {
			return textBoxes.getTextBoxesRange();
		}
	}
	
	/**
	 * Serves the text boxes of the header stories, for use while header mode is on.
	 */
	private class HeaderTextBoxAccess implements ParagraphSource {

		@Override
		public List<Paragraph> getParagraphs(int tboId) {
			return textBoxes.getHeaderTextBox(tboId);
		}

		@Override
		public Range getRange() {
			return textBoxes.getHeaderTextBoxesRange();
		}
	}

	@Override
	public int getIndex() {
		return this.maxDPI;
	}

	@Override
	public Visibility getDocumentSettings() {
		return Visibility.NONE;
	}

	/**
	 * Minimal marker that carries just a bookmark name; toString returns the same name for
	 * printing.
	 */
	private static class Bookmark2 implements NamedMarker {

		private String name;

		public Bookmark2(String name) {
			this.name = name;
		}

		@Override
		public String getLabel() {
			return name;
		}

		@Override
		public String toString() {
			return getLabel();
		}
	}
}
