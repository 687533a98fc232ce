package com.solvalio.ooxml.drawing2;

import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.bb.docx.WordDocument2;
import com.solvalio.layout.ImageSource;
import com.solvalio.ooxml.drawing.ImageFilter;
import com.solvalio.ooxml.drawing.ShapeFormat;
import com.solvalio.ooxml.drawing.ShapeStyle;
import com.solvalio.util.LicenseValidator;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlip;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlipFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRelativeRect;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;

/**
 * A DrawingML picture (pic:pic): the image its blip refers to, the crop of its source rectangle,
 * its duotone effect and the format of its spPr.
 */
public class PictureSource implements ShapeStyle {
	private CTPicture picture;
	private DocumentContext context;
	private ThemeResolver themeRes;

	public PictureSource(CTPicture picture, DocumentContext context, ThemeResolver themeRes) {
		this.picture = picture;
		this.context = context;
		this.themeRes = themeRes;
	}

	private CTBlip getBlip() {
		CTBlipFillProperties fill = picture.getBlipFill();
		// A blip fill without a blip gives null, so a picture with no image data yields no images.
		return fill != null && fill.isSetBlip() ? fill.getBlip() : null;
	}

	/**
	 * The embedded image, else the linked one; an image the document cannot give is left out.
	 */
	@Override
	public List<ImageSource> getImages() {
		List<ImageSource> images = new ArrayList<ImageSource>();
		CTBlip blip = getBlip();
		if (blip != null) {
			// When both are set, the embed id is used rather than the link id.
			String id = blip.isSetEmbed() ? blip.getEmbed() : (blip.isSetLink() ? blip.getLink() : null);
			// An empty id is treated like a missing one.
			if (id != null && !id.isEmpty()) {
				try {
					ImageSource image = context.getPictureData(id);
					if (image != null)
						images.add(image);
				} catch (WordDocument2.WordDocumentException e) {
					// An image that cannot be loaded is logged and dropped, and the list comes
					// back without it.
					LicenseValidator.logThrowable(e);
				}
			}
		}
		return images;
	}

	@Override
	public ShapeFormat getFormat() {
		return picture.getSpPr() != null ? new ShapePropertiesFormat(picture.getSpPr(), themeRes) : null;
	}

	/**
	 * The crop of the source rectangle as left, top, right and bottom insets in 1/100000 of the
	 * image size, or null when the picture is not cropped.
	 */
	@Override
	public int[] getDashPattern() {
		CTBlipFillProperties fill = picture.getBlipFill();
		if (fill == null || !fill.isSetSrcRect())
			return null;
		CTRelativeRect r = fill.getSrcRect();
		// A side that is not set counts as 0; a srcRect with only l="25%" gives {25000, 0, 0, 0}.
		return new int[] { percent(r.isSetL() ? r.xgetL() : null), percent(r.isSetT() ? r.xgetT() : null),
				percent(r.isSetR() ? r.xgetR() : null), percent(r.isSetB() ? r.xgetB() : null) };
	}

	private static int percent(org.openxmlformats.schemas.drawingml.x2006.main.STPercentage p) {
		if (p == null)
			return 0;
		// Accepts both the plain number form and the percent-string form of the attribute.
		return org.apache.poi.ooxml.util.POIXMLUnits.parsePercent(p);
	}

	/**
	 * The duotone effect of the blip, read by BlipDuotone from the blip's JAXB form.
	 */
	@Override
	public List<ImageFilter> getEffects() {
		CTBlip blip = getBlip();
		// Only the duotone effect is read; a blip without one gives no effects.
		if (blip == null || blip.sizeOfDuotoneArray() == 0)
			return Collections.emptyList();
		try {
			// BlipDuotone reads the JAXB model, so the XMLBeans blip is unmarshalled from its DOM
			// node.
			org.docx4j.dml.CTBlip jaxbBlip = JAXBContext.newInstance(org.docx4j.dml.CTBlip.class).createUnmarshaller()
					.unmarshal(blip.getDomNode(), org.docx4j.dml.CTBlip.class).getValue();
			return Collections.<ImageFilter> singletonList(new BlipDuotone(jaxbBlip, themeRes));
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			// When the conversion fails, the failure is logged and no effects are returned;
			// nothing is thrown.
			return Collections.emptyList();
		}
	}
}
