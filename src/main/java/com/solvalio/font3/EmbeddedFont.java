package com.solvalio.font3;

import com.solvalio.font.embed.TextEncoding;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.util.LicenseValidator;

import java.util.Collections;
import java.util.Set;

/**
 * Font whose glyphs come from an embedded program; the subset flag and descriptor are carried over
 * to every font derived from it.
 */
public class EmbeddedFont extends FontBase {
	/**
	 * If this particular font is subsetted.
	 */
	private boolean subset;

	/**
	 * The font descriptor, handed on to fonts derived from this one.
	 */
	private FontDescriptor descriptor;
	
	public EmbeddedFont(String fontName, TextEncoding encoding, PdfReference fontDict, FontResources options) {
		super(fontName, encoding, fontDict, options);
	}
	
	/**
	 * Creates a copy of this font with its own encoding and an engine for the given scale.
	 */
	@Override
	public FontBase2 deriveFont(float scale) {
		// The derived font gets its own FontResources, built from this font's first char, widths
		// and font index.
		FontResources opts = new FontResources(firstChar, widths, fontIndex);
		
		// The new font and its engine share the cloned encoding, not this font's.
		TextEncoding enc2 = encoding.clone();
		
		EmbeddedFont nf = new EmbeddedFont(getFontName(), enc2, getFontDict(), opts);
		
		// The engine is set after construction because deriving it needs the new font instance.
		nf.setEngine(engine.derive(nf, enc2, scale));
		nf.subset = subset;
		nf.setEmbedded(isEmbedded());
		nf.setDescriptor(getDescriptor());
		
		return nf;
	}

	public FontDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(FontDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public void setSubset(boolean subset) {
		this.subset = subset;
	}

	public boolean isSubset() {
		return subset;
	}
	
	public Set<String> getCharSet(){
		// Only a FontInstance engine has a font program to ask for its character set.
		if (engine instanceof FontInstance) return ((FontInstance)engine).getFontProgram().getCharSet();
		// Otherwise the problem is logged rather than thrown, and an empty immutable set is
		// returned.
		LicenseValidator.logThrowable(new RuntimeException("can't get the charSet because the font isn't embedded"));
		return Collections.emptySet();
	}
}
