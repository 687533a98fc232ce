package com.solvalio.pdf.annotation;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.annotations.AnnotationInfo;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotations.Signature2;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.action.ActionUtil;
import com.solvalio.pdf.action.AnnotationMaps;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.operator.ConcatMatrixOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.operator.SaveStateOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.FormXObjectWriter;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.OptionalGroup;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfObjectReference;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.LayerManager;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Base annotation: keeps Java-side state (bounds, flags, colors, actions, layer) and mirrors most
 * setters into the PDF dictionary whenever one is attached.
 */
public abstract class PdfAnnotation implements com.solvalio.pdf.annotations.Annotation, LayerListener, StrokeStyle {

	/**
	 * @return the parent page of this annotation.
	 */
	public BasePage getPage() {
		return page;
	}

	/**
	 * Register the parent page of this annotation.
	 */
	public void setPage(BasePage page) {
		this.page = page;
	}

	/**
	 * @return the page index of this annotation, or -1 if it has no parent page.
	 */
	@Override
	public int getPageIndex() {
		// Stays -1 when no page has been registered with setPage.
		int nPageIndex = -1;
		
		if (getPage() != null) {
			nPageIndex = getPage().getPageIndex();
		}
		
		return nPageIndex; 
	}
	
	/**
	 * @return A default subject key for the given annotation type
	 */
	public abstract String defaultSubject();

	/**
	 * Default implementation returns null.
	 * @return a null PdfAnnotation. Derived classes can return an appropriate object.
	 */
	public PdfAnnotation getRelated() {
		return null;
	}

	/**
	 * Create a new instance of this same annotation with the same properties as
	 * "this".
	 * @return a new instance of <code>this</code> with the same properties. Returns null if Annotation is unsupported.
	 */
	public PdfAnnotation copy() {
		
		// Only the subtypes listed here can be copied. Any other subclass falls through and copy
		// returns null without calling copyTo.
		PdfAnnotation pdf = null;

		// The checks run in order and each is an instanceof test, so a subclass of an earlier type
		// matches that earlier branch first. Keep more specific types above their parents.
		if (this instanceof SquareAnnotation) {
			pdf = new SquareAnnotation(pageHeight, resourceManager);
		} else if (this instanceof CircleAnnotation) {
			pdf = new CircleAnnotation(pageHeight, resourceManager);
		} else if (this instanceof PolyLineAnnotation) {
			pdf = new PolyLineAnnotation(pageHeight, null, resourceManager);
		} else if (this instanceof InkAnnotation) {
			pdf = new InkAnnotation(pageHeight, resourceManager);
		} else if (this instanceof PolygonAnnotation) {
			pdf = new PolygonAnnotation(pageHeight, null, resourceManager);
		} else if (this instanceof TextContentAnnotation) {
			pdf = new TextContentAnnotation(getContents(), ((TextContentAnnotation) this).getStartX(), ((TextContentAnnotation) this).getStartY(), ((TextContentAnnotation) this).getEndX(), ((TextContentAnnotation) this).getEndY(), ((TextContentAnnotation) this).getIntent(), ((TextContentAnnotation) this).getPageHeight(), resourceManager);
		} else if (this instanceof PolygonCloudAnnotation) {
			pdf = new PolygonCloudAnnotation(pageHeight, resourceManager);
		} else if (this instanceof Annotation) {
			// FreeText is rebuilt from this annotation's own dictionary instead of a plain
			// constructor, so the copy starts from the original's entries.
			pdf = Annotation.create(pageHeight, dictionary, resourceManager);
		} else if (this instanceof IconAnnotation) {
			pdf = new IconAnnotation(pageHeight, resourceManager);
		} else if (this instanceof SoundAnnotation) {
			pdf = new SoundAnnotation(pageHeight, resourceManager);
		} else if (this instanceof StampAnnotation) {
			pdf = new StampAnnotation(pageHeight, resourceManager);
		} else if (this instanceof LinkAnnotation) {
			pdf = new LinkAnnotation(pageHeight, resourceManager);
		} else if (this instanceof CaretAnnotation) {
			pdf = new CaretAnnotation(pageHeight, ((CaretAnnotation) this).getAttachmentName(), ((CaretAnnotation) this).caretSize, resourceManager);
		}

		if (pdf == null)
			return pdf;

		// copyTo runs after construction, so its values override the defaults the constructor
		// wrote: the print flag, the generated name, the user title and the subject.
		copyTo(pdf);

		return pdf;
	}

	/**
	 * Copy all relevant properties of <code>this</code> to <code>pdf</code>.
	 * Annotation parent method needs to be called by sub-classes.
	 * @param pdf the annotation to copy properties to.
	 */
	protected void copyTo(PdfAnnotation pdf) {

		copyStyleTo(pdf);
		// setActions wraps the list in a new ActionList, so the copy gets its own list object
		// holding the same action instances.
		pdf.setActions(actions);
		pdf.setFlags(flags);
		// The copy shares the layer object and is attached as a listener, so it follows the same
		// visibility changes as the original.
		pdf.layer = layer;
		if (layer != null)
			layer.addListener(pdf);
		// A fresh name is always generated so the copy never carries the original's NM value.
		pdf.setName(StringUtil.trimmed(StringUtil.newId()));
		if (bounds != null) {
			// The bounds are cloned so that moving the copy does not move the original.
			pdf.setBounds((Rectangle2D) bounds.clone());
		} else {
			pdf.setBounds(bounds);
		}
		pdf.setSubject(subject);
		pdf.setAdditionalActions(additionalActions);
		// Milliseconds are cleared, matching setModifiedDate and the constructor.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		pdf.setModifiedDate(c.getTime());
		// The appearance object is shared, not rebuilt. Setters that call invalidateAppearance
		// only drop the reference, so the original keeps its own appearance.
		pdf.setAppearance(appearance);
	}

	/**
	 * Readies a copy made by {@link #copy()} to be placed as an annotation of its own: the copy
	 * drops the entries that tie it to the original's place (its page, popup and the annotation it
	 * replies to); adding it to a page sets the page again.
	 */
	public void prepareCopy() {
		dictionary.remove("P");
		dictionary.remove("Popup");
		dictionary.remove("IRT");
	}

	/**
	 * Copy all relevant properties of <code>this</code> to <code>pdf</code>, including
	 * the title.
	 * @param pdf the annotation to copy properties to.
	 */
	protected void copyTitleTo(PdfAnnotation pdf) {
		// copyTitleTo sets the title and style only. It does not copy actions, flags, bounds or
		// name.
		pdf.setTitle(getTitle());
		copyStyleTo(pdf);
	}

	/**
	 * Copy style related properties of <code>this</code> to <code>pdf</code>.
	 * Annotation parent method needs to be called by sub-classes.
	 * @param pdf the annotation to copy properties to.
	 */
	protected void copyStyleTo(PdfAnnotation pdf) {
		// The style accessors are reused under other meanings. getIntensity feeds setStrokeWidth
		// (the BE intensity), and hasBorder/setBold drive the corner radii.
		pdf.setLineStyle(getLineStyle());
		pdf.setOutlineWidth(getOutlineWidth());
		pdf.setBold(hasBorder());
		pdf.setStrokeWidth(getIntensity());
		pdf.setStroke(getStroke());
		pdf.setColor(getColor());
		pdf.setOpacity(getOpacity());
		pdf.setBorderColor(getBorderColor());
	}

	/**
	 * Create the appropriate swing component to represent this annotation to user
	 * with the option to respond to user interaction.
	 * @param pt location of mouse click or null otherwise
	 * @param visitor is used to react to user interaction with this annotation.
	 * @return the appropriate swing component to represent this annotation.
	 */
	public abstract JComponent createComponent(Point2D pt, ActionVisitor visitor);

	/**
	 * Paint the appearance of the annotation to the given Graphics2D object
	 * @param g2d the Graphics2D object to paint the appearance of the annotation to
	 */
	public abstract void paintAppearance(Graphics2D g2d);

	/**
	 * Paint this annotation to the given Graphics object
	 * @param g the Graphics object to paint this annotation to
	 */
	@Override
	public final void paint(Graphics g) {
		// Hidden, no-view, selected, or a layer that is switched off all suppress drawing. A
		// selected annotation is skipped here.
		if (isRenderable()) {
			paintAppearance((Graphics2D) g);
		}
		return;
	}

	public boolean isRenderable() {
		boolean bVisible = true;

		// The initial true is always overwritten here, so the flags alone decide visibility before
		// the layer check.
		bVisible = !isHidden() && !isNoView() && !isSelected();

		// The layer only matters when there is one. With no layer the flags alone decide.
		if (bVisible && layer != null) {
			bVisible &= layer.isVisible();
		}

		return bVisible;
	}

	/**
	 * Paint this annotation to the given Graphics object for Print.
	 * @param g the Graphics object to paint this annotation to
	 */
	@Override
	public final void paintForPrint(Graphics g) {

		boolean bPrintable = true;

		// Printing ignores the no-view and selected states. It needs the print flag (bit value 4)
		// and no hidden flag.
		bPrintable = !isHidden() && isPrint();

		if (bPrintable && layer != null) {
			bPrintable &= layer.isPrintable();
		}

		if (bPrintable) {
			paintAppearance((Graphics2D) g);
		}
	}

	/**
	 * Rebuild the shape of this annotation from its properties.
	 */
	@Override
	public abstract void recomputeAppearance();

	/**
	 * Same as recomputeAppearance.
	 */
	public void updateShape() {
		recomputeAppearance();
	}

	/**
	 * Return the subtype for this annotation. Derived classes need to
	 * override and return an appropriate subtype. For example a square annotation
	 * will return a subtype of "Square".
	 * @return Returns a subclass-specific string describing the annotation subtype
	 */
	@Override
	public abstract String getPdfSubtype();

	/**
	 * Same as getPdfSubtype.
	 */
	public String getSubtype() {
		return getPdfSubtype();
	}

	public void setSubtype(String subtype) {
		// Before the constructor body creates the dictionary it is null, so this guard skips the
		// write in that window.
		if (dictionary != null)
			dictionary.putEntry("Subtype", new PdfName(subtype));
	}

	/**
	 * @return the border width.
	 */
	@Override
	public double getOutlineWidth() {
		// The outline-width accessor pair reads and writes borderWidth, the border line width.
		// Callers going through StrokeStyle see the width under this name.
		return borderWidth;
	}
	
	/**
	 * Set the border width.
	 * @param width the new border width.
	 */
	@Override
	public void setOutlineWidth(double width) {
		this.borderWidth = width;
		invalidateAppearance();
	}
	
	/**
	 * @return the border width (same as getOutlineWidth).
	 */
	public double getBorderWidth() {
		return getOutlineWidth();
	}

	/**
	 * Set the border width (same as setOutlineWidth).
	 */
	public void setBorderWidth(double borderWidth) {
		setOutlineWidth(borderWidth);
	}

	/**
	 * @return the border style (same as getLineStyle).
	 */
	public char getBorderStyle() {
		return getLineStyle();
	}

	/**
	 * Set the border style (same as setLineStyle).
	 */
	public void setBorderStyle(char borderStyle) {
		setLineStyle(borderStyle);
	}

	/**
	 * Returns the annotation border style, such as "S" for solid or "D" for dashed.
	 * @return the annotation border style.
	 */
	@Override
	public char getLineStyle() {
		return borderStyle;
	}

