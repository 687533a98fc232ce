package com.solvalio.pdf.actions;

import com.solvalio.font.embed.PdfDocEncoding;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.io.UnsupportedEncodingException;

/**
 * The JavaScriptAction defines an object encapsulating a Java Script action
 * 
 * @see Action2
 */
public class JavaScriptAction extends Action2 {
	//JavaScript to execute
	private String script;
	
	//Or a document level javascript reference
	private PdfReference scriptStream;

	/**
	 * Read once when the class loads.
	 */
	public static String DESCRIPTION = Messages.INSTANCE.getString("JSActionDesc"); //$NON-NLS-1$

	/**
	 * Creates a new JavaScript action with given script
	 * 
	 * @param script
	 */
	public JavaScriptAction(String script) {
		this.script = script;
	}
	
	/**
	 * Creates a new JavaScript action with a reference to a document level javascript
	 * 
	 * @param scriptStream
	 */
	public JavaScriptAction(PdfReference scriptStream) {
		this.scriptStream = scriptStream;
	}

	/**
	 * Returns the string representing the action type
	 */
	@Override
	public String getType() {
		return "JavaScript"; //$NON-NLS-1$
	}

	/**
	 * Returns description of the JavaScript Action
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Returns the description of the action
	 */
	@Override
	public String toString() {
		return DESCRIPTION;
	}


	/**
	 * Sets the script of the action
	 * @param script
	 */
	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * Returns the script of the action
	 * @throws PDFException
	 */
	public String getScript() throws PDFException {
		// An inline script takes precedence over the referenced stream.
		if (script != null) {
			return script;
		} else if (scriptStream != null) {
			// Throws ClassCastException if the referenced object is not a PdfStream.
			byte[] bytes = ((PdfStream) scriptStream.getObject()).getDecodedBytes();
			if (bytes == null) {
				return null;
			} else {
				// Check BOM of bytes to determine encoding
				if (bytes.length >= 2 && bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) {
					try {
						return new String(bytes, "UTF-16BE"); //$NON-NLS-1$
					} catch (UnsupportedEncodingException e) {
						// If UTF-16BE is unavailable, decoding falls back to PdfDocEncoding below.
						e.printStackTrace();
					}
				}
				// Bytes without the mark are mapped through PdfDocEncoding.
				return new String(PdfDocEncoding.getInstance().mapBytes(bytes));
			}
		}

		return null;
	}
	
	/**
	 * Two actions are equal when their resolved scripts are equal; if either script cannot be
	 * read, they count as unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof JavaScriptAction) {
			try {
				return StringUtil.isEqual(getScript(), ((JavaScriptAction)o).getScript());
			} catch (Exception e) {}
		}
		
		return false;
	}
}
