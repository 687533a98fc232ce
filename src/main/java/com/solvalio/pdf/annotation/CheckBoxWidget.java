/*
 * Represents a check-box form widget whose checked state goes under a configurable "on" name,
 * alongside a fixed "Off" entry. readProperties picks that name from the existing /AP /N keys and
 * builds streams when there are none or the form asks for them. Those builds combine box operators
 * from buildBoxOperators with glyph operators from buildGlyphOperators, and writeAppearanceStreams
 * turns the operator lists into /N and /D form streams. setState renames the "on" entries in both
 * the PDF dictionary and the parsed appearance maps. paintAppearance draws whichever parsed
 * appearance matches the pointer state and the current appearance state.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.ButtonAppearance;
import com.solvalio.pdf.action.AnnotationFlags;
import com.solvalio.pdf.action.AnnotationMaps;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.operator.BeginTextOperator;
import com.solvalio.pdf.content.operator.ClipPathOperator;
import com.solvalio.pdf.content.operator.ColorOperator;
import com.solvalio.pdf.content.operator.ColorOperator3;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.DashOperator;
import com.solvalio.pdf.content.operator.EndTextOperator;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.content.operator.MoveTextOperator;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.StrokeStyle;
import com.solvalio.pdf.content.operator.TextShowOperator;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.font3.FontBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.util.LicenseValidator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class CheckBoxWidget extends FieldWidget implements ButtonAppearance {
	/**
	 * Key of the checked appearance in /AP /N, /AP /D and the parsed normal and down maps;
	 * writeAppearanceStreams and refreshAppearance read it through getState, so it must be set
	 * before either runs.
	 */
	private String state;

	/**
	 * Fallback "on" name, used when setState gets an empty name or when readProperties finds no
	 * usable key.
	 */
	protected abstract String defaultOnState();

	public CheckBoxWidget(double angle, FormField formField, PageResourceManager resourceManager) {
		super(angle, formField, resourceManager);
	}

	@Override
	public String getState() {
		return state;
	}

	/**
	 * Renames the checked appearance from the current name to the given one; an empty argument
	 * falls back to defaultOnState.
	 */
	public void setState(String state) {
		if (StringUtil.isEmpty((Object) state)) {
			state = defaultOnState();
		}

		// move the existing "on" appearance streams to the new state name
		try {
			if (dictionary != null) {
				PdfDictionary apDic = (PdfDictionary) dictionary.getResolved("AP");

				if (apDic != null) {
					PdfObject nd = apDic.getResolved("N");
					if (nd != null && nd instanceof PdfDictionary) {
						PdfDictionary nDic = (PdfDictionary) nd;
						// The old entry is copied under the new key before removal, and removal is
						// skipped when the names match so a same-name call keeps its stream.
						nDic.putEntry(state, nDic.getRaw(this.state));
						if (!state.equals(this.state))
							nDic.remove(this.state);
					}

					PdfObject dd = apDic.getResolved("D");
					if (dd != null && dd instanceof PdfDictionary) {
						PdfDictionary dDic = (PdfDictionary) dd;
						dDic.putEntry(state, dDic.getRaw(this.state));
						if (!state.equals(this.state))
							dDic.remove(this.state);
					}
				}
			}
		} catch (Exception x) {}

		// Mirrors the dictionary rename in the parsed maps, moving only an existing form object,
		// so the painted appearance follows the new name.
		AnnotationMaps am = getAppearance();

		if (am != null) {
			Hashtable<String, Object> ns = (Hashtable<String, Object>) am.getNormal();
			FormXObject fo = (FormXObject) ns.remove(this.state);
			if (fo != null) {
				ns.put(state, fo);
			}

			Hashtable<String, Object> ds = (Hashtable<String, Object>) am.getDown();
			fo = (FormXObject) ds.remove(this.state);
			if (fo != null) {
				ds.put(state, fo);
			}
		}

		this.state = state;

		// A box shown as checked is switched to the new name so it stays checked; an "Off" box
		// keeps "Off".
		if (!StringUtil.areEqual((Object) getAppearanceState(), (Object) "Off")) {
			setAppearanceState(this.state);
		}

		if (getComponent() != null) {
			((AnnotationFlags) getComponent()).setLabel(this.state);
		}
	}

	/**
	 * Paints the appearance stream for this check box.
	 */
	@Override
	public void paintAppearance(Graphics2D g2d) {
		// Picks the down map while pressed, the rollover map while hovered, and otherwise, or when
		// the chosen map is null, the normal map.
		Object ap = null;
		AnnotationFlags flags = (AnnotationFlags) getComponent();
		if (getAppearance() != null) {
			if (flags != null && flags.isPressed()) {
				ap = getAppearance().getDown();
			} else if (flags != null && flags.isHovered()) {
				ap = getAppearance().getRollover();
			}
			// without a down or rollover appearance the normal one is drawn
			if (ap == null) {
				ap = getAppearance().getNormal();
			}

			// An appearance may be one form object or a table keyed by state name; a table is
			// looked up with the current appearance state, and nothing is painted when that key is
			// missing.
			FormXObject fo = null;
			if (ap instanceof FormXObject) {
				fo = (FormXObject) ap;
			} else if (ap instanceof Hashtable && getAppearanceState() != null) {
				fo = (FormXObject) ((Hashtable<String, Object>) ap).get(getAppearanceState());
			}

			if (fo != null) {
				fo.paintInRect(new ContentProcessor(g2d), bounds);
			}

			// Draws a dotted focus ring 2 units outside the bounds; the clip is cleared because
			// the ring lies outside the widget area, and stroke and clip are put back afterwards.
			if (flags != null && flags.hasFocus()) {
				Graphics2D gg = g2d;
				Stroke oldStroke = gg.getStroke();
				float[] dasharray = { 0.25f, 0.5f, 0.25f, 0.5f };
				BasicStroke dotted = new BasicStroke(0.25f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 1.0f, dasharray, 0.0f);
				gg.setStroke(dotted);
				gg.setColor(getBorderColor());
				Rectangle2D.Double r2d = new Rectangle2D.Double(-2, -2, bounds.width + 4, bounds.height + 4);
				Shape clip = gg.getClip();
				gg.setClip(null);
				gg.draw(r2d);
				gg.setStroke(oldStroke);
				gg.setClip(clip);
			}
		}
	}

	/**
	 * Reads the common widget properties first, then settles the "on" name and makes sure
	 * appearance streams exist.
	 */
	@Override
	protected void readProperties(PdfDictionary widgetDict, PageResources pageResources, NamedDestinations namedDestinations,
			double rotation) throws PDFException {
		super.readProperties(widgetDict, pageResources, namedDestinations, rotation);

		// Takes the "on" name from the existing /AP /N keys. With no /AP at all, the default name
		// is used and streams are generated from scratch, shown "Off" unless the widget names a state.
		state = findOnState(widgetDict);
		// Falls back to the default name when /AP /N has no key other than "Off".
		if (state == null)
			state = defaultOnState();

		PdfDictionary apDict = (PdfDictionary) widgetDict.getResolved("AP");
		if (apDict == null) {
			state = defaultOnState();
			rebuildAppearance();
			if (getAppearanceState() == null)
				setAppearanceState("Off");
		}

		// When the form's NeedAppearances flag is set, streams are regenerated into the widget
		// dictionary even if /AP already existed.
		if (field.getForm().isNeedAppearances()) {
			buildAppearanceStreams(widgetDict);
		}
	}

	/**
	 * The rotation helper receives getStrokeWidth() converted to radians plus the bounds; its size
	 * gives the unrotated box, taken as absolute values because a rotation can make an extent
	 * negative. The box list built with true is the pressed look, passed on as the down operators.
	 */
	protected void buildAppearanceStreams(PdfDictionary widgetDict) throws PDFException {
		AffineTransformHolder ath = StringUtil.computeRotation(Math.toRadians(getStrokeWidth()), getBounds());
		Vector<ContentOperator> normalOffOps = buildBoxOperators(Math.abs(ath.size.getX()), Math.abs(ath.size.getY()), false);
		Vector<ContentOperator> normalOnOps  = buildBoxOperators(Math.abs(ath.size.getX()), Math.abs(ath.size.getY()), true);
		Vector<ContentOperator> commonOps    = buildGlyphOperators(Math.abs(ath.size.getX()), Math.abs(ath.size.getY()));

		writeAppearanceStreams(widgetDict, normalOffOps, normalOnOps, commonOps);
	}

	/**
	 * Returns the first /AP /N key that is not "Off" (case-insensitive), following the
	 * dictionary's key enumeration order, or null when there is no widget, no /AP, no /N
	 * dictionary or no such key.
	 */
	protected static String findOnState(PdfDictionary widgetDict) throws PDFException {
		if (widgetDict != null) {
			PdfDictionary apDic = (PdfDictionary) widgetDict.getResolved("AP");
			if (apDic != null) {
				PdfObject nd = apDic.getResolved("N");
				if (nd != null && nd instanceof PdfDictionary) {
					PdfDictionary nDic = (PdfDictionary) nd;

					Enumeration<String> names = nDic.getKeys();

					while (names.hasMoreElements()) {
						String n = names.nextElement();
						if (!StringUtil.equalsIgnoreCase(n, "Off")) {
							return n;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Creates an empty /AP if missing, then gives the current state's /N and /D streams a default
	 * font through addDefaultFont. Errors are printed, not thrown.
	 */
	@Override
	protected void refreshAppearance() {
		try {
			PdfDictionary apDic = (PdfDictionary) getDictionary().getResolved("AP");
			if (apDic == null) {
				apDic = new PdfDictionary();
				getDictionary().putEntry("AP", apDic);
			}

			PdfObject nOns = apDic.getResolved("N");
			if (nOns != null && nOns instanceof PdfDictionary) {
				PdfObject nD = ((PdfDictionary) nOns).getResolved(getState());
				if (nD != null && nD instanceof PdfStream) {
					addDefaultFont((PdfStream) nD);
				}
			}

			PdfObject dOns = apDic.getResolved("D");
			if (dOns != null && dOns instanceof PdfDictionary) {
				PdfObject dD = ((PdfDictionary) dOns).getResolved(getState());
				if (dD != null && dD instanceof PdfStream) {
					addDefaultFont((PdfStream) dD);
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Regenerates the streams into the widget dictionary, then reparses /AP into the in-memory
	 * appearance so painting matches the new streams. The needs-appearance flag is cleared only on
	 * success, and errors print only in debug mode.
	 */
	@Override
	public void rebuildAppearance() {
		try {
			AffineTransformHolder ath = StringUtil.computeRotation(Math.toRadians(getStrokeWidth()), getBounds());
			Vector<ContentOperator> normalOffOps = buildBoxOperators(Math.abs(ath.size.getX()), Math.abs(ath.size.getY()), false);
			Vector<ContentOperator> normalOnOps  = buildBoxOperators(Math.abs(ath.size.getX()), Math.abs(ath.size.getY()), true);
			Vector<ContentOperator> commonOps    = buildGlyphOperators(Math.abs(ath.size.getX()), Math.abs(ath.size.getY()));

			writeAppearanceStreams(dictionary, normalOffOps, normalOnOps, commonOps);

			setAppearance(CommentExport.buildAppearance(getAppearanceDictionary(), getResourceManager(), null));
			setNeedsAppearance(false);
		} catch (Exception x) {
			if (LicenseValidator.isDebugEnabled()) {
				x.printStackTrace();
			}
		}
	}

	/**
	 * Background and border operators for the box. The outline width is used as the border
	 * line width throughout.
	 */
	protected Vector<ContentOperator> buildBoxOperators(double width, double height, boolean bOn) throws PDFException {
		Vector<ContentOperator> operators = new Vector<ContentOperator>();
		// A background is painted when an interior colour exists or for the pressed box,
		// defaulting to white; the pressed fill is darkened except for styles 'B' and 'U'.
		if (getInternalColor() != null || bOn) {
			Color c = getInternalColor() == null ? Color.white : getInternalColor();
			if (bOn && getBorderStyle() != 'B' && getBorderStyle() != 'U') {
				c = c.darker();
			}

			operators.add(ColorOperator.fill(c.getRGB()));
			operators.add(new PathPaintOperator(new Rectangle2D.Double(0, 0, width, height), PathPaintMode.FILL_NON_ZERO, null));
		}

		// Nothing border-related is emitted for an outline width of zero or less, so a box with no
		// interior colour and no outline gives an empty released list.
		if (getOutlineWidth() > 0) {
			// Styles 'B' and 'I' get a two-tone bevel: a band along the left and top edges filled
			// with borderColor, and a band along the right and bottom edges filled with fillColor,
			// each one outline width thick and inset by one width. Pressing swaps the lighting,
			// for example 'I' goes from gray over light gray to black over white.
			if (getBorderStyle() == 'B' || getBorderStyle() == 'I') {

				Color borderColor = getBorderStyle() == 'B' ? Color.white : Color.gray;
				if (bOn) {
					Color c = getInternalColor() == null ? Color.gray.brighter() : getInternalColor().darker();
					borderColor = getBorderStyle() == 'B' ? c : Color.black;
				}

				Color fillColor = getBorderStyle() == 'B' && getInternalColor() != null ? getInternalColor().darker()
						: Color.gray.brighter();
				if (bOn) {
					fillColor = Color.white;
				}

				// Left and top band: for a 20 by 20 box with width 1 it runs from (1,1) up to
				// (1,19), across to (19,19), then back along the inner edge at 2 and 18.
				GeneralPath innerPath = new GeneralPath();
				innerPath.moveTo((float) getOutlineWidth(), (float) getOutlineWidth());
				innerPath.lineTo((float) getOutlineWidth(), (float) (height - getOutlineWidth()));
				innerPath.lineTo((float) (width - getOutlineWidth()), (float) (height - getOutlineWidth()));
				innerPath.lineTo((float) (width - 2 * getOutlineWidth()), (float) (height - 2 * getOutlineWidth()));
				innerPath.lineTo((float) getOutlineWidth() * 2, (float) (height - 2 * getOutlineWidth()));
				innerPath.lineTo((float) getOutlineWidth() * 2, (float) getOutlineWidth() * 2);
				innerPath.closePath();

				// Right and bottom band, the mirror of the band above: down from (19,19) to
				// (19,1), across to (1,1), then back along the inner edge.
				GeneralPath outerPath = new GeneralPath();
				outerPath.moveTo((float) (width - getOutlineWidth()), (float) (height - getOutlineWidth()));
				outerPath.lineTo((float) (width - getOutlineWidth()), (float) getOutlineWidth());
				outerPath.lineTo((float) getOutlineWidth(), (float) getOutlineWidth());
				outerPath.lineTo((float) getOutlineWidth() * 2, (float) getOutlineWidth() * 2);
				outerPath.lineTo((float) (width - 2 * getOutlineWidth()), (float) getOutlineWidth() * 2);
				outerPath.lineTo((float) (width - 2 * getOutlineWidth()), (float) (height - 2 * getOutlineWidth()));
				outerPath.closePath();

				operators.add(ColorOperator.fill(borderColor.getRGB()));
				operators.add(new PathPaintOperator(innerPath, PathPaintMode.FILL_NON_ZERO, null));
				operators.add(ColorOperator.fill(fillColor.getRGB()));
				operators.add(new PathPaintOperator(outerPath, PathPaintMode.FILL_NON_ZERO, null));
			}

			if (getBorderColor() != null) {
				operators.add(ColorOperator.stroke(getBorderColor().getRGB()));

				// Line width 1 is the PDF default, so a width operator is written only for other
				// widths.
				if (getOutlineWidth() != 1) {
					operators.add(new StrokeStyle((float) getOutlineWidth()));
				}

				// Dashed style with no pattern gets a dash of 3, which is stored on the widget
				// through setDashPattern and reused on later builds.
				if (getBorderStyle() == 'D') {
					if (getDashPattern() == null) {
						float[] dash = { 3 };
						setDashPattern(dash);
					}

					operators.add(new DashOperator(getDashPattern(), 0));
				}

				// Style 'U' strokes a single line along the bottom edge; other styles stroke a
				// rectangle inset by half the width so the stroke stays inside the box, e.g. width
				// 20 and outline 2 give (1,1,18,18).
				Shape rect = null;
				if (getBorderStyle() == 'U') {
					rect = new Line2D.Double(0, getOutlineWidth() / 2.0, width, getOutlineWidth() / 2.0);
				} else {
					rect = new Rectangle2D.Double(getOutlineWidth() / 2.0, getOutlineWidth() / 2.0, width - getOutlineWidth(),
							height - getOutlineWidth());
				}

				operators.add(new PathPaintOperator(rect, PathPaintMode.CLOSE_AND_STROKE, null));
			}
		}

		return operators;
	}

	/**
	 * Builds the check glyph: save state, clip to the box, then one text object holding the
	 * caption's first character, closed by end text and restore state even when nothing is shown.
	 */
	protected Vector<ContentOperator> buildGlyphOperators(double width, double height) throws PDFException {
		Vector<ContentOperator> operators = new Vector<ContentOperator>();
		operators.add(new SaveStateOperator());
		operators.add(new ClipPathOperator(new Rectangle2D.Double(0, 0, width, height)));
		operators.add(new BeginTextOperator()); // start text

		// A font size of 0 means automatic: 62% of the smaller bounds side, e.g. 20 by 14 bounds
		// give about 8.68.
		if (getFieldAppearance().getFontSize() == 0) {
			double calculateFontSize = Math.min(getBounds().getHeight() * 0.62, getBounds().getWidth() * 0.62);
			updateFontSize((float) calculateFontSize);
		}
		operators.add(new FontOperator(getTextFormat(), getFieldAppearance().getFontName()));
		operators.add(new ColorOperator3(getFieldAppearance().getColorComponents(), getFieldAppearance().getColorSpace(), false));

		FontBase2 textFormat = getTextFormat();
		// Vertical start from the font ascent and descent so the glyph sits centred in the box
		// height.
		double yStart = ((height - textFormat.getAscent()) + textFormat.getDescent()) / 2;

		String encodedText = getCaption();
		// A caption of "8" is drawn as "5".
		if (StringUtil.equalsIgnoreCase(encodedText, "8")) {
			encodedText = "5";
		}
		char[] encoded = { encodedText.charAt(0) };

		FontBase2 textFormat2 = getTextFormat();
		String str = textFormat2.getFontName();
		// With the ZapfDingbats font (name compared trimmed and lower-cased) the character is
		// written as is; any other font goes through encodeText, using the whole, possibly
		// substituted, caption.
		if (str == null || !str.toLowerCase().trim().equals("zapfdingbats")) {
			encoded = encodeText(encodedText, textFormat2);
		}

		// Horizontal centring uses the width of the unsubstituted caption's first character.
		double xStart = ((width - textFormat.getCharWidth(getCaption().charAt(0))) / 2);

		operators.add(new MoveTextOperator(xStart, yStart));

		if (encoded != null && encoded.length > 0) {
			operators.add(new TextShowOperator(encoded, null));
		}

		operators.add(new EndTextOperator());
		operators.add(new RestoreStateOperator());
		return operators;
	}

	/**
	 * The last three parameters are the released box, the pressed box and the glyph operators;
	 * each "on" stream is its box operators followed by the glyph, and each "Off" stream is the
	 * box alone.
	 */
	private void writeAppearanceStreams(PdfDictionary widgetDict, Vector<ContentOperator> normalOffOps,
			Vector<ContentOperator> downOffOps, Vector<ContentOperator> commonOps) throws PDFException {
		if (widgetDict != null) {

			restoreAppearanceString();

			PdfDictionary apDic = (PdfDictionary) widgetDict.getResolved("AP");
			if (apDic == null) {
				apDic = new PdfDictionary();
				widgetDict.putEntry("AP", apDic);
			}

			// normal first
			PdfDictionary nDic = (PdfDictionary) apDic.getResolved("N");
			if (nDic == null) {
				nDic = new PdfDictionary();
				apDic.putEntry("N", nDic);
			}

			// The writer accumulates bytes: it first holds the off operators, and the glyph is
			// appended to the same writer below to form the on stream.
			ContentStreamWriter csw = new ContentStreamWriter();
			for (int i = 0; i < normalOffOps.size(); i++) {
				ContentOperator oo = normalOffOps.get(i);
				oo.write(csw);
			}

			// Every stream gets the same bounding box, the unrotated size, and a matrix holding
			// the rotation transform's six components in PDF a b c d e f order; each stream takes
			// its own copy of both arrays.
			AffineTransformHolder ath = StringUtil.computeRotation(Math.toRadians(getStrokeWidth()), getBounds());
			PdfArray bbox = new PdfArray();
			bbox.add(new PdfNumber(0.0));
			bbox.add(new PdfNumber(0.0));
			bbox.add(new PdfNumber(Math.abs(ath.size.getX())));
			bbox.add(new PdfNumber(Math.abs(ath.size.getY())));

			PdfArray matrix = new PdfArray();
			matrix.add(new PdfNumber(ath.transform.getScaleX()));
			matrix.add(new PdfNumber(ath.transform.getShearY()));
			matrix.add(new PdfNumber(ath.transform.getShearX()));
			matrix.add(new PdfNumber(ath.transform.getScaleY()));
			matrix.add(new PdfNumber(ath.transform.getTranslateX()));
			matrix.add(new PdfNumber(ath.transform.getTranslateY()));

			// -- Write out off first, if it is empty, don't include it
			if (normalOffOps.size() == 0) {
				nDic.remove("Off");
			} else {
				PdfStream nOffStream = createFormXObject();
				nDic.addIndirect("Off", nOffStream);
				nOffStream.putEntry("BBox", bbox.copy());
				nOffStream.putEntry("Matrix", matrix.copy());
				nOffStream.setStreamData(csw.getRawBytes());
			}

			// -- Now write out on state
			for (int i = 0; i < commonOps.size(); i++) {
				ContentOperator oo = commonOps.get(i);
				oo.write(csw);
			}

			PdfStream nOnStream = createFormXObject();
			nDic.addIndirect(getState(), nOnStream);
			nOnStream.putEntry("BBox", bbox.copy());
			nOnStream.putEntry("Matrix", matrix.copy());
			nOnStream.setStreamData(csw.getRawBytes());

			// A stream without a /Resources /Font entry needs a font for its text operator, so
			// refreshAppearance is called to add the default one to the current state's streams.
			PdfDictionary resources = (PdfDictionary) nOnStream.getResolved("Resources");

			if (resources != null && resources.getResolved("Font") != null) {
				resources = null;
			} else {
				refreshAppearance();
			}

			// down next
			PdfDictionary dDic = (PdfDictionary) apDic.getResolved("D");
			if (dDic == null) {
				dDic = new PdfDictionary();
				apDic.putEntry("D", dDic);
			}

			// A fresh writer for the down appearance, starting from the pressed box operators.
			csw = new ContentStreamWriter();
			for (int i = 0; i < downOffOps.size(); i++) {
				ContentOperator oo = downOffOps.get(i);
				oo.write(csw);
			}

			PdfStream dOffStream = createFormXObject();
			dDic.addIndirect("Off", dOffStream);
			dOffStream.putEntry("BBox", bbox.copy());
			dOffStream.putEntry("Matrix", matrix.copy());
			dOffStream.setStreamData(csw.getRawBytes());

			for (int i = 0; i < commonOps.size(); i++) {
				ContentOperator oo = commonOps.get(i);
				oo.write(csw);
			}

			PdfStream dOnStream = createFormXObject();
			dDic.addIndirect(getState(), dOnStream);
			dOnStream.putEntry("BBox", bbox.copy());
			dOnStream.putEntry("Matrix", matrix.copy());
			dOnStream.setStreamData(csw.getRawBytes());

			resources = (PdfDictionary) dOnStream.getResolved("Resources");

			if (resources != null && resources.getResolved("Font") != null) {
				resources = null;
			} else {
				refreshAppearance();
			}
		}
	}

	/**
	 * Only the form XObject type entries are set here; callers add BBox, Matrix and the stream
	 * data.
	 */
	protected PdfStream createFormXObject() {
		PdfStream form = new PdfStream();
		form.putEntry("FormType", new PdfInteger(1));
		form.putEntry("Subtype", new PdfName("Form"));
		form.putEntry("Type", new PdfName("XObject"));
		return form;
	}

	/**
	 * Updates the operator lists of the parsed form objects in place instead of writing PDF
	 * streams: "Off" entries get the box operators, state entries get the box followed by the
	 * glyph operators.
	 */
	private void setAppearanceOperators(List<ContentOperator> normalOnOps, List<ContentOperator> downOnOps,
			List<ContentOperator> commonOps) {

		AnnotationMaps ans = getAppearance();
		if (ans != null) {
			Hashtable<String, FormXObject> ht = (Hashtable<String, FormXObject>) ans.getNormal();

			FormXObject fo = ht.get("Off");
			// With no parsed normal "Off" form and a non-empty box list, the appearance is
			// reparsed from the dictionary instead and the method returns.
			if (fo == null && normalOnOps.size() > 0) {
				try {
					setAppearance(CommentExport.buildAppearance(getAppearanceDictionary(), getResourceManager(), null));
					setNeedsAppearance(false);
					return;
				} catch (Exception pX) {
					if (LicenseValidator.isDebugEnabled()) {
						pX.printStackTrace();
					}
				}
			}

			List<ContentOperator> contents = null;
			if (fo != null) {
				contents = fo.getOperators();
				if (contents == null) {
					contents = new Vector<ContentOperator>();
				}
				contents.clear();
				StringUtil.insertAll(contents, normalOnOps, 0);
			}

			// The normal and down maps must hold entries under the current state name, and the
			// down map also under "Off", because these lookups are used without a null check.
			fo = ht.get(getState());
			contents = fo.getOperators();
			if (contents == null) {
				contents = new Vector<ContentOperator>();
			}
			contents.clear();
			StringUtil.insertAll(contents, normalOnOps, 0);
			StringUtil.insertAll(contents, commonOps, normalOnOps.size());

			ht = (Hashtable<String, FormXObject>) ans.getDown();

			fo = ht.get("Off");
			contents = fo.getOperators();
			if (contents == null) {
				contents = new Vector<ContentOperator>();
			}
			contents.clear();
			StringUtil.insertAll(contents, downOnOps, 0);

			FormXObject form = ht.get(getState());
			contents = form.getOperators();
			if (contents == null) {
				contents = new Vector<ContentOperator>();
			}
			contents.clear();
			StringUtil.insertAll(contents, downOnOps, 0);
			StringUtil.insertAll(contents, commonOps, downOnOps.size());

		} else {
			// With no parsed appearance at all, it is built from the widget dictionary, and
			// failures are ignored.
			try {
				setAppearance(CommentExport.buildAppearance(getAppearanceDictionary(), getResourceManager(), null));
				setNeedsAppearance(false);

			} catch (Exception x) {
			}
		}

	}

}
