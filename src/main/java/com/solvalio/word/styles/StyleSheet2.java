/*
 * Builds the document-wide formatting model from a Word styles part, its theme and its numbering
 * part. The constructor sets the default tab stop, reads the theme, builds the document defaults,
 * and then resolves the styles one type at a time. Each style's based-on parent is resolved before
 * the style itself, so the parent is already in the shared map when the child is built. Appliers
 * fill the paragraph, character and table maps and replace a type's default when a style is
 * flagged as default. Numbering instances are loaded last and kept sorted by id for lookup by
 * position.
 */
package com.solvalio.word.styles;

import org.apache.poi.util.Units;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.layout.Visibility;
import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.bb.docx.WordDocument2;
import com.solvalio.bb.table.model.CellFactory;
import com.solvalio.bb.table.model.ConditionalTableStyle;
import com.solvalio.bb.table.model.EmptyTableStyle;
import com.solvalio.bb.table.model.TableFormat;
import com.solvalio.bb.runstyles.EmptyRunProperties;
import com.solvalio.bb.runstyles.NamedRunProperties;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.runstyles.XmlRunProperties;
import com.solvalio.bb.b.e.paragraph.AbstractNumbering;
import com.solvalio.bb.b.e.paragraph.Key2;
import com.solvalio.bb.b.e.paragraph.LayerItem;
import com.solvalio.bb.b.e.paragraph.NullLayer;
import com.solvalio.bb.b.e.paragraph.ParagraphPropertiesImpl;
import com.solvalio.bb.b.e.paragraph.ParagraphStyle;
import com.solvalio.bb.b.e.paragraph.RunAndParagraphProperties;
import com.solvalio.bb.measure.TwipsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocDefaults;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumbering;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.NumberingDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPrDefault;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPrDefault;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyles;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblStylePr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;
import org.apache.poi.xwpf.usermodel.XWPFTheme;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.ooxml.POIXMLTypeLoader;
import org.openxmlformats.schemas.drawingml.x2006.main.CTOfficeStyleSheet;
import org.openxmlformats.schemas.drawingml.x2006.main.ThemeDocument;

import java.io.IOException;
import java.io.InputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.XmlException;

/**
 * Stores all document level formatting information that cascades to other styles and paragraphs, such as run and paragraph style, 
 * table style and numbering.  Each style inherits from the style it is based on, or from the default of its type when it has none.
 */
public class StyleSheet2 {
	/**
	 * A default tab interval of 720 twips, half an inch at 1440 twips per inch; the constructor
	 * replaces it when the document settings are locked.
	 */
	private LayerItem defaultTabs = new LayerItem(new TwipsMeasure(720));
	
	/**
	 * Filled by ParagraphStyleApplier; the default below stays NullLayer.INSTANCE unless a
	 * paragraph style is flagged as default.
	 */
	private Map<String, ParagraphStyle> paragraphStyles = new HashMap<String, ParagraphStyle>();
	private RunAndParagraphProperties defaultParagraphStyle = NullLayer.INSTANCE;

	private Map<String, NamedRunProperties> characterStyles = new HashMap<String, NamedRunProperties>();
	private RunProperties defaultCharacterStyle = EmptyRunProperties.DEFAULT;

	private Map<String, ConditionalTableStyle> tableStyles = new HashMap<String, ConditionalTableStyle>();
	private CellFactory defaultTableStyle = EmptyTableStyle.DEFAULT;

	/**
	 * Set by initDefaults in the constructor, so it is never null after construction.
	 */
	private StyleProperties properties;
	private ThemeResolver themeStyles;
	/**
	 * Sorted by numId in ascending order; getNumbering indexes it by position, not by numId.
	 */
	private Key2[] numberings = new Key2[0];

	/**
	 * Gets the document default paragraph and run properties.
	 */
	public StyleProperties getProperties() {
		return properties;
	}

