/*
 * Collects Separation colour spaces met during a content walk, keyed by colorant name, and reports
 * names reused with a different alternate space or tint transform. For form-field text and image
 * paths (stroke and fill) and for links, a Separation resource's operand name is resolved through
 * the annotation's effective resources. An array shorter than four entries is reported as invalid,
 * and a valid array goes to registerSeparation. That method keeps the first entry per name and
 * compares later ones against it. The map lives as long as this object, so comparisons span only
 * what one instance has seen.
 */
package com.solvalio.tb.colorspace.audit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.rb.colorspace.SeparationColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.ImageColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.PathColorSpace;
import com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces.TextColorSpace;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.g.annotations2.BaseAnnotation;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.g.annotations2.ImageAnnotation;
import com.solvalio.tb.g.annotations2.LinkAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visit.OperatorVisitor;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.ClipHandler;
import com.solvalio.tb.visitor.node.FillHandler;
import com.solvalio.tb.visitor.node.StrokeHandler;
import com.solvalio.jb.f.path.PathElement;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.util.LicenseValidator;

import java.util.HashMap;
import java.util.Map;

public class SeparationColorSpaceFixer implements FillHandler, ClipHandler, StrokeHandler, OperatorVisitor {
	/**
	 * Maps a colorant name (array element 1) to the first entry registered under it; entries are
	 * only added here, never removed or replaced.
	 */
	private Map<String, SeparationEntry> separations = new HashMap<String, SeparationEntry>();

	@Override
	public void check(Visitor visitor) {
		// Handler roles are registered in fill, clip, stroke, operator order.
		visitor.visit((FillHandler)this);
		visitor.visit((ClipHandler)this);
		visitor.visit((StrokeHandler)this);
		visitor.visit((OperatorVisitor)this);
	}


	@Override
	public void visit(FormFieldAnnotation formField) throws ConformanceException, PDFException {
		TextElement field = formField.getField();
		if (field.hasStroke()) {
			fixPageSeparations(true, formField);
		}
		if (field.hasFill()) {
			fixPageSeparations(false, formField);
		}
	}


	private void fixPageSeparations(boolean stroke, FormFieldAnnotation formField) throws PDFException, ConformanceException {
		TextColorSpace textColorSpace = new TextColorSpace(formField, stroke);
		// Only Separation resources continue, and the operand must be a name so it can be looked
		// up in the annotation's resources.
		if (textColorSpace.getResource() instanceof SeparationColorSpace) {
			PdfObject pdfObject = textColorSpace.getPdfObject();
			if (pdfObject instanceof PdfName) {
				PdfObject program = formField.getEffectiveResources().findColorSpace(((PdfName)pdfObject).getName());
				if (program instanceof PdfArray) {
					PdfArray array = (PdfArray)program;
					// A Separation array holds family, colorant name, alternate space and tint
					// transform. A shorter one is reported and not registered, which keeps the
					// element 1 to 3 reads in registerSeparation and SeparationEntry in range.
					if (array.size() < 4) {
						formField.addField("Colour Spaces", "Invalid Separation Color Space used", false);
						return;
					}
					registerSeparation(formField, array);
				}
			}
		}
	}


	/**
	 * Example: the first use of a name stores entry A. A later equal use does nothing. An unequal
	 * use B flags A as conflicting and reports on both A's and B's annotations. Once a name is
	 * flagged, every later use is reported only on its own annotation, even one equal to A.
	 */
	private void registerSeparation(BaseAnnotation context, PdfArray program) throws PDFException, ConformanceException {
		SeparationEntry entry = new SeparationEntry(context, program);
		// Element 1 is cast straight to a name; callers have already checked that at least four
		// elements exist.
		PdfName pdfName = (PdfName)program.get(1);
		SeparationEntry oldEntry = separations.get(pdfName.getName());
		if (oldEntry != null) {
			if (oldEntry.conflicting) {
				context.addField("Separation Color Spaces", 
						"Separation Color Space with colorant name " + pdfName.getName() + " is used multiple times with unequal Alt ColorSpace and/or Tint Function",
						true);
			} else if (!oldEntry.equals(entry)){
				oldEntry.conflicting = true;
				
				oldEntry.context.addField("Separation Color Spaces", 
						"Separation Color Space with colorant name " + pdfName.getName() + " is used multiple times with unequal Alt ColorSpace and/or Tint Function",
						true);

				context.addField("Separation Color Spaces", 
						"Separation Color Space with colorant name " + pdfName.getName() + " is used multiple times with unequal Alt ColorSpace and/or Tint Function",
						true);
			}
			
			// When the current annotation reports isDirty and its array differs, the stored
			// entry's alternate space and tint transform are written into the current array so it
			// matches the first use.
			if (context.isDirty() && ! oldEntry.equals(entry)) {
				entry.copyFrom(oldEntry);
			}
		} else {
			separations.put(pdfName.getName(), entry);
		}
	}


	@Override
	public void visit(ImageAnnotation imageAnnotation) throws ConformanceException, PDFException {
		PathElement image = imageAnnotation.getImage();
		if (image.hasStroke()) {
			fixStrokePath(image, true, imageAnnotation);
		}
		if (image.hasFill()) {
			fixStrokePath(image, false, imageAnnotation);
		}
	}
	

