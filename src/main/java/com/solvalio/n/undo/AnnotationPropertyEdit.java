/*
 * Applies a batch of property changes to one PDF annotation as an undoable command, with each
 * change keyed by one of the string constants below. Both execute and undo run the same two steps,
 * applyProperties then refreshAppearance, and swap the annotation's modified date with savedDate.
 * Each step in applyProperties uses Map.put to write the annotation's current value into the
 * shared properties map while taking out the value to apply. Because the map always holds the
 * opposite state after a call, calls must alternate: execute first, then undo, then execute again
 * for redo.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.graphics.PdfPage;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.PencilController;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.model.BorderedAnnotation;
import com.solvalio.pdf.annotation.CheckBoxWidget;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.annotation.RadioButtonField;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotation.Rotatable;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.view.FormFieldLayer;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.form.field.ValueWriter;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.rb.document.PageInfo;
import com.solvalio.font3.FontBase;
import com.solvalio.font3.FontBase2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Command whose whole state is the target annotation, its viewer, the page index and a map of
 * pending values that flips between new and old on every call.
 */
public class AnnotationPropertyEdit extends AbstractCommand {
	/**
	 * Each constant is a key in the properties map, and the value under it is the property value
	 * the next call will apply. Only keys present in the map are touched, so a map holding just
	 * WIDTH changes only the width.
	 */
	public static final String WIDTH = "Width"; //$NON-NLS-1$
	public static final String OUTER_COLOR = "OuterColor"; //$NON-NLS-1$
	public static final String INNER_COLOR = "InnerColor"; //$NON-NLS-1$
	public static final String ROUNDED_CORNERS = "RoundedCorners"; //$NON-NLS-1$
	public static final String BE_INTENSITY = "BEIntensity"; //$NON-NLS-1$
	public static final String STROKE = "Stroke"; //$NON-NLS-1$
	public static final String CONTENTS = "Contens"; //$NON-NLS-1$
	public static final String ICON_NAME = "IconName"; //$NON-NLS-1$
	public static final String INITIAL_OPEN = "InitialOpen"; //$NON-NLS-1$
	public static final String CREATOR = "Creator"; //$NON-NLS-1$
	public static final String SUBJECT = "Subject"; //$NON-NLS-1$
	public static final String TRANSPARENCY = "Transparency"; //$NON-NLS-1$
	public static final String LINE_START = "LineStart"; //$NON-NLS-1$
	public static final String LINE_END = "LineEnd"; //$NON-NLS-1$
	public static final String SUBTYPE = "Subtype"; //$NON-NLS-1$
	public static final String ACTIONS = "Actions"; //$NON-NLS-1$
	public static final String MOUSE_DOWN_ACTIONS = "MouseDownActions"; //$NON-NLS-1$
	public static final String MOUSE_ENTER_ACTIONS = "MouseEnterActions"; //$NON-NLS-1$
	public static final String MOUSE_EXIT_ACTIONS = "MouseExitActions"; //$NON-NLS-1$
	public static final String BLUR_ACTIONS = "BlurActions"; //$NON-NLS-1$
	public static final String FOCUS_ACTIONS = "FocusActions"; //$NON-NLS-1$
	public static final String ROTATION = "Rotation"; //$NON-NLS-1$

	public static final String OVERLAY_TEXT = "OverlayText"; //$NON-NLS-1$
	public static final String OVERLAY_FONT = "OverlayFont"; //$NON-NLS-1$
	public static final String OVERLAY_SIZE = "OverlaySize"; //$NON-NLS-1$
	public static final String OVERLAY_REPEAT = "OverlayRepeat"; //$NON-NLS-1$
	public static final String FILL_COLOR = "FillColor"; //$NON-NLS-1$
	public static final String WIDGET_ORIENTATION = "WidgetOrientation";//$NON-NLS-1$
	public static final String BORDER_STYLE = "BorderStyle"; //$NON-NLS-1$
	public static final String HIGHLIGHT_MODE = "HighlightMode"; //$NON-NLS-1$
	public static final String PRINTABLE = "Printable"; //$NON-NLS-1$
	public static final String HIDDEN = "Hidden"; //$NON-NLS-1$
	public static final String NO_VIEW = "NoView"; //$NON-NLS-1$
	public static final String CAPTION = "Caption"; //$NON-NLS-1$
	public static final String EXPORT_VALUE = "ExportValue"; //$NON-NLS-1$
	public static final String BUTTON_LAYOUT = "ButtonLayout"; //$NON-NLS-1$
	public static final String HIGHLIGHT = "Highlight"; //$NON-NLS-1$
	public static final String ALTERNATE_CAPTION = "AlternateCaption"; //$NON-NLS-1$
	public static final String ROLLOVER_CAPTION = "RolloverCaption"; //$NON-NLS-1$
	public static final String IMAGE = "Image"; //$NON-NLS-1$
	public static final String ALTERNATE_IMAGE = "AlternateImage"; //$NON-NLS-1$
	public static final String ROLLOVER_IMAGE = "RolloverImage"; //$NON-NLS-1$
	public static final String LOCKED = "Locked"; //$NON-NLS-1$
	public static final String BORDER_SHAPE = "BorderShape"; //$NON-NLS-1$
	public static final String LAYER_VISIBILITY = "LayerVisibility";//$NON-NLS-1$
	public static final String FONT = "Font"; //$NON-NLS-1$
	public static final String FONT_FAMILY = "FontFamily"; //$NON-NLS-1$
	public static final String FONT_SIZE = "FontSize"; //$NON-NLS-1$
	public static final String FONT_BOLD = "FontBold"; //$NON-NLS-1$
	public static final String FONT_ITALIC = "FontItalic"; //$NON-NLS-1$
	public static final String UNDERLINE = "Underline"; //$NON-NLS-1$
	public static final String STRIKETHROUGH = "Strikethrough"; //$NON-NLS-1$
	public static final String TEXT_COLOR = "TextColor"; //$NON-NLS-1$
	public static final String ALIGN_HORIZ = "AlignHoriz"; //$NON-NLS-1$
	public static final String ALIGN_VERT = "AlignVert"; //$NON-NLS-1$
	public static final String LENGTH = "Length"; //$NON-NLS-1$

