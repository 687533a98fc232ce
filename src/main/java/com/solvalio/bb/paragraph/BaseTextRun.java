/*
 * Turns a run's cascaded character properties into java.awt text attributes for layout and
 * drawing. A subclass supplies the owning paragraph and the styleSource properties.
 * buildAttributes then picks a font name from the run's text, resolves it through the document,
 * and reshapes the Font for size, horizontal scale and super- or subscript. It fills a fresh
 * attribute map with decoration, color, spacing, direction, baseline and justification entries.
 * The getters turn missing (null) properties into plain defaults, and getLines joins the run's
 * markers with bookmark entries added beforehand.
 */
package com.solvalio.bb.paragraph;

import com.solvalio.font2.FontDescriptor;
import com.solvalio.font2.InternalFontMapAttribute;
import com.solvalio.font2.TextUtils;
import com.solvalio.layout2.FontContext;
import com.solvalio.office.OfficeException;
import com.solvalio.bb.docx.ContentResolver;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.docx.HeaderFooterPart2;
import com.solvalio.bb.docx.WordDocument2;
import com.solvalio.bb.bookmarks.BookmarkName;
import com.solvalio.bb.b.formfield.FieldLabel;
import com.solvalio.bb.runstyles.CascadingRunProperties;
import com.solvalio.bb.runstyles.RunColorHolder;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.TextFrame;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.bb.text.node.Marker;
import com.solvalio.bb.text.node.TextNode;
import com.solvalio.bb.marker.TextMarker;
import com.solvalio.bb.measure.HalfPointMeasure;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.attributes.TextAttribute2;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for text runs: it holds the markers, the style source and the attribute map that
 * buildAttributes produces. Both context and styleSource must be set before buildAttributes or
 * most getters are called, because they are dereferenced without null checks.
 */
public abstract class BaseTextRun implements TextFrame {
    /**
     * Content markers of the run; getPlainText reads only the TextNode entries, and getLines
     * returns them unless the run is hidden.
     */
    protected List<Marker> runs = new ArrayList<>();
    /**
     * Written only by buildAttributes, which replaces the whole map. isVertical and getProperties
     * read it, so they see the state of the last build.
     */
    protected Map<AttributedCharacterIterator.Attribute, Object> attributes = new HashMap<>();
    /**
     * Owning paragraph: it supplies the document, the alignment and the fallback color.
     */
    protected Paragraph2 context;
    /**
     * Resolved run properties; nearly every getter reads from it, and no constructor here assigns
     * it.
     */
    protected CascadingRunProperties styleSource;
    /**
     * Bookmark entries that getLines puts before the run content, kept in insertion order with
     * duplicates.
     */
    private List<BookmarkName> leadingRuns = new ArrayList<BookmarkName>();
    /**
     * Bookmark entries that getLines puts after the run content, kept even when the content is
     * hidden.
     */
    private List<BookmarkName> trailingRuns = new ArrayList<BookmarkName>();

    protected BaseTextRun(Paragraph2 context) {
        this.context = context;
    }

    /**
     * Leaves context null, so buildAttributes and getDefaultColor fail until a subclass sets it.
     */
    protected BaseTextRun() {

    }

    /**
     * With no explicit font name, the font is chosen from the characters of textForFont.
     */
    protected void applyText(String textForFont) throws OfficeException {
        buildAttributes(textForFont, null);
    }

