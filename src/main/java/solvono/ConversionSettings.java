/*
 * Holds the output-format flag and the SVG options that ConversionController reads at each
 * conversion; a new instance means HTML output with default SVGOptions.
 */
package solvono;

import com.solvalio.pdfWeb.SVGOptions;

public class ConversionSettings {

	private SVGOptions options;
	private boolean htmlOutput;
	
	public ConversionSettings() {
		this.htmlOutput = true;
		options = new SVGOptions();
	}
	
	public SVGOptions getOptions() {
		return options;
	}

	public void setOptions(SVGOptions options) {
		this.options = options;
	}

	public boolean isHtmlOutput() {
		return htmlOutput;
	}

	public void setHtmlOutput(boolean htmlOutput) {
		this.htmlOutput = htmlOutput;
	}
	
}
