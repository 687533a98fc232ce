/*
 * Audits the color models used by shadings, images, paths and text against the type of the
 * document's output intent ICC profile. Each check builds a color-space helper for the current
 * annotation, stops when it finds no model, registers the model with addItem, and then reports a
 * mismatch or, in dirty mode, converts the color or throws. A model matches when its
 * componentCount() equals the profile's getColorSpaceType() or equals ColorSpace.TYPE_GRAY, so
 * componentCount() is compared here as a java.awt type code. check(Visitor) hands this one object
 * to the visitor under four handler interfaces.
 */
package com.solvalio.tb.colorspace.audit;

import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.jb.f.path.PathElement;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.rb.command.Annotation;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.rb.shading.Shading;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.g.annotations2.ImageAnnotation;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.DefaultColorSpaces;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ImageColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.PathColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ShadingColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.TextColorSpace;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ClipHandler;
import com.solvalio.tb.visitor.node.FillHandler;
import com.solvalio.tb.visitor.node.StrokeHandler;
import com.solvalio.tb.visit.OperatorVisitor;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.Vector;

public class ColorSpaceCheck extends Check implements FillHandler, ClipHandler, StrokeHandler, OperatorVisitor {

    /**
     * Shared instance; the class declares no fields of its own.
     */
    public static final ColorSpaceCheck INSTANCE = new ColorSpaceCheck();
    
    @Override
    public void visit(AppearanceAnnotation annotation) throws ConformanceException, PDFException {

	ShadingColorSpace cs = new ShadingColorSpace(annotation);

	ColorModelBase model = cs.getColorSpace();

	ICC_Profile profile = annotation.getDocument().getOutputProfile();
	ShadingOperator op = (ShadingOperator) annotation.getAppearance().getCurrentOperation();
	
	// A null or non-Shading shading, or a missing model, ends the check before anything is
	// registered.
	if (!(op.getShading() instanceof Shading) || model == null){
	    return; //not a shading or no color space
	}

	annotation.addItem(model);
	
	if(profile != null) {
	    // For example a CMYK model (type 9) against an RGB profile (type 5) mismatches because 9
	    // differs from both 5 and 6, while a gray model (type 6) passes against any profile.
	    if (model.componentCount() != profile.getColorSpaceType() && model.componentCount() != ColorSpace.TYPE_GRAY) {
		// In dirty mode the mismatch aborts with a ConformanceException, so the message below is
		// only added when the annotation is not dirty.
		if(annotation.isDirty()){
		   throwDeviceMismatch(annotation);
		}
		annotation.addText(this, "Device specific color space used in shading (Device"+model.getShortName()+"), but OutputIntent not " + model.getShortName(), false);
	    }
	} else {
		
	    // Without an output profile every shading that has a model is reported, with false as the
	    // final flag, unlike the image, path and font messages.
	    annotation.addText(this, "Device specific color space used in shading (Device"+model.getShortName()+"), but OutputIntent not specified", false);
	}

    }
    
    /**
     * Always throws, so control never comes back to the caller.
     */
    private void throwDeviceMismatch(AppearanceAnnotation annotation) throws ConformanceException {
	throw new ConformanceException("device color space doesn't match OI");
    }

    @Override
    public String getTitle() {
	return "Color spaces";
    }

    @Override
    public String getCheckpointName() {
	return "PDFA_6_2_3";
    }

    /**
     * Checks an image's color model. In dirty mode the output profile is not consulted: a CMYK
     * image is converted to gray only while isEditing() is true, and no message is added.
     * Otherwise the profile decides whether to report.
     */
    @Override
    public void check(LinkAnnotation annotation) throws ConformanceException, PDFException {
	ImageColorSpace cs = new ImageColorSpace(annotation);
	ColorModelBase model = cs.getColorSpace();

	ICC_Profile profile = annotation.getDocument().getOutputProfile();

	ImageElement el = annotation.getText();

	if (model == null) 
	    return;

	annotation.addItem(model);
	
	if (annotation.isDirty()) {
	    if (annotation.isEditing() && model instanceof CmykColorSpace) {
		el.convertToGray();
	    }
	} else {
	    if (profile != null) {
		if (model.componentCount() != profile.getColorSpaceType() && model.componentCount() != ColorSpace.TYPE_GRAY) {
		    
		    annotation.addText(this, "Image uses "+model.getShortName()+" based color space but OutputIntent uses a different color space", true);
		}
	    } else {
		annotation.addText(this, "Image uses "+model.getShortName()+" based color space but OutputIntent is not specified", true);
	    }
	}
    }

