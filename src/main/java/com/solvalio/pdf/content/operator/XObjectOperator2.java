/*
 * Draws an image or other XObject and writes it back either as a named reference or as inline
 * data. Painting is skipped on hidden layers and when the image area misses the clip. Otherwise
 * the graphics transform is scaled to the object's padded size, the object paints itself, and the
 * saved transform is restored.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.AffineTransform;

public class XObjectOperator2 implements ConditionalOperator, VisibilityCheck {
	protected ImageBase xObject;
	private LayerVisibilityChange optionalContents[];
	private String name;
	private String operator;

	public XObjectOperator2(ImageBase xObject, LayerVisibilityChange optionalContents[], String name, String operator) {
		this.optionalContents = optionalContents;
		this.xObject = xObject;
		this.name = name;
		this.operator = operator;
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		if (!isVisible(contentProcessor.isForDisplay())) {
			return;
		}

		// Saved so that each exit path below can put the caller's transform back.
		AffineTransform transform = contentProcessor.graphics.getTransform();
		
		// Map the padded image size onto the unit square, flipped vertically
		contentProcessor.graphics.scale(1.0 / xObject.getPaddedWidth(), -1.0 / xObject.getPaddedHeight());
		// Together with the scale, a point (x,y) ends at (x/W, 1-y/H), where W and H are the
		// padded width and height. e.g. (0,0) goes to (0,1) and (W,H) goes to (1,0), so row 0 sits
		// at the top of the unit square.
		contentProcessor.graphics.translate(0, -xObject.getPaddedHeight());
		
		try {
			// The clip is tested in the padded pixel space set up above.
			if (!contentProcessor.graphics.hitClip(0, 0, xObject.getPaddedWidth(), xObject.getPaddedHeight())) {
				contentProcessor.graphics.setTransform(transform);
				return;
			}
		} catch (Throwable t) {
			// A failing clip test is logged and the object is skipped, with the transform
			// restored.
			LicenseValidator.logThrowable(t);
			contentProcessor.graphics.setTransform(transform);
			return;
		}

		xObject.paint(contentProcessor);
		
		contentProcessor.graphics.setTransform(transform);
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		// With no resource name the object writes itself inline; otherwise it is referenced by
		// name through drawXObject.
		if (StringUtil.isEmpty((Object) name)) {
			try {
				xObject.writeInline(contentStreamWriter);
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		} else {
			contentStreamWriter.drawXObject(name);
		}
	}

	public ImageBase getXObject() {
		return xObject;
	}

	/** Other name of setResourceName. */
	public void setName(String name) {
		setResourceName(name);
	}

	public void setResourceName(String name) {
		this.name = name;
	}

	public String getResourceName() {
		return name;
	}

	@Override
	public XObjectOperator2 copy() {
		return new XObjectOperator2(xObject, optionalContents, name, operator);
	}

	@Override
	public String getName() {
		// Returns the keyword given to the constructor, not one derived from the data.
		return operator;
	}

	public void setXObject(ImageBase xObject) {
		this.xObject = xObject;
	}

	@Override
	public boolean isVisible(boolean forDisplay) {
		// Same layer rule as the other conditional operators: isViewable for display, isVisible
		// otherwise, with null entries ignored.
		if (optionalContents != null) {
			if (forDisplay) {
				for (LayerVisibilityChange vc : optionalContents) {
					if (vc != null && !vc.isViewable()) {
						return false;
					}
				}
			} else {
				for (LayerVisibilityChange vc : optionalContents) {
					if (vc != null && !vc.isVisible()) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