	/**
	 * Set the annotation border style to be a solid line if <code>lineStyle</code> is
	 * "S" or be a dashed line if <code>lineStyle</code> is "D".<br/>
	 * @param lineStyle the annotation border style.
	 */
	@Override
	public void setLineStyle(char lineStyle) {
		this.borderStyle = lineStyle;
		// Switching to cloudy ('C') with no intensity yet gives intensity 1, so the BE entry is
		// written and the cloud effect becomes visible.
		if (borderStyle == 'C' && intensity == 0) {
			setStrokeWidth(1);
		} else if (borderStyle == 'D') {
			// Dashed style gets a 2-on, 2-off dash pattern using the current border width as the
			// stroke width. setStroke does nothing in this class, so only subclasses that override
			// it keep the stroke.
			setStroke(new BasicStroke((float) getOutlineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 2.0f, 2.0f }, 0f));
		}
		// The shape is rebuilt before the appearance is dropped so the next appearance build uses
		// the new style.
		updateShape();
		// Clear the appearance
		invalidateAppearance();
	}

	/**
	 * @return	Returns the actions for the annotation.
	 * An annotation with no actions returns null.
	 */
	@Override
	public List<Action2> getActions() {
		return actions;
	}

	@Override
	public void setActions(List<? extends Action2> actions) {
		// A null list clears the actions. Otherwise the list is copied into an ActionList marked
		// as chained, which makes updateActions rewrite the A chain on the next save.
		if (actions == null)
			this.actions = null;
		else
			this.actions = new DirtyArrayList(actions, true);
	}

	/**
	 * Writes in-memory actions back to the dictionary. The main actions become the A entry
	 * followed by a Next chain. Each additional-action event becomes its own chain under AA. Lists
	 * that are now empty remove their entries.
	 */
	public void updateActions(PdfDictionary catalog) throws PDFException {
		if (actions != null && actions.size() > 0) {
			// Only a chained (changed) list is rewritten. Lists loaded from the file are created
			// unchained, so their existing A entry is left alone.
			if (actions.isDirty()) {
				PdfDictionary previous = null;
				for (int x = 0; x < actions.size(); x++) {
					PdfDictionary d = ActionUtil.toActionDict(actions.get(x), catalog);
					// The first action goes under A and each later one is linked from the previous
					// action's Next. For actions [a, b, c] this gives A→a, a.Next→b, b.Next→c.
					if (previous == null)
						dictionary.addIndirect("A", d);
					else
						previous.addIndirect("Next", d);
					previous = d;
				}
			}

			// When both A and Dest are present, A wins and Dest is removed.
			if (dictionary.getResolved("A") != null && dictionary.getResolved("Dest") != null)
				dictionary.removeIgnoreCase("Dest");

			// This runs even when the list was not chained, so every later call skips the rewrite
			// until setActions is called again.
			actions.setDirty(false);
		} else {
			// With no actions, any old A entry is dropped so the file does not keep actions the
			// user removed.
			if (dictionary.getRaw("A") != null)
				dictionary.removeIgnoreCase("A");
		}

		if (additionalActions != null && !additionalActions.isEmpty()) {
			// AA is only rewritten after a change. loadFromDictionary clears the modified mark, so
			// loaded AA entries are not rewritten.
			if (additionalActions.isModified()) {
				PdfDictionary aa = (PdfDictionary) dictionary.getResolved("AA");
				if (aa == null) {
					aa = new PdfDictionary();
					dictionary.putEntry("AA", aa);
				}

				// previous is reset before each event's loop so one event's chain never links into
				// another event's actions.
				PdfDictionary previous = null;
				if (additionalActions.getMouseDownActions() != null && additionalActions.getMouseDownActions().size() > 0) {
					for (int x = 0; x < additionalActions.getMouseDownActions().size(); x++) {
						PdfDictionary d = ActionUtil.toActionDict(additionalActions.getMouseDownActions().get(x), catalog);
						if (previous == null)
							aa.addIndirect(ActionEventMap.MOUSE_DOWN, d);
						else
							previous.addIndirect("Next", d);
						previous = d;
					}
				} else if (aa.getRaw(ActionEventMap.MOUSE_DOWN) != null) {
					aa.removeIgnoreCase(ActionEventMap.MOUSE_DOWN);
				}

				if (additionalActions.getMouseUpActions() != null && additionalActions.getMouseUpActions().size() > 0) {
					previous = null;
					for (int x = 0; x < additionalActions.getMouseUpActions().size(); x++) {
						PdfDictionary d = ActionUtil.toActionDict(additionalActions.getMouseUpActions().get(x), catalog);
						if (previous == null)
							aa.addIndirect(ActionEventMap.MOUSE_UP, d);
						else
							previous.addIndirect("Next", d);
						previous = d;
					}
				} else if (aa.getRaw(ActionEventMap.MOUSE_UP) != null) {
					aa.removeIgnoreCase(ActionEventMap.MOUSE_UP);
				}

				if (additionalActions.getMouseEnterActions() != null && additionalActions.getMouseEnterActions().size() > 0) {
					previous = null;
					for (int x = 0; x < additionalActions.getMouseEnterActions().size(); x++) {
						PdfDictionary d = ActionUtil.toActionDict(additionalActions.getMouseEnterActions().get(x), catalog);
						if (previous == null)
							aa.addIndirect(ActionEventMap.MOUSE_ENTER, d);
						else
							previous.addIndirect("Next", d);
						previous = d;
					}
				} else if (aa.getRaw(ActionEventMap.MOUSE_ENTER) != null) {
					aa.removeIgnoreCase(ActionEventMap.MOUSE_ENTER);
				}

				if (additionalActions.getMouseExitActions() != null && additionalActions.getMouseExitActions().size() > 0) {
					previous = null;
					for (int x = 0; x < additionalActions.getMouseExitActions().size(); x++) {
						PdfDictionary d = ActionUtil.toActionDict(additionalActions.getMouseExitActions().get(x), catalog);
						if (previous == null)
							aa.addIndirect(ActionEventMap.MOUSE_EXIT, d);
						else
							previous.addIndirect("Next", d);
						previous = d;
					}
				} else if (aa.getRaw(ActionEventMap.MOUSE_EXIT) != null) {
					aa.removeIgnoreCase(ActionEventMap.MOUSE_EXIT);
				}

				if (additionalActions.getOnFocusActions() != null && additionalActions.getOnFocusActions().size() > 0) {
					previous = null;
					for (int x = 0; x < additionalActions.getOnFocusActions().size(); x++) {
						PdfDictionary d = ActionUtil.toActionDict(additionalActions.getOnFocusActions().get(x), catalog);
						if (previous == null)
							aa.addIndirect(ActionEventMap.ON_FOCUS, d);
						else
							previous.addIndirect("Next", d);
						previous = d;
					}
				} else if (aa.getRaw(ActionEventMap.ON_FOCUS) != null) {
					aa.removeIgnoreCase(ActionEventMap.ON_FOCUS);
				}

				if (additionalActions.getBlurActions() != null && additionalActions.getBlurActions().size() > 0) {
					previous = null;
					for (int x = 0; x < additionalActions.getBlurActions().size(); x++) {
						PdfDictionary d = ActionUtil.toActionDict(additionalActions.getBlurActions().get(x), catalog);
						if (previous == null)
							aa.addIndirect(ActionEventMap.ON_BLUR, d);
						else
							previous.addIndirect("Next", d);
						previous = d;
					}
				} else if (aa.getRaw(ActionEventMap.ON_BLUR) != null) {
					aa.removeIgnoreCase(ActionEventMap.ON_BLUR);
				}
				additionalActions.setModified(false);
			}
		} else if (dictionary.getRaw("AA") != null && isAdditionalActionsAllowed()) {
			dictionary.removeIgnoreCase("AA");
		}
	}

	/**
	 * Subclasses can override when removing entry AA from its dictionary is not allowed.
	 */
	protected boolean isAdditionalActionsAllowed() {
		return true;
	}

	/**
	 * Make this annotation visible or invisible.
	 * @param bVisible true to make this annotation visible or false to make it invisible.
	 */
	@Override
	public void setVisible(boolean bVisible) {
		if (getComponent() != null)
			getComponent().setVisible(bVisible);
	}

	/**
	 * Set the annotation flags.
	 * @param flag Annotation flags.
	 * @see #getFlags()
	 */
	@Override
	public void setFlags(int flag) {
		flags = flag;
		if (dictionary != null) {
			// The F entry is rewritten on every change, so every flag setter below keeps the
			// dictionary in sync through this call.
			dictionary.putEntry("F", new PdfNumber2(getFlags()));
		}
	}

	/**
	 * Return the annotation flags.
	 * @return Annotation flags.
	 * @see #setFlags(int)
	 */
	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public boolean isInvisible() {
		// Flag bit values: 1 invisible, 2 hidden, 4 print, 8 no-zoom, 16 no-rotate, 32 no-view, 64
		// read-only, 128 locked, 512 locked-contents.
		if ((flags & 1) != 0)
			return true;
		return false;
	}

	@Override
	public void setInvisible(boolean invisible) {
		// Each setter changes one bit and keeps the others. For example, setting hidden on flags 4
		// gives 6.
		if (invisible)
			flags |= 1;
		else
			flags &= ~1;
		setFlags(flags);
	}

	@Override
	public boolean isHidden() {
		if ((flags & 2) != 0)
			return true;
		return false;
	}

	@Override
	public void setHidden(boolean hidden) {
		if (hidden)
			flags |= 2;
		else
			flags &= ~2;
		setFlags(flags);
		// Hidden and no-view also refresh the Swing component's visibility. The other flags only
		// change the stored value.
		updateVisibility(true);
	}

	protected abstract void readProperties(PdfDictionary catalog, PageResources resources, NamedDestinations dests, double pageHeight2) throws PDFException;

	@Override
	public boolean isPrint() {
		if ((flags & 4) != 0)
			return true;
		return false;
	}

	@Override
	public void setPrint(boolean printable) {
		if (printable)
			flags |= 4;
		else
			flags &= ~4;
		setFlags(flags);
	}

	@Override
	public boolean isNoZoom() {
		if ((flags & 8) != 0)
			return true;
		return false;
	}

	@Override
	public void setNoZoom(boolean noZoom) {
		if (noZoom)
			flags |= 8;
		else
			flags &= ~8;
		setFlags(flags);
	}

	@Override
	public boolean isNoRotate() {
		if ((flags & 16) != 0)
			return true;
		return false;
	}

	@Override
	public void setNoRotate(boolean noRotate) {
		if (noRotate)
			flags |= 16;
		else
			flags &= ~16;
		setFlags(flags);
	}

	@Override
	public boolean isNoView() {
		if ((flags & 32) != 0)
			return true;
		return false;
	}

	@Override
	public void setNoView(boolean noView) {
		if (noView)
			flags |= 32;
		else
			flags &= ~32;
		setFlags(flags);
		updateVisibility(true);
	}

	@Override
	public boolean isReadOnly() {
		if ((flags & 64) != 0)
			return true;
		return false;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		if (readOnly)
			flags |= 64;
		else
			flags &= ~64;
		setFlags(flags);
	}

	@Override
	public boolean isLocked() {
		if ((flags & 128) != 0)
			return true;
		return false;
	}

	@Override
	public void setLocked(boolean locked) {
		if (locked)
			flags |= 128;
		else
			flags &= ~128;
		setFlags(flags);
	}

	@Override
	public boolean isLockedContents() {
		if ((flags & 512) != 0)
			return true;
		return false;
	}

	@Override
	public void setLockedContents(boolean locked) {
		if (locked)
			flags |= 512;
		else
			flags &= ~512;
		setFlags(flags);
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color c) {
		// Every color change drops the appearance. A null color removes C instead of writing an
		// empty array.
		this.color = c;
		invalidateAppearance();
		if (dictionary != null) {
			if (c != null)
				dictionary.putEntry("C", CommentExport.colorToArray(c));
			else
				dictionary.removeIgnoreCase("C");
		}
	}

	/**
	 * Draws the cached normal appearance into bounds. With no appearance form nothing is drawn.
	 * The graphics transform is restored afterwards because the paint changes it.
	 */
	protected void drawAppearance(Graphics2D g2d) {
		// Extract the appearance. If the appearance is not there, then we don't draw the annotation
		FormXObject form = getAppearanceForm();
		if (form != null) {
			AffineTransform saveTransform = g2d.getTransform();
			form.paintInRect(new ContentProcessor(g2d), bounds);
			g2d.setTransform(saveTransform);
		}
	}

	public void drawAppearanceRotated(Graphics2D g2d) {
		// The scale is computed from the transform before painting, while the transform is still
		// the caller's.
		int nScale = computeStrokeScale(g2d.getTransform(), rotation);
		// Extract the appearance. If the appearance is not there, then we don't draw the annotation
		FormXObject form = getAppearanceForm();
		if (form != null) {
			AffineTransform saveTransform = g2d.getTransform();
			form.paintInRectClipped(new ContentProcessor(g2d), bounds, nScale);
			g2d.setTransform(saveTransform);
		}
	}

	/**
	 * Compute how much (if any) to scale stroke widths for the given transform, so that
	 * strokes narrower than one pixel stay visible. Rotated annotations get at least 1.
	 * @param gt the graphics transform
	 * @param nRotation the rotation of the annotation in degrees
	 * @return the stroke scale
	 */
	public static int computeStrokeScale(AffineTransform gt, int nRotation) {

		// Any rotation that is not a multiple of 360 starts the scale at 1. 0, 360 and -720 all
		// start at 0.
		int nScale = 0;
		if (nRotation % 360 != 0) {
			nScale = 1;
		}

		int nTmpScale = 0;
		int nTmpScaleY = 0;

		Point2D.Float scale = StringUtil.scaleOf(gt);

		// if any dimension is < 1 (corresponds to less than 1 pixel)
		if (scale.x < 1) {
			nTmpScale = (int) Math.ceil((1 / scale.x) / 2);
		}
		if (scale.y < 1) {
			nTmpScaleY = (int) Math.ceil((1 / scale.y) / 2);
		}

		// The result is the largest of the rotation floor and the two axis values.
		nScale = Math.max(nScale, nTmpScale);
		nScale = Math.max(nScale, nTmpScaleY);

		return nScale;
	}

	public AnnotationMaps getAppearance() {
		return appearance;
	}

	/**
	 * Set the appearance streams (AP).
	 * @param appearance the appearance streams of this annotation.
	 */
	public void setAppearance(AnnotationMaps appearance) {
		this.appearance = appearance;
	}

	/**
	 * Drops the cached appearance and marks that a new one must be generated and written to AP.
	 */
	public void invalidateAppearance() {
		appearance = null;
		needsAppearance = true;
	}

	public String getAppearanceState() {
		return appearanceState;
	}

	public void setAppearanceState(String appearanceState) {
		this.appearanceState = appearanceState;
		if (dictionary != null)
			dictionary.putEntry("AS", new PdfName(appearanceState));
	}

	@Override
	public AnnotationWrapper getWrapper() {
		// This cast fails when the component is a JComponent that is not an AnnotationWrapper.
		return (AnnotationWrapper) component;
	}

	@Override
	public JComponent getComponent() {
		return component;
	}

	@Override
	public void setComponent(JComponent c) {
		component = c;
	}

	@Override
	public ActionEventMap getAdditionalActions() {
		return additionalActions;
	}

	@Override
	public void setAdditionalActions(ActionEventMap actions) {
		this.additionalActions = actions;
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	@Override
	public void setBounds(Rectangle2D r) {
		// bounds always keeps its own rectangle object. The argument's values are copied in, so
		// the caller's rectangle is never aliased.
		bounds.setFrame(r);

		if (dictionary != null) {
			try {
				// If there was no dictionary Rect, then we always update the field
				// Otherwise, we only update it when bounds have changed
				Rectangle2D rectOriginal = PdfConversions.toFlippedRectangle((PdfArray) dictionary.getResolved("Rect"), pageHeight);
				if (rectOriginal != null) {
					if (!bounds.equals(rectOriginal)) {

						// If the new bounds (width/height) have changed from the old, clear the appearance
						PdfArray rect = (PdfArray) dictionary.getResolved("Rect");
						// The size check works on the raw PDF numbers: x1 must equal x0+width and
						// y1-height must equal y0. Only a size change drops the appearance, so a
						// pure move keeps it.
						if (((rect.get(0).getDoubleValue() + bounds.width) != rect.get(2).getDoubleValue()) || (rect.get(3).getDoubleValue() - bounds.height) != rect.get(1).getDoubleValue()) {
							invalidateAppearance();
						}

						dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bounds, pageHeight));
					}
				} else {
					dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bounds, pageHeight));
				}
			} catch (PDFException e) {
				if (LicenseValidator.isDebugEnabled())
					e.printStackTrace();
			}
		}
	}

	public void setBounds(double x, double y, double width, double height) {
		// An exact no-op returns early so that neither the appearance nor Rect is touched.
		if (x == bounds.x && y == bounds.y && width == bounds.width && height == bounds.height) {
			// Bounds have not changed, ignore.
			return;
		}

		// If we're resizing, clear the appearance because it is no longer the same size as the annot.
		if (bounds.width != width || bounds.height != height) {
			invalidateAppearance();
		}

		bounds.setFrame(x, y, width, height);

		if (dictionary != null) {
			dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bounds, pageHeight));
		}
	}

	@Override
	public String getContents() {
		return null;
	}

	public String getIconName() {
		return null;
	}

	/**
	 * Stores the text contents in the annotation dictionary. Subclasses that keep the contents
	 * themselves override this.
	 */
	@Override
	public void setContents(String contents) {
		if (dictionary != null) {
			if (contents != null)
				dictionary.putEntry("Contents", new PdfString(contents));
			else
				dictionary.removeIgnoreCase("Contents");
		}
	}

	@Override
	public String getName() {
		return name;
	}

	// Short label naming this annotation in debug output: its PDF subtype and unique name (NM).
	public String getObjectLabel() {
		return getPdfSubtype() + " " + name;
	}

	// An XML id for this annotation (SVG/HTML output), built from its unique name (NM).
	public String getElementId() {
		String n = name != null ? name : Integer.toHexString(System.identityHashCode(this));
		return "annot_" + n.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	@Override
	public void setName(String n) {
		name = n;
		if (dictionary != null)
			dictionary.putEntry("NM", new PdfString(n));
	}

	public PopupAnnotation getPopup() {
		return popup;
	}

	public void setPopup(PopupAnnotation p) {
		popup = p;
	}

	@Override
	public float getOpacity() {
		// The opacity accessors write it as the CA entry.
		return opacity;
	}

	@Override
	public void setOpacity(float opacity) {
		this.opacity = opacity;
		invalidateAppearance();
		if (dictionary != null) {
			dictionary.putEntry("CA", new PdfNumber(opacity));
		}
	}

	@Override
	public void translate(double dx, double dy) {
		// Only the in-memory bounds move. Rect in the dictionary is not updated here.
		bounds.x += dx;
		bounds.y += dy;
	}

	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public void setModifiedDate(Date d) {
		// A null date removes M. A non-null date is stored without milliseconds, which matches
		// what PDF date strings hold.
		if (d == null) {
			modifiedDate = null;
			if (dictionary != null)
				dictionary.removeIgnoreCase("M");
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.set(Calendar.MILLISECOND, 0);
			modifiedDate = cal.getTime();
			if (dictionary != null)
				dictionary.putEntry("M", PdfConversions.toPdfDate(modifiedDate));
		}
	}

	@Override
	public void setTitle(String t) {
		title = t;
		if (dictionary != null) {
			if (t != null)
				dictionary.putEntry("T", new PdfString(t));
			else
				dictionary.removeIgnoreCase("T");
		}
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject;
		if (dictionary != null) {
			if (subject != null) {
				dictionary.putEntry("Subj", new PdfString(subject));
			} else {
				dictionary.removeIgnoreCase("Subj");
			}
		}
	}

	/**
	 * Populate the annotation properties based on the given PdfDictionary
	 * that contains the annotation properties. Derived classes read their own
	 * properties in readProperties().
	 * @param catalog contains the annotation properties.
	 * @throws PDFException
	 */
	void loadFromDictionary(PdfDictionary catalog, PageResources resources, NamedDestinations dests, double pageHeight) throws PDFException {

		// Read the annotation name
		if (catalog.getResolvedExact("NM") != null) {
			name = catalog.getResolvedExact("NM").getText();
		}

		if (catalog.getResolvedExact("Border") != null) {
			PdfObject borderObj = catalog.getResolvedExact("Border");
			if (borderObj instanceof PdfArray) {
				PdfArray border = (PdfArray) borderObj;
				// Border array layouts: [] means no border; [w] or [a, b] uses the first value as
				// the width; [h, v, w] or longer gives the corner radii plus the width.
				if (border.size() == 0)
					borderWidth = 0;
				else if (border.size() <= 2)
					borderWidth = StringUtil.toDouble(border.get(0));
				else {
					horizontalRadius = StringUtil.toDouble(border.get(0));
					verticalRadius = StringUtil.toDouble(border.get(1));
					borderWidth = StringUtil.toDouble(border.get(2));
				}

				// A fifth element (index 3) holds the dash array.
				if (border.size() >= 4) {
					PdfObject dashNums = border.get(3);
					if (dashNums instanceof PdfArray && ((PdfArray) dashNums).size() > 0) {
						PdfArray dashArray = (PdfArray) dashNums;
						boolean allZero = true;
						float[] dashes = new float[dashArray.size()];
						for (int u = 0; u < dashArray.size(); u++) {
							dashes[u] = StringUtil.toFloat(dashArray.get(u));
							// allZero is overwritten on each pass, so it ends up reflecting only
							// the last dash value. For example, [3, 0] counts as all zero and
							// removes the border width.
							allZero = dashes[u] == 0;
						}

						if (!allZero) {
							borderStyle = 'D';
							applyStroke(new BasicStroke((float) borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashes, 0f));
						} else {
							// A zero last dash entry is treated as a non-visible border.
							borderWidth = 0.0;
						}
					} else {
						// A non-array or empty dash entry also removes the border width.
						borderWidth = 0.0;

					}
				}
			}
		}
		PdfObject temp = catalog.getResolvedExact("CA");
		// CA is clamped to the range 0..1. For example, 1.5 becomes 1.
		if (temp != null && (temp instanceof PdfNumber || temp instanceof PdfNumber2)) {
			float fOpacity = StringUtil.toFloat(temp);
			if (fOpacity > 1)
				fOpacity = 1.0f;
			else if (fOpacity < 0)
				fOpacity = 0;
			opacity = fOpacity;
		}

		// BS is read after Border, so its style and width override what Border gave. Its stroke is
		// applied last.
		temp = catalog.getResolvedExact("BS");
		if (temp != null) {
			PdfDictionary dict = (PdfDictionary) temp;
			if (dict.getResolvedExact("S") != null) {
				String style = dict.getResolvedExact("S").getText();
				if (style.length() > 0)
					borderStyle = style.charAt(0);
			}

			if (dict.getResolvedExact("W") != null) {
				borderWidth = StringUtil.toDouble(dict.getResolvedExact("W"));
			}
			applyStroke(CommentExport.toStroke(dict));
		}

		if (catalog.getResolved("BE") != null) {
			PdfDictionary bd = (PdfDictionary) catalog.getResolved("BE");
			PdfName sName = (PdfName) bd.getResolved("S");
			double inten = StringUtil.toDouble(bd.getResolved("I"));

			// A border effect is kept only when it has a style name and a positive intensity.
			// Otherwise the earlier style stays.
			if (sName != null && inten > 0) {
				intensity = inten;
				borderStyle = sName.getName().charAt(0);
			}
		}

		// FieldWidget bounds keep raw PDF coordinates. All other annotations are flipped into
		// top-left coordinates with pageHeight.
		if (this instanceof FieldWidget) {
			Rectangle2D.Double bnds = PdfConversions.toRectangle((PdfArray) catalog.getResolved("Rect"));
			if (bnds != null)
				bounds.setRect(bnds);

		} else {
			// Non-widgets flip the rectangle
			Rectangle2D ret = PdfConversions.toFlippedRectangle((PdfArray) catalog.getResolved("Rect"), pageHeight);
			if (ret == null)
				ret = new Rectangle2D.Float();
			bounds.setRect(ret);
		}

		temp = catalog.getResolvedExact("A");
		if (temp != null && temp instanceof PdfDictionary) {
			Vector<Action2> actions2 = new Vector<>();
			// resourceManager must be set before loading because actions and layers read its cache
			// store.
			loadActions((PdfDictionary) temp, actions2, dests, resourceManager.getCacheStore());
			// Loaded actions are created unchained, so updateActions does not rewrite A unless
			// they are replaced.
			actions = new DirtyArrayList(actions2, false);
		}

		temp = catalog.getResolvedExact("AA");
		if (temp != null) {
			Enumeration<String> keys = ((PdfDictionary) temp).getKeys();
			ActionEventMap amap = new ActionEventMap();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();

				// Field-only events (format, calculate, validate, keystroke) are skipped even when
				// they appear in AA.
				if (StringUtil.isEqual(key, ActionEventMap.ON_FORMAT) || StringUtil.isEqual(key, ActionEventMap.ON_CALCULATE) || StringUtil.isEqual(key, ActionEventMap.ON_VALIDATE) || StringUtil.isEqual(key, ActionEventMap.ON_KEYSTROKE)) {
					// Skip field actions that happen to get put in the additional actions
					continue;
				}
				PdfObject actionD = ((PdfDictionary) temp).getResolved(key);
				Vector<Action2> tmpA = new Vector<Action2>();
				if(actionD != null)
					loadActions((PdfDictionary) actionD, tmpA, dests, resourceManager.getCacheStore());
				// An event whose value does not resolve still gets an empty action list under its
				// key.
				amap.put(key, tmpA);
			}
			additionalActions = amap;
			// Cleared so that saving does not rewrite the AA entry that was just loaded.
			additionalActions.setModified(false);
		}

		temp = catalog.getResolvedExact("C");
		Color c = null;
		if (temp instanceof PdfArray)
			c = CommentExport.toColor((PdfArray) catalog.getResolvedExact("C"));

		if (c != null)
			color = c;
		else
			color = defaultColor();

		temp = catalog.getResolved("F");

		// A missing F means all flags are off. The constructor's print flag is not kept.
		flags = temp != null ? StringUtil.toInt(temp) : 0;

		modifiedDate = null;
		if (catalog.getResolved("M") != null) {
			modifiedDate = PdfConversions.parsePdfDate(((PdfString) catalog.getResolved("M")).getText());
		}

		title = null;
		if (catalog.getResolved("T") != null)
			title = ((PdfString) catalog.getResolved("T")).getText();

		PdfObject dict = catalog.getResolvedExact("OC");
		if (dict != null && dict instanceof PdfDictionary) {
			layer = new LayerVisibilityChange((PdfDictionary) dict, resourceManager.getCacheStore());
			layer.addListener(this);
		}

		PdfDictionary ap = null;
		try {
			// Appearance problems are logged and the annotation still loads without a cached
			// appearance.
			ap = catalog.getAs("AP", PdfDictionary.class);
			if (ap != null) {
				// Default BBoxes are added before the appearance is built, so every stream has a
				// box to paint into.
				loadColorSpace(ap);
				appearance = CommentExport.buildAppearance(ap, resourceManager, resources, true);
			}
		} catch (PDFException | InvalidPdfObjectException e) {
			LicenseValidator.devPrint(e.getMessage());
		}
		PdfObject obj = catalog.getResolved("AS");
		if (obj != null) {
			appearanceState = obj.getText();
		}

		if (catalog.getResolved("IRT") != null) {
			hasReplyTo = true;
			if (catalog.getResolved("RT") != null) {
				// Any RT value other than Group is treated as a plain reply.
				replyIsGroup = catalog.getResolved("RT").getText().equals("Group") ? true : false;
			} else
				replyIsGroup = false;
		}

		if (catalog.getResolved("Subj") != null) {
			subject = catalog.getResolved("Subj").getText();
		}

		// Give the derived classes an opportunity to discover more properties
		readProperties(catalog, resources, dests, pageHeight);
	}

	protected void loadActions(PdfDictionary catalog, Vector<? super Action2> actions, NamedDestinations dests, LayerManager lm) throws PDFException {
		ActionUtil.collectActions(catalog, actions, dests, lm);
	}

	// Adds a default BBox to appearance streams that have none
	private void loadColorSpace(PdfDictionary ap) throws PDFException {
		PdfObject n = ap.getResolved("N");
		if (n instanceof PdfStream && ((PdfStream) n).getResolved("BBox") == null) {
			((PdfStream) n).putEntry("BBox", createDefaultBBox());
		} else if (n instanceof PdfDictionary) {
			Enumeration<String> keys = ((PdfDictionary) n).getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				PdfObject obj = ((PdfDictionary) n).getResolved(key);
				if (obj instanceof PdfStream && ((PdfStream) obj).getResolved("BBox") == null) {
					((PdfStream) obj).putEntry("BBox", createDefaultBBox());
				}
			}
		}

		n = ap.getResolved("R");
		if (n instanceof PdfStream && ((PdfStream) n).getResolved("BBox") == null) {
			((PdfStream) n).putEntry("BBox", createDefaultBBox());
		} else if (n instanceof PdfDictionary) {
			Enumeration<String> keys = ((PdfDictionary) n).getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				PdfObject obj = ((PdfDictionary) n).getResolved(key);
				if (obj instanceof PdfStream && ((PdfStream) obj).getResolved("BBox") == null) {
					((PdfStream) obj).putEntry("BBox", createDefaultBBox());
				}
			}
		}

		n = ap.getResolved("D");
		if (n instanceof PdfStream && ((PdfStream) n).getResolved("BBox") == null) {
			((PdfStream) n).putEntry("BBox", createDefaultBBox());
		} else if (n instanceof PdfDictionary) {
			Enumeration<String> keys = ((PdfDictionary) n).getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				PdfObject obj = ((PdfDictionary) n).getResolved(key);
				if (obj instanceof PdfStream && ((PdfStream) obj).getResolved("BBox") == null) {
					((PdfStream) obj).putEntry("BBox", createDefaultBBox());
				}
			}
		}
	}

	private PdfArray createDefaultBBox() {
		PdfArray byx = new PdfArray();
		byx.add(new PdfNumber(0));
		byx.add(new PdfNumber(0));
		byx.add(new PdfNumber(getBounds().getWidth()));
		byx.add(new PdfNumber(getBounds().getHeight()));
		return byx;
	}

	/**
	 * Create an annotation specific export element. This method should not add it to
	 * the parent.
	 */
	protected abstract Attributes2 createExportElement() throws PDFException;

	/*
	 * Creates the export element of this annotation, fills in the common properties
	 * and adds it to the given element.
	 */
	private void fillExportElement(Attributes2 element, Integer pageIndex, boolean includePopup) throws PDFException {

		// Popups are skipped when includePopup is false. exportTo always passes true.
		if (this instanceof PopupAnnotation && !includePopup) {
			return;
		}

		// Nothing is exported when there is no dictionary or the subclass gives no element.
		if (dictionary == null) {
			return;
		}

		Attributes2 child = createExportElement();
		if (child == null) {
			return;
		}
		// The child is added to the parent before its attributes are filled in, so a later
		// exception leaves a partly filled element in the output.
		element.addChild(child);

		if (dictionary.getResolved("Rotate") != null) {
			child.setAttribute("rotation", StringUtil.toDouble(dictionary.getResolved("Rotate")));
		}

		if (dictionary.getResolved("CA") != null) {
			child.setAttribute("opacity", StringUtil.toDouble(dictionary.getResolved("CA")));
		}

		if (getPopup() != null) {
			getPopup().exportTo(child, pageIndex);
		}

		if (this instanceof Annotation) {
			((Annotation) this).prepareExport();
		}

		PdfObject rc = dictionary.getResolved("RC");

		// Rich text wins over plain Contents. Only one of the two is exported.
		if (rc != null) {
			String out = null;
			if (rc instanceof PdfString) {
				out = ((PdfString) rc).getValue();
			} else if (rc instanceof PdfStream) {
				out = new String(((PdfStream) rc).getData());
			}
			if (!StringUtil.isNullOrEmpty(out)) { 
				Attributes2 body = new Attributes2();
				body.setValue(out);
				Attributes2 attrs = new Attributes2("contents-richtext");
				attrs.addChild(body);
				child.addChild(attrs);
			}
		} else if (dictionary.getResolved("Contents") != null) {
			// Control characters other than tab, newline and carriage return are removed from the
			// exported text.
			String res = ((PdfString) dictionary.getResolved("Contents")).getText().replaceAll("[\\p{Cntrl}&&[^\\x09\\x0A\\x0D]]", "");
			Attributes2 attrs = new Attributes2("contents");
			attrs.setText(res);
			child.addChild(attrs);
		}
		PdfString ds = (PdfString)dictionary.getResolved("DS");

		if (ds != null)
			CommentExport.putTextElement(child, "defaultstyle", ds.getValue());

		PdfString da = (PdfString) dictionary.getResolved("DA");
		if (da != null) {
			CommentExport.putTextElement(child, "defaultappearance", da.getValue());
		}
		child.setAttribute("page", pageIndex.toString());

		PdfString title = (PdfString) dictionary.getResolved("T");
		if (title != null) {
			child.setAttribute("title", title.getValue());
		}
		child.setAttribute("flags", CommentExport.flagsToString(this));

		PdfString date = (PdfString) dictionary.getResolved("M");
		if (date != null) {
			child.setAttribute("date", date.getValue());
		}
		date = (PdfString) dictionary.getResolved("CreationDate");
		if (date != null) {
			child.setAttribute("creationdate", date.getValue());
		}

		CommentExport.putColor(child, "color", getColor());

		PdfArray borderArray;
		if (dictionary.getResolvedExact("Border") instanceof PdfArray && ((PdfArray) dictionary.getResolvedExact("Border")).size() >= 3) {
			borderArray = (PdfArray) dictionary.getResolvedExact("Border");
			// Border entries with at least three values are exported, with the width at index 2.
			child.setAttribute("width", CommentExport.DECIMAL_FORMAT.format(StringUtil.toFloat(borderArray.get(2))));
			// Corner radii are written only when the horizontal radius is not zero.
			if (StringUtil.toFloat(borderArray.get(0)) != 0) {
				child.setAttribute("HCornerRadius", CommentExport.DECIMAL_FORMAT.format(StringUtil.toFloat(borderArray.get(0))));
				child.setAttribute("VCornerRadius", CommentExport.DECIMAL_FORMAT.format(StringUtil.toFloat(borderArray.get(1))));
			}

		}

		PdfDictionary intensityDict = (PdfDictionary) dictionary.getResolved("BE");
		if (intensityDict != null) {
			child.setAttribute("intensity", CommentExport.DECIMAL_FORMAT.format(getIntensity()));
			child.setAttribute("style", "cloudy");
		}

		// BS comes after Border and BE, so its width replaces theirs. The style attribute is not
		// replaced when cloudy was already set.
		PdfDictionary bsDict = (PdfDictionary) dictionary.getResolved("BS");
		if (bsDict != null) {
			double borderWidth = 1;
			PdfObject borderWidthObj = bsDict.getResolved("W");
			if (borderWidthObj != null) {
				borderWidth = borderWidthObj.getDoubleValue();
			}
			child.setAttribute("width", CommentExport.DECIMAL_FORMAT.format(borderWidth));
			if (
					(child.getAttribute("style") == null)) {
				child.setAttribute("style", CommentExport.borderStyleName(bsDict));
			} 

			PdfArray dashArray = (PdfArray) (bsDict.getResolved("D"));
			if (dashArray != null) {
				// The dash values are joined with commas and no spaces. For example, [3 2] gives
				// "3,2".
				String dashes = "";
				for (int i = 0; i < dashArray.size(); i++) {
					if (i == dashArray.size() - 1) {
						dashes += dashArray.get(i);
					} else {
						dashes += dashArray.get(i) + ",";
					}
				}
				child.setAttribute("dashes", dashes);
			}

		}

		if (dictionary.getResolved("Name") != null) {
			child.setAttribute("icon", dictionary.getResolved("Name").getText());
		}

		// The dictionary NM is preferred. The in-memory name is the fallback.
		if (dictionary.getResolved("NM") != null) {
			child.setAttribute("name", dictionary.getResolved("NM").getText());
		} else if (name != null) {
			child.setAttribute("name", name);
		}

		if (dictionary.getResolved("IT") != null) {
			child.setAttribute("IT", dictionary.getResolved("IT").getText());
		}
		// A reply target without an NM produces no inreplyto attribute. The state values are only
		// written for reply targets that are not group replies.
		if (isReplyToSupported() && getReplyTo() != null) {
			PdfAnnotation refannot = getReplyTo();
			if (refannot.dictionary.getResolved("NM") != null) {
				child.setAttribute("inreplyto", refannot.dictionary.getResolved("NM").getText());
				if (isReplyGroup()) {
					child.setAttribute("replyType", "group");
				} else if (dictionary.getResolved("StateModel") != null && dictionary.getResolved("State") != null) {
					child.setAttribute("statemodel", dictionary.getResolved("StateModel").getText());
					child.setAttribute("state", dictionary.getResolved("State").getText());
				}
			}
		} 

		if (dictionary.getResolved("Subj") != null) {
			child.setAttribute("subject", ((PdfString) dictionary.getResolved("Subj")).getValue());
		}

		// IT is written again here, the second time from a cast to PdfName, so a non-name IT value
		// fails at this point.
		if (dictionary.getResolved("IT") != null) {
			child.setAttribute("IT", ((PdfName) dictionary.getResolved("IT")).getName());
		}

		// The rect is written last
		PdfArray rect = (PdfArray) dictionary.getResolved("Rect");

		String left = CommentExport.DECIMAL_FORMAT.format(rect.get(0).getDoubleValue());
		String bottom = CommentExport.DECIMAL_FORMAT.format(rect.get(1).getDoubleValue());
		String right = CommentExport.DECIMAL_FORMAT.format(rect.get(2).getDoubleValue());
		String top = CommentExport.DECIMAL_FORMAT.format(rect.get(3).getDoubleValue());

		child.setAttribute("rect", left + "," + bottom + "," + right + "," + top);
	}

	/**
	 * Add properties from this annotation to the given export element.
	 * @param element an element in an export document.
	 * @param pageIndex the page index of this annotation.
	 */
	public void exportTo(Attributes2 element, Integer pageIndex) throws PDFException {
		fillExportElement(element, pageIndex, true);
	}

	/**
	 * Chooses the concrete class from Subtype, loads it, and then loads its Popup. Widgets always
	 * return null. Popups return null unless they are reached through a parent's Popup entry.
	 */
	private static PdfAnnotation createFromDictionary(PdfDictionary dictionary, PageResourceManager rsrcMgr, NamedDestinations dests, double pageHeight2, boolean calledFromPopup) throws PDFException {
		Object generator = null;

		PdfAnnotation ann = null;
		PdfName sobj = (PdfName) dictionary.getResolvedExact("Subtype");

		if (sobj == null) {
			// With no Subtype, an annotation that has an AP is treated as a stamp. Without AP it
			// is null.
			ann = createUnsupported(dictionary, pageHeight2, sobj, rsrcMgr);
		} else {

			if (sobj.isNameEqual("Link")) {
				ann = new LinkAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("Text")) {
				ann = new IconAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("FreeText")) {
				ann = Annotation.create(pageHeight2, dictionary, rsrcMgr);
			} else if (sobj.isNameEqual("Sound")) {
				ann = new SoundAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("Line")) {
				String contents = null;
				if (dictionary.getResolved("Contents") != null)
					contents = ((PdfString) dictionary.getResolved("Contents")).getValue();

				PdfArray arr = (PdfArray) dictionary.getResolved("L");

				// A Line without L is not created.
				if (arr == null) {
					return null;
				}

				double x1 = StringUtil.toDouble(arr.get(0));
				// The y values are flipped into top-left coordinates. For example, with page
				// height 792 a PDF y of 100 becomes 692.
				double y1 = pageHeight2 - StringUtil.toDouble(arr.get(1));
				double x2 = StringUtil.toDouble(arr.get(2));
				double y2 = pageHeight2 - StringUtil.toDouble(arr.get(3));
				PdfObject obj = dictionary.getResolved("IT");
				String intent = null;
				if (obj != null && obj instanceof PdfName)
					intent = ((PdfName) obj).toString();
				ann = new TextContentAnnotation(contents, x1, y1, x2, y2, intent, pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("Square")) {
				ann = new SquareAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("Circle")) {
				ann = new CircleAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("Ink")) {
				ann = new InkAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("Polygon")) {
				PdfObject obj = dictionary.getResolved("IT");
				String intent = null;
				if (obj != null && obj instanceof PdfName)
					intent = ((PdfName) obj).toString();
				// A polygon whose IT is PolygonCloud becomes the cloud subclass.
				if (intent != null && intent.equals("PolygonCloud")) {
					ann = new PolygonCloudAnnotation(pageHeight2, rsrcMgr);
				} else {
					ann = new PolygonAnnotation(pageHeight2, intent, rsrcMgr);
				}
			} else if (sobj.isNameEqual("PolyLine")) {
				PdfObject obj = dictionary.getResolved("IT");
				String intent = null;
				if (obj != null && obj instanceof PdfName)
					intent = ((PdfName) obj).toString();
				ann = new PolyLineAnnotation(pageHeight2, intent, rsrcMgr);
			} else if (sobj.isNameEqual("Highlight") || sobj.isNameEqual("Underline") || sobj.isNameEqual("StrikeOut") || sobj.isNameEqual("Squiggly") || sobj.isNameEqual("StrikeOutTextEdit")) {
				PdfObject obj = dictionary.getResolved("IT");
				String intent = null;
				if (obj != null && obj instanceof PdfName) {
					intent = ((PdfName) obj).toString();
				}
				ann = new CommentItem(pageHeight2, intent, rsrcMgr);
			} else if (sobj.isNameEqual("Redact")) {
				ann = new RedactAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("FileAttachment")) {
				ann = new LinkAnnotation2(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("Stamp")) {
				ann = new StampAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("Caret")) {
				PdfObject obj = dictionary.getResolved("IT");
				String intent = null;
				if (obj != null && obj instanceof PdfName)
					intent = ((PdfName) obj).toString();

				// Caret annotations built from a dictionary always get size 10.
				ann = new CaretAnnotation(pageHeight2, intent, 10, rsrcMgr);
			} else if (sobj.isNameEqual("Popup")) {
				if (!calledFromPopup)
					return null;
				ann = new PopupAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("Widget")) {
				return null;
			} else if (sobj.isNameEqual("3D")) {
				ann = new ThreeDAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("RichMedia")) {
				ann = new RichMediaAnnotation(pageHeight2, rsrcMgr);
			} else if (sobj.isNameEqual("Watermark")) {
				ann = new WatermarkAnnotation(pageHeight2, rsrcMgr);
			} else {
				// Unknown subtypes keep their name in a generic annotation instead of being
				// dropped.
				ann = new TextLabelAnnotation(pageHeight2, rsrcMgr, sobj.getText());
			}
		}

		if (ann == null)
			return null;

		// Page resources are passed as null, so appearances are built using only the resource
		// manager.
		ann.loadFromDictionary(dictionary, null, dests, pageHeight2);

		if (dictionary.getResolved("Popup") != null) {
			PdfDictionary pop = (PdfDictionary) dictionary.getResolved("Popup");
			if (pop != null) {
				PdfAnnotation anot = createFromDictionary(pop, rsrcMgr, dests, pageHeight2, true);
				// This cast throws when Popup points at a dictionary whose subtype is not Popup.
				ann.setPopup((PopupAnnotation) anot);
			}
		}

		// The annotation was loaded from a dictionary, so it does not need a new appearance entry
		ann.needsAppearance = false;
		ann.dictionary = dictionary;
		return ann;
	}

	private static PdfAnnotation createUnsupported(PdfDictionary apdict, double pageHeight2, PdfName sobj, PageResourceManager rsrcMgr) throws PDFException {
		PdfAnnotation ann = null;
		PdfDictionary ap = (PdfDictionary) apdict.getResolved("AP");
		if (ap != null)
			ann = new StampAnnotation(pageHeight2, rsrcMgr);

		if (LicenseValidator.isDebugEnabled()) {
			String nsobj = null;
			if (sobj != null)
				nsobj = sobj.getName();
			System.out.println("Unsupported annotation type: " + nsobj);
		}
		return ann;
	}

	/**
	 * Create an annotation from its dictionary. Widget annotations and stand-alone
	 * popup annotations are not created and return null.
	 */
	public static PdfAnnotation createAnnotation(PdfDictionary dictionary, PageResourceManager rsrcMgr, NamedDestinations dests, double pageHeight2) throws PDFException {
		return createFromDictionary(dictionary, rsrcMgr, dests, pageHeight2, false);
	}

	public boolean isReplyToSupported() {
		return hasReplyTo;
	}

	@Override
	public boolean isReplyGroup() {
		return replyIsGroup;
	}

	public void setReplyGroup(boolean group) {
		replyIsGroup = group;
	}

	public void addRelated(String key, PdfAnnotation ann) {
		if (relatedByType == null)
			relatedByType = new HashMap<String, Vector<PdfAnnotation>>();
		if (!relatedByType.containsKey(key)) {
			relatedByType.put(key, new Vector<PdfAnnotation>());
		}
		// Duplicates are ignored, and the order of addition is kept. getLatestOfType relies on
		// that order.
		if (!relatedByType.get(key).contains(ann))
			relatedByType.get(key).add(ann);
	}

	public void removeRelated(String key, PdfAnnotation pdf) {
		if (relatedByType == null || !relatedByType.containsKey(key))
			return;

		relatedByType.get(key).remove(pdf);

		// Emptied keys are removed, so a listed key always has at least one entry.
		if (relatedByType.get(key).size() == 0) {
			relatedByType.remove(key);
		}
	}

	public void addReply(PdfAnnotation pdf) {
		getReplies().add(pdf);
	}

	public Vector<PdfAnnotation> getReplies() {
		if (replies == null)
			replies = new Vector<PdfAnnotation>();
		return replies;
	}

	/**
	 * In most annotations, the related annotation map will be null.
	 * @return a sorted copy of the related annotations, indexed by key.
	 */
	public Map<String, Vector<PdfAnnotation>> getRelatedMap() {
		if (relatedByType != null) {
			// The map is a sorted shallow copy. The vectors inside are the live lists.
			return new TreeMap<String, Vector<PdfAnnotation>>(relatedByType);
		} else {
			return null;
		}
	}

	public Vector<PdfAnnotation> getAnnotationsOfType(String key) {
		if (relatedByType != null && relatedByType.containsKey(key)) {
			return relatedByType.get(key);
		} else {
			return null;
		}
	}

	public PdfAnnotation getLatestOfType(String key) {
		PdfAnnotation latest = null;
		if (relatedByType != null && relatedByType.containsKey(key)) {
			Vector<PdfAnnotation> list = relatedByType.get(key);
			latest = list.get(list.size() - 1);
		} else {
			// With no entries for the key, the annotation itself counts as the latest.
			latest = this;
		}
		return latest;
	}

	public void setReplyTo(PdfAnnotation replyTo, boolean reply) throws PDFException {
		if (replyTo == null) {
			this.replyTo = null;
			hasReplyTo = false;
			if (dictionary != null) {
				dictionary.removeIgnoreCase("IRT");
			}
		} else {
			this.replyTo = replyTo;
			hasReplyTo = true;

			if (dictionary != null) {
				dictionary.addIndirect("IRT", replyTo.getDictionary());

				// reply true writes RT R. False writes RT Group and marks the annotation as a
				// group reply.
				if (reply) {
					dictionary.putEntry("RT", new PdfName("R"));
					replyIsGroup = false;
				} else {
					dictionary.putEntry("RT", new PdfName("Group"));
					replyIsGroup = true;
				}
			}
		}
	}

	/**
	 * Same state change as setReplyTo, but the dictionary is not touched.
	 */
	public void setReplyToSilently(PdfAnnotation replyTo, boolean reply) {
		if (replyTo == null) {
			this.replyTo = null;
			hasReplyTo = false;
		} else {
			this.replyTo = replyTo;
			hasReplyTo = true;

			if (reply) {
				replyIsGroup = false;
			} else {
				replyIsGroup = true;
			}

		}
	}

	public void clearReplyTo() {
		if (replyTo != null) {
			replyTo = null;
			hasReplyTo = false;
			if (dictionary != null) {
				dictionary.removeIgnoreCase("IRT");
				dictionary.removeIgnoreCase("RT");
			}
		}
	}

	public void addLinked(PdfAnnotation ann) {
		getLinked().add(ann);
	}

	public Vector<PdfAnnotation> getLinked() {
		if (linked== null)
			linked = new Vector<PdfAnnotation>();
		return linked;
	}

	public void setPageHeight(double pageHeight) {
		if (pageHeight != this.pageHeight) {
			this.pageHeight = pageHeight;
			// Rect is rewritten from the unchanged bounds under the new height. This requires a
			// dictionary.
			dictionary.putEntry("Rect", PdfConversions.flippedRectangleToPdfArray(bounds, pageHeight));
		}
	}

	/**
	 * Builds a PDF annotation dictionary from an export element. Unknown element names return
	 * null. Subtype-specific entries are filled first and the common ones after.
	 */
	public static PdfDictionary fromExportElement(Attributes2 element) throws PDFException {
		PdfDictionary p = new PdfDictionary();
		p.putEntry("Type", new PdfName("Annot"));
		String type = element.getName();

		if (StringUtil.areEqual(type, "text")) {
			IconAnnotation.addSubtype(element, p);
		} else if (StringUtil.areEqual(type, "freetext")) {
			Annotation.fillDictionary(element, p);
		} else if (StringUtil.areEqual(type, "sound")) {
			SoundAnnotation.fillSoundDictionary(element, p);
		} else if (StringUtil.areEqual(type, "fileattachment")) {
			LinkAnnotation2.fillFromXfdf(element, p);	
		} else if (StringUtil.areEqual(type, "line")) {
			TextContentAnnotation.populateDictionary(element, p);
		} else if (StringUtil.areEqual(type, "square")) {
			SquareAnnotation.writeSquareDict(element, p);
		} else if (StringUtil.areEqual(type, "circle")) {
			CircleAnnotation.writeProperties(element, p);
		} else if (StringUtil.areEqual(type, "ink")) {
			InkAnnotation.populateAnnotationDict(element, p);
		} else if (StringUtil.areEqual(type, "stamp")) {
			StampAnnotation.applyExportElement(element, p);
		} else if (StringUtil.areEqual(type, "highlight") || StringUtil.areEqual(type, "underline") || StringUtil.areEqual(type, "squiggly") || StringUtil.areEqual(type, "strikeout")) {
			CommentItem.populateDictionary(element, p);
		} else if (StringUtil.areEqual(type, "polygon")) {
			PolygonAnnotation.writeProperties(element, p);
		} else if (StringUtil.areEqual(type, "polyline")) {
			PolyLineAnnotation.fillDictionary(element, p);
		} else if (StringUtil.areEqual(type, "popup")) {
			PopupAnnotation.fillDictionary(element, p);
		} else if (StringUtil.areEqual(type, "caret")) {
			CaretAnnotation.populateDictionary(element, p);
		} else if (StringUtil.areEqual(type, "redact")) {
			RedactAnnotation.populateDictionary(element, p);
		} else {
			if (LicenseValidator.isDebugEnabled())
				System.out.println("Type of annotations not handled " + type);
			return null;
		}

		Attributes2 ds = element.getChild("defaultstyle");
		if (ds != null)
			p.putEntry("DS", new PdfString(ds.getValue()));	

		Attributes2 contents = element.getChild("contents");
		if (contents != null)
			p.putEntry("Contents", new PdfString(contents.getValue()));

		Attributes2 da = element.getChild("defaultappearance");
		if (da != null) {
			p.putEntry("DA", new PdfString(da.getValue()));
		}

		if (element.getAttribute("title") != null)
			p.putEntry("T", new PdfString(element.getAttribute("title")));

		if (element.getAttribute("flags") != null)
			p.putEntry("F", CommentExport.flagsFromString(element.getAttribute("flags")));

		if (element.getAttribute("date") != null)
			p.putEntry("M", new PdfString(element.getAttribute("date")));

		if (element.getAttribute("creationdate") != null)
			p.putEntry("CreationDate", new PdfString(element.getAttribute("creationdate")));

		if (element.getAttribute("color") != null)
			p.putEntry("C", CommentExport.hexColorArray(element.getAttribute("color")));

		// A cloudy style with no intensity defaults to intensity 2.
		if (element.getAttribute("style") != null && element.getAttribute("style").equals("cloudy")) {
			PdfDictionary ccd = new PdfDictionary();
			ccd.putEntry("S", new PdfName("C"));

			String intensity = element.getAttribute("intensity");
			if (intensity != null) {
				ccd.putEntry("I", new PdfNumber(StringUtil.toDouble(intensity)));
			} else {
				ccd.putEntry("I", new PdfNumber(2));
			}
			p.putEntry("BE", ccd);
		}

		String style = element.getAttributeValue("style");
		String width = element.getAttributeValue("width");
		String dashes = element.getAttributeValue("dashes");
		PdfDictionary somewhere = CommentExport.createBorderStyle(style, width, dashes);
		if (somewhere != null) {
			p.putEntry("BS", somewhere);
		}

		// Border is written only when a horizontal radius is given. The vertical radius defaults
		// to the horizontal one, and the width defaults to 1.
		if (element.getAttributeValue("HCornerRadius") != null) {
			PdfArray rarr = new PdfArray();
			rarr.add(new PdfNumber(StringUtil.toDouble(element.getAttributeValue("HCornerRadius"))));
			rarr.add(new PdfNumber(StringUtil.valueOrDefault(element.getAttributeValue("VCornerRadius"), StringUtil.toDouble(element.getAttributeValue("HCornerRadius")))));
			rarr.add(new PdfNumber(StringUtil.valueOrDefault(element.getAttributeValue("width"), 1D)));
			p.putEntry("Border", rarr);
		}

		if (element.getAttribute("icon") != null) {
			p.putEntry("Name", new PdfName(element.getAttribute("icon")));
		}

		if (element.getAttribute("name") != null) {
			p.putEntry("NM", new PdfString(element.getAttribute("name")));
		}
		if (element.getAttribute("icon") != null) {
			p.putEntry("Name", new PdfName(element.getAttribute("icon")));
		}
		
		if (element.getAttributeValue("opacity") != null) {
			p.putEntry("CA", new PdfNumber(element.getDoubleAttribute("opacity")));
		}
		
		if (element.getAttribute("intent") != null) {
			String intent = element.getAttribute("intent");
			p.putEntry("IT", new PdfName(intent));
		}
		// IT wins over intent when both are present, because it is written second.
		if (element.getAttribute("IT") != null) {
			String intent = element.getAttribute("IT");
			p.putEntry("IT", new PdfName(intent));
		}

		//Handle rich text
		if (element.getChild("contents-richtext") != null) {
			Attributes2 rc = element.getChild("contents-richtext");
			String sCntnts = encodeContents(rc);
			String shortContent = extractBodyText(rc);
			p.putEntry("RC", new PdfString(sCntnts));
			p.putEntry("Contents", new PdfString(shortContent));
		}
		if (element.getAttribute("subject") != null) {
			String subj = element.getAttribute("subject");
			p.putEntry("Subj", new PdfString(subj));
		}

		// rect is required. Its numbers go straight into Rect.
		p.putEntry("Rect", CommentExport.parseSpacedNumbers(element.getAttribute("rect")));

		if (element.getChild("popup") != null) {
			PdfDictionary pop = fromExportElement(element.getChild("popup"));
			// The popup is exported recursively and stored as an indirect reference.
			p.putEntry("Popup", new PdfObjectReference(pop));
		}

		String state = element.getAttribute("state");
		if (state != null) {
			p.putEntry("State", new PdfString(state));
		}

		state = element.getAttribute("statemodel");
		if (state != null) {
			p.putEntry("StateModel", new PdfString(state));
		}

		String rotation = element.getAttribute("rotation");
		if (rotation != null) {
			double rotationValue = element.getDoubleAttribute("rotation");
			p.putEntry("Rotate", new PdfNumber(rotationValue));
		}
		return p;
	}

	// Characters outside the range 32..255 are written as numeric character references
	private static String encodeContents(Attributes2 rc) {
		String sCntnts = "";

		if (rc != null) {
			for (int i = 0; i < rc.getChildCount(); i++) {
				Attributes2 row = rc.getChild(i);

				char[] charSet = row.toString().toCharArray();
				for (char c : charSet) {
					// For example, a euro sign (code 8364) becomes "&#8364;", and a tab (9)
					// becomes "&#9;". The format is decimal despite the variable name hex.
					if (c >= 32 && c <= 255)
						sCntnts += c;
					else {
						String hex = String.format("%d", Integer.valueOf(c));
						sCntnts += "&#" + hex + ";";
					}
				}
			}
		} else {
			return sCntnts;
		}
		return sCntnts;
	}

	private static String extractBodyText(Attributes2 rc) {
		String txt = "";
		Attributes2 body = rc.getChild("body");
		if (body != null) {
			// Direct text children are taken as they are. For elements that have children, one
			// level of child values is joined. Deeper nesting is not read.
			for (int i = 0; i < body.getChildren().size(); i++) {
				Attributes2 a1 = body.getChild(i);
				if (a1 != null) {
					if (a1.getChildren().size() == 0) {
						if (!StringUtil.isNullOrEmpty(a1.getValue())) {
							txt += a1.getValue();
						}
					} else {
						for (int u = 0; u < a1.getChildren().size(); u++) {
							txt += a1.getChild(u).getValue();
						}
					}
				} 
			}
		} else {
			return txt;
		}
		return txt;
	}

	public boolean isNeedsAppearance() {
		return needsAppearance;
	}

	public void setNeedsAppearance(boolean needsAppearance) {
		this.needsAppearance = needsAppearance;
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}
	
	@Override
	public PdfAnnotation getReplyTo() {
		return replyTo;
	}
	
	public PdfDictionary getInReplyToDict() {
		PdfDictionary dict = null;
		try {
			if (dictionary != null) {
				PdfObject obj = dictionary.getResolved("IRT");
				if (obj instanceof PdfDictionary) {
					dict = (PdfDictionary) obj;
				}
			}
		} catch (PDFException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();
		}
		return dict;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	public void updateVisibility(boolean b) {
		if (component != null) {
			boolean vis = b;
			// The caller's value is overridden by the hidden, no-view and selected states and by
			// the layer.
			if (isHidden() || isNoView()) vis = false;
			if (isSelected()) vis = false;
			if (layer != null) {
				vis &= layer.isVisible();
			}
			component.setVisible(vis);
		}		
	}

	@Override
	public void setOptionalLayer(Layer layer) {
		// The old layer's listener is detached and OC is removed before the new one is attached.
		// This requires a dictionary.
		if (this.layer != null) {
			this.layer.removeListener(this);
			dictionary.removeIgnoreCase("OC");
		}
		if (layer != null) {
			this.layer = new LayerVisibilityChange(layer);
			this.layer.addListener(this);
			// The layer passed in must be an OptionalGroup or this cast fails.
			dictionary.putEntry("OC", ((OptionalGroup) layer).getReference());
		} else {
			this.layer = null;
		}
		if (component != null && this.layer != null) {
			component.setVisible(this.layer.isVisible());
		}
	}

	@Override
	public void stateChanged(Layer layer, boolean b) {
		if (component != null && this.layer != null) {
			// Layer changes also respect the global option to render comments.
			component.setVisible(this.layer.isVisible() && PDFRenderHints.isRenderComments());
		}
	}

	@Override
	public void propertyChanged(Layer layer) {
	}

	@Override
	public Color getBorderColor() {
		// PdfAnnotation has no border color.
		return null; 
	}

	@Override
	public void setBorderColor(Color borderColor) {
		// PdfAnnotation has no border color.		
	}

	@Override
	public int getLineStart() {
		// PdfAnnotation has no StrokeStyle
		return 0; 
	}

	@Override
	public void setLineStart(int lineStart) {
		// PdfAnnotation has no StrokeStyle

	}

	@Override
	public int getLineEnd() {
		// PdfAnnotation has no StrokeStyle
		return 0;
	}

	@Override
	public void setLineEnd(int lineEnd) {
		// PdfAnnotation has no StrokeStyle
	}

	@Override
	public double getBorderLineWidth() {
		// PdfAnnotation uses Outline Width as border width;
		return getOutlineWidth();
	}

	@Override
	public void setBorderLineWidth(double width) {
		// PdfAnnotation uses Outline Width as border width
		setOutlineWidth(width);
	}

	@Override
	public Color getInternalColor() {
		// PdfAnnotation uses Color
		return getColor();
	}

	@Override
	public void setInternalColor(Color internalColor) {
		// PdfAnnotation uses Color
		setColor(internalColor);
	}

	@Override
	public Color getTextColor() {
		// PdfAnnotation doesn't use this
		return null;
	}

	@Override
	public void setTextColor(Color textColor) {
		// PdfAnnotation doesn't use this
	}

	@Override
	public int getHorizontalAlign() {
		// PdfAnnotation doesn't use this
		return 0;
	}

	@Override
	public void setHorizontalAlign(int hAlign) {
		// PdfAnnotation doesn't use this
	}

	@Override
	public int getVerticalAlign() {
		// PdfAnnotation doesn't use this
		return 0;
	}

	@Override
	public void setVerticalAlign(int vAlign) {
		// PdfAnnotation doesn't use this
	}

	@Override
	public Font getFont() {
		// PdfAnnotation doesn't use this
		return null;
	}

	@Override
	public void setFont(Font f) {
		// PdfAnnotation doesn't use this
	}

	@Override
	public Vector<PropertyKey> getPropertyKeys() {
		return flavors;
	}

	/**
	 * Same as cloneAnnotation, for callers that cannot handle the exception.
	 * @return the copy, or null when the dictionary could not be copied.
	 */
	public PdfAnnotation copyDeep() {
		try {
			return cloneAnnotation();
		} catch (PDFException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();
			return null;
		}
	}

	public PdfAnnotation cloneAnnotation() throws PDFException {
		// Create a copy from a copied dictionary
		return PdfAnnotation.createAnnotation(buildCloneDictionary(), resourceManager, null, getPageHeight());
	}
	
	/**
	 * Create a copy of this annotation's dictionary without the page, reply and action entries.
	 * @throws PDFException
	 */
	public PdfDictionary buildCloneDictionary() throws PDFException {
		Hashtable<PdfObject, PdfReference> ht = new Hashtable<PdfObject, PdfReference>();
		// P, reply and action entries are removed from the copy. References from P are not
		// rewritten, so the clone is not tied to the old page.
		PdfDictionary d = (PdfDictionary) dictionary.copy();
		d.removeIgnoreCase("P");
		// Remove the reply relationship
		d.removeIgnoreCase("IRT");
		d.removeIgnoreCase("RT");
		// Remove actions, to avoid referencing the original dictionary or its referenced objects.
		d.removeIgnoreCase("A");
		d.removeIgnoreCase("AA");
		d.removeIgnoreCase("Dest");

		d.replaceReferences(ht, "P");
		return d;
	}
	
	/**
	 * Clone the annotation from a copy of its dictionary, transformed using the given affine transform
	 * @param ht
	 * @param atransform
	 * @param rotationAngle 
	 * @param pageHeight 
	 * @throws PDFException 
	 */
	public PdfAnnotation cloneTransformed(Hashtable<PdfObject, PdfReference> ht, AffineTransform atransform, int rotationAngle, double pageHeight) throws PDFException {
		
		// Unlike buildCloneDictionary, this keeps IRT and RT.
		PdfDictionary d = (PdfDictionary) dictionary.copy();
		d.removeIgnoreCase("P");
		// Remove actions, to avoid referencing the original dictionary or its referenced objects.
		d.removeIgnoreCase("A");
		d.removeIgnoreCase("AA");
		d.removeIgnoreCase("Dest");
		
		d.replaceReferences(ht, "P");
		
		transformDictionary(d, atransform, rotationAngle);
		
		return PdfAnnotation.createAnnotation(d, resourceManager, null, pageHeight);
	}
	
	/**
	 * Transform the given annotation dictionary
	 * @param d				The dictionary to transform
	 * @param atransform	The matrix describing how the transform affects this annotation
	 * @param rotationAngle	The amount that the transform needs to rotate this annotations contents.
	 * @throws PDFException
	 */
	public static void transformDictionary(PdfDictionary d, AffineTransform atransform, int rotationAngle) throws PDFException {
		// Transform the rectangle
		Shape s = atransform.createTransformedShape(PdfConversions.toRectangle((PdfArray) d.getResolved("Rect")));
		Rectangle2D newRect = s.getBounds2D();
		d.putEntry("Rect", PdfConversions.rectangleToPdfArray(newRect));
		
		// When rotating, adjust the matrix of the normal appearance
		PdfObject obj = d.getResolved("AP");
		// Only a rotation with a single normal stream gets a matrix update. State-dictionary
		// appearances are left as they are.
		if (rotationAngle != 0 && obj instanceof PdfDictionary) {
			PdfObject normal = ((PdfDictionary) obj).getResolved("N");
			if (normal instanceof PdfStream) {
				AffineTransformHolder atOther = StringUtil.rotationAround(Math.toRadians(rotationAngle), newRect);
				obj = ((PdfStream) normal).getResolved("Matrix");
				if (obj instanceof PdfArray) {
					PdfArray pa = (PdfArray) obj;
					AffineTransform atMatrix = new AffineTransform(StringUtil.toDouble(pa.get(0)), StringUtil.toDouble(pa.get(1)), StringUtil.toDouble(pa.get(2)), 
							StringUtil.toDouble(pa.get(3)), StringUtil.toDouble(pa.get(4)), StringUtil.toDouble(pa.get(5)));
					// The existing matrix is applied after the rotation about the new rectangle.
					atMatrix.concatenate(atOther.transform);
					
					pa.set(0, new PdfNumber(atMatrix.getScaleX()));
					pa.set(1, new PdfNumber(atMatrix.getShearY()));
					pa.set(2, new PdfNumber(atMatrix.getShearX()));
					pa.set(3, new PdfNumber(atMatrix.getScaleY()));
					pa.set(4, new PdfNumber(atMatrix.getTranslateX()));
					pa.set(5, new PdfNumber(atMatrix.getTranslateY()));
				} else {
					PdfArray newMatrix = new PdfArray();
					newMatrix.add(new PdfNumber(atOther.transform.getScaleX()));
					newMatrix.add(new PdfNumber(atOther.transform.getShearY()));
					newMatrix.add(new PdfNumber(atOther.transform.getShearX()));
					newMatrix.add(new PdfNumber(atOther.transform.getScaleY()));
					newMatrix.add(new PdfNumber(atOther.transform.getTranslateX()));
					newMatrix.add(new PdfNumber(atOther.transform.getTranslateY()));
					((PdfStream) normal).putEntry("Matrix", newMatrix);
				}
			}
		}
		
		PdfName subType = (PdfName) d.getResolvedExact("Subtype");
		if (subType == null)
			return;
		
		if (subType.isNameEqual("Text")) {
			// nothing to do for text annotations
		} else if (subType.isNameEqual("FreeText")) {
			// Add the rotation angle to the Rotate entry
			obj = d.getResolved("Rotate");
			if (obj != null)
				d.putEntry("Rotate", new PdfNumber2(StringUtil.toInt(obj) + rotationAngle));
			else
				d.putEntry("Rotate", new PdfNumber2(rotationAngle));
				
			// Shift the RD entries by one position for each quarter turn
			obj = d.getResolved("RD");
			if (obj instanceof PdfArray) {
				PdfArray ar = (PdfArray) obj;
				double rd[] = new double[ar.size()];
								
				int angle = rotationAngle;
				// Negative angles are turned into the matching positive angle. For example, -90
				// becomes 270.
				if (angle < 0)
					angle += 360;
				// Each 90 degrees rotates the RD margins by one place: [l, b, r, t] becomes [t, l,
				// b, r]. An angle that is not a multiple of 90 still rotates by a whole step for
				// the remainder.
				while (angle > 0) {
					rd[0] = StringUtil.toDouble(ar.get(3));
					rd[1] = StringUtil.toDouble(ar.get(0));
					rd[2] = StringUtil.toDouble(ar.get(1));
					rd[3] = StringUtil.toDouble(ar.get(2));
					
					ar.set(0, new PdfNumber(rd[0]));
					ar.set(1, new PdfNumber(rd[1]));
					ar.set(2, new PdfNumber(rd[2]));
					ar.set(3, new PdfNumber(rd[3]));
					
					angle -= 90;
				}
			}
			
			obj = d.getResolved("CL");
			if (obj instanceof PdfArray) {
				transformPoints((PdfArray) obj, atransform);
			}
		} else if (subType.isNameEqual("Line")) {
			obj = d.getResolved("L");
			if (obj instanceof PdfArray) {
				transformPoints((PdfArray) obj, atransform);
			}
		} else if (subType.isNameEqual("Ink")) {
			PdfArray pa = (PdfArray) d.getResolved("InkList");
			if (pa != null) {
				for (int j = 0; j < pa.size(); j++) {
					transformPoints((PdfArray) pa.get(j), atransform);
				}
			}
		} else if (subType.isNameEqual("Polygon") || subType.isNameEqual("PolyLine")) {
			PdfArray pa = (PdfArray) d.getResolved("Vertices");
			if (pa != null) {
				transformPoints(pa, atransform);
			}
		} else if (subType.isNameEqual("Highlight") || subType.isNameEqual("Underline") || subType.isNameEqual("StrikeOut") || subType.isNameEqual("Squiggly") || subType.isNameEqual("StrikeOutTextEdit") || subType.isNameEqual("Redact")) {
			PdfArray pa = (PdfArray) d.getResolved("QuadPoints");
			if (pa != null) {
				transformPoints(pa, atransform);
			}
		}
	}
	
	/**
	 * Transform the given array of x, y pairs by the given affine transformation.
	 * @param pa
	 * @param atransform
	 * @throws PDFException
	 */
	private static void transformPoints(PdfArray pa, AffineTransform atransform) throws PDFException {
		Point2D.Double pt = new Point2D.Double();
		// Assumes an even count of x, y pairs. An odd count reads past the end.
		for (int i = 0; i < pa.size(); i += 2) {
			pt.setLocation(StringUtil.toDouble(pa.get(i)), StringUtil.toDouble(pa.get(i + 1)));
			
			atransform.transform(pt, pt);
			
			pa.set(i, new PdfNumber(pt.getX()));
			pa.set(i + 1, new PdfNumber(pt.getY()));
		}
	}

	public boolean isPrintable() {
		return printable ;
	}

	public void setPrintable(boolean printAble) {
		this.printable = printAble;
	}

	public boolean supportsReply() {
		return false;
	}

	public boolean hasReplies() {
		return replyTo != null || (replies != null && replies.size() != 0);
	}

	public PageResourceManager getResourceManager() {
		return resourceManager;
	}

	public void setResourceManager(PageResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	/**
	 * Prepare the normal appearance stream of this annotation to be drawn as a form.
	 * @return the appearance form, or null if there is no normal appearance stream.
	 */
	public FormXObject getFlattenForm(IPDFDocument document, PageResources resources) throws PDFException {
		// The appearance is built from AP on demand when it is not cached.
		if (getAppearance() == null && getAppearanceDictionary() != null) {
			setAppearance(CommentExport.buildAppearance(getAppearanceDictionary(), getResourceManager(), resources));
		}
		PdfDictionary normal = getNormalAppearance();
		if (normal == null) {
			return null;
		}
		// Redactions do not take on the annotation's optional content group.
		if (!(this instanceof RedactAnnotation)) {
			PdfObject oc = getDictionary().getRaw("OC");
			if (oc != null) {
				// A direct OC dictionary can belong to only one dictionary, so the appearance
				// gets its own copy; a reference is shared as it is.
				if (oc instanceof PdfContainer)
					oc = ((PdfContainer) oc).deepCopy(new Hashtable<PdfObject, PdfReference>());
				normal.putEntry("OC", oc);
			}
		}
		// Subtype Form is required when the stream is used as a form XObject.
		if (StringUtil.isNullOrEmpty(normal.getResolved("Subtype"))) {
			normal.putEntry("Subtype", new PdfName("Form"));
		}
		return getAppearanceForm();
	}

	public Rectangle2D getPdfRectangle() throws PDFException {
		return PdfConversions.toRectangle((PdfArray) getDictionary().getResolved("Rect"));
	}

	/**
	 * Add the operators that draw the normal appearance of this annotation into its rectangle.
	 * @return the placement transform and the resource name, or null if nothing is drawn.
	 */
	public Object[] flatten(IPDFDocument document, PdfDictionary pageDict, PageResources resources, List<ContentOperator> operators) throws PDFPermissionException {
		// Modification permission is checked first. Its exception is the only one that reaches the
		// caller.
		PermissionChecks.checkModify(document);
		try {
			if (getAppearance() == null && getAppearanceDictionary() != null) {
				setAppearance(CommentExport.buildAppearance(getAppearanceDictionary(), getResourceManager(), resources));
			}
			PdfDictionary normal = getNormalAppearance();
			if (normal == null) {
				return null;
			}
			if (!(this instanceof RedactAnnotation)) {
				PdfObject oc = getDictionary().getRaw("OC");
				if (oc != null) {
					if (oc instanceof PdfContainer)
						oc = ((PdfContainer) oc).deepCopy(new Hashtable<PdfObject, PdfReference>());
					normal.putEntry("OC", oc);
				}
			}
			AffineTransform matrix = new AffineTransform();
			PdfArray matrixArray = (PdfArray) normal.getResolved("Matrix");
			if (matrixArray != null) {
				matrix = new AffineTransform(StringUtil.toDouble(matrixArray.get(0)), StringUtil.toDouble(matrixArray.get(1)),
						StringUtil.toDouble(matrixArray.get(2)), StringUtil.toDouble(matrixArray.get(3)), StringUtil.toDouble(matrixArray.get(4)),
						StringUtil.toDouble(matrixArray.get(5)));
			}
			Rectangle2D bbox = matrix.createTransformedShape(PdfConversions.toRectangle((PdfArray) normal.getResolved("BBox"))).getBounds2D();
			// Zero or negative sizes, or NaN, draw nothing. The check is written with ! so that
			// NaN fails it.
			if (!(bbox.getWidth() > 0.0) || !(bbox.getHeight() > 0.0)) {
				return null;
			}
			// Map the appearance box onto the annotation rectangle
			Rectangle2D rect = PdfConversions.toRectangle((PdfArray) getDictionary().getResolved("Rect"));
			// The box is placed onto Rect by scaling and translation. For example, a 0,0,50,20 box
			// on Rect 100,200,200,240 gives scale 2,2 and translation 100,200.
			float scaleX = (float) (rect.getWidth() / bbox.getWidth());
			float scaleY = (float) (rect.getHeight() / bbox.getHeight());
			float translateX = (float) (rect.getX() - bbox.getX() * scaleX);
			float translateY = (float) (rect.getY() - bbox.getY() * scaleY);
			AffineTransform placement = new AffineTransform();
			placement.translate(translateX, translateY);
			placement.scale(scaleX, scaleY);
			// A NaN determinant falls back to the identity matrix.
			if (Double.isNaN(placement.getDeterminant())) {
				placement = new AffineTransform();
			}
			if (StringUtil.isNullOrEmpty(normal.getResolved("Subtype"))) {
				normal.putEntry("Subtype", new PdfName("Form"));
			}
			String resourceName = resources.nameForm(normal.getIndirectReference());
			// The operators are saved and restored around the matrix so the placement does not
			// leak into later page content.
			operators.add(new SaveStateOperator());
			operators.add(new ConcatMatrixOperator(placement));
			LayerVisibilityChange[] layers = { layer };
			FormXObject form = getAppearanceForm();
			if (form == null) {
				LicenseValidator.logException(new RuntimeException("Appearance FormX is null, but appearance dictionary was not. May be programmer error."));
			}
			operators.add(new XObjectOperator(form, resourceName, layers));
			operators.add(new RestoreStateOperator());
			return new Object[] { placement, resourceName };
		} catch (Exception e) {
			LicenseValidator.logException(e);
			return null;
		}
	}

	public PdfStream getNormalAppearance() throws PDFException {
		PdfDictionary ap = getAppearanceDictionary();
		if (ap == null) {
			return null;
		}
		PdfObject normal = ap.getResolved("N");
		if (normal instanceof PdfStream) {
			return (PdfStream) normal;
		}
		if (normal instanceof PdfDictionary) {
			String state = getDictionaryAppearanceState();
			// In a state dictionary the stream is picked by AS. With no AS there is no normal
			// stream.
			if (state != null) {
				PdfObject stateStream = ((PdfDictionary) normal).getResolvedExact(state);
				if (stateStream instanceof PdfStream) {
					return (PdfStream) stateStream;
				}
			}
		}
		return null;
	}

	private String getDictionaryAppearanceState() throws PDFException {
		PdfDictionary dict = getDictionary();
		if (dict != null) {
			PdfObject as = dict.getResolved("AS");
			if (as instanceof PdfName) {
				return ((PdfName) as).getName();
			}
		}
		return null;
	}

	public FormXObject getAppearanceForm() {
		FormXObject form = null;
		if (getAppearance() != null) {
			Object normal = getAppearance().getNormal();
			if (normal instanceof FormXObject) {
				// A state table needs appearanceState. Without it, or without a match, the form is
				// null.
				form = (FormXObject) normal;
			} else if (normal instanceof Hashtable && getAppearanceState() != null) {
				// Appearances by state
				form = (FormXObject) ((Hashtable) normal).get(getAppearanceState());
			}
		}
		return form;
	}

	public List<Object> getAppearanceForms() {
		HashSet<FormXObject> forms = new HashSet<>();
		if (getAppearance() != null) {
			collectForms(forms, getAppearance().getNormal());
			collectForms(forms, getAppearance().getRollover());
			collectForms(forms, getAppearance().getDown());
		}
		return new ArrayList<>(forms);
	}

	private void collectForms(Set<FormXObject> forms, Object appearanceEntry) {
		if (appearanceEntry instanceof FormXObject) {
			forms.add((FormXObject) appearanceEntry);
		} else if (appearanceEntry instanceof Hashtable) {
			forms.addAll(((Hashtable) appearanceEntry).values());
		}
	}

	public PdfDictionary getAppearanceDictionary() throws PDFException {
		PdfDictionary dict = getDictionary();
		if (dict != null) {
			return (PdfDictionary) dict.getResolved("AP");
		}
		return null;
	}

	public Shape getLocalShape() {
		Rectangle2D rect = getBounds();
		if (rect != null) {
			return new Rectangle2D.Double(0.0, 0.0, rect.getWidth(), rect.getHeight());
		}
		return new Rectangle2D.Double();
	}

	public Shape getLocalShapeWithMargin() {
		Rectangle2D rect = getBounds();
		if (rect != null) {
			// The shape is padded by one unit on each side. For example, a 10x5 bounds gives
			// -1,-1,12,7.
			return new Rectangle2D.Double(-1.0, -1.0, rect.getWidth() + 2.0, rect.getHeight() + 2.0);
		}
		return new Rectangle2D.Double();
	}
	
	// All derived PDFAnnotations will have a dictionary
	protected PdfDictionary dictionary;	
	// The page this annotation belongs to
	protected BasePage page;
	// This page height is used to translate the PDF rectangle to a java 2d rectangle with origin at top left corner.
	protected double pageHeight;
	// Java bounding rectangle. Derived class needs to keep it updated.
	protected Rectangle2D.Double bounds = new Rectangle2D.Double();
	public static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	// This is the action that is performed upon activation
	protected DirtyArrayList actions;
	// Additional actions, keyed by event
	protected ActionEventMap additionalActions;
	// This is the line width drawn around the comment. If it is 0, then the comment has no border
	protected double borderWidth = 1.0;
	// This is line style for the comment, such as S for Solid or D for dashed
	protected char borderStyle = 'S';
	protected double horizontalRadius = 0.0;
	protected double verticalRadius = 0.0;
	
	protected double intensity = 0;
	
	// These are the flags for the comment
	private int flags = 000;
	// The transparency of the comment
	protected float opacity = 1.0f;
	// The color of the comment
	protected Color color = Color.black;
	// The swing component represents this annotation to the viewer.
	protected JComponent component;
	/** Each annotation should have a unique name. This must be a PDF string. */
	private String name;
	public final static double ZERO = 0;
	// This is the link to the popup annotation
	private PopupAnnotation popup = null;
	// The title of the comment
	private String title;
	// The modified date of the comment	
	private Date modifiedDate;
	// Text subject of annotation
	private String subject;
	// The appearance streams associated with this annotation
	protected AnnotationMaps appearance;
	// When using a normal appearance dictionary, this is the appearance state of the annotation, such as "Yes" for a check box
	private String appearanceState;
	// set to true if annotation needs an appearance stream in the dictionary
	protected boolean needsAppearance = true;
	// This optional content group for this annotation
	protected LayerVisibilityChange layer;
	// This is the annotation to which this annotation refers
	protected PdfAnnotation replyTo;
	// This is map of related annotations, indexed by key
	private Map<String, Vector<PdfAnnotation>> relatedByType;
	// The replies for this annotation.
	protected Vector<PdfAnnotation> replies;
	// Linked annotations.
	private Vector<PdfAnnotation> linked;
	// Used to check if we have a reply going on here
	private boolean hasReplyTo;
	// Used to check the nature of the reply
	private boolean replyIsGroup;
	// Can be used to tell if this annotation is printable or not.
	private boolean printable = true;
	// The resource manager of the page of this annotation
	protected PageResourceManager resourceManager;
	// The rotation angle of this annotation, used when drawing its appearance
	protected int rotation = 0;
	// Whether this annotation is selected
	private boolean selected = false;
	// Whether this annotation was edited (see setModified)
	private boolean modified = false;
	// Whether changes are currently recorded (see setTrackChanges)
	private boolean trackChanges = true;
	
	private static final Vector<PropertyKey> flavors = new Vector<PropertyKey>();
	
	/**
	 * Create a new PdfAnnotation using given page height.
	 * @param pageHeight initial page height translate Java 2D rectangle to PDF rectangle.
	 * @param resourceManager the resource manager of the page this is annotation is added to.
	 */
	public PdfAnnotation(double pageHeight, PageResourceManager resourceManager) {
		this.resourceManager = resourceManager;
		this.pageHeight = pageHeight;

		// initialize the dictionary variable
		dictionary = new PdfDictionary();	
		dictionary.putEntry("Type", new PdfName("Annot"));
		
		// Set several default properties.
		setSubtype(getSubtype());
		// All PdfAnnotations, unless the subclass does not want the default, are flagged with a print attribute
		setFlags(0x4);
		// Give the annotation a generated name
		setName(StringUtil.trimmed(StringUtil.newId()));
		setTitle(PlatformUtils.getUserName());
		setSubject(defaultSubject());
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		setModifiedDate(cal.getTime());
	}

	/**
	 * Return <code>true</code> if this is a singleton annotation. 
	 * @return <code>false</code> by default.
	 */
	public boolean isSingleton() {
		return false;
	}

	/**
	 * This returns the time the annotation was created.
	 * @return null by default.
	 */
	public Date getCreationTime() {
		return null;
	}

	/**
	 * Set the time of creation for this annotation. Ignored by default.
	 * @param creationTime
	 */
	public void setCreationTime(Date creationTime) {
	}

	/**
	 * Free text shows its contents as its own text, and only markup annotations (those derived
	 * from AbstractAnnotation) carry a note; all others show none.
	 */
	@Override
	public boolean isNoteHidden() {
		return this instanceof Annotation || !(this instanceof AbstractAnnotation);
	}

	/**
	 * @return true by default.
	 */
	public boolean isShowable() {
		return true;
	}
	
	public void applyTransform(AffineTransform at, double pageHeight2) {
		Shape s = transformShapeAtHeight(at, getBounds(), pageHeight2);
		
		Rectangle2D bnds = s.getBounds2D();
		
		setPageHeight(pageHeight2);
		setBounds(bnds);
	}
	
	protected Shape transformShapeAtHeight(AffineTransform at, Shape shp, double newPageHeight) {
		// The first shift simplifies to -pageHeight, so the shape is moved into the old page's
		// coordinates, transformed, then moved back down by the new height.
		shp = AffineTransform.getTranslateInstance(0, newPageHeight - pageHeight - newPageHeight).createTransformedShape(shp);
		shp = at.createTransformedShape(shp);
		return AffineTransform.getTranslateInstance(0, newPageHeight).createTransformedShape(shp);
	}
	
	protected void transformPointAtHeight(AffineTransform at, Point2D pt, double newPageHeight) {
		AffineTransform.getTranslateInstance(0, newPageHeight - pageHeight - newPageHeight).transform(pt, pt);
		at.transform(pt, pt);
		AffineTransform.getTranslateInstance(0, newPageHeight).transform(pt, pt);
	}
	
	protected Color defaultColor() {
		return null;
	}
	
	/**
	 * Load the optional content group of this annotation from its dictionary.
	 * @throws PDFException 
	 */
	public void loadLayerState() throws PDFException {
		PdfObject dict = dictionary.getResolved("OC");
		if (dict instanceof PdfDictionary) {
			layer = new LayerVisibilityChange((PdfDictionary) dict, resourceManager.getCacheStore());
			layer.addListener(this);
		}
	}

	public int getStrokeWidth() {
		// PdfAnnotation doesn't use this
		return 0;
	}

	public void setRotation(int degrees) {
		// PdfAnnotation doesn't use this
	}

	/**
	 * @return the rotation in degrees (0 unless a subclass keeps one).
	 */
	public int getRotation() {
		return rotation;
	}

	public AffineTransform getRotationTransform() {
		return new AffineTransform();
	}

	/**
	 * Get a clipping bounds for this annotation.
	 * @return null for most
	 */
	public Rectangle2D getClipBounds() {
		return null;
	}
	
	public FormXObject getWidgetFormAppearance() {
		FormXObject form = getAppearanceForm(); 
		if (form != null) {
			List<ContentOperator> ops = form.getOperators();
			for (int i=0; i<ops.size(); i++) {
				// The last operator that draws an XObject named MWFOForm replaces the form.
				if (ops.get(i) instanceof XObjectOperator && StringUtil.isEqual(((XObjectOperator) ops.get(i)).getXObjectName(), "MWFOForm" )) {
					form = ((XObjectOperator) ops.get(i)).getXObject();
				}
			}
			return form;
		}
		return form;
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public boolean isSelected() {
		return selected;
	}

	// Edited since loaded (set by the inline editors); while change tracking is off, changes are not recorded.
	public void setModified(boolean b) {
		if (!b || trackChanges)
			modified = b;
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	// Turned off around document events that must not count as an edit of this annotation (SetAuthorCommand).
	public void setTrackChanges(boolean b) {
		trackChanges = b;
	}

	public boolean isTrackChanges() {
		return trackChanges;
	}

	public static class AnnotationTransferable implements Transferable {
		public static final DataFlavor FLAVOR = new DataFlavor(PdfAnnotation.class, "AnnotArray");
		
		private PdfAnnotation annot[];
		private Point2D.Double pts[];
		
		public AnnotationTransferable(PdfAnnotation a[], Point2D.Double p[]) {
			annot = a;
			pts = p;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (FLAVOR.equals(flavor))
				return true;
			return false;
		}

		@Override
		public Object getTransferData(DataFlavor flavor) {
			// Matching is by identity, so only this FLAVOR constant returns the data.
			if (flavor == FLAVOR) {
				return new Object[] { annot, pts };
			}
			return null;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { FLAVOR };
		}
	}
	
	public boolean isMarked() {
		List<PdfAnnotation> ls = getAnnotationsOfType("Marked");
		if (ls != null && ls.size() > 0) {
			PdfAnnotation info = ls.get(ls.size() - 1);
			// Assumes every Marked related entry is an IconAnnotation. Uses the last one added.
			return "Marked".equals(((IconAnnotation) info).getState());
		}

		return false;
	}
	
	public boolean hasScriptActions() {
		if (actions != null && actions.size() > 0) {
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction) {
					return true;
				}
			}
		}

		if (additionalActions != null && !additionalActions.isEmpty()) {
			if (additionalActions.getMouseUpActions() != null && additionalActions.getMouseUpActions().size() > 0) {
				Vector<Action2> acts = additionalActions.getMouseUpActions();
				for (int i = 0; i < acts.size(); i++) {
					if (acts.get(i) instanceof JavaScriptAction) {
						return true;
					}
				}
			}

			if (additionalActions.getMouseDownActions() != null && additionalActions.getMouseDownActions().size() > 0) {
				Vector<Action2> acts = additionalActions.getMouseDownActions();
				for (int i = 0; i < acts.size(); i++) {
					if (acts.get(i) instanceof JavaScriptAction) {
						return true;
					}
				}
			}

			if (additionalActions.getMouseEnterActions() != null && additionalActions.getMouseEnterActions().size() > 0) {
				Vector<Action2> acts = additionalActions.getMouseEnterActions();
				for (int i = 0; i < acts.size(); i++) {
					if (acts.get(i) instanceof JavaScriptAction) {
						return true;
					}
				}
			}

			if (additionalActions.getMouseExitActions() != null && additionalActions.getMouseExitActions().size() > 0) {
				Vector<Action2> acts = additionalActions.getMouseExitActions();
				for (int i = 0; i < acts.size(); i++) {
					if (acts.get(i) instanceof JavaScriptAction) {
						return true;
					}
				}
			}
			if (additionalActions.getBlurActions() != null && additionalActions.getBlurActions().size() > 0) {
				Vector<Action2> acts = additionalActions.getBlurActions();
				for (int i = 0; i < acts.size(); i++) {
					if (acts.get(i) instanceof JavaScriptAction) {
						return true;
					}
				}
			}
			if (additionalActions.getOnFocusActions() != null && additionalActions.getOnFocusActions().size() > 0) {
				Vector<Action2> acts = additionalActions.getOnFocusActions();
				for (int i = 0; i < acts.size(); i++) {
					if (acts.get(i) instanceof JavaScriptAction) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Apply a stroke read from the dictionary. Does nothing by default.
	 * @param stroke
	 */
	protected void applyStroke(BasicStroke stroke) {
	}

	public boolean hasBorder() {
		if (horizontalRadius == 0 && verticalRadius == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void setBold(boolean isBold) {
		// Bold sets both corner radii to 8 and writes Border [8, 8, width]. Clearing it removes
		// Border.
		horizontalRadius = isBold ? 8 : 0;
		verticalRadius = isBold ? 8 : 0;

		if (dictionary != null) {
			if (isBold) {
				PdfArray rarr = new PdfArray();
				rarr.add(new PdfNumber(horizontalRadius));
				rarr.add(new PdfNumber(verticalRadius));
				rarr.add(new PdfNumber(borderWidth));
				dictionary.putEntry("Border", rarr);
			} else {
				dictionary.removeIgnoreCase("Border");
			}
		}
		invalidateAppearance();
	}
	
	/**
	 * Get the intensity, 0 is off.
	 * @return intensity
	 */
	public double getIntensity() {
		return intensity;
	}
	
	/**
	 * Set the intensity of the border effect. 0 removes the border effect.
	 */
	@Override
	public void setStrokeWidth(double intensity) {
		this.intensity = intensity;
		
		if (dictionary != null) {
			// Intensity 0 removes BE. Any other value writes a cloudy effect with that intensity.
			if (this.intensity == 0) {
				dictionary.removeIgnoreCase("BE");
			} else {
				PdfDictionary bd = new PdfDictionary();
				bd.putEntry("S", new PdfName("C"));
				bd.putEntry("I", new PdfNumber(this.intensity));
				dictionary.putEntry("BE", bd);
			}
		}		
		invalidateAppearance();
	}

	@Override
	public BasicStroke getStroke() {
		return null;
	}

	@Override
	public void setStroke(BasicStroke stroke) {
	}

	/**
	 * @return the layer of this annotation.
	 */
	public LayerVisibilityChange getLayer() {
		return layer;
	}
	
	/**
	 * Set the layer property of this annotation.
	 * @param layer defines the layer of this annotation.
	 */
	public void setLayer(LayerVisibilityChange layer) {
		this.layer = layer;
		if (this.layer != null) {
			this.layer.addListener(this);
			if (component != null) component.setVisible(this.layer.isVisible());
			// This requires a dictionary. A new layer is attached without detaching an old one.
			dictionary.putEntry("OC", this.layer.toPdfObject());
		} else {
			dictionary.removeIgnoreCase("OC");
		}
	}
	
	public boolean belongsTo(OptionalGroup og) throws PDFException {
		if (layer != null) {
			return layer.containsLayer(og);
		}
		
		return false;
	}

	@Override
	public Vector<AnnotationInfo> getReviews() {
		Vector<AnnotationInfo> infos = new Vector<>();

		if (relatedByType != null && relatedByType.get("Review") != null) {
			Vector<PdfAnnotation> stateChanges = getAnnotationsOfType("Review");
			int len = stateChanges.size();
			for (int i = 0; i < len; i++) {
				IconAnnotation infoFromReply = (IconAnnotation) stateChanges.get(i);
				infos.add(new AnnotationMetadata(infoFromReply.getModifiedDate(), infoFromReply.getTitle(), infoFromReply.getState()));
			}
		}

		return infos;
	}
	
	@Override
	public Signature2 getMarkedState() {
		MarkedState state = null; 

		if (relatedByType != null && relatedByType.get("Marked") != null) {
			Vector<PdfAnnotation> stateChanges = getAnnotationsOfType("Marked");
			if (stateChanges != null && stateChanges.size() > 0) {
				// This reads the last Marked entry, as isMarked does.
				IconAnnotation infoFromReply = (IconAnnotation) stateChanges.get(stateChanges.size() - 1);
				boolean marked = infoFromReply.getState().equals("Marked");
				state = new MarkedState(infoFromReply.getModifiedDate(), infoFromReply.getTitle(), marked);
			}
		}

		return state;
	}

	public void generateAppearance() throws PDFException {
		Rectangle2D rect = getLocalRect();
		
		FormXObjectWriter writer = new FormXObjectWriter(rect, getResourceManager());
		
		prepareAppearance(writer);
		
		FormXObject fo = new FormXObject(writer.getContentStream(), null, resourceManager);
		onAppearanceBuilt(fo);
		setAppearance(new AnnotationMaps(fo));
		
		// The form is always cached, but it is written into AP only while an appearance is still
		// needed.
		if (needsAppearance) {
			PdfObject po = getDictionary().getResolved("AP");
			if (po == null || !(po instanceof PdfDictionary)) {
				po = new PdfDictionary();
				
				getDictionary().putEntry("AP", po);
			}

			writeAppearanceEntry("N", (PdfDictionary) po, writer);
		}
	}
	
	Rectangle2D getLocalRect() {
		return new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
	}
	
	void onAppearanceBuilt(FormXObject fo) {
		//Do nothing by default.  You can override
	}
	
	protected void prepareAppearance(FormXObjectWriter writer) throws PDFException {
		//Do nothing by default.  You can override
	}
	
	void writeAppearanceEntry(String name, PdfDictionary appearance, FormXObjectWriter writer) throws PDFException {
		PdfObject po = appearance.getRaw(name);
		// An existing indirect N takes on the new content stream in place of the old, so other
		// references to it stay valid.
		if (po instanceof PdfReference && po.getRefTarget() != null) {
			PdfReference ref = (PdfReference) po;
			po.getRefTarget().merge(ref, (PdfObject) writer.getContentStream());
			writer.getContentStream().addReference(ref);
		} else {
			// A state dictionary already under this name is left alone.
			if (po == null || !(po instanceof PdfDictionary))
				appearance.addIndirect(name, writer.getContentStream());
		}
	}

	/**
	 * Flip the given shape vertically within the bounds of this annotation.
	 * @param shape
	 */
	public Shape flipShape(Shape shape) {
		return flipShapeToRect(shape, bounds);
	}

	/**
	 * The top-left corner of this annotation's bounds, in page coordinates.
	 */
	public Point2D getOrigin() {
		return new Point2D.Double(bounds.getX(), bounds.getY());
	}

	/**
	 * Rebuild the shape after the bounds changed; same as updateShape.
	 */
	public void updateGeometry() {
		updateShape();
	}
	
	Shape flipShapeToRect(Shape shape, Rectangle2D rect) {
		// This flip maps y to height minus y. For example, y=0 becomes 20 in a rectangle of height
		// 20.
		AffineTransform trans = new AffineTransform(1.0, 0, 0, -1.0, 0, rect.getHeight());
		return trans.createTransformedShape(shape);
	}

	public String getSubtypeName() {
		return getSubtype();
	}

	// Other names callers use for the members above.
	public ActionEventMap getActionEvents() {
		return getAdditionalActions();
	}

	public Color getInnerColor() {
		return getInternalColor();
	}

	public Color getInteriorColor() {
		return getInternalColor();
	}

	public Color getOuterColor() {
		return getBorderColor();
	}

	/**
	 * @return true when this annotation refers to another one (IRT).
	 */
	public boolean hasReply() {
		return isReplyToSupported();
	}

	/**
	 * @return true when this annotation is a reply proper, not a member of a reply group.
	 */
	public boolean isReply() {
		return isReplyToSupported() && !isReplyGroup();
	}

	public PdfAnnotation getParentAnnotation() {
		return getReplyTo();
	}

	public void setInnerColor(Color c) {
		setInternalColor(c);
	}

	public void setInteriorColor(Color c) {
		setInternalColor(c);
	}

	/**
	 * @return the creator (T entry) of this annotation.
	 */
	public String getCreator() {
		return getTitle();
	}

	public void setCreator(String creator) {
		setTitle(creator);
	}

	public void setRoundedCorners(boolean rounded) {
		setBold(rounded);
	}

	public boolean hasRoundedCorners() {
		return hasBorder();
	}

	public void setIntensity(double intensity) {
		setStrokeWidth(intensity);
	}

	public double getBorderIntensity() {
		return getIntensity();
	}

	public int getHorizontalAlignment() {
		return getHorizontalAlign();
	}

	public void setHorizontalAlignment(int align) {
		setHorizontalAlign(align);
	}

	public int getVerticalAlignment() {
		return getVerticalAlign();
	}

	public void setVerticalAlignment(int align) {
		setVerticalAlign(align);
	}

	public LayerVisibilityChange getLayerVisibility() {
		return getLayer();
	}

	public void setLayerVisibility(LayerVisibilityChange layer) {
		setLayer(layer);
	}
	/**
	 * @return the head of the reply group this annotation belongs to (its IRT target with RT
	 *         Group), or null when it is not a group member.
	 */
	public PdfAnnotation getGroupParent() {
		return isReplyToSupported() && isReplyGroup() ? getReplyTo() : null;
	}

	/**
	 * @return true when other annotations are attached to this one as a reply group.
	 */
	public boolean isGroupHead() {
		if (replies != null) {
			for (PdfAnnotation reply : replies) {
				if (reply.isReplyGroup()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return true for a group head or a group member
	 */
	public boolean isGrouped() {
		return getGroupParent() != null || isGroupHead();
	}

	/**
	 * @return true when the annotation is shown: not hidden, not no-view, and its layer (if any)
	 *         is visible.
	 */
	public boolean isDisplayed() {
		return !isHidden() && !isNoView() && (layer == null || layer.isVisible());
	}
}
