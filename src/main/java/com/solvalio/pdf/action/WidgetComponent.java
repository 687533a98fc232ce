package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.annotations.action.WidgetSelectionListener;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.n.defaults.HighlightDefaults;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.FlagSetter;
import com.solvalio.pdf.annotation.RadioButtonField;
import com.solvalio.pdf.annotation.TextFieldWidget;
import com.solvalio.pdf.blend.BlendComposite;
import com.solvalio.pdf.blend.MultiplyBlend;
import com.solvalio.pdf.content.RenderHints;
import com.solvalio.pdf.form.field.FormField;
import com.solvalio.pdf.io.AffineTransformHolder;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.javascript.QJavaScriptHandler;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.document.PDFDocumentBase;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This class acts as a proxy for a FieldWidget. This component's derived
 * classes are responsible for illustrating the various pieces of a Widget and
 * for instantiating an overlay component. An overlay component is a component
 * intended for entering data into the Widget.
 */

public abstract class WidgetComponent extends AbstractWidget implements FocusListener, KeyListener {

	/**
	 * Holds the overlay component for this widget. It is created lazily by
	 * getOverlay().
	 */
	protected JComponent overlayComponent;

	/**
	 * Set to true if this field is currently active
	 */
	private boolean active;

	/**
	 * Set to true if the widget should draw a focus frame
	 */
	private boolean showFocusFrame = true;

	/**
	 * Set while the overlay is being activated; value scripts are skipped
	 * meanwhile.
	 */
	private boolean suppressingEvents = false;

	/**
	 * Last cursor set on this component.
	 */
	private Cursor customCursor;

	/**
	 * Highlight color
	 */
	public static Color highlightColor = new Color(0.5f, 0.65f, 0.87f);

	/**
	 * White color
	 */
	public static Color whiteColor = new Color(255, 255, 255);
	
	private static final Composite highlightComposite = new BlendComposite(1f,
			new MultiplyBlend(), null, 0f, null, false);
	
	protected Composite fillComposite = highlightComposite;

	private static final Color lightBlue = new Color(223, 228, 255);

	protected Color fillColor = lightBlue;

	private static final Color translucentBlue = new Color(205, 213, 255, 100);

	protected Color fallbackFillColor = translucentBlue;

	/**
	 * Color of the field name of marked widgets in debug mode.
	 */
	private static final Color textHighlightColor = new Color(3, 209, 204);

	private static final Color debugColor = new Color(115, 0, 115, 204);

	private static final double triangleWidth = 11.5;
	private static final double triangleHeight = 5.5;
	
	private boolean pendingFocusRequest = false;

	private boolean highlighted2 = false;

