/*
 * Loads a Word OOXML package into a layout model. The constructor opens the package, and POI's
 * load then calls onDocumentRead. That method sorts the related parts into lookup maps keyed by
 * relationship id, parses styles, hyperlinks and the main document XML, and splits the body into
 * sections. A section is cut at each paragraph that carries section properties and is given the
 * previous section; the elements left after the walk form a last section that uses the body's own
 * section properties. After loading, the constructor reads the first footnotes part it can
 * resolve, and the document then answers lookups for pictures, parts, header and footer content,
 * custom XML and glossary text.
 */
package com.solvalio.bb.docx;

import com.solvalio.office.OfficeException;
import com.solvalio.office.WordConvertOptions;
import org.openxmlformats.schemas.officeDocument.x2006.customXml.CTDatastoreItem;
import org.openxmlformats.schemas.officeDocument.x2006.customXml.DatastoreItemDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBackground;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocPart;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocPartName;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocPartPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocParts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTGlossaryDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyles;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.DocumentDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.GlossaryDocumentDocument1;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.StylesDocument;
import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageProperties;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.ooxml.util.PackageHelper;
import org.apache.xmlbeans.XmlBeans;
import org.apache.poi.xwpf.usermodel.XWPFHyperlink;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.apache.poi.xwpf.usermodel.XWPFSettings;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTheme;
import com.solvalio.pdf.PDFException;
import com.solvalio.bb.footnotes.FootnoteDocument;
import com.solvalio.bb.elements.ElementContainerFactory;
import com.solvalio.font2.Alignment;
import com.solvalio.font2.FontResolver;
import com.solvalio.layout.Borderable;
import com.solvalio.layout.Element2;
import com.solvalio.layout.ImageSource;
import com.solvalio.layout.ParagraphNode;
import com.solvalio.layout.SectionContainer;
import com.solvalio.layout.Visibility;
import com.solvalio.util.LicenseValidator;
import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.document.DocumentInfo2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class WordDocument2 extends POIXMLDocument implements SectionContainer, DocumentContext {

	/**
	 * Parsed styles XML; stays null when the package has no styles part, and the style sheet is
	 * then built from null.
	 */
	private CTStyles stylesElement;
	/**
	 * Set at the end of parseStyles, which runs before the body and the footnotes are read; both
	 * of those receive it.
	 */
	private StyleSheet2 styleDefinitions = null;
	
	// we hold a list of sections, in the order which they occur.
	protected List<SectionLayout> sections = null;
	// header and footer content, keyed by relationship id
	private Map<String, List<ParagraphNode>> headersByRelId = new HashMap<String, List<ParagraphNode>>();
	private Map<String, List<ParagraphNode>> footersByRelId = new HashMap<String, List<ParagraphNode>>();
	
	/**
	 * Created with the document and returned unchanged by every getDocumentState call.
	 */
	private DocumentState documentState = new DocumentState();
	/**
	 * Stays null unless the document XML has a background element and BackgroundFill was built
	 * without an exception.
	 */
	private BackgroundFill background;
	private FontResolver convertContext;
	private CTDocument1 documentElement;
	/**
	 * Null when there is no settings relationship; getDocumentSettings returns Visibility.NONE in
	 * that case.
	 */
	private Visibility settings;
	
	/**
	 * Filled by loadRelationships from header and footer relationships, then read by
	 * mapHeaderFooterParts.
	 */
	protected List<HeaderFooterPart> headerParts = new ArrayList<HeaderFooterPart>();
	protected List<HeaderPart> footerParts = new ArrayList<>();
	protected Map<String, XWPFHyperlink> hyperlinks = new HashMap<String, XWPFHyperlink>();
	/**
	 * Keyed by relationship id; each picture is wrapped with maxDpi and convertContext as they
	 * stand when loadRelationships runs.
	 */
	protected Map<String, ImageSource> pictures = new HashMap<String, ImageSource>();
	protected Map<String, RelationshipPart> embeddedParts = new HashMap<String, RelationshipPart>();
	protected Map<String, ResourcePart> otherParts = new HashMap<String, ResourcePart>();

	protected XWPFNumbering numbering;
	protected XWPFStyles stylesPart;
	protected XWPFTheme theme;
	/**
	 * Keeps EmptyFontTable.INSTANCE unless loadRelationships finds a data source relationship.
	 */
	protected ContentResolver dataSourcePart = EmptyFontTable.INSTANCE ;
	/**
	 * Custom XML content keyed by the item id read from each part's datastore properties.
	 */
	private Map<String, XmlObject> customXmlParts = new HashMap<String, XmlObject>();
	/**
	 * Maps a glossary doc part name to the concatenated text of its runs.
	 */
	private Map<String, String> glossaryTexts = new HashMap<String, String>();
	/**
	 * Stays null when no footnotes relationship resolves to a part in the package.
	 */
	private FootnoteDocument footnotes;

	private boolean validating;
	
	/**
	 * Read from the options before load, so the pictures created during loading receive it;
	 * getIndex also returns it.
	 */
	private int maxDpi;

	/**
	 * Returns the conversion context created from the convert options.
	 */
	@Override
	public FontResolver getFrame() {
		return convertContext;
	}
	
	/**
	 * Opens the document from the given stream.
	 */
	public WordDocument2(InputStream input, WordConvertOptions options) throws IOException {
		// Delegates with validating set to false.
		this(input, options, false);
	}
	
	/**
	 * POI 5 reports a stream that is no OOXML package (a binary .doc) with a
	 * NotOfficeXmlFileException; callers expect a POIXMLException and then read the stream as a
	 * binary Word document.
	 */
	private static OPCPackage openPackage(InputStream input) throws IOException {
		try {
			return PackageHelper.open(input);
		} catch (NotOfficeXmlFileException e) {
			throw new POIXMLException(e);
		}
	}

	/**
	 * Opens the document from the given stream; when validating is set, the
	 * parsed document and styles are validated.
	 */
	public WordDocument2(InputStream input, WordConvertOptions options, boolean validating1) throws IOException {
		// openPackage runs before any field is set, so a stream that is not an OOXML package fails
		// here with a POIXMLException.
		super(openPackage(input));

		// maxDpi and convertContext must be assigned before load, because load calls
		// onDocumentRead, and its loadRelationships passes both values to each PictureSection.
		maxDpi = options.getMaxDPI();
		
		validating = validating1;
				
		convertContext = new FontResolver(options);
				
		// now load other parts
		super.load(DocumentPartFactory.getInstance());
		
		try {
			PackagePart rootPart = super.getPackagePart();
			// Must run after load, because FootnoteDocument needs the default table style from
			// styleDefinitions, which parseStyles sets during load.
			PackageRelationshipCollection rscol = rootPart.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes");
			Iterator<PackageRelationship> iIter = rscol.iterator();
			while (iIter.hasNext()) {
				PackageRelationship rs = iIter.next();
				// The target URI is turned into a part name and looked up; a missing part moves on
				// to the next relationship, and the first part found ends the loop.
				PackagePart fnPart = rs.getPackage().getPart(PackagingURIHelper.createPartName(rs.getTargetURI()));
				if (fnPart != null) {
					footnotes = new FootnoteDocument(fnPart.getInputStream(), this, styleDefinitions.getDefaultTableStyle());
					break;
				}
			}
		} catch (InvalidFormatException e) {
			// An invalid part name goes to rethrowIfDev; if that returns, footnotes stays null.
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
	}
	
	/**
	 * Reads the relationships, styles, hyperlinks and the document body.
	 */
	@Override
	protected void onDocumentRead() throws IOException {		
		// The order is required: relationships first so parseStyles knows stylesPart, styles
		// before the body because sections receive styleDefinitions, and the document XML before
		// parseBody walks it.
		loadRelationships();
		
		try {
			parseStyles();
		} catch (StyleParseException e) {
			// onDocumentRead declares only IOException, so checked failures from styles, XML
			// parsing and the body are rethrown as the unchecked POIXMLException.
			throw new POIXMLException("Failed to init styles", e);
		}
		loadHyperlinks();
		
		try {
			documentElement = DocumentDocument.Factory.parse(super.getPackagePart().getInputStream()).getDocument();
			// When validating is set, the parsed document tree is passed to
			// Alignment.roundNumericValues before sections are built from it.
			if (validating) {
				Alignment.roundNumericValues(documentElement);
			}
		} catch (XmlException e) {
			throw new POIXMLException("Failed to parse DocumentDocument XmlObject object from the package part's input stream", e);
		} 
		
		try {
			parseBody();
		} catch (OfficeException e) {
			throw new POIXMLException("Failed to parse document body", e);
		}
	}
	
	/**
	 * For each relation of the main part, the checks below run in order and the first match wins:
	 * known relationship types come first, then the picture, embedded and other part classes, and
	 * only then the custom XML and glossary types.
	 */
	private void loadRelationships() {
		List<POIXMLDocumentPart.RelationPart> parts = super.getRelationParts();
		for (POIXMLDocumentPart.RelationPart relationPart : parts) {
			POIXMLDocumentPart part = relationPart.getDocumentPart();
			String relationType = relationPart.getRelationship().getRelationshipType();
			if (relationType.equals(DocumentRelation.STYLES.getRelation())) {
				this.stylesPart = (XWPFStyles)part;
			} else if (relationType.equals(DocumentRelation.NUMBERING.getRelation())) {
				this.numbering = (XWPFNumbering)part;
			} else if (relationType.equals(DocumentRelation.HEADER.getRelation())) {
				// These casts rely on DocumentPartFactory having created the matching classes for
				// these types; any other class throws ClassCastException.
				headerParts.add((HeaderFooterPart)part);
			} else if (relationType.equals(DocumentRelation.FOOTER.getRelation())) {
				footerParts.add((HeaderPart)part);
			} else if (relationType.equals(DocumentRelation.SETTINGS.getRelation())) {
				settings = new SettingsAdapter((XWPFSettings) part);	
			} else if (relationType.equals(DocumentRelation.THEME.getRelation())) {
				theme = (XWPFTheme)part;
			} else if (relationType.equals(DocumentRelation.DATA_SOURCE.getRelation())) {
				dataSourcePart = (ContentResolver) part;
			} else if (part instanceof XWPFPictureData) {
				// Keyed by the relationship id, the same id that getPictureData and VML background
				// fills use.
				pictures.put(relationPart.getRelationship().getId(), new PictureSection((XWPFPictureData) part, maxDpi, convertContext));
			} else if (part instanceof RelationshipPart) {
				embeddedParts.put(relationPart.getRelationship().getId(), (RelationshipPart)part);
			} else if (part instanceof ResourcePart) {
				otherParts.put(relationPart.getRelationship().getId(), (ResourcePart)part);
			} else if (relationType.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml")) {
				// The custom XML part is stored under the item id from its properties part. The
				// inner loop stops at the first properties relation that yields an item id, and
				// read or parse errors are only printed, which leaves that part unregistered.
				List<POIXMLDocumentPart.RelationPart> customXmlRelationships = part.getRelationParts();
				for (POIXMLDocumentPart.RelationPart customXmlRelationPart : customXmlRelationships) {
					POIXMLDocumentPart customXmlRelation = customXmlRelationPart.getDocumentPart();
					String relationtype = customXmlRelationPart.getRelationship().getRelationshipType();
					if (relationtype.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXmlProps")) {
						try {
							InputStream is = customXmlRelation.getPackagePart().getInputStream();
							try {
								DatastoreItemDocument ddoc = (DatastoreItemDocument) XmlBeans.getContextTypeLoader().parse(is, DatastoreItemDocument.type, null);
								CTDatastoreItem item = ddoc.getDatastoreItem();
								if (item != null) {
									String itemId = item.getItemID();
									if (itemId != null) {
										// The content stored is the custom XML part itself, not
										// the properties part that supplied the id.
										XmlObject content = XmlObject.Factory.parse(part.getPackagePart().getInputStream());
										customXmlParts.put(itemId, content);
										break;
									}
								}
							} catch (XmlException e) {
								LicenseValidator.debugPrint(e.toString());
							}
						} catch (IOException e) {
							LicenseValidator.debugPrint(e.toString());
						}
					}
				}
			} else if (relationType.equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/glossaryDocument")) {
				try {
					InputStream is = part.getPackagePart().getInputStream();
					if ( is != null) {
						// Each named doc part adds the text of all its w:t elements, taken
						// paragraph by paragraph and run by run and joined without separators. For
						// example, runs "Dear " and "Sir" give "Dear Sir". A name whose text is
						// empty is not stored, and a later doc part with the same name replaces an
						// earlier one.
						GlossaryDocumentDocument1 gdd = (GlossaryDocumentDocument1) XmlBeans.getContextTypeLoader().parse(is, GlossaryDocumentDocument1.type, null);
						if (gdd != null) {
							CTGlossaryDocument1 gd = gdd.getGlossaryDocument();
							if (gd != null) {
								CTDocParts docParts = gd.getDocParts();
								if (docParts != null) {
									List<CTDocPart> docPartList = docParts.getDocPartList();
									if (docPartList != null) {
										for (CTDocPart docPart : docPartList) {

											CTDocPartPr docPartPr = docPart.getDocPartPr();
											if (docPartPr != null) {
												// getName yields at most one name; wrapping it in a
												// list lets the empty check below also cover a
												// missing name.
												List<CTDocPartName> namesList = docPartPr.getName() != null ? java.util.Collections.singletonList(docPartPr.getName()) : java.util.Collections.<CTDocPartName>emptyList();
												if (namesList != null && !namesList.isEmpty()) {
													String name =  namesList.get(0).getVal();
													if (name != null) {
														StringBuilder textBuffer = new StringBuilder();
														CTBody body = docPart.getDocPartBody();
														if (body != null) {
															List<CTP> plist = body.getPList();
															for (CTP ctp : plist) {
																List<CTR> rlist = ctp.getRList();

																for (CTR ctr : rlist) {
																	List<CTText> tlist = ctr.getTList();
																	for (CTText ttext : tlist) {
																		String nestText = ttext.getStringValue();
																		textBuffer.append(nestText);
																	}
																}
															}
														
															if (textBuffer.length() > 0) {
																glossaryTexts.put(name, textBuffer.toString());
															}
														}
													}
												}
											} 
										}
									}
								}
							}
						}
					}
				} catch (IOException e) {
					// A read or parse failure here is only printed, so the document loads without
					// glossary texts.
					e.printStackTrace();
				} catch (XmlException e1) {
					e1.printStackTrace();
				}
			}
			
			
			
		}
	}

	/**
	 * Without a styles part, only a message is printed and the style sheet is built from a null
	 * element. Any failure while parsing becomes a StyleParseException, and onDocumentRead turns
	 * that into a POIXMLException.
	 */
	private void parseStyles() throws StyleParseException {
		if (stylesPart == null) {
			System.out.println("Document does not have a styles part"); 
		} else {
			try {
				stylesElement = ((StylesDocument) XmlBeans.getContextTypeLoader().parse(stylesPart.getPackagePart().getInputStream(), StylesDocument.type, null)).getStyles();
				if (validating) {
					Alignment.roundNumericValues(stylesElement);
				}
			} catch (Exception e) {
				throw new StyleParseException("Error encountered while trying to parse the styles part.", e); 
			}		
		}
		styleDefinitions = new StyleSheet2(this, stylesElement);
	}

	/**
	 * Registers each hyperlink relationship of the main part by its id, with the target URI as a
	 * string, for getHyperlink.
	 */
	private void loadHyperlinks() {
		try {
			PackageRelationshipCollection hyperlinks1 = this.getPackagePart().getRelationshipsByType(XWPFRelation.HYPERLINK.getRelation());
			for (PackageRelationship rel : hyperlinks1) {
				XWPFHyperlink hyperlink = new XWPFHyperlink(
						rel.getId(), rel.getTargetURI().toString());
				this.hyperlinks.put(hyperlink.getId(), hyperlink);
			}
		} catch (InvalidFormatException e) {
			throw new POIXMLException(e);
		}
	}

	/**
	 * Header and footer content is mapped first, then the background, then the sections. A
	 * PDFException from the background is only logged, so the body is still split into sections.
	 */
	private void parseBody() throws OfficeException {
		mapHeaderFooterParts();
		
		try {
			parseBackground();
		} catch (PDFException e) {
			LicenseValidator.debugPrint("problem creating background: " + e);
		}
		
		buildSections();
	}

	/**
	 * A WordDocumentException or IOException from BackgroundFill leaves background null; getStyle
	 * then returns null.
	 */
	private void parseBackground() throws PDFException {
		CTBackground background2 = documentElement.getBackground();
		if (background2 != null) {
			try {
				background = new BackgroundFill(background2, this);
			} catch (WordDocumentException e) {
			} catch (IOException e) {
			}
		}
	}


	/**
	 * Each part's children are stored under the relationship id that links it from this document,
	 * so section properties can look them up by that id.
	 */
	private void mapHeaderFooterParts() throws OfficeException {
		for (HeaderPart hFPart : footerParts) {
			headersByRelId.put(getRelationId(hFPart), hFPart.getChildren());
		}
		for (HeaderFooterPart hFPart : headerParts) {
			footersByRelId.put(getRelationId(hFPart), hFPart.getChildren());
		}
	}
	
	/**
	 * The elements list is shared with the SectionSplitter, which clears it after each cut, so
	 * after the walk it holds only what followed the last paragraph with section properties. For
	 * example, a body of p1, p2 with section properties, then p3 yields a section of p1 and p2,
	 * and then a last section made from the remaining elements, p3 among them.
	 */
	private void buildSections() throws OfficeException {
		sections = new ArrayList<SectionLayout>();
		
		// a list of xml elements which make up the current section
		List<XmlObject> elements = new ArrayList<XmlObject>();
		
		SectionSplitter sectionSplitter = new SectionSplitter(elements);
		
		// walk the body, call visit on each of the nodes
		Alignment.forEachChild(documentElement.getBody(), sectionSplitter);
		
		// When the body ends right after a paragraph with section properties, nothing is left and
		// no last section is made. Otherwise the last section gets the body-level section
		// properties and the splitter's latest section as its predecessor, which is null if no cut
		// happened.
		if (!elements.isEmpty()) {
			// make the last section
			CTSectPr lastSection = documentElement.getBody().getSectPr();
			sections.add(new SectionLayout(elements, lastSection, styleDefinitions, this, sectionSplitter.section));
			
			elements.clear();
		}
	}
	
	/**
	 * Visitor that appends every body child to the shared list and closes a section at each
	 * paragraph whose properties contain a sectPr; section holds the latest section, passed as
	 * predecessor to the next one.
	 */
	private class SectionSplitter implements Alignment.CursorVisitor {
		List<XmlObject> items;
		SectionLayout section;
		
		public SectionSplitter(List<XmlObject> items) {
			this.items = items;
		}
		
		@Override
		public void visit(XmlCursor object) throws OfficeException {
			XmlObject n = object.getObject();
			items.add(n);
			
			// if the node is a paragraph, check if it has a section property
			if (n instanceof CTP) {
				CTP p = (CTP)n;
				CTSectPr sectPr = null;
				// The paragraph that carries the section properties belongs to the section it
				// closes, because it was added to items before the cut.
				if (p.isSetPPr() && p.getPPr().isSetSectPr()) {
					sectPr = p.getPPr().getSectPr();
					
					// since we have a section header, make a section, giving it all of the elements we have in the items list
					section = new SectionLayout(items, sectPr, styleDefinitions, WordDocument2.this, section);
					sections.add(section);
					
					items.clear();
				}
			}
		}
	}	
			

	@Override
	public DocumentState getDocumentState() {
		return documentState;
	}
	
	/**
	 * Checked exception for failed lookups, thrown by getPictureData and declared by
	 * BackgroundFill.
	 */
	public static class WordDocumentException extends OfficeException {

		/**
		 * The serial version unique id
		 */
		private static final long serialVersionUID = 1L;

		
		public WordDocumentException(String message, Throwable cause) {
			super(message, cause);
		}

		public WordDocumentException(String message) {
			super(message);
		}
	}

	
	@Override
	public List<? extends Element2> getElements() {
		// Returns the sections in body order, as built during loading.
		return sections;
	}

	public boolean isEvenAndOddHeaders() {
		return getDocumentSettings().isVisible();
	}

	
	/**
	 * Returns null for a relationship id that has no mapped content.
	 */
	public List<ParagraphNode> getHeaders(String relationId) {
		return headersByRelId.get(relationId);
	}
	
	public List<ParagraphNode> getFooters(String relationId) {
		return footersByRelId.get(relationId);
	}

	@Override
	public ImageSource getPictureData(String relationId) throws WordDocumentException {
		ImageSource data = pictures.get(relationId);
		if (data == null) {
			throw new WordDocumentException("Relationship target not found");
		}
		return data;
	}

	@Override
	public RelationshipPart getEmbeddedPart(String relationId) {
		return embeddedParts.get(relationId);
	}
	@Override
	public ResourcePart getOtherPart(String relationId) {
		return otherParts.get(relationId);
	}
	
	@Override
	public Borderable getStyle() {
		return this.background;
	}
	
	
	@Override
	public XWPFHyperlink getHyperlink(String id) {
		return this.hyperlinks.get(id);
	}

	
	@Override
	public List<PackagePart> getAllEmbeddedParts() throws OpenXML4JException {
		return null;
	}


	public XWPFTheme getTheme() {
		return theme;
	}

	
	@Override
	public ContentResolver getDataSourcePart() {
		return dataSourcePart;
	}


	public XWPFNumbering getNumbering() {
		return this.numbering;
	}
	
	@Override
	public ElementContainerFactory getFootnotes() {
		return footnotes;
	}


	@Override
	public XmlObject getCustomXml(String nestId) {
		return customXmlParts.get(nestId);
	}
	

	@Override
	public String getGlossaryText(String nestId) {
		return glossaryTexts.get(nestId);
	}
	
	
	/**
	 * If reading the package properties fails, the error goes to rethrowIfDev; if that returns,
	 * DocumentProperties is built from null, just as it is when there is no package.
	 */
	@Override
	public DocumentInfo2 getDocumentInfo() {

		PackageProperties pProps = null;
		OPCPackage opc = getPackage();
		if (opc != null) {

			try {
				pProps = opc.getPackageProperties();
			} catch (InvalidFormatException e) {
				LicenseValidator.rethrowIfDev(new RuntimeException("Unexpected error encountered getting PackageProperties"));
			}
		}
		
		return new DocumentProperties(pProps);
	}


	@Override
	public Visibility getDocumentSettings() {
		// Falls back to Visibility.NONE when there was no settings part, so callers such as
		// isEvenAndOddHeaders never see null.
		if (this.settings == null) {
			return Visibility.NONE;
		}
		return this.settings;
	}


	public boolean isValidating() {
		return validating;
	}


	@Override
	public StyleSheet2 getStyleDefinitions() {
		return styleDefinitions;
	}


	@Override
	public int getIndex() {
		// Returns the maximum DPI taken from the convert options at construction.
		return maxDpi;
	}
}