    /**
     * Reads the font frame that buildAttributes stored. Before the first build, or when the
     * descriptor is missing, the answer is false. It is true only when the descriptor's flags
     * equal 2 exactly.
     */
    protected boolean isVertical() {
        FontContext frame = (FontContext) attributes.get(InternalFontMapAttribute.INTERNAL_FONT_MAP);
        if (frame != null) {
            FontDescriptor descriptor = frame.getFontFile();
            if (descriptor != null) {
                if (descriptor.flags == 2) {
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    /**
     * Builds the text attribute map of this run, using the font chosen for the given text unless a font name is
     * given.
     *
     * @throws OfficeException
     */
    public void buildAttributes(String textForFont, String fontName) throws OfficeException {

        // A new map each time, so attributes from an earlier build, such as underline, do not
        // carry over when a property is switched off.
        attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();

        ContentResolver resolver = context.getDocument().getDataSourcePart();
        FontDescriptor fontFile;
        String fontFileName;
        if (fontName != null) {
            fontFileName = fontName;
        } else {
            fontFileName = pickFontName(textForFont);
        }

        // The resolved descriptor is modified in place below, so the font request reflects this
        // run's size, script position, scale and weight.
        fontFile = resolver.resolveResource(fontFileName);
        fontFile.sizeRatio = getFontSize().getPointsFloat();
        fontFile.subscript = isSubscript();
        fontFile.superscript = isSuperscript();
        // A null text scale keeps the descriptor's existing priority.
        if (styleSource.getTextScale() != null) {
            fontFile.priority = styleSource.getTextScale();
        }

        // Bold is assigned both ways, so a descriptor is never left bold by accident. Italic, in
        // contrast, is only ever set to true, and an italic flag already on the descriptor stays
        // as it was.
        Boolean v = styleSource.isBold();
        fontFile.bold = v != null && v;
        v = styleSource.isItalic();
        if (v != null && v) {
            fontFile.italic = true;
        }

        // Header and footer parts take their font frame from their owning document part. Any other
        // document type fails the assertion when assertions are enabled; otherwise parent stays
        // null and getFrame throws a NullPointerException.
        WordDocument2 parent = null;
        DocumentContext document = context.getDocument();
        if (document instanceof WordDocument2) {
            parent = (WordDocument2) document;
        } else if (document instanceof HeaderFooterPart2) {
            parent = ((HeaderFooterPart2) document).getDocumentPart();
        } else {
            assert (false);
        }

        // The frame returns a base Font for the descriptor, and its size may differ from the
        // requested one.
        FontContext frame = parent.getFrame().getFont(fontFile);
        Font fnt = frame.getFont();
        // Resizes only on a mismatch. For example, a frame font of 12 with a requested 10.5 points
        // is derived at 10.5.
        if (fnt.getSize2D() != fontFile.sizeRatio) {
            fnt = fnt.deriveFont(fontFile.sizeRatio);
        }
        // Priority 100 and 0 both mean no horizontal scaling. A priority of 80 narrows glyphs to
        // 0.8 of their width and keeps their height, through a scale of (0.8, 1.0).
        if ((fontFile.priority != 100) && (fontFile.priority != 0)) {
            AffineTransform af = AffineTransform
                    .getScaleInstance(Float.valueOf((float) fontFile.priority / 100), 1.0);
            fnt = fnt.deriveFont(af);
        }

        // The superscript flag is checked first, so the subscript-flag transform is skipped whenever
        // both are set. Both shrink glyphs to two thirds. At size 12 the glyphs become 8, and this
        // branch moves them up by 12/3 = 4.
        if (fontFile.superscript) {
            fnt = fnt.deriveFont(new AffineTransform((1 / 1.5d), 0, 0, (1 / 1.5d), 0, (-1 / 3d) * fontFile.sizeRatio));
        } else if (fontFile.subscript) {
            // Positive y moves down in Java2D, so at size 12 a subscript glyph drops by 12/9 ≈
            // 1.33 while it shrinks to 8.
            fnt = fnt.deriveFont(new AffineTransform((1 / 1.5d), 0, 0, (1 / 1.5d), 0, (1 / 9d) * fontFile.sizeRatio));
        }

        attributes.put(TextAttribute.FONT, fnt);
        // Stored next to the Font so that isVertical, and readers of the properties map, can reach
        // the resolved frame and its descriptor.
        attributes.put(InternalFontMapAttribute.INTERNAL_FONT_MAP, frame);
        // The underline setting drives the underline attribute, and null counts as off.
        Boolean u = isUnderlined();
        if (u) {
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        }

        // The strike setting drives the strikethrough attribute.
        if (isStrikeThrough()) {
            attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }

        // When isOutlined is true, the foreground color is used as a 0.75 outline instead of
        // the fill. FOREGROUND is then not set at all.
        if (isOutlined()) {
            attributes.put(TextAttribute2.OUTLINE_COLOR, getForegroundColor());
            attributes.put(TextAttribute2.OUTLINE_WIDTH, new Float(0.75f));
        } else {
            // getForegroundColor never returns null: it falls back to black or to a contrasting
            // color. A FOREGROUND entry is therefore always a real color.
            attributes.put(TextAttribute.FOREGROUND, getForegroundColor());
        }

        // The highlight color takes precedence. The shading color is used as background only when no
        // highlight is set.
        Color c = getBackgroundColor();
        if (c != null) {
            attributes.put(TextAttribute.BACKGROUND, c);
        } else if (styleSource.getRunShadingColor() != null) {
            attributes.put(TextAttribute.BACKGROUND, styleSource.getRunShadingColor());
        }

        // getLetterSpacing maps a missing value to 0, and 0 adds no SPACING entry. So "no spacing"
        // and "zero spacing" give the same map.
        float ls = getLetterSpacing();
        if (ls != 0) {
            attributes.put(TextAttribute2.SPACING, ls);
        }

        // The right-to-left setting selects right-to-left run direction.
        if (isRightToLeft()) {
            attributes.put(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
        }

        // Zero and null offsets add no entry. getVerticalOffset reports the same position value,
        // returning 0 for null.
        Integer baselineOffset = styleSource.getPosition();
        if (baselineOffset != null && (baselineOffset != 0)) {
            attributes.put(TextAttribute2.BASELINE_OFFSET, baselineOffset);
        }

        // Full justification is added only when the settings index is at least 15 and the
        // paragraph alignment is BOTH. A null index skips it.
        Integer phase = context.getDocument().getDocumentSettings().getIndex();
        if (phase != null && (phase >= 15)) {
            if (context.getAlign() == Alignment.BOTH) {
                attributes.put(TextAttribute.JUSTIFICATION, TextAttribute.JUSTIFICATION_FULL);
            }
        }
    }

    /**
     * Null means not outlined; the deprecated accessor is the source of the flag.
     */
    private boolean isOutlined() {
        @SuppressWarnings("deprecation")
        Boolean outline = styleSource.isOutline();
        if (outline == null) {
            return false;
        } else {
            return outline;
        }
    }

    /**
     * Returns one of four font-name slots. A right-to-left or complex-script run uses the
     * complex-script name. Otherwise the text is classified per UTF-16 char, with the priority
     * complex script > East Asian > other non-ASCII > ASCII. For example, "abc" uses the default
     * (ASCII) name, "café" the Latin name because é is in no listed block, "abc中" the East Asian
     * name, and "中ا" the complex-script name.
     */
    protected String pickFontName(String content) {

        // Right-to-left or complex-script settings force the complex-script font name before any character is
        // looked at.
        if (isRightToLeft() || isComplexScript()) {
            return getComplexScriptFontName();
        }

        boolean asciiText = false;
        boolean nonAsciiText = false;
        boolean asianText = false;
        boolean complexScriptText = false;

        // Chars below 32, such as tabs and line breaks, fall through both branches and do not
        // affect the choice.
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            if (ch >= 32 && ch <= 127) {
                asciiText = true;
            } else if (ch > 127) {
                // Script of this character only.
                boolean asianChar = false;
                boolean complexScriptChar = false;
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO) {
                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HANGUL_JAMO) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HANGUL_SYLLABLES) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_COMPATIBILITY) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.KATAKANA) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HIRAGANA) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {

                    asianChar = true;
                }

                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.SMALL_FORM_VARIANTS) {

                    asianChar = true;
                }
                // All three surrogate blocks count as Asian. As a result, any character outside
                // the Basic Multilingual Plane, including emoji, marks the text as East Asian.
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.LOW_SURROGATES) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HIGH_SURROGATES) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.YI_RADICALS) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.YI_SYLLABLES) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.KANGXI_RADICALS) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.BOPOMOFO) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.BOPOMOFO_EXTENDED) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.KANBUN) {

                    asianChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.LOW_SURROGATES) {

                    asianChar = true;
                }

                // Complex script.
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.ARABIC) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.BENGALI) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.DEVANAGARI) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.GUJARATI) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.GURMUKHI) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.HEBREW) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.KANNADA) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.KHMER) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.KHMER_SYMBOLS) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.LAO) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.MALAYALAM) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.MONGOLIAN) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.ORIYA) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.SINHALA) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.SYRIAC) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.TAMIL) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.TELUGU) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.THAI) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.THAANA) {

                    complexScriptChar = true;
                }
                if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.TIBETAN) {

                    complexScriptChar = true;
                }

                // Each char adds to exactly one bucket: Latin/other when it matched no listed
                // block, otherwise the script(s) it matched.
                if (!asianChar && !complexScriptChar) {
                    nonAsciiText = true;
                } else {
                    if (complexScriptChar) {
                        complexScriptText = true;
                    }

                    if (asianChar) {
                        asianText = true;
                    }
                }
            }
        }

        String name = null;

        if (complexScriptText) {
            name = getComplexScriptFontName();
        } else if (asianText) {
            name = getEastAsianFontName();
        } else if (nonAsciiText) {
            name = getLatinFontName();
        } else if (asciiText) {
            name = getDefaultFontName();
        }

        // The getters used above always return a name, falling back to Arial. This fallback is
        // therefore reached only for empty text or text with no counted chars: for example,
        // pickFontName("") gives the default name.
        if (name == null) {
            name = getDefaultFontName();
        }

        return name;
    }

    /**
     * Concatenates the content of the TextNode markers in order and skips all other markers. An
     * empty run gives "".
     */
    protected String getPlainText() {
        StringBuffer buffer = new StringBuffer();
        for (Marker marker : runs) {
            if (marker instanceof TextNode) {
                TextNode n2 = (TextNode) marker;
                buffer.append(n2.getContent());
            }
        }
        return buffer.toString();
    }

    /**
     * Null in the style counts as left-to-right. pickFontName and buildAttributes both rely on
     * this being non-null.
     */
    @Override
    public boolean isRightToLeft() {
        Boolean rtl = styleSource.isRightToLeft();
        if (rtl == null) {
            return false;
        } else {
            return rtl;
        }
    }

    public boolean isComplexScript() {
        Boolean complexScript = styleSource.isComplexScript();
        if (complexScript == null) {
            return false;
        } else {
            return complexScript;
        }
    }

    /**
     * A missing spacing value becomes 0, which buildAttributes treats as "no SPACING attribute".
     */
    private float getLetterSpacing() {
        Float letterSpacing = styleSource.getCharacterSpacing();
        if (letterSpacing == null) {
            return 0f;
        } else {
            return letterSpacing;
        }
    }

    @Override
    public boolean isStrikeThrough() {
        Boolean strike = styleSource.isStrike();
        if (strike == null) {
            return false;
        } else {
            return strike;
        }
    }

    /**
     * Only the highlight color. The shading fallback for BACKGROUND is applied in buildAttributes,
     * not here.
     */
    private Color getBackgroundColor() {
        return styleSource.getHighlightColor();
    }

    /**
     * Bit 1 is set for bold, bit 2 for italic.
     *
     * @return
     */
    public int getFontStyleFlags() {
        // Uses the java.awt.Font constants BOLD (1) and ITALIC (2). Bold and italic together give
        // 3, and null or false values give 0 (PLAIN).
        int v = 0;
        Boolean isBold = styleSource.isBold();
        if (isBold != null && (isBold == true)) {
            v = v | java.awt.Font.BOLD;
        }

        Boolean isItalic = styleSource.isItalic();
        if (isItalic != null && (isItalic == true)) {
            v = v | java.awt.Font.ITALIC;
        }

        return v;
    }

    @Override
    public List<Marker> getLines() {
        // A new list on every call, so callers can change it without touching the run's own lists.
        List markers = new ArrayList<Marker>();
        markers.addAll(leadingRuns);
        // When isHiddenText is true, only the leading and trailing entries are returned.
        if (!isHiddenContent()) {
            markers.addAll(runs);
        }
        markers.addAll(trailingRuns);
        return markers;
    }

    /**
     * Whether the run's own content is left out of the lines.
     *
     * @return
     */
    private boolean isHiddenContent() {
        Boolean v = styleSource.isHiddenText();
        return v != null && v;
    }

    @Override
    public Map<AttributedCharacterIterator.Attribute, Object> getProperties() throws OfficeException {
        // The field starts as an empty map and buildAttributes never sets it to null. This path
        // runs only if a subclass clears it, and then applyText("") builds with the default font
        // name, or the complex-script name for right-to-left runs.
        if (attributes == null) {
            applyText("");
        }
        return attributes;

    }

    @Override
    public TextMarker getFont() {
        return null;
    }

    @Override
    public int getVerticalOffset() {
        // Raw position from the style, or 0 when unset. This is the same value buildAttributes
        // stores as BASELINE_OFFSET when it is non-zero.
        Integer bl = styleSource.getPosition();
        if (bl != null) {
            return bl;
        }
        return 0;
    }

    @Override
    public InlineNode getRunBorder() {
        InlineNode border = styleSource.getRunBorder();
        // A missing border maps to InlineNode.EMPTY_NODE, so this never returns null.
        if (border == null) {
            return InlineNode.EMPTY_NODE;
        }
        return border;
    }

    @Override
    public void setColorModel(TextFrame frame) {

    }

    @Override
    public TextNode getBounds() {
        return null;
    }

    @Override
    public void setMarker(TextMarker marker) {

    }

    @Override
    public void setLabel(FieldLabel label) {

    }

    @Override
    public boolean isSmallCaps() {
        // Null is treated as false, as in the other boolean getters, so callers never unbox null.
        Boolean smallCaps = styleSource.isSmallCaps();
        if (smallCaps != null) {
            return smallCaps;
        }
        return false;
    }

    @Override
    public boolean isFieldContent() {
        return false;
    }

    @Override
    public boolean isAllCaps() {
        Boolean allCaps = styleSource.isAllCaps();
        if (allCaps != null) {
            return allCaps;
        }
        return false;
    }

    /**
     * Declared as Boolean but never null: a missing style value becomes false. The unboxing in
     * buildAttributes relies on that.
     */
    public Boolean isUnderlined() {
        Boolean underlined = styleSource.isUnderlined();
        return underlined == null ? false : underlined;
    }

    @Override
    public boolean isSuperscript() {
        // buildAttributes copies this into the descriptor, where superscript takes precedence over
        // subscript.
        Boolean superscript = styleSource.isSuperscript();
        if (superscript != null) {
            return superscript;
        }
        return false;
    }

    @Override
    public Measure getFontSize() {
        // The style's font size is used when present. Otherwise a HalfPointMeasure of 20 sets
        // the size.
        if (styleSource.getFontSize() != null) {
            // The size's getPointsFloat value becomes the descriptor's sizeRatio and the derived
            // Font size in buildAttributes.
            return styleSource.getFontSize();
        }
        return new HalfPointMeasure(20);
    }

    /**
     * ASCII slot of the style, with Arial when unset. pickFontName uses it for plain ASCII text
     * and as the last fallback.
     */
    protected String getDefaultFontName() {
        String fontName = styleSource.getAsciiFontName();
        if (fontName == null) {
            fontName = "Arial";
        }
        return fontName;
    }

    @Override
    public void layout() throws OfficeException {

    }

    @Override
    public boolean isSubscript() {
        // Ignored by the font transform whenever isSuperscript is also true.
        Boolean subscript = styleSource.isSubscript();
        if (subscript != null) {
            return subscript;
        }
        return false;
    }

    /**
     * Used by pickFontName for non-ASCII text that matched neither the Asian nor the
     * complex-script blocks, such as accented Latin letters.
     */
    public String getLatinFontName() {
        String name = styleSource.getHAnsiFontName();
        if (name == null) {
            name = "Arial";
        }
        return name;
    }

    /**
     * Also chosen before any character check when the run is right-to-left or marked complex
     * script.
     */
    public String getComplexScriptFontName() {
        String name = styleSource.getComplexFontName();
        if (name == null) {
            name = "Arial";
        }
        return name;
    }

    /**
     * Chosen for CJK, kana, Hangul, Yi, Bopomofo and surrogate chars, unless complex-script chars
     * are also present.
     */
    public String getEastAsianFontName() {
        String name = styleSource.getEastAsiaFontName();
        if (name == null) {
            name = "Arial";
        }
        return name;
    }

    /**
     * Passed through unchanged; pickFontName does not consult the hint.
     */
    public RunProperties.FontHint getFontHint() {
        return styleSource.getFontHint();
    }

    @SuppressWarnings("deprecation")
    protected Color getDefaultColor() throws OfficeException {
        // The shading color is preferred, and the paragraph color is the fallback. The result may
        // still be null.
        Color c = styleSource.getRunShadingColor();
        if (c == null) {
            c = context.getColor();
        }
        return c;
    }

    public Color getForegroundColor() throws OfficeException {
        Color c = null;
        RunColorHolder baseColor = styleSource.getColorInfo();
        // The explicit run color is used only when a holder exists, isEnabled() is false and it
        // carries a color. Every other case derives the text color from the background instead.
        if (baseColor == null || baseColor.isEnabled() || baseColor.getColor() == null) {
            c = getDefaultColor();
            // With no shading and no paragraph color the text is black; otherwise the text gets
            // TextUtils' contrasting color for that background.
            if (c == null) {
                c = Color.black;
            } else {
                c = TextUtils.contrastingTextColor(c);
            }
        } else {
            c = baseColor.getColor();
        }
        return c;
    }

    /**
     * Appends in order and keeps duplicates. These entries appear in getLines even for hidden
     * runs.
     */
    public void addTrailingRuns(List<BookmarkName> bookmarks) {
        trailingRuns.addAll(bookmarks);

    }

    /**
     * Appends in order; getLines places these before the run's content and before any trailing
     * entries.
     */
    public void addLeadingRuns(List<BookmarkName> bookmarks) {
        leadingRuns.addAll(bookmarks);

    }
}
