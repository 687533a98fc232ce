/*
 * Item with a dash pattern and a named text value.
 */
package com.solvalio.drawing.model;

public interface StyledItem {
	
	DashPattern getDash();
	
	Named getNamed();
}
