/*
 * Adapts a JAXB element to the color filter interface; apply hands the base color back unchanged.
 */
package com.solvalio.ooxml.fill;

import com.solvalio.ooxml.drawing.ColorFilter;

import java.awt.Color;

import javax.xml.bind.JAXBElement;

public class JaxbFillColor implements ColorFilter {
	private JAXBElement<?> jaxbElement;

	public JaxbFillColor(JAXBElement<?> jaxbElement) {
		this.jaxbElement = jaxbElement;
	}

	@Override
	public Color apply(Color base) {
		return base;
	}
}
