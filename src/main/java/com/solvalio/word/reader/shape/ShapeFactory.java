/*
 * Collects the floating shapes and shape groups of a binary Word document from its OfficeArt
 * drawing containers, and returns a flat copy of its picture list. Groups become GroupShape trees
 * that gather their own members, so the walk here never descends into a group.
 */
package com.solvalio.word.reader.shape;

import com.solvalio.bb.word.WordDocument2;
import com.solvalio.office.OfficeException;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Picture;
import com.solvalio.util.LicenseValidator;

import java.util.ArrayList;
import java.util.List;

public class ShapeFactory {

	public static List<ShapeProperties> getShapes(HWPFDocument document, WordDocument2 container) {

		List<ShapeProperties> floats = new ArrayList<ShapeProperties>();
		// The containers are copied into a new list of plain records so collectShapes can recurse
		// using the same list type.
		collectShapes(new ArrayList<EscherRecord>(document.getOfficeArtContent().getSpgrContainers()), floats, container);
		return floats;
	}

	public static List<Picture> getPictures(HWPFDocument document) {
		List<Picture> pics = new ArrayList<Picture>();
		// A new list, so callers can change it without touching the list the picture table
		// returned.
		pics.addAll(document.getPicturesTable().getAllPictures());
		return pics;
	}

	// Walks the drawing containers and collects every shape and shape group found in them
	private static void collectShapes(List<EscherRecord> selectedList, List<ShapeProperties> floats, WordDocument2 container) {
		// Drawing and drawing-group containers are walked recursively; other containers and
		// non-container records are skipped.
		for (EscherRecord er : selectedList) {
			if (er instanceof EscherContainerRecord) {
				if (ShapeGroupContainer.isGroupContainer(er)) {
					try {
						floats.add(createGroup(new ShapeGroupContainer((EscherContainerRecord) er), container));
					} catch (OfficeException e) {
						LicenseValidator.debugPrint("Could not parse OfficeArt Shape: " + er);
					}
				} else if (ShapeContainer.isShapeContainer(er)) {
					floats.add(createShape(new ShapeContainer((EscherContainerRecord) er), container));
				} else if (er.getRecordId() == EscherContainerRecord.DG_CONTAINER || er.getRecordId() == EscherContainerRecord.DGG_CONTAINER) {
					collectShapes(er.getChildRecords(), floats, container);
				}
			}
		}
	}

	public static ShapeGroup createGroup(ShapeGroupContainer container, WordDocument2 doc2) throws OfficeException {
		return new GroupShape(container, doc2);
	}

	public static ShapeProperties createShape(ShapeContainer container, WordDocument2 doc2) {
		return new FloatingShape(container, doc2);
	}
}
