/*
 * Component for a digital signature form field that has no editor overlay and no value. A single
 * left click, or Enter or Space, hands the click to a new SignHandler together with the underlying
 * form signature field. Painting works in two coordinate spaces. The fill, the required outline,
 * the annotation appearance and the field-name label go through the widget transform and offsets.
 * The saved transform and clip are then restored, so the "Sign Here" tag or the validity icon
 * lands at the component's top-left corner. Hovering toggles the highlight, which is painted last.
 */
package com.solvalio.pdf.action;

import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.actions.ActionVisitor;
import com.solvalio.pdf.annotations.AnnotationItem;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.RadioButtonField;
import com.solvalio.pdf.annotation.SignatureField;
import com.solvalio.pdf.crypto.SignatureValidator;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.ColorMode;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.content.RenderHints;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SignatureWidget extends WidgetComponent implements AnnotationItem, com.solvalio.pdf.annotations.components.SignatureComponent {
	private static Font labelFont = new Font("LucidaSans", Font.PLAIN, //$NON-NLS-1$
			(int) PlatformUtils.computeRatio(new JLabel().getFont().getSize(), 6));
	private static Color lightColor = new Color(235, 123, 98);
	private static Color darkColor = new Color(181, 78, 69);
	/**
	 * Tag outline with a point on its right side, built once at class load with its coordinates
	 * scaled by the UI scale except the corners at 1.
	 */
	private static GeneralPath signatureShape= new GeneralPath();
	static {
		signatureShape.moveTo(1, 1);
					  
		signatureShape.lineTo(29*PlatformUtils.getUiScale(), 1);
		signatureShape.lineTo(33*PlatformUtils.getUiScale(), 6*PlatformUtils.getUiScale());
		signatureShape.lineTo(29*PlatformUtils.getUiScale(), 10*PlatformUtils.getUiScale());
		signatureShape.lineTo(1, 10*PlatformUtils.getUiScale());
		signatureShape.closePath();
	}

	public SignatureWidget(FieldWidget annot, Point2D point, ActionVisitor visitor) {
		super(annot, point, visitor);
		
		setCursor(createHandCursor());
		refreshTooltip();
	}

	@Override
	protected void refreshAppearance() {
		// Do nothing.
	}
	
	/**
	 * Signature widgets have no editor.
	 */
	@Override
	public JComponent createOverlay() {
		return null;
	}
	
	@Override
	public void onActivate() {

	}

	@Override
	public void onDeactivate(boolean siblings) {

	}
	
	@Override
	public Object getValue() {
		return null;
	}
	

	@Override
	public void keyPressed(KeyEvent keyevent) {
		if (keyevent.getKeyCode() == KeyEvent.VK_ENTER || keyevent.getKeyCode() == KeyEvent.VK_SPACE) {
			// Builds a button-1 single-click event at the component's origin, so that the keyboard
			// path passes mouseClicked's filter and signs the same way a click does.
			MouseEvent e = new MouseEvent(this, MouseEvent.MOUSE_FIRST, 0, InputEvent.BUTTON1_MASK, 0, 0, 1, false);
			mouseClicked(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent mouseevent) {
		// Only single clicks count; the second event of a double click, whose click count is 2, is
		// ignored.
		if ((mouseevent.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && mouseevent.getClickCount() == 1) {
			com.solvalio.pdf.form.field.SignatureWidget sigField = (com.solvalio.pdf.form.field.SignatureWidget) ((SignatureField) annotation).getField();
			SignHandler signVisitor = new SignHandler();
			signVisitor.handleClick(this, mouseevent.getX(), mouseevent.getY(), sigField);
		}
	}

	@Override
	public void mouseEntered(MouseEvent mouseevent) {
		super.setHighlighted(true);
		super.mouseEntered(mouseevent);
	}

	@Override
	public void mouseExited(MouseEvent mouseevent) {
		super.setHighlighted(false);
		super.mouseExited(mouseevent);
	}

	@Override
	public void paint(Graphics g1) {
		com.solvalio.pdf.form.field.SignatureWidget sigField = (com.solvalio.pdf.form.field.SignatureWidget) ((SignatureField) annotation).getField();
		SignatureValidator signatureInfo = sigField.getSignatureInfo();

		Graphics2D g2 = (Graphics2D) g1;
		// The transform and clip are saved so that the tag or icon can later be painted in plain
		// component coordinates.
		AffineTransform af = g2.getTransform();
		Shape clip = g2.getClip();
		
		g2.transform(getTransform());	
		g2.translate(offsetX, offsetY);
		
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		// Stroke normalization depends on the color mode.
		if (ColorMode.isActive()) {
			g2.setRenderingHint(RenderHints.KEY_STROKE_CONTROL, RenderHints.VALUE_STROKE_NORMALIZE);
		}
		
		// Fill the background of unsigned fields.
		if (isShowFocusFrame() && !sigField.isSigned()) {
			Composite origComposite = g2.getComposite();
			// Any Throwable while setting up the translucent fill turns it off for the whole
			// document, so later paints go straight to the opaque fallback colour.
			if(ClientProperties.isTranslucentFillEnabled(getDocumentModel())) {
				try {
					g2.setColor(fillColor);
					g2.setComposite(fillComposite);
				} catch (Throwable t) {
					// Fall back to an opaque fill when the translucent one fails.
					ClientProperties.disableTranslucentFill(getDocumentModel());
					g2.setComposite(origComposite);
					g2.setColor(fallbackFillColor);
				}
			} else {
				g2.setColor(fallbackFillColor);
			}
			
			Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, annotation.getBounds().getWidth(), annotation.getBounds().getHeight());
			// The fill itself can fail too, so the same fallback repeats here and fills again with
			// the opaque colour.
			try {
				g2.fill(rect);
			} catch (Throwable t) {
				ClientProperties.disableTranslucentFill(getDocumentModel());
				
				g2.setComposite(origComposite);
				g2.setColor(fallbackFillColor);
				g2.fill(rect);
			}
			// Restores the composite so that the annotation is not drawn with the translucent fill
			// composite.
			g2.setComposite(origComposite);
			
			// Required fields get a thin red outline; painting then goes on with a copy made beforehand.
			if (sigField.isRequired()) {
				// The copy keeps the stroke and colour from before the outline, so the painting
				// that follows is unaffected by them.
				Graphics2D errorG = (Graphics2D) g2.create();
				float width = 1f;
				g2.setStroke(new BasicStroke(width));
				// The rectangle is inset by half the stroke so the 1-wide line stays inside; a
				// 100x40 field gives a rectangle at 0.5,0.5 sized 99x39.
				rect = new Rectangle2D.Double(width/2, width/2, annotation.getBounds().getWidth() - width, annotation.getBounds().getHeight() - width);
				g2.setColor(Color.red);
				g2.draw(rect);
				g2 = errorG;
			}
		}

		// draw the annotation
		annotation.paintAnnotation(g2);
		 
		// Outline the widget and label it with its field name.
		if ((ClientProperties.isShowFieldNames(getDocumentModel()))) {
			Rectangle2D.Double r = new Rectangle2D.Double(0, 0, annotation.getBounds().getWidth(), annotation.getBounds().getHeight());
			g2.setColor(Color.black);
			
			// The plain outline is drawn when the widget has a zero border width or no stroke
			// colour, or for a radio button whose field is optional or when no focus frame is
			// shown.
			if ((getWidgetModel().getBorderLineWidth() == 0) || (getWidgetModel().getStrokeColor() == null) || (getWidgetModel() instanceof RadioButtonField && (!getWidgetModel().getField().isRequired() || !isShowFocusFrame()))) {
				g2.draw(r);
			}
			
			g2.setFont(new Font("SansSerif", Font.PLAIN, 8));
			Rectangle2D strbnds = g2.getFontMetrics().getStringBounds(getWidgetModel().getField().getName(), g2);
			// The backing box is centred and is one unit larger than the text bounds on every
			// side; the white text is then drawn centred over it.
			Rectangle2D.Double strRect = new Rectangle2D.Double((r.getWidth() - strbnds.getWidth()) / 2 - 1, 
					(r.getHeight() - strbnds.getHeight()) / 2 - 1, strbnds.getWidth() + 2, strbnds.getHeight() + 2);
			g2.fill(strRect);
			
			g2.setColor(Color.white);
			
			g2.drawString(getWidgetModel().getField().getName(), 
					(float) (r.getWidth() - strbnds.getWidth()) / 2, 
					(float) ((r.getHeight() - strbnds.getHeight()) / 2 + strbnds.getHeight()) - 2);
		}

		// Draw the signature tag or the signature status icon.
		g2.setTransform(af);
		g2.setClip(clip);
		// Without signature info the tag is drawn; with it, the small validity icon is drawn
		// instead, each only when its render hint is on.
		if (signatureInfo == null) {
			if (PDFRenderHints.renderSignatureTag()) {
				g2.setColor(lightColor);
				g2.fill(signatureShape);
				g2.setColor(darkColor);
				g2.draw(signatureShape);
				
				g2.setColor(Color.black);
				g2.setFont(labelFont);
				g2.drawString("Sign Here", 2, g2.getFontMetrics().getHeight());//$NON-NLS-1$
			}
		} else {
			if (PDFRenderHints.renderSignatureVerify()) {
				signatureInfo.getValidity().getSmallIcon().paintIcon(this, g2, 0, 0);
			}
		}
				
		// Painted after everything else so that the highlight sits above the tag or icon.
		if (isHighlighted())
			paintHighlight(g2);
		
	}

	
	public void refreshTooltip() {
		// An alternate name, when present, replaces the whole tooltip; otherwise the full field
		// name follows the prefix, which is empty here and can be overridden.
		if (StringUtil.isEmpty(((SignatureField) annotation).getField().getAlternateName())) {
			super.setToolTipText(getTooltipPrefix() + ((SignatureField) annotation).getField().getFullName());
		} else {
			super.setToolTipText(((SignatureField) annotation).getField().getAlternateName());
		}
	}

	
	/**
	 * The signature field widget this component shows.
	 */
	@Override
	public FieldWidget getField() {
		return getWidgetModel();
	}

	protected String getTooltipPrefix() {
		return ""; //$NON-NLS-1$
	}

}
