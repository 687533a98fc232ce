package com.solvalio.pdf.action;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.text.DateFormat;

import javax.swing.border.LineBorder;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Widget for a general annotation whose tooltip shows its contents and short date.
 */
public class AnnotationComponent extends AbstractWidget {
	protected PdfViewerPanel viewerPanel;

	private String lastTooltipBase = "";

	/**
	 * The first tooltip request returns null; later requests build the text.
	 */
	private boolean firstTooltipSkipped = false;

	public AnnotationComponent(PdfAnnotation annotation, Point2D offset, ActionVisitor dv) {
		super(annotation, offset, dv);
		this.viewerPanel = dv instanceof PdfViewerPanel ? (PdfViewerPanel) dv : null;

		addMouseListener(this);

		setOpaque(false);
	}

	@Override
	protected PopupEditor createPopup() {
		return null;
	}

	@Override
	public String getToolTipText() {
		if (!firstTooltipSkipped) {
			firstTooltipSkipped = true;
			return null;
		}

		if (annotation != null) {
			String value = StringUtil.toText(annotation.getContents());
			// When the base text is unchanged, the cached HTML is reused. The base is stored only
			// when a date is appended, so contents alone never match it.
			if (StringUtil.equalsNullSafe(value, lastTooltipBase)) {
				return (String) getClientProperty("ToolTipText"); //$NON-NLS-1$
			}
			if (annotation.getModifiedDate() != null) {
				/* Default to short date of system */
				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
				value += " - " + df.format(annotation.getModifiedDate()); //$NON-NLS-1$

				lastTooltipBase = value;
			}

			String tooltipHtml = buildTooltipHtml(value);
			putClientProperty("ToolTipText", tooltipHtml); //$NON-NLS-1$
			return tooltipHtml;
		}
		return (String) getClientProperty("ToolTipText"); //$NON-NLS-1$
	}

	/**
	 * Build the html string for the tool tip. If more needs to be placed in the
	 * tool tip, override this and retrieve the base string by calling
	 * super.buildTooltipHtml(baseString)
	 */
	protected String buildTooltipHtml(String baseString) {
		// The opening html tag makes Swing render the tooltip as HTML; with empty contents only
		// this tag is returned.
		StringBuffer html = new StringBuffer("<html>"); //$NON-NLS-1$
		if (!StringUtil.isEmpty(baseString)) {
			html.append(escapeHtml(baseString) + "<br>"); //$NON-NLS-1$
		}
		

		return html.toString();
	}

	/**
	 * Get the author of the annotation
	 */
	public String getAuthor() {
		return ((Annotation) getAnnotation()).getTitle();
	}

	/**
	 * Get the color of the annotation
	 */
	public Color getColor() {
		return ((Annotation) getAnnotation()).getColor();
	}

	public FontFamilyUtil getPageRect() {
		return ((com.solvalio.pdf.annotation.AnnotationStyleSource) getAnnotation()).getFontInfo();
	}

	public boolean isOpen() {
		return ((com.solvalio.pdf.annotations.LockableAnnotation) getAnnotation()).isOpen();
	}

	/**
	 * Returns true if the annotation is locked and cannot be edited
	 */
	public boolean isLocked() {
		return ((Annotation) getAnnotation()).isLocked();
	}

	/**
	 * @return The width of the annotation's border
	 */
	public int getBorderWidth2() {
		return (int) ((Annotation) getAnnotation()).getOpacity();
	}

	/**
	 * The annotation's contents, as the text editors take them when editing begins.
	 */
	public String getOriginalText() {
		return getAnnotation().getContents();
	}

	/**
	 * Stores the text of this component's editor as the annotation's contents, as the editor does
	 * when an edit ends.
	 */
	public void commitText() {
		if (this instanceof com.solvalio.pdf.annotation.AnnotationEditor) {
			com.solvalio.pdf.annotation.FormTextEditor editor = ((com.solvalio.pdf.annotation.AnnotationEditor) this).getTextEditor();
			if (editor != null) {
				getAnnotation().setContents(editor.getText());
				repaint();
			}
		}
	}

	public boolean isUnderline() {
		return ((com.solvalio.pdf.annotation.AnnotationStyleSource) getAnnotation()).isUnderline();
	}

	public boolean isStrikethrough() {
		return ((com.solvalio.pdf.annotation.AnnotationStyleSource) getAnnotation()).isStrikethrough();
	}

	/**
	 * The horizontal alignment (Q) of the annotation's text; free text keeps it as its font style.
	 */
	public int getAlignment() {
		if (getAnnotation() instanceof com.solvalio.pdf.annotations.FreeTextAnnotation) {
			return ((com.solvalio.pdf.annotations.FreeTextAnnotation) getAnnotation()).getFontStyle();
		}
		return getAnnotation().getHorizontalAlign();
	}

	public void setEditorFontSize(float fontSize) {
		/* Intentionally does nothing. */
	}

	/**
	 * Line border drawn as dashed rectangles, one per pixel of thickness, each inset by one pixel
	 * more.
	 */
	public static class DashedBorder extends LineBorder implements UIResource {
		/**
		 * Creates a border of the specified <code>color</code> and a thickness
		 * of one pixel
		 */
		public DashedBorder(Color color) {
			super(color);
		}

		/**
		 * Creates a border of the specified <code>color</code> and
		 * <code>thickness</code>
		 */
		public DashedBorder(Color color, int thickness) {
			super(color, thickness);
		}

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Color oldColor = g.getColor();
			g.setColor(lineColor);
			for (int i = 0; i < thickness; i++) {
				BasicGraphicsUtils.drawDashedRect(g, x + i, y + i, width - i - i, height - i - i);
			}
			g.setColor(oldColor);
		}
	}
}
