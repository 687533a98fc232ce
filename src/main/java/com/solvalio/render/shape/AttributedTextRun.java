package com.solvalio.render.shape;

import com.solvalio.drawing.model.LabeledCount;
import com.solvalio.drawing.model.ParagraphProperties2;
import com.solvalio.drawing.model.TextProperties;
import com.solvalio.drawing.model.ValueLookup;
import com.solvalio.office.OfficeException;
import com.solvalio.m.slides.FallbackProperties;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.TextBlockSource;
import com.solvalio.util.LicenseValidator;

import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Map;

/**
 * One run of a paragraph as attributed text; attributes are computed once per instance and reused.
 */
public class AttributedTextRun implements TextBlockSource {


	private ParagraphProperties2 paragraphProps;
	private int index;
	private ParagraphLayout layout;
	Map<AttributedCharacterIterator.Attribute, Object> attributes = null;


	public AttributedTextRun(ParagraphProperties2 props,ParagraphLayout layout, int index) {
		paragraphProps = props;
		this.index = index;
		this.layout = layout;
		

	}

	/**
	 * calculate combined attributes for entire run and return the attributed text
	 */
	@Override
	public AttributedString getText() {

		String attrText= buildText();

		// Only the attributes are cached; the text is rebuilt on every call.
		if (attributes==null) {
			attributes = new HashMap<AttributedCharacterIterator.Attribute, Object>();

			TextProperties runProps = layout.getCombinedRunProperties();
			TextProperties paraProps = paragraphProps.getParaProps();

			// If either property set is missing the other is used alone; with both, they are
			// combined.
			if (runProps == null)
				runProps = paraProps;
			else if (paraProps != null)
				runProps = new FallbackProperties(paraProps, runProps);

			try {

				if (runProps != null) {
					TextRunAttributes attrs = new TextRunAttributes(
						runProps,layout.getFontNameSource(),layout.getDocumentContext(),layout.getColorMap());
					attributes.putAll(attrs.getAttributes());
				}

			}
			catch (OfficeException | IOException e) {
				// On failure the map keeps whatever was added and stays cached, so later calls do
				// not retry.
				LicenseValidator.rethrowIfDev(new RuntimeException(e));
			}
		}
		return new AttributedString(attrText, attributes);
	}

	/**********************************************************************************************
	 * Returns the run text; for a symbol font, characters below U+0100 are moved into the
	 * U+F000 private use range.
	 * 
	 * @return the text of the run
	 */
	private String buildText() {
		String attrText;
		ValueLookup lkup = paragraphProps.getLookup();
		// getParaProps() may be null here, as getText also tolerates; no label is used then.
		LabeledCount labeled = paragraphProps.getParaProps() == null ? null : paragraphProps.getParaProps().getLabeled();
		attrText = lkup.getNameAt(index);

		// A count of 2 selects the symbol-font conversion; any other count leaves the text
		// unchanged.
		if (labeled!= null && labeled.getCount() == 2) {

//			symbol font convert: take chars and their unicode values and convert to offset locations 
//			on 'private use' unicode rows for glyph mapping
			StringBuilder sbl = new StringBuilder();
			for(int i = 0; i < attrText.length(); i++) {
				char ch = attrText.charAt(i);
				// Example: 'A' (U+0041) becomes U+F041; characters at or above U+0100 pass through
				// unchanged.
				if (ch < '\u0100')
					ch |= 0xf000;
				sbl.append(ch);
			}
			attrText = sbl.toString();
		}
		return attrText;
	}

	@Override
	public Alignment getStyle() {
		return Alignment.LEFT;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
}