	/**
	 * Target of every change, and the source of the values written back into the map.
	 */
	protected PdfAnnotation annotation = null;
	/**
	 * Viewer that supplies the view rotation, the annotation layer and the client setting for
	 * showing hidden annotations, and that receives the change event when notifyView is set.
	 */
	protected PdfViewerPanel document = null;
	/**
	 * Page of the annotation, used to look up the page rotation for redactions and passed in the
	 * change event.
	 */
	protected int pageIndex = 0;
	/**
	 * When true, each applyProperties call refreshes the annotation's widget and fires a document
	 * change event.
	 */
	protected boolean notifyView = false;
	/**
	 * Owned and rewritten in place by this command, and the constructor keeps the caller's map
	 * itself. A caller that still holds a reference will see old values replace new ones after
	 * execute.
	 */
	protected Map<String, Object> properties = null;
	/**
	 * Modified date to restore on the next call, swapped with the annotation's date on each
	 * execute and undo.
	 */
	protected Date savedDate = null;
	/**
	 * Set to true by most, but not all, property branches in applyProperties, and never reset by
	 * the code here.
	 */
	protected boolean changed = false;

	/**
	 * Keeps references only and applies nothing, so no change is visible until execute runs.
	 */
	public AnnotationPropertyEdit(PdfAnnotation annotation, PdfViewerPanel document, int pageIndex, boolean notifyView, Map<String, Object> properties) {
		this.annotation = annotation;
		this.document = document;
		this.pageIndex = pageIndex;
		this.notifyView = notifyView;
		this.properties = properties;
	}

	/**
	 * @see AbstractCommand#undo()
	 */
	@Override
	public void undo() {
		// Read before applying because applying properties may itself update the date, and this
		// value is what a later redo must restore.
		Date currDate = annotation.getModifiedDate();
		applyProperties();
		refreshAppearance();

		// Before the first execute, savedDate is still null, so the date set by applying is left
		// in place.
		if (savedDate != null)
			annotation.setModifiedDate(savedDate);
		// Hands the pre-undo date to the next execute, so redo puts back the date the annotation
		// had before undo.
		savedDate = currDate;
	}

	/**
	 * @see AbstractCommand#execute()
	 */
	@Override
	public void execute() {
		// Captured before applying so that undo can put back the date the annotation had before
		// this change.
		Date currDate = annotation.getModifiedDate();
		applyProperties();
		refreshAppearance();
		// Unlike undo, this call has no null check, so the annotation's date is set to whatever
		// savedDate holds, null included.
		annotation.setModifiedDate(savedDate);
		savedDate = currDate;
	}

	/**
	 * @see AbstractCommand#getName()
	 */
	@Override
	public String getName() {
		// Annotations that support replies get the "ReplaceText" label in the name, while others
		// get their default subject. Both are placed into the "ChangeAnnotation" pattern by
		// MessageFormat.
		if (annotation.supportsReply())
			return MessageFormat.format(NoteLabels.instance.getLabel("ChangeAnnotation"), NoteLabels.instance.getLabel("ReplaceText")); //$NON-NLS-1$ //$NON-NLS-2$
		return MessageFormat.format(NoteLabels.instance.getLabel("ChangeAnnotation"), annotation.defaultSubject()); //$NON-NLS-1$
	}

