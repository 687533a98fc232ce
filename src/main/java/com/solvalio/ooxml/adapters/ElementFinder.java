package com.solvalio.ooxml.adapters;

import java.util.List;

import javax.xml.bind.JAXBElement;

/**
 * Finds the first element with a given local name and value type in a JAXB choice list, such as
 * the name, size and color children of a font.
 */
public class ElementFinder<T> {

	private final List<JAXBElement<?>> elements;
	private final String localName;
	private final Class<T> type;

	public ElementFinder(List<JAXBElement<?>> elements, String localName, Class<T> type) {
		this.elements = elements;
		this.localName = localName;
		this.type = type;
	}

	/**
	 * The value of the first matching element, or null when there is none.
	 */
	public T find() {
		if (elements == null) {
			return null;
		}
		for (JAXBElement<?> element : elements) {
			// Null entries are skipped, and only the local name is compared, so any namespace
			// matches.
			if (element != null && localName.equals(element.getName().getLocalPart())) {
				Object value = element.getValue();
				// An element with the right name but another value type is skipped rather than
				// treated as an error.
				if (type.isInstance(value)) {
					return type.cast(value);
				}
			}
		}
		return null;
	}
}
