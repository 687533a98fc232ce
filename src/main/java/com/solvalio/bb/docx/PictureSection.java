/*
 * Adapts a POI XWPFPictureData to the layout's image source. Bytes and name come from the picture
 * and its package part, and the MIME type getter returns POI's suggested file extension. All four
 * size getters report zero.
 */
package com.solvalio.bb.docx;

import com.solvalio.font2.FontResolver;
import com.solvalio.layout.AbstractImageSource;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;

public class PictureSection extends AbstractImageSource {
	private XWPFPictureData picture = null;

	public PictureSection(XWPFPictureData pictureData, int res, FontResolver resolver) {
		super(resolver);
		picture = pictureData;
		// resolution is a field inherited from AbstractImageSource and is stored as given.
		resolution = res;
	}

	public String getPackagePartName() {
		return picture.getPackagePart().getPartName().getName();
	}

	@Override
	public String getMimeType() {
		return picture.suggestFileExtension();
	}

	@Override
	public byte[] getData() {
		return picture.getData();
	}

	@Override
	public String getImageName() {
		return getPackagePartName();
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getOriginalWidth() {
		return 0;
	}

	@Override
	public int getOriginalHeight() {
		return 0;
	}
}
