package com.solvalio.viewer.fields.attachments;

import com.solvalio.pdf.form.ButtonField;

import java.awt.Frame;

import javax.swing.JComponent;

/**
 * Told when the signature field tool has drawn a new signature field on a page, so the host can
 * offer to sign it.
 */
public interface SignatureListener {

	/**
	 * @param owner     the frame of the page view, or null when it is not in a frame
	 * @param component the page view the field was drawn on
	 * @param field     the new signature field
	 * @param keepOpen  whether the tool stays selected for more fields
	 * @param created   true for a field that was just created (not an existing one)
	 */
	void fieldCreated(Frame owner, JComponent component, ButtonField field, boolean keepOpen, boolean created);
}
