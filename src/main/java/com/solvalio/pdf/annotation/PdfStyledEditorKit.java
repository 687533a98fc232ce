/*
 * A styled editor kit that builds font-aware documents for annotation text and reads and writes
 * their content through XfaConverter. Each new document gets the kit's default attributes over its
 * whole range. It also gets a text-valign property, mapped from the integer alignment to "top",
 * "middle" or "bottom", and an APBUILD flag copied from the kit. Views come from one lazily
 * created TextViewFactory, and the caret paints selections with PdfHighlighter's default painter.
 * Call setApBuild before createDefaultDocument if a document should carry the new flag.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

import com.solvalio.pdf.font3.FontRegistry;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.ui.PdfHighlighter;
import com.solvalio.rb.document.PDFDocumentBase;

public class PdfStyledEditorKit extends StyledEditorKit {
	FontRegistry config;
	SimpleAttributeSet defaultAttributes;
	private boolean apBuild = false;
	private int verticalAlignment = TOP;

	public final static int TOP = 0;
	public final static int MIDDLE = 1;
	public final static int BOTTOM = 2;

	private ViewFactory viewFactory = null;

	public PdfStyledEditorKit(PDFDocumentBase doc) {
		this(doc, null);
	}

	/**
	 * With null attributes the defaults are Helvetica, 12-point size, black, bidi level 0 (left to
	 * right), left alignment and top vertical alignment. A caller's set is used as given, and any
	 * text-valign it holds must be an Integer, because applyVerticalAlign casts it.
	 */
	public PdfStyledEditorKit(PDFDocumentBase doc, SimpleAttributeSet attributes) {
		config = doc.getLayerContext().getPageSet().getConfig();
		if (attributes == null) {
			attributes = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attributes, "Helvetica"); //$NON-NLS-1$
			XfaStyleUtil.setFontSize(attributes, 12.0F);
			StyleConstants.setForeground(attributes, Color.BLACK);
			StyleConstants.setBidiLevel(attributes, 0);
			StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_LEFT);
			attributes.addAttribute("text-valign", getDefaultVerticalAlign()); //$NON-NLS-1$
		}
		defaultAttributes = attributes;
	}

	/**
	 * Package-private hook: a subclass in this package can override it to change the vertical
	 * alignment stored in the default attributes.
	 */
	Integer getDefaultVerticalAlign() {
		return TOP;
	}

	public boolean getApBuild() {
		return apBuild;
	}

	/**
	 * Indicates whether we build an annotation appearance streams.
	 */
	public void setApBuild(boolean apBuild) {
		this.apBuild = apBuild;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * Set the vertical alignment.
	 */
	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public Document createDefaultDocument() {
		XfaFontDocument doc = newDocument();
		// In a Swing document the end position's offset is the length plus one, so for a new empty
		// document this covers offsets 0 to 1, the whole content including the implicit final
		// newline.
		doc.setCharacterAttributes(0, doc.getEndPosition().getOffset(), defaultAttributes, true);
		doc.setParagraphAttributes(0, doc.getEndPosition().getOffset(), defaultAttributes, true);
		applyVerticalAlign(doc);
		doc.putProperty("APBUILD", apBuild ? Boolean.TRUE : Boolean.FALSE); //$NON-NLS-1$
		return doc;
	}

	XfaFontDocument newDocument() {
		return new XfaFontDocument(config);
	}

	/**
	 * A missing attribute or an unknown value such as 7 falls back to "top". For example, MIDDLE
	 * (1) gives "middle".
	 */
	void applyVerticalAlign(XfaFontDocument doc) {
		Integer align = (Integer) defaultAttributes.getAttribute("text-valign"); //$NON-NLS-1$
		if (align != null) {
			switch (align.intValue()) {
			case PdfStyledEditorKit.TOP:
				doc.putProperty("text-valign", "top"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case PdfStyledEditorKit.MIDDLE:
				doc.putProperty("text-valign", "middle"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case PdfStyledEditorKit.BOTTOM:
				doc.putProperty("text-valign", "bottom"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default:
				doc.putProperty("text-valign", "top"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
		} else {
			doc.putProperty("text-valign", "top"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void read(Reader rd, Document doc, int pos) throws IOException, BadLocationException {

		// readLine drops line terminators, so lines are joined with a newline, as the stream
		// overload reads them: "a\nb" stays "a\nb".
		BufferedReader in = new BufferedReader(rd);
		String line = in.readLine();

		StringBuffer fullText = new StringBuffer();

		while (line != null) {
			fullText.append(line);
			line = in.readLine();
			if (line != null)
				fullText.append('\n');
		}
		line = fullText.toString();

		// The joined text is re-encoded with the platform default charset before XfaConverter
		// parses it as a stream.
		XfaConverter.readXfaInto(new ByteArrayInputStream(line.getBytes()), doc, pos);
	}

	public void read(InputStream in, Document doc, int pos) throws IOException, BadLocationException {
		XfaConverter.readXfaInto(in, doc, pos);
	}

	public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
		XfaConverter.writeXfa(out, doc, pos, len);
	}

	/**
	 * The factory is created on the first request and reused, so all views built through this kit
	 * share one instance.
	 */
	public ViewFactory getViewFactory() {
		if (viewFactory == null)
			viewFactory = createViewFactory();
		return viewFactory;
	}

	/**
	 * Package-private hook so a subclass in this package can supply a different view factory.
	 */
	ViewFactory createViewFactory() {
		return new TextViewFactory();
	}

	public Caret createCaret() {
		return new SelectionCaret();
	}

	/**
	 * Only the selection painter is replaced, so blinking, movement and the rest of the caret's
	 * handling stay as in BasicCaret.
	 */
	private class SelectionCaret extends BasicTextUI.BasicCaret {

		protected Highlighter.HighlightPainter getSelectionPainter() {
			return PdfHighlighter.DefaultPainter;
		}
	}
}