	private void fixStrokePath(PathElement image, boolean stroke, ImageAnnotation imageAnnotation) throws PDFException, ConformanceException {
		// Same steps as fixPageSeparations, with the colour read from the image annotation's path
		// by stroke flag.
		PathColorSpace pathColorSpace = new PathColorSpace(imageAnnotation, stroke);
		if (pathColorSpace.getResource() instanceof SeparationColorSpace) {
			PdfObject pdfObject = pathColorSpace.getPdfObject();
			if (pdfObject instanceof PdfName) {
				PdfObject program = imageAnnotation.getEffectiveResources().findColorSpace(((PdfName)pdfObject).getName());
				if (program instanceof PdfArray) {
					PdfArray array = (PdfArray)program;
					
					if (array.size() < 4) {
						imageAnnotation.addField("Colour Spaces", "Invalid Separation Color Space used", false);
						return;
					}
					registerSeparation(imageAnnotation, array);
				}
			}
		}
		
	}


	@Override
	public void check(LinkAnnotation link) throws ConformanceException, PDFException {
		// A link's single colour goes through the same name lookup, size check and registration.
		ImageColorSpace colorSpace = new ImageColorSpace(link);
		if (colorSpace.getResource() instanceof SeparationColorSpace) {
			PdfObject pdfObject = colorSpace.getPdfObject();
			if (pdfObject instanceof PdfName) {
				PdfObject program = link.getEffectiveResources().findColorSpace(((PdfName)pdfObject).getName());
				if (program instanceof PdfArray) {
					PdfArray array = (PdfArray) program;
					if (array.size() < 4) {
						link.addField("Colour Spaces", "Invalid Separation Color Space used", false);
						return;
					}
					registerSeparation(link, array);					
				}
			}
		}
	}


	@Override
	public void visit(AppearanceAnnotation appearance) throws ConformanceException, PDFException {
	}

	/**
	 * Pairs a Separation array with the annotation that first used it, so a later conflict can
	 * also be reported on that annotation.
	 */
	private static class SeparationEntry {
		private PdfArray colorSpaceArray;
		private BaseAnnotation context;
		/**
		 * Set once an unequal array with the same name is seen, and never cleared.
		 */
		public boolean conflicting = false;

		public SeparationEntry(BaseAnnotation context, PdfArray colorSpaceArray) {
			this.context = context;
			this.colorSpaceArray = colorSpaceArray;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof SeparationEntry) {
				SeparationEntry secondEntry = (SeparationEntry)obj;
				try {
					PdfObject altCS = colorSpaceArray.get(2);
					PdfObject tintFunct = colorSpaceArray.get(3);
					
					PdfObject secAltCS = secondEntry.colorSpaceArray.get(2);
					PdfObject secTintFunct = secondEntry.colorSpaceArray.get(3);
					
					if (altCS.equalsValue(secAltCS) && tintFunct.equalsValue(secTintFunct)) {
						return true;
					}
				} catch (PDFException pdfex) {
					LicenseValidator.rethrowIfDev(new RuntimeException(pdfex));
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			try {
				PdfObject altColorSpace = colorSpaceArray.getResolved(2);
				String id = "";
				if (altColorSpace instanceof PdfName) {
					id += ((PdfName)altColorSpace).getName();
				} else if (altColorSpace instanceof PdfArray) {
					PdfArray array = (PdfArray)altColorSpace;
					if (array.size() > 0) {
						PdfObject obj = array.get(0);
						if (obj instanceof PdfName) {
							id += ((PdfName)obj).getName();
						}
					}
				}
				return id.hashCode();
			} catch (PDFException pdfex) {
				LicenseValidator.rethrowIfDev(new RuntimeException(pdfex));
			}
			return super.hashCode();
		}

		/**
		 * Overwrites elements 2 and 3 of this array from oldEntry. References are reused, names
		 * are rebuilt, and arrays and dictionaries are copied with copyWithChildren. Any other
		 * kind throws ConformanceException, and a failure on element 3 leaves element 2 already
		 * replaced.
		 */
		public void copyFrom(SeparationEntry oldEntry) throws PDFException, ConformanceException {
			//Copy the Alt ColorSpace entry
			PdfObject altCS = oldEntry.colorSpaceArray.getItem(2);
			if(altCS instanceof PdfReference) {
				PdfReference altRef = (PdfReference)altCS;
				colorSpaceArray.set(2, altRef);
			}else if(altCS instanceof PdfName) {
				colorSpaceArray.set(2, new PdfName(((PdfName)altCS).getName()));
			}else if (altCS instanceof PdfArray) {
				PdfArray array = (PdfArray)altCS;
				colorSpaceArray.set(2, array.copyWithChildren());
			} else {
				throw new ConformanceException("Invalid Separation Color info, can't fix");
			}
			
			//Copy the tint transform
			PdfObject tintFunct = oldEntry.colorSpaceArray.getItem(3);
			if(tintFunct instanceof PdfReference) {
				colorSpaceArray.set(3, tintFunct);
			}else if (tintFunct instanceof PdfDictionary) {
				PdfDictionary tintDict = (PdfDictionary)tintFunct;
				colorSpaceArray.set(3, tintDict.copyWithChildren());
			} else {
				throw new ConformanceException("Invalid Separation COlor info, can't fix");
			}
		}
	}

}
