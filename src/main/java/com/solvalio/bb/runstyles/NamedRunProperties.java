package com.solvalio.bb.runstyles;

/**
 * Adds a separate name, exposed only through getDisplayName(); getName() still returns the style id.
 */
public class NamedRunProperties extends FallbackRunProperties {

	private String name;

	/**
	 * name is stored as given and may be null; the other arguments follow the parent constructor's
	 * null rules.
	 */
	public NamedRunProperties(String styleId, RunProperties basedOn, XmlRunProperties xmlRunProperties, String name) {
		super(styleId, basedOn, xmlRunProperties);
		this.name = name;
	}
	
	public String getDisplayName() {
		return name;
	}

}
