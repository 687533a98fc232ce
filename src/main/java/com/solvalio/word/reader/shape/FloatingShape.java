/*
 * Wraps one Escher shape container from a Word binary drawing. The constructor reads the shape
 * type, id, and flip and anchor flags from the shape record, and sorts each recognized property
 * into an option map or a tertiary map according to the record it came from. The getters then
 * answer from those maps, falling back to fixed defaults, so nothing is parsed again after
 * construction. build draws a picture fill when the blip property names a picture in the
 * document's drawing table. Otherwise it defers to the superclass, with createShape supplying the
 * outline and layout supplying the text-box paragraphs found by shape id.
 */
package com.solvalio.word.reader.shape;

import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout2.TextLayout2;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.drawing.Drawable;
import org.apache.poi.ddf.EscherBoolProperty;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.hwpf.usermodel.Paragraph;
import com.solvalio.shapes.AbstractFigure;
import com.solvalio.shapes.DrawerPainter;
import com.solvalio.shapes.DrawingNode;
import com.solvalio.shapes.FigureSource;
import com.solvalio.shapes.PaintedFigure;
import com.solvalio.shapes.RotationTransform;
import com.solvalio.shapes.ScaledDrawable;
import com.solvalio.shapes.ShapeBuilder;
import com.solvalio.shapes.ShapeContext;
import com.solvalio.shapes.TextBlock;
import com.solvalio.h.layout.HorizontalAlignment;
import com.solvalio.h.layout.HorizontalRelativeTo;
import com.solvalio.h.layout.VerticalAlignment;
import com.solvalio.h.layout.VerticalRelativeTo;
import com.solvalio.layout.ImageSource;
import com.solvalio.bb.word.ParagraphSource;
import com.solvalio.bb.word.WordDocument2;
import com.solvalio.bb.d.f.shape.MsoShapeConverter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatingShape extends AbstractFigure implements ShapeProperties {

	/**
	 * Raw type code taken from the upper bits of the shape record's options; shapeType is the
	 * matching enum constant, or Unknown when no constant matches.
	 */
	protected int shapeTypeId;
	protected ShapeType shapeType;
	private int shapeId;
	/**
	 * Properties keyed by type; if a property number appears twice in the same kind of record, the
	 * last one read wins.
	 */
	private Map<ShapeProperty, EscherProperty> optionProps = new HashMap<ShapeProperty, EscherProperty>();
	private Map<ShapeProperty, EscherProperty> extendedProps = new HashMap<ShapeProperty, EscherProperty>();
	/**
	 * Properties whose number ShapeProperty does not recognize; no getter in this class reads
	 * them.
	 */
	private List<EscherProperty> unmatchedProps = new ArrayList<EscherProperty>();
	private boolean hasAnchor = false;
	protected boolean flipHorizontal = false;
	protected boolean flipVertical = false;

	/**
	 * Stays null unless the shape record has the anchor flag, so getBounds and getFigureBounds
	 * return null for unanchored shapes.
	 */
	protected Rectangle2D anchorFrame = null;
	private ShapeContainer container;
	private WordDocument2 context;
	private ParagraphSource paragraphs;
	/**
	 * Order position passed by the three-argument constructor, 0 otherwise; ShapeLayout reports it
	 * as the z-order.
	 */
	private int index = 0;

	public FloatingShape(ShapeContainer container, WordDocument2 context, int index) {
		this(container, context);
		this.index = index;
	}

	public FloatingShape(ShapeContainer container, WordDocument2 context) {
		this.context = context;
		// Text-box access is created once here; setParagraphSource can replace it later.
		this.paragraphs = this.context.createTextBoxAccess();
		this.container = container;
		EscherSpRecord spRecord = container.getSpRecord();
		// Shifting right by 4 drops the low four bits of the options field, e.g. options 0x0CA2
		// gives 202, which is Textbox.
		this.shapeTypeId = spRecord.getOptions() >> 4;
		this.shapeType = ShapeType.fromCode(shapeTypeId);
		this.shapeId = spRecord.getShapeId();

		for (EscherOptRecord opt : container.getOpts()) {
			for (EscherProperty prop : opt.getEscherProperties()) {
				ShapeProperty ptype = ShapeProperty.fromCode(prop.getPropertyNumber());
				// Unknown property numbers are set aside, while known properties from any record
				// id other than the two below are dropped.
				if (ptype == null) {
					unmatchedProps.add(prop);
				} else {
					switch (opt.getRecordId()) {
					case -4085: // 0xF00B, option record
						optionProps.put(ptype, prop);
						break;
					case -3806: // 0xF122, tertiary option record
						extendedProps.put(ptype, prop);
						break;
					}
				}
			}
		}

		// bits of the shape record's flags
		int flags = spRecord.getFlags();
		// Bits read from the shape record flags: 2 sets hasAnchor, 64 sets flipHorizontal, 128 sets
		// flipVertical.
		hasAnchor = (flags & 2) != 0;
		flipHorizontal = (flags & EscherSpRecord.FLAG_FLIPHORIZ) != 0; 
		flipVertical = (flags & EscherSpRecord.FLAG_FLIPVERT) != 0;

		if (hasAnchor)
			anchorFrame = container.getAnchorFrame();
		
	}

	@Override
	public int getShapeId() {
		return shapeId;
	}

	/**
	 * The blip property holds a 1-based picture number: 1 gives index 0, and 0 or a missing
	 * property gives -1, which getPictureFill treats as no picture.
	 */
	private int getBlipIndex() {
		EscherProperty pBlip = optionProps.get(ShapeProperty.BlipFill);
		if (!(pBlip instanceof EscherSimpleProperty))
			return -1;
		return (((EscherSimpleProperty)pBlip).getPropertyValue()-1);
	}

	/**
	 * Uses FillColor when present; otherwise uses FillBackColor if FillType is nonzero; null when
	 * neither applies. Red sits in the low byte, so 0x0000FF is pure red and 0xFF0000 is pure
	 * blue.
	 */
	@Override
	public Color getFillColor() {
		EscherProperty property = optionProps.get(ShapeProperty.FillColor);
		if (property instanceof EscherSimpleProperty) {
			EscherSimpleProperty esp = (EscherSimpleProperty) property;
			if (esp != null) {
				int colr = esp.getPropertyValue();
				return new Color(colr & 0xff, (colr & 0xff00) >> 8, (colr & 0xff0000) >> 16);
			}
		}

			property = optionProps.get(ShapeProperty.FillType);
			if (property instanceof EscherSimpleProperty) {
				if (((EscherSimpleProperty)property).getPropertyValue() != 0) {
					property = optionProps.get(ShapeProperty.FillBackColor);
					if (property instanceof EscherSimpleProperty) {
						EscherSimpleProperty esp = (EscherSimpleProperty) property;
						if (esp != null) {
							int colr = esp.getPropertyValue();
							return new Color(colr & 0xff, (colr & 0xff00) >> 8, (colr & 0xff0000) >> 16);
						}
					}
				}
			}

		return null;
	}

	/**
	 * A masked value equal to the mask gives true and one equal to match gives false; any other
	 * pattern falls through to the tertiary map and then to def. With hasFill's mask, 0x00100010
	 * is true, 0x00100000 is false and 0x00000010 falls through.
	 */
	private boolean checkFlag(ShapeProperty prop, int mask, int match, boolean def) {
		EscherProperty property = optionProps.get(prop);
		if (property instanceof EscherSimpleProperty) {
			EscherSimpleProperty esp = (EscherSimpleProperty) property;
			if (esp != null) {
				int flags = esp.getPropertyValue() & mask;
				if (flags == mask || flags == match)
					return flags == mask;
			}
		}
	
		property = extendedProps.get(prop);
		if (property instanceof EscherSimpleProperty) {
			EscherSimpleProperty esp = (EscherSimpleProperty) property;
			if (esp != null) {
				int flags = esp.getPropertyValue() & mask;
				if (flags == mask || flags == match)
					return flags == mask;
			}
		}
		
		return def;
	}

	@Override
	public boolean hasFill() {
		return checkFlag(ShapeProperty.ShouldFill, 0x00100010, 0x00100000, true);
	}

	@Override
	public boolean hasStroke() {
			// A boolean line property decides on its own and is false only when the masked bits
			// equal 0x80000. Without one, getStrokeColor defaults to black, so the result depends
			// only on whether the width is positive.
			EscherProperty property = optionProps.get(ShapeProperty.LineSytleBooleanProps);
			if (property instanceof EscherBoolProperty) {
				EscherBoolProperty esp = (EscherBoolProperty) property;
				return (esp.getPropertyValue() & 0x00080008) != 0x80000;
			} 
			else if (getStrokeColor() != null && getStrokeWidth() > 0)
				return true;
		
		return false;
	}

	@Override
	public float getStrokeWidth() {
			EscherProperty property = optionProps.get(ShapeProperty.LineWidth);
			if (property instanceof EscherSimpleProperty) {
				EscherSimpleProperty esp = (EscherSimpleProperty) property;
				if (esp != null) {
					return esp.getPropertyValue() / 12600F;
				}
			}
		return 1;
	}

	@Override
	public Color getStrokeColor() {
			EscherProperty property = optionProps.get(ShapeProperty.LineColor);
			if (property instanceof EscherSimpleProperty) {
				EscherSimpleProperty esp = (EscherSimpleProperty) property;
				if (esp != null) {
					int colr = esp.getPropertyValue();
					return new Color(colr & 0xff, (colr & 0xff00) >> 8, (colr & 0xff0000) >> 16);
				}
			}
		return Color.black;
	}

	@Override
	public boolean isInline() {
		return checkFlag(ShapeProperty.Inline, 0x00010001, 0x00010000, false);
	}

	/**
	 * Codes 0, 1 and 3 map to MARGIN, PAGE and CHARACTER; any other code, or no tertiary property,
	 * gives COLUMN.
	 */
	public HorizontalRelativeTo getHorizontalRelation() {
		EscherProperty property = extendedProps.get(ShapeProperty.PositionRelativeH);
		if (property instanceof EscherSimpleProperty)
			switch(( (EscherSimpleProperty) property).getPropertyValue()) {
			case 0:
				return HorizontalRelativeTo.MARGIN;
			case 1:
				return HorizontalRelativeTo.PAGE;
			case 3:
				return HorizontalRelativeTo.CHARACTER;
			}

		return HorizontalRelativeTo.COLUMN;
	}

	/**
	 * Codes 0, 1 and 3 map to MARGIN, PAGE and LINE; anything else gives PARAGRAPH.
	 */
	public VerticalRelativeTo getVerticalRelation() {
		EscherProperty property = extendedProps.get(ShapeProperty.PositionRelativeV);
		if (property instanceof EscherSimpleProperty)
			switch(( (EscherSimpleProperty) property).getPropertyValue()) {
			case 0:
				return VerticalRelativeTo.MARGIN;
			case 1:
				return VerticalRelativeTo.PAGE;
			case 3:
				return VerticalRelativeTo.LINE;
			}
		return VerticalRelativeTo.PARAGRAPH;
	}

	/**
	 * Checks the option map first and the tertiary map only when the option map lacks the
	 * property. The value is divided by 12700, so 91440 gives the 7.2 default.
	 */
	private float getFloatProp(ShapeProperty prop, float def) {
		EscherProperty property = optionProps.get(prop);
		if (property == null)
			property = extendedProps.get(prop);

		if (property instanceof EscherSimpleProperty) {
			EscherSimpleProperty sp = (EscherSimpleProperty) property;
			return sp.getPropertyValue() / 12700F;
		}

		return def;
	}
	public float getTextLeftInset() {
		return getFloatProp(ShapeProperty.TextLeft, 7.2F);
	}

	public float getTextRightInset() {
		return getFloatProp(ShapeProperty.TextRight, 7.2F);
	}

	public float getTextTopInset() {
		return getFloatProp(ShapeProperty.TextTop, 1F);
	}

	public float getTextBottomInset() {
		return getFloatProp(ShapeProperty.TextBottom, 1F);
	}

	public float getWrapLeft() {
		return getFloatProp(ShapeProperty.WrapLeft, 9F);
	}

	public float getWrapRight() {
		return getFloatProp(ShapeProperty.WrapRight, 9F);
	}

	public float getWrapTop() {
		return getFloatProp(ShapeProperty.WrapTop, 0F);
	}

	public float getWrapBottom() {
		return getFloatProp(ShapeProperty.WrapBottom, 0F);
	}

	public Rectangle2D getBounds() {
		return anchorFrame;
	}

	@Override
	public Rectangle2D getFigureBounds() {
		return getBounds();
	}
	
	/**
	 * Each crop value is 16.16 fixed point, with the whole part in the high half and the fraction
	 * in the low half, so 0x00008000 gives 0.5. The array order is left, top, right, bottom.
	 * Returns null when all four values are zero or missing.
	 */
	public float[] getCrop() {
		int top=0, bottom=0, left=0, right=0;

		EscherProperty prop = optionProps.get(ShapeProperty.CropLeft);
		if (prop != null)
			left = ((EscherSimpleProperty)prop).getPropertyValue();

		prop = optionProps.get(ShapeProperty.CropTop);
		if (prop != null)
			top = ((EscherSimpleProperty)prop).getPropertyValue();

		prop = optionProps.get(ShapeProperty.CropRight);
		if (prop != null)
			right = ((EscherSimpleProperty)prop).getPropertyValue();

		prop = optionProps.get(ShapeProperty.CropBottom);
		if (prop != null)
			bottom = ((EscherSimpleProperty)prop).getPropertyValue();

		if (top != 0 || bottom != 0 || left != 0 || right != 0) {
			return new float []{
					(left >> 16) + (left & 0xFFFF)/65536F, 
					(top >> 16) + (top & 0xFFFF)/65536F, 
					(right >> 16) + (right & 0xFFFF)/65536F, 
					(bottom >> 16) + (bottom & 0xFFFF)/65536F
			};
		}

		return null;
	}
	
	/**
	 * Null when there is no blip index or the drawing table has no image at that index; otherwise
	 * returns the image cropped by getCrop.
	 */
	private Drawable getPictureFill() {
		int blips = getBlipIndex();

		if (blips != -1) {
			ImageSource img = context.getDrawingTable().getPicture(blips);
			if (img != null) {
				return img.cropByFraction(getCrop());
			}
		}

		return null;
	}

	@Override
	protected Shape createShape(final Rectangle2D frame) {
		
		final MsoShapeConverter converter = new MsoShapeConverter(this.container);
		ShapeBuilder builder = new ShapeBuilder(shapeType) {
			@Override
			protected boolean hasArrowHead() {
				return converter.isConnector();
			}
		};
		
		return builder.createShape(new Rectangle2D.Double(0,0,frame.getWidth(),frame.getHeight()));
	}

	@Override
	protected TextLayout2 layout(ShapeContext ctx, Rectangle2D frame, Rectangle2D clipframe, float opacity, float rotation, float scale) {
		// A shape with no text-box paragraphs under its id gets no text layout.
		List<Paragraph> pl = paragraphs.getParagraphs(getShapeId());
		if (pl == null || pl.isEmpty())
			return null;

		float width = (float) (frame.getWidth() * opacity);
		float init = (float) (frame.getHeight() * rotation);
		try {
			return buildTextLayout(pl, width, init, scale, ctx.getStyle(), opacity, rotation);
		} catch (OfficeException e) {
			e.printStackTrace();
			return null;
		}
	}

	private TextLayout2 buildTextLayout(List<Paragraph> pl, float width, float init, float scale, LayoutSettings ls, float opacity, float rotation) throws OfficeException {
		return new TextBlock(pl, context, paragraphs.getRange(), width, init, scale, getTextLeftInset(), getTextTopInset(), getTextRightInset(), getTextBottomInset()).createLayout(ls);
	}

	public FigureSource createRenderer() {
		return new ScaledDrawable(this);
	}

	@Override
	public void setParagraphSource(ParagraphSource source) {
		this.paragraphs = source;
	}

	@Override
	public boolean isGroup() {
		// Same two-bit test as hasFill, using the 0x8000 bits of the group boolean property;
		// defaults to true when neither map settles it.
		return checkFlag(ShapeProperty.GroupShapeBooleanProps, 0x80008000, 0x80000000, true);
	}

	/**
	 * Codes 0 to 5 map in order to ABS_OFFSET, LEFT, CENTER, RIGHT, INSIDE and OUTSIDE; any other
	 * code or a missing property gives null.
	 */
	public HorizontalAlignment getHorizontalAlignment() {
		EscherProperty property = extendedProps.get(ShapeProperty.PositionAlignH);
		if (property instanceof EscherSimpleProperty)
			switch(( (EscherSimpleProperty) property).getPropertyValue()) {
			case 0:			return HorizontalAlignment.ABS_OFFSET;
			case 1:			return HorizontalAlignment.LEFT;
			case 2:			return HorizontalAlignment.CENTER;
			case 3:			return HorizontalAlignment.RIGHT;
			case 4:			return HorizontalAlignment.INSIDE;
			case 5:			return HorizontalAlignment.OUTSIDE;
		}

		return null;
	}

	/**
	 * Same code order as the horizontal case, with TOP and BOTTOM in place of LEFT and RIGHT; null
	 * otherwise.
	 */
	public VerticalAlignment getVerticalAlignment() {
		EscherProperty property = extendedProps.get(ShapeProperty.PositionAlignV);
		if (property instanceof EscherSimpleProperty)
			switch(( (EscherSimpleProperty) property).getPropertyValue()) {
			case 0:	return VerticalAlignment.ABS_OFFSET;
			case 1:	return VerticalAlignment.TOP;
			case 2:	return VerticalAlignment.CENTER;
			case 3:	return VerticalAlignment.BOTTOM;
			case 4:	return VerticalAlignment.INSIDE;
			case 5:	return VerticalAlignment.OUTSIDE;
		}

		return null;
	}
	
	@Override
	public DrawingNode build(ShapeContext ctx, Rectangle2D frame, float opacity, float rotation) throws OfficeException {
		// A picture fill replaces the generic shape drawing entirely.
		Drawable drawable = getPictureFill();
		
		if (drawable != null) {
			Rectangle2D boxBounds;
			// For a quarter turn the box keeps the frame's origin but swaps width and height, so a
			// 100 by 50 frame at rotation 90 gets a 50 by 100 box.
			if (isQuarterTurned(getRotation()))
				boxBounds = new Rectangle2D.Double (frame.getX(), frame.getY(), frame.getHeight(), frame.getWidth());
			else
				boxBounds = frame;
			DrawerPainter painter = new DrawerPainter(drawable, (float)boxBounds.getWidth(), (float)boxBounds.getHeight());
			PaintedFigure pf=new PaintedFigure(boxBounds, painter);
			pf.setTransform(new RotationTransform(boxBounds, getRotation(), opacity, rotation));
			return pf;
		}
		
		return super.build(ctx, frame, opacity, rotation);
	}
	
	/**
	 * Normalizes to the range 0 to 360 first because Java's % keeps the sign of the dividend: -90
	 * becomes 270 and counts as a quarter turn, while 30 and 180 do not.
	 */
	private static boolean isQuarterTurned (double dd){
		double a = dd % 360;
		if (a < 0)
			a += 360;
		if ((a >= 45 && a < 135) || ((a >= 225 && a < 315)))
			return true;
		return false;
	}

	@Override
	protected boolean hasHorizontalFlip() {
		return flipHorizontal;
	}

	@Override
	protected boolean hasVerticalFlip() {
		return flipVertical;
	}

	@Override
	public int getIndex() {
		return index;
	}
	@Override
	public float getRotation() {
		// The value is 16.16 fixed point; the arithmetic shift keeps only the whole part, so
		// 0x005A8000 gives 90.
		EscherProperty rotation = optionProps.get(ShapeProperty.RotationRadians);
		if (rotation instanceof EscherSimpleProperty)
			return ((EscherSimpleProperty) rotation).getPropertyValue() >> 16;
		return 0;
	}
}
