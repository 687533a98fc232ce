package com.solvalio.bookmarks.ui;

import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.FormTextEditor;
import com.solvalio.pdf.annotation.XfaConverter;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.StringUtils;
import com.solvalio.rb.command.Annotation;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Text element shape that edits its text as rich text through a lazily created PageEditor.
 */
public class RichTextView extends ResizableShape implements AnnotationEditor {
	private PageEditor view;

	public RichTextView(TextElement el) {
		super(el);
	}

	public PageEditor getView() {
		// Created on first use so the editor exists only for shapes that are actually edited.
		if (view == null) {
			view = new PageEditor(this);
		}
		return view;
	}

	/**
	 * Sets the view that edits this shape's text (the editor that began editing it).
	 */
	public void setEditor(PageEditor editor) {
		view = editor;
	}

	/**
	 * Begins editing the text in the view, with the caret where the mouse event points.
	 */
	public void forwardMouse(MouseEvent e) {
		getView().beginEditing(e);
	}

	public String buildHtml() {
		// The outer body style sets defaults; the span style from the element overrides them for
		// the actual text.
		StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\"?>");
		buffer.append("<body " + XfaConverter.XFA_NAMESPACES + " "
				+ "style=\"" + "font-size:12.0pt;text-align:left;color:#000000;font-weight:normal;font-style:normal;font-family:Helvetica,sans-serif;font-stretch:normal"
				+ "\">");
		buffer.append("<p dir=\"ltr\">");
		buffer.append("<span style=\"");
		buffer.append(((TextElement) getAnnotation()).describeStyle() + "\">");
		// The text is XML-escaped so characters like "<" or "&" cannot break the generated markup.
		buffer.append(StringUtils.escapeXml(((TextElement) getAnnotation()).getTextString()) + "</span>");
		buffer.append("</p>");
		buffer.append("</body>");
		return buffer.toString();
	}

	public void refresh() {
		// Binding and listener come before setText, so the editor has its state when the new
		// content arrives.
		getView().initEditor(this, getView().createStyleAttributes());
		getView().setTemplate(getView());
		getView().setText(buildHtml());
	}

	@Override
	public void setValues(int len, double lw, double pad, Vector<Annotation> annots, double dpires) {
		// Not used
	}

	@Override
	public Color getColor() {
		return ((TextElement) getAnnotation()).getFillColor();
	}

	public FontFamilyUtil getBox() {
		// By the font's name, as TextElement.describeStyle gives the text's font: the family a
		// standard font is drawn with on screen (a system substitute) is not the one it is written in.
		return new FontFamilyUtil(((TextElement) getAnnotation()).getFont().getFontName(), ((TextElement) getAnnotation()).getScaledFontSize());
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	public boolean isSelectable() {
		return false;
	}

	public int getIndex() {
		// -1 marks that this shape has no index; it also reports itself as unlocked and
		// unselectable.
		return -1;
	}

	/*
	 * The annotation editor contract under the names the annotation code calls.
	 */

	@Override
	public FormTextEditor onEditDone() {
		return getView();
	}

	@Override
	public String getAuthor() {
		return buildHtml();
	}

	@Override
	public void reset() {
		refresh();
	}

	@Override
	public FontFamilyUtil getPageRect() {
		return getBox();
	}

	@Override
	public boolean isOpen() {
		return isSelectable();
	}

	@Override
	public int getBorderWidth2() {
		return getIndex();
	}

	/**
	 * The element's text as the view holds it (rich text, as refresh sets it): an edit of the
	 * page text is written when it ends (PageEditor.applyEdit), so none is left to commit.
	 */
	@Override
	public String getOriginalText() {
		return getView().getText();
	}

	/**
	 * Applies the view's text to the element's operations.
	 */
	@Override
	public void commitText() {
		getView().collectOperations();
	}

	/**
	 * Page text carries no decoration: buildHtml writes none.
	 */
	@Override
	public boolean isUnderline() {
		return false;
	}

	@Override
	public boolean isStrikethrough() {
		return false;
	}

	/**
	 * Page text is laid out left aligned (text-align:left in buildHtml).
	 */
	@Override
	public int getAlignment() {
		return javax.swing.text.StyleConstants.ALIGN_LEFT;
	}
}
