package com.solvalio.pdf.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.AcroFormField;

import java.awt.Color;

import javax.swing.JComponent;

public interface FormField extends Annotation {
	
	/**
	 * Review state codes run 0 to 4 with no gaps. CLOSED_STATE is 0, so an int left at its default
	 * reads as closed.
	 */
	public static final int CLOSED_STATE = 0;
	public static final int OPEN_STATE = 1;
	public static final int PENDING_STATE = 2;
	public static final int ACCEPTED_STATE = 3;
	public static final int REJECTED_STATE = 4;
	
	
	public boolean isReplyEnabled();

	public String getSubjectText();

	public Color getFillColor();

	public String getReplyAuthor();

	public Color getStrokeColor();
	
	/**
	 * get opacity
	 * @return
	 */
	public int getOpacityLevel();

	/**
	 * get field
	 * @return
	 */
	public AcroFormField getField();
	
	/**
	 * Opacity here is an int level, while Annotation.setOpacity takes a double.
	 */
	public void setOpacityLevel(int opacity);
	
	/**
	 * set reply author
	 * @param replyAuthor
	 */
	public void setReplyAuthor(String replyAuthor);
	
	/**
	 * set fill color
	 * @param fillColor
	 */
	public void setFillColor(Color fillColor);

	/**
	 * set stroke color
	 * @param strokeColor
	 */
	public void setStrokeColor(Color strokeColor);

	/**
	 * set subject text
	 * @param subject
	 */
	public void setSubjectText(String subject);
	
	/**
	 * apply state
	 * @throws PDFException 
	 */
	public void applyState() throws PDFException;

	/**
	 * is popup open
	 * @return
	 */
	public boolean isPopupOpen();

	/**
	 * set field
	 * @param field
	 */
	public void setField(AcroFormField field);

	/**
	 * This is redeclared from Annotation with the same signature and adds no new parameters.
	 */
	@Override
	public void setPrintable2(boolean printable);
	
	@Override
	public void setNoZoom(boolean noZoom);

	public JComponent getPopupComponent();

	public int getReviewState();

	public void setPopupOpen(boolean popupOpen);

	public int getPageIndex();
}
