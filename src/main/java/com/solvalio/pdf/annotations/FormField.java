/*
 * Extends the annotation contract with form-field data: background and border colours, caption, an
 * int highlight mode, a required flag, the bound AcroFormField, an overlay component and quadding.
 * Most default methods are alias names that forward straight to one of these abstract members, so
 * each alias and its target share a single value. For example, setFillColor stores through
 * setBackgroundColor and getFillColor reads it back through getBackgroundColor.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.AcroFormField;

import java.awt.Color;

import javax.swing.JComponent;

public interface FormField extends Annotation {
	
	/**
	 * Consecutive int codes 0 through 4; no method in this interface reads them.
	 */
	public static final int CLOSED_STATE = 0;
	public static final int OPEN_STATE = 1;
	public static final int PENDING_STATE = 2;
	public static final int ACCEPTED_STATE = 3;
	public static final int REJECTED_STATE = 4;
	
	
	public boolean isEditAllowed();

	/**
	 * Holds no state of its own; the reply-enabled answer is whatever isEditAllowed returns.
	 */
	public default boolean isReplyEnabled() {
		return isEditAllowed();
	}

	public default String getSubjectText() {
		return getSubject();
	}

	public Color getBackgroundColor();

	public void setBackgroundColor(Color color);

	public default Color getFillColor() {
		return getBackgroundColor();
	}

	public String getCaption();

	public void setCaption(String caption);

	/**
	 * The reply author is the caption, so setReplyAuthor and setCaption change the same value.
	 */
	public default String getReplyAuthor() {
		return getCaption();
	}

	public default Color getStrokeColor() {
		return getBorderColor();
	}

	public Color getBorderColor();

	public void setBorderColor(Color color);
	
	/**
	 * get opacity
	 * @return
	 */
	public int getHighlightMode();

	public void setHighlightMode(int mode);

	/**
	 * This opacity level is the int highlight mode, separate from Annotation's float getOpacity;
	 * setOpacityLevel writes it through setHighlightMode.
	 */
	public default int getOpacityLevel() {
		return getHighlightMode();
	}

	/**
	 * get field
	 * @return
	 */
	public AcroFormField getField();
	
	public default void setOpacityLevel(int opacity) {
		setHighlightMode(opacity);
	}
	
	/**
	 * set reply author
	 * @param replyAuthor
	 */
	public default void setReplyAuthor(String replyAuthor) {
		setCaption(replyAuthor);
	}
	
	/**
	 * set fill color
	 * @param fillColor
	 */
	public default void setFillColor(Color fillColor) {
		setBackgroundColor(fillColor);
	}

	/**
	 * set stroke color
	 * @param strokeColor
	 */
	public default void setStrokeColor(Color strokeColor) {
		setBorderColor(strokeColor);
	}

	/**
	 * set subject text
	 * @param subject
	 */
	public default void setSubjectText(String subject) {
		setSubject(subject);
	}
	
	/**
	 * apply state
	 * @throws PDFException 
	 */
	public void rebuildAppearance() throws PDFException;

	/**
	 * Only rebuilds the appearance, passing on any PDFException that rebuildAppearance throws.
	 */
	public default void applyState() throws PDFException {
		rebuildAppearance();
	}

	/**
	 * is popup open
	 * @return
	 */
	public boolean isRequired();

	public void setRequired(boolean required);

	/**
	 * Popup-open is the required flag, so setPopupOpen(true) also makes isRequired return true.
	 */
	public default boolean isPopupOpen() {
		return isRequired();
	}

	/**
	 * set field
	 * @param field
	 */
	public void setField(AcroFormField field);

	/**
	 * Same forwarding to setHidden as Annotation's default.
	 */
	@Override
	public default void setHiddenFlag(boolean hidden) {
		setHidden(hidden);
	}
	
	@Override
	public void setNoZoom(boolean noZoom);

	public JComponent getOverlay();

	public default JComponent getPopupComponent() {
		return getOverlay();
	}

	public int getQuadding();

	/**
	 * Review state is the quadding value as stored; it is not checked against the state codes
	 * above.
	 */
	public default int getReviewState() {
		return getQuadding();
	}

	public default void setPopupOpen(boolean popupOpen) {
		setRequired(popupOpen);
	}

	public int getPageIndex();
}
