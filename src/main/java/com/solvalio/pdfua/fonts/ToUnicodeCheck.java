package com.solvalio.pdfua.fonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.font3.ToUnicodeCMap;

public class ToUnicodeCheck extends FontCheck {
	private static ToUnicodeCheck INSTANCE = new ToUnicodeCheck();
	
	public static ToUnicodeCheck getInstance() {
		return INSTANCE;
	}
	
	private ToUnicodeCheck() {
	}
	
	@Override
	public void check(FormFieldAnnotation fg) throws ConformanceException, PDFException {
		ToUnicodeCMap tu = fg.getFontObject().getEncoding().getDescriptor();
		if (tu != null) {
			if (tu.encodeChar('\u0000', true) != null)
				report("One or more Unicode values specified in the ToUnicode CMap are zero (0).", fg);
			if (tu.encodeChar((char)0xfeff, true) != null)
				report("One or more Unicode values specified in the ToUnicode CMap are 0xFEFF.", fg);
			if (tu.encodeChar((char)0xfffe, true) != null)
				report("One or more Unicode values specified in the ToUnicode CMap are 0xFFFE.", fg);
		}
	}

	@Override
	public String getConformanceLevel() {
		return "One or more Unicode values specified in the ToUnicode CMap are zero (0) or are equal to either U+FEFF or U+FFFE.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-004 and 31-005";
	}
}