	/**
	 * Constructor
	 *
	 * @param widget
	 *            Widget this component represents.
	 * @param pagePt
	 *            Location of upper-left corner of page on which this widget is
	 *            displayed.
	 * @param pane
	 *            Pane in which we get displayed
	 */
	public WidgetComponent(FieldWidget widget, Point2D pagePt, ActionVisitor pane) {
		super(widget, pagePt, pane);

		setFocusable(true);

		// refreshAppearance does nothing in this class; subclasses may refresh here during
		// construction.
		refreshAppearance();

		// turn off auto scrolling
		setAutoscrolls(false);

		// Set color
		setBackground(widget.getBackgroundColor());

		Paint p = widget.getFieldAppearance().getFillColor();
		if (p instanceof Color)
			setForeground((Color) p);

		// Non-field widgets clear their own cursor and use the parent's.
		if (!widget.isField()) {
			setCursor(null);
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		// Tooltips are wrapped in html so that long text wraps. An empty string is set when the
		// field has no tooltip text.
		if (!StringUtil.isNullOrEmpty((Object) widget.getField().getTooltip())) {
			setToolTipText("<html>" + CommentExport.wrapHtml(widget.getField().getTooltip()).toString() + "</html>");
		} else {
			setToolTipText("");
		}
		addMouseListener(this);
		addKeyListener(this);
		addFocusListener(this);
	}

	/**
	 * Called when the widget is activated, after its overlay has been shown.
	 *
	 * @throws PDFException
	 */
	public abstract void onActivate() throws PDFException;

	/**
	 * @param bFireActions
	 *            True if the method should fire the associated actions, or false, if not.
	 */
	public abstract void onDeactivate(boolean bFireActions) throws PDFException;

	public abstract Object getValue();

	/**
	 * This method must return an overlay component for use when the widget has
	 * been activated, or null if there is none.
	 */
	public abstract JComponent createOverlay();

	/**
	 * Attaches the specified overlay component to this component and adds it
	 * to the parent right after this component.
	 */
	public void attachOverlay(JComponent overlay) {
		// Subclasses without an editing component return null from createOverlay, and nothing is
		// attached.
		if (overlay == null)
			return;

		// The overlay stays hidden until activate() shows it.
		overlay.setVisible(false);

		// set bounds of overlay component in screen coordinates, not widget
		// coordinates
		overlay.setBounds(getScreenBounds());

		// set foreground color of overlay component
		overlay.setForeground(getForeground());

		// set font of overlay component
		float fontSize = (float) (getWidgetModel().getTextFormat().getSize() * getScale());
		// Only a positive size replaces the overlay font. A zero size keeps the overlay's current
		// font. For example, 12 pt at scale 1.5 gives 18.
		if (fontSize > 0) {
			Font f = overlay.getFont();
			f = f.deriveFont(fontSize);
			overlay.setFont(f);
		}

		// set overlay to be transparent
		overlay.setOpaque(false);

		// add focus and key listeners to the overlay component
		overlay.addFocusListener(this);
		overlay.addKeyListener(this);

		// The overlay is inserted directly after this component in the parent's child order. If
		// this component is not found, it is appended instead.
		int index = indexOfChild((JComponent) this);
		if (index == -1)
			getParent().add(overlay);
		else
			getParent().add(overlay, index + 1);

	}

	/**
	 * Returns the index within its parent of the specified component.
	 * 
	 * @param c
	 *            Component whose index to get.
	 * @return Index of the component within its parent.
	 */
	private int indexOfChild(JComponent c) {
		for (int i = 0; i < getParent().getComponentCount(); ++i) {
			if (getParent().getComponent(i) == c)
				return i;
		}
		return -1;
	}

	/**
	 * Returns the widget this component represents.
	 */
	public FieldWidget getWidgetModel() {
		return (FieldWidget) annotation;
	}

	/**
	 * Returns the form field this component represents.
	 *
	 * @return Form field this component represents.
	 */
	public FormField getFormField() {
		return (FormField) getWidgetModel().getField();
	}

	@Override
	public boolean isFocusable() {
		boolean fontchoice = super.isFocusable();
		// Only widgets that are fields can take focus.
		if (fontchoice && getWidgetModel().isField())
			return true;
		return false;
	}

	/**
	 * Returns true if this component has the keyboard focus or is active.
	 *
	 * @return True if this component has the keyboard focus or is active, or false, if not.
	 */
	@Override
	public boolean hasFocus() {
		// An active widget counts as focused. This keeps the highlight fill off while its overlay
		// is editing.
		if (super.hasFocus() || isActive())
			return true;
		return false;
	}

	/**
	 * Returns true if this component is currently active. Having focus and
	 * being active is not the same thing.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Refreshes the appearance of this widget.
	 */
	public void recomputeAppearanceAndRepaint() {
		annotation.recomputeAppearance();
		repaint();
	}

	@Override
	protected void refreshAppearance() {
		// nothing
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		// Only a permanent focus gain on this component itself counts, and only while not yet
		// active. Focus arriving on the overlay, or a temporary gain, never re-activates.
		if (!e.isTemporary() && e.getComponent() == this && !isActive()) {
			// The flag is set by fireLinkActions when a FocusAction ran. It is consumed by exactly
			// one focus gain, which then skips the scroll into view.
			if (pendingFocusRequest)
				pendingFocusRequest = false;
			else
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JComponent c = (JComponent) getParent();
						// The parent scrolls only when the widget lies wholly outside the visible
						// area. A partly visible widget is left where it is.
						if (c != null && !c.getVisibleRect().contains(getBounds()))
							if (!c.getVisibleRect().intersects(getBounds()))
								c.scrollRectToVisible(getBounds());
					}
				});

			// Activation happens before the focus scripts, so scripts run while the overlay is
			// already showing.
			activate(true);
			runFocusGainedScripts();
			
