/*
 * Builds and serves the workbook's cell styles and color lookups from the parsed document parts
 * and theme. The constructor loads everything eagerly in a fixed order: the indexed color palette,
 * fonts, fills, borders and number formats, and finally the cell format records. Those records
 * refer to the earlier lists by index, so they must come last. Cell styles are then served by
 * index, with a lazily built default used when an index is out of range or no "Normal" named style
 * exists. Colors are resolved three ways: by palette index, by numeric theme slot, and by scheme
 * color name against the theme's color scheme.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.text.Alignment;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.BorderSet;
import com.solvalio.ooxml.CellFormat;
import com.solvalio.ooxml.Color2;
import com.solvalio.ooxml.ColorScheme;
import com.solvalio.ooxml.ColorSpec;
import com.solvalio.ooxml.ColorValue;
import com.solvalio.ooxml.DocumentParts;
import com.solvalio.ooxml.FillInfo;
import com.solvalio.ooxml.NamedStyle;
import com.solvalio.ooxml.NumFmt;
import com.solvalio.ooxml.RgbColor;
import com.solvalio.ooxml.SystemColor;
import com.solvalio.ooxml.TextRunStyle;
import com.solvalio.ooxml.ThemeInfo;
import com.solvalio.ooxml.drawing.SchemeColor;
import com.solvalio.sheet.BackgroundColorProvider;
import com.solvalio.sheet.BorderProvider;
import com.solvalio.sheet.CellStyleProvider;
import com.solvalio.sheet.ColorResolver;
import com.solvalio.sheet.FontAttributeProvider;
import com.solvalio.sheet.FontStyle;
import com.solvalio.sheet.StyleProvider;
import com.solvalio.sheet.Workbook;
import com.solvalio.format.FormatSelector;
import com.solvalio.format.FormatTokenizer;
import com.solvalio.kb.format.state.FormatParser;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkbookStyles implements StyleProvider, ColorResolver {
	/**
	 * Font, fill and border providers in document order; a cell format's ids index straight into
	 * these lists.
	 */
	private List<FontAttributeProvider> fonts;
	private List<BackgroundColorProvider> fills;
	private List<CellStyleProvider> cellFormats;
	private Workbook context;
	private List<BorderProvider> borders;
	private DocumentParts source;
	/**
	 * Built on first need by getNormalFormat and reused afterwards.
	 */
	private CellStyleProvider normalFormat;
	/**
	 * Keyed by Long so that lookups with the Long ids from cell format records match; built-in and
	 * document formats share the map.
	 */
	private Map<Long, FormatSelector> numberFormats;
	/**
	 * Indexed color table read by getFontColor; built-in entries come first and are partly
	 * replaced by document colors.
	 */
	private List<Color> palette;
	private ThemeInfo theme;

	public WorkbookStyles(DocumentParts parts, ThemeInfo theme, Workbook context) throws OfficeException {
		this.fonts = new ArrayList<FontAttributeProvider>();
		this.fills = new ArrayList<BackgroundColorProvider>();
		this.cellFormats = new ArrayList<CellStyleProvider>();
		this.borders = new ArrayList<BorderProvider>();
		this.numberFormats = new HashMap<Long, FormatSelector>();
		this.palette = new ArrayList<Color>();

		this.source = parts;
		this.theme = theme;
		this.context = context;

		// Order matters: loadCellFormats reads the font, fill, border and number-format
		// collections filled by the calls above it. If it ran earlier, it would find empty lists
		// and drop those settings.
		initPalette();
		loadFonts(context);
		loadFills();
		loadBorders();
		loadNumberFormats();
		loadCellFormats();
	}

	private void initPalette() {
		// Built-in indexed colors in index order; a color's position in this list is its color
		// index.
		palette.add(new Color(0x000000));
		palette.add(new Color(0xFFFFFF));
		palette.add(new Color(0xFF0000));
		palette.add(new Color(0x00FF00));
		palette.add(new Color(0x0000FF));
		palette.add(new Color(0xFFFF00));
		palette.add(new Color(0xFF00FF));
		palette.add(new Color(0x00FFFF));
		palette.add(new Color(0x000000));
		palette.add(new Color(0xFFFFFF));
		palette.add(new Color(0xFF0000));
		palette.add(new Color(0x00FF00));
		palette.add(new Color(0x0000FF));
		palette.add(new Color(0xFFFF00));
		palette.add(new Color(0xFF00FF));
		palette.add(new Color(0x00FFFF));
		palette.add(new Color(0x800000));
		palette.add(new Color(0x008000));
		palette.add(new Color(0x000080));
		palette.add(new Color(0x808000));
		palette.add(new Color(0x800080));
		palette.add(new Color(0x008080));
		palette.add(new Color(0xC0C0C0));
		palette.add(new Color(0x808080));
		palette.add(new Color(0x9999FF));
		palette.add(new Color(0x993366));
		palette.add(new Color(0xFFFFCC));
		palette.add(new Color(0xCCFFFF));
		palette.add(new Color(0x660066));
		palette.add(new Color(0xFF8080));
		palette.add(new Color(0x0066CC));
		palette.add(new Color(0xCCCCFF));
		palette.add(new Color(0x000080));
		palette.add(new Color(0xFF00FF));
		palette.add(new Color(0xFFFF00));
		palette.add(new Color(0x00FFFF));
		palette.add(new Color(0x800080));
		palette.add(new Color(0x800000));
		palette.add(new Color(0x008080));
		palette.add(new Color(0x0000FF));
		palette.add(new Color(0x00CCFF));
		palette.add(new Color(0xCCFFFF));
		palette.add(new Color(0xCCFFCC));
		palette.add(new Color(0xFFFF99));
		palette.add(new Color(0x99CCFF));
		palette.add(new Color(0xFF99CC));
		palette.add(new Color(0xCC99FF));
		palette.add(new Color(0xFFCC99));
		palette.add(new Color(0x3366FF));
		palette.add(new Color(0x33CCCC));
		palette.add(new Color(0x99CC00));
		palette.add(new Color(0xFFCC00));
		palette.add(new Color(0xFF9900));
		palette.add(new Color(0xFF6600));
		palette.add(new Color(0x666699));
		palette.add(new Color(0x969696));
		palette.add(new Color(0x003366));
		palette.add(new Color(0x339966));
		palette.add(new Color(0x003300));
		palette.add(new Color(0x333300));
		palette.add(new Color(0x993300));
		palette.add(new Color(0x993366));
		palette.add(new Color(0x333399));
		palette.add(new Color(0x333333));
		palette.add(new Color(0x000000));
		palette.add(new Color(0xFFFFFF));

		// entries from the document replace the built-in palette from the start
		List comments = source.getComments();
		// A null list leaves the built-in palette as is. For example, three document colors
		// replace indices 0 to 2 and leave the later built-in entries untouched. Alpha is inverted
		// on the way in, so a document alpha of 0 becomes 255 and 255 becomes 0.
		if (comments != null) {
			int modifIndex = 0;
			Iterator it = comments.iterator();
			while (it.hasNext()) {
				RgbColor color = (RgbColor)it.next();
				
				if (modifIndex < palette.size()) {
					palette.set(modifIndex, 
							new Color(color.getRed(),
									  color.getGreen(),
									  color.getBlue(),
									  255 - color.getAlpha()));
					modifIndex++;
				} else {
					palette.add(new Color(color.getRed(),
							  color.getGreen(),
							  color.getBlue(),
							  255 - color.getAlpha()));
				}				
			}
		}
	}

	private void loadNumberFormats() {
		// One tokenizer is reused for all formats, while each format gets its own FormatParser
		// that collects the tokens and yields the selector.
		FormatTokenizer tokenizer = new FormatTokenizer();

		// Built-in number formats; custom formats from the document are added afterwards
		addNumberFormat(tokenizer, 0, "General");
		addNumberFormat(tokenizer, 1, "0");
		addNumberFormat(tokenizer, 2, "0.00");
		addNumberFormat(tokenizer, 3, "#,##0");
		addNumberFormat(tokenizer, 4, "#,##0.00");

		// Ids between the listed groups, such as 5 to 8, have no built-in entry here, so a cell
		// format using them gets no number format unless the document defines that id.
		addNumberFormat(tokenizer, 9, "0%");
		addNumberFormat(tokenizer, 10, "0.00%");
		addNumberFormat(tokenizer, 11, "0.00E+00");
		addNumberFormat(tokenizer, 12, "# ?/?");
		addNumberFormat(tokenizer, 13, "# ??/??");
		addNumberFormat(tokenizer, 14, "mm-dd-yy");
		addNumberFormat(tokenizer, 15, "d-mmm-yy");
		addNumberFormat(tokenizer, 16, "d-mmm");
		addNumberFormat(tokenizer, 17, "mmm-yy");
		addNumberFormat(tokenizer, 18, "h:mm AM/PM");
		addNumberFormat(tokenizer, 19, "h:mm:ss AM/PM");
		addNumberFormat(tokenizer, 20, "h:mm");
		addNumberFormat(tokenizer, 21, "h:mm:ss");
		addNumberFormat(tokenizer, 22, "m/d/yy h:mm");

		addNumberFormat(tokenizer, 37, "#,##0 ;(#,##0)");
		addNumberFormat(tokenizer, 38, "#,##0 ;[Red](#,##0)");
		addNumberFormat(tokenizer, 39, "#,##0.00;(#,##0.00)");
		addNumberFormat(tokenizer, 40, "#,##0.00;[Red](#,##0.00)");

		addNumberFormat(tokenizer, 45, "mm:ss");
		addNumberFormat(tokenizer, 46, "[h]:mm:ss");
		addNumberFormat(tokenizer, 47, "mmss.0");
		addNumberFormat(tokenizer, 48, "##0.0E+0");
		addNumberFormat(tokenizer, 49, "@");

		// Document formats are parsed after the built-ins, so a document entry with the same id
		// replaces the built-in one. A format that fails to parse is logged and skipped, leaving
		// any built-in entry for that id in place.
		for( NumFmt fmt : source.getHyperlinks()) {
			FormatParser parser = new FormatParser();
			try {
				tokenizer.tokenize(fmt.getFormatCode(), parser);
				numberFormats.put(fmt.getNumFmtId(), parser.parse());

			} catch (Exception pe) {
				LicenseValidator.logThrowable(new RuntimeException(pe));
			}
		}
	}

	private void addNumberFormat(FormatTokenizer tokenizer, int id, String format) {
		try {
			FormatParser parser = new FormatParser();
			tokenizer.tokenize(format, parser);
			// The cast to long matters: an int key would box to Integer and never equal the Long
			// ids used in loadCellFormats.
			numberFormats.put((long)id, parser.parse());
		} catch (Exception pe) {
			LicenseValidator.logThrowable(new RuntimeException(pe));
		}
	}

	private void loadBorders() {
		for( BorderSet set : source.getBorders()) {
			borders.add(new CellBorders(set, this));
		}
	}

	private void loadFills() {
		for( FillInfo info : source.getShapes()) {
			fills.add(new BackgroundColorResolver(info, this));
		}
	}
	
	private void loadCellFormats() {
		// Each record becomes one CellStyle appended in document order, so a style's index in
		// getCellStyle is its position in this loop.
		for( CellFormat format : source.getTables()) {
			CellStyle resolved = new CellStyle();
			
			// Map the font properties
			Long fontId = format.getFontId();
			// An id past the end of the loaded list is ignored; for example, fontId 7 with 5 fonts
			// leaves the style without font settings.
			if (null != fontId && fontId.intValue() < fonts.size()) {
				resolved.setFontSettings(fonts.get(fontId.intValue()));
			}
			
			// map the fill properties
			Long fillId = format.getFillId();
			if (null != fillId && fillId.intValue() < fills.size()) {
				// Only the fill's resolved color is kept, and only when it is non-null; the fill
				// object itself is not stored.
				Color fillPaint = fills.get(fillId.intValue()).getColor();
				if (null != fillPaint) {
					resolved.setColor(fillPaint);
				}
			}
			
			// map the border properties
			Long borderId = format.getBorderId();
			if (null != borderId && borderId.intValue() < borders.size()) {
				resolved.setFontSource(borders.get(borderId.intValue()));
			}
			
			// map the alignment properties
			String align = format.getHorizontalAlignment();
			// Only "center" and "right" set an alignment; any other value, including null, sets
			// none.
			if ("center".equals(align)) {
				resolved.setLineStyle(Alignment.CENTER);
			} else if ("right".equals(align)) {
				resolved.setLineStyle(Alignment.RIGHT);
			}
			
			// map the number format properties
			Long formatId = format.getNumFormatId();
			if (null != formatId) {
				// An id with no entry in numberFormats, including one whose parse failed, leaves
				// the number format unset.
				FormatSelector selector = numberFormats.get(formatId);
				if (null != selector) {
					resolved.setShading(selector);
				}
			}
			
			// Wrap and indent are copied only when the record carries them; the indent value is
			// passed to setSequence.
			Boolean enabled = format.isWrapText();
			if (null != enabled) {
				resolved.setEnabled(enabled.booleanValue());
			}
			
			Long styleId = format.getIndent();
			if (null != styleId) {
				resolved.setSequence(styleId.longValue());
			}
			
			// add the styles to the list
			cellFormats.add(resolved);
		}
	}

	private void loadFonts(Workbook context) throws OfficeException {
		for( TextRunStyle style : source.getTextStyles()) {
			fonts.add(new TextRunAttributes(style, this, context));
		}
	}

	@Override
	public CellStyleProvider getDefaultStyle() throws OfficeException {
		// Takes the first named style called exactly "Normal" and returns the cell style at its
		// format index, so getCellStyle handles an index out of range. Without such a style, the
		// built-in default is returned.
		Iterator it = source.getNotes().iterator();
		while (it.hasNext()) {
			NamedStyle style = (NamedStyle)it.next();
			if (style.getName().equals("Normal")) {
				return getCellStyle((int)style.getFormatIndex());
			}
		}
		
		return getNormalFormat();
	}

	@Override
	public CellStyleProvider getCellStyle(int id) throws OfficeException {
		// For example, id 5 with 3 loaded formats logs the problem and returns the built-in
		// default instead.
		if (id < cellFormats.size()) {
			return cellFormats.get(id);
		}
		
		LicenseValidator.logThrowable(new IllegalArgumentException("cell formatting record index is out of range: " + id));
		return getNormalFormat();
	}
	
	private CellStyleProvider getNormalFormat() throws OfficeException {
		// Created once and cached, so every caller that receives the default shares one instance.
		if (null == normalFormat) {
			normalFormat = createNormalFormat();
		}
		
		return normalFormat;
	}
	
	/**
	 * Default formatting is not necessarily defined in the style sheet
	 * so we fall back to some built in values.
	 */
	private CellStyleProvider createNormalFormat() throws OfficeException {
		CellStyle result = new CellStyle();
		// Only font settings are given: Calibri at size 11, neither bold nor italic, no underline.
		// All other style properties keep the CellStyle defaults.
		result.setFontSettings(new TextRunAttributes(new FontStyle() {
			@Override
			public String getFontName() {
				return "Calibri";
			}
			
			@Override
			public float getFontSize() {
				return (float)11;
			}
			
			@Override
			public Boolean isBold() {
				return Boolean.FALSE;
			}
			
			@Override
			public Boolean isItalic() {
				return Boolean.FALSE;
			}
			
			@Override
			public Color2 getUnderline() {
				return null;
			}

			@Override
			public UnderlineType getUnderlineType() {
				return null;
			}

		}, this, context));
		return result;
	}

	@Override
	public Color getBackgroundColor() {
		return null;
	}

	@Override
	public Color getBorderColor(int type) {
		// Maps numbers 0 to 11 onto theme slots in this order: light 1, dark 1, light 2, dark 2,
		// accents 1 to 6, hyperlink, followed hyperlink. Other numbers, a missing theme or a
		// missing scheme give null.
		if (null != theme) {
			ColorScheme scheme = theme.getColorScheme();
			if (null != scheme) {				
				ColorValue color = null;
				ColorSpec spec = null;
				switch (type) {
					case 0:
						spec = scheme.getLight1();
						break;
					case 1:
						spec = scheme.getDark1();
						break;
					case 2:
						spec = scheme.getLight2();
						break;
					case 3:
						spec = scheme.getDark2();
						break;
					case 4:
						spec = scheme.getAccent1();
						break;
					case 5:
						spec = scheme.getAccent2();
						break;
					case 6:
						spec = scheme.getAccent3();
						break;
					case 7:
						spec = scheme.getAccent4();
						break;
					case 8:
						spec = scheme.getAccent5();
						break;
					case 9:
						spec = scheme.getAccent6();
						break;
					case 10:
						spec = scheme.getHyperlink();
						break;
					case 11:
						spec = scheme.getFollowedHyperlink();
						break;
					default:
						break;
				}
				
				if (null != spec) {
					// An sRGB value takes priority; otherwise the system color's last color is
					// used. The result is opaque because no alpha is passed to the Color
					// constructor.
					ColorValue specValue = spec.getSrgbColor();
					if (null != specValue) {
						color = specValue;
					} else {
						SystemColor sysVal = spec.getSystemColor();
						if (null != sysVal) {
							color = sysVal.getLastColor();
						}
					}
				}
				
				if (null != color) {
					return new Color(color.getRed(), color.getGreen(), color.getBlue());
				}
			}
		}

		return null;
	}

	@Override
	public Color getFontColor(int colorIndex) {
		// Attempt to lookup color based on the indexed color table
		if (colorIndex >= 0 && colorIndex < palette.size()) {
			// Indices count from 0 over the palette as possibly replaced by document colors; for
			// example, index 2 returns the third entry.
			return palette.get(colorIndex);
		} else {
			// Indices 77, 78, 79, 81 and 32767 return null silently; every other out-of-range or
			// negative index also returns null but writes a debug message.
			if (colorIndex != 77 && colorIndex != 78 &&
				colorIndex != 79 && colorIndex != 81 &&
				colorIndex != 32767) {
				LicenseValidator.debugPrint("Color index value seems to be out of range: " + colorIndex + ". Returning null");
			}
		}

		return null;
	}
	
	@Override
	public Color resolveColor(SchemeColor colorVal) {
		// Maps scheme color names onto the same theme slots: bg1 and lt1 both read light 1, tx1
		// and dk1 read dark 1, bg2 and lt2 read light 2, and tx2 and dk2 read dark 2. A name the
		// switch does not handle leaves spec null, so the method returns null.
		if (null != theme && null != theme.getColorScheme()) {
			ColorSpec spec = null;
			ColorValue color = null;
			ColorScheme scheme = theme.getColorScheme();
			
			switch (colorVal) {
				case accent1:
					spec = scheme.getAccent1();
					break;
					
				case accent2:
					spec = scheme.getAccent2();
					break;
					
				case accent3:
					spec = scheme.getAccent3();
					break;
					
				case accent4:
					spec = scheme.getAccent4();
					break;
					
				case accent5:
					spec = scheme.getAccent5();
					break;	
					
				case accent6:
					spec = scheme.getAccent6();
					break;
					
				case bg1:
					spec = scheme.getLight1();
					break;
					
				case bg2:
					spec = scheme.getLight2();
					break;
					
				case dk1:
					spec = scheme.getDark1();
					break;
					
				case dk2:
					spec = scheme.getDark2();
					break;
					
				case folHlink:
					spec = scheme.getFollowedHyperlink();
					break;
					
				case hlink:
					spec = scheme.getHyperlink();
					break;
					
				case lt1:
					spec = scheme.getLight1();
					break;
					
				case lt2:
					spec = scheme.getLight2();
					break;
					
				case tx1:
					spec = scheme.getDark1();
					break;
					
				case tx2:
					spec = scheme.getDark2();
					break;
			}
			
			if (null != spec) {
				// The same sRGB-first, then system-color rule as getBorderColor; the result is
				// opaque.
				ColorValue specValue = spec.getSrgbColor();
				if (null != specValue) {
					color = specValue;
				} else {
					SystemColor sysVal = spec.getSystemColor();
					if (null != sysVal) {
						color = sysVal.getLastColor();
					}
				}
			}
			
			if (null != color) {
				return new Color(color.getRed(), color.getGreen(), color.getBlue());
			}
		}
		
		return null;
	}
	
	@Override
	public ColorResolver getColorResolver() {
		// The style table is also the color resolver, so style and color lookups share one palette
		// and theme.
		return this;
	}
}
