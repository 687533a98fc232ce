package process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The process card stamps a turned page where it is shown: the text at the top left.
 */
public class ProcessPanelRotationTest {

	@TempDir
	File dir;

	@Test
	public void theStampOfATurnedPageIsAtTheTopLeftAsShown() throws Exception {
		ProcessDocument source = new ProcessDocument();
		// Turned 90 degrees, the 612 x 792 page is shown upright as 792 wide.
		source.addBlankPage(612, 792).setRotation(90);
		File in = new File(dir, "in.pdf");
		File out = new File(dir, "out.pdf");
		source.saveDocument(in.getAbsolutePath());
		ProcessPanel.stamp(in, out, "Processed", null);

		// rendered upright: 792 wide; the red stamp text lies within its top left corner
		BufferedImage image = new ProcessDocument(out, null).getPage(0).renderToCustomImage(0);
		assertEquals(792, image.getWidth());
		int maxX = -1, maxY = -1;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				// A pixel counts as stamp red when red is above 200 and green and blue are both
				// below 80.
				if (((rgb >> 16) & 0xff) > 200 && ((rgb >> 8) & 0xff) < 80 && (rgb & 0xff) < 80) {
					maxX = Math.max(maxX, x);
					maxY = Math.max(maxY, y);
				}
			}
		}
		// The stamp's right edge lies between 36 and 150 and its bottom above 40, in the rendered
		// image's pixels.
		assertTrue(maxX > 36 && maxX < 150 && maxY < 40, maxX + "," + maxY);
	}
}
