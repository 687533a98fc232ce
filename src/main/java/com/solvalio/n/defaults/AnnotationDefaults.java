/*
 * Holds the application-wide defaults for every annotation tool, and converts them to and from a
 * nested attribute string. loadDefaults parses the string with Attributes2 and first reads the
 * top-level flags. It then visits one child element per tool and pushes each entry into that
 * tool's static defaults holder. saveDefaults walks the same holders in the same order and builds
 * the matching tree. The helpers putColor/getColor and putBorderStyle/getBorderStroke fix how
 * colors and strokes are encoded, so both directions stay in step. All state lives in static
 * fields, here and in the holders, so a load changes what every later caller sees and what the
 * next save writes.
 */
package com.solvalio.n.defaults;

import com.solvalio.editing.ColorPalette;
import com.solvalio.annotation.ui.DefaultAnnotationStyle;
import com.solvalio.annotation.ui.DefaultStrokeStyle;
import com.solvalio.annotation.ui.DimensionDefaults;
import com.solvalio.annotation.ui.DrawingDefaults;
import com.solvalio.annotation.ui.DrawingDefaults2;
import com.solvalio.annotation.ui.FreeTextStyle;
import com.solvalio.annotation.ui.LineArrowStyle;
import com.solvalio.annotation.ui.PencilStyle;
import com.solvalio.annotation.ui.PolygonStyle;
import com.solvalio.annotation.ui.TransparencyStyle;
import com.solvalio.annotation.ui.TypewriterStyle;
import com.solvalio.xml.AttributeException;
import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.render.RenderSettings;
import com.solvalio.pdf.io.ExtendedStroke;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.Vector;

/**
 * Has no instance members. The flags, the author and the holders it writes are all static, so
 * loadDefaults and saveDefaults act on one shared set of defaults for everything that uses these
 * classes.
 */
public class AnnotationDefaults {
	/**
	 * Name given to the root Attributes2 built by saveDefaults. loadDefaults reads entries from
	 * whatever root it parses and does not check this name.
	 */
	public final static String toolDefaultsName = "ToolDefaults";

	/**
	 * Top-level boolean entries, stored directly on the root next to Author and AuthorEdit, each
	 * mapped to one static flag below and written back as "true" or "false".
	 */
	private static final String flattenEnabledKey = "FlattenEnabled";
	private static final String deleteEnabledKey = "DeleteEnabled";
	private static final String miniToolbarEnabledKey = "MiniToolbarEnabled";
	private static final String reviewEnabledKey = "ReviewEnabled";
	private static final String drawOverlappingEnabledKey = "DrawOverlappingAnnotationsEnabled";
	private static final String ctrlDragCopyEnabledKey = "CtrlDragCopyAnnotationsEnabled";
	/**
	 * CustomColors is a child of the root. It holds one UserColor child per recent palette color,
	 * and each of those carries a single ColorValue entry with the packed RGB int.
	 */
	private static final String customColorsKey = "CustomColors";
	private static final String userColorKey = "UserColor";
	private static final String colorValueKey = "ColorValue";

	/**
	 * Names of the per-tool child elements. The blocks in loadDefaults and saveDefaults decide
	 * which holder each child feeds, for example Circle to CaretDefaults and Square to
	 * EllipseDefaults, and both methods must keep the same pairing.
	 */
	private static final String fileAttachKey = "FileAttach";
	private static final String soundKey = "Sound";
	private static final String textHighlightKey = "TextHighlight";
	private static final String textUnderlineKey = "TextUnderline";
	private static final String textSquigglyKey = "TextSquiggly";
	private static final String textCrossKey = "TextCross";
	private static final String textReplacementKey = "TextReplacement";
	private static final String textInsertKey = "TextInser";
	private static final String linkKey = "Link";
	private static final String circleKey = "Circle";
	private static final String squareKey = "Square";
	private static final String areaHighlightKey = "AreaHighlight";
	private static final String cloudKey = "Cloud";
	private static final String polygonKey = "Polygon";
	private static final String polygonDimensionKey = "PolygonDimension";
	private static final String polylineKey = "Polyline";
	private static final String polylineDimensionKey = "PolylineDimension";
	private static final String pencilKey = "Pencil";
	private static final String lineKey = "Line";
	private static final String lineArrowKey = "LineArrow";
	private static final String lineDimensionKey = "LineDimension";
	private static final String dimensionToolKey = "DimensionTool";
	private static final String rubberStampKey = "RubberStamp";
	private static final String freeTextKey = "FreeText";
	private static final String calloutKey = "Callout";
	private static final String typewriterKey = "Typewriter";
	private static final String textKey = "Text";
	private static final String redactionKey = "Redaction";
	private static final String bookmarkKey = "Bookmark";
	/**
	 * The Content* children are read and written only while
	 * PlatformUtils.isContentEditingEnabled() returns true, in both loadDefaults and saveDefaults.
	 */
	private static final String contentCircleKey = "ContentCircle";
	private static final String contentSquareKey = "ContentSquare";
	private static final String contentCloudKey = "ContentCloud";
	private static final String contentPolygonKey = "ContentPolygon";
	private static final String contentPolylineKey = "ContentPolyline";
	private static final String contentPencilKey = "ContentPencil";
	private static final String contentLineKey = "ContentLine";
	private static final String contentLineArrowKey = "ContentLineArrow";
	private static final String contentRubberStampKey = "ContentRubberStamp";
	private static final String contentTypewriterKey = "ContentTypewriter";
	private static final String contentFreeTextKey = "ContentFreeText";

	/**
	 * Entry keys inside a tool child. One key is reused by many children, and the setter it feeds
	 * depends on the child, so the meaning of a key is fixed only by the loadDefaults block that
	 * reads it.
	 */
	private static final String authorKey = "Author";
	private static final String authorEditKey = "AuthorEdit";
	private static final String compressionKey = "Compression";
	private static final String qualityKey = "Quality";
	private static final String showPropDialogKey = "ShowPropDialog";
	/**
	 * For FileAttach this entry goes to OpacityDefaults.setOpacity, while for TextHighlight the
	 * same key goes to MarkupDefaults.setBorderWidth. saveDefaults writes each back from the
	 * matching getter under the same key.
	 */
	private static final String transparencyKey = "Transparency";
	private static final String borderWidthKey = "BorderWidth";
	private static final String colorKey = "Color";
	private static final String borderColorKey = "BorderColor";
	private static final String fillColorKey = "FillColor";
	private static final String lineStartStyleKey = "LineStartStyle";
	private static final String lineEndStyleKey = "LineEndStyle";
	/**
	 * The nine Scale* keys carry strings, not numbers. loadDefaults copies them into UnitsDefaults
	 * with getString, and saveDefaults writes them with putIfNotEmpty, so an empty value is left
	 * out of the output.
	 */
	private static final String scalePageValueKey = "ScalePageValue";
	private static final String scalePageUnitsKey = "ScalePageUnits";
	private static final String scaleDisplayValueKey = "ScaleDisplayValue";
	private static final String scaleDisplayUnitsKey = "ScaleDisplayUnits";
	private static final String scalePrecisionKey = "ScalePrecision";
	private static final String scalePageValueYKey = "ScalePageValueY";
	private static final String scalePageUnitsYKey = "ScalePageUnitsY";
	private static final String scaleDisplayValueYKey = "ScaleDisplayValueY";
	private static final String scaleDisplayUnitsYKey = "ScaleDisplayUnitsY";
	private static final String separateVerticalScaleKey = "SeparateVerticalScale";
	private static final String snapToContentKey = "SnapToConent";
	private static final String showDimensionDialogKey = "ShowDimensionDialog";
	private static final String shiftPressedKey = "ShiftPressed";
	private static final String showCalibrateMsgKey = "ShowCalibrateMsg";
	private static final String fontNameKey = "FontName";
	private static final String fontSizeKey = "FontSize";
	private static final String fontUnderlineKey = "FontUnderline";
	private static final String fontStrikethroughKey = "FontStrikethrough";
	private static final String textAlignXKey = "TextAlignX";
	private static final String textAlignYKey = "TextAlignY";
	private static final String initiallyOpenKey = "InitiallyOpen";
	private static final String stickyToolKey = "StickyTool";
	private static final String timerDelayKey = "TimerDelay";
	private static final String enableCurveFitKey = "EnableCurveFit";
	private static final String sizeKey = "Size";

	/**
	 * Boolean entry shared by the five text markup children, each mapping it to a different
	 * MarkupDefaults flag.
	 */
	private static final String markUpTextContentKey = "MarkUpTextContent";
	private static final String overlayFillColorKey = "OverlayFillColor";

	/**
	 * BookmarkStyle is a bit mask: bit value 1 drives FlagDefaults visible and bit value 2 drives
	 * printable.
	 */
	private static final String bookmarkColorKey = "BookmarkColor";
	private static final String bookmarkStyleKey = "BookmarkStyle";

	/**
	 * Holds what putBorderStyle writes: a comma-separated dash list, the boolean true for a cloudy
	 * stroke, or a radius number. The Link child reuses it for a single style character instead.
	 */
	private static final String borderStyleKey = "BorderStyle";

	/**
	 * Read into PolygonDefaults.setRotation with the current rotation as default, and written from
	 * getRotation.
	 */
	private static final String unitsStringTypeKey = "UnitsStringType";
	private static final String displayMeasurementKey = "DisplayMeasurement";

	/**
	 * Overlay* entries belong to the Redaction child only and feed the label, font, size, color,
	 * alignment and repeat flag of TextDefaults.
	 */
	private static final String overlayTextKey = "OverlayText";
	private static final String overlayFontKey = "OverlayFont";
	private static final String overlaySizeKey = "OverlaySize";
	private static final String overlayColorKey = "OverlayColor";
	private static final String overlayAlignmentKey = "OverlayAlignment";
	private static final String overlayRepeatKey = "OverlayRepeat";

	/**
	 * Icon name of the Text child, read with the current NoteDefaults2 icon name as its default.
	 */
	private static final String iconNameKey = "IconName";

	/**
	 * Set at class load by the static block from PlatformUtils.getUserName(), then replaced by
	 * setAuthor or by loadDefaults.
	 */
	private static String author;
	/**
	 * These initial values apply until loadDefaults runs. extraEnabled changes only through
	 * setExtraEnabled; loadDefaults and saveDefaults do not read or write it.
	 */
	private static boolean authorEdit = true;
	private static boolean flattenEnabled = true;
	private static boolean deleteEnabled = true;
	private static boolean extraEnabled = true;
	private static boolean reviewEnabled = true;
	private static boolean miniToolbarEnabled = false;
	private static boolean drawOverlappingEnabled = true;
	private static boolean ctrlDragCopyEnabled = true;

	static {
		// Runs once when the class is initialised, so getAuthor returns the platform user name
		// even if loadDefaults is never called.
		author = PlatformUtils.getUserName();
	}

	/**
	 * The literal tokens handed to every getBoolean call as the true and false spellings. These
	 * constants are not compile-time constants, so they are initialised after the static block
	 * above in textual order, and that block must not use them.
	 */
	private static final String trueString = Boolean.toString(true);

	private static final String falseString = Boolean.toString(false);

	public static String getAuthor() {
		return author;
	}

	/**
	 * Accepts null or an empty string. saveDefaults writes the author through putIfNotEmpty, so
	 * such a value is left out, and the next loadDefaults then restores
	 * PlatformUtils.getUserName().
	 */
	public static void setAuthor(String author2) {
		author = author2;
	}

	/**
	 * Stored and persisted under the AuthorEdit entry. loadDefaults defaults it to true when the
	 * entry is missing.
	 */
	public static void setAuthorEdit(boolean authorEdit2) {
		authorEdit = authorEdit2;
	}

	public static boolean isAuthorEdit() {
		return authorEdit;
	}

