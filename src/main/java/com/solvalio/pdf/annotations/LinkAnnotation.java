package com.solvalio.pdf.annotations;

public interface LinkAnnotation extends Annotation{
	
	/**
	 * These four strings are the only modes setHighlightMode documents. NONE_MODE has the same
	 * text as Measurable.LINE_END_NONE.
	 */
	public static final String NONE_MODE = "None"; //$NON-NLS-1$
	public static final String INVERT_MODE = "Invert"; //$NON-NLS-1$
	public static final String OUTLINE_MODE = "Outline"; //$NON-NLS-1$
	public static final String PUSH_MODE = "Push"; //$NON-NLS-1$
	
	/**
	 * Set highlight mode for the Link, one of NONE_MODE, INVERT_MODE, OUTLINE_MODE, PUSH_MODE.
	 * @param highlightMode the highlight mode
	 */
	public void setHighlightMode(String highlightMode);

	/**
	 * Returns the current highlight mode of the Link annotation
	 * @return highlight mode.
	 */
	public String getHighlightMode();

}