	// Swaps each stored value with the annotation's current one, so the same call serves undo and redo.
	protected void applyProperties() {
		// The current stroke is read before the border style is set, since a dashed style replaces it.
		BasicStroke stroke = annotation instanceof AbstractLineAnnotation ? ((AbstractLineAnnotation) annotation).getStroke() : null;
		// The lock is applied first, ahead of every other property.
		if (properties.containsKey(LOCKED))
			annotation.setLocked(StringUtil.toBoolean(properties.put(LOCKED, annotation.isLocked()), false));
		if (properties.containsKey(BORDER_STYLE)) {
			// Only the first character of the stored value's string form becomes the style. The
			// value must therefore not convert to an empty string, or charAt(0) throws.
			annotation.setBorderStyle(StringUtil.asString(properties.put(BORDER_STYLE, annotation.getBorderStyle())).charAt(0));
			changed = true;
		}

		// Swaps in the stroke read before the border style change, so the map keeps the stroke as
		// it was at the start of the call.
		if (properties.containsKey(STROKE) && annotation instanceof AbstractLineAnnotation) {
			((AbstractLineAnnotation) annotation).setStroke((BasicStroke) properties.put(STROKE, stroke));
			changed = true;
		}

		// Which setter takes the width depends on the annotation type, tested in order. A bordered
		// annotation takes it as an int thickness, a plain, link or field annotation as a double
		// border width, and a line annotation through its stroke.
		if (properties.containsKey(WIDTH)) {
			
			// BorderedAnnotation is tested first, so a type matching several branches gets an
			// integer thickness.
			if (annotation instanceof BorderedAnnotation) {
				((BorderedAnnotation) annotation).setBorderThickness(StringUtil.toInt(properties.put(WIDTH, ((BorderedAnnotation) annotation).getBorderThickness())));
			} else if (annotation instanceof Annotation || annotation instanceof LinkAnnotation || annotation instanceof FieldWidget) {
				annotation.setBorderWidth(StringUtil.toDouble(properties.put(WIDTH, annotation.getBorderWidth())));
			} else if (annotation instanceof AbstractLineAnnotation) {
				// Read after any STROKE swap above, so when both keys are present the new width
				// goes onto the newly applied stroke.
				BasicStroke oldStroke = ((AbstractLineAnnotation) annotation).getStroke();
				// java.awt.BasicStroke is immutable, so a new stroke is built that copies cap,
				// join, miter limit and dash pattern and changes only the width. For example, a
				// dashed stroke of width 1 with WIDTH 3 becomes a dashed stroke of width 3, and
				// the map then holds 1.0 for undo.
				BasicStroke newStroke = 
						new BasicStroke(StringUtil.toFloat(properties.put(WIDTH, oldStroke.getLineWidth())), 
								oldStroke.getEndCap(), oldStroke.getLineJoin(), 
								oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase());
				((AbstractLineAnnotation) annotation).setStroke(newStroke);
				
				// A freehand ink drawing shown by a pencil controller has its measurement reset,
				// its appearance recomputed and its offsets updated before the repaint, so the
				// on-screen stroke matches the new width right away.
				if (annotation instanceof InkAnnotation) {
					JComponent inkcomp = annotation.getComponent();
					if (inkcomp instanceof PencilController) {
						((InkAnnotation)annotation).resetMeasurement();
						annotation.recomputeAppearance();
						((PencilController) inkcomp).updateOffsets();
						((PencilController) inkcomp).repaint();
					}
				}
				
			}
			
			changed = true;
		}

		// The value taken out of the map, named prevColor, is the color being applied. What goes
		// back into the map is the outer color for an Annotation and the plain color for any other
		// type.
		if (properties.containsKey(OUTER_COLOR)) {
			Color prevColor = (Color) properties.put(OUTER_COLOR, annotation instanceof Annotation ? annotation.getOuterColor() : annotation.getColor());
			// For an Annotation the color is set as the border color. Other types take it as their
			// main color.
			if (annotation instanceof Annotation)
				annotation.setBorderColor(prevColor);
			else
				annotation.setColor(prevColor);
			
			// A reply-capable annotation with a bordered related annotation copies the color there
			// as its inner color, so the two stay matched.
			if (annotation.supportsReply() && annotation.getRelated() instanceof BorderedAnnotation)
				annotation.getRelated().setInnerColor(prevColor);
			changed = true;
		}

		// For a type that matches none of the three branches, the stored value is not swapped, yet
		// changed is still set.
		if (properties.containsKey(INNER_COLOR)) {
			if (annotation instanceof Annotation)
				annotation.setInnerColor((Color) properties.put(INNER_COLOR, annotation.getInnerColor()));
			else if (annotation instanceof AbstractLineAnnotation)
				annotation.setInteriorColor((Color) properties.put(INNER_COLOR, annotation.getInteriorColor()));
			else if (annotation instanceof FieldWidget)
				((FieldWidget) annotation).setBackgroundColor((Color) properties.put(INNER_COLOR, ((FieldWidget) annotation).getBackgroundColor()));
			
			changed = true;
		}

		// For every redaction, this block resets the rotation and invalidates the appearance on
		// every call, even when no overlay key is present.
		if (annotation instanceof RedactAnnotation) {
			if (properties.containsKey(OVERLAY_TEXT))
				((RedactAnnotation) annotation).setOverlayText((String) properties.put(OVERLAY_TEXT, ((RedactAnnotation) annotation).getOverlayText()));
			if (properties.containsKey(OVERLAY_FONT))
				((RedactAnnotation) annotation).setFont((FontBase) properties.put(OVERLAY_FONT, ((RedactAnnotation) annotation).getOverlayFont()));
			if (properties.containsKey(OVERLAY_SIZE))
				((RedactAnnotation) annotation).setFontSize(((Float) properties.put(OVERLAY_SIZE, Float.valueOf(((RedactAnnotation) annotation).getFontSizeValue()))).floatValue());
			if (properties.containsKey(OVERLAY_REPEAT))
				((RedactAnnotation) annotation).setRepeatText((Boolean) properties.put(OVERLAY_REPEAT, ((RedactAnnotation) annotation).isRepeatText()));
			// The overlay rotation is the page rotation plus the view rotation, for example 90
			// plus 180 gives 270.
			int viewRot = document.getViewRotation();
			int pageRot = ((PdfPage)document.getDocument().getIPage(pageIndex)).getPageRotation();
			((RedactAnnotation) annotation).setRotation(pageRot + viewRot);
			annotation.invalidateAppearance();
		}

		// Fill color is applied only to redactions. For other types the key stays in the map with
		// its value untouched.
		if (properties.containsKey(FILL_COLOR) && annotation instanceof RedactAnnotation) {
			((RedactAnnotation) annotation).setFillColor(
					(Color) properties.put(FILL_COLOR, ((RedactAnnotation) annotation).getFillColor()));
		}

		if (properties.containsKey(ROUNDED_CORNERS)) {
			// The value saved back for undo is taken from hasBorder().
			annotation.setRoundedCorners(StringUtil.toBoolean(properties.put(ROUNDED_CORNERS, annotation.hasBorder()), true));
			changed = true;
		}

		// Border effect intensity is swapped as a double.
		if (properties.containsKey(BE_INTENSITY)) {
			annotation.setIntensity(StringUtil.toDouble(properties.put(BE_INTENSITY, annotation.getIntensity())));
			changed = true;
		}

		// Link highlight mode is swapped as a string, and applies only to link annotations.
		if (properties.containsKey(HIGHLIGHT_MODE) && annotation instanceof LinkAnnotation) {
			((LinkAnnotation) annotation).setHighlightMode(StringUtil.asString(properties.put(HIGHLIGHT_MODE, ((LinkAnnotation) annotation).getHighlightMode())));
			changed = true;
		}

		// Widget orientation is the field widget's rotation, swapped as an int.
		if (properties.containsKey(WIDGET_ORIENTATION) && annotation instanceof FieldWidget) {
			((FieldWidget)annotation).setRotation(StringUtil.toInt(properties.put(WIDGET_ORIENTATION, ((FieldWidget)annotation).getRotation()))); 
			changed = true;
		}

		// Contents, length, icon name, initial open, printable, hidden and no-view do not set
		// changed.
		if (properties.containsKey(CONTENTS) && annotation instanceof AbstractAnnotation)
			((AbstractAnnotation) annotation).setContents(StringUtil.asString(properties.put(CONTENTS, annotation.getContents())));
		
		// The stored value must be a Double, since it is cast before being passed on.
		if (properties.containsKey(LENGTH) && annotation instanceof TextContentAnnotation) {
			Double length = (Double)properties.put(LENGTH, ((TextContentAnnotation)annotation).getLength());
			((TextContentAnnotation)annotation).setLength(length);
		}

		// For a LinkAnnotation2 the value is set as the file description, while the value saved
		// for undo comes from getFileName.
		if (properties.containsKey(ICON_NAME)) {
			if (annotation instanceof LinkAnnotation2)
				((LinkAnnotation2) annotation).setFileDescription(StringUtil.asString(properties.put(ICON_NAME, ((LinkAnnotation2) annotation).getFileName())));
			else if (annotation instanceof IconAnnotation)
				((IconAnnotation) annotation).setNoteIcon(StringUtil.asString(properties.put(ICON_NAME, ((IconAnnotation) annotation).getNoteIcon())));
		}

		// Initial open applies only to icon annotations, so a link annotation with this key is
		// left alone.
		if (properties.containsKey(INITIAL_OPEN) && annotation instanceof IconAnnotation) {
			((IconAnnotation) annotation).setNoteOpen(StringUtil.toBoolean(properties.put(INITIAL_OPEN, Boolean.valueOf(((IconAnnotation) annotation).isNoteOpen())), false));
		}

		// Printable passes true as the second argument of toBoolean, while the hidden, no-view,
		// lock and open flags pass false.
		if (properties.containsKey(PRINTABLE))
			annotation.setPrintable(StringUtil.toBoolean(properties.put(PRINTABLE, annotation.isPrintable()), true));
		// After the hidden flag changes, the component is forced visible when the viewer shows
		// hidden annotations. In a form field layer, the layer's hidden list is then brought in
		// line with the flag.
		if (properties.containsKey(HIDDEN)) {
			annotation.setHidden(StringUtil.toBoolean(properties.put(HIDDEN, annotation.isHidden()), false));
			
			// This runs whatever the new flag is, so in this mode a hidden annotation stays on
			// screen.
			if (ClientProperties.showsHiddenAnnotations(document))
				annotation.getComponent().setVisible(true);

			// The contains checks keep the component from being added twice and avoid removing one
			// that is not listed.
			if (document.getAnnotationLayer() instanceof FormFieldLayer) {
				if (annotation.isHidden() && !((FormFieldLayer) document.getAnnotationLayer()).getHiddenComponents().contains(annotation.getComponent()))
					((FormFieldLayer) document.getAnnotationLayer()).getHiddenComponents().add(annotation.getComponent());
				else if (!annotation.isHidden() && ((FormFieldLayer) document.getAnnotationLayer()).getHiddenComponents().contains(annotation.getComponent()))
					((FormFieldLayer) document.getAnnotationLayer()).getHiddenComponents().remove(annotation.getComponent());
			}
		}

		// Same handling as hidden, driven by the no-view flag, and it shares the same
		// hidden-components list.
		if (properties.containsKey(NO_VIEW)) {
			annotation.setNoView(StringUtil.toBoolean(properties.put(NO_VIEW, annotation.isNoView()), false));
			if (ClientProperties.showsHiddenAnnotations(document)) {
				annotation.getComponent().setVisible(true);
			}
			if (document.getAnnotationLayer() instanceof FormFieldLayer) {
				if (annotation.isNoView() && !((FormFieldLayer) document.getAnnotationLayer()).getHiddenComponents().contains(annotation.getComponent()))
					((FormFieldLayer) document.getAnnotationLayer()).getHiddenComponents().add(annotation.getComponent());
				else if (!annotation.isNoView() && ((FormFieldLayer) document.getAnnotationLayer()).getHiddenComponents().contains(annotation.getComponent()))
					((FormFieldLayer) document.getAnnotationLayer()).getHiddenComponents().remove(annotation.getComponent());
			}
		}

		// Creator, subject and opacity are copied to a bordered related annotation, so a
		// reply-capable annotation and its related annotation stay in step.
		if (properties.containsKey(CREATOR)) {
			String curValue = StringUtil.asString(properties.put(CREATOR, annotation.getCreator()));
			annotation.setCreator(curValue);
			
			if (annotation.supportsReply() && annotation.getRelated() instanceof BorderedAnnotation)
				annotation.getRelated().setCreator(curValue);
		}

		// Subject follows the same pattern as creator, including the copy to a bordered related
		// annotation.
		if (properties.containsKey(SUBJECT)) {
			String curValue = StringUtil.asString(properties.put(SUBJECT, annotation.getSubject()));
			annotation.setSubject(curValue);
			if (annotation.supportsReply() && annotation.getRelated() instanceof BorderedAnnotation)
				annotation.getRelated().setSubject(curValue);
		}

		// The opacity value is converted to a float before it is set on both annotations.
		if (properties.containsKey(TRANSPARENCY)) {
			float curValue = StringUtil.toFloat(properties.put(TRANSPARENCY, annotation.getOpacity()));
			annotation.setOpacity(curValue);
			if (annotation.supportsReply() && annotation.getRelated() instanceof BorderedAnnotation)
				annotation.getRelated().setOpacity(curValue);
		}

		// Font keys on a form field widget go through the widget's text format.
		if (annotation instanceof FieldWidget) {
			// For FONT, the value saved back is the field appearance object, not a font.
			if (properties.containsKey(FONT)) {
				((FieldWidget)annotation).applyTextFormat((FontBase)properties.put(FONT, ((FieldWidget)annotation).getFieldAppearance().getAppearance()));
				changed = true;
			}

			// The font is looked up by family name in the field's form at the current text size,
			// so only the family changes.
			if (properties.containsKey(FONT_FAMILY)) {
				FontBase2 font = ValueWriter.findFont(((FormField)((FieldWidget)annotation).getField()).getForm(),
						(String)properties.put(FONT_FAMILY, ((FieldWidget)annotation).getTextFormat().getFamily()),
						((FieldWidget)annotation).getTextFormat().getSize());

				((FieldWidget)annotation).applyTextFormat(font);
				changed = true;
			}

			// Runs after the family branch, so when both keys are present the size is derived from
			// the font just looked up. The stored value must be a Float.
			if (properties.containsKey(FONT_SIZE)) {

				FontBase2 font = ((FieldWidget)annotation).getTextFormat();
				font = font.deriveFont(((Float)properties.put(FONT_SIZE, Float.valueOf(font.getSize()))).floatValue());
				((FieldWidget)annotation).applyTextFormat(font);
				changed = true;
			}
		}

		// Font keys on an Annotation are set one attribute at a time, and each reads its old value
		// from the font info or the annotation.
		if (annotation instanceof Annotation) {
			if (properties.containsKey(FONT_FAMILY)) {
				((Annotation) annotation).setFontFamily((String) properties.put(FONT_FAMILY, ((Annotation) annotation).getFontInfo().getFamilyName()));
				changed = true;
			}

			// Here any Number is accepted, unlike the Float cast in the widget branch.
			if (properties.containsKey(FONT_SIZE)) {
				((Annotation) annotation).setFontSize(((Number) properties.put(FONT_SIZE, Float.valueOf(((Annotation) annotation).getFontInfo().getPointSize()))).floatValue());
				changed = true;
			}

			if (properties.containsKey(FONT_BOLD)) {
				((Annotation) annotation).setBold((Boolean) properties.put(FONT_BOLD, ((Annotation) annotation).getFontInfo().isBold()));
				changed = true;
			}

			if (properties.containsKey(FONT_ITALIC)) {
				((Annotation) annotation).setItalic((Boolean) properties.put(FONT_ITALIC, ((Annotation) annotation).getFontInfo().isItalic()));
				changed = true;
			}

			if (properties.containsKey(UNDERLINE)) {
				((Annotation) annotation).setUnderline((Boolean) properties.put(UNDERLINE, ((Annotation) annotation).isUnderline()));
				changed = true;
			}

			if (properties.containsKey(STRIKETHROUGH)) {
				((Annotation) annotation).setStrikeThrough((Boolean) properties.put(STRIKETHROUGH, ((Annotation) annotation).isStrikethrough()));
				changed = true;
			}
		}

		// Text color and both alignments apply to any annotation type, with alignments converted
		// to int.
		if (properties.containsKey(TEXT_COLOR)) {
			annotation.setTextColor((Color) properties.put(TEXT_COLOR, annotation.getTextColor()));
			changed = true;
		}

		if (properties.containsKey(ALIGN_HORIZ)) {
			annotation.setHorizontalAlignment(StringUtil.toInt(properties.put(ALIGN_HORIZ, annotation.getHorizontalAlignment())));
			changed = true;
		}

		if (properties.containsKey(ALIGN_VERT)) {
			annotation.setVerticalAlignment(StringUtil.toInt(properties.put(ALIGN_VERT, annotation.getVerticalAlignment())));
			changed = true;
		}

		// Line endings and subtype are swapped without setting changed.
		if (properties.containsKey(LINE_START))
			annotation.setLineStart(StringUtil.toInt(properties.put(LINE_START, annotation.getLineStart())));
		if (properties.containsKey(LINE_END))
			annotation.setLineEnd(StringUtil.toInt(properties.put(LINE_END, annotation.getLineEnd())));
		if (properties.containsKey(SUBTYPE))
			annotation.setSubtype(StringUtil.asString(properties.put(SUBTYPE, annotation.getSubtype())));

		// The stored value replaces the whole action list, and the old list is kept for undo.
		if (properties.containsKey(ACTIONS))
			annotation.setActions((List) properties.put(ACTIONS, annotation.getActions()));

		// A null stored value means remove this event's actions, and whatever remove returns is
		// stored for undo. Otherwise the current list is read first, while the arguments are
		// evaluated, and then the stored vector is put back. For example, executing with null
		// removes vector V and stores V, and undo then restores V.
		if (properties.containsKey(MOUSE_DOWN_ACTIONS)) {
			if (properties.get(MOUSE_DOWN_ACTIONS) == null)
				properties.put(MOUSE_DOWN_ACTIONS, annotation.getAdditionalActions().remove(ActionEventMap.MOUSE_DOWN));
			else
				annotation.getAdditionalActions().put(ActionEventMap.MOUSE_DOWN,
						(Vector) properties.put(MOUSE_DOWN_ACTIONS, annotation.getAdditionalActions().getMouseDownActions()));
		}

		// Same remove-or-restore swap as mouse down, for mouse enter.
		if (properties.containsKey(MOUSE_ENTER_ACTIONS)) {
			if (properties.get(MOUSE_ENTER_ACTIONS) == null)
				properties.put(MOUSE_ENTER_ACTIONS, annotation.getAdditionalActions().remove(ActionEventMap.MOUSE_ENTER));
			else
				annotation.getAdditionalActions().put(ActionEventMap.MOUSE_ENTER,
						(Vector) properties.put(MOUSE_ENTER_ACTIONS, annotation.getAdditionalActions().getMouseEnterActions()));
		}

		// Same remove-or-restore swap, for mouse exit.
		if (properties.containsKey(MOUSE_EXIT_ACTIONS)) {
			if (properties.get(MOUSE_EXIT_ACTIONS) == null)
				properties.put(MOUSE_EXIT_ACTIONS, annotation.getAdditionalActions().remove(ActionEventMap.MOUSE_EXIT));
			else
				annotation.getAdditionalActions().put(ActionEventMap.MOUSE_EXIT,
						(Vector) properties.put(MOUSE_EXIT_ACTIONS, annotation.getAdditionalActions().getMouseExitActions()));
		}

		// Same remove-or-restore swap, for the blur event.
		if (properties.containsKey(BLUR_ACTIONS)) {
			if (properties.get(BLUR_ACTIONS) == null)
				properties.put(BLUR_ACTIONS, annotation.getAdditionalActions().remove(ActionEventMap.ON_BLUR));
			else
				annotation.getAdditionalActions().put(ActionEventMap.ON_BLUR,
						(Vector) properties.put(BLUR_ACTIONS, annotation.getAdditionalActions().getBlurActions()));
		}

		// Same remove-or-restore swap, for the focus event.
		if (properties.containsKey(FOCUS_ACTIONS)) {
			if (properties.get(FOCUS_ACTIONS) == null)
				properties.put(FOCUS_ACTIONS, annotation.getAdditionalActions().remove(ActionEventMap.ON_FOCUS));
			else
				annotation.getAdditionalActions().put(ActionEventMap.ON_FOCUS,
						(Vector) properties.put(FOCUS_ACTIONS, annotation.getAdditionalActions().getFocusActions()));
		}

		// After any action change, the annotation's action objects are rebuilt from the root node,
		// which is found through the annotation's P entry or, if that is missing, through its page
		// dictionary.
		if (properties.containsKey(ACTIONS) || properties.containsKey(MOUSE_DOWN_ACTIONS)
				|| properties.containsKey(MOUSE_ENTER_ACTIONS) || properties.containsKey(MOUSE_EXIT_ACTIONS)
				|| properties.containsKey(BLUR_ACTIONS) || properties.containsKey(FOCUS_ACTIONS)) {
			try {
				PdfDictionary sourceDict = null;
				PdfDictionary rootDict = (PdfDictionary) annotation.getDictionary().getResolved("P");
				if (rootDict == null && annotation.getPage() != null)
					rootDict = annotation.getPage().getPageDictionary();
				// If the root lookup fails, sourceDict stays null and updateActions still runs.
				try {
					if (rootDict != null)
						sourceDict = PageInfo.findRootNode(rootDict);
				} catch (Exception ee) {
					if (LicenseValidator.isDevEnabled()) {
						ee.printStackTrace();
					}
				}

				annotation.updateActions(sourceDict);
			} catch (Exception ee) {
				if (LicenseValidator.isDevEnabled()) {
					ee.printStackTrace();
				}
			}
		}

		if (properties.containsKey(CAPTION) && annotation instanceof FieldWidget) {
			((FieldWidget) annotation).setCaption(StringUtil.asString(properties.put(CAPTION, ((FieldWidget) annotation).getCaption())));
			changed = true;
		}

		if (properties.containsKey(ALTERNATE_CAPTION) && annotation instanceof PushButtonWidget) {
			((PushButtonWidget) annotation)
					.setAlternateCaption(StringUtil.asString(properties.put(ALTERNATE_CAPTION, ((PushButtonWidget) annotation).getAlternateCaption())));
			changed = true;
		}

		if (properties.containsKey(ROLLOVER_CAPTION) && annotation instanceof PushButtonWidget) {
			((PushButtonWidget) annotation)
					.setRolloverCaption(StringUtil.asString(properties.put(ROLLOVER_CAPTION, ((PushButtonWidget) annotation).getRolloverCaption())));
			changed = true;
		}

		// The checkbox state is swapped as a string and does not set changed.
		if (properties.containsKey(EXPORT_VALUE) && annotation instanceof CheckBoxWidget) {
			((CheckBoxWidget) annotation)
					.setState(StringUtil.asString(properties.put(EXPORT_VALUE, ((CheckBoxWidget) annotation).getState())));
		}

		if (properties.containsKey(HIGHLIGHT) && annotation instanceof FieldWidget) {
			((FieldWidget) annotation).setHighlightMode(StringUtil.toInt(properties.put(HIGHLIGHT, ((FieldWidget) annotation).getHighlightMode())));
			changed = true;
		}

		if (properties.containsKey(BUTTON_LAYOUT) && annotation instanceof PushButtonWidget) {
			((PushButtonWidget) annotation)
					.setLayout(StringUtil.toInt(properties.put(BUTTON_LAYOUT, ((PushButtonWidget) annotation).getLayout())));
			changed = true;
		}

		if (properties.containsKey(IMAGE) && annotation instanceof PushButtonWidget) {
			((PushButtonWidget) annotation).setNormalIcon((FormXObject) properties.put(IMAGE, ((PushButtonWidget) annotation).getNormalIcon()));
			changed = true;
		}

		if (properties.containsKey(ROLLOVER_IMAGE) && annotation instanceof PushButtonWidget) {
			((PushButtonWidget) annotation)
					.setRolloverIcon((FormXObject) properties.put(ROLLOVER_IMAGE, ((PushButtonWidget) annotation).getRolloverIcon()));
			changed = true;
		}

		if (properties.containsKey(ALTERNATE_IMAGE) && annotation instanceof PushButtonWidget) {
			((PushButtonWidget) annotation)
					.setAlternateIcon((FormXObject) properties.put(ALTERNATE_IMAGE, ((PushButtonWidget) annotation).getAlternateIcon()));
			changed = true;
		}

		// Border shape is stored as the radio field's int mode.
		if (properties.containsKey(BORDER_SHAPE) && annotation instanceof RadioButtonField) {
			((RadioButtonField) annotation)
					.setMode(StringUtil.toInt(properties.put(BORDER_SHAPE, ((RadioButtonField) annotation).getMode())));
			changed = true;
		}

		// The stored rotation must be a non-null Integer, or unboxing it throws.
		if (properties.containsKey(ROTATION) && annotation instanceof StampAnnotation) {
			int rotation = (Integer) properties.put(ROTATION, ((StampAnnotation) annotation).getRotation());
			((StampAnnotation) annotation).setRotation(rotation);
		}

		// A separate check from the stamp case above, for any Rotatable annotation.
		if (properties.containsKey(ROTATION) && annotation instanceof Rotatable) {
			int rotation = (Integer) properties.put(ROTATION, annotation.getRotation());
			annotation.setRotation(rotation);
		}

		// Unlike creator or opacity, visibility is copied to any non-null related annotation, not
		// only a bordered one.
		if (properties.containsKey(LAYER_VISIBILITY)) {
			LayerVisibilityChange lvc = (LayerVisibilityChange) properties
					.put(LAYER_VISIBILITY, annotation.getLayerVisibility());
			annotation.setLayerVisibility(lvc);
			if (annotation.supportsReply() && annotation.getRelated() != null) {
				annotation.getRelated().setLayerVisibility(lvc);
			}
		}

		// Refreshing and updating bounds for a widget component comes before the event, so
		// listeners see the new geometry.
		if (notifyView) {
			JComponent pa = annotation.getComponent();
			if (pa instanceof AbstractWidget) {
				((AbstractWidget) pa).refresh();
				((AbstractWidget) pa).updateBounds();
			}
			document.documentChanged(new DocumentEvent(null, 12, pageIndex,
					annotation));
		}
	}

