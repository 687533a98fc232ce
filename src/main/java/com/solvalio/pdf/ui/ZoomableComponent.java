package com.solvalio.pdf.ui;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Component whose screen bounds come from model-space bounds through a transform of rotation, zoom
 * scale and screen scale. modelBounds must be set before scale or rotation is changed, since
 * updateTransform reads it.
 */
public abstract class ZoomableComponent extends JComponent {
	
	/*
	 * This is the system screen scale constant. It is obtained by dividing the screen resolution from
	 * java.awt.Toolkit by 72 points per inch. Typically, the default screen resolution is 96, so this constant is typically 1.3333 meaning default screen scale
	 * is 133%
	 */
	public static double screenScale = 96 / 72.0D;

	protected double scale;
	protected double rotation;
	protected AffineTransform transform;
	protected Rectangle2D modelBounds; //always current model... not necessarily reflected in view

	private static final double EPSILON = 1e-6;
	private Vector<PageTransformListener> listeners;
	
	private boolean layoutPending = false;
	
	static {
		try {
			// At 96 dpi this gives 96 / 72 = 1.333; if the toolkit fails, that fixed value stays.
			screenScale = Toolkit.getDefaultToolkit().getScreenResolution() / 72.0D;
		} catch (Throwable t) {
			// ignore, use fixed default
		}
	}
	
	public ZoomableComponent() {
		scale = 1;
		rotation = 0;
		transform = AffineTransform.getScaleInstance(screenScale, screenScale);	//initial scale includes screen scale 
	}

	public void setScale(double s) {
		// Components that forbid zoom are capped at 100%, though they can still shrink.
		if (!isZoomAllowed() && s > 1) {
			s = 1;
		}
		fireScaleChanging();
		scale = s;
		
		// The transform must be rebuilt before updateSize, which measures modelBounds through it;
		// children are laid out lazily on the next paint.
		updateTransform();
		layoutPending = true;
		updateSize();

		fireScaleChanged();
	}
	
