package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.ColorScheme;
import com.solvalio.drawing.model.Drawable;
import com.solvalio.drawing.model.StyleEntry;
import com.solvalio.pdf.PDFException;
import org.docx4j.dml.CTGradientFillProperties;
import org.docx4j.dml.CTGradientStop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;

/**
 * A gradient fill (gradFill): its stops, and a linear gradient at the lin angle, or a radial
 * gradient from the centre when the fill has a path element instead.
 */
public class GradientFill implements Drawable {
	/**
	 * Built on first use and shared by all gradient fills; a new unmarshaller is made per call.
	 */
	private static JAXBContext jaxbContext = null;

	private CTGradientFillProperties gradient;
	private List<StyleEntry> stops = new ArrayList<StyleEntry>();

	/**
	 * Fails when the element cannot be read as a gradient fill.
	 */
	public GradientFill(XmlElement gradFill) throws PDFException {
		Document document = gradFill.parseDocument(DrawingNamespace.Drawing.getUri());
		if (document == null) {
			throw new PDFException("Gradient fill cannot be read");
		}
		try {
			// Unmarshalling by declared type means the root element name does not have to match.
			gradient = getContext().createUnmarshaller().unmarshal(document, CTGradientFillProperties.class).getValue();
		} catch (JAXBException e) {
			throw new PDFException("Gradient fill cannot be read", e);
		}
		// Without gsLst there are no stops, and draw then paints nothing.
		if (gradient.getGsLst() != null) {
			for (CTGradientStop stop : gradient.getGsLst().getGs()) {
				stops.add(new GradientStopColor(stop));
			}
		}
	}

	private static synchronized JAXBContext getContext() throws JAXBException {
		if (jaxbContext == null) {
			jaxbContext = JAXBContext.newInstance(CTGradientFillProperties.class);
		}
		return jaxbContext;
	}

	/**
	 * The stops in document order; getOpacity of a stop gives its position (0 to 1).
	 */
	@Override
	public List<StyleEntry> getStyles() {
		return stops;
	}

	/**
	 * Fills the bounds. Fewer than two stops with a color fill with the one color found, or
	 * nothing.
	 */
	@Override
	public void draw(Graphics2D g, Shape bounds, ColorScheme colors) {
		List<Float> positions = new ArrayList<Float>();
		List<Color> stopColors = new ArrayList<Color>();
		for (StyleEntry stop : stops) {
			Color c = stop.getColorFor(colors);
			if (c == null) {
				// Stops whose color does not resolve against the scheme are dropped.
				continue;
			}
			// The position is clamped to 0..1.
			float pos = Math.max(0f, Math.min(1f, stop.getOpacity()));
			// positions must increase strictly
			if (!positions.isEmpty() && pos <= positions.get(positions.size() - 1)) {
				// A repeated position is nudged up, so stops at 0.5 and 0.5 become 0.5 and 0.5001.
				// A repeat at 1 cannot move and is dropped.
				pos = Math.min(1f, positions.get(positions.size() - 1) + 0.0001f);
				if (pos <= positions.get(positions.size() - 1)) {
					continue;
				}
			}
			positions.add(pos);
			stopColors.add(c);
		}
		if (stopColors.isEmpty()) {
			return;
		}
		Paint old = g.getPaint();
		// Gradient paints need at least two fractions, so a single color fills solid.
		if (stopColors.size() == 1) {
			g.setPaint(stopColors.get(0));
		} else {
			float[] fractions = new float[positions.size()];
			for (int i = 0; i < fractions.length; i++) {
				fractions[i] = positions.get(i);
			}
			Color[] cs = stopColors.toArray(new Color[0]);
			Rectangle2D box = bounds.getBounds2D();
			// A radial gradient is drawn only when there is a path and no lin; when both are
			// present the gradient is linear.
			if (gradient.getPath() != null && gradient.getLin() == null) {
				Point2D center = new Point2D.Double(box.getCenterX(), box.getCenterY());
				// Half the diagonal reaches the corners. The radius is at least 1 because
				// RadialGradientPaint needs a positive radius.
				float radius = (float) Math.max(1.0, Math.hypot(box.getWidth(), box.getHeight()) / 2);
				g.setPaint(new RadialGradientPaint(center, radius, fractions, cs));
			} else {
				// the angle is in 60000ths of a degree, clockwise from the positive x axis
				double angle = 0;
				if (gradient.getLin() != null && gradient.getLin().getAng() != null) {
					// For example, ang 5400000 gives 90 degrees. Since y grows downward in Java2D,
					// that runs top to bottom.
					angle = Math.toRadians(gradient.getLin().getAng() / 60000.0);
				}
				double dx = Math.cos(angle), dy = Math.sin(angle);
				// Half the length of the box projected on the direction, so the ends touch the
				// box's edges. At 0 degrees this is width / 2.
				double half = (Math.abs(dx) * box.getWidth() + Math.abs(dy) * box.getHeight()) / 2;
				if (half <= 0) {
					// An empty box would make start equal end, which LinearGradientPaint rejects.
					half = 1;
				}
				Point2D start = new Point2D.Double(box.getCenterX() - dx * half, box.getCenterY() - dy * half);
				Point2D end = new Point2D.Double(box.getCenterX() + dx * half, box.getCenterY() + dy * half);
				g.setPaint(new LinearGradientPaint(start, end, fractions, cs, MultipleGradientPaint.CycleMethod.NO_CYCLE));
			}
		}
		g.fill(bounds);
		// Restores the caller's paint after the fill.
		g.setPaint(old);
	}
}
