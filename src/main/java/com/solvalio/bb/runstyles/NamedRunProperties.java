package com.solvalio.bb.runstyles;

/**
 * Adds a separate name, exposed only through getName3(); getName() still returns the style id.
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
	
	public String getName3() {
		return name;
	}

}
