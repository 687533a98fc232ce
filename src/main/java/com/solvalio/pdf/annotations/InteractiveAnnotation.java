package com.solvalio.pdf.annotations;

/**
 * The choice index is a single int even when isChoiceMulti is true, so these methods reach only
 * one selected option at a time.
 */
public interface InteractiveAnnotation extends FormField {
	
	/**
	 * Gets the index of the selected option
	 * @return the index of the selected choice option
	 */
	public int getChoiceIndex();	

	/**
	 * Sets the selected option with the specified index
	 * @param i an option index.
	 */
	public void setChoiceIndex(int i);
	
	/**
	 * @return true if the Choice field allows multiple selections
	 */
	public boolean isChoiceMulti();
	
	/**
	 * @return true if the Choice field is editable
	 */
	public boolean isChoiceEditable();
	
	
	/**
	 * @return true if the choice field is checked
	 */
	public boolean isChoiceChecked();

	/**
	 * @return true if it is a combo box
	 */
	public boolean isChoiceCombo();
	
	
	/**
	 * get field value
	 * @param value
	 * @return
	 */
	public double getFieldValue(String value); 

}
