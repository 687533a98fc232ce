/*
 * Finds transparency in a PDF/X document, reports it, and strips it when the transparency option
 * is 2; with any other option value it only reports. When stripping, check first rewrites every
 * page's operators through TransparencyFlattener, which blends each translucent paint color with
 * white by its alpha and rewrites nested forms once each. It then gathers ExtGState dictionaries
 * and the XObject and pattern dictionaries reachable from each page and its Parent chain. Each
 * gathered dictionary, and each page dictionary, is checked for soft masks, non-Normal blend
 * modes, CA/ca below 1 and transparency groups. Each finding goes to the ErrorHandler as a
 * PageEntry whose last argument carries the modify flag.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.compliance.ComplianceOptions;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.operator.ColorOperator2;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.content.render.PaintSpec;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.ComponentColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransparencyRemover implements ComplianceCheck {
	private ComplianceOptions document;

	public TransparencyRemover(ComplianceOptions document) {
		this.document = document;
	}

	@Override
	public String getDescription() {
		return "Remove transparency";
	}

	/**
	 * Depth-first walk over XObject and Pattern resources. visited stops repeats and reference
	 * cycles, and its final contents are the dictionaries later passed to checkResourceDict.
	 * ExtGState dictionaries go into extGStates without being marked visited.
	 */
	private void collectResources(Set<PdfDictionary> extGStates, Set<PdfDictionary> visited, PdfDictionary dict) throws PDFException {
		if (visited.contains(dict)) {
			return;
		}

		visited.add(dict);
		PdfObject resources = dict.getResolved("Resources");
		if (resources instanceof PdfDictionary) {
			PdfObject extGState = ((PdfDictionary) resources).getResolved("ExtGState");
			if (extGState instanceof PdfDictionary) {
				for (Enumeration e = ((PdfDictionary) extGState).getKeys(); e.hasMoreElements();) {
					PdfObject x = ((PdfDictionary) extGState).getResolved((String) e.nextElement());
					if (x instanceof PdfDictionary) {
						extGStates.add((PdfDictionary) x);
					}
				}
			}

			PdfObject xObjects = ((PdfDictionary) resources).getResolved("XObject");
			if (xObjects instanceof PdfDictionary) {
				for (Enumeration e = ((PdfDictionary) xObjects).getKeys(); e.hasMoreElements();) {
					PdfObject x = ((PdfDictionary) xObjects).getResolved((String) e.nextElement());

					if (x instanceof PdfDictionary) {
						collectResources(extGStates, visited, (PdfDictionary) x);
					}
				}
			}

			PdfObject patterns = ((PdfDictionary) resources).getResolved("Pattern");
			if (patterns instanceof PdfDictionary) {
				for (Enumeration e = ((PdfDictionary) patterns).getKeys(); e.hasMoreElements();) {
					PdfObject x = ((PdfDictionary) patterns).getResolved((String) e.nextElement());
					if (x instanceof PdfDictionary) {
						collectResources(extGStates, visited, (PdfDictionary) x);
					}
				}
			}
		}
	}

	/**
	 * Same scan as collectResources, but applied to a page and then to each Parent up the tree, so
	 * inherited resources are included. Page and Parent dictionaries are not added to visited;
	 * shared parents are rescanned for every page, and the sets absorb the duplicates.
	 */
	private void collectPageResources(PdfaDocument pdfa, Set<PdfDictionary> extGStates, Set<PdfDictionary> visited) throws PDFException {
		for (PageInfo pi : pdfa.pages) {
			PdfDictionary pageDict = pi.pageDict;
			while (pageDict != null) {
				PdfObject resources = pageDict.getResolved("Resources");
				if (resources instanceof PdfDictionary) {
					PdfObject extGState = ((PdfDictionary) resources).getResolved("ExtGState");
					if (extGState instanceof PdfDictionary) {
						for (Enumeration e = ((PdfDictionary) extGState).getKeys(); e.hasMoreElements();) {
							PdfObject x = ((PdfDictionary) extGState).getResolved((String) e.nextElement());
							if (x instanceof PdfDictionary) {
								extGStates.add((PdfDictionary) x);
							}
						}
					}

					PdfObject xObjects = ((PdfDictionary) resources).getResolved("XObject");
					if (xObjects instanceof PdfDictionary) {
						for (Enumeration e = ((PdfDictionary) xObjects).getKeys(); e.hasMoreElements();) {
							PdfObject x = ((PdfDictionary) xObjects).getResolved((String) e.nextElement());
							if (x instanceof PdfDictionary) {
								collectResources(extGStates, visited, (PdfDictionary) x);
							}
						}
					}

					PdfObject patterns = ((PdfDictionary) resources).getResolved("Pattern");
					if (patterns instanceof PdfDictionary) {
						for (Enumeration e = ((PdfDictionary) patterns).getKeys(); e.hasMoreElements();) {
							PdfObject x = ((PdfDictionary) patterns).getResolved((String) e.nextElement());
							if (x instanceof PdfDictionary) {
								collectResources(extGStates, visited, (PdfDictionary) x);
							}
						}
					}
				}

				PdfObject parent = pageDict.getResolved("Parent");
				if (parent instanceof PdfDictionary) {
					pageDict = (PdfDictionary) parent;
				} else {
					pageDict = null;
				}
			}
		}
	}

	@Override
	public void check(PdfaDocument pdfa, ErrorHandler reporter) throws PDFException, ConformanceException {
		// first apply transparency flattening to all page content streams
		boolean modify = 2 == document.getTransparencyOption();

		if (modify) {
			for (int i = 0; i < pdfa.pages.size(); i++) {
				PageInfo pi = pdfa.pages.get(i);

				List<ContentOperator> ops = pi.page.getContents(true);
				List<ContentOperator> flat = new TransparencyFlattener().flatten(ops);
				// The list from getContents(true) is refilled in place, so the page keeps the same
				// list object, now holding the flattened operators.
				ops.clear();
				ops.addAll(flat);
				// Called after the page's operators are replaced, before resources are scanned: the
				// flattened operators are written into the page's Contents (dropping the caches
				// alone would lose them).
				ImagePlacer.prepare((PdfPage) pi.page);
				ImagePlacer.finishEditing((PdfPage) pi.page);
			}
		}

		Set<PdfDictionary> extGStates = new HashSet<PdfDictionary>();
		Set<PdfDictionary> visited = new HashSet<PdfDictionary>();
		// Runs after flattening, so nested forms have already been rewritten when their
		// dictionaries are edited.
		collectPageResources(pdfa, extGStates, visited);

		for (PdfDictionary dict : extGStates) {
			checkExtGState(dict, modify, reporter);
		}

		for (PageInfo pi : pdfa.pages) {
			checkFormXObject(pi, modify, reporter);
		}

		for (PdfDictionary dict : visited) {
			checkResourceDict(dict, modify, reporter);
		}
	}

	/**
	 * Applied to every XObject and pattern dictionary collected above. A malformed Group is
	 * reported with modified set to false, because nothing is removed in that case.
	 */
	private void checkResourceDict(PdfDictionary dict, boolean modify, ErrorHandler reporter) throws PDFException {
		// check for soft mask
		if (hasSoftMask(dict)) {
			if (modify) {
				dict.removeIgnoreCase("SMask");
			}

			reporter.addResult(new PageEntry("Transparency", "Soft mask used", -1, true, modify));
		}

		// check for transparency group
		try {
			PdfDictionary g = dict.getAs("Group", PdfDictionary.class);
			if (g != null) {
				PdfName s = g.getAs("S", PdfName.class);
				if (s != null && s.isNameEqual("Transparency")) {
					if (modify) {
						dict.removeIgnoreCase("Group");
					}

					reporter.addResult(new PageEntry("Transparency", "Page uses transparency group", -1, true, modify));
				}
			}
		} catch (InvalidPdfObjectException e) {
			// error getting group
			reporter.addResult(new PageEntry("Transparency", "References to invalid object types.", -1, true, false));
		}
	}

	/**
	 * Checks the page dictionary itself, using the same soft-mask and group rules as
	 * checkResourceDict.
	 */
	private void checkFormXObject(PageInfo pi, boolean modify, ErrorHandler reporter) throws PDFException {
		PdfDictionary form = pi.pageDict;
		// check for soft mask
		if (hasSoftMask(form)) {
			if (modify) {
				form.removeIgnoreCase("SMask");
			}

			reporter.addResult(new PageEntry("Transparency", "Soft mask used", -1, true, modify));
		}

		// check for transparency group
		try {
			PdfDictionary g = form.getAs("Group", PdfDictionary.class);
			if (g != null) {
				PdfName s = g.getAs("S", PdfName.class);
				if (s != null && s.isNameEqual("Transparency")) {
					if (modify) {
						form.removeIgnoreCase("Group");
					}

					reporter.addResult(new PageEntry("Transparency", "Form XObject uses transparency group", -1, true, modify));
				}
			}
		} catch (InvalidPdfObjectException e) {
			// error getting group
			reporter.addResult(new PageEntry("Transparency", "References to invalid object types.", -1, true, false));
		}
	}

	/**
	 * The name None means no mask; any other name or any other non-null value counts as a mask,
	 * and an absent entry does not.
	 */
	private boolean hasSoftMask(PdfDictionary dict) throws PDFException {
		PdfObject smask = dict.getResolved("SMask");
		if (smask instanceof PdfName) {
			if (smask.isNameEqual("None")) {
				return false;
			} else {
				return true;
			}
		} else if (smask != null) {
			return true;
		}

		return false;
	}

	/**
	 * Scales both values by 10^numDecimals and compares the rounded longs. With 5 decimals,
	 * 0.999996 gives round(99999.6) = 100000, equal to 1.0, while 0.99999 gives 99999 and is not
	 * equal.
	 */
	private boolean equalsRounded(double val1, double val2, int numDecimals) {
		if (Math.round(val1 * Math.pow(10, numDecimals)) == Math.round(val2 * Math.pow(10, numDecimals))) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isOpaque(double val) {
		return equalsRounded(val, 1.0, 5);
	}

	/**
	 * Exact-case lookups keep CA (stroke) and ca (fill) apart; a non-numeric CA or ca is left
	 * alone and not reported.
	 */
	private void checkExtGState(PdfDictionary dict, boolean modify, ErrorHandler reporter) throws PDFException {
		// check for soft mask
		if (hasSoftMask(dict)) {
			if (modify) {
				dict.removeIgnoreCase("SMask");
			}

			reporter.addResult(new PageEntry("Transparency", "Soft mask used", -1, true, modify));
		}

		PdfObject bm = dict.getResolvedExact("BM");
		if (bm != null) {
			// Any BM other than the names Normal or Compatible is treated as a blend mode to
			// report and, when modifying, remove.
			if (!bm.isNameEqual("Normal") && !bm.isNameEqual("Compatible")) {
				if (modify) {
					dict.removeExact("BM");
				}

				reporter.addResult(new PageEntry("Transparency", "ExtGState uses invalid blend mode", -1, true, modify));
			}
		}

		PdfObject CA = dict.getResolvedExact("CA");
		if (CA != null) {
			if (CA instanceof PdfNumber || CA instanceof PdfNumber2) {
				if (!isOpaque(CA.getDoubleValue())) {
					if (modify) {
						dict.removeExact("CA");
					}

					reporter.addResult(new PageEntry("Transparency", "ExtGState uses CA not equal to 1.0", -1, true, modify));
				}
			}
		}

		PdfObject ca = dict.getResolvedExact("ca");
		if (ca != null) {
			if (ca instanceof PdfNumber || ca instanceof PdfNumber2) {
				if (!isOpaque(ca.getDoubleValue())) {
					if (modify) {
						dict.removeExact("ca");
					}

					reporter.addResult(new PageEntry("Transparency", "ExtGState uses ca not equal to 1.0", -1, true, modify));
				}
			}
		}
	}

	/**
	 * Replays an operator list and collects every processed operator into flattenedNodes, adding a
	 * replacement color operator before painting whenever the current alpha is below 1.
	 * visitedPatterns is shared with nested flatteners, so each form is rewritten at most once per
	 * page flatten, even if it is drawn repeatedly or draws itself.
	 */
	private static class TransparencyFlattener extends ContentStreamProcessor {
		private List<ContentOperator> flattenedNodes = new ArrayList<ContentOperator>();
		private Map<PdfReference, FormXObject> visitedPatterns;

		@Override
		protected void afterOperator(ContentOperator op) {
			flattenedNodes.add(op);
		}

		public List<ContentOperator> flatten(List<ContentOperator> ops) throws PDFException {
			processOperators(ops);
			return flattenedNodes;
		}

		public TransparencyFlattener() {
			this(new GraphicsState(), new HashMap<PdfReference, FormXObject>());
		}

		public TransparencyFlattener(GraphicsState gs, Map<PdfReference, FormXObject> visitedPatterns) {
			super(gs);
			this.visitedPatterns = visitedPatterns;
		}

		@Override
		protected void processPaint(ConditionalOperator op) throws PDFException {
			// first check for stroke transparency and set stroke color.

			if (hasStrokeAlpha(op)) {
				// The state keeps the stroke color in fillPaint and the dash array, and the fill
				// color in strokePaint and the dash phase (see ColorOperator2.applyTo).
				float alpha = graphicsState.getStrokeAlpha();
				// Only translucent alpha triggers a color change; an alpha of exactly 1 leaves the
				// stream as it was.
				if (alpha < 1) {
					PaintSpec ps = graphicsState.fillPaint;
					ColorConverter cc = null;
					if (ps != null) {
						cc = ps.color;
					}

					// The new color is appended to the output list from inside processPaint, so
					// the emitted stream sets an opaque blended color for the stroke.
					float[] comps = adjustColorForAlpha(graphicsState.dashArray, cc, alpha);
					flattenedNodes.add(new ColorOperator2(comps, true, false));
				}
			}

			// now check for fill transparency and set fill color appropriately
			if (hasFillAlpha(op)) {
				float alpha = graphicsState.getFillAlpha();
				if (alpha < 1) {
					PaintSpec ps = graphicsState.strokePaint;
					ColorConverter cc = null;
					if (ps != null) {
						cc = ps.color;
					}

					float[] comps = adjustColorForAlpha(graphicsState.dashPhase, cc, alpha);
					flattenedNodes.add(new ColorOperator2(comps, false, false));
				}
			}
		}

		/**
		 * Path operators report their own stroke flag and text operators use the text alpha flag;
		 * any other paint operator returns false and keeps its color.
		 */
		private boolean hasStrokeAlpha(ConditionalOperator op) {
			if (op instanceof PathPaintOperator) {
				return ((PathPaintOperator) op).isStroke();
			} else if (op instanceof AbstractTextOperator) {
				return graphicsState.imageParams.isStrokeTextAlpha();
			}

			return false;
		}

		/**
		 * Composites the color over white in RGB: each channel becomes c * alpha + (1 - alpha).
		 * For example, with alpha 0.5, a channel of 0.2 becomes 0.1 + 0.5 = 0.6. The result is
		 * then converted back to the source space.
		 */
		private float[] adjustColorForAlpha(float[] comps, ColorConverter colorSpc, float alpha) throws PDFException {
			// figure out current colorspace of paint
			if (colorSpc == null) {
				// Without a known color space, the space is inferred from the component count: 1,
				// 3 or 4 components pick a space, and any other count is returned unchanged.
				if (comps == null) {
					LicenseValidator.debugPrint("comps is null, is this legal?");
					return null;
				} else if (comps.length == 1) {
					colorSpc = Colors.getInstance();
				} else if (comps.length == 3) {
					colorSpc = PdfNull.getInstance();
				} else if (comps.length == 4) {
					colorSpc = CmykColorSpace.getInstance();
				} else {
					// no idea what this color space is. do nothing
					return comps;
				}
			} else {
				// Colors in a ComponentColorSpace are returned untouched.
				if (colorSpc instanceof ComponentColorSpace) {
					return comps;
				}
			}

			float[] conv = comps.clone();
			if (colorSpc instanceof PdfNull) {
				// skip conversion step if we are already device rgb
			} else {
				// Converts through CIE XYZ into RGB before blending, because the blend formula
				// above applies per RGB channel.
				float[] xyz = colorSpc.toCieXyz(comps);
				conv = PdfNull.getInstance().getColorSpace().fromCIEXYZ(xyz);
			}

			// now that we have RGB color we can add transparency to it
			conv[0] *= alpha;
			conv[0] += (1 - alpha);

			conv[1] *= alpha;
			conv[1] += (1 - alpha);

			conv[2] *= alpha;
			conv[2] += (1 - alpha);

			// now that we've added alpha convert back to original colorspace
			// skip conversion to original colorspace if we were in rgb
			if (colorSpc instanceof PdfNull) {
				// Only the first three channels are blended, so the values returned are in the
				// same space as the input.
				return conv;
			} else {
				return colorSpc.getColorSpace().fromRGB(conv);
			}
		}

		/**
		 * Mirror of hasStrokeAlpha for the fill side.
		 */
		private boolean hasFillAlpha(ConditionalOperator op) {
			if (op instanceof PathPaintOperator) {
				return ((PathPaintOperator) op).isFill();
			} else if (op instanceof AbstractTextOperator) {
				return graphicsState.imageParams.isFillTextAlpha();
			}

			return false;
		}

		@Override
		protected void processShading(XObjectOperator op) throws PDFException {
			FormXObject form = op.getXObject();

			// The form's object reference is the key, so the same form reached from several pages
			// or nested forms is handled once.
			PdfReference objRef = form.getDictionary().getReference();

			if (!visitedPatterns.containsKey(objRef)) {
				// Registered before recursing, so a form that draws itself, directly or through
				// other forms, is not entered again.
				visitedPatterns.put(objRef, form);

				List<ContentOperator> ops = form.getOperators();
				// The nested flattener shares this graphics state object, so color and alpha
				// inside the form start from the caller's current state.
				List<ContentOperator> flat = new TransparencyFlattener(graphicsState, visitedPatterns).flatten(ops);

				ops.clear();
				ops.addAll(flat);
				// The rewritten list is written back into the form stream; editing the list alone
				// would leave the stored content as it was.
				form.writeOperators();
			}
		}
	}
}