	/**
	 * Falls back to empty pPr and rPr elements when there are no styles, no docDefaults or no
	 * default elements, so StyleProperties always gets non-null arguments.
	 */
	private void initDefaults(CTStyles ctStyles) {
		CTDocDefaults d = ctStyles != null ? ctStyles.getDocDefaults() : null;

		CTPPr pPr = CTPPr.Factory.newInstance();
		CTRPr rPr = CTRPr.Factory.newInstance();

		if (d != null) {
			CTPPrDefault ppd = d.getPPrDefault();
			if (ppd != null && ppd.isSetPPr()) {
				// Paragraph defaults go through toPPr, while run defaults below are used as they
				// are.
				pPr = ParagraphPropertiesImpl.toPPr(d.getPPrDefault().getPPr());				
			}

			CTRPrDefault rprd = d.getRPrDefault();
			if (rprd != null && rprd.isSetRPr()) {
				rPr = rprd.getRPr();
			}
		}
		
		properties = new StyleProperties(new ParagraphPropertiesImpl(pPr, this), new XmlRunProperties(rPr, this));
	}
	
	/**
	 * Test to see if this style is the default for the corresponding type that it defines (Run/Paragraph/Table).
	 */
	private static boolean isDefaultStyle(CTStyle s) {
		// Returns true only when the default attribute is present and parses as on; an attribute
		// that parses as off maps to 2 and falls to the default branch.
		if (s.isSetDefault()) {
			/* on/off values that switch the default flag on */
			switch((POIXMLUnits.parseOnOff(s.xgetDefault()) ? 1 : 2)) {
			case 1:
			case 3:
			case 6:
				return true;
			default:
				break;
			}
		}

		return false;
	}

	/**
	 * Splits the style elements by type, then resolves them in the order character, paragraph,
	 * table. Each type has its own visited set, so the same id may appear under different types.
	 */
	private void loadStyles(CTStyles ctStyles) throws XmlException {		
		List<CTStyle> paragraphStyles = new ArrayList<CTStyle>();
		Map<String, CTStyle> paragraphStyleMap = new HashMap<String, CTStyle>();
		List<CTStyle> runStyles = new ArrayList<CTStyle>();
		Map<String, CTStyle> runStyleMap = new HashMap<String, CTStyle>();
		List<CTStyle> tableStyles = new ArrayList<CTStyle>();
		Map<String, CTStyle> tableStyleMap = new HashMap<String, CTStyle>();
		
		// With duplicate ids, the list keeps both elements but the map keeps the later one. The
		// first one reached in the list is the one applied, while a based-on lookup finds the
		// later one.
		for (CTStyle s : ctStyles.getStyleList()) {
			/* type and ID are required, but be lenient */
			if (s.getType() == null || s.getStyleId() == null) {
				continue;
			}
			
			switch(s.getType().intValue()) {
			case STStyleType.INT_CHARACTER:
				runStyles.add(s);
				runStyleMap.put(s.getStyleId(), s);
				break;
			case STStyleType.INT_PARAGRAPH:
				paragraphStyles.add(s);
				paragraphStyleMap.put(s.getStyleId(), s);
				break;
			case STStyleType.INT_TABLE:
				tableStyles.add(s);
				tableStyleMap.put(s.getStyleId(), s);
				break;
			default:
				break;
			}
		}
		
		// Each resolver writes through its applier into the same field map it reads parents from,
		// so a parent is visible as soon as it has been applied.
		applyStyles(runStyles, runStyleMap, new StyleResolver<RunProperties>(EmptyRunProperties.DEFAULT, characterStyles, new CharacterStyleApplier()));
		applyStyles(paragraphStyles, paragraphStyleMap, new StyleResolver<RunAndParagraphProperties>(NullLayer.INSTANCE, this.paragraphStyles, new ParagraphStyleApplier()));
		applyStyles(tableStyles, tableStyleMap, new StyleResolver<TableFormat>(EmptyTableStyle.DEFAULT, this.tableStyles, new TableStyleApplier()));
	}
	
