package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import java.util.Stack;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** XML processor which adds styled text to a document. */
public class RichTextHandler extends DefaultHandler {
	/** Active document. */
	private XfaFontDocument document;
	/** Base character properties. */
	private SimpleAttributeSet blockAttrs = null;
	/** Saved character properties. */
	private Stack<SimpleAttributeSet> blockStack = new Stack<SimpleAttributeSet>();
	/** Current character properties. */
	private SimpleAttributeSet currentBlockAttrs = null;
	/** Base paragraph properties. */
	private SimpleAttributeSet charAttrs = null;
	/** Current paragraph properties. */
	private SimpleAttributeSet currentCharAttrs = null;
	/** Saved paragraph properties. */
	private Stack<SimpleAttributeSet> charStack = new Stack<SimpleAttributeSet>();
	/** Default horizontal alignment. */
	private String defaultAlign;
	/** Alignment override. */
	private String alignOverride;

	/** Start of the active paragraph. */
	private int paraStart;

	/** Processor state. */
	private int state = STATE_NONE;

	/** No content added yet. */
	private static final int STATE_NONE = -1;
	/** In the &lt;body&gt;. */
	private static final int STATE_BODY = 0;
	/** In the &lt;p&gt;. */
	private static final int STATE_PARAGRAPH = 1;
	/** In a &lt;span&gt; in a paragraph. */
	private static final int STATE_SPAN_IN_PARAGRAPH = 2;
	/** In a &lt;span&gt; right in the body. */
	private static final int STATE_SPAN_IN_BODY = 3;
	/** Exiting the &lt;body&gt;. */
	private static final int STATE_DONE = 4;

	/** A line break was seen since the last &lt;p&gt;. */
	private boolean sawText;
	/** A paragraph ended without a line break; one is inserted before the next text. */
	private boolean pendingNewline;

	/**
	 * Create a handler that writes into the given document.
	 */
	public RichTextHandler(XfaFontDocument doc) {
		this.document = doc;
		state = STATE_NONE;
		sawText = false;
		pendingNewline = false;
	}

