/*
 * Turns a WordprocessingML page background into a color and an optional image, read back through
 * the two Borderable getters. The constructor parses the hex color attribute when it is present.
 * It then checks only the first child element: if that is a VML background whose fill names a
 * relationship id, it fetches the picture for that id from the owning DocumentContext and keeps
 * the result of crop with a null argument. Either getter returns null when its part was not found.
 */
package com.solvalio.bb.docx;

import com.solvalio.layout.Borderable;
import com.solvalio.layout.ImageSource;
import com.solvalio.bb.docx.WordDocument2.WordDocumentException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBackground;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHexColor;
import com.solvalio.pdf.PDFException;
import com.microsoft.schemas.vml.CTFill;
import com.solvalio.ooxml.drawing.Drawable;
import com.solvalio.font2.Alignment;

import java.awt.Color;
import java.io.IOException;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class BackgroundFill implements Borderable {

	private DocumentContext owner;
	private Drawable fill;
	private Color color;

	public BackgroundFill(CTBackground background, DocumentContext owner) throws WordDocumentException, IOException, PDFException {
		STHexColor color2 = background.xgetColor();
		if (color2 != null) {
			color = Alignment.parseHexColor(color2).getColor();
		}
				
		// Set before the VML fill is read, because applyVmlFill looks up the picture through
		// owner.
		this.owner = owner;
		XmlCursor newCursor = background.newCursor();
		if (newCursor.toFirstChild()) {						
			XmlObject object = newCursor.getObject();
			if (object instanceof com.microsoft.schemas.vml.CTBackground) {
				applyVmlFill((com.microsoft.schemas.vml.CTBackground) object);
			}
		}
	}
	
	
	private void applyVmlFill(com.microsoft.schemas.vml.CTBackground object2) throws WordDocumentException, IOException, PDFException {
		CTFill fill2 = object2.getFill();
		if (fill2 != null) {
			// When both ids are set, the second id accessor wins; the plain id is only the
			// fallback.
			String fillId = fill2.getId2();
			if (fillId == null) {
				fillId = fill2.getId();
			}
			if (fillId != null) {
				ImageSource pictureData = owner.getPictureData(fillId);
				if (pictureData != null) {
					fill = pictureData.crop((int[]) null);
				}
			}
		}
	}


	@Override
	public Drawable getBorderStyle() {
		return fill;
	}

	@Override
	public Color getBorderColor() {
		return color;
	}

}