    @Override
    public void visit(ImageAnnotation annotation) throws ConformanceException, PDFException {
	PathElement el = annotation.getImage();

	ICC_Profile profile = annotation.getDocument().getOutputProfile();
	
	// Stroke and fill are checked separately, stroke first, so a path with both can register two
	// models and add two messages.
	if (el.hasStroke()) {
	    checkPathColorSpace(el, true, annotation, profile);
	}
	if(el.hasFill()){
	    checkPathColorSpace(el, false, annotation, profile);
	}

    }

    /**
     * Shared by stroke and fill. isStroke selects which color PathColorSpace reads and which color
     * is re-applied in dirty mode.
     */
    private void checkPathColorSpace(PathElement el, boolean isStroke, ImageAnnotation  annotation, ICC_Profile profile) throws PDFException {

	PathColorSpace cs = new PathColorSpace(annotation, isStroke);

	ColorModelBase model = cs.getColorSpace();

	if (model == null) 
	    return;
	
	// Looks up the document's default color space for the model's type. When one exists but has no
	// decoder, the path returns before addItem, so it is neither registered nor reported.
	ColorConverter cc = new DefaultColorSpaces(annotation).getDefaultSpaceForType(model.componentCount());
	if(cc!=null&&(cc.getColorDecoder()==null)){
	    return; //default color space without decoder - ignore it
	}
	annotation.addItem(model);

	if (annotation.isDirty()) {
	    if (annotation.isEditing() && model instanceof CmykColorSpace) {
		// In dirty editing mode a CMYK color is passed back to setFillOrStrokeColor. The stroke
		// branch passes the current stroke color with false, the fill branch the current fill
		// color with true, and each passes a new empty Vector.
		if (isStroke) {
		    el.setFillOrStrokeColor(el.getStrokeColor(), false, new Vector<Annotation>());
		} else {
		    el.setFillOrStrokeColor(el.getFillColor(), true, new Vector<Annotation>());
		}
	    }
	} else {
	    if (profile != null) {
		if (model.componentCount() != profile.getColorSpaceType() && model.componentCount() != ColorSpace.TYPE_GRAY) {
		    annotation.addText(this, "Path uses "+model.getShortName()+" based color space but OutputIntent uses a different color space", true);
		}
	    } else {
		annotation.addText(this, "Path uses "+model.getShortName()+" based color space but OutputIntent is not specified", true);
	    }
	}

    }

    /**
     * Same flow as the path check, stroke first and then fill, but for text.
     */
    @Override
    public void visit(FormFieldAnnotation annotation) throws ConformanceException, PDFException {
	TextElement el = annotation.getField();

	ICC_Profile profile = annotation.getDocument().getOutputProfile();

	if (el.hasStroke()) {
	    checkFontColorSpace(el, true, annotation, profile);
	}
	if(el.hasFill()){
	    checkFontColorSpace(el, false, annotation, profile);
	}
    }

    /**
     * Unlike checkPathColorSpace, this makes no default color space lookup, so every found model
     * is registered.
     */
    private void checkFontColorSpace(TextElement el, boolean isStroke, FormFieldAnnotation annotation, ICC_Profile profile) throws PDFException {
	TextColorSpace cs = new TextColorSpace(annotation, isStroke);
	ColorModelBase model = cs.getColorSpace();

	if (model == null)
	    return;

	annotation.addItem(model);
	
	if (annotation.isDirty()) {
	    if (annotation.isEditing() && model instanceof CmykColorSpace) {
		if (isStroke) {
		    el.setFillOrStrokeColor(el.getStrokeColor(), false, new Vector<Annotation>());
		} else {
		    el.setFillOrStrokeColor(el.getFillColor(), true, new Vector<Annotation>());
		}
	    }
	} else {
	    if (profile != null) {
		if (model.componentCount() != profile.getColorSpaceType() && model.componentCount() != ColorSpace.TYPE_GRAY) {
		    annotation.addText(this, "Font uses "+model.getShortName()+" based color space but OutputIntent uses a different color space", true);
		}
	    } else {
		annotation.addText(this, "Font uses "+model.getShortName()+" based color space but OutputIntent is not specified", true);
	    }
	}
    }

    
    
    /**
     * The casts select the visitor's overload for each handler interface.
     */
    @Override
    public void check(Visitor visitor) {
	visitor.visit( (FillHandler) this);
	visitor.visit(  (ClipHandler) this);
	visitor.visit( (StrokeHandler) this);
	visitor.visit((OperatorVisitor) this);
    }
}
