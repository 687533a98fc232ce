/*
 * Loads a document's shapes and pictures once, wrapping each picture as an image source; null
 * pictures keep null slots so indexes stay aligned. Shape lookups search nested groups by id, and
 * picture lookups fall back to the last picture.
 */
package com.solvalio.word.reader.shape;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Picture;
import com.solvalio.layout.ImageSource;
import com.solvalio.bb.word.PictureImage;
import com.solvalio.bb.word.WordDocument2;

import java.util.ArrayList;
import java.util.List;

public class ShapeCollection {

	private List<ShapeProperties> shapes;
	private List <ImageSource>pictures;
	
	public ShapeCollection(HWPFDocument poi, WordDocument2 context) {
		shapes = ShapeFactory.getShapes(poi, context);
		List<Picture> pp = ShapeFactory.getPictures(poi);
		pictures = new ArrayList<ImageSource>(pp.size());
		for (Picture p : pp) {
			pictures.add(p == null ? null : new PictureImage(p, context.getIndex()));
		}
	}

	/**
	 * Depth-first: a group is matched before its children, and the first match in list order wins.
	 */
	private ShapeProperties findShape(int id, List<? extends ShapeProperties> shapes) {
		for (ShapeProperties sp : shapes) {
			if (sp.getShapeId() == id)
				return sp;
			if (sp instanceof ShapeGroup) {
				ShapeProperties ss = findShape(id, ((ShapeGroup) sp).getChildShapes());
				if (ss != null)
					return ss;
			}
		}
		return null;
	}
	
	public ShapeProperties getShape(int drawingIndex) {
		return findShape(drawingIndex, shapes);
	}

	/**
	 * Any index outside the list falls back to the last picture, so 7 with three pictures returns
	 * index 2; the result is null only when there are no pictures.
	 */
	public ImageSource getPicture(int pictureIndex) {
		if (pictureIndex >= 0 && pictureIndex < pictures.size())
			return pictures.get(pictureIndex);

		if (!pictures.isEmpty())
			return pictures.get(pictures.size() - 1);

		return null;
	}

}