	/**
	 * Set the default style parameters for the document content.
	 * @param attrs initial application attributes
	 */
	public void applyStyles(XfaStyleUtil attrs) {
		// getTextValign must not be null. Only "middle" and "bottom" are kept; anything else falls
		// back to the document default.
		blockAttrs = attrs.getCharacterAttributes();
		charAttrs = attrs.getParagraphAttributes();
		defaultAlign = attrs.getTextAlign();

		String valign = attrs.getTextValign();
		if (valign.equals("middle") || valign.equals("bottom")) {
			document.putProperty("text-valign", valign);
		} else {
			document.putProperty("text-valign", document.getDefaultValign());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String namespaceURI, String tag, String lName, Attributes attrs) throws SAXException {
		// Only the first body from STATE_NONE is honored. Its parsed style becomes the base set
		// restored when a stack runs empty.
		if (tag.equals("body") && state == STATE_NONE) {
			state = STATE_BODY;
			sawText = false;
			currentBlockAttrs = new SimpleAttributeSet();
			blockStack.empty();
			currentCharAttrs = new SimpleAttributeSet();
			charStack.empty();
			pushStyles(tag, attrs);
			blockAttrs = currentBlockAttrs;
			charAttrs = currentCharAttrs;
		} else if (tag.equals("p") && state == STATE_BODY) {
			state = STATE_PARAGRAPH;
			sawText = false;
			pushStyles(tag, attrs);
		} else if (tag.equals("span")) {
			if (state == STATE_PARAGRAPH) {
				state = STATE_SPAN_IN_PARAGRAPH;
			} else if (state == STATE_BODY) {
				state = STATE_SPAN_IN_BODY;
			}
			if (state == STATE_SPAN_IN_PARAGRAPH || state == STATE_SPAN_IN_BODY) {
				pushStyles(tag, attrs);
			}
		}
	}

	/**
	 * Set the horizontal alignment on the most recently parsed paragraph.
	 */
	public void applyParagraphAlignment() {
		// alignOverride is never reset. Once a style sets text-align, it applies to every later
		// paragraph.
		String align = alignOverride;
		if (align == null) {
			align = defaultAlign;
		}
		if (align != null) {
			StyleConstants.setAlignment(currentCharAttrs, parseAlignment(align));
		}
		// Length 1 at paraStart selects the paragraph holding that offset, and the attributes
		// replace the old ones.
		document.setParagraphAttributes(paraStart, 1, currentCharAttrs, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int len) throws SAXException {
		if (pendingNewline) {
			// A Swing document always ends with an implicit newline, so text goes just before it.
			int end = document.getEndPosition().getOffset() - 1;
			try {
				// The deferred newline is inserted before any text, whatever the state, so the
				// last paragraph gets no trailing newline.
				document.insertString(end, "\n", currentBlockAttrs);
			} catch (BadLocationException e) {
			}
			pendingNewline = false;
		}
		String txt = new String(ch, start, len);
		txt = txt.replace("\r\n", "\n").replace("\r", "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (txt.isEmpty()) {
			return;
		}

		switch (state) {
		case STATE_NONE:
			break;
		case STATE_BODY:
		case STATE_PARAGRAPH:
		case STATE_SPAN_IN_PARAGRAPH:
		case STATE_SPAN_IN_BODY:
			// Only a newline in the text counts. A paragraph without one sets pendingNewline when
			// it closes.
			if (txt.contains("\n")) {
				sawText = true;
			}
			try {
				int end = document.getEndPosition().getOffset() - 1;
				document.insertString(end, txt, currentBlockAttrs);
				if (txt.contains("\n")) {
					applyParagraphAlignment();
				}
				// Later alignment targets the paragraph where this chunk began.
				paraStart = end;
			} catch (BadLocationException e) {
			}
			break;
		case STATE_DONE:
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, String tag, String lName) throws SAXException {
		if (tag.equals("body") && state == STATE_BODY) {
			state = STATE_DONE;
		} else if (tag.equals("p") && state == STATE_PARAGRAPH) {
			state = STATE_BODY;
			if (!sawText) {
				// The newline waits until more text arrives rather than being inserted now.
				pendingNewline = true;
			}
		} else if (tag.equals("span")) {
			if (state == STATE_SPAN_IN_PARAGRAPH) {
				state = STATE_PARAGRAPH;
			} else if (state == STATE_SPAN_IN_BODY) {
				state = STATE_BODY;
			} else {
				return;
			}
		} else {
			return;
		}
		if (state == STATE_BODY || state == STATE_DONE) {
			applyParagraphAlignment();
		}

		// pushStyles pushes for every element it is called for, even one without style or dir, so
		// each pop restores the enclosing element's set; an empty stack falls back to the body base set.
		if (blockStack.isEmpty()) {
			currentBlockAttrs = blockAttrs;
		} else {
			currentBlockAttrs = blockStack.pop();
		}
		if (charStack.isEmpty()) {
			currentCharAttrs = charAttrs;
		} else {
			currentCharAttrs = charStack.pop();
		}
	}

	/**
	 * Parse and push new text attribute styles.
	 * @param tag current tag
	 * @param attrs current attribute set
	 */
	private void pushStyles(String tag, Attributes attrs) {
		String value = attrs.getValue("style");
		String style;
		if (value == null) {
			style = "";
		} else {
			style = value.trim();
		}
		value = attrs.getValue("dir");
		String dir;
		if (value == null) {
			dir = "";
		} else {
			dir = value.trim();
		}
		if (style.isEmpty() && dir.isEmpty()) {
			blockStack.push(currentBlockAttrs);
			charStack.push(currentCharAttrs);
			return;
		}
		XfaStyleUtil ta = XfaStyleUtil.parse(style, currentBlockAttrs, currentCharAttrs);

		if (ta.getTextAlign() != null) {
			alignOverride = ta.getTextAlign();
		}
		if (tag.equals("body")) {
			String valign = ta.getTextValign();
			if (valign != null && !valign.isEmpty()) {
				document.putProperty("text-valign", valign);
			} else {
				document.putProperty("text-valign", document.getDefaultValign());
			}
		}

		SimpleAttributeSet newCharAttrs = ta.getCharacterAttributes();
		SimpleAttributeSet newParagraphAttrs = ta.getParagraphAttributes();

		if (!dir.isEmpty()) {
			if (dir.equals("ltr")) {
				StyleConstants.setBidiLevel(newCharAttrs, 0);
			} else if (dir.equals("rtl")) {
				StyleConstants.setBidiLevel(newCharAttrs, 1);
			}
		}

		blockStack.push(currentBlockAttrs);
		currentBlockAttrs = newCharAttrs;
		charStack.push(currentCharAttrs);
		currentCharAttrs = newParagraphAttrs;
	}

	/**
	 * Get a horizontal alignment constant by name.
	 * @param align alignment name
	 * @return alignment constant
	 */
	private static int parseAlignment(String align) {
		if (align == null || align.equals("left")) {
			return StyleConstants.ALIGN_LEFT;
		}
		if (align.equals("center")) {
			return StyleConstants.ALIGN_CENTER;
		}
		if (align.equals("right")) {
			return StyleConstants.ALIGN_RIGHT;
		}
		// Any value starting with "justify" counts as justified; unknown names give left.
		if (align.startsWith("justify")) {
			return StyleConstants.ALIGN_JUSTIFIED;
		}
		return StyleConstants.ALIGN_LEFT;
	}
}