	private <T> void applyStyles(List<CTStyle> xmlStylesList, Map<String, CTStyle> xmlStylesMap, StyleResolver<T> styleResolver) {
		// Shared across every style of one type, so each id is applied at most once even when it
		// is also reached as a parent.
		Set<String> visited = new HashSet<String>();

		for (CTStyle s : xmlStylesList) {
			styleResolver.resolveStyle(s, xmlStylesMap, visited);
		}
	}
	
	public StyleSheet2(WordDocument2 doc, CTStyles ctStyles) {
		Visibility settings = doc.getDocumentSettings();
		
		// When locked, the tab default becomes getLevel() in twips; otherwise the 720-twip value
		// stays.
		if (settings.isLocked()) {
			defaultTabs = new LayerItem(new TwipsMeasure(settings.getLevel()));
		}
		
		/* initialize the theme information directly */
		XWPFTheme theme = doc.getTheme();
		// The theme resolver is set up before any properties are built. A missing or unreadable
		// theme is passed as null.
		themeStyles = new ThemeResolver(theme == null ? null : readTheme(theme), settings);
		
		/* falls back to empty paragraph and run properties when no document defaults exist */
		initDefaults(ctStyles);
		
		// Without a styles part, the maps stay empty and the type defaults stay at their empty
		// values. If an XmlException is thrown, any styles applied before it are kept.
		if (ctStyles != null) {
			try {
				loadStyles(ctStyles);
			} catch (XmlException ex) {
				/* ignore invalid style formatting */
			}
		}
		
		// Numbering is loaded only when the document has a numbering part; otherwise the
		// numberings array stays empty.
		if (doc.getNumbering() != null) {
			loadNumbering(readNumbering(doc.getNumbering()));
		}
	}

	/**
	 * Reads the theme part's style sheet; an unreadable theme counts as no theme.
	 */
	private static CTOfficeStyleSheet readTheme(XWPFTheme theme) {
		// try-with-resources closes the part stream whether or not parsing succeeds.
		try (InputStream in = theme.getPackagePart().getInputStream()) {
			return ThemeDocument.Factory.parse(in, POIXMLTypeLoader.DEFAULT_XML_OPTIONS).getTheme();
		} catch (IOException | XmlException ex) {
			return null;
		}
	}

	/**
	 * Reads the numbering part's numbering element from the part itself, as the part was never
	 * read by POI; an unreadable part counts as one with no numberings.
	 */
	private static CTNumbering readNumbering(XWPFNumbering numbering) {
		try (InputStream in = numbering.getPackagePart().getInputStream()) {
			return NumberingDocument.Factory.parse(in, POIXMLTypeLoader.DEFAULT_XML_OPTIONS).getNumbering();
		} catch (IOException | XmlException ex) {
			return CTNumbering.Factory.newInstance();
		}
	}

	/**
	 * Builds the abstract definitions first, so that each num can be joined to its abstract
	 * definition by abstractNumId. A later abstract definition with the same id replaces an
	 * earlier one.
	 */
	private void loadNumbering(CTNumbering reference) {
		Map<Integer, AbstractNumbering> abstractNumbering= new HashMap<Integer, AbstractNumbering>(); 
		
		for (CTAbstractNum abstractNumbering2 : reference.getAbstractNumList()) {
			abstractNumbering.put(abstractNumbering2.getAbstractNumId().intValue(), new AbstractNumbering(abstractNumbering2, this));
		}
		
		List<Key2> numbering = new ArrayList<Key2>();
		for (CTNum num : reference.getNumList()) {			
			// A num whose abstractNumId has no definition is dropped and takes no position in the
			// array.
			if (abstractNumbering.containsKey(num.getAbstractNumId().getVal().intValue())) {
				numbering.add(new Key2(num, abstractNumbering.get(num.getAbstractNumId().getVal().intValue()), this));
			}
		}
		
		// Sorts by numId in ascending order. For example, numIds 5, 2 and 9 become the array [2,
		// 5, 9].
		Collections.sort(numbering, new Comparator<Key2>() {
			@Override
			public int compare(Key2 o1, Key2 o2) {
				return o1.getNumId() - o2.getNumId();
			}
		});
		
		this.numberings = numbering.toArray(new Key2[0]);
	}

