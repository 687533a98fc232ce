/*
 * A page view that builds the Swing component for each annotation and paints a grid over the page.
 * createAnnotationComponent tests the annotation's type in a fixed order and falls back to the
 * annotation's own createComponent when no test matches. paint lets the superclass draw the page
 * and then draws the grid. The grid takes its spacing, offsets, color and sub-division count from
 * the NotesViewer document options, and its sizes from the effective view scale. Before a rotation
 * change is passed to the superclass, the child widgets are refreshed and open text edits are
 * finished.
 */
package com.solvalio.editing;

import com.solvalio.graphics.PdfPage;
import com.solvalio.annotation.AnnotationStyle;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.annotation.ui.TypewriterEditor;
import com.solvalio.annotation.ui.CalloutAnnotationView;
import com.solvalio.annotation.ui.TextBoxAnnotationEditor;
import com.solvalio.annotation.ui.ShapeAnnotation2;
import com.solvalio.annotation.ui.CloudAnnotation;
import com.solvalio.annotation.ui.SoundAnnotationEditor;
import com.solvalio.annotation.ui.StickyNoteAnnotation;
import com.solvalio.annotation.ui.LineAnnotationWidget;
import com.solvalio.annotation.ui.RectangleAnnotationView;
import com.solvalio.annotation.ui.LinkAnnotationView;
import com.solvalio.annotation.ui.Model3DTool;
import com.solvalio.annotation.ui.PolygonAnnotationView;
import com.solvalio.annotation.ui.PolylineAnnotationWidget;
import com.solvalio.annotation.ui.ImageStampTool;
import com.solvalio.annotation.ui.ShapeAnnotationView;
import com.solvalio.annotation.ui.SignatureWidget;
import com.solvalio.annotation.ui.FileAttachmentAnnotationView;
import com.solvalio.annotation.ui.PencilController;
import com.solvalio.annotation.ui.TextMarkupAnnotation;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.PolygonCloudAnnotation;
import com.solvalio.pdf.annotation.CommentItem;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.annotations.WidgetAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.annotation.SoundAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.annotation.ThreeDAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rendering.watermark.PageRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class GridPageView extends PageView {

	public GridPageView(IPDFPage page, NotesViewer viewer, boolean showLinks, PageRenderer renderer) {
		super(page, viewer, showLinks, renderer);
	}

	@Override
	protected AbstractWidget createAnnotationComponent(PdfAnnotation anno, Point2D next, PdfViewerPanel viewer) {
		
		// The checks run in order and the first match wins, so a type that passes more than one
		// test always gets the view of the earlier test.
		if (anno instanceof CircleAnnotation) {
			return new com.solvalio.annotation.ui.CircleAnnotation((CircleAnnotation) anno, next, viewer);
		}
		if (anno instanceof TextContentAnnotation) {
			return new LineAnnotationWidget((TextContentAnnotation) anno, next, viewer);
		}
		if (anno instanceof SquareAnnotation) {
			return new ShapeAnnotation2((SquareAnnotation) anno, next, viewer);
		}
		if (anno instanceof InkAnnotation) {
			return new PencilController((InkAnnotation) anno, next, viewer, true);
		}
		// Within Annotation, a callout is checked first and then the typewriter flag; any other
		// Annotation gets a text box editor.
		if (anno instanceof Annotation) {
			if (anno instanceof CalloutAnnotation) {
				CalloutAnnotation calloutAnnot = (CalloutAnnotation) anno;
				return new CalloutAnnotationView(calloutAnnot, next, viewer);
			} else if (((Annotation) anno).isTypewriter()) {
				return new TypewriterEditor((Annotation) anno, next, viewer);
			}
			
			return new TextBoxAnnotationEditor((Annotation) anno, next, viewer);
		}
		if (anno instanceof IconAnnotation) {
			return new StickyNoteAnnotation((IconAnnotation) anno, next, viewer);
		}
		if (anno instanceof SoundAnnotation) {
			return new SoundAnnotationEditor((SoundAnnotation) anno, next, viewer);
		}
		if (anno instanceof LinkAnnotation) {
			return new LinkAnnotationView((LinkAnnotation) anno, next, viewer);
		}
		if (anno instanceof PolygonAnnotation) {
			return new PolygonAnnotationView((PolygonAnnotation)anno, next, viewer);
		}
		if (anno instanceof PolygonCloudAnnotation) {
			return new CloudAnnotation((PolygonCloudAnnotation) anno, next, viewer);
		}
		if (anno instanceof PolyLineAnnotation) {
			return new PolylineAnnotationWidget((PolyLineAnnotation) anno, next, viewer);
		}
		if (anno instanceof LinkAnnotation2) {
			return new FileAttachmentAnnotationView((LinkAnnotation2) anno, next, viewer);
		}
		if (anno instanceof StampAnnotation) {
			return new ShapeAnnotationView((StampAnnotation) anno, next, viewer);
		}
		if (anno instanceof CommentItem) {
			return new TextMarkupAnnotation((CommentItem) anno, next, viewer);
		}
		// the signature field view; the other form widgets make their own (fillable) components
		if (anno instanceof com.solvalio.pdf.annotation.SignatureField) {
			return new SignatureWidget((WidgetAnnotation) anno, next, viewer);
		}
		if (anno instanceof CaretAnnotation) {
			return new RectangleAnnotationView((CaretAnnotation) anno, next, viewer);
		}
		if (anno instanceof PushButtonWidget) {
			// This view needs a NotesViewer and casts the viewer to it, so any other viewer type
			// fails here with a ClassCastException.
			return new ImageStampTool((PushButtonWidget) anno, next, (NotesViewer) viewer);
		}
		if (anno instanceof ThreeDAnnotation) {
			return new Model3DTool((ThreeDAnnotation) anno, next, viewer);
		}
		
		// Falls back to the component the annotation builds for itself, which must be an
		// AbstractWidget or the cast fails.
		return (AbstractWidget) anno.createComponent(next, viewer);
	}

    /**
     * Valid only when the page given to the constructor is a PdfPage.
     */
    public PdfPage getPdfPage() {
    	return (PdfPage) page;
    }

	/**
	 * Paints the page, then draws the grid on top of it.
	 */
	@Override
	public void paint(Graphics g) {
		// The grid is drawn after the page so that its lines sit on top of the page content.
		super.paint(g);
		drawGrid((Graphics2D) g);

	}

	/**
	 * Draws the grid lines over the page, with lighter sub-lines when the
	 * options ask for more than one division.
	 */
	private void drawGrid(Graphics2D g) {
		AnnotationStyle options = getEditor().getDocumentOptions();
		// Nothing is drawn while no document is open or no options are set.
		if (getEditor().getDocument() == null || options == null)
			return;
		// 72 points per inch times the view scale gives pixels per inch; at scale 1.5 that is 108,
		// and 108 / 2.54 ≈ 42.5 pixels per unit in centimetres.
		double scale = 72 * getEffectiveScale();
		// unit 2: spacing is given in centimetres
		if (options.getBlendMode() == 2) {
			scale /= 2.54;
		}
		// major spaces the vertical lines and minor spaces the horizontal ones; a setting of 0.5
		// at 108 pixels per unit gives 54 pixels.
		double major = scale * options.getScaleY();
		double minor = scale * options.getScaleX();
		double xOffset = scale * options.getOffsetX();
		double yOffset = scale * options.getOffsetY();
		
		g.setColor(options.getColor());
		// getPageSize returns a new array, so scaling it in place to pixels changes no shared
		// state.
		double[] pageSize = getPageSize();
		pageSize[0] *= getEffectiveScale();
		pageSize[1] *= getEffectiveScale();
		// Horizontal lines start at the y offset and repeat every minor step until the scaled page
		// height.
		for (double y = yOffset; y < pageSize[1]; y+= minor) {
			g.drawLine(0, (int)y, (int)pageSize[0], (int)y);
			// A line-cap value above 1 is taken as the number of sub-divisions, and lighter lines
			// are drawn between each pair of main lines.
			if (options.getLineCap() > 1) {
				g.setColor(lighten(options.getColor()));
				// With minor 54 and 10 divisions, 5.4 pixels is too close, so minorStep returns 5
				// and the sub-lines fall 10.8 pixels apart.
				double subMinor = minor / minorStep(minor, options);
				// The sub-lines stop at the next main line or at the page edge, whichever comes
				// first.
				double endY = Math.min(y + minor, pageSize[1]);
				for (double yi = y + subMinor; yi < endY; yi+= subMinor) {
					g.drawLine(0, (int)yi, (int)pageSize[0], (int)yi);
				}
				// Restores the main color for the next main line.
				g.setColor(options.getColor());
			}
		}
		// Vertical lines follow the same scheme along x, using the major spacing.
		for (double x = xOffset; x < pageSize[0]; x += major) {
			g.drawLine((int)x, 0, (int)x, (int)pageSize[1]);
			if (options.getLineCap() > 1) {
				g.setColor(lighten(options.getColor()));
				double subMajor = major / minorStep(major, options);
				double endX = Math.min(x + major, pageSize[0]);
				for (double xi = x + subMajor; xi < endX; xi+= subMajor) {
					g.drawLine((int)xi, 0, (int)xi, (int)pageSize[1]);
				}
				g.setColor(options.getColor());
			}
		}
	}

	/**
	 * Returns the displayed page width and height, swapped when the page is
	 * rotated by 90 or 270 degrees.
	 */
	private double[] getPageSize() {
		double width = getShownPage().getDisplayWidth();
		double height = getShownPage().getDisplayHeight();
		// Converts the rotation from radians to whole degrees; for example, π/2 rounds to 90,
		// which is not a multiple of 180, so width and height are swapped.
		int deg = (int) Math.floor(0.5 + (getRotation() / Math.PI) * 180);
		if (deg % 180 != 0) {
			height = getShownPage().getDisplayWidth();
			width = getShownPage().getDisplayHeight();
		} 	
		return new double[]{width, height};
	}

	private NotesViewer getEditor() {
		// The document model is cast to NotesViewer, which is where the grid options and the
		// document come from.
		return (NotesViewer) super.getDocumentModel();
	}

	/**
	 * Blends the color 70% towards white.
	 */
	private Color lighten(Color color) {
		double weight = .7;
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
		
		// Each channel moves 70% of the way to 255; a red of 100 becomes (155 × 0.7 + 100) =
		// 208.5, which truncates to 208.
		color = new Color((int) ((255 - red) * weight + red), (int) ((255 - green) * weight + green), (int) ((255 - blue) * weight + blue));
		return color;
		
	}

	/**
	 * Reduces the number of sub-divisions (by factors of 2 or 5) until the
	 * sub-lines are at least 10 pixels apart; falls back to 1.
	 */
	private int minorStep(double minor, AnnotationStyle options) {
		// With minor 30 and 10 divisions: 30/10 is below 10, so the step is halved to 5; 30/5 is
		// still below 10, and 5 is not even but is divisible by 5, so the step becomes 1, which
		// gives 30 and ends the loop.
		int min = 10;
		int step = options.getLineCap();
		while (minor / step < min) {
			if (step % 2 == 0) {
				step = step / 2;
			} else if (step % 5 == 0){
				step = step / 5;
			} else {
				// Counts that cannot be divided further, such as 3 or 1, end at 1, so the loop
				// always stops.
				step = 1;
				break;
			}
		}
		return step;
	}
	
	@Override
	public void setRotation(double newRot) {
		// Widgets are refreshed and text editing is ended before the superclass applies the new
		// rotation.
		refreshComponents();
		super.setRotation(newRot);
	}
	
	private void refreshComponents() {
		// Only the direct child components are visited.
		Component[] cArray = this.getComponents();
		if (cArray != null) {
			for (int i = 0; i < cArray.length; i++) {
				Component c = cArray[i];
				if (c instanceof WidgetComponent) {
					((WidgetComponent) c).refresh();
				} else if (c instanceof AnnotationEditor) {
					((AnnotationEditor) c).getTextEditor().onEditDone();
				}
			}
		}
	}
	

}
