/*
 * Parses the hand-written slide part held in SLIDE through DrawingReaderFactory.parseMaster, then
 * checks the shape models built for its title placeholder, its picture and its table, including
 * conversions from EMU to points. It also checks that parseParts refuses the slide, which is not a
 * theme. A last test parses the theme of a blank Apache POI slide show and checks that the bg and
 * tx scheme names resolve to its light and dark slots.
 */
package com.solvalio.drawing.dml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.office.OfficeException;
import com.solvalio.presentation.render.model.Shape2;
import com.solvalio.presentation.render.model.SlideMasterData;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reads a slide part the way the PowerPoint conversion does (through the slide parser) and checks
 * the shape models built from it.
 */
public class PresentationPartTest {

	/**
	 * The spTree holds, in this order, a title placeholder with no idx, a picture placeholder with
	 * idx 1 and an offset, and a graphic frame with a two-by-two table; that order fixes the shape
	 * indexes the test reads.
	 */
	private static final String SLIDE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<p:sld xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\""
			+ " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\""
			+ " xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\">"
			+ "<p:cSld><p:spTree>"
			+ "<p:nvGrpSpPr><p:cNvPr id=\"1\" name=\"\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr/>"
			+ "<p:sp><p:nvSpPr><p:cNvPr id=\"2\" name=\"Title\"/><p:cNvSpPr/><p:nvPr><p:ph type=\"title\"/></p:nvPr></p:nvSpPr>"
			+ "<p:spPr/></p:sp>"
			+ "<p:pic><p:nvPicPr><p:cNvPr id=\"3\" name=\"Picture\"/><p:cNvPicPr/><p:nvPr><p:ph type=\"pic\" idx=\"1\"/></p:nvPr></p:nvPicPr>"
			+ "<p:blipFill><a:blip r:embed=\"rId2\"/></p:blipFill>"
			+ "<p:spPr><a:xfrm><a:off x=\"12700\" y=\"25400\"/><a:ext cx=\"127000\" cy=\"254000\"/></a:xfrm></p:spPr></p:pic>"
			+ "<p:graphicFrame><p:nvGraphicFramePr><p:cNvPr id=\"4\" name=\"Table\"/><p:cNvGraphicFramePr/><p:nvPr/></p:nvGraphicFramePr>"
			+ "<p:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"2743200\" cy=\"741680\"/></p:xfrm>"
			+ "<a:graphic><a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/table\">"
			+ "<a:tbl><a:tblGrid><a:gridCol w=\"914400\"/><a:gridCol w=\"1828800\"/></a:tblGrid>"
			+ "<a:tr h=\"370840\"><a:tc><a:txBody><a:bodyPr/><a:p><a:r><a:t>A</a:t></a:r></a:p></a:txBody><a:tcPr/></a:tc>"
			+ "<a:tc><a:txBody><a:bodyPr/><a:p/></a:txBody><a:tcPr/></a:tc></a:tr>"
			+ "<a:tr h=\"370840\"><a:tc><a:txBody><a:bodyPr/><a:p/></a:txBody><a:tcPr/></a:tc>"
			+ "<a:tc><a:txBody><a:bodyPr/><a:p/></a:txBody><a:tcPr/></a:tc></a:tr>"
			+ "</a:tbl></a:graphicData></a:graphic></p:graphicFrame>"
			+ "</p:spTree></p:cSld></p:sld>";

	/**
	 * getShapes lists the shapes of the spTree; the tree's own group properties do not become a
	 * shape, so three shapes come back.
	 */
	private static List<Shape2> readShapes() throws Exception {
		SlideMasterData slide = new DrawingReaderFactory()
				.parseMaster(new ByteArrayInputStream(SLIDE.getBytes(StandardCharsets.UTF_8)));
		return slide.getShapes();
	}

	@Test
	public void readsTextPictureAndTableShapes() throws Exception {
		List<Shape2> shapes = readShapes();
		assertEquals(3, shapes.size());

		PlaceholderShape title = (PlaceholderShape) shapes.get(0);
		assertTrue(title.isVisible());
		// a ph element without idx counts as placeholder index 0
		assertEquals(Integer.valueOf(0), title.getLevel());
		assertEquals(PlaceholderType.title, title.getPlaceholderType());

		Picture2 picture = (Picture2) shapes.get(1);
		// The picture's idx 1 becomes its level, and its type pic is read back through getBorder.
		assertEquals(Integer.valueOf(1), picture.getLevel());
		assertEquals(PlaceholderType.pic, picture.getBorder());
		assertNotNull(picture.getFrame().getNamed());
		// The offset x of 12700 EMU is exactly one point, since a point is 12700 EMU.
		assertEquals(1.0, picture.getFontStyle().getPositioning().getOffset().getX(), 1e-6);

		Table2 table = (Table2) shapes.get(2);
		assertFalse(table.isVisible());
		// The table's frame has no ph element, so no placeholder type comes back.
		assertNull(table.getBorder());
		// The grid widths of 914400 and 1828800 EMU divide by 12700 to 72 and 144 points.
		assertEquals(Arrays.asList(72f, 144f), table.getColumnWidths());
		assertEquals(2, table.getRows().size());
		// A row height of 370840 EMU is 29.2 points, which as a float needs the small tolerance.
		assertEquals(29.2f, table.getRows().get(0).getRowHeight(), 1e-3f);
	}

	@Test
	public void rejectsPartThatIsNoTheme() {
		// The part's root is p:sld and not a theme, so parseParts throws OfficeException.
		assertThrows(OfficeException.class, () -> new DrawingReaderFactory()
				.parseParts(new ByteArrayInputStream(SLIDE.getBytes(StandardCharsets.UTF_8))));
	}

	/** The background scheme colors read the theme's light slots and the text ones its dark slots. */
	@Test
	public void backgroundAndTextSchemeColorsReadLightAndDarkSlots() throws Exception {
		// A new POI slide show carries a default master and theme, and that theme's part stream is
		// what parseParts reads here.
		try (org.apache.poi.xslf.usermodel.XMLSlideShow ppt = new org.apache.poi.xslf.usermodel.XMLSlideShow()) {
			com.solvalio.drawing.model.ColorScheme theme = new com.solvalio.m.slides.ThemeColorResolver(new DrawingReaderFactory()
					.parseParts(ppt.getSlideMasters().get(0).getTheme().getPackagePart().getInputStream()));
			// bg1 reads the first light slot and tx1 the first dark slot, which in this theme are
			// expected to be white and black.
			assertEquals(java.awt.Color.WHITE, theme.getColorByName("bg1"));
			assertEquals(java.awt.Color.BLACK, theme.getColorByName("tx1"));
			// The second slots follow the same rule: bg2 must equal lt2 and tx2 must equal dk2,
			// whatever colours the theme holds.
			assertEquals(theme.getColorByName("lt2"), theme.getColorByName("bg2"));
			assertEquals(theme.getColorByName("dk2"), theme.getColorByName("tx2"));
		}
	}
}
