/*
 * Represents a color-setting operator that holds its components, a ColorConverter and a stroke
 * flag. apply resolves the components through resolveColor against the processor's device color
 * space and stores the result as the stroke or fill paint, together with its converter. write
 * picks the operator keyword from the converter's identity, falling back on the component count
 * when the converter is null. applyToState records a resolved color in a GraphicsState. The static
 * factories scale integers from 0 to 255 into the 0 to 1 range used by the components.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ColorConstants;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.content.render.PaintSpec;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.PdfNull;

/**
 * Sets the current fill or stroke color (G, g, RG, rg, K and k operators).
 */
public class ColorOperator3 extends ColorOperator implements ExtendedTextOperator
{
	/**
	 * Color components.
	 */

	protected float[] values;
	/**
	 * Color space of the components.
	 */
	protected ColorConverter colorSpace;
	/**
	 * True selects the stroke operators (uppercase keyword); false selects the fill operators
	 * (lowercase).
	 */
	protected boolean stroke;

	/**
	 * Stays null when the three-argument constructor gets null values or a component count other
	 * than 1, 3 or 4.
	 */
	private String operatorName;

	/**
	 * Sets the components, the color space, the stroke flag and the operator name.
	 */

	public ColorOperator3(float[] values, ColorConverter colorSpace, boolean stroke, String operatorName)
	{
		this.values = values;
		this.colorSpace = colorSpace;
		this.stroke = stroke;
		this.operatorName = operatorName;
	}

	public static ColorOperator3 createRgbStroke(int r, int g, int b)
	{
		// Each channel is divided by 255, so 255 becomes 1.0 and 128 becomes about 0.502.
		float[] components = { r / 255.0f, g / 255.0f, b / 255.0f };
		return new ColorOperator3(components, PdfNull.getInstance(), true, "RG");
	}

	public static ColorOperator3 createRgbStrokeFromInt(int color)
	{
		// Unpacks a 0xRRGGBB int, and the 0xFF masks drop any bits above the low 24. For example,
		// 0xFF8000 gives 1.0, about 0.502 and 0.0.
		float[] components = { (color >> 16 & 0xFF) / 255.0f, (color >> 8 & 0xFF) / 255.0f, (color & 0xFF) / 255.0f };
		return new ColorOperator3(components, PdfNull.getInstance(), true, "RG");
	}

	public static ColorOperator3 createRgbFill(int r, int g, int b)
	{
		float[] components = { r / 255.0f, g / 255.0f, b / 255.0f };
		return new ColorOperator3(components, PdfNull.getInstance(), false, "rg");
	}

	public static ColorOperator3 createRgbFillFromInt(int color)
	{
		float[] components = { (color >> 16 & 0xFF) / 255.0f, (color >> 8 & 0xFF) / 255.0f, (color & 0xFF) / 255.0f };
		return new ColorOperator3(components, PdfNull.getInstance(), false, "rg");
	}

	public static ColorOperator3 createGrayFill(int r)
	{
		float[] components = { r / 255.0f };
		return new ColorOperator3(components, Colors.getInstance(), false, "g");
	}

	/*
	 * Stroke gray
	 */
	public static ColorOperator3 createGrayStroke(int r)
	{
		float[] components = { r / 255.0f };
		return new ColorOperator3(components, Colors.getInstance(), true, "G");
	}

	public ColorOperator3(float[] values, ColorConverter colorSpace, boolean stroke)
	{
		// Delegates with a null name, then derives the name from the component count: 3 gives RG
		// or rg, 4 gives K or k, and 1 gives G or g.
		this(values, colorSpace, stroke, null);
		if (values != null)
		{
			if (values.length == 3)
			{
				if (stroke)
					operatorName = "RG";
				else
					operatorName = "rg";
			}
			else if (values.length == 4)
			{
				if (stroke)
					operatorName = "K";
				else
					operatorName = "k";
			}
			else if (values.length == 1)
			{
				if (stroke)
					operatorName = "G";
				else
					operatorName = "g";
			}
		}
	}

	@Override
	public void apply(ContentProcessor processor)
	{
		ColorConstants rs = processor.getRenderState();
		// Resolves again on every apply, so the paint follows the processor's current device color
		// space.
		ShapePainter sc = resolveColor(colorSpace, values, processor.getDeviceColorSpace());

		if (stroke)
		{
			rs.setStrokePaint(sc);
			rs.setStrokeColorSpace(colorSpace);
		}
		else
		{
			rs.setFillPaint(sc);
			rs.setFillColorSpace(colorSpace);
		}
	}

	public void write(ContentStreamWriter writer)
	{
		// Matches converters by identity (==), so only the shared getInstance objects match. A
		// null converter falls back on the component count, because && binds tighter than ||. A
		// converter that matches none of the three branches produces no output.
		if (colorSpace == null && values.length == 3 || colorSpace == PdfNull.getInstance())
		{
			if (stroke)
				writer.writeFloatsOperator("RG", values);
			else
				writer.writeFloatsOperator("rg", values);

		}
		else if (colorSpace == CmykColorSpace.getInstance())
		{
			if (stroke)
				writer.writeFloatsOperator("K", values);
			else
				writer.writeFloatsOperator("k", values);

		}
		else if (colorSpace == null && values.length == 1 || colorSpace == Colors.getInstance())
		{
			if (stroke)
				writer.writeFloatsOperator("G", values);
			else
				writer.writeFloatsOperator("g", values);
		}
	}

	/**
	 * @return the values
	 */
	public float[] getValues()
	{
		return values;
	}

	public boolean isVisible()
	{
		return stroke;
	}

	public ColorConverter getMetrics()
	{
		// Uses the same null fallback as write: a null converter reports PdfNull for 3 components
		// and Colors for 1. In every other case the field is returned unchanged, which may be
		// null.
		if (colorSpace == null && values.length == 3)
			return PdfNull.getInstance();
		if (colorSpace == null && values.length == 1)
			return Colors.getInstance();
		return colorSpace;
	}

	public void applyToState(GraphicsState gs)
	{
		if (stroke)
		{
			gs.dashArray = values;
			// Resolves against ColorConverter.XYZ_SPACE rather than a device space, so this path
			// needs no processor.
			gs.strokeColorSpace = resolveColor(colorSpace, values, ColorConverter.XYZ_SPACE);

			if (colorSpace == null)
			{
				if (values.length == 3)
					gs.fillPaint = new PaintSpec(PdfNull.getInstance());
				else
					// assume one component version
					gs.fillPaint = new PaintSpec(Colors.getInstance());
			}
			else
				gs.fillPaint = new PaintSpec(colorSpace);
		}
		else
		{
			gs.dashPhase = values;
			gs.fillColorSpace = resolveColor(colorSpace, values, ColorConverter.XYZ_SPACE);
			if (colorSpace == null)
			{
				if (values.length == 3)
					gs.strokePaint = new PaintSpec(PdfNull.getInstance());
				else
					// assume one component version
					gs.strokePaint = new PaintSpec(Colors.getInstance());
			}
			else
				gs.strokePaint = new PaintSpec(colorSpace);
		}
	}

	@Override
	public ContentOperator copy()
	{
		// The copy shares the same values array, so changing the components of one also changes
		// the other.
		return new ColorOperator3(values, colorSpace, stroke, operatorName);
	}

	@Override
	public String getOperatorName()
	{
		return operatorName;
	}
}