	/**
	 * Called after each applyProperties in both execute and undo, and recomputes the related
	 * annotation too when it is bordered.
	 */
	protected void refreshAppearance() {
		annotation.recomputeAppearance();
		if (annotation.supportsReply() && annotation.getRelated() instanceof BorderedAnnotation)
			annotation.getRelated().recomputeAppearance();
	}

	/**
	 * Returns the live map, so after an odd number of calls it holds the values from before the
	 * change.
	 */
	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * Maps an ActionEventMap event key to the property key used here, for example ON_BLUR to
	 * BLUR_ACTIONS. Because equals is called on the constants, a null key is accepted.
	 */
	public static String actionPropertyName(String actionKey) {
		String actionPropertyKey = ACTIONS;
		if (ActionEventMap.MOUSE_DOWN.equals(actionKey))
			actionPropertyKey = MOUSE_DOWN_ACTIONS;
		else if (ActionEventMap.MOUSE_ENTER.equals(actionKey))
			actionPropertyKey = MOUSE_ENTER_ACTIONS;
		else if (ActionEventMap.MOUSE_EXIT.equals(actionKey))
			actionPropertyKey = MOUSE_EXIT_ACTIONS;
		else if (ActionEventMap.ON_BLUR.equals(actionKey))
			actionPropertyKey = BLUR_ACTIONS;
		else if (ActionEventMap.ON_FOCUS.equals(actionKey))
			actionPropertyKey = FOCUS_ACTIONS;
		// Null or unrecognised keys fall back to ACTIONS, the key for the main action list.
		return actionPropertyKey;
	}
}
