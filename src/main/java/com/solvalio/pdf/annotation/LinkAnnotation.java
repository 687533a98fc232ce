/*
 * Models a link annotation whose border is drawn from a stroke and shape derived from borderWidth,
 * borderStyle and bounds. recomputeAppearance rebuilds both after changes to bounds, border width
 * or icon char, and after properties are read. Reading takes its actions from the "A" dictionary
 * or, only when that is absent, a single destination from "Dest", and takes the highlight mode
 * from "H". Border changes also rewrite the "BS" entry, while setName and setContents are ignored.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.action.ButtonWidget;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

public class LinkAnnotation extends PdfAnnotation implements com.solvalio.pdf.annotations.LinkAnnotation {
	/**
	 * Null whenever the border width is not positive; prepareAppearance then draws nothing.
	 */
	private BasicStroke stroke;
	private Shape shape;
	/**
	 * Stays "Invert" until an H entry is read or setHighlightMode is called.
	 */
	private String highlightMode = "Invert"; //$NON-NLS-1$
	/**
	 * A single static list is shared by every link and returned as-is by getPropertyKeys, so changing it
	 * affects all instances.
	 */
	private static final Vector<StrokeStyle.PropertyKey> propertyKeys = new Vector<StrokeStyle.PropertyKey>();

	static {
		propertyKeys.add(StrokeStyle.colorKey);
		propertyKeys.add(StrokeStyle.lineWidthKey);
		propertyKeys.add(StrokeStyle.borderStyleKey);
	}

	public LinkAnnotation(double pageHeight, PageResourceManager resourceManager) {
		super(pageHeight, resourceManager);
		setColor(Color.black);
		setBorderLineWidth(1.0);
	}

	@Override
	public String getPdfSubtype() {
		return "Link"; //$NON-NLS-1$
	}

	@Override
	public BasicStroke getStroke() {
		return stroke;
	}

	public Shape getBorderShape() {
		return shape;
	}

	@Override
	public JComponent createComponent(Point2D loc, ActionVisitor actionVisitor) {
		return new ButtonWidget(this, loc, actionVisitor);
	}

	@Override
	public void recomputeAppearance() {
		if (borderWidth > 0) {
			if (stroke == null) {
				stroke = new BasicStroke(1f);
			}
			float[] array = stroke.getDashArray();
			// The dash array changes only when its presence disagrees with style 'D', so a custom
			// dash survives while the style stays 'D'. Turning 'D' on gives a dash of 3.
			if ((array != null) != (borderStyle == 'D')) {
				array = (borderStyle == 'D') ? new float[] {3f} : null;
			}
			// Rebuilds the stroke at the new width, keeping the cap, join, miter limit and phase.
			stroke = new BasicStroke((float)borderWidth, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), array,
					stroke.getDashPhase());
			if (getBorderStyle() == 'U') {
				// Style 'U' draws an underline. For example, bounds 100x20 with bw 2 give a line
				// from (1,18) to (98,18).
				shape = new Line2D.Double(borderWidth / 2, bounds.height - borderWidth, bounds.width - borderWidth,
						bounds.height
								- borderWidth);
			} else {
				// Otherwise the rectangle is inset by half the width, so the stroke stays inside.
				// The same example gives (1,1,98,18).
				shape = new Rectangle2D.Double(borderWidth / 2, borderWidth / 2, bounds.width - borderWidth, bounds.height
						- borderWidth);
			}
		} else {
			stroke = null;
			shape = null;
		}
	}

	@Override
	public void setBounds(Rectangle2D r) {
		super.setBounds(r);
		// Recomputes after super so that the shape uses the new bounds.
		recomputeAppearance();
	}

	@Override
	public PdfAnnotation getRelated() {
		// The related link starts with page height 0 and copies only the title.
		LinkAnnotation ln = new LinkAnnotation(0, resourceManager);
		copyTitleTo(ln);
		return ln;
	}

	@Override
	public void paintAppearance(Graphics2D g2) {
		try {
			if (getAppearance() == null) {
				generateAppearance();
			}
			drawAppearance(g2);
		} catch (PDFException x) {
			LicenseValidator.logThrowable(x);
		}
	}
	
	@Override
	protected void prepareAppearance(FormXObjectWriter writer) throws PDFException {
		if (getStroke() != null) {
			writer.setStrokeColor(getColor());
			writer.setStroke(getStroke());
			writer.setLineWidth(getStroke().getLineWidth());
			// The border shape goes through flipShape before it is stroked.
			writer.strokeShape(flipShape(getBorderShape()));
		}
	}

	@Override
	protected void readProperties(PdfDictionary pd, PageResources resources, NamedDestinations nd, double pageHeight)
			throws PDFException {
		PdfObject destination = pd.getResolvedExact("Dest"); //$NON-NLS-1$

		// Cast without a check, so a non-dictionary A entry throws ClassCastException.
		PdfDictionary actionDict = (PdfDictionary)pd.getResolvedExact("A"); //$NON-NLS-1$

		if (actionDict != null) {
			Vector actions = new Vector();
			ActionUtil.collectActions(actionDict, actions, nd, resourceManager.getCacheStore());
			// When no actions are collected, any existing action list is left as it was.
			if (actions.size() > 0) {
				this.actions = new DirtyArrayList(actions, false);
			}
		} else if (destination != null) {
			Vector actions = new Vector();
			actions.add(ActionUtil.parseDestination(destination, nd));

			this.actions = new DirtyArrayList(actions, false);
		}

		try {
			PdfName h = pd.getAs("H", PdfName.class); //$NON-NLS-1$
			if (h != null) {
				highlightMode = h.getName();
			}
		} catch (InvalidPdfObjectException p) {
			LicenseValidator.logThrowable(p);
		}

		// Recomputes the stroke and shape from whatever width and style the annotation now has.
		recomputeAppearance();
	}

	@Override
	public void setPageHeight(double ph) {
		super.setPageHeight(ph);
	}

	@Override
	protected Attributes2 createExportElement() throws PDFException {
		return new Attributes2("link"); //$NON-NLS-1$
	}

	@Override
	public void setBorderLineWidth(double width) {
		super.setBorderLineWidth(width);
		recomputeAppearance();
		if (dictionary != null) {
			// Writes BS from the current stroke, or from a zero-width stroke when there is none;
			// the flag is true for underline style.
			dictionary.putEntry("BS", CommentExport.strokeToBorder( //$NON-NLS-1$
					stroke == null ? new BasicStroke(0f) : stroke, borderStyle == 'U'));
		}
	}

	@Override
	public void setIconChar(char iconChar) {
		// Goes through the same recompute and BS rewrite as setBorderLineWidth.
		super.setIconChar(iconChar);
		recomputeAppearance();
		if (dictionary != null) {
			dictionary.putEntry("BS", CommentExport.strokeToBorder( //$NON-NLS-1$
					stroke == null ? new BasicStroke(0f) : stroke, borderStyle == 'U'));
		}
	}
	
	@Override
	protected void applyStroke(BasicStroke bs) {
		// Replaces the stroke directly, without recomputing the shape or rewriting BS.
		this.stroke = bs;
	}

	@Override
	public String defaultSubject() {
		return Messages.localizer.getString("Link"); //$NON-NLS-1$
	}

	@Override
	public Vector<StrokeStyle.PropertyKey> getPropertyKeys() {
		return propertyKeys;
	}

	@Override
	public boolean isShowable() {
		return false;
	}

	@Override
	protected Color defaultColor() {
		return Color.black;
	}

	@Override
	public void setName(String name) {
		// ignored for links
	}

	@Override
	public void setContents(String text) {
		// ignored for links
	}

	@Override
	public void setHighlightMode(String c) {
		this.highlightMode = c;
		if (dictionary != null) {
			// Null removes H; with no dictionary, only the field changes.
			if (c != null) {
				dictionary.putEntry("H", new PdfName(c)); //$NON-NLS-1$
			} else {
				dictionary.removeIgnoreCase("H"); //$NON-NLS-1$
			}
		}
	}

	@Override
	public String getHighlightMode() {
		return highlightMode;
	}
}