	/**
	 * Gets a map containing all paragraph styles by style id.
	 */
	public Map<String, ParagraphStyle> getParagraphStyles() {
		return paragraphStyles;
	}

	/**
	 * Gets a map containing all character styles by style id.
	 */
	public Map<String, NamedRunProperties> getCharacterStyles() {
		return characterStyles;
	}

	/**
	 * Gets the theme styles used to resolve document styles that are theme dependent.
	 */
	public ThemeResolver getThemeStyles() {
		return themeStyles;
	}
	
	/**
	 * Looks up the numbering specification that defines how sequential lists should be rendered (and how they indent).
	 * @param level
	 */
	public Key2 getNumbering(int level) {
		// The argument is 1-based: with the array [2, 5, 9], getNumbering(1) returns the numId 2
		// entry and getNumbering(3) the numId 9 entry. Zero, negative values and values above the
		// length return null.
		if (--level >= 0 && level < numberings.length) {
			return numberings[level];
		}
		
		return null;
	}

	public LayerItem getDefaultTabs() {
		return defaultTabs;
	}
	
	public RunAndParagraphProperties getDefaultParagraphStyle() {
		return defaultParagraphStyle;
	}
	
	public RunProperties getDefaultCharacterStyle() {
		return defaultCharacterStyle;
	}

	public Map<String, ConditionalTableStyle> getTableStyles() {
		return tableStyles;
	}
	
	public CellFactory getDefaultTableStyle() {
		return defaultTableStyle;
	}
	
	/**
	 * Resolves styles of one type depth-first along based-on links. The defaultValue is used as
	 * the parent when there is no usable based-on reference.
	 */
	private static class StyleResolver<T> {
		private T defaultValue;
		private Map<String, ? extends T> overrides;
		private StyleApplier<T> applier;

		public StyleResolver(T defaultValue, Map<String, ? extends T> overrides, StyleApplier<T> applier) {
			this.defaultValue = defaultValue;
			this.overrides = overrides;
			this.applier = applier;
		}
		
		/**
		 * Cycle example: A based on B, and B based on A. Resolving A marks A and recurses into B.
		 * B's recursion into A returns at once, and A is not yet in the map, so B gets the default
		 * as its parent. B is then applied, and A gets B as its parent.
		 */
		public void resolveStyle(CTStyle style, Map<String, CTStyle> xmlStyles, Set<String> visited) {
			if (visited.contains(style.getStyleId())) {
				return;
			}
			
			/* each style is resolved only once, which also stops cycles in based-on chains */
			visited.add(style.getStyleId());
			
			/* only if there is an actual based on tag do its properties become layered */
			T parent = defaultValue;
			// A style based on itself is already visited, so it is never found in the map and
			// falls back to the default parent.
			if (style.getBasedOn() != null) {
				String parentId = style.getBasedOn().getVal();
				
				// Recurses only for a parent not yet applied but present among this type's
				// elements. A parent id of another type or an unknown id leaves the parent at the
				// default.
				if (!overrides.containsKey(parentId) && xmlStyles.containsKey(parentId)) {
					resolveStyle(xmlStyles.get(parentId), xmlStyles, visited);
				}
					
				if (overrides.containsKey(parentId)) {
					parent = overrides.get(parentId);
				}
			}
			
			// Runs only after the parent's applier, so the parent value passed here is final.
			applier.apply(style, parent);
		}
	}

	private interface StyleApplier<T> {
		public void apply(CTStyle style, T parent);
	}
	
