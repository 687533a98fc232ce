package com.solvalio.pdf.annotation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

import com.solvalio.rb.document.PDFDocumentBase;

/**
 * Editor kit of the form text editor. In flat text mode the text is read and written as plain
 * text, unless it is XFA rich text (as the page content editor gives a text line); in the XFA and
 * rich modes it is read and written as XFA rich text like its base kit.
 */
public class FormEditorKit extends PdfStyledEditorKit {

	private int textMode = FormTextEditor.TEXT_MODE_FLAT;
	/**
	 * Remembers whether the last flat-mode read found XFA, so that write gives the text back in
	 * the same form.
	 */
	private boolean xfaRead;

	public FormEditorKit(PDFDocumentBase doc, SimpleAttributeSet attributes) {
		super(doc, attributes);
	}

	public int getTextMode() {
		return textMode;
	}

	public void setTextMode(int textMode) {
		this.textMode = textMode;
	}

	@Override
	public void read(Reader rd, Document doc, int pos) throws IOException, BadLocationException {
		if (textMode != FormTextEditor.TEXT_MODE_FLAT) {
			super.read(rd, doc, pos);
			return;
		}
		// Plain text: lines are kept with their line breaks.
		BufferedReader in = new BufferedReader(rd);
		StringBuilder text = new StringBuilder();
		// readLine drops line terminators and they are joined back with '\n'. CRLF input comes
		// back as LF, and a trailing newline is lost ("a\n" reads as "a").
		String line = in.readLine();
		while (line != null) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(line);
			line = in.readLine();
		}
		// XFA is read as XFA, and written back as XFA.
		xfaRead = XfaConverter.looksLikeXfa(text.toString());
		if (xfaRead) {
			// The original reader is already used up, so the joined text is read again through the
			// base kit.
			super.read(new StringReader(text.toString()), doc, pos);
			return;
		}
		doc.insertString(pos, text.toString(), getInputAttributes());
	}

	@Override
	public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
		// In flat mode xfaRead picks the format. It stays set until the next flat read.
		if (textMode != FormTextEditor.TEXT_MODE_FLAT || xfaRead) {
			super.write(out, doc, pos, len);
			return;
		}
		out.write(doc.getText(pos, len));
		out.flush();
	}
}
