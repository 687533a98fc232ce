package com.solvalio.pdf.font3;

/**
 * Holds a name, a description and flags. Every flag defaults to false, including readOnly, which
 * is never given an explicit value.
 */
public class RenderSettings {
	
	private boolean enabled = false;
	private String description;
	private String name;
	
	private boolean readOnly;
	private boolean printable = false;
	private boolean required = false;
	private boolean hidden = false;
	
	



	public void setName(String name) {
		this.name = name;
	}

	
	public String getName(){
		return name;
	}
	
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	
	public void setRequired(boolean required) {
		this.required = required;
	}

	
	public boolean isRequired() {
		return required;
	}
	
	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	
	public boolean isPrintable() {
		return printable;
	}
	
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	
	public boolean isHidden() {
		return hidden;
	}

	
	public boolean isEnabled() {
		return enabled;
	}
	
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	
	public String getDescription() {
		return description;
	}
	
	
	public void setDescription(String description) {
		this.description = description;
	}

	/*
	 * The same values under the names the font embedder uses: the name is the encoding (CMap)
	 * name, enabled flags an error whose message is the description, readOnly marks a CID-keyed
	 * (Type0) font, printable a vertical CMap and required a subset.
	 */

	public void setEncoding(String encoding) {
		setName(encoding);
	}

	public String getEncoding() {
		return getName();
	}

	public String getEncodingName() {
		return getName();
	}

	public String getCmapName() {
		return getName();
	}

	public boolean hasError() {
		return isEnabled();
	}

	public String getErrorMessage() {
		return getDescription();
	}

	public boolean isCIDKeyed() {
		return isReadOnly();
	}

	public boolean isVertical() {
		return isPrintable();
	}

	public boolean isSubset() {
		return isRequired();
	}
}