	/**
	 * Applies a saved defaults string to the shared static state. A tool child that is absent
	 * leaves its holder untouched. Inside a present child, most missing entries fall back to the
	 * holder's current value, but some use fixed literals: colors such as Color.red, arrow names
	 * "None" or "ClosedArrow", the font "Helvetica" or "Courier", and size 12. A child that lacks
	 * such an entry therefore resets that field.
	 */
	public static void loadDefaults(String string) {
		Attributes2 attrs = new Attributes2();
		attrs.parse(string);

		// Missing Author falls back to the platform user name, not to the current author value.
		setAuthor(attrs.getString(authorKey, PlatformUtils.getUserName()));
		// These five flags default to fixed literals when their entry is missing: true, true,
		// true, true and false. A missing entry therefore resets a flag changed earlier by its
		// setter.
		setAuthorEdit(attrs.getBoolean(authorEditKey, trueString, falseString, true));
		setFlattenEnabled(attrs.getBoolean(flattenEnabledKey, trueString, falseString, true));
		setDeleteEnabled(attrs.getBoolean(deleteEnabledKey, trueString, falseString, true));
		setReviewEnabled(attrs.getBoolean(reviewEnabledKey, trueString, falseString, true));
		setMiniToolbarEnabled(attrs.getBoolean(miniToolbarEnabledKey, trueString, falseString, false));
		// Unlike the flags above, these two default to their own current value, so a missing entry
		// keeps whatever was set before loadDefaults ran.
		setDrawOverlappingEnabled(
				attrs.getBoolean(drawOverlappingEnabledKey, trueString, falseString, drawOverlappingEnabled));
		setCtrlDragCopyEnabled(attrs.getBoolean(ctrlDragCopyEnabledKey, trueString, falseString, ctrlDragCopyEnabled));

		// Pattern used by most tool blocks: ShowPropDialog may hold an int mode or an older
		// "true"/"false" form. getInt is tried first, and when it throws AttributeException the
		// same entry is read as a boolean through the legacy setter, defaulting to false here.
		// AttributeException must be unchecked, since loadDefaults declares no throws clause.
		Attributes2 childAttr = attrs.getChild(fileAttachKey);
		if (childAttr != null) {
			try {
				OpacityDefaults.setStyle(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				OpacityDefaults.setLegacyEnabled(
						childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			// Transparency defaults to the current opacity, so a child without it keeps the
			// previous value.
			OpacityDefaults.setOpacity(childAttr.getInt(transparencyKey, OpacityDefaults.getOpacity()));
		}

		childAttr = attrs.getChild(soundKey);
		if (childAttr != null) {
			try {
				HighlightDefaults3.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				HighlightDefaults3.setLegacyMode(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			// new Color(int) builds an opaque color and ignores the alpha byte of the stored RGB
			// int. A missing Color entry resets to yellow rather than keeping the current color.
			HighlightDefaults3.setColor(new Color(childAttr.getInt(colorKey, Color.yellow.getRGB())));

			HighlightDefaults3.setOpacityLevel(childAttr.getInt(transparencyKey, HighlightDefaults3.getOpacityLevel()));
		}

		// Five children (TextHighlight, TextUnderline, TextCross, TextReplacement and
		// TextSquiggly) all write into MarkupDefaults. Each touches its own disjoint group of five
		// fields, so their relative order does not change the result.
		childAttr = attrs.getChild(textHighlightKey);
		if (childAttr != null) {
			try {
				MarkupDefaults.setOpacityMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				MarkupDefaults.setOpacityModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			MarkupDefaults.setHighlightColor(new Color(childAttr.getInt(colorKey, Color.yellow.getRGB())));
			// Transparency feeds setBorderWidth here, and saveDefaults writes getBorderWidth under
			// the same key, so a value of 3 saved from this holder loads back as 3.
			MarkupDefaults.setBorderWidth(childAttr.getInt(transparencyKey, MarkupDefaults.getBorderWidth()));
			MarkupDefaults.setHidden(childAttr.getBoolean(markUpTextContentKey, trueString, falseString,
					MarkupDefaults.isHidden()));
			MarkupDefaults.setSelectable(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, MarkupDefaults.isSelectable()));
		}

		// Owns the rotation mode, border color, font size, printable and movable fields of
		// MarkupDefaults. The color defaults to blue when missing.
		childAttr = attrs.getChild(textUnderlineKey);
		if (childAttr != null) {
			try {
				MarkupDefaults.setRotationMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				MarkupDefaults
						.setRotationModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			MarkupDefaults.setBorderColor(new Color(childAttr.getInt(colorKey, Color.blue.getRGB())));
			// The Transparency entry of this child carries MarkupDefaults' font size, as
			// saveDefaults writes it.
			MarkupDefaults.setFontSize(childAttr.getInt(transparencyKey, MarkupDefaults.getFontSize()));
			MarkupDefaults.setPrintable(childAttr.getBoolean(markUpTextContentKey, trueString, falseString,
					MarkupDefaults.isPrintable()));
			MarkupDefaults.setMovable(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, MarkupDefaults.isMovable()));
		}

		// Owns the scale mode, stroke color, font style, visible and deletable fields of
		// MarkupDefaults. The color defaults to red.
		childAttr = attrs.getChild(textCrossKey);
		if (childAttr != null) {
			try {
				MarkupDefaults.setScaleMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				MarkupDefaults.setScaleModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			MarkupDefaults.setStrokeColor(new Color(childAttr.getInt(colorKey, Color.red.getRGB())));
			MarkupDefaults.setFontStyle(childAttr.getInt(transparencyKey, MarkupDefaults.getFontStyle()));
			MarkupDefaults.setVisible(
					childAttr.getBoolean(markUpTextContentKey, trueString, falseString, MarkupDefaults.isVisible()));
			MarkupDefaults.setDeletable(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, MarkupDefaults.isDeletable()));
		}

		// Owns the size mode, icon color, rotation, editable and dashed fields of MarkupDefaults.
		// Transparency carries the rotation.
		childAttr = attrs.getChild(textReplacementKey);
		if (childAttr != null) {
			try {
				MarkupDefaults.setSizeMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				MarkupDefaults.setSizeModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			MarkupDefaults.setIconColor(new Color(childAttr.getInt(colorKey, Color.red.getRGB())));
			MarkupDefaults.setRotation(childAttr.getInt(transparencyKey, MarkupDefaults.getRotation()));
			MarkupDefaults.setEditable(childAttr.getBoolean(markUpTextContentKey, trueString, falseString,
					MarkupDefaults.isEditable()));
			MarkupDefaults.setDashed(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, MarkupDefaults.isDashed()));
		}

		// Unlike the other legacy fallbacks, the boolean form of ShowPropDialog defaults to true
		// for this child.
		childAttr = attrs.getChild(textInsertKey);
		if (childAttr != null) {
			try {
				NoteDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				NoteDefaults.setModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, true));
			}
			NoteDefaults.setColor(new Color(childAttr.getInt(colorKey, Color.red.getRGB())));
			NoteDefaults.setFlag(childAttr.getBoolean(stickyToolKey, trueString, falseString, NoteDefaults.isFlag()));
			// Size and Transparency are read with getInt and no default, outside any try. An
			// AttributeException here leaves loadDefaults at this point, and the children after it
			// are not read.
			NoteDefaults.setLineWidth(childAttr.getInt(sizeKey));
			NoteDefaults.setOpacity(childAttr.getInt(transparencyKey));
		}

		// Owns the text mode, text color, alignment, resizable and filled fields of
		// MarkupDefaults. The color defaults to blue.
		childAttr = attrs.getChild(textSquigglyKey);
		if (childAttr != null) {
			try {
				MarkupDefaults.setTextMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				MarkupDefaults.setTextModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			MarkupDefaults.setTextColor(new Color(childAttr.getInt(colorKey, Color.blue.getRGB())));
			MarkupDefaults.setAlignment(childAttr.getInt(transparencyKey, MarkupDefaults.getAlignment()));
			MarkupDefaults.setResizable(childAttr.getBoolean(markUpTextContentKey, trueString, falseString,
					MarkupDefaults.isResizable()));
			MarkupDefaults.setFilled(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, MarkupDefaults.isFilled()));
		}

		// The BorderWidth entry is read as a double into HighlightDefaults2.setOpacity, and
		// saveDefaults writes getOpacity back under BorderWidth.
		childAttr = attrs.getChild(linkKey);
		if (childAttr != null) {
			try {
				HighlightDefaults2.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				HighlightDefaults2.setOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			HighlightDefaults2.setOpacity(childAttr.getDouble(borderWidthKey, HighlightDefaults2.getOpacity()));
			HighlightDefaults2.setColor(new Color(childAttr.getInt(borderColorKey, Color.black.getRGB())));
			// Only the first character is kept, so "S" and "Solid" both load as 'S'. An empty
			// stored string would make charAt(0) throw StringIndexOutOfBoundsException.
			HighlightDefaults2.setStyle(
					childAttr.getString(borderStyleKey, Character.toString(HighlightDefaults2.getStyle())).charAt(0));
		}

		// Same shape as the Square, AreaHighlight, Cloud, Polygon and dimension blocks below:
		// mode, opacity, line width, stroke from BorderStyle, border and fill colors, and one
		// boolean under StickyTool.
		childAttr = attrs.getChild(circleKey);
		if (childAttr != null) {
			try {
				CaretDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				CaretDefaults.setModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			CaretDefaults.setOpacity(childAttr.getInt(transparencyKey, CaretDefaults.getOpacity()));
			// The width must be set before the stroke line, because getBorderStroke takes its
			// width from getLineWidth(). With BorderWidth 2.5 and BorderStyle "3,2", the stroke
			// becomes a 2.5-wide BasicStroke dashed 3 on, 2 off.
			CaretDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, CaretDefaults.getLineWidth()));
			// When no BorderStyle is stored, the fallback BasicStroke(1.0f) is returned as is, so
			// the stroke width stays 1.0 whatever BorderWidth said.
			CaretDefaults.setStroke(
					getBorderStroke(childAttr, (float) CaretDefaults.getLineWidth(), new BasicStroke(1.0f)));
			// getColor returns null for a missing entry, so an absent BorderColor or FillColor
			// sets the color to null instead of keeping the old one. This mirrors putColor, which
			// writes nothing for null.
			CaretDefaults.setColor(getColor(childAttr, borderColorKey));
			CaretDefaults.setFillColor(getColor(childAttr, fillColorKey));
			CaretDefaults.setDashed(childAttr.getBoolean(stickyToolKey, trueString, falseString, CaretDefaults
					.isDashed()));
		}

		// Square maps onto EllipseDefaults, with the same entries and order as the Circle block.
		childAttr = attrs.getChild(squareKey);
		if (childAttr != null) {
			try {
				EllipseDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				EllipseDefaults.setModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			EllipseDefaults.setOpacity(childAttr.getInt(transparencyKey, EllipseDefaults.getOpacity()));
			EllipseDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, EllipseDefaults.getLineWidth()));
			EllipseDefaults
					.setStroke(getBorderStroke(childAttr, (float) EllipseDefaults.getLineWidth(), new BasicStroke(1.0f)));
			EllipseDefaults.setColor(getColor(childAttr, borderColorKey));
			EllipseDefaults.setFillColor(getColor(childAttr, fillColorKey));
			EllipseDefaults.setDashed(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, EllipseDefaults.isDashed()));
		}

		// AreaHighlight maps onto HighlightDefaults, with the same field set as Circle and Square.
		childAttr = attrs.getChild(areaHighlightKey);
		if (childAttr != null) {
			try {
				HighlightDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				HighlightDefaults.setModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			HighlightDefaults.setOpacity(childAttr.getInt(transparencyKey, HighlightDefaults.getOpacity()));
			HighlightDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, HighlightDefaults.getLineWidth()));
			HighlightDefaults.setStroke(
					getBorderStroke(childAttr, (float) HighlightDefaults.getLineWidth(), new BasicStroke(1.0f)));
			HighlightDefaults.setColor(getColor(childAttr, borderColorKey));
			HighlightDefaults.setFillColor(getColor(childAttr, fillColorKey));
			HighlightDefaults.setDashed(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, HighlightDefaults.isDashed()));
		}

		// Cloud feeds LineDefaults2, and its boolean StickyTool entry goes to setEnabled.
		childAttr = attrs.getChild(cloudKey);
		if (childAttr != null) {
			try {
				LineDefaults2.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				LineDefaults2.setOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			LineDefaults2.setTransparency(childAttr.getInt(transparencyKey, LineDefaults2.getTransparency()));
			LineDefaults2.setLineWidth(childAttr.getDouble(borderWidthKey, LineDefaults2.getLineWidth()));
			// The fallback here is ExtendedStroke(1.0f, 2.0) rather than a plain BasicStroke, so a
			// Cloud child without BorderStyle gets that stroke.
			LineDefaults2.setStroke(
					getBorderStroke(childAttr, (float) LineDefaults2.getLineWidth(), new ExtendedStroke(1.0f, 2.0)));
			LineDefaults2.setStrokeColor(getColor(childAttr, borderColorKey));
			LineDefaults2.setFillColor(getColor(childAttr, fillColorKey));
			LineDefaults2.setEnabled(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, LineDefaults2.isEnabled()));

		}