	protected void updateChildren() {
		layoutPending = false;
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			if (c instanceof ZoomableComponent) {
				layoutChild((ZoomableComponent) c);
			}
		}
	}
	
	public void paint(Graphics g) {
		// Children are laid out before painting so they pick up the latest scale and rotation.
		if (layoutPending) {
			updateChildren();
		}
		
		super.paint(g);
	}

	protected void layoutChild(ZoomableComponent zc) {
		// A child takes its parent's scale and rotation, then is placed where the parent's
		// transform maps its model bounds.
		zc.setScale(scale);
		zc.setRotation(rotation);
		Shape shape = transform.createTransformedShape(zc.getModelBounds());
		Rectangle b = shape.getBounds();
		zc.setLocation(b.x, b.y);
	}

	/**
	 * Add a child component
	 * @param zc
	 */
	public void addChild(ZoomableComponent zc, int idx) {
		layoutChild(zc);
		add(zc, idx);
		repaint(zc.getX(), zc.getY(), zc.getWidth(), zc.getHeight());
	}

	/**
	 * Get model bounds of this panel
	 * @return
	 */
	protected Rectangle2D getModelBounds() {
		// Returns a copy so callers cannot change this component's model bounds.
		return (Rectangle2D) modelBounds.clone();
	}

	/**
	 * Set model bounds of this panel
	 * @param b
	 */
	protected void setModelBounds(Rectangle2D b) {
		modelBounds = new Rectangle2D.Double();
		modelBounds.setRect(b);
	}

	public void updateBounds() {
		// A child is positioned by its parent's transform, since its model bounds are in the
		// parent's model space.
		if(getParent() instanceof ZoomableComponent) {
			Shape shape = ((ZoomableComponent) getParent()).transform.createTransformedShape(modelBounds);
			setBounds(shape.getBounds());
		} else {
			Shape shape = transform.createTransformedShape(modelBounds);
			setBounds(shape.getBounds());
		}
	}

	public void setBoundsWithScale(int x, int y, int width, int height, double s) {
		setBounds(x, y, (width == -1 ? getWidth() : width), (height == -1 ? getHeight() : height));
		double effScale = s * screenScale;
		// A width or height of -1 keeps the current size. Example: x = 133 at scale 1 and screen
		// scale 1.333 gives a model x of about 100.
		modelBounds.setRect(x / effScale, y / effScale, width == -1 ? modelBounds.getWidth() : width / effScale, height == -1 ? modelBounds.getHeight() : height / effScale);
	}

	protected void translate(int dx, int dy) {

		setLocation(getX() + dx, getY() + dy);

		AffineTransform pr = null;
		if (getParent() != null && getParent() instanceof ZoomableComponent)
			pr = ((ZoomableComponent) getParent()).getInverseTransform();

		// With no zoomable parent the pixel delta is used as a model delta as is; otherwise it is
		// mapped back through the parent's inverse transform, rotation and scale included.
		if (pr == null || pr.isIdentity()) {
			modelBounds.setRect(modelBounds.getX() + dx, modelBounds.getY() + dy, modelBounds.getWidth(), modelBounds.getHeight());
		} else {
			Point2D.Double np = new Point2D.Double(dx, dy);
			Point2D delta = pr.deltaTransform(np, null);
			modelBounds.setRect(modelBounds.getX() + delta.getX(), modelBounds.getY() + delta.getY(), modelBounds.getWidth(), modelBounds.getHeight());
		}
	}

	public AffineTransform getInverseTransform() {
		try {
			return transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			// A transform that cannot be inverted falls back to identity, so callers never get
			// null.
			return new AffineTransform();
		}
	}

	private void updateSize() {
		Insets insets = getInsets();
		int hInsets = insets.left + insets.right;
		int vInsets = insets.top + insets.bottom;
		Shape shape = transform.createTransformedShape(modelBounds);
		Rectangle r = toIntRect(shape.getBounds2D());
		Dimension d = new Dimension(r.width + hInsets, r.height + vInsets);
		setPreferredSize(d);
		setSize(d);
	}

	private static final Rectangle toIntRect(Rectangle2D r) {
		double width = r.getWidth();
		double height = r.getHeight();
		// Sometimes a rectangle has negative width and height, just return an
		// empty rectangle in this case.
		if (width < 0.0 || height < 0.0)
			return new Rectangle();

		double x = r.getX();
		double y = r.getY();
		// EPSILON keeps rounding noise such as 9.9999999 or 10.0000001 from growing the rectangle
		// by a pixel.
		double x0 = Math.floor(x + EPSILON);
		double y0 = Math.floor(y + EPSILON);
		double x1 = Math.ceil(x + width - EPSILON);
		double y1 = Math.ceil(y + height - EPSILON);
		return new Rectangle((int) x0, (int) y0, (int) (x1 - x0), (int) (y1 - y0));
	}

	public void setRotation(double newRotation) {
		if (isRotationAllowed()) {
			rotation = newRotation;
			updateTransform();
			layoutPending = true;
			updateSize();
		}
	}

	public double getRotation() {
		return rotation;
	}

	public double getScale() {
		return scale;
	}
	
	protected boolean isZoomAllowed() {
		return true;
	}
	
	protected boolean isRotationAllowed() {
		return true;
	}

	public AffineTransform getTransform() {
		return transform;
	}
	
	protected void updateTransform() {
		// Rotation is applied first and scale second, so the scale works in unrotated model space.
		transform = AffineTransform.getRotateInstance(rotation);
		transform.scale(scale * screenScale, scale * screenScale);
		
		Point2D.Double br = new Point2D.Double(modelBounds.getWidth(), modelBounds.getHeight());
		AffineTransform.getRotateInstance(-rotation).transform(br, br);
		
		// After rotating, the page can land at negative coordinates; shifting by the page width or
		// height moves it back to the positive quadrant. Example: at 180° both br values are
		// negative, so both translations run.
		if (br.getX() < 0) {
			transform.translate(-modelBounds.getWidth(), 0);
		}
		
		if (br.getY() < 0) {
			transform.translate(0, -modelBounds.getHeight());
		}
	}
	
	public AffineTransform getRotatedTransform() {
		return StringUtil.rotate(-rotation, modelBounds).transform;
	}
	
	public double getEffectiveScale() {
		return scale * screenScale;
	}
	
	public void addScaleListener(PageTransformListener listener) {		
		// The listener list is created on first use; both fire methods return early while it is
		// null.
		if (listeners == null) {
			listeners = new Vector<PageTransformListener>();
		}
		
		listeners.add(listener);
	}
	
	/**
	 * Same as removeScaleListener.
	 */
	public void removeTransformListener(PageTransformListener listener) {
		removeScaleListener(listener);
	}

	public void removeScaleListener(PageTransformListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
	private void fireScaleChanging () {
		if (listeners == null) {
			return;
		}
		
		for (int x=0; x<listeners.size(); x++) {
			listeners.get(x).scaleChanging(scale, transform);
		}
	}
	
	private void fireScaleChanged () {
		if (listeners == null) {
			return;
		}
		
		for (int x=0; x<listeners.size(); x++) {
			listeners.get(x).scaleChanged(scale, transform);
		}
	}

	/**
	 * @return the page transform of the page view this component lies on (page units to view
	 *         pixels), see PageView.getPageTransform
	 */
	public AffineTransform getPageTransform() {
		return findViewer().getPageTransform();
	}

	/**
	 * @return the view transform of the page view this component lies on (PDF coordinates to view
	 *         pixels), see PageView.getViewTransform
	 */
	public AffineTransform getViewTransform() {
		return findViewer().getViewTransform();
	}

	/**
	 * @return the viewer showing this component (same as getDocumentModel)
	 */
	public PdfViewerPanel getViewer() {
		return getDocumentModel();
	}

	/**
	 * @return the viewer showing this component (same as getDocumentModel)
	 */
	public PdfViewerPanel getOwnerViewer() {
		return getDocumentModel();
	}

	/**
	 * @return the page this component belongs to (same as getPage)
	 */
	public IPDFPage getOwnerPage() {
		return getPage();
	}

	/**
	 * @return the zoom factor of this component, without the screen scale (same as getScale)
	 */
	public double getZoom() {
		return getScale();
	}

	/**
	 * @return the rotation of this component in radians (same as getRotation)
	 */
	public double getRotationAngle() {
		return getRotation();
	}

	public PdfViewerPanel getDocumentModel() {
		return findViewer().getDocumentModel();
	}

	/**
	 * Locates the PageView this component belongs to in the hierarchy.
	 */
	protected PageView findViewer() {
		Container c = this;
		// Walks up the hierarchy; gives null when there is no PageView ancestor, and
		// getDocumentModel then throws.
		while (c != null && !(c instanceof PageView)) {
			c = c.getParent();
		}

		return (PageView) c;
	}

	public IPDFPage getPage() {
		PageView v = findViewer();
		if (v != null) {
			return v.getShownPage();
		}
		
		return null;
	}

}