	/**
	 * Builds a NamedRunProperties chained to its parent and registers it by style id. The display
	 * name is the name element when present and the style id otherwise.
	 */
	private class CharacterStyleApplier implements StyleApplier<RunProperties> {
		@Override
		public void apply(CTStyle s, RunProperties parent) {
			CTRPr rPr;
			if (s.isSetRPr()) {
				rPr = s.getRPr();
			} else {
				rPr = CTRPr.Factory.newInstance();
			}
			
			String name = s.getStyleId();
			CTString ctName = s.getName();
			if (ctName != null) {
				name = ctName.getVal();
			}
			
			NamedRunProperties named = new NamedRunProperties(s.getStyleId(), parent, new XmlRunProperties(rPr, StyleSheet2.this), name);
			// When several styles are flagged as default, the last one applied becomes the default
			// character style.
			if (StyleSheet2.isDefaultStyle(s)) {
				defaultCharacterStyle = named;
			}
			
			characterStyles.put(s.getStyleId(), named);
		}	
	}
	
	/**
	 * Builds a ParagraphStyle carrying both paragraph and run properties. A missing pPr or rPr
	 * becomes an empty element, so the wrappers never get null.
	 */
	private class ParagraphStyleApplier implements StyleApplier<RunAndParagraphProperties> {
		@Override
		public void apply(CTStyle s, RunAndParagraphProperties parent) {
			CTPPr pPr;
			if (s.isSetPPr()) {
				pPr = ParagraphPropertiesImpl.toPPr(s.getPPr());
			} else {
				pPr = CTPPr.Factory.newInstance();
			}
			
			CTRPr rPr;
			if (s.isSetRPr()) {
				rPr = s.getRPr();
			} else {
				rPr = CTRPr.Factory.newInstance();
			}
			// The parent layer is passed in, so lookups on this style can fall through to its
			// based-on chain.
			ParagraphStyle paragraphStyle = new ParagraphStyle(s.getStyleId(), parent, new ParagraphPropertiesImpl(pPr, StyleSheet2.this), new XmlRunProperties(rPr, StyleSheet2.this));
			if (StyleSheet2.isDefaultStyle(s)) {
				defaultParagraphStyle = paragraphStyle;
			}
			
			paragraphStyles.put(s.getStyleId(), paragraphStyle);
		}
	}
	
	/**
	 * Builds a ConditionalTableStyle from the table, row, cell, paragraph and run property
	 * elements. Any of these that is not set is replaced by an empty instance.
	 */
	private class TableStyleApplier implements StyleApplier<TableFormat> {
		@Override
		public void apply(CTStyle s, TableFormat parent) {
			CTTblPrBase tblPr;
			if (s.isSetTblPr()) {
				tblPr = s.getTblPr();
			} else {
				tblPr = CTTblPrBase.Factory.newInstance();
			}
			
			CTTrPr trPr;
			if (s.isSetTrPr()) {
				trPr = s.getTrPr();
			} else {
				trPr = CTTrPr.Factory.newInstance();
			}
			
			CTTcPr tcPr;
			if (s.isSetTcPr()) {
				tcPr = s.getTcPr();
			} else {
				tcPr = CTTcPr.Factory.newInstance();
			}
			
			CTPPr pPr;
			if (s.isSetPPr()) {
				pPr = ParagraphPropertiesImpl.toPPr(s.getPPr());
			} else {
				pPr = CTPPr.Factory.newInstance();
			}
			
			CTRPr rPr;
			if (s.isSetRPr()) {
				rPr = s.getRPr();
			} else {
				rPr = CTRPr.Factory.newInstance();
			}
			
			// Guards against a null list, so the conditional formatting passed on is always a
			// list, possibly empty.
			List<CTTblStylePr> tmp = s.getTblStylePrList();
			if (tmp == null) {
				tmp = Collections.emptyList();
			}
			ConditionalTableStyle tableStyle = new ConditionalTableStyle(s.getStyleId(), parent, 
					tblPr, tmp, trPr, tcPr,
					new ParagraphPropertiesImpl(pPr, StyleSheet2.this),
					new XmlRunProperties(rPr, StyleSheet2.this), StyleSheet2.this);

			// As with the other types, the last table style flagged as default replaces
			// EmptyTableStyle.DEFAULT.
			if (StyleSheet2.isDefaultStyle(s)) {
				defaultTableStyle = tableStyle;
			}
			
			tableStyles.put(s.getStyleId(), tableStyle);
		}
	}
}