			if (getFormField() != null) {
				getFormField().fireEvent(0);
			}
		}
	}
	
	protected void runFocusGainedScripts() {
		if (getWidgetModel().getAdditionalActions() != null) {
			fireLinkActions(getWidgetModel().getAdditionalActions().getFocusActions());
		}
		
		dispatchFocusGained();
	}

	protected void dispatchFocusGained() {
		if (getWidgetModel().getAdditionalActions() == null
				|| getWidgetModel().getAdditionalActions().getFocusActions() == null) {
			return;
		}
		
		Vector actions = getWidgetModel().getAdditionalActions().getFocusActions();
		for (int i = 0; i < actions.size(); i++) {
			// Only JavaScript actions are dispatched here, and only while a script handler exists
			// and is not inactive.
			if (actions.get(i) instanceof JavaScriptAction && getJavaScriptHandler() != null
					&& getJavaScriptHandler().getState() != QJavaScriptHandler.State.INACTIVE) {
				try {
					getJavaScriptHandler().fireFocus((JavaScriptAction) actions.get(i),
							getJavaScriptHandler().getWidgetObject(getWidgetModel()), Boolean.FALSE, Boolean.FALSE,
							getWidgetModel().getField().getFullName());

				} catch (PDFException e2) {
					// Script failures are swallowed, printed only in debug mode, and the remaining
					// actions still run.
					if (LicenseValidator.isDebugEnabled()) {
						e2.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Focus moving from this component to its own overlay must not deactivate it. Only a loss
		// on the overlay, or on a widget that has no overlay, ends editing.
		if (!e.isTemporary() && (getOverlay() == null || e.getComponent() == getOverlay())) {
			deactivate();
			try {
				getFieldActionHandler().clearFlag(this);
			} catch (PDFException e1) {
				e1.printStackTrace();
			}
			runFocusLostScripts();

			if (getFormField() != null) {
				getFormField().fireEvent(1);
			}
		}
	}

	public FlagSetter getFieldActionHandler() {

		return ClientProperties.getFontKey(getDocumentModel());
	}

	protected void runFocusLostScripts() {
		if (getWidgetModel().getAdditionalActions() != null) {
			fireLinkActions(getWidgetModel().getAdditionalActions().getBlurActions());
		}

		dispatchFocusLost();

	}

	private void dispatchFocusLost() {
		if (getWidgetModel().getAdditionalActions() == null
				|| getWidgetModel().getAdditionalActions().getBlurActions() == null) {
			return;
		}

		Vector actions = getWidgetModel().getAdditionalActions().getBlurActions();
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) instanceof JavaScriptAction && getJavaScriptHandler() != null
					&& getJavaScriptHandler().getState() != QJavaScriptHandler.State.INACTIVE) {
				try {
					getJavaScriptHandler().fireBlur((JavaScriptAction) actions.get(i),
							getJavaScriptHandler().getWidgetObject(getWidgetModel()), Boolean.FALSE, Boolean.FALSE,
							getWidgetModel().getField().getFullName());

				} catch (PDFException e2) {
					if (LicenseValidator.isDebugEnabled()) {
						e2.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns the screen location of the widget model that this component represents.
	 */
	public Rectangle getScreenBounds() {
		// The annotation rectangle is made relative to the page origin before it is mapped to
		// screen space.
		Rectangle2D.Double rect = new Rectangle2D.Double();
		rect.setRect(annotation.getBounds());
		rect.x -= origin.getX();
		rect.y -= origin.getY();
		// A zoomable parent's transform takes precedence over the annotation's own transform.
		if (getParent() instanceof ZoomableComponent) {
			AffineTransform at = ((ZoomableComponent) getParent()).getTransform();
			return at.createTransformedShape(rect).getBounds();
		}

		return getTransform().createTransformedShape(rect).getBounds();
	}

	public boolean hasNoOverlay() {
		if (overlayComponent == null)
			return true;
		else
			return false;
	}

	public JComponent getOverlay() {
		// The overlay is created and attached on first use. Later calls only resync its bounds and
		// font to the current zoom.
		if (overlayComponent == null) {
			overlayComponent = createOverlay();
			attachOverlay(overlayComponent);
		} else {
			// update the bounds and the font size.
			overlayComponent.setBounds(getScreenBounds());
			
			float fontSize = (float) (getWidgetModel().getTextFormat().getSize() * getScale());
			// The font is rederived only when the size actually changed, which avoids a relayout
			// on every bounds update.
			if (fontSize > 0 && fontSize != overlayComponent.getFont().getSize2D()) {
				overlayComponent.setFont(overlayComponent.getFont().deriveFont(fontSize));
			}
		}
		return overlayComponent;
	}

	// ******************************** KeyListener methods

	/**
	 * Inherits from KeyListener. Invoked when a key has been pressed.
	 *
	 * @param e
	 *            Details about the event that occurred
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// nothing
	}

	/**
	 * Inherits from KeyListener. Invoked when a key has been released.
	 *
	 * @param e
	 *            Details about the event that occurred
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// nothing
	}

	/**
	 * Inherits from KeyListener. Invoked when a key has been typed.
	 *
	 * @param e
	 *            Details about the event that occurred
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		// nothing
	}

	// ******************************** MouseListener methods

	/**
	 * Inherits from MouseListener. Invoked when the mouse button has been
	 * clicked (pressed and released) on the component.
	 *
	 * @param e
	 *            Details about the event that occurred
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// nothing
	}

	/**
	 * Overridden from JComponent. Paint the widget annotation with anti-aliased
	 * drawing.
	 *
	 * @param gg
	 *            Graphics object to paint
	 */
	@Override
	public void paint(Graphics gg) {
		Graphics2D g2d = (Graphics2D) gg;

		AffineTransform oldTransform = g2d.getTransform();
		g2d.transform(getTransform());
		g2d.translate(offsetX, offsetY);

		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		if (ColorMode.isHintEnabled()) {
			g2d.setRenderingHint(RenderHints.HINT_KEY, RenderHints.HINT_VALUE);
		}

		// Paint the widget annotation
		annotation.paint(g2d);

		// Fill a highlight over the field if it doesn't have the focus
		if (showFocusFrame && !hasFocus() && getWidgetModel().isField()) {
			Composite oldComposite = g2d.getComposite();
			Rectangle2D.Double rc = new Rectangle2D.Double(0, 0, annotation.getBounds().getWidth(),
					annotation.getBounds().getHeight());
			// If the blend composite throws, blending is switched off for the whole document, and
			// this and every later paint use the plain translucent fill.
			if (ClientProperties.isBlendHighlightEnabled(getDocumentModel())) {
				try {
					g2d.setColor(fillColor);
					g2d.setComposite(fillComposite);
					g2d.fill(rc);
				} catch (Throwable e) {
					ClientProperties.disableBlendHighlight(getDocumentModel());
					g2d.setComposite(oldComposite);
					g2d.setColor(fallbackFillColor);
					g2d.fill(rc);
				}
			} else {
				g2d.setColor(fallbackFillColor);
				g2d.fill(rc);
			}
			// The composite is restored even after the fallback path, so the read-only frame and
			// the debug overlay draw normally.
			g2d.setComposite(oldComposite);

			// Read-only fields get a 1-unit red frame inset by half the pen width, so the stroke
			// stays inside the widget.
			if (getWidgetModel().getField().isReadOnly()) {

				Graphics2D g22 = (Graphics2D) g2d.create();
				float penw = 1.0f;
				g2d.setStroke(new BasicStroke(penw));
				rc = new Rectangle2D.Double(penw / 2f, penw / 2f, annotation.getBounds().getWidth() - penw,
						annotation.getBounds().getHeight() - penw);
				g2d.setColor(Color.red);
				g2d.draw(rc);
				g2d = g22;
			}
		}

		if (ClientProperties.isDebugOverlayEnabled(getDocumentModel())) {
			Rectangle2D rc = new Rectangle2D.Double(0, 0, annotation.getBounds().getWidth(),
					annotation.getBounds().getHeight());
			g2d.setColor(java.awt.Color.black);
			
			if ((getWidgetModel().getBorderWidth() == 0 || getWidgetModel().getBorderColor() == null)
					|| getWidgetModel() instanceof RadioButtonField) {
				
				// don't draw bounding box if the field is read only and the focus frame is showing
				if (!getWidgetModel().getField().isReadOnly() || !showFocusFrame) {
					g2d.draw(rc);
				}
			}

			Font f = new Font("SansSerif", Font.PLAIN, 8);
			g2d.setFont(f);
			FontMetrics fm = g2d.getFontMetrics();
			Rectangle2D sb = fm.getStringBounds(getWidgetModel().getField().getFullName(), g2d);

			if (isHighlighted())
				g2d.setColor(debugColor);

			double width = rc.getWidth();
			double height = rc.getHeight();
			// Rotations that are multiples of 360 take the unrotated path. Other rotations swap to
			// the rotated extent so the label stays upright and centred.
			if (getWidgetModel().getRotation() % 360 != 0) {
				AffineTransformHolder atp = StringUtil.rotatedBounds(Math.toRadians(-getWidgetModel().getRotation()),
						getWidgetModel().getBounds());
				width = Math.abs(atp.size.getX());
				height = Math.abs(atp.size.getY());
				g2d.transform(atp.transform);
			}
			// The name label is centred with a 1-unit margin. With width 100 and text width 40,
			// the box starts at x = 29 and is 42 wide.
			Rectangle2D.Double bgRect = new Rectangle2D.Double(((width - sb.getWidth()) / 2d) - 1, ((height - sb.getHeight()) / 2d) - 1,
					sb.getWidth() + 2, sb.getHeight() + 2);
			g2d.fill(bgRect);
			g2d.setColor(Color.white);

			if (getWidgetModel().isMarked())
				g2d.setColor(textHighlightColor);

			g2d.drawString(getWidgetModel().getField().getFullName(), (float) (width - sb.getWidth()) / 2,
					(float) ((height - sb.getHeight()) / 2d + sb.getHeight()) - 2);

			if (ClientProperties.isTabOrderShown(getDocumentModel())) {
				int tabID = 0;
				// The tab number counts WidgetComponents from the last child backwards. With
				// children [W1, P, W2], W2 gets 1 and W1 gets 2.
				for (int i = getParent().getComponentCount() - 1; i >= 0; --i) {
					if (getParent().getComponent(i) instanceof WidgetComponent) {
						tabID++;
						if (getParent().getComponent(i) == this)
							break;
					}
				}
				String id = Integer.toString(tabID);
				sb = fm.getStringBounds(id, g2d);

				g2d.setColor(java.awt.Color.black);
				g2d.fill(new Rectangle2D.Double(width - sb.getWidth() - 4, 0, sb.getWidth() + 4, sb.getHeight() + 2));

				g2d.setColor(Color.white);
				g2d.drawString(id, (float) (width - sb.getWidth() - 2), (float) sb.getHeight() - 1);
			}
		}

		if (this instanceof com.solvalio.pdf.action.TextFieldWidget) {
			if (((TextFieldWidget) getWidgetModel()).needsOverflowCheck()) {
				// When overflow still needs computing, it is computed on a later event cycle. The
				// marker then appears on a subsequent paint rather than this one.
				SwingUtilities.invokeLater(() -> {
					((TextFieldWidget) getWidgetModel()).checkOverflow();
				});
			} else if (((TextFieldWidget) getWidgetModel()).checkOverflow()) {
				AffineTransformHolder atp = null;
				Rectangle2D rc = new Rectangle2D.Double(0, 0, annotation.getBounds().getWidth(),
						annotation.getBounds().getHeight());
				double width = rc.getWidth();
				double height = rc.getHeight();
				if (getWidgetModel().getRotation() % 360 != 0) {
					atp = StringUtil.rotatedBounds(Math.toRadians(-getWidgetModel().getRotation()),
							getWidgetModel().getBounds());
					width = Math.abs(atp.size.getX());
					height = Math.abs(atp.size.getY());
					g2d.transform(atp.transform);
				}
				g2d.setColor(Color.black);
				// The overflow marker is an 11.5 by 5.5 black box in the bottom-right corner,
				// holding three 1.5-unit white dots. isOverTriangle uses the same two constants,
				// so they must change together.
				g2d.fill(new Rectangle2D.Double(width - triangleWidth, height - triangleHeight, triangleWidth, triangleHeight));
				g2d.setColor(Color.white);
				// The dots sit 9.5, 6.5 and 3.5 units from the right edge, which leaves 1.5-unit
				// gaps inside the box.
				g2d.fill(new Rectangle2D.Double(width - 9.5, height - 3.5, 1.5, 1.5));
				g2d.fill(new Rectangle2D.Double(width - 6.5, height - 3.5, 1.5, 1.5));
				g2d.fill(new Rectangle2D.Double(width - 3.5, height - 3.5, 1.5, 1.5));

			}
		}

		if (this instanceof ImageTool && ((ImageTool) this).isPressed()
				&& (getWidgetModel().getHighlightMode() == 2 || getWidgetModel().getHighlightMode() == 1)) {
			Composite oldComposite = g2d.getComposite();
			// The blend composite is used only on the device type tested here. Any other device
			// gets the plain translucent colour instead.
			if (g2d.getDeviceConfiguration().getDevice().getType() == 2) {
				g2d.setColor(fillColor);
				g2d.setComposite(fillComposite);
			} else {
				g2d.setColor(fallbackFillColor);
			}

			if (getWidgetModel().getHighlightMode() == 2) {
				// A border width of 0 still gets a 1-unit outline for the pressed highlight.
				double w = annotation.getBorderWidth() == 0 ? 1 : annotation.getBorderWidth();

				Stroke s = new BasicStroke((float) w);
				g2d.setStroke(s);
				// The outline is inset by half the stroke width. For w = 2 it starts at (1, 1) and
				// is 2 narrower and shorter than the widget.
				g2d.draw(new Rectangle2D.Double(w / 2, w / 2, annotation.getBounds().getWidth() - w,
						annotation.getBounds().getHeight() - w));
			} else if (getWidgetModel().getHighlightMode() == 1) {
				g2d.fill(new Rectangle2D.Double(0, 0, annotation.getBounds().getWidth(),
						annotation.getBounds().getHeight()));
			}

			g2d.setComposite(oldComposite);
		}

		// The original transform is restored before the highlight and the children are painted.
		// Both work in plain component coordinates, not annotation space.
		g2d.setTransform(oldTransform);

		// if the annotation is "highlit", paint the highlight on top of it
		if (isHighlighted() || highlighted2)
			paintHighlight(g2d);

		// recursively paint children
		paintChildren(g2d);
	}

	@Override
	public void paintHighlight(Graphics2D g2d) {
		if (!hasHighlightStyle()) return;
		
		// Clipping to the component keeps the highlight stroke from spilling onto neighbouring
		// widgets.
		g2d.clipRect(0, 0, getWidth(), getHeight());

		java.awt.Stroke oldStroke = g2d.getStroke();
		java.awt.BasicStroke highlightStroke = HighlightDefaults.getStroke();
		g2d.setStroke(highlightStroke);
		if (ClientProperties.isDebugOverlayEnabled(getDocumentModel()))
			g2d.setColor(debugColor);
		else
			g2d.setColor(HighlightDefaults.getColor());

		// The rectangle is inset by half the line width, so the whole stroke stays within the
		// clip. For a 2-unit stroke it starts at (1, 1).
		g2d.draw(new Rectangle2D.Double(highlightStroke.getLineWidth() / 2.0f, highlightStroke.getLineWidth() / 2.0f,
				getWidth() - highlightStroke.getLineWidth(), getHeight() - highlightStroke.getLineWidth()));

		g2d.setStroke(oldStroke);
	}

	/**
	 * Sets the highlighted state of this component and, when set, notifies the
	 * document's selection listener.
	 *
	 * @param b
	 */

	public void setSearchHighlighted(boolean b) {
		highlighted2 = b;
		repaint();
		// The selection listener is notified only when the highlight is turned on, not when it is
		// cleared.
		if (b && getDocumentModel().getSelectionListener() instanceof WidgetSelectionListener)
			((WidgetSelectionListener) getDocumentModel().getSelectionListener()).onWidgetSelected(new Vector<AbstractWidget>(java.util.Collections.singletonList((AbstractWidget) this)));
	}

	/**
	 * Return the current tool tip text being displayed for this component.
	 *
	 * @return Current tool tip text being displayed, or null if there is no tool
	 *         tip text.
	 */
	@Override
	public String getToolTipText() {
		// An empty tooltip returns null, so no tooltip is shown.
		if (StringUtil.isNullOrEmpty((Object) (String) getClientProperty("ToolTipText"))) {
			return null;
		} else {
			return (String) getClientProperty("ToolTipText");
		}
	}

	/**
	 * Set the active flag
	 *
	 * @param a
	 *            Value of the active flag to set
	 */
	public void setActive(boolean a) {
		active = a;
	}

	/**
	 * Initiates the functionality associated with this widget. For widgets with
	 * values, such as text fields, this method typically shows an overlay
	 * component so the user can enter a value.
	 *
	 * @param requestFocus
	 *            true if the overlay component should request the keyboard
	 *            focus; false if it should not.
	 */
	public synchronized void activate(final boolean requestFocus) {
		// Non-fields, non-editable widgets and already active widgets return here. A repeated call
		// is therefore a no-op.
		if (!getWidgetModel().isField() || !getWidgetModel().isEditAllowed() || isActive())
			return;

		// The active flag is set before the overlay takes focus. Without it, the focus events it
		// triggers would see an inactive widget and re-enter activation.
		setActive(true);

		if (getOverlay() != null) {
			getOverlay().setVisible(true);
			if (requestFocus)
				getOverlay().grabFocus();

			// Hiding this component is deferred to a later event cycle, after the overlay has been
			// made visible and given focus in this one.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					setVisible(false);
				}
			});

			try {
				suppressingEvents = true;
				onActivate();
			} catch (PDFException e) {
				if (LicenseValidator.isDebugEnabled()) {
					e.printStackTrace();
				}
			} finally {
				suppressingEvents = false;
			}
		}
		if (getParent() != null)
			getParent().repaint();
	}

	/**
	 * Removes the functionality associated with this widget. For widgets with
	 * values, this method hides the overlay component.
	 *
	 */
	public void deactivate() {
		// Deactivating a widget that is not active does nothing, so focusLost can call this
		// unconditionally.
		if (!getWidgetModel().isField() || !isActive())
			return;

		if (getOverlay() != null) {
			// This is the reverse of activate(). The widget is shown at once, and the overlay is
			// hidden later, so the field is never left with neither visible.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					getOverlay().setVisible(false);
				}
			});
			setVisible(true);
		}
		setActive(false);
		if (getParent() != null)
			getParent().repaint();
	}

	/**
	 * Returns true if this component should draw a focus frame.
	 *
	 * @return True if this component should draw a focus frame, or false, if
	 *         not.
	 */
	public boolean isShowFocusFrame() {
		return showFocusFrame;
	}

	/**
	 * Sets the draw focus frame property on this component. If this flag is
	 * true, a field that is not the focus component is painted with a
	 * highlight fill.
	 *
	 * @param b
	 *            Flag indicating as to whether or not a focus frame should be
	 *            drawn for this component.
	 */
	public void setShowFocusFrame(boolean b) {
		showFocusFrame = b;
		repaint();
	}

	// ******************************** protected methods

	/**
	 * Updates the transform used to transform the graphics context before an
	 * annotation is drawn, and updates the overlay if there is one.
	 */
	@Override
	protected void updateTransform() {
		super.updateTransform();

		// Only an existing overlay is resynced here; a missing one is not created just because the
		// transform changed.
		if (overlayComponent != null)
			getOverlay();
	}

	/**
	 * Inherits from Component. Sets the bounds of this component.
	 *
	 * @param bounds
	 *            Bounds to set for this component
	 */
	@Override
	public void setBoundsAndTransform(Rectangle bounds) {
		setBounds(bounds);

		// ask parent for the current inverse transform
		AffineTransform tx = null;
		if (getParent() != null) {
			if (getParent() instanceof ZoomableComponent) {
				tx = ((ZoomableComponent) getParent()).getInverseTransform();
			}
		}

		// set the bounds of the annotation
		if (tx == null || tx.isIdentity()) {
			setModelBounds(bounds);
		} else {
			Shape newBounds = tx.createTransformedShape(bounds);
			setModelBounds(newBounds.getBounds2D());
			updateTransform();
		}
		updateAnnotationBounds();
	}

	/**
	 * Overridden from AbstractAnnotation. Passes the mouse event to the parent
	 * if the widget isn't a field, otherwise calls the base method.
	 * 
	 * @param e
	 *            Mouse event to process.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		// Non-field widgets forward mouse events to the page, as though the widget were not there.
		if (!getWidgetModel().isField() && getParent() != null) {
			getParent().dispatchEvent(e);
		} else {
			super.mouseDragged(e);
		}
	}

	/**
	 * Overridden from AbstractAnnotation. Passes the mouse event to the parent
	 * if the widget isn't a field, otherwise calls the base method.
	 * 
	 * @param e
	 *            Mouse event to process.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		if (!getWidgetModel().isField() && getParent() != null) {
			getParent().dispatchEvent(e);
		} else {
			super.mouseMoved(e);
		}
	}

	/**
	 * Override from AbstractAnnotation to call up the action handler chain and
	 * handle widget action scripts.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (!getWidgetModel().isField() && getParent() != null) {
			// if this widget isn't a field, then if the user clicks on it
			// pretend they clicked on the page.
			getParent().dispatchEvent(e);
		} else if (e.getButton() == MouseEvent.BUTTON1 && !e.isPopupTrigger()) {

			// Focus is requested before the base handling and the mouse-down scripts, so those run
			// with the field already activated.
			if (isFocusable()) {
				// set focus to the field
				setRequestFocusEnabled(true);
				requestFocus();
				super.mousePressed(e);

				runMousePressedScripts(e.isControlDown(), e.isShiftDown());
			}
		}
	}

	protected void runMousePressedScripts(Boolean ctrlDown, Boolean shiftDown) {
		QJavaScriptHandler actMgr = getJavaScriptHandler();

		if (getWidgetModel().getAdditionalActions() != null
				&& getWidgetModel().getAdditionalActions().getMouseDownActions() != null) {
			Vector actions = getWidgetModel().getAdditionalActions().getMouseDownActions();
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction && actMgr != null && actMgr.getState() != QJavaScriptHandler.State.INACTIVE) {
					try {
						actMgr.fireMouseDown((JavaScriptAction) actions.get(i), 
								actMgr.getWidgetObject(getWidgetModel()),
								ctrlDown,
								shiftDown,
								getWidgetModel().getField().getFullName());

					} catch (PDFException pe) {
						if (LicenseValidator.isDebugEnabled()) {
							pe.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Override from AbstractAnnotation to call up the action handler chain and
	 * handle widget action scripts when the mouse is released.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// release
		if (!getWidgetModel().isField() && getParent() != null) {
			getParent().dispatchEvent(e);
		} else {
			super.mouseReleased(e);

			runMouseReleasedScripts(e.isControlDown(), e.isShiftDown());
		}
	}

	protected void runMouseReleasedScripts(Boolean ctrlDown, Boolean shiftDown) {
		QJavaScriptHandler actMgr = getJavaScriptHandler();

		// Activation actions take precedence over mouse-up actions. The two lists are never
		// combined.
		Vector v = new Vector();
		if (getWidgetModel().getActions() != null)
			v.addAll(getWidgetModel().getActions());
		else if (getWidgetModel().getAdditionalActions() != null
				&& getWidgetModel().getAdditionalActions().getMouseUpActions() != null)
			v.addAll((getWidgetModel().getAdditionalActions().getMouseUpActions()));

		for (int i = 0; i < v.size(); i++) {
			if (v.get(i) instanceof JavaScriptAction && actMgr != null && actMgr.getState() != QJavaScriptHandler.State.INACTIVE) {
				try {
					actMgr.fireMouseUp((JavaScriptAction) v.get(i), 
							actMgr.getWidgetObject(getWidgetModel()),
							ctrlDown,
							shiftDown,
							getWidgetModel().getField().getFullName());

				} catch (PDFException pe) {
					if (LicenseValidator.isDebugEnabled()) {
						pe.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Override from AbstractAnnotation to call up the action handler chain and
	 * handle widget action scripts when the mouse pointer enters this
	 * field.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		// Over the overflow marker, the default cursor replaces the hand, unless the hand tool is
		// active.
		if (!isHandCursorActive() && isOverTriangle(e)) {
			setCursor(createDefaultCursor());
		} else {
			setCursor(getCursor());
		}

		super.mouseEntered(e);

		runMouseEnterScripts(e.isControlDown(), e.isShiftDown());

	}

	protected void runMouseEnterScripts(Boolean ctrlDown, Boolean shiftDown) {
		QJavaScriptHandler actMgr = getJavaScriptHandler();

		if (getWidgetModel().getAdditionalActions() != null
				&& getWidgetModel().getAdditionalActions().getMouseEnterActions() != null) {
			Vector actions = getWidgetModel().getAdditionalActions().getMouseEnterActions();
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction && actMgr != null && actMgr.getState() != QJavaScriptHandler.State.INACTIVE) {
					try {
						actMgr.fireMouseEnter((JavaScriptAction) actions.get(i), 
								actMgr.getWidgetObject(getWidgetModel()),
								ctrlDown,
								shiftDown,
								getWidgetModel().getField().getFullName());

					} catch (PDFException pe) {
						if (LicenseValidator.isDebugEnabled()) {
							pe.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Override from AbstractAnnotation to call up the action handler chain and
	 * handle widget action scripts when the mouse pointer exits this
	 * field.
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);

		runMouseExitScripts(e.isControlDown(), e.isShiftDown());
	}

	protected void runMouseExitScripts(Boolean ctrlDown, Boolean shiftDown) {
		QJavaScriptHandler actMgr = getJavaScriptHandler();

		if (getWidgetModel().getAdditionalActions() != null
				&& getWidgetModel().getAdditionalActions().getMouseExitActions() != null) {
			Vector actions = getWidgetModel().getAdditionalActions().getMouseExitActions();
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction && actMgr != null && actMgr.getState() != QJavaScriptHandler.State.INACTIVE) {
					try {
						actMgr.fireMouseExit((JavaScriptAction) actions.get(i), 
								actMgr.getWidgetObject(getWidgetModel()),
								ctrlDown,
								shiftDown,
								getWidgetModel().getField().getFullName());

					} catch (PDFException pe) {
						if (LicenseValidator.isDebugEnabled()) {
							pe.printStackTrace();
						}
					}
				}
			}
		}
	}

	protected boolean isOverTriangle(MouseEvent e) {

		if (this instanceof com.solvalio.pdf.action.TextFieldWidget && ((TextFieldWidget) getWidgetModel()).checkOverflow()) {

			AffineTransform at2 = new AffineTransform(getTransform());
			at2.translate(offsetX, offsetY);

			Point2D where = null;

			try {
				at2 = at2.createInverse();

				where = at2.transform(new Point(e.getX(), e.getY()), null);

				AffineTransformHolder atp = null;
				Rectangle2D rc = new Rectangle2D.Double(0, 0, annotation.getBounds().getWidth(),
						annotation.getBounds().getHeight());
				double width = rc.getWidth();
				double height = rc.getHeight();
				if (getWidgetModel().getRotation() % 360 != 0) {
					atp = StringUtil.rotatedBounds(Math.toRadians(-getWidgetModel().getRotation()),
							getWidgetModel().getBounds());
					width = Math.abs(atp.size.getX());
					height = Math.abs(atp.size.getY());
				}

				// Both edges of the marker area count as inside.
				if (where.getX() >= width - triangleWidth && where.getX() <= width && where.getY() >= height - triangleHeight
						&& where.getY() <= height)
					return true;
			} catch (Exception ex) {
				// If the transform cannot be inverted, the point is treated as not over the
				// marker.
				return false;
			}
		}
		return false;
	}

	/**
	 * Fire the actions associated with the specified link event target.
	 *
	 * @param actions
	 *            Actions to execute.
	 */
	@Override
	public void fireLinkActions(List<Action2> actions) {
		if (actions == null)
			return;

		// Without a pane, the actions are dropped and the flag is not touched.
		if (pane != null) {
			for (int i = 0; i < actions.size(); ++i) {
				Action2 ac = actions.get(i);

				// a focus action skips the scroll into view on the next focus gain
				if (ac instanceof GotoAction)
					pendingFocusRequest = true;

				pane.visit(ac);
			}
		}
	}

	/**
	 * Returns the JavaScript handler of the document the form field of this
	 * widget belongs to.
	 *
	 */
	protected QJavaScriptHandler getJavaScriptHandler() {
		// The document owner must be a PDFDocumentBase, or this cast fails.
		return ((PDFDocumentBase) getFormField().getForm().getDocument())
				.getJavaScriptHandler();

	}

	public String runValueScript(String curval, String change, int selstart) {
		return runValueScriptWith(curval, "", change, selstart);
	}

	/**
	 * Runs any keystroke script associated with this field. If there is no
	 * such script or the action handler is null, curval is returned
	 * unchanged. If a script rejects the change, an empty string is returned.
	 * Otherwise, the change as set by the scripts is returned.
	 * 
	 * @param curval Text to be inserted.
	 * @param prefix Characters before change.
	 * @param change Current value of the field.
	 * @param selstart Start of selection.
	 * @return "" if the change is rejected, otherwise the resulting change.
	 */
	protected String runValueScriptWith (String curval, String prefix, String change, int selstart) {
		// While activate() runs onActivate(), the overlay may be filled programmatically.
		// Keystroke scripts are skipped then, and the value passes through unchanged.
		if (suppressingEvents)
			return curval;

		String rcval = curval;

		QJavaScriptHandler actMgr = getJavaScriptHandler();
		// With no field actions or no keystroke actions, the current value is returned as is.
		if (getWidgetModel().getField().getActions() == null
				|| getWidgetModel().getField().getActions().getKeystrokeActions() == null)
			return rcval;

		Vector actions = getWidgetModel().getField().getActions().getKeystrokeActions();
		for (int j = 0; j < actions.size(); j++) {
			if (actions.get(j) instanceof JavaScriptAction && actMgr != null && actMgr.getState() != QJavaScriptHandler.State.INACTIVE) {
				Event evt;
				try {
					evt = actMgr.fireKeystroke((JavaScriptAction) actions.get(j),
							actMgr.getFieldObject(getWidgetModel().getField()),
							Integer.valueOf(0),
							change,
							prefix,
							Boolean.FALSE,
							Boolean.FALSE,
							Boolean.FALSE,
							Integer.valueOf(selstart),
							Integer.valueOf(selstart),
							getWidgetModel().getField().getFullName(),
							rcval,
							Boolean.FALSE);

				} catch (PDFException pe) {
					if (LicenseValidator.isDebugEnabled()) {
						pe.printStackTrace();
					}
					// If any script fails, the original value is returned, and changes made by
					// earlier scripts in the chain are discarded.
					return curval;
				}

				if (evt != null) {
					// A script that clears rc rejects the change. The empty string is the only
					// rejection signal, so callers cannot tell it apart from an accepted empty
					// change.
					if (!evt.jsGet_rc()) {
						return "";
					}
					// The change produced by one script becomes the change handed to the next
					// keystroke script. Scripts therefore act as a chain in list order.
					rcval = evt.jsGet_change();
				}
			}
		}
		return rcval;
	}

	public boolean isHandCursorActive() {
		return ClientProperties.isHandToolActive(getDocumentModel());
	}

	@Override
	public Cursor getCursor() {
		if (isHandCursorActive())
			return createDefaultCursor();

		if (getWidgetModel().isField())
			return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		// A non-field widget takes its parent's cursor, so this call needs a parent.
		return getParent().getCursor();
	}

	@Override
	public void setCursor(Cursor cursor) {

		// The cursor is compared by reference, so setting the same cursor again is skipped.
		if (customCursor != cursor) {
			customCursor = cursor;
			super.setCursor(cursor);
		}
	}
}