		// Polygon feeds ShapeDefaults, mirroring the Cloud block but with a plain BasicStroke
		// fallback.
		childAttr = attrs.getChild(polygonKey);
		if (childAttr != null) {
			try {
				ShapeDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				ShapeDefaults.setOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			ShapeDefaults.setTransparency(childAttr.getInt(transparencyKey, ShapeDefaults.getTransparency()));
			ShapeDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, ShapeDefaults.getLineWidth()));
			ShapeDefaults
					.setStroke(getBorderStroke(childAttr, (float) ShapeDefaults.getLineWidth(), new BasicStroke(1.0f)));
			ShapeDefaults.setStrokeColor(getColor(childAttr, borderColorKey));
			ShapeDefaults.setFillColor(getColor(childAttr, fillColorKey));
			ShapeDefaults.setEnabled(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, ShapeDefaults.isEnabled()));

		}

		// PolygonDimension adds two entries on top of the shape fields: UnitsStringType into
		// setRotation and DisplayMeasurement into setVisible.
		childAttr = attrs.getChild(polygonDimensionKey);
		if (childAttr != null) {
			try {
				PolygonDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				PolygonDefaults.setModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			PolygonDefaults.setOpacity(childAttr.getInt(transparencyKey, PolygonDefaults.getOpacity()));
			PolygonDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, PolygonDefaults.getLineWidth()));
			PolygonDefaults.setStroke(
					getBorderStroke(childAttr, (float) PolygonDefaults.getLineWidth(), new BasicStroke(1.0f)));
			PolygonDefaults.setColor(getColor(childAttr, borderColorKey));
			PolygonDefaults.setFillColor(getColor(childAttr, fillColorKey));
			PolygonDefaults.setFilled(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, PolygonDefaults.isFilled()));
			PolygonDefaults.setRotation(childAttr.getInt(unitsStringTypeKey, PolygonDefaults.getRotation()));
			PolygonDefaults.setVisible(
					childAttr.getBoolean(displayMeasurementKey, trueString, falseString, PolygonDefaults.isVisible()));
		}

		// Polyline has no FillColor entry. Its arrow ends are read from LineStartStyle and
		// LineEndStyle.
		childAttr = attrs.getChild(polylineKey);
		if (childAttr != null) {
			try {
				LineDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				LineDefaults.setModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			LineDefaults.setOpacity(childAttr.getInt(transparencyKey, LineDefaults.getOpacity()));
			LineDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, LineDefaults.getLineWidth()));
			LineDefaults.setStroke(
					getBorderStroke(childAttr, (float) LineDefaults.getLineWidth(), new BasicStroke(1.0f)));
			LineDefaults.setColor(getColor(childAttr, borderColorKey));
			LineDefaults
					.setDashed(childAttr.getBoolean(stickyToolKey, trueString, falseString, LineDefaults.isDashed()));
			// Both arrow names default to the literal "None", so a child without them resets the
			// arrows. saveDefaults leaves an empty name out, which then also loads back as "None".
			LineDefaults.setStartArrow(childAttr.getString(lineStartStyleKey, "None"));
			LineDefaults.setEndArrow(childAttr.getString(lineEndStyleKey, "None"));
		}

		// PolylineDimension reads the same fields as Polyline minus the arrows, plus
		// DisplayMeasurement into setVisible.
		childAttr = attrs.getChild(polylineDimensionKey);
		if (childAttr != null) {
			try {
				PolylineDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				PolylineDefaults.setModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			PolylineDefaults.setOpacity(childAttr.getInt(transparencyKey, PolylineDefaults.getOpacity()));
			PolylineDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, PolylineDefaults.getLineWidth()));
			PolylineDefaults.setStroke(
					getBorderStroke(childAttr, (float) PolylineDefaults.getLineWidth(), new BasicStroke(1.0f)));
			PolylineDefaults.setColor(getColor(childAttr, borderColorKey));
			PolylineDefaults
					.setDashed(childAttr.getBoolean(stickyToolKey, trueString, falseString, PolylineDefaults.isDashed()));
			PolylineDefaults.setVisible(
					childAttr.getBoolean(displayMeasurementKey, trueString, falseString, PolylineDefaults.isVisible()));

		}

		// Pencil has no stroke or fill entries. It carries a color, a width, a point spacing under
		// TimerDelay and two booleans.
		childAttr = attrs.getChild(pencilKey);
		if (childAttr != null) {
			try {
				InkDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				InkDefaults.setModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			InkDefaults.setOpacity(childAttr.getInt(transparencyKey, InkDefaults.getOpacity()));
			// The width defaults to the literal 1, not to the current width.
			InkDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, 1));
			InkDefaults.setColor(new Color(childAttr.getInt(borderColorKey, Color.red.getRGB())));
			InkDefaults.setSmoothed(childAttr.getBoolean(stickyToolKey, trueString, falseString, InkDefaults.isSmoothed()));
			// TimerDelay holds InkDefaults' point spacing as an int, and EnableCurveFit the
			// visible flag.
			InkDefaults.setPointSpacing(childAttr.getInt(timerDelayKey, InkDefaults.getPointSpacing()));
			InkDefaults.setVisible(
					childAttr.getBoolean(enableCurveFitKey, trueString, falseString, InkDefaults.isVisible()));
		}

		// Line feeds TextDefaults2, whose stroke setter is setStrokeStyle.
		childAttr = attrs.getChild(lineKey);
		if (childAttr != null) {
			try {
				TextDefaults2.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				TextDefaults2.setLegacyMode(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			TextDefaults2.setTextColor(new Color(childAttr.getInt(borderColorKey, Color.black.getRGB())));
			TextDefaults2.setLineWidth(childAttr.getDouble(borderWidthKey, TextDefaults2.getLineWidth()));
			TextDefaults2.setStrokeStyle(
					getBorderStroke(childAttr, (float) TextDefaults2.getLineWidth(), new BasicStroke(1.0f)));
			TextDefaults2.setFillColor(getColor(childAttr, fillColorKey));
			TextDefaults2.setOpacityLevel(childAttr.getInt(transparencyKey, TextDefaults2.getOpacityLevel()));
			// In this child the LineStartStyle entry is passed to setFontName and LineEndStyle to
			// setAltText, both defaulting to "None". saveDefaults writes getFontName and
			// getAltText back under the same keys.
			TextDefaults2.setFontName(childAttr.getString(lineStartStyleKey, "None"));
			TextDefaults2.setAltText(childAttr.getString(lineEndStyleKey, "None"));
			TextDefaults2.setEnabled(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, TextDefaults2.isEnabled()));

		}

		// LineArrow feeds ArrowDefaults. The end arrow defaults to "ClosedArrow" while the start
		// defaults to "None".
		childAttr = attrs.getChild(lineArrowKey);
		if (childAttr != null) {
			try {
				ArrowDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				ArrowDefaults.setModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			ArrowDefaults.setColor(new Color(childAttr.getInt(borderColorKey, Color.red.getRGB())));
			ArrowDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, ArrowDefaults.getLineWidth()));
			ArrowDefaults
					.setStroke(getBorderStroke(childAttr, (float) ArrowDefaults.getLineWidth(), new BasicStroke(1.0f)));
			ArrowDefaults.setFillColor(getColor(childAttr, fillColorKey));
			ArrowDefaults.setOpacity(childAttr.getInt(transparencyKey, ArrowDefaults.getOpacity()));
			ArrowDefaults.setStartArrow(childAttr.getString(lineStartStyleKey, "None"));
			ArrowDefaults.setEndArrow(childAttr.getString(lineEndStyleKey, "ClosedArrow"));
			ArrowDefaults.setDashed(childAttr.getBoolean(stickyToolKey, trueString, falseString, ArrowDefaults
					.isDashed()));
		}

		// LineDimension feeds LineArrowDefaults. Both arrow ends default to "ClosedArrow", and
		// three booleans come from StickyTool, ShowCalibrateMsg and DisplayMeasurement.
		childAttr = attrs.getChild(lineDimensionKey);
		if (childAttr != null) {
			try {
				LineArrowDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				LineArrowDefaults.setOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			LineArrowDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, LineArrowDefaults.getLineWidth()));
			LineArrowDefaults.setStroke(
					getBorderStroke(childAttr, (float) LineArrowDefaults.getLineWidth(), new BasicStroke(1.0f)));
			LineArrowDefaults.setStrokeColor(new Color(childAttr.getInt(borderColorKey, Color.red.getRGB())));
			LineArrowDefaults.setFillColor(getColor(childAttr, fillColorKey));
			LineArrowDefaults.setTransparency(childAttr.getInt(transparencyKey, LineArrowDefaults.getTransparency()));
			LineArrowDefaults.setStartArrow(childAttr.getString(lineStartStyleKey, "ClosedArrow"));
			LineArrowDefaults.setEndArrow(childAttr.getString(lineEndStyleKey, "ClosedArrow"));
			LineArrowDefaults.setClosed(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, LineArrowDefaults.isClosed()));
			LineArrowDefaults.setFilled(
					childAttr.getBoolean(showCalibrateMsgKey, trueString, falseString, LineArrowDefaults.isFilled()));
			LineArrowDefaults.setEnabled(childAttr.getBoolean(displayMeasurementKey, trueString, falseString,
					LineArrowDefaults.isEnabled()));
			// This child also carries the first five scale strings into UnitsDefaults. The
			// DimensionTool block below writes the same five setters, so when both children are
			// present DimensionTool's values win. saveDefaults writes these entries only under
			// DimensionTool.
			UnitsDefaults.setInchesFactor(childAttr.getString(scalePageValueKey, UnitsDefaults.getInchesFactor()));
			UnitsDefaults.setInchesLabel(childAttr.getString(scalePageUnitsKey, UnitsDefaults.getInchesLabel()));
			UnitsDefaults.setCentimetersFactor(
					childAttr.getString(scaleDisplayValueKey, UnitsDefaults.getCentimetersFactor()));
			UnitsDefaults.setCentimetersLabel(
					childAttr.getString(scaleDisplayUnitsKey, UnitsDefaults.getCentimetersLabel()));
			UnitsDefaults.setPointsFactor(childAttr.getString(scalePrecisionKey, UnitsDefaults.getPointsFactor()));

		}

		// Has no mode entry. All nine scale strings go to UnitsDefaults with their current values
		// as defaults, then four booleans.
		childAttr = attrs.getChild(dimensionToolKey);
		if (childAttr != null) {
			UnitsDefaults.setInchesFactor(childAttr.getString(scalePageValueKey, UnitsDefaults.getInchesFactor()));
			UnitsDefaults.setInchesLabel(childAttr.getString(scalePageUnitsKey, UnitsDefaults.getInchesLabel()));
			UnitsDefaults.setCentimetersFactor(
					childAttr.getString(scaleDisplayValueKey, UnitsDefaults.getCentimetersFactor()));
			UnitsDefaults.setCentimetersLabel(
					childAttr.getString(scaleDisplayUnitsKey, UnitsDefaults.getCentimetersLabel()));
			UnitsDefaults.setPointsFactor(childAttr.getString(scalePrecisionKey, UnitsDefaults.getPointsFactor()));
			UnitsDefaults.setPicasFactor(childAttr.getString(scalePageValueYKey, UnitsDefaults.getPicasFactor()));
			UnitsDefaults.setPointsLabel(childAttr.getString(scalePageUnitsYKey, UnitsDefaults.getPointsLabel()));
			UnitsDefaults.setDefaultFactor(
					childAttr.getString(scaleDisplayValueYKey, UnitsDefaults.getDefaultFactor()));
			UnitsDefaults.setPicasLabel(childAttr.getString(scaleDisplayUnitsYKey, UnitsDefaults.getPicasLabel()));
			// The literal "true" and "false" here are the same spellings as trueString and
			// falseString.
			UnitsDefaults.setUnitsOverridden(
					childAttr.getBoolean(separateVerticalScaleKey, "true", "false", UnitsDefaults.isUnitsOverridden()));
			UnitsDefaults.setUnitsEnabled(
					childAttr.getBoolean(showDimensionDialogKey, "true", "false", UnitsDefaults.isUnitsEnabled()));
			UnitsDefaults.setShowUnits(
					childAttr.getBoolean(snapToContentKey, "true", "false", UnitsDefaults.isShowUnits()));
			UnitsDefaults.setLabelVisible(
					childAttr.getBoolean(shiftPressedKey, "true", "false", UnitsDefaults.isLabelVisible()));

		}

		// RubberStamp feeds AnnotationDefaults2.
		childAttr = attrs.getChild(rubberStampKey);
		if (childAttr != null) {
			try {
				AnnotationDefaults2.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				AnnotationDefaults2.setLegacyMode(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			AnnotationDefaults2
					.setOpacityLevel(childAttr.getInt(transparencyKey, AnnotationDefaults2.getOpacityLevel()));
			AnnotationDefaults2.setEnabled(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, AnnotationDefaults2.isEnabled()));
			AnnotationDefaults2.setColor(new Color(childAttr.getInt(colorKey, Color.red.getRGB())));
			// Compression defaults to 1 and Quality to 0.8. The pair becomes one RenderSettings
			// passed to setStroke, and saveDefaults writes it back from getStroke().getMode() and
			// getRatio().
			int compression = childAttr.getInt(compressionKey, 1);
			float quality = (float) childAttr.getDouble(qualityKey, 0.8f);
			AnnotationDefaults2.setStroke(new RenderSettings(compression, quality));
		}

		// FreeText feeds TextBoxDefaults. The Callout block below reads the same entry set into
		// FreeTextDefaults2.
		childAttr = attrs.getChild(freeTextKey);
		if (childAttr != null) {
			try {
				TextBoxDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				TextBoxDefaults.setOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			TextBoxDefaults.setStrokeColor(new Color(childAttr.getInt(borderColorKey, Color.red.getRGB())));
			TextBoxDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, TextBoxDefaults.getLineWidth()));
			TextBoxDefaults
					.setStroke(getBorderStroke(childAttr, (float) TextBoxDefaults.getLineWidth(), new BasicStroke(1.0f)));
			TextBoxDefaults.setFillColor(getColor(childAttr, fillColorKey));
			// TextAlignX goes to setRotation and TextAlignY to setAlignment, and saveDefaults
			// writes them back from the same getters.
			TextBoxDefaults.setRotation(childAttr.getInt(textAlignXKey, TextBoxDefaults.getRotation()));
			TextBoxDefaults.setAlignment(childAttr.getInt(textAlignYKey, TextBoxDefaults.getAlignment()));
			TextBoxDefaults.setTextColor(new Color(childAttr.getInt(colorKey, Color.red.getRGB())));
			TextBoxDefaults.setEnabled(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, TextBoxDefaults.isEnabled()));
			// Transparency carries the font style int for this child.
			TextBoxDefaults.setFontStyle(childAttr.getInt(transparencyKey, TextBoxDefaults.getFontStyle()));
			// The font name defaults to the literal "Helvetica" and the size to 12, not to current
			// values. FontSize is read as a double and narrowed to float.
			TextBoxDefaults.setFontName(childAttr.getString(fontNameKey, "Helvetica"));
			TextBoxDefaults.setFontSize((float) childAttr.getDouble(fontSizeKey, 12));
			TextBoxDefaults.setUnderline(
					childAttr.getBoolean(fontUnderlineKey, trueString, falseString, TextBoxDefaults.isUnderline()));
			// FontUnderline goes to setUnderline and FontStrikethrough to setBold, matching the
			// keys saveDefaults uses for the same getters.
			TextBoxDefaults.setBold(
					childAttr.getBoolean(fontStrikethroughKey, trueString, falseString, TextBoxDefaults.isBold()));
		}

		// Callout feeds FreeTextDefaults2, with the same entries, defaults and order as the
		// FreeText block.
		childAttr = attrs.getChild(calloutKey);
		if (childAttr != null) {
			try {
				FreeTextDefaults2.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				FreeTextDefaults2.setOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			FreeTextDefaults2.setStrokeColor(new Color(childAttr.getInt(borderColorKey, Color.red.getRGB())));
			FreeTextDefaults2.setLineWidth(childAttr.getDouble(borderWidthKey, FreeTextDefaults2.getLineWidth()));
			FreeTextDefaults2.setStroke(getBorderStroke(childAttr, (float) FreeTextDefaults2.getLineWidth(),
					new BasicStroke(1.0f)));
			FreeTextDefaults2.setFillColor(getColor(childAttr, fillColorKey));
			FreeTextDefaults2.setRotation(childAttr.getInt(textAlignXKey, FreeTextDefaults2.getRotation()));
			FreeTextDefaults2.setAlignment(childAttr.getInt(textAlignYKey, FreeTextDefaults2.getAlignment()));
			FreeTextDefaults2.setTextColor(new Color(childAttr.getInt(colorKey, Color.red.getRGB())));
			FreeTextDefaults2.setEnabled(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, FreeTextDefaults2.isEnabled()));
			FreeTextDefaults2.setFontStyle(childAttr.getInt(transparencyKey, FreeTextDefaults2.getFontStyle()));
			FreeTextDefaults2.setFontName(childAttr.getString(fontNameKey, "Helvetica"));
			FreeTextDefaults2.setFontSize((float) childAttr.getDouble(fontSizeKey, 12));
			FreeTextDefaults2.setUnderline(
					childAttr.getBoolean(fontUnderlineKey, trueString, falseString, FreeTextDefaults2.isUnderline()));
			FreeTextDefaults2.setBold(
					childAttr.getBoolean(fontStrikethroughKey, trueString, falseString, FreeTextDefaults2.isBold()));
		}

		// Typewriter feeds FreeTextDefaults.
		childAttr = attrs.getChild(typewriterKey);
		if (childAttr != null) {
			try {
				FreeTextDefaults.setLayoutMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				// no numeric value: the current mode is kept
			}
			// The color defaults to black.
			FreeTextDefaults.setColor(new Color(childAttr.getInt(colorKey, Color.black.getRGB())));
			// The StickyTool default is the literal false, so a Typewriter child without it clears
			// the visible flag.
			FreeTextDefaults.setVisible(childAttr.getBoolean(stickyToolKey, trueString, falseString, false));
			// Transparency holds the justification value for this child.
			FreeTextDefaults.setJustification(childAttr.getInt(transparencyKey, FreeTextDefaults.getJustification()));
			// The font defaults to "Courier" at size 12. FontUnderline drives bold and
			// FontStrikethrough drives italic here.
			FreeTextDefaults.setFontName(childAttr.getString(fontNameKey, "Courier"));
			FreeTextDefaults.setFontSize((float) childAttr.getDouble(fontSizeKey, 12));
			FreeTextDefaults.setBold(
					childAttr.getBoolean(fontUnderlineKey, trueString, falseString, FreeTextDefaults.isBold()));
			FreeTextDefaults.setItalic(
					childAttr.getBoolean(fontStrikethroughKey, trueString, falseString, FreeTextDefaults.isItalic()));
		}

		// Text feeds NoteDefaults2, with a yellow default fill, two booleans and an icon name.
		childAttr = attrs.getChild(textKey);
		if (childAttr != null) {
			try {
				NoteDefaults2.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				NoteDefaults2.setOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			NoteDefaults2.setTransparency(childAttr.getInt(transparencyKey, NoteDefaults2.getTransparency()));
			NoteDefaults2.setFillColor(new Color(childAttr.getInt(colorKey, Color.yellow.getRGB())));
			// InitiallyOpen goes to setLocked and StickyTool to setOpen, mirrored by saveDefaults.
			NoteDefaults2.setLocked(
					childAttr.getBoolean(initiallyOpenKey, trueString, falseString, NoteDefaults2.isLocked()));
			NoteDefaults2.setOpen(childAttr.getBoolean(stickyToolKey, trueString, falseString, NoteDefaults2.isOpen()));
			NoteDefaults2.setIconName(childAttr.getString(iconNameKey, NoteDefaults2.getIconName()));
		}

		// Redaction feeds TextDefaults. FillColor becomes the text color and OverlayFillColor the
		// shadow color, each defaulting to black when missing.
		childAttr = attrs.getChild(redactionKey);
		if (childAttr != null) {
			try {
				TextDefaults.setMode(childAttr.getInt(showPropDialogKey));
			} catch (AttributeException e) {
				TextDefaults.setModeOn(childAttr.getBoolean(showPropDialogKey, trueString, falseString, false));
			}
			TextDefaults.setBorderColor(new Color(childAttr.getInt(borderColorKey, Color.red.getRGB())));
			// BorderColor defaults to red and FillColor to black here, read directly rather than
			// through getColor, so a missing entry gives that color rather than null.
			TextDefaults.setTextColor(new Color(childAttr.getInt(fillColorKey, Color.black.getRGB())));
			TextDefaults.setTransparency(childAttr.getInt(transparencyKey, TextDefaults.getTransparency()));
			TextDefaults
					.setShadowColor(new Color(childAttr.getInt(overlayFillColorKey, Color.black.getRGB())));
			TextDefaults.setFilled(
					childAttr.getBoolean(stickyToolKey, trueString, falseString, NoteDefaults2.isOpen()));
			TextDefaults.setLabel(childAttr.getString(overlayTextKey));
			// Only the overlay font name falls back to the current value. OverlayText, OverlaySize
			// and OverlayAlignment are read without defaults.
			TextDefaults.setFontName(childAttr.getString(overlayFontKey, TextDefaults.getFontName()));
			TextDefaults.setFontSize((float) childAttr.getDouble(overlaySizeKey));
			TextDefaults.setBackgroundColor(new Color(childAttr.getInt(overlayColorKey, Color.black.getRGB())));
			TextDefaults.setAlignment(childAttr.getInt(overlayAlignmentKey));
			TextDefaults
					.setOutlined(childAttr.getBoolean(overlayRepeatKey, trueString, falseString, TextDefaults
							.isOutlined()));
		}

		// Bookmark feeds FlagDefaults.
		childAttr = attrs.getChild(bookmarkKey);
		if (childAttr != null) {
			// The background color is set only when the entry exists, so a missing BookmarkColor
			// keeps the previous color rather than clearing it.
			if (childAttr.find(bookmarkColorKey) != null) {
				FlagDefaults.setBackgroundColor(new Color(childAttr.getInt(bookmarkColorKey)));
			}
			// A missing style counts as 0, which turns both flags off. A stored 3 sets visible and
			// printable, 1 sets visible only, and 2 sets printable only.
			int bookmarkStyle = childAttr.getInt(bookmarkStyleKey, 0);
			FlagDefaults.setVisible((bookmarkStyle & 1) == 1);
			FlagDefaults.setPrintable((bookmarkStyle & 2) == 2);
		}

		// Content blocks call getInt(showPropDialogKey) with no try and no boolean fallback. An
		// AttributeException from one of them leaves loadDefaults at that point, and the later
		// children, including CustomColors, stay unread.
		if (PlatformUtils.isContentEditingEnabled()) {
			childAttr = attrs.getChild(contentCircleKey);
			if (childAttr != null) {
				DrawingDefaults.setMode(childAttr.getInt(showPropDialogKey));
				// Same field order as the Circle block. Here the border color default is the
				// current getLineColor() RGB, so that getter must not return null when BorderColor
				// is missing.
				DrawingDefaults.setTransparency(childAttr.getInt(transparencyKey,
						DrawingDefaults.getTransparency()));
				DrawingDefaults.setLineWidth(childAttr.getDouble(borderWidthKey, DrawingDefaults.getLineWidth()));
				DrawingDefaults.setStroke(getBorderStroke(childAttr, (float) DrawingDefaults.getLineWidth(),
						new BasicStroke(1.0f)));
				DrawingDefaults.setLineColor(new Color(childAttr.getInt(borderColorKey,
						DrawingDefaults.getLineColor().getRGB())));
				DrawingDefaults.setFillColor(getColor(childAttr, fillColorKey));
				DrawingDefaults.setEnabled(childAttr.getBoolean(stickyToolKey, trueString, falseString,
						DrawingDefaults.isEnabled()));
			}

			// ContentSquare feeds DrawingDefaults2. BorderWidth goes to setStrokeScale, and that
			// value is also the width given to getBorderStroke.
			childAttr = attrs.getChild(contentSquareKey);
			if (childAttr != null) {
				DrawingDefaults2.setBlendMode(childAttr.getInt(showPropDialogKey));
				DrawingDefaults2.setTransparency(childAttr.getInt(transparencyKey,
						DrawingDefaults2.getTransparency()));
				DrawingDefaults2.setStrokeScale(childAttr.getDouble(borderWidthKey, DrawingDefaults2.getStrokeScale()));
				DrawingDefaults2.setStroke(getBorderStroke(childAttr,
						(float) DrawingDefaults2.getStrokeScale(), new BasicStroke(1.0f)));
				DrawingDefaults2.setStrokeColor(new Color(childAttr.getInt(borderColorKey,
						DrawingDefaults2.getStrokeColor().getRGB())));
				DrawingDefaults2.setFillColor(getColor(childAttr, fillColorKey));
				DrawingDefaults2.setSupported(childAttr.getBoolean(stickyToolKey, trueString,
						falseString, DrawingDefaults2.isSupported()));
			}

			// ContentCloud feeds DefaultStrokeStyle, with an ExtendedStroke(1.0f, 2.0) fallback
			// like the Cloud block.
			childAttr = attrs.getChild(contentCloudKey);
			if (childAttr != null) {
				DefaultStrokeStyle.setDefaultMode(childAttr.getInt(showPropDialogKey));
				DefaultStrokeStyle.setOpacity(childAttr.getInt(transparencyKey,
						DefaultStrokeStyle.getOpacity()));
				DefaultStrokeStyle.setScale(childAttr.getDouble(borderWidthKey, DefaultStrokeStyle.getScale()));
				DefaultStrokeStyle.setStroke(getBorderStroke(childAttr,
						(float) DefaultStrokeStyle.getScale(), new ExtendedStroke(1.0f, 2.0)));
				DefaultStrokeStyle.setBorderColor(new Color(childAttr.getInt(borderColorKey,
						DefaultStrokeStyle.getBorderColor().getRGB())));
				DefaultStrokeStyle.setFillColor(getColor(childAttr, fillColorKey));
				DefaultStrokeStyle.setEnabled(childAttr.getBoolean(stickyToolKey, trueString,
						falseString, DefaultStrokeStyle.isEnabled()));
			}

			// ContentPolygon feeds PolygonStyle. Its current border color is the default, so
			// getBorderColor() must not return null here.
			childAttr = attrs.getChild(contentPolygonKey);
			if (childAttr != null) {
				PolygonStyle.setMode(childAttr.getInt(showPropDialogKey));
				PolygonStyle.setOpacity(childAttr.getInt(transparencyKey, PolygonStyle.getOpacity()));
				PolygonStyle.setLineWidth(childAttr.getDouble(borderWidthKey, PolygonStyle.getLineWidth()));
				PolygonStyle.setStroke(getBorderStroke(childAttr,
						(float) PolygonStyle.getLineWidth(), new BasicStroke(1.0f)));
				PolygonStyle.setBorderColor(new Color(childAttr.getInt(borderColorKey,
						PolygonStyle.getBorderColor().getRGB())));
				PolygonStyle.setFillColor(getColor(childAttr, fillColorKey));
				PolygonStyle.setEnabled(childAttr.getBoolean(stickyToolKey, trueString, falseString,
						PolygonStyle.isEnabled()));
			}

			// ContentPolyline feeds DimensionDefaults, with arrow ends defaulting to "None" as in
			// the Polyline block.
			childAttr = attrs.getChild(contentPolylineKey);
			if (childAttr != null) {
				DimensionDefaults.setMode(childAttr.getInt(showPropDialogKey));
				DimensionDefaults.setOpacity(childAttr.getInt(transparencyKey, DimensionDefaults.getOpacity()));
				DimensionDefaults.setLineWidth(childAttr.getDouble(borderWidthKey,
						DimensionDefaults.getLineWidth()));
				DimensionDefaults.setStroke(getBorderStroke(childAttr,
						(float) DimensionDefaults.getLineWidth(), new BasicStroke(1.0f)));
				DimensionDefaults.setColor(new Color(childAttr.getInt(borderColorKey,
						DimensionDefaults.getColor().getRGB())));
				DimensionDefaults.setEnabled(childAttr.getBoolean(stickyToolKey, trueString,
						falseString, DimensionDefaults.isEnabled()));
				DimensionDefaults.setStartArrow(childAttr.getString(lineStartStyleKey, "None"));
				DimensionDefaults.setEndArrow(childAttr.getString(lineEndStyleKey, "None"));
			}

			// ContentPencil mirrors the Pencil block: the width defaults to literal 1, TimerDelay
			// holds the point spacing and EnableCurveFit the smoothing flag.
			childAttr = attrs.getChild(contentPencilKey);
			if (childAttr != null) {
				PencilStyle.setMode(childAttr.getInt(showPropDialogKey));
				PencilStyle.setOpacity(childAttr.getInt(transparencyKey, PencilStyle.getOpacity()));
				PencilStyle.setLineWidth(childAttr.getDouble(borderWidthKey, 1));
				PencilStyle.setBorderColor(new Color(childAttr.getInt(borderColorKey,
						PencilStyle.getBorderColor().getRGB())));
				PencilStyle.setEnabled(childAttr.getBoolean(stickyToolKey, trueString, falseString,
						PencilStyle.isEnabled()));
				PencilStyle.setPointSpacing((childAttr.getInt(timerDelayKey, PencilStyle.getPointSpacing())));
				PencilStyle.setSmoothed(childAttr.getBoolean(enableCurveFitKey, trueString,
						falseString, PencilStyle.isSmoothed()));
			}

			// ContentLine feeds DefaultAnnotationStyle, where BorderWidth is the scale that
			// getBorderStroke also uses as the stroke width.
			childAttr = attrs.getChild(contentLineKey);
			if (childAttr != null) {
				DefaultAnnotationStyle.setDefaultMode(childAttr.getInt(showPropDialogKey));
				DefaultAnnotationStyle.setBorderColor(new Color(childAttr.getInt(borderColorKey,
						DefaultAnnotationStyle.getBorderColor().getRGB())));
				DefaultAnnotationStyle.setScale(childAttr.getDouble(borderWidthKey, DefaultAnnotationStyle.getScale()));
				DefaultAnnotationStyle.setStroke(getBorderStroke(childAttr,
						(float) DefaultAnnotationStyle.getScale(), new BasicStroke(1.0f)));
				DefaultAnnotationStyle.setFillColor(getColor(childAttr, fillColorKey));
				DefaultAnnotationStyle.setOpacity(childAttr.getInt(transparencyKey, DefaultAnnotationStyle.getOpacity()));
				DefaultAnnotationStyle.setStartArrow(childAttr.getString(lineStartStyleKey, "None"));
				DefaultAnnotationStyle.setEndArrow(childAttr.getString(lineEndStyleKey, "None"));
				DefaultAnnotationStyle.setEnabled(childAttr.getBoolean(stickyToolKey, trueString, falseString, DefaultAnnotationStyle.isEnabled()));
			}

			// ContentLineArrow feeds LineArrowStyle. The end arrow defaults to "ClosedArrow".
			childAttr = attrs.getChild(contentLineArrowKey);
			if (childAttr != null) {
				LineArrowStyle.setMode(childAttr.getInt(showPropDialogKey));
				LineArrowStyle.setBorderColor(
						new Color(childAttr.getInt(borderColorKey, LineArrowStyle.getBorderColor().getRGB())));
				LineArrowStyle.setLineWidth(childAttr.getDouble(borderWidthKey, LineArrowStyle.getLineWidth()));
				LineArrowStyle.setStroke(
						getBorderStroke(childAttr, (float) LineArrowStyle.getLineWidth(), new BasicStroke(1.0f)));
				LineArrowStyle.setFillColor(getColor(childAttr, fillColorKey));
				LineArrowStyle.setOpacity(childAttr.getInt(transparencyKey, LineArrowStyle.getOpacity()));
				LineArrowStyle.setStartArrow(childAttr.getString(lineStartStyleKey, "None"));
				LineArrowStyle.setEndArrow(childAttr.getString(lineEndStyleKey, "ClosedArrow"));
				LineArrowStyle.setEnabled(
						childAttr.getBoolean(stickyToolKey, trueString, falseString, LineArrowStyle.isEnabled()));
			}

			// Same Compression/Quality pair as RubberStamp, with defaults 1 and 0.8. Here it is
			// stored through setStyle and saved from getStyle().getCompression() and getQuality().
			childAttr = attrs.getChild(contentRubberStampKey);
			if (childAttr != null) {
				TransparencyStyle.setCurrentMode(childAttr.getInt(showPropDialogKey));
				TransparencyStyle.setTransparency(childAttr.getInt(transparencyKey, TransparencyStyle.getTransparency()));
				int compression = childAttr.getInt(compressionKey, 1);
				float quality = (float) childAttr.getDouble(qualityKey, 0.8f);
				TransparencyStyle.setStyle(new RenderSettings(compression, quality));
			}

			// ContentTypewriter feeds TypewriterStyle. Font "Courier" and size 12 are fixed
			// defaults, and FontStrikethrough drives italic.
			childAttr = attrs.getChild(contentTypewriterKey);
			if (childAttr != null) {
				TypewriterStyle.setMode(childAttr.getInt(showPropDialogKey));
				TypewriterStyle.setColor(new Color(childAttr.getInt(colorKey, TypewriterStyle.getColor().getRGB())));
				TypewriterStyle.setEnabled(childAttr.getBoolean(stickyToolKey, trueString, falseString, TypewriterStyle.isEnabled()));
				TypewriterStyle.setTransparency(childAttr.getInt(transparencyKey, TypewriterStyle.getTransparency()));
				TypewriterStyle.setFontName(childAttr.getString(fontNameKey, "Courier"));
				TypewriterStyle.setFontSize((float) childAttr.getDouble(fontSizeKey, 12));
				TypewriterStyle.setUnderline(childAttr.getBoolean(fontUnderlineKey, trueString, falseString, TypewriterStyle.isUnderline()));
				TypewriterStyle.setItalic(childAttr.getBoolean(fontStrikethroughKey, trueString, falseString, TypewriterStyle.isItalic()));
			}

			// ContentFreeText feeds FreeTextStyle. BorderColor and FillColor go through getColor,
			// so missing entries become null.
			childAttr = attrs.getChild(contentFreeTextKey);
			if (childAttr != null) {
				FreeTextStyle.setMode(childAttr.getInt(showPropDialogKey));
				FreeTextStyle.setBorderColor(getColor(childAttr, borderColorKey));
				FreeTextStyle.setLineWidth(childAttr.getDouble(borderWidthKey, FreeTextStyle.getLineWidth()));
				// The fallback stroke has width 0.0 rather than 1.0, so without BorderStyle this
				// tool's stroke is zero-width.
				FreeTextStyle.setStroke(getBorderStroke(childAttr, (float) FreeTextStyle.getLineWidth(),
						new BasicStroke(0.0f)));
				FreeTextStyle.setFillColor(getColor(childAttr, fillColorKey));
				FreeTextStyle.setTextAlignX(childAttr.getInt(textAlignXKey, FreeTextStyle.getTextAlignX()));
				FreeTextStyle.setTextAlignY(childAttr.getInt(textAlignYKey, FreeTextStyle.getTextAlignY()));
				FreeTextStyle.setColor(new Color(childAttr.getInt(colorKey, Color.black.getRGB())));
				FreeTextStyle.setEnabled(childAttr.getBoolean(stickyToolKey, trueString, falseString, FreeTextStyle.isEnabled()));
				FreeTextStyle.setTransparency(childAttr.getInt(transparencyKey, FreeTextStyle.getTransparency()));
				FreeTextStyle.setFontName(childAttr.getString(fontNameKey, "Courier"));
				FreeTextStyle.setFontSize((float) childAttr.getDouble(fontSizeKey, 12));
				FreeTextStyle.setUnderline(childAttr.getBoolean(fontUnderlineKey, trueString, falseString, FreeTextStyle.isUnderline()));
				FreeTextStyle.setBold(childAttr.getBoolean(fontStrikethroughKey, trueString, falseString, FreeTextStyle.isBold()));
			}
		}

		// Saved colors are added only while the palette is empty. Calling loadDefaults twice does
		// not append duplicates, and a palette already filled elsewhere ignores the saved list.
		if (ColorPalette.getRecentColors().isEmpty()) {
			childAttr = attrs.getChild(customColorsKey);
			if (childAttr != null) {
				Vector<Attributes2> users = childAttr.getChildren(userColorKey);
				for (Iterator<Attributes2> iterator = users.iterator(); iterator.hasNext();) {
					Attributes2 customAttrs = iterator.next();
					// Colors are appended in the order of the UserColor children. Each ColorValue
					// is read with getInt without a default, and new Color(int) makes the color
					// opaque.
					ColorPalette.getRecentColors().add(new Color(customAttrs.getInt(colorValueKey)));
				}
			}
		}
	}

	/**
	 * Builds the tree that loadDefaults reads and returns its string form. The tool children are
	 * added in the same order loadDefaults visits them. Null colors, null strokes and empty
	 * strings are left out, so on reload those entries take the fallback that loadDefaults gives
	 * each one. Content children are written only while content editing is enabled, and
	 * CustomColors only when the palette is non-empty.
	 */
	public static String saveDefaults() {
		Attributes2 fileAttr = new Attributes2(toolDefaultsName);
		// putIfNotEmpty leaves out a null or empty author, so the next load falls back to
		// PlatformUtils.getUserName().
		putIfNotEmpty(fileAttr, authorKey, getAuthor());
		putIfNotEmpty(fileAttr, authorEditKey, Boolean.toString(isAuthorEdit()));
		putIfNotEmpty(fileAttr, flattenEnabledKey, Boolean.toString(flattenEnabled));
		putIfNotEmpty(fileAttr, deleteEnabledKey, Boolean.toString(deleteEnabled));
		putIfNotEmpty(fileAttr, reviewEnabledKey, Boolean.toString(reviewEnabled));
		putIfNotEmpty(fileAttr, miniToolbarEnabledKey, Boolean.toString(miniToolbarEnabled));
		putIfNotEmpty(fileAttr, drawOverlappingEnabledKey, Boolean.toString(drawOverlappingEnabled));
		putIfNotEmpty(fileAttr, ctrlDragCopyEnabledKey, Boolean.toString(ctrlDragCopyEnabled));

		Attributes2 childAttr;

		// Each child is attached to the root before its entries are filled in. Entries added
		// afterwards still land in the saved tree.
		childAttr = new Attributes2(fileAttachKey);
		fileAttr.addChild(childAttr);
		// The mode is written as an int, so a reload takes the getInt path in loadDefaults rather
		// than the legacy boolean one.
		childAttr.put(showPropDialogKey, OpacityDefaults.getStyle());
		childAttr.put(transparencyKey, OpacityDefaults.getOpacity());

		childAttr = new Attributes2(soundKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, HighlightDefaults3.getMode());
		childAttr.put(transparencyKey, Integer.valueOf(HighlightDefaults3.getOpacityLevel()));
		putColor(childAttr, colorKey, HighlightDefaults3.getColor());

		childAttr = new Attributes2(textHighlightKey);
		fileAttr.addChild(childAttr);
		// The five markup children each save their own group of MarkupDefaults getters, the same
		// groups loadDefaults fills, so the round trip keeps each field under the child that owns
		// it.
		childAttr.put(showPropDialogKey, MarkupDefaults.getOpacityMode());
		putColor(childAttr, colorKey, MarkupDefaults.getHighlightColor());
		childAttr.put(transparencyKey, Integer.valueOf(MarkupDefaults.getBorderWidth()));
		childAttr.put(markUpTextContentKey, MarkupDefaults.isHidden());
		childAttr.put(stickyToolKey, MarkupDefaults.isSelectable());

		childAttr = new Attributes2(textUnderlineKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, MarkupDefaults.getRotationMode());
		putColor(childAttr, colorKey, MarkupDefaults.getBorderColor());
		childAttr.put(transparencyKey, Integer.valueOf(MarkupDefaults.getFontSize()));
		childAttr.put(markUpTextContentKey, MarkupDefaults.isPrintable());
		childAttr.put(stickyToolKey, MarkupDefaults.isMovable());

		childAttr = new Attributes2(textCrossKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, MarkupDefaults.getScaleMode());
		putColor(childAttr, colorKey, MarkupDefaults.getStrokeColor());
		childAttr.put(transparencyKey, Integer.valueOf(MarkupDefaults.getFontStyle()));
		childAttr.put(markUpTextContentKey, MarkupDefaults.isVisible());
		childAttr.put(stickyToolKey, MarkupDefaults.isDeletable());

		childAttr = new Attributes2(textReplacementKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, MarkupDefaults.getSizeMode());
		putColor(childAttr, colorKey, MarkupDefaults.getIconColor());
		childAttr.put(transparencyKey, Integer.valueOf(MarkupDefaults.getRotation()));
		childAttr.put(markUpTextContentKey, MarkupDefaults.isEditable());
		childAttr.put(stickyToolKey, MarkupDefaults.isDashed());

		childAttr = new Attributes2(textInsertKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, NoteDefaults.getMode());
		childAttr.put(transparencyKey, NoteDefaults.getOpacity());
		// The line width is narrowed with an int cast, so 2.7 is saved as 2. loadDefaults reads it
		// back with getInt into setLineWidth.
		childAttr.put(sizeKey, (int) NoteDefaults.getLineWidth());
		childAttr.put(stickyToolKey, NoteDefaults.isFlag());
		putColor(childAttr, colorKey, NoteDefaults.getColor());

		childAttr = new Attributes2(textSquigglyKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, MarkupDefaults.getTextMode());
		putColor(childAttr, colorKey, MarkupDefaults.getTextColor());
		childAttr.put(transparencyKey, Integer.valueOf(MarkupDefaults.getAlignment()));
		childAttr.put(markUpTextContentKey, MarkupDefaults.isResizable());
		childAttr.put(stickyToolKey, MarkupDefaults.isFilled());

		childAttr = new Attributes2(linkKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, HighlightDefaults2.getMode());
		childAttr.put(borderWidthKey, HighlightDefaults2.getOpacity());
		putColor(childAttr, borderColorKey, HighlightDefaults2.getColor());
		// Character.toString gives the one-character string that loadDefaults reads back with
		// charAt(0).
		childAttr.put(borderStyleKey, Character.toString(HighlightDefaults2.getStyle()));

		childAttr = new Attributes2(circleKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, CaretDefaults.getMode());
		childAttr.put(transparencyKey, CaretDefaults.getOpacity());
		childAttr.put(borderWidthKey, CaretDefaults.getLineWidth());
		putColor(childAttr, borderColorKey, CaretDefaults.getColor());
		putColor(childAttr, fillColorKey, CaretDefaults.getFillColor());
		// putBorderStyle writes nothing for a null or plain solid stroke. On reload
		// getBorderStroke then returns the block's fallback stroke of width 1.0, not a stroke of
		// the saved width.
		putBorderStyle(childAttr, CaretDefaults.getStroke());
		childAttr.put(stickyToolKey, CaretDefaults.isDashed());

		childAttr = new Attributes2(squareKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, EllipseDefaults.getMode());
		childAttr.put(transparencyKey, EllipseDefaults.getOpacity());
		childAttr.put(borderWidthKey, EllipseDefaults.getLineWidth());
		putColor(childAttr, borderColorKey, EllipseDefaults.getColor());
		putColor(childAttr, fillColorKey, EllipseDefaults.getFillColor());
		putBorderStyle(childAttr, EllipseDefaults.getStroke());
		childAttr.put(stickyToolKey, EllipseDefaults.isDashed());

		childAttr = new Attributes2(areaHighlightKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, HighlightDefaults.getMode());
		childAttr.put(transparencyKey, HighlightDefaults.getOpacity());
		childAttr.put(borderWidthKey, HighlightDefaults.getLineWidth());
		putColor(childAttr, borderColorKey, HighlightDefaults.getColor());
		putColor(childAttr, fillColorKey, HighlightDefaults.getFillColor());
		putBorderStyle(childAttr, HighlightDefaults.getStroke());
		childAttr.put(stickyToolKey, HighlightDefaults.isDashed());

		childAttr = new Attributes2(cloudKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, LineDefaults2.getMode());
		childAttr.put(transparencyKey, LineDefaults2.getTransparency());
		childAttr.put(borderWidthKey, LineDefaults2.getLineWidth());
		putColor(childAttr, borderColorKey, LineDefaults2.getStrokeColor());
		putColor(childAttr, fillColorKey, LineDefaults2.getFillColor());
		putBorderStyle(childAttr, LineDefaults2.getStroke());
		childAttr.put(stickyToolKey, LineDefaults2.isEnabled());

		childAttr = new Attributes2(polygonKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, ShapeDefaults.getMode());
		childAttr.put(transparencyKey, ShapeDefaults.getTransparency());
		childAttr.put(borderWidthKey, ShapeDefaults.getLineWidth());
		putColor(childAttr, borderColorKey, ShapeDefaults.getStrokeColor());
		putColor(childAttr, fillColorKey, ShapeDefaults.getFillColor());
		putBorderStyle(childAttr, ShapeDefaults.getStroke());
		childAttr.put(stickyToolKey, ShapeDefaults.isEnabled());

		childAttr = new Attributes2(polygonDimensionKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, PolygonDefaults.getMode());
		childAttr.put(transparencyKey, PolygonDefaults.getOpacity());
		childAttr.put(borderWidthKey, PolygonDefaults.getLineWidth());
		putColor(childAttr, borderColorKey, PolygonDefaults.getColor());
		putColor(childAttr, fillColorKey, PolygonDefaults.getFillColor());
		putBorderStyle(childAttr, PolygonDefaults.getStroke());
		childAttr.put(stickyToolKey, PolygonDefaults.isFilled());
		childAttr.put(unitsStringTypeKey, PolygonDefaults.getRotation());
		childAttr.put(displayMeasurementKey, PolygonDefaults.isVisible());

		childAttr = new Attributes2(polylineKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, LineDefaults.getMode());
		childAttr.put(transparencyKey, LineDefaults.getOpacity());
		childAttr.put(borderWidthKey, LineDefaults.getLineWidth());
		putColor(childAttr, borderColorKey, LineDefaults.getColor());
		putBorderStyle(childAttr, LineDefaults.getStroke());
		childAttr.put(stickyToolKey, LineDefaults.isDashed());
		// Arrow names go through putIfNotEmpty. An empty name is left out and reloads as "None".
		putIfNotEmpty(childAttr, lineStartStyleKey, LineDefaults.getStartArrow());
		putIfNotEmpty(childAttr, lineEndStyleKey, LineDefaults.getEndArrow());

		childAttr = new Attributes2(polylineDimensionKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, PolylineDefaults.getMode());
		childAttr.put(transparencyKey, PolylineDefaults.getOpacity());
		childAttr.put(borderWidthKey, PolylineDefaults.getLineWidth());
		putColor(childAttr, borderColorKey, PolylineDefaults.getColor());
		putBorderStyle(childAttr, PolylineDefaults.getStroke());
		childAttr.put(stickyToolKey, PolylineDefaults.isDashed());
		childAttr.put(displayMeasurementKey, PolylineDefaults.isVisible());

		childAttr = new Attributes2(pencilKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, InkDefaults.getMode());
		childAttr.put(transparencyKey, InkDefaults.getOpacity());
		childAttr.put(borderWidthKey, InkDefaults.getLineWidth());
		putColor(childAttr, borderColorKey, InkDefaults.getColor());
		childAttr.put(stickyToolKey, InkDefaults.isSmoothed());
		childAttr.put(timerDelayKey, InkDefaults.getPointSpacing());
		childAttr.put(enableCurveFitKey, InkDefaults.isVisible());

		childAttr = new Attributes2(lineKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, TextDefaults2.getMode());
		childAttr.put(transparencyKey, TextDefaults2.getOpacityLevel());
		putIfNotEmpty(childAttr, lineStartStyleKey, TextDefaults2.getFontName());
		putIfNotEmpty(childAttr, lineEndStyleKey, TextDefaults2.getAltText());
		putColor(childAttr, borderColorKey, TextDefaults2.getTextColor());
		putColor(childAttr, fillColorKey, TextDefaults2.getFillColor());
		putBorderStyle(childAttr, TextDefaults2.getStrokeStyle());
		childAttr.put(borderWidthKey, TextDefaults2.getLineWidth());
		childAttr.put(stickyToolKey, TextDefaults2.isEnabled());

		childAttr = new Attributes2(lineArrowKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, ArrowDefaults.getMode());
		childAttr.put(transparencyKey, ArrowDefaults.getOpacity());
		putIfNotEmpty(childAttr, lineStartStyleKey, ArrowDefaults.getStartArrow());
		putIfNotEmpty(childAttr, lineEndStyleKey, ArrowDefaults.getEndArrow());
		putColor(childAttr, borderColorKey, ArrowDefaults.getColor());
		putColor(childAttr, fillColorKey, ArrowDefaults.getFillColor());
		putBorderStyle(childAttr, ArrowDefaults.getStroke());
		childAttr.put(borderWidthKey, ArrowDefaults.getLineWidth());
		childAttr.put(stickyToolKey, ArrowDefaults.isDashed());

		childAttr = new Attributes2(lineDimensionKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, LineArrowDefaults.getMode());
		childAttr.put(transparencyKey, LineArrowDefaults.getTransparency());
		putIfNotEmpty(childAttr, lineStartStyleKey, LineArrowDefaults.getStartArrow());
		putIfNotEmpty(childAttr, lineEndStyleKey, LineArrowDefaults.getEndArrow());
		putColor(childAttr, borderColorKey, LineArrowDefaults.getStrokeColor());
		putColor(childAttr, fillColorKey, LineArrowDefaults.getFillColor());
		childAttr.put(borderWidthKey, LineArrowDefaults.getLineWidth());
		putBorderStyle(childAttr, LineArrowDefaults.getStroke());
		childAttr.put(showCalibrateMsgKey, LineArrowDefaults.isFilled());
		childAttr.put(stickyToolKey, LineArrowDefaults.isClosed());
		childAttr.put(displayMeasurementKey, LineArrowDefaults.isEnabled());

		// The scale strings are written only here, after LineDimension, so on reload these are the
		// values UnitsDefaults ends with.
		childAttr = new Attributes2(dimensionToolKey);
		fileAttr.addChild(childAttr);
		putIfNotEmpty(childAttr, scalePageValueKey, UnitsDefaults.getInchesFactor());
		putIfNotEmpty(childAttr, scalePageUnitsKey, UnitsDefaults.getInchesLabel());
		putIfNotEmpty(childAttr, scaleDisplayValueKey, UnitsDefaults.getCentimetersFactor());
		putIfNotEmpty(childAttr, scaleDisplayUnitsKey, UnitsDefaults.getCentimetersLabel());
		putIfNotEmpty(childAttr, scalePrecisionKey, UnitsDefaults.getPointsFactor());
		putIfNotEmpty(childAttr, scalePageValueYKey, UnitsDefaults.getPicasFactor());
		putIfNotEmpty(childAttr, scalePageUnitsYKey, UnitsDefaults.getPointsLabel());
		putIfNotEmpty(childAttr, scaleDisplayValueYKey, UnitsDefaults.getDefaultFactor());
		putIfNotEmpty(childAttr, scaleDisplayUnitsYKey, UnitsDefaults.getPicasLabel());
		childAttr.put(separateVerticalScaleKey, UnitsDefaults.isUnitsOverridden());
		childAttr.put(showDimensionDialogKey, UnitsDefaults.isUnitsEnabled());
		childAttr.put(snapToContentKey, UnitsDefaults.isShowUnits());
		childAttr.put(shiftPressedKey, UnitsDefaults.isLabelVisible());

		childAttr = new Attributes2(rubberStampKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, AnnotationDefaults2.getMode());
		childAttr.put(transparencyKey, AnnotationDefaults2.getOpacityLevel());
		childAttr.put(stickyToolKey, AnnotationDefaults2.isEnabled());
		// The RenderSettings held by AnnotationDefaults2 is split into Compression from getMode()
		// and Quality from getRatio(), which loadDefaults rebuilds into one RenderSettings.
		childAttr.put(compressionKey, AnnotationDefaults2.getStroke().getMode());
		childAttr.put(qualityKey, AnnotationDefaults2.getStroke().getRatio());
		putColor(childAttr, colorKey, AnnotationDefaults2.getColor());

		childAttr = new Attributes2(freeTextKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, TextBoxDefaults.getMode());
		putColor(childAttr, fillColorKey, TextBoxDefaults.getFillColor());
		putColor(childAttr, borderColorKey, TextBoxDefaults.getStrokeColor());
		putColor(childAttr, colorKey, TextBoxDefaults.getTextColor());
		putBorderStyle(childAttr, TextBoxDefaults.getStroke());
		childAttr.put(borderWidthKey, TextBoxDefaults.getLineWidth());
		childAttr.put(fontNameKey, TextBoxDefaults.getFontName());
		childAttr.put(fontSizeKey, TextBoxDefaults.getFontSize());
		childAttr.put(fontUnderlineKey, TextBoxDefaults.isUnderline());
		childAttr.put(fontStrikethroughKey, TextBoxDefaults.isBold());
		childAttr.put(textAlignXKey, TextBoxDefaults.getRotation());
		childAttr.put(textAlignYKey, TextBoxDefaults.getAlignment());
		childAttr.put(stickyToolKey, TextBoxDefaults.isEnabled());
		// Transparency in this child stores the font style, matching the setFontStyle read in
		// loadDefaults.
		childAttr.put(transparencyKey, TextBoxDefaults.getFontStyle());

		childAttr = new Attributes2(calloutKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, FreeTextDefaults2.getMode());
		putColor(childAttr, fillColorKey, FreeTextDefaults2.getFillColor());
		putColor(childAttr, borderColorKey, FreeTextDefaults2.getStrokeColor());
		putColor(childAttr, colorKey, FreeTextDefaults2.getTextColor());
		putBorderStyle(childAttr, FreeTextDefaults2.getStroke());
		childAttr.put(borderWidthKey, FreeTextDefaults2.getLineWidth());
		childAttr.put(fontNameKey, FreeTextDefaults2.getFontName());
		childAttr.put(fontSizeKey, FreeTextDefaults2.getFontSize());
		childAttr.put(fontUnderlineKey, FreeTextDefaults2.isUnderline());
		childAttr.put(fontStrikethroughKey, FreeTextDefaults2.isBold());
		childAttr.put(textAlignXKey, FreeTextDefaults2.getRotation());
		childAttr.put(textAlignYKey, FreeTextDefaults2.getAlignment());
		childAttr.put(stickyToolKey, FreeTextDefaults2.isEnabled());
		childAttr.put(transparencyKey, FreeTextDefaults2.getFontStyle());

		// ShowPropDialog is written from getLayoutMode. On reload it is read only as an int, and a
		// non-int value leaves the layout mode unchanged.
		childAttr = new Attributes2(typewriterKey);
		fileAttr.addChild(childAttr);
		putColor(childAttr, colorKey, FreeTextDefaults.getColor());
		childAttr.put(fontNameKey, FreeTextDefaults.getFontName());
		childAttr.put(fontSizeKey, FreeTextDefaults.getFontSize());
		childAttr.put(stickyToolKey, FreeTextDefaults.isVisible());
		childAttr.put(showPropDialogKey, FreeTextDefaults.getLayoutMode());
		childAttr.put(transparencyKey, FreeTextDefaults.getJustification());
		childAttr.put(fontUnderlineKey, FreeTextDefaults.isBold());
		childAttr.put(fontStrikethroughKey, FreeTextDefaults.isItalic());

		childAttr = new Attributes2(textKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, NoteDefaults2.isOn());
		childAttr.put(transparencyKey, NoteDefaults2.getTransparency());
		putColor(childAttr, colorKey, NoteDefaults2.getFillColor());
		childAttr.put(initiallyOpenKey, NoteDefaults2.isLocked());
		childAttr.put(stickyToolKey, NoteDefaults2.isOpen());
		childAttr.put(iconNameKey, NoteDefaults2.getIconName());

		// The Redaction entries mirror the loadDefaults block. Only colors go through putColor, so
		// a null shadow or background color is left out.
		childAttr = new Attributes2(redactionKey);
		fileAttr.addChild(childAttr);
		childAttr.put(showPropDialogKey, TextDefaults.getMode());
		putColor(childAttr, borderColorKey, TextDefaults.getBorderColor());
		putColor(childAttr, fillColorKey, TextDefaults.getTextColor());
		childAttr.put(transparencyKey, TextDefaults.getTransparency());
		putColor(childAttr, overlayFillColorKey, TextDefaults.getShadowColor());
		childAttr.put(stickyToolKey, TextDefaults.isFilled());
		childAttr.put(overlayTextKey, TextDefaults.getLabel());
		childAttr.put(overlayFontKey, TextDefaults.getFontName());
		childAttr.put(overlaySizeKey, TextDefaults.getFontSize());
		putColor(childAttr, overlayColorKey, TextDefaults.getBackgroundColor());
		childAttr.put(overlayAlignmentKey, TextDefaults.getAlignment());
		childAttr.put(overlayRepeatKey, TextDefaults.isOutlined());

		// CustomColors is added after Redaction and before Bookmark, and only when the palette
		// holds at least one color.
		if (ColorPalette.getRecentColors().size() > 0) {
			childAttr = new Attributes2(customColorsKey);

			for (int i = 0; i < ColorPalette.getRecentColors().size(); i++) {
				Attributes2 customAttr = new Attributes2(userColorKey);
				// getRGB packs alpha into the top byte, so opaque red is stored as 0xFFFF0000,
				// which is -65536. Any other alpha is dropped again when loadDefaults rebuilds the
				// color with new Color(int).
				customAttr.put(colorValueKey, ColorPalette.getRecentColors().get(i).getRGB());
				childAttr.addChild(customAttr);
			}

			fileAttr.addChild(childAttr);
		}

		childAttr = new Attributes2(bookmarkKey);
		fileAttr.addChild(childAttr);
		// A null background color writes no BookmarkColor. loadDefaults then keeps whatever
		// background color it already has.
		if (FlagDefaults.getBackgroundColor() != null) {
			putColor(childAttr, bookmarkColorKey, FlagDefaults.getBackgroundColor());
		}
		// Packs the two flags into one int: visible adds 1 and printable adds 2, so both set gives
		// 3 and only printable gives 2.
		int bookmarkStyle = 0;
		if (FlagDefaults.isVisible()) {
			bookmarkStyle |= 1;
		}
		if (FlagDefaults.isPrintable()) {
			bookmarkStyle |= 2;
		}
		childAttr.put(bookmarkStyleKey, bookmarkStyle);

		// Same gate as in loadDefaults. While content editing is off, none of these children
		// appear in the output, even if an earlier file had them.
		if (PlatformUtils.isContentEditingEnabled()) {
			childAttr = new Attributes2(contentCircleKey);
			fileAttr.addChild(childAttr);
			childAttr.put(showPropDialogKey, DrawingDefaults.getMode());
			childAttr.put(transparencyKey, DrawingDefaults.getTransparency());
			childAttr.put(borderWidthKey, DrawingDefaults.getLineWidth());
			putColor(childAttr, borderColorKey, DrawingDefaults.getLineColor());
			putColor(childAttr, fillColorKey, DrawingDefaults.getFillColor());
			putBorderStyle(childAttr, DrawingDefaults.getStroke());
			childAttr.put(stickyToolKey, DrawingDefaults.isEnabled());

			childAttr = new Attributes2(contentSquareKey);
			fileAttr.addChild(childAttr);
			childAttr.put(showPropDialogKey, DrawingDefaults2.getBlendMode());
			childAttr.put(transparencyKey, DrawingDefaults2.getTransparency());
			// DrawingDefaults2's stroke scale is saved under BorderWidth, the entry loadDefaults
			// reads back into setStrokeScale.
			childAttr.put(borderWidthKey, DrawingDefaults2.getStrokeScale());
			putColor(childAttr, borderColorKey, DrawingDefaults2.getStrokeColor());
			putColor(childAttr, fillColorKey, DrawingDefaults2.getFillColor());
			putBorderStyle(childAttr, DrawingDefaults2.getStroke());
			childAttr.put(stickyToolKey, DrawingDefaults2.isSupported());

			childAttr = new Attributes2(contentCloudKey);
			fileAttr.addChild(childAttr);
			childAttr.put(showPropDialogKey, DefaultStrokeStyle.getDefaultMode());
			childAttr.put(transparencyKey, DefaultStrokeStyle.getOpacity());
			childAttr.put(borderWidthKey, DefaultStrokeStyle.getScale());
			putColor(childAttr, borderColorKey, DefaultStrokeStyle.getBorderColor());
			putColor(childAttr, fillColorKey, DefaultStrokeStyle.getFillColor());
			putBorderStyle(childAttr, DefaultStrokeStyle.getStroke());
			childAttr.put(stickyToolKey, DefaultStrokeStyle.isEnabled());

			childAttr = new Attributes2(contentPolygonKey);
			fileAttr.addChild(childAttr);
			childAttr.put(showPropDialogKey, PolygonStyle.getMode());
			childAttr.put(transparencyKey, PolygonStyle.getOpacity());
			childAttr.put(borderWidthKey, PolygonStyle.getLineWidth());
			putColor(childAttr, borderColorKey, PolygonStyle.getBorderColor());
			putColor(childAttr, fillColorKey, PolygonStyle.getFillColor());
			putBorderStyle(childAttr, PolygonStyle.getStroke());
			childAttr.put(stickyToolKey, PolygonStyle.isEnabled());

			childAttr = new Attributes2(contentPolylineKey);
			fileAttr.addChild(childAttr);
			childAttr.put(showPropDialogKey, DimensionDefaults.getMode());
			childAttr.put(transparencyKey, DimensionDefaults.getOpacity());
			childAttr.put(borderWidthKey, DimensionDefaults.getLineWidth());
			putColor(childAttr, borderColorKey, DimensionDefaults.getColor());
			putBorderStyle(childAttr, DimensionDefaults.getStroke());
			childAttr.put(stickyToolKey, DimensionDefaults.isEnabled());
			putIfNotEmpty(childAttr, lineStartStyleKey, DimensionDefaults.getStartArrow());
			putIfNotEmpty(childAttr, lineEndStyleKey, DimensionDefaults.getEndArrow());

			childAttr = new Attributes2(contentPencilKey);
			fileAttr.addChild(childAttr);
			childAttr.put(showPropDialogKey, PencilStyle.getMode());
			childAttr.put(transparencyKey, PencilStyle.getOpacity());
			childAttr.put(borderWidthKey, PencilStyle.getLineWidth());
			putColor(childAttr, borderColorKey, PencilStyle.getBorderColor());
			childAttr.put(stickyToolKey, PencilStyle.isEnabled());
			childAttr.put(timerDelayKey, PencilStyle.getPointSpacing());
			childAttr.put(enableCurveFitKey, PencilStyle.isSmoothed());

			childAttr = new Attributes2(contentLineKey);
			fileAttr.addChild(childAttr);
			childAttr.put(showPropDialogKey, DefaultAnnotationStyle.getDefaultMode());
			childAttr.put(transparencyKey, DefaultAnnotationStyle.getOpacity());
			putIfNotEmpty(childAttr, lineStartStyleKey, DefaultAnnotationStyle.getStartArrow());
			putIfNotEmpty(childAttr, lineEndStyleKey, DefaultAnnotationStyle.getEndArrow());
			putColor(childAttr, borderColorKey, DefaultAnnotationStyle.getBorderColor());
			putColor(childAttr, fillColorKey, DefaultAnnotationStyle.getFillColor());
			putBorderStyle(childAttr, DefaultAnnotationStyle.getStroke());
			childAttr.put(borderWidthKey, DefaultAnnotationStyle.getScale());
			childAttr.put(stickyToolKey, DefaultAnnotationStyle.isEnabled());

			childAttr = new Attributes2(contentLineArrowKey);
			fileAttr.addChild(childAttr);
			childAttr.put(showPropDialogKey, LineArrowStyle.getMode());
			childAttr.put(transparencyKey, LineArrowStyle.getOpacity());
			putIfNotEmpty(childAttr, lineStartStyleKey, LineArrowStyle.getStartArrow());
			putIfNotEmpty(childAttr, lineEndStyleKey, LineArrowStyle.getEndArrow());
			putColor(childAttr, borderColorKey, LineArrowStyle.getBorderColor());
			putColor(childAttr, fillColorKey, LineArrowStyle.getFillColor());
			putBorderStyle(childAttr, LineArrowStyle.getStroke());
			childAttr.put(borderWidthKey, LineArrowStyle.getLineWidth());
			childAttr.put(stickyToolKey, LineArrowStyle.isEnabled());

			childAttr = new Attributes2(contentRubberStampKey);
			fileAttr.addChild(childAttr);
			childAttr.put(showPropDialogKey, TransparencyStyle.getCurrentMode());
			childAttr.put(transparencyKey, TransparencyStyle.getTransparency());
			// TransparencyStyle's RenderSettings is split through getCompression() and
			// getQuality() here, unlike the getMode()/getRatio() pair used for RubberStamp.
			childAttr.put(compressionKey, TransparencyStyle.getStyle().getCompression());
			childAttr.put(qualityKey, TransparencyStyle.getStyle().getQuality());

			childAttr = new Attributes2(contentTypewriterKey);
			fileAttr.addChild(childAttr);
			putColor(childAttr, colorKey, TypewriterStyle.getColor());
			childAttr.put(fontNameKey, TypewriterStyle.getFontName());
			childAttr.put(fontSizeKey, TypewriterStyle.getFontSize());
			childAttr.put(stickyToolKey, TypewriterStyle.isEnabled());
			childAttr.put(showPropDialogKey, TypewriterStyle.getMode());
			childAttr.put(transparencyKey, TypewriterStyle.getTransparency());
			childAttr.put(fontUnderlineKey, TypewriterStyle.isUnderline());
			childAttr.put(fontStrikethroughKey, TypewriterStyle.isItalic());

			childAttr = new Attributes2(contentFreeTextKey);
			fileAttr.addChild(childAttr);
			childAttr.put(showPropDialogKey, FreeTextStyle.getMode());
			putColor(childAttr, fillColorKey, FreeTextStyle.getFillColor());
			putColor(childAttr, borderColorKey, FreeTextStyle.getBorderColor());
			putColor(childAttr, colorKey, FreeTextStyle.getColor());
			putBorderStyle(childAttr, FreeTextStyle.getStroke());
			childAttr.put(borderWidthKey, FreeTextStyle.getLineWidth());
			childAttr.put(fontNameKey, FreeTextStyle.getFontName());
			childAttr.put(fontSizeKey, FreeTextStyle.getFontSize());
			childAttr.put(fontUnderlineKey, FreeTextStyle.isUnderline());
			childAttr.put(fontStrikethroughKey, FreeTextStyle.isBold());
			childAttr.put(textAlignXKey, FreeTextStyle.getTextAlignX());
			childAttr.put(textAlignYKey, FreeTextStyle.getTextAlignY());
			childAttr.put(stickyToolKey, FreeTextStyle.isEnabled());
			childAttr.put(transparencyKey, FreeTextStyle.getTransparency());
		}

		// loadDefaults is the reader that takes such a string back and applies it.
		return fileAttr.toString();
	}

	/**
	 * Writes nothing for null, so a missing key stands for a null color, which is what getColor
	 * returns for it.
	 */
	private static void putColor(Attributes2 attrs, String key, Color color) {
		if (color != null) {
			attrs.put(key, color.getRGB());
		}
	}

	/**
	 * Returns null when the key is absent, otherwise an opaque Color built from the stored int.
	 * Callers pass the result straight to setters, so a missing entry clears the color.
	 */
	private static Color getColor(Attributes2 attrs, String key) {
		if (attrs.find(key) != null) {
			return new Color(attrs.getInt(key));
		} else {
			return null;
		}
	}

	// Stores a dash pattern as comma-separated values, or a cloud stroke as "true" or its radius.
	private static void putBorderStyle(Attributes2 attrs, BasicStroke stroke) {
		if (stroke == null) {
			return;
		}

		// The dash check comes first, so an ExtendedStroke that has a dash array is also saved as
		// a dash list rather than as cloudy or radius.
		if (stroke.getDashArray() != null) {
			String dash = "";
			for (int i = 0; i < stroke.getDashArray().length; i++) {
				// Each float is appended with its default string form, so {3.0f, 2.0f} becomes
				// "3.0,2.0" with no trailing comma.
				dash += stroke.getDashArray()[i];
				if (i != stroke.getDashArray().length - 1) {
					dash += ",";
				}
			}
			attrs.put(borderStyleKey, dash);
		} else if (stroke instanceof ExtendedStroke) {
			// A cloudy ExtendedStroke is stored as Boolean true. A non-cloudy one is stored as its
			// radius only when that is non-zero, so radius 0 writes nothing and reloads as the
			// fallback stroke.
			if (((ExtendedStroke) stroke).isCloudy()) {
				attrs.put(borderStyleKey, Boolean.valueOf(true));
			} else if (((ExtendedStroke) stroke).getRadius() != 0) {
				attrs.put(borderStyleKey, ((ExtendedStroke) stroke).getRadius());
			}
		}
	}

	// Reads the border style written by putBorderStyle; without one the given stroke is returned.
	private static BasicStroke getBorderStroke(Attributes2 attrs, float width, BasicStroke lineStroke) {
		// The stored value may be a String or another object, so it is turned into a string with
		// toString before the three forms are tried in order.
		Object strokeDef = attrs.find(borderStyleKey);
		if (strokeDef != null) {
			String dashDef = strokeDef.toString();

			try {
				// A value that parses as a number becomes an ExtendedStroke of the given width
				// with that radius. "5.0" at width 2 gives radius 5.0 and width 2.
				double r = Double.parseDouble(dashDef);
				return new ExtendedStroke(width, r);
			} catch (Exception e) {
				// not a radius, try the other forms
			}

			// The check compares against the boolean true that putBorderStyle stores for a cloudy
			// stroke. A match yields a cloudy ExtendedStroke with radius 0.0.
			if (StringUtil.isEqual(dashDef, Boolean.valueOf(true))) {
				ExtendedStroke borderStroke = new ExtendedStroke(width, 0.0);
				borderStroke.setCloudy(true);
				return borderStroke;
			} else {
				Vector<String> dashes = new Vector<String>();
				// Splits on commas from left to right: "3.0,2.0" gives "3.0" then "2.0", and a
				// trailing comma as in "3.0," just ends the loop after "3.0".
				while (!StringUtil.isEmpty((Object) dashDef)) {
					int comma = dashDef.indexOf(',');
					if (comma == -1) {
						dashes.add(dashDef);
						dashDef = "";
					} else {
						dashes.add(dashDef.substring(0, comma));
						dashDef = dashDef.substring(comma + 1);
					}
				}

				// Each part is converted with StringUtil.toFloat into the dash array, in stored
				// order.
				float dash[] = new float[dashes.size()];
				for (int i = 0; i < dash.length; i++) {
					dash[i] = StringUtil.toFloat(dashes.get(i));
				}
				// Uses butt caps, miter joins, a miter limit of 10 and dash phase 0, so the
				// pattern starts with the first dash at the path start.
				return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
			}
		}

		// Reached when no BorderStyle entry exists. The fallback is returned as given, and the
		// width argument is not applied to it.
		return lineStroke;
	}

	/**
	 * Skips the entry when StringUtil.isEmpty reports the value empty. The key is then absent from
	 * the output, and loadDefaults uses its default for it: the user name for Author, "None" for
	 * arrow names, the current value for scale strings.
	 */
	private static void putIfNotEmpty(Attributes2 attrs, String key, String value) {
		if (!(StringUtil.isEmpty((Object) value))) {
			attrs.put(key, value);
		}
	}

	/**
	 * Persisted under FlattenEnabled. loadDefaults sets it with a default of true.
	 */
	public static void setFlattenEnabled(boolean flattenEnabled2) {
		flattenEnabled = flattenEnabled2;
	}

	public static boolean isFlattenEnabled() {
		return flattenEnabled;
	}

	public static void setDeleteEnabled(boolean deleteEnabled2) {
		deleteEnabled = deleteEnabled2;
	}

	public static boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	/**
	 * Persisted under MiniToolbarEnabled. It is the only top-level flag whose load default is
	 * false.
	 */
	public static void setMiniToolbarEnabled(boolean miniToolbarEnabled2) {
		miniToolbarEnabled = miniToolbarEnabled2;
	}

	public static boolean isMiniToolbarEnabled() {
		return miniToolbarEnabled;
	}

	/**
	 * Set only here. It is neither loaded nor saved, so it keeps its initial true until this
	 * setter is called.
	 */
	public static void setExtraEnabled(boolean extraEnabled2) {
		extraEnabled = extraEnabled2;
	}

	public static boolean isExtraEnabled() {
		return extraEnabled;
	}

	/**
	 * loadDefaults passes the current value as the default, so a file without this entry leaves it
	 * unchanged.
	 */
	public static void setDrawOverlappingEnabled(boolean drawOverlappingEnabled2) {
		drawOverlappingEnabled = drawOverlappingEnabled2;
	}

	public static boolean isDrawOverlappingEnabled() {
		return drawOverlappingEnabled;
	}

	/**
	 * Like drawOverlappingEnabled, a missing entry on load keeps the current value.
	 */
	public static void setCtrlDragCopyEnabled(boolean ctrlDragCopyEnabled2) {
		ctrlDragCopyEnabled = ctrlDragCopyEnabled2;
	}

	public static boolean isCtrlDragCopyEnabled() {
		return ctrlDragCopyEnabled;
	}

	public static void setReviewEnabled(boolean reviewEnabled2) {
		reviewEnabled = reviewEnabled2;
	}

	public static boolean isReviewEnabled() {
		return reviewEnabled;
	}

	/**
	 * Replaces the static dateFormat on PdfAnnotation, so the change applies to every caller that
	 * reads that field, not just to these defaults. Null is refused with IllegalArgumentException,
	 * which keeps that field non-null as far as this setter is concerned.
	 */
	public static void setDateFormat(DateFormat inDateFormat) {
		if (inDateFormat != null) {
			PdfAnnotation.dateFormat = inDateFormat;
		} else {
			throw new IllegalArgumentException("DateFormat value is null");
		}
	}

	/**
	 * Returns the shared PdfAnnotation field itself, so changes made to the returned DateFormat
	 * are seen by all other users of it.
	 */
	public static DateFormat getDateFormat() {
		return PdfAnnotation.dateFormat;
	}
}
