package com.solvalio.pdf.annotations;

import java.util.Date;

/**
 * NOTE_DEFAULT and NOTE_NOTE both hold "Note", so once the icon is stored the default cannot be
 * told apart from an explicit Note choice. NOTE_CIRCLE has the same text as
 * Measurable.LINE_END_CIRCLE, so a bare string does not say which set it came from. This type
 * declares setPlainContents beside Annotation.setContents. Its isNoteOpen and setNoteOpen sit apart
 * from LockableAnnotation's isOpen and setOpen under different names.
 */
public interface TextAnnotation extends Annotation {

	/**
	 * Value that represents Note icon.
	 */
	public final static String NOTE_NOTE = "Note"; //$NON-NLS-1$
	/**
	 * Value that represents Comment icon.
	 */
	public final static String NOTE_COMMENT = "Comment"; //$NON-NLS-1$
	/**
	 * Value that represents Key icon.
	 */
	public final static String NOTE_KEY = "Key"; //$NON-NLS-1$
	/**
	 * Value that represents Help icon.
	 */
	public final static String NOTE_HELP = "Help"; //$NON-NLS-1$
	/**
	 * Value that represents NewParagraph icon.
	 */
	public final static String NOTE_NEW_PARAGRAPH = "NewParagraph"; //$NON-NLS-1$
	/**
	 * Value that represents Paragraph icon.
	 */
	public final static String NOTE_PARAGRAPH = "Paragraph"; //$NON-NLS-1$
	/**
	 * Value that represents Insert icon.
	 */
	public final static String NOTE_INSERT = "Insert"; //$NON-NLS-1$
	/**
	 * Value that represents Check icon.
	 */
	public final static String NOTE_CHECK = "Check"; //$NON-NLS-1$
	/**
	 * Value that represents Checkmark icon.
	 */
	public final static String NOTE_CHECKMARK = "Checkmark"; //$NON-NLS-1$
	/**
	 * Value that represents Circle icon.
	 */
	public final static String NOTE_CIRCLE = "Circle"; //$NON-NLS-1$
	/**
	 * Value that represents Cross icon.
	 */
	public final static String NOTE_CROSS = "Cross"; //$NON-NLS-1$
	/**
	 * Value that represents CrossHairs icon.
	 */
	public final static String NOTE_CROSSHAIRS = "CrossHairs"; //$NON-NLS-1$
	/**
	 * Value that represents RightArrow icon.
	 */
	public final static String NOTE_RIGHT_ARROW = "RightArrow"; //$NON-NLS-1$
	/**
	 * Value that represents RightPointer icon.
	 */
	public final static String NOTE_RIGHT_POINTER = "RightPointer"; //$NON-NLS-1$
	/**
	 * Value that represents Star icon.
	 */
	public final static String NOTE_STAR = "Star"; //$NON-NLS-1$
	/**
	 * Value that represents UpArrow icon.
	 */
	public final static String NOTE_UP_ARROW = "UpArrow"; //$NON-NLS-1$
	/**
	 * Value that represents UpLeftArrow icon.
	 */
	public final static String NOTE_UP_LEFT_ARROW = "UpLeftArrow"; //$NON-NLS-1$
	/**
	 * Default annotation icon.
	 */
	public final static String NOTE_DEFAULT = "Note"; //$NON-NLS-1$

	/**
	 * Get the icon of the text annotation.
	 * @return
	 */
	public String getNoteIcon();

	/**
	 * Check the open state of the annotation.
	 * @return
	 */
	public boolean isNoteOpen();

	/**
	 * Set the open state of the annotation.
	 * @param open
	 */
	public void setNoteOpen(boolean open);

	/**
	 * Get the author of the annotation
	 * @return string containing the author.
	 */
	@Override
	public default String getAuthor() {
		return getContents();
	}

	/**
	 * Set the string content of the annotation
	 * @param contents
	 */
	public void setPlainContents(String contents);

	/**
	 * Set the icon for the text annotation.
	 * @param icon
	 */
	public void setNoteIcon(String icon);

	/**
	 * 
	 * @return the creation time
	 */
	public Date getCreationTime();

}
