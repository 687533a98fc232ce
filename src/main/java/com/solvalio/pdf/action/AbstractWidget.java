/*
 * Swing component that stands for one PDF annotation on a page view: it keeps the component's
 * model bounds and the annotation's page bounds in step, paints the annotation, and turns mouse
 * events into the annotation's actions. Model bounds are the annotation bounds shifted by origin
 * and grown by getBorderWidth on every side. updateOffsets derives widget bounds from the
 * annotation, and updateAnnotationBounds derives annotation bounds back from the widget; both
 * record offsetX/offsetY, which paint uses to place the annotation inside the border. Actions go
 * to the ActionVisitor pane, and the same pane, cast to PdfViewerPanel, supplies tool tip
 * settings, cursor scale and scrolling. The windowScale listeners live only between addNotify and
 * removeNotify.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionEventMap;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.n.defaults.HighlightDefaults;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.SimpleAnnotation;
import com.solvalio.pdf.annotation.model.SubjectlessAnnotation;
import com.solvalio.pdf.content.RenderHints;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.icons.StairShape;
import com.solvalio.rb.icons.SteppedIcon;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

public abstract class AbstractWidget extends ZoomableComponent implements MouseListener, MouseMotionListener, com.solvalio.pdf.annotations.AnnotationItem, Refreshable, DpiScale {

	/**
	 * The annotation this widget shows and edits; the constructor and updateOffsets dereference
	 * it, so it must not be null when the widget is built.
	 */
	protected PdfAnnotation annotation;
	/**
	 * Receives every action handed out by fireLinkActions; getDocumentModel casts it to
	 * PdfViewerPanel, so cursor, tool tip and scroll code need it to be one.
	 */
	protected ActionVisitor pane;
	/**
	 * Distance from the top-left of the model bounds to the annotation's top-left, normally the
	 * border width; paint translates by it before painting the annotation.
	 */
	protected double offsetX;
	protected double offsetY;
	/**
	 * Set by mousePressed when the widget's bounds lay wholly inside the viewport; mouseDragged
	 * autoscrolls only while it is true, and onReset clears it.
	 */
	protected boolean pressedInView = false;
	/**
	 * Page-space point subtracted from annotation bounds to get model bounds, and added back by
	 * updateAnnotationBounds.
	 */
	protected Point2D origin;
	/**
	 * When false, showPopup does nothing.
	 */
	private boolean popupEnabled = true;
	/**
	 * When true, paint draws the highlight frame over the annotation.
	 */
	protected boolean highlighted = false;
	
	private static final int MARGIN_UNUSED = 1;
	
	/**
	 * Called in registration order by notifyListeners; a listener added twice is called twice.
	 */
	private List<SelectionListener> selectionListeners = new Vector<SelectionListener>();
	
	/**
	 * Tool tip parts from the last getToolTipText call; when the new parts equal these, the cached
	 * ToolTipText client property is returned instead of rebuilding the HTML.
	 */
	private String lastTooltipSecond = ""; //$NON-NLS-1$
	private String lastTooltipFirst = ""; //$NON-NLS-1$
	/**
	 * While true, getToolTipText returns null once and clears the flag.
	 */
	protected boolean skipFirstTooltip = true;
	
	// The cursor icon is rebuilt whenever the window scale changes while the widget is on a page,
	// so it follows the current DPI.
	private final PropertyChangeListener windowScaleListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getPropertyName().equals("windowScale")){ //$NON-NLS-1$
				setCursor(createDefaultCursor());
			}
		}
	};

	// A subclass's listener that resets its handle cursors; it is added and removed with the one above.
	protected PropertyChangeListener handleScaleListener;
	
	/**
	 * Rebuilds the annotation's appearance; the bounds setters call it after changing bounds so
	 * the drawn appearance matches the new size.
	 */
	protected void refreshAppearance() {
		annotation.recomputeAppearance();
	}
	
	protected AbstractWidget(PdfAnnotation annotation, Point2D origin, ActionVisitor pane) {
		this.annotation = annotation;
		this.pane = pane;

		setFocusable(false);
		setAutoscrolls(true);
		this.origin = origin;

		// createDefaultCursor reads the scale through getDocumentModel, so pane must already be
		// set here.
		setCursor(createDefaultCursor());
		
		// Needs annotation and origin, which are both set above it.
		updateOffsets();
		
		// A hidden or NoView annotation gets an invisible widget, and showPopup then returns early
		// because isVisible is false.
		if (annotation.isHidden() || annotation.isNoView()) {	
			setVisible(false);	
		} 
		
		// Only motion events are subscribed here; MarkupWidget registers the press/click listener
		// itself.
		addMouseMotionListener(this);
		
		// This allows the component to show the tooltip even if it not the current component
		setToolTipText("");		 //$NON-NLS-1$
	}
	
	/**
	 * A subclass may return null, in which case showPopup shows nothing.
	 */
	protected PopupEditor createPopup() {
		return new PopupEditor(annotation, this, false);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		setCursor(createDefaultCursor());
		getDocumentModel().addPropertyChangeListener("windowScale", windowScaleListener); //$NON-NLS-1$
		if (handleScaleListener != null) {
			getDocumentModel().addPropertyChangeListener("windowScale", handleScaleListener); //$NON-NLS-1$
			handleScaleListener.propertyChange(new PropertyChangeEvent(this, "windowScale", null, null)); //$NON-NLS-1$
		}
	}

	@Override
	public void removeNotify() {
		// Listeners are removed before the superclass detaches the component, mirroring addNotify,
		// so a widget taken off the page stops reacting to scale changes.
		getDocumentModel().removePropertyChangeListener("windowScale", windowScaleListener); //$NON-NLS-1$
		getDocumentModel().removePropertyChangeListener("windowScale", handleScaleListener); //$NON-NLS-1$
		super.removeNotify();
	}

	/**
	 * Moves by at most the requested pixels so the widget stays inside its parent, then writes the
	 * new position back into the annotation bounds.
	 */
	public void moveBy(int x, int y) {
		int[] neworigin = clampOffset(x, y);
		translate(neworigin[0], neworigin[1]);
		updateAnnotationBounds();
	}

	/**
	 * Shrinks a move so the widget stays inside its parent's width and height; it needs a parent.
	 * Example: a widget at x=5, 20 wide, in a parent 100 wide: a move of -8 becomes -5, and a move
	 * of +90 becomes 100-25=75.
	 */
	public int[] clampOffset(int x, int y) {
		if (getBounds().x + x < 0) {
			x = -getBounds().x;
		} else if (getBounds().getMaxX() + x > getParent().getBounds().width) {
			x = getParent().getBounds().width - (int) getBounds().getMaxX();
		}

		if (getBounds().y + y < 0) {
			y = -getBounds().y;
		} else if (getBounds().getMaxY() + y > getParent().getBounds().height) {
			y = getParent().getBounds().height - (int) getBounds().getMaxY();
		}

		return new int[] { x, y };
	}

	/**
	 * Other name of clampOffset: how far this widget may move of the requested distance.
	 */
	public int[] limitMove(int dx, int dy) {
		return clampOffset(dx, dy);
	}

	/**
	 * Sets the annotation bounds for showing it on destination, with origin equal to destination's
	 * negated location divided by its effective scale. If the resulting rectangle would lie left
	 * of or above the current bounds on an axis, that axis is nudged by half a pixel before
	 * scaling and the rectangle is recomputed: destination x=-200 at scale 2 gives origin x 100,
	 * nudged to 100.25.
	 */
	public void scrollToShow(ZoomableComponent destination) {
		boolean changed = false;
		Point2D newOrigin = new Point2D.Double(-destination.getX()
				/ destination.getEffectiveScale(), -destination.getY()
				/ destination.getEffectiveScale());

		Rectangle2D newRect = computeBounds(destination, newOrigin);
		Rectangle newBounds = transformBounds(destination, newRect);

		if (getBounds().x > newBounds.x) {
			newOrigin.setLocation(((-destination.getX() + 0.5) / destination
					.getEffectiveScale()), newOrigin.getY());
			changed = true;
		}

		if (getBounds().y > newBounds.y) {
			newOrigin.setLocation(newOrigin.getX(), ((-destination.getY() + 0.5) / destination
					.getEffectiveScale()));
			changed = true;
		}

		if (changed) {
			newRect = computeBounds(destination, newOrigin);
		}

		annotation.setBounds(newRect);
	}

	/**
	 * Converts a page rectangle to pixel bounds the way updateOffsets builds model bounds:
	 * subtract origin, grow by the border width on each side, apply destination's transform, then
	 * shift by destination's location.
	 */
	private Rectangle transformBounds(ZoomableComponent destination, Rectangle2D newRect) {
		Rectangle2D.Double ra = new Rectangle2D.Double(newRect.getX()
				- origin.getX(), newRect.getY() - origin.getY(), newRect
				.getWidth(), newRect.getHeight());

		double margin = getBorderWidth();

		ra.x -= margin;
		ra.y -= margin;
		ra.width += 2.0 * margin;
		ra.height += 2.0 * margin;

		Rectangle newBounds = destination.getTransform().createTransformedShape(
				ra).getBounds();
		newBounds.translate(destination.getX(), destination.getY());
		return newBounds;
	}

	/**
	 * Works on a clone so the stored annotation rectangle is not changed; after shifting by
	 * newOrigin, a rotated destination replaces the rectangle with the bounding box of its rotated
	 * shape.
	 */
	protected Rectangle2D computeBounds(ZoomableComponent destination, Point2D newOrigin) {
		Rectangle2D newRect = (Rectangle2D) annotation.getBounds()
				.clone();
		newRect.setRect(newRect.getX() + newOrigin.getX(), newRect.getY()
				+ newOrigin.getY(), newRect.getWidth(), newRect.getHeight());

		AffineTransform rotation = destination.getRotatedTransform();
		if (!rotation.isIdentity()) {
			newRect = rotation.createTransformedShape(newRect).getBounds2D();
		}
		return newRect;
	}
	
	@Override
	public void setBoundsWithScale(int x, int y, int w, int h, double scale) {
		super.setBoundsWithScale(x, y, w, h, scale);
		
		updateAnnotationBounds();
		refreshAppearance();
	}

	/**
	 * Takes pixel bounds; when the parent zoom component has a non-identity inverse transform, the
	 * model bounds are the bounding box of those bounds mapped back through it, otherwise the
	 * pixel bounds are used as they are.
	 */
	public void setBoundsAndTransform(Rectangle bounds) {
		setBounds(bounds);

		AffineTransform itx = null;
		if (getParent() != null && getParent() instanceof ZoomableComponent) {
			itx = ((ZoomableComponent) getParent()).getInverseTransform();
		}

		if (itx != null && !itx.isIdentity()) {
			Rectangle2D newBounds = itx.createTransformedShape(
					bounds).getBounds2D();
			setModelBounds(newBounds);
			updateTransform();
		} else {
			setModelBounds(bounds);
		}

		updateAnnotationBounds();
		refreshAppearance();
	}
	
	@Override
	public void setOrigin(Point2D or) {
		origin = or;
		updateOffsets();
	}
	
	public Point2D getOrigin() {
		return origin;
	}

	/**
	 * Derives the model bounds from the annotation: its rectangle minus origin, grown by the
	 * border width on every side. Example: annotation at (110, 220) size 50x30, origin (100, 200)
	 * and border 1 give model bounds (9, 19) size 52x32 and offsets 110-100-9=1 and 1.
	 */
	public void updateOffsets() {
		Rectangle2D oldRect = annotation.getBounds();

		Rectangle2D.Double adjustedBounds = new Rectangle2D.Double(oldRect.getX()
				- origin.getX(), oldRect.getY() - origin.getY(), oldRect.getWidth(), oldRect.getHeight());

		double margin = getBorderWidth();

		adjustedBounds.x -= margin;
		adjustedBounds.y -= margin;
		adjustedBounds.width += 2.0 * margin;
		adjustedBounds.height += 2.0 * margin;

		offsetX = oldRect.getX() - origin.getX() - adjustedBounds.x;
		offsetY = oldRect.getY() - origin.getY() - adjustedBounds.y;

		setModelBounds(adjustedBounds);
		updateBounds();
	}
	
	/**
	 * Inverse of updateOffsets: strips the border from the model bounds and adds origin back.
	 * Example: model bounds (9, 19) size 52x32, border 1 and origin (100, 200) give annotation
	 * bounds (110, 220) size 50x30.
	 */
	protected void updateAnnotationBounds() {
		Rectangle2D oldBounds = getModelBounds();
		double margin = getBorderWidth();

		Rectangle2D.Double newBounds = new Rectangle2D.Double();
		
		newBounds.x = oldBounds.getX() + margin;
		newBounds.y = oldBounds.getY() + margin;
		newBounds.width = oldBounds.getWidth() - margin * 2.0;
		newBounds.height = oldBounds.getHeight() - margin * 2.0;

		offsetX = newBounds.getX() - oldBounds.getX();
		offsetY = newBounds.getY() - oldBounds.getY();

		newBounds.x += origin.getX();
		newBounds.y += origin.getY();
		
		// Ensure the width and height are  >= 0 
		newBounds.width = Math.max(newBounds.width, 0.0);
		newBounds.height = Math.max(newBounds.height, 0.0);
		
		setAnnotationBounds(newBounds);	
	}
	
	/**
	 * Called by updateAnnotationBounds; subclasses may override it to act on the write.
	 */
	public void setAnnotationBounds(Rectangle2D bounds) {
		annotation.setBounds(bounds);
	}

	@Override
	public PdfAnnotation getAnnotation() {
		return annotation;
	}
	
	/**
	 * A non-empty subject is followed by a break and a horizontal rule styled for the dark or
	 * light theme, and non-empty text is appended through CommentExport. With both empty the
	 * result is exactly <html></html>, which getToolTipText treats as no tool tip.
	 */
	private String buildToolTipHtml(String lcSubject, String lcText) {
		StringBuffer sb = new StringBuffer("<html>"); //$NON-NLS-1$
		if (!StringUtil.isEmpty((Object) lcSubject)) {
			sb.append(lcSubject + "<br>"); //$NON-NLS-1$
			sb.append("<HR " + (ThemeSettings.isDarkTheme() ? "COLOR=\"white\"" : "NOSHADE") + " WIDTH=\"100%\" SIZE=\"2\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		
		if (!StringUtil.isEmpty((Object) lcText)) {
			CommentExport.appendHtmlText(sb, lcText);
		}
		
		sb.append("</html>"); //$NON-NLS-1$
		
		return sb.toString();
	}

	@Override
	public String getToolTipText() {
		if(!ClientProperties.isToolTipEnabled(getDocumentModel())){
			return null;
		}

		// The first request after creation shows no tool tip
		if (skipFirstTooltip){
			skipFirstTooltip = false;
			return null;
		}

		if (annotation != null) {
			String subject = (annotation instanceof SimpleAnnotation && !(annotation instanceof SubjectlessAnnotation))  ? annotation.defaultSubject() : ""; //$NON-NLS-1$
			
			String first = subject
					+ (!StringUtil.isEmpty((Object) subject) && !StringUtil.isEmpty((Object) annotation.getContents()) ? "<br>" : "") //$NON-NLS-1$ //$NON-NLS-2$
					+ escapeHtml(StringUtil.nullToEmpty((Object) annotation.getContents()));
			String second = getToolTipDetails();

			// The date is appended even when the rest is empty, so a dated annotation never yields
			// the empty <html></html> case.
			if (annotation.getModifiedDate() != null){
				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
				first += " - " + df.format(annotation.getModifiedDate()); //$NON-NLS-1$
			}

			// Unchanged parts reuse the HTML cached in the ToolTipText client property instead of
			// rebuilding it on each hover request.
			if (StringUtil.areEqual(first, lastTooltipFirst) && StringUtil.areEqual(second,  lastTooltipSecond)){
				return (String) getClientProperty("ToolTipText"); //$NON-NLS-1$
			} else {
				lastTooltipFirst = first;
				lastTooltipSecond = second;
				String toolTipText = buildToolTipHtml(first, second);
				// An empty result clears the client property, so the cache and the returned null
				// agree.
				if (toolTipText.equals("<html></html>")) { //$NON-NLS-1$
					putClientProperty("ToolTipText", null); //$NON-NLS-1$
					return null;
				} else {
					putClientProperty("ToolTipText", toolTipText); //$NON-NLS-1$
					return toolTipText;
				}
			}
		} else {
			// Reached only when annotation is null; it returns an empty string, not null.
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Replaces the characters that have a meaning in HTML with their entities.
	 */
	protected static String escapeHtml(String s) {
		// Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. s must not be null;
		// getToolTipText passes the contents through nullToEmpty first.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Default second tool tip part, placed below the rule by buildToolTipHtml.
	 */
	protected String getToolTipDetails() {
		return annotation.getIconName();
	}
	
	/**
	 * Don't allow rotation of annotations which have the NoRotate flags.
	 */
	@Override
	protected boolean isRotationAllowed(){
		
		if (annotation.isNoRotate()){
			return false;
		}
		
		return true;        
	}
	
	/**
	 * Don't allow zoom of annotations which have the NoZoom flags.
	 */
	@Override
	protected boolean isZoomAllowed(){
		
		if (annotation.isNoZoom()){
			return false;
		}
		
		return true;             
	}


	@Override
	public void mouseEntered(MouseEvent me) {
		ActionEventMap aem = getAnnotation().getAdditionalActions();

		if (aem != null) {
			fireLinkActions(aem.getMouseEnterActions());
		}
	}

	@Override
	public void mouseExited(MouseEvent me) {
		ActionEventMap aem = getAnnotation().getAdditionalActions();

		if (aem != null) {
			fireLinkActions(aem.getMouseExitActions());
		}
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// Mouse-down actions fire before the visibility check below, which feeds pressedInView for
		// later drags.
		ActionEventMap aem = getAnnotation().getAdditionalActions();

		if (aem != null) {
			fireLinkActions(aem.getMouseDownActions());
		}
		
		// Remember whether the press happened while the component was fully in view
		Rectangle r = getBounds();
		// The bounds are shifted by the parent's location before being compared with the
		// viewport's view rectangle.
		r.translate(getParent().getX(), getParent().getY());
		pressedInView = getDocumentModel().getScrollPane().getViewport().getViewRect().contains(r);
	}
	
	@Override
	public void mouseReleased(MouseEvent me) {
		// A release already consumed by another listener fires neither the mouse-up actions nor
		// the annotation's main actions.
		if (me.isConsumed()){
			return;
		}

		ActionEventMap aem = getAnnotation().getAdditionalActions();

		if (aem != null) {
			fireLinkActions(aem.getMouseUpActions());
		}
		
		// The main actions run after the mouse-up actions on every unconsumed release.
		if (getAnnotation().getActions() != null) {
			fireLinkActions(getAnnotation().getActions());
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent me) {
		// Only a left-button double click opens the popup editor, at the click point.
		if ( (me.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && me.getClickCount() == 2) {
			showPopupAt(me.getX(), me.getY());
		}
	}
	
	/**
	 * Hands each action to pane in list order; nothing happens when either is null.
	 */
	public void fireLinkActions(List<Action2> actions) {
		if (actions == null || pane == null)
			return;

		for (int i = 0; i < actions.size(); i++) {
			Action2 la = actions.get(i);
			pane.visit(la);
		}
	}

	@Override
	public PdfViewerPanel getDocumentModel() {
		return (PdfViewerPanel) pane;
	}
	
	
	@Override
	protected PageView findViewer() {
		Container cont = getParent();
		while (cont != null && !(cont instanceof PageView)) {
			cont = cont.getParent();
		}
		
		return (PageView) cont;
	}
	
	@Override
	public IPDFPage getPage() {
		PageView pv = findViewer();
		if (pv != null) {
			return pv.getShownPage();
		}
		return null;
	}
	
	@Override
	public int getPageIndex(){
		IPDFPage page = getPage();
		if (page != null){
			return page.getPageIndex();
		}else{
			return -1;
		}
	}
	
	@Override
	public void showPopupAt(int x, int y) {
		showPopup(this, x, y);
    }

	/**
	 * Converts (x, y) from this widget's coordinates to screen coordinates and shows the editor
	 * there; disabled popups, invisible widgets and a null createPopup result show nothing.
	 */
	public void showPopup(AbstractWidget source, int x, int y) {
		if (!popupEnabled || !isVisible())
			return;
		
		PopupEditor popup = createPopup();
		if (popup != null) {
			Point p = new Point(x, y);
			SwingUtilities.convertPointToScreen(p, this);
			popup.setLocation(p);
			popup.setVisible(true);
		}
	}
	
    @Override
    public void paint(Graphics g) {   	
    	Graphics2D g2 = (Graphics2D) g;
		g2.addRenderingHints(PDFRenderHints.getRenderingHints());
		if (ColorMode.useStrokeNormalization()) {
			g2.setRenderingHint(RenderHints.KEY_STROKE_CONTROL, RenderHints.VALUE_STROKE_NORMALIZE);
		}
		
		AffineTransform origTx = g2.getTransform();
		g2.transform(getTransform());
		g2.translate(offsetX, offsetY);
		
		annotation.paint(g2);

		g2.setTransform(origTx);
		
		if (isHighlighted()) {
			paintHighlight(g2);
		}
	}
	
    /**
     * A highlight frame needs both a stroke and a color; without either, none is drawn.
     */
    protected boolean hasHighlightStyle() {
    	if (HighlightDefaults.getStroke() == null || HighlightDefaults.getColor() == null) {
    		return false;
    	} else {
    		return true;
    	}    	
    }

    /**
     * The frame is inset by half the stroke width so the whole line falls inside the component: a
     * 2-pixel stroke on a 40x20 widget draws the rectangle (1, 1, 38, 18).
     */
    public void paintHighlight(Graphics2D g2) {
    	if (hasHighlightStyle()) {
    		g2.clipRect(0, 0, getWidth(), getHeight());
 		
    		Stroke origStroke = g2.getStroke();
    		BasicStroke stroke = HighlightDefaults.getStroke();
    		g2.setStroke(stroke);
    		g2.setColor(HighlightDefaults.getColor());
    		g2.draw(new Rectangle2D.Double(stroke.getLineWidth() / 2.0f,
    				stroke.getLineWidth() / 2.0f, 
    				getWidth() - stroke.getLineWidth(), 
    				getHeight() - stroke.getLineWidth()));
    		g2.setStroke(origStroke);
    	}
    }
    
	/**
	 * Icon size and hot spot both scale for the current document: the hot spot is (4, 1) in a
	 * 16-pixel icon, so a scaled size of 32 gives (8, 2).
	 */
	public Cursor createHandCursor() {
		
		return IconSizes.createCursor(new SteppedIcon(IconSizes.scale(16,getDocumentModel())), new Point((int)(4 * IconSizes.scale(16, getDocumentModel()) / 16.0),(int) (IconSizes.scale(16,getDocumentModel()) / 16.0)));
	}
	
	protected Cursor createDefaultCursor() {
		// The hot spot is one twentieth of the scaled size on each axis, for example (1, 1) at 20
		// and (2, 2) at 40.
		return IconSizes.createCursor(new StairShape(IconSizes.scale(20, getDocumentModel()), false), new Point((int) (IconSizes.scale(20, getDocumentModel()) / 20.0), (int) (IconSizes.scale(20, getDocumentModel()) / 20.0)));
	}
	
	protected Cursor createMoveCursor() {
		// Same size and hot spot as createDefaultCursor.
		return IconSizes.createCursor(new StairShape(IconSizes.scale(20, getDocumentModel()), true), new Point((int) (IconSizes.scale(20, getDocumentModel()) / 20.0), (int) (IconSizes.scale(20, getDocumentModel()) / 20.0)));
	}
	
	// Scrolls the viewport to follow a highlighted component while it is dragged
	@Override
	public void mouseDragged(MouseEvent e) {
		// Scrolls only while the widget is highlighted, the press began with it fully in view, and
		// its top and bottom are within the parent. Once it leaves the viewport's view, the
		// viewport scrolls to it and repaints at once instead of waiting for a later paint.
		if (isHighlighted() && getBounds().y >= 0 && getBounds().getMaxY() <= getParent().getBounds().height && pressedInView) {
			Rectangle r = getBounds();
			r.translate(getParent().getX(), getParent().getY());
			if (!getDocumentModel().getScrollPane().getViewport().getViewRect().contains(r)) {
				scrollRectToVisible(new Rectangle(0, 0, getBounds().width, getBounds().height));
				getDocumentModel().getScrollPane().getViewport().paintImmediately(getDocumentModel().getScrollPane().getViewport().getVisibleRect().getBounds());
			}
		}
	}
    @Override
    public void mouseMoved(MouseEvent e) {}

	/**
	 * @return the offsetX
	 */
	public double getOffsetX() {
		return offsetX;
	}

	/**
	 * @return the offsetY
	 */
	public double getOffsetY() {
		return offsetY;
	}
	
	public void setHighlighted(boolean b) {
		this.highlighted = b;
		repaint();
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}
	
	public void setPopupEnabled(boolean popupEnabled) {
		this.popupEnabled = popupEnabled;
	}

	public boolean isPopupEnabled() {
		return popupEnabled;
	}

	@Override
	public void refresh(){
		refreshAppearance();
		repaint();
	}

	/**
	 * Switches the widget on or off: an inactive widget is disabled. Subclasses switch their drag
	 * handles along with it.
	 */
	public void setActive(boolean active) {
		setEnabled(active);
		repaint();
	}

	/**
	 * Puts the child components (the drag handles) back in place for the widget's current size:
	 * each child that follows the widget's resizes is told the size again.
	 */
	public void updateLayout() {
		// The event is synthetic: children get componentResized directly, without AWT dispatching
		// it.
		ComponentEvent resized = new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED);
		for (Component child : getComponents()) {
			if (child instanceof ComponentListener) {
				((ComponentListener) child).componentResized(resized);
			}
		}
		repaint();
	}

	/**
	 * Takes the widget off the page view it sits on and repaints the area it covered. Subclasses
	 * bring their own state up to date first.
	 */
	protected void onRemove() {
		Container parent = getParent();
		if (parent != null) {
			// The bounds are read before removal because the area to repaint is the one the widget
			// covered in the parent.
			Rectangle r = getBounds();
			parent.remove(this);
			parent.repaint(r.x, r.y, r.width, r.height);
		}
	}

	/**
	 * Puts the widget back in line with its annotation: a pending press is forgotten and the
	 * bounds are taken again from the annotation.
	 */
	protected void onReset() {
		pressedInView = false;
		updateOffsets();
		repaint();
	}

	/**
	 * Only SimpleAnnotation instances count as not editable.
	 */
	public boolean hasEditableAnnotation(){
		if (annotation instanceof SimpleAnnotation){
			return false;
		}
		return true;
	}
	
	/**
	 * Margin added on each side by updateOffsets and transformBounds and removed by
	 * updateAnnotationBounds; overriding it changes all three together.
	 */
	public int getBorderWidth() {
		return 1;
	}

	public double getDragThreshold(){
		return 10d;
	}

	public void notifyListeners(){
		for (SelectionListener listener : selectionListeners){
			listener.execute();
		}
	}

	public void addListener(SelectionListener listener){
		selectionListeners.add(listener);
	}

	public void removeListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}	

	public PdfAnnotation getPdfAnnotation() {
		return getAnnotation();
	}
}
