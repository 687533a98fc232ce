/*
 * Inspects the dictionary of an image XObject reached from a link annotation for Alternates, OPI,
 * an Interpolate that is true or not boolean, and an Intent outside the four standard rendering
 * intents. Each test is independent, so one image can yield up to four messages. In dirty mode
 * each offending key is removed before its message is added.
 */
package com.solvalio.tb.pdfa.checks2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ClipHandler;

/**
 * Checks image XObjects for disallowed entries
 */
public class ImageCheck extends Check implements ClipHandler {

    public static final ImageCheck INSTANCE = new ImageCheck();

    @Override
    public String getTitle() {
	return "Images";
    }
    
    @Override
    public String getCheckpointName() {
	return "PDFA_6_2_4";
    }

    @Override
    public void check(LinkAnnotation annotation) throws ConformanceException, PDFException {
	// The stream dictionary is reached through the annotation's text element, its image object and
	// that object's XObject.
	PdfStream stream = annotation.getText().getImageObject().getXObject().getDictionary();
	if (stream.getResolved("Alternates") != null) {
	    if (annotation.isDirty()) {
		stream.removeIgnoreCase("Alternates");
	    }
	    annotation.addText(this, "Image with alternate used", true);
	}
	if (stream.getResolved("OPI") != null) {
	    if (annotation.isDirty()) {
		stream.removeIgnoreCase("OPI");
	    }
	    annotation.addText(this, "Image with OPI used", true);
	}
	PdfObject interpolate = stream.getResolved("Interpolate");
	// Interpolate false is left alone. True, or any value that is not a PdfBoolean, is reported,
	// each case with its own message.
	if (interpolate != null) {
	    if (interpolate instanceof PdfBoolean) {
		if (((PdfBoolean) interpolate).getValue()) {
		    if (annotation.isDirty()) {
			stream.removeIgnoreCase("Interpolate");
		    }
		    annotation.addText(this, "Image with interpolation used", true);
		}
	    } else {
		if (annotation.isDirty()) {
		    stream.removeIgnoreCase("Interpolate");
		}
		annotation.addText(this, "Image with non-boolean interpolate value", true);
	    }
	}
	PdfName intent = (PdfName) stream.getResolved("Intent");
	if (intent != null) {
	    String intentName = intent.getName();
	    // Only AbsoluteColorimetric, RelativeColorimetric, Perceptual and Saturation pass. For
	    // example an Intent of /Custom is removed in dirty mode and reported in both modes.
	    if (!intentName.equals("AbsoluteColorimetric") && !intentName.equals("RelativeColorimetric")
		    && !intentName.equals("Perceptual") && !intentName.equals("Saturation")) {
		if (annotation.isDirty()) {
		    stream.removeIgnoreCase("Intent");
		}
		annotation.addText(this, "Image with bad intent used", true);
	    }
	}
    }

    @Override
    public void check(Visitor visitor) {
	visitor.visit(this);
    }

}
