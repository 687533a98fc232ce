/*
 * Box view that lays out, paints and hit-tests annotation text that is turned in quarter steps and
 * scaled. setSize works out the rotation from the document's XFA context and its APBUILD property,
 * swaps width and height for quarter turns, and requests a new layout when the text-valign
 * property changes. Layout runs in unscaled, unrotated units. paint, modelToView and viewToModel
 * convert between those units and the view, and caret moves and span queries are turned the same
 * way. The static drawBorder helpers outline a rectangle and keep the graphics colour and stroke.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotation.xfa.XfaStyleUtil;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class RotatedTextView extends BoxView {
	private int rotation;
	/**
	 * Size of the allocation as seen by the unrotated text, set in setSize; width and height are
	 * swapped at 90 and 270 degrees.
	 */
	float rotatedWidth = 0;
	float rotatedHeight = 0;
	private String textValign;

	public RotatedTextView(Element elem, int axis) {
		super(elem, axis);
		rotation = 0;
	}

	public static void drawBorder(Graphics2D g2, Rectangle2D r3d, Color borderColor) {
		drawBorder(g2, r3d.getBounds(), borderColor, 0.0f);
	}

	public static void drawBorder(Graphics2D g2, Rectangle r3d, Color borderColor) {
		drawBorder(g2, r3d, borderColor, 0.0f);
	}

	public static void drawBorder(Graphics2D g2, Rectangle2D r3d, Color borderColor, float borderWidth) {
		drawBorder(g2, r3d.getBounds(), borderColor, borderWidth);
	}

	/**
	 * The previous colour and stroke are restored afterwards, so the caller's graphics state is
	 * kept. The Rectangle2D overloads use the enclosing integer rectangle from getBounds.
	 */
	public static void drawBorder(Graphics2D g2, Rectangle r3d, Color borderColor, float borderWidth) {
		Color prevColor = g2.getColor();
		Stroke prevStroke = g2.getStroke();
		g2.setStroke(new BasicStroke(borderWidth));
		g2.setColor(borderColor);
		g2.drawRect(r3d.x, r3d.y, r3d.width, r3d.height);
		g2.setStroke(prevStroke);
		g2.setColor(prevColor);
	}

	/* (non-Javadoc)
	 * @see javax.swing.text.BoxView#setSize(float, float)
	 */
	@Override
	public void setSize(float width, float height) {
		// The rotation comes from the XFA context's getFillAlpha. Outside appearance building, its
		// getDashPhase is added and the sum is brought into the range 0 to 359, so 270 plus 180
		// gives 90.
		AnnotationShape xfa = ((XfaFontDocument) getDocument()).getXfaContext();
				
		if (xfa != null) {
			rotation = xfa.getFillAlpha();
		} else {
			rotation = 0;	
		}
		
		// APBUILD must be set on the document as a Boolean, since it is cast and unboxed directly.
		boolean apBuild = ((Boolean) getDocument().getProperty("APBUILD")).booleanValue();
		
		if (!apBuild && xfa != null) {
			rotation += xfa.getDashPhase();
	  		while (rotation >= 360) rotation -= 360;
	  		while (rotation < 0) rotation += 360;
		}

		// Quarter turns swap the axes: at 90 degrees a 200x50 allocation is laid out 50 wide and
		// 200 high.
		if (rotation % 180 == 0) {
			rotatedWidth = width;
			rotatedHeight = height;
		} else {
			rotatedWidth = height;
			rotatedHeight = width;
		}
		
		String vAlign = (String) getDocument().getProperty("text-valign"); //$NON-NLS-1$
		
		// compare with the previous alignment before replacing it, so a change triggers a new layout
		if (textValign == null){
			textValign = vAlign;
		}else if (!textValign.equals(vAlign)){
			textValign = vAlign;
			preferenceChanged(this, true, true);
		}
		super.setSize(width, height);
	}

	/**
	 * Renders using the given rendering surface and area on that surface.
     * This is implemented to delegate to the superclass, rotating and scaling the graphics first.
	 *
     * @param g the rendering surface to use
     * @param allocation the allocated region to render into
	 *
     * @see View#paint
	 */
	@Override
	public void paint(Graphics g, Shape allocation) {
		Graphics2D g2 = (Graphics2D) g;
		
		// The translation moves the rotated text back into the allocation: at 90 degrees the
		// origin shifts right by the width, at 180 to the bottom-right corner, and at 270 down by
		// the height. Rotation and scaling follow. Other angles rotate about the origin with no
		// shift.
		AffineTransform at = new AffineTransform();
		switch (rotation) {
			case 90:
				at.translate(allocation.getBounds2D().getWidth(), 0);
				break;
			
			case 180:
				at.translate(allocation.getBounds2D().getWidth(), allocation.getBounds2D().getHeight());
				break;
			
			case 270:
				at.translate(0, allocation.getBounds2D().getHeight());
				break;
		}
		
		at.rotate(Math.toRadians(rotation));		
		at.scale(getScale(), getScale());
		
		// The transform is restored after painting, so the caller's graphics keep their transform.
		AffineTransform prev = g2.getTransform();
		g2.transform(at);
		
		super.paint(g2, allocation);
		
		g2.setTransform(prev);
	}
	
	@Override
	protected void layout(int width, int height) {
		// Layout works in unscaled units, so a width of 200 at scale 2 lays out 100 units wide,
		// rounded up, with the axes swapped for quarter turns.
		if (rotation % 180 == 0) {
			super.layout((int) Math.ceil(width / getScale()), (int) Math.ceil(height / getScale()));
		} else {
			super.layout((int) Math.ceil(height / getScale()), (int) Math.ceil(width / getScale()));
		}
	}

	@Override
	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		super.layoutMajorAxis(targetSpan, axis, offsets, spans);
		// vertical align
		XfaFontDocument doc = (XfaFontDocument) getDocument();
		String vAlign = (String) doc.getProperty("text-valign"); //$NON-NLS-1$
		// used is the total span of all children, so the free space is targetSpan minus used. With
		// 100 and 60, middle shifts every offset by 20 and bottom by 40.
		int used = 0;
		for (int i = 0; i < spans.length; i++) {
			used += spans[i];
		}
		if (vAlign != null && vAlign.equals("middle")) { //$NON-NLS-1$
			
			// Multiline text fields whose text overflows are left unshifted. For other text fields
			// the target span is capped at the field's rounded bounds height before centring.
			if (doc.getXfaContext() instanceof TextFieldWidget){
				if (((TextFieldWidget) doc.getXfaContext()).isMultiline() && targetSpan < used){
					// no vertical alignment for multiline text fields that are too short for the entire text
					return;	
				}
				
				targetSpan = Math.min(targetSpan,
						(int) Math.round(((TextFieldWidget) doc.getXfaContext()).getBounds().getHeight()));
			}
			
			float y = ((float)targetSpan - (float)used) / 2;
			int dy = Math.round(y);
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] += dy;
			}
		} else if (vAlign != null && vAlign.equals("bottom")) {  //$NON-NLS-1$
			int dy = targetSpan - used;
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] += dy;
			}
		}
	}

	@Override
	protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		super.layoutMinorAxis(targetSpan, axis, offsets, spans);
	}

	@Override
	protected boolean isLayoutValid(int axis) {
		return super.isLayoutValid(axis);
	}

	@Override
	public Shape modelToView(int pos, Shape a, Position.Bias bias) throws BadLocationException {
        // The superclass position is in layout units. It is scaled and, for 90, 180 and 270
        // degrees, rotated into view space, using rotatedWidth, rotatedHeight and the character's
        // font size as offsets. The result is at least 1 pixel wide and high, and its width is
        // stored as the caretWidth client property of the containing JEditorPane.
        Rectangle r = super.modelToView(pos, a.getBounds(), bias).getBounds();
        float fontSize = XfaStyleUtil.getFontSize(((XfaFontDocument) getDocument()).getCharacterElement(pos).getAttributes());
        
        AffineTransform at = new AffineTransform();
        
        switch (rotation) {
		case 0:
			at.scale(getScale(), getScale());
			r = at.createTransformedShape(r).getBounds();
			r.setBounds(r.x, r.y, Math.max(r.width, 1), Math.max(r.height, 1));
			break;
		
		case 90:
			at.translate(rotatedHeight + fontSize, 0);
			at.rotate(Math.toRadians(rotation));
			at.scale(getScale(), getScale());
			r = at.createTransformedShape(r).getBounds();
			r.setBounds(r.x, r.y, Math.max(r.width, 1), Math.max(r.height, 1));
			break;

		case 180:
			at.rotate(Math.toRadians(rotation), rotatedWidth / 2, rotatedHeight / 2);
			at.scale(getScale(), getScale());
			r = at.createTransformedShape(r).getBounds();
			r.setBounds(r.x - 1, r.y, Math.max(r.width, 1), Math.max(r.height, 1)); // shift one pixel left
			break;
			
		case 270:
			at.translate(fontSize, rotatedWidth);
			at.rotate(Math.toRadians(rotation));
			at.scale(getScale(), getScale());
			r = at.createTransformedShape(r).getBounds();
			r.setBounds(r.x, r.y - 1, Math.max(r.width, 1), Math.max(r.height, 1)); // shift one pixel up
			break;
			
        }
        
        ((JEditorPane) getContainer()).putClientProperty("caretWidth", r.width); //$NON-NLS-1$
        
		return r;
	}
	
	@Override
	public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
		Rectangle r = a.getBounds();
		super.viewToModel(x, y, r, biasReturn);
		
		// The point and the allocation are divided by the scale to get layout units, then rotated
		// back. At 180 degrees a point maps to rotatedWidth/scale minus x and rotatedHeight/scale
		// minus y. At 90 and 270 degrees the allocation's width and height are swapped.
		float tx = (float) (x / getScale());
		float ty = (float) (y / getScale());
		
		r.x = (int) (r.x / getScale());
		r.y = (int) (r.y / getScale());
		r.width = (int) (r.width / getScale());
		r.height = (int) (r.height / getScale());
		
		// Any rotation other than 0, 90, 180 or 270 returns -1.
		int result = -1;
        switch (rotation) {
		case 0:
			result = super.viewToModel(tx, ty, r, biasReturn);
			break;
			
		case 90:
			int tmp = r.width;
			r.width = r.height;
			r.height = tmp;
			// This inverts the 90 degree mapping: layout x is the view y, and layout y counts back
			// from rotatedHeight in layout units.
			result = super.viewToModel(ty, (float) (rotatedHeight / getScale()) - tx, r, biasReturn);
			break;
			
		case 180:
			result = super.viewToModel((float) (rotatedWidth / getScale()) - tx, (float) (rotatedHeight / getScale()) - ty, r, biasReturn);
			break;
			
		case 270:
			tmp = r.width;
			r.width = r.height;
			r.height = tmp;
			result = super.viewToModel((float) (rotatedWidth / getScale()) - ty, tx, r, biasReturn);
			break;
        }

        return result;
	}

	@Override
	public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
		// translate direction based on rotation
		// from View.NORTH = 1; View.SOUTH = 5; View.EAST = 3; View.WEST = 7;
		int newDirection = direction;
		// Arrow directions are turned to match the rotated text: at 90 degrees an EAST request is
		// passed on as NORTH, and at 180 every direction is reversed.
		switch (rotation) {
			case 0:
				newDirection = direction;
				break;
				
			case 90:
				switch (direction) {
					case View.EAST:
						newDirection = View.NORTH;
						break;

					case View.SOUTH:
						newDirection = View.EAST;
						break;
						
					case View.WEST:
						newDirection = View.SOUTH;
						break;
						
					case View.NORTH:
						newDirection = View.WEST;
						break;
				}
				break;
				
			case 180:
				switch (direction) {
					case View.EAST:
						newDirection = View.WEST;
						break;

					case View.WEST:
						newDirection = View.EAST;
						break;
						
					case View.SOUTH:
						newDirection = View.NORTH;
						break;
						
					case View.NORTH:
						newDirection = View.SOUTH;
						break;
				}
				break;
				
			case 270:
				switch (direction) {
					case View.EAST:
						newDirection = View.SOUTH;
						break;

					case View.WEST:
						newDirection = View.NORTH;
						break;
						
					case View.NORTH:
						newDirection = View.EAST;
						break;
						
					case View.SOUTH:
						newDirection = View.WEST;
						break;
				}
				break;
		}
		
		return super.getNextVisualPositionFrom(pos, b, a, newDirection, biasRet);
	}

	@Override
	public float getPreferredSpan(int axis) {
		float span = 0;
		// Quarter turns report the other axis's span, and every span is multiplied by the scale to
		// match the view size. With scale 2 and a preferred height of 40 at 90 degrees, the X axis
		// reports 80.
		if (rotation % 180 == 0) {
			span = super.getPreferredSpan(axis);
		} else {
			if (axis == X_AXIS) {
				span = super.getPreferredSpan(Y_AXIS);
			} else {
				span = super.getPreferredSpan(X_AXIS); 
			}
		}
		
		return (float) (span * getScale());
	}
	
	@Override
	public float getMinimumSpan(int axis) {
		float span = 0;
		if (rotation % 180 == 0) {
			span = super.getMinimumSpan(axis);
		} else {
			if (axis == X_AXIS) {
				span = super.getMinimumSpan(Y_AXIS);
			} else {
				span= super.getMinimumSpan(X_AXIS); 
			}
		}
		
		return (float) (span * getScale());
	}
	
	@Override
	public float getMaximumSpan(int axis) {
		float span = 0;
		if (rotation % 180 == 0) {
			span = super.getMaximumSpan(axis);
		} else {
			if (axis == X_AXIS) {
				span = super.getMaximumSpan(Y_AXIS);
			} else {
				span = super.getMaximumSpan(X_AXIS); 
			}
		}
		
		return (float) (span * getScale());
	}
	
	/**
	 * While the appearance stream is being built the text is not scaled; otherwise the scale
	 * of the XFA context is used.
	 */
	private double getScale() {
		boolean apBuild = ((Boolean) getDocument().getProperty("APBUILD")).booleanValue();
		XfaFontDocument doc = (XfaFontDocument) getDocument();
		
		AnnotationShape xfa = doc.getXfaContext();
		
		if (!apBuild && xfa != null ) {
			return xfa.getAreaWidth();
		} else {
			return 1; 
		}
	}
}
