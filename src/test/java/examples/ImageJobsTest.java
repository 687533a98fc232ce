package examples;

import static jobs.JobRun.main;
import static jobs.JobRun.pdfBytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.graphics.ProcessDocument;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The image samples: PDF pages to JPEG (plain and watermarked), TIFF to PDF, each run by its main;
 * the images applet (DemoApplet, a JApplet that cannot be made headless) through the DemoPanel it
 * shows, whose Convert writes one image per page.
 */
public class ImageJobsTest {

	@TempDir
	Path dir;

	/** input.pdf: two letter pages with a large black word. */
	private File input() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		for (int i = 0; i < 2; i++) {
			Graphics2D g = doc.addBlankPage(612, 792).createGraphics();
			g.setColor(Color.black);
			g.setFont(new Font("SansSerif", Font.BOLD, 60));
			g.drawString("PAGE", 72, 700);
			g.dispose();
		}
		File f = dir.resolve("input.pdf").toFile();
		doc.saveDocument(f.getAbsolutePath());
		return f;
	}

	/** Pixels whose three channels all lie in [low, high]. */
	private static int pixels(BufferedImage image, int low, int high) {
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
				if (r >= low && r <= high && g >= low && g <= high && b >= low && b <= high) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void pdfToJpegDemoWritesEachPageAt150Dpi() throws Exception {
		input();
		String out = main(dir, "examples.PdfToJpegDemo");
		for (int i = 0; i < 2; i++) {
			BufferedImage image = ImageIO.read(dir.resolve("output_" + i + ".jpg").toFile());
			assertEquals(1275, image.getWidth(), out);
			assertEquals(1650, image.getHeight(), out);
			assertTrue(pixels(image, 0, 60) > 2000, out);
		}
	}

	/** input.pdf: one 200 x 200 point page painting shading /Sh0, given by the shading object shading. */
	private void shadingInput(String shading) throws Exception {
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Resources << /Shading << /Sh0 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length 7 >>\nstream\n/Sh0 sh\nendstream", shading };
		java.nio.file.Files.write(dir.resolve("input.pdf"), pdfBytes(objs));
	}

	/** Whether the pixel at x, y (at 150 dpi) has the colour rgb, give or take JPEG noise. */
	private static boolean near(BufferedImage image, int x, int y, int rgb) {
		Color c = new Color(image.getRGB(x, y)), e = new Color(rgb);
		return Math.abs(c.getRed() - e.getRed()) < 16 && Math.abs(c.getGreen() - e.getGreen()) < 16 && Math.abs(c.getBlue() - e.getBlue()) < 16;
	}

	/** Red to blue between the circles of radius 20 and 80 about the page centre: halfway is purple, inside the start circle is unpainted. */
	@Test
	public void pdfToJpegDemoPaintsARadialShadingBetweenItsCircles() throws Exception {
		shadingInput("<< /ShadingType 3 /ColorSpace /DeviceRGB /Coords [100 100 20 100 100 80] /Function << /FunctionType 2 /Domain [0 1] /C0 [1 0 0] /C1 [0 0 1] /N 1 >> >>");
		String out = main(dir, "examples.PdfToJpegDemo");
		BufferedImage image = ImageIO.read(dir.resolve("output_0.jpg").toFile());
		assertTrue(near(image, 104, 208, 0x800080), out);
		assertTrue(near(image, 208, 208, 0xFFFFFF), out);
	}

	/** A red free-form triangle whose vertices (2-bit flag, 8-bit coordinates and colours) each end with 6 padding bits. */
	@Test
	public void pdfToJpegDemoPaintsAFreeFormTriangleWithPaddedVertices() throws Exception {
		StringBuilder data = new StringBuilder();
		for (int[] v : new int[][] { { 20, 20 }, { 180, 20 }, { 100, 180 } }) {
			long bits = ((((long) v[0] << 8 | v[1]) << 24 | 0xFF0000) << 6);
			for (int i = 5; i >= 0; i--) {
				data.append((char) ((bits >> (8 * i)) & 0xFF));
			}
		}
		shadingInput("<< /ShadingType 4 /ColorSpace /DeviceRGB /BitsPerCoordinate 8 /BitsPerComponent 8 /BitsPerFlag 2 /Decode [0 255 0 255 0 1 0 1 0 1] /Length 18 >>\nstream\n" + data + "\nendstream");
		String out = main(dir, "examples.PdfToJpegDemo");
		BufferedImage image = ImageIO.read(dir.resolve("output_0.jpg").toFile());
		assertTrue(near(image, 208, 250, 0xFF0000), out);
	}

	/** A red 2 x 2 lattice-form mesh whose vertices (8-bit coordinates, 4-bit colours) each end with 4 padding bits. */
	@Test
	public void pdfToJpegDemoPaintsALatticeMeshWithPaddedVertices() throws Exception {
		StringBuilder data = new StringBuilder();
		for (int[] v : new int[][] { { 20, 20 }, { 180, 20 }, { 20, 180 }, { 180, 180 } }) {
			long bits = (((long) v[0] << 8 | v[1]) << 12 | 0xF00) << 4;
			for (int i = 3; i >= 0; i--) {
				data.append((char) ((bits >> (8 * i)) & 0xFF));
			}
		}
		shadingInput("<< /ShadingType 5 /ColorSpace /DeviceRGB /BitsPerCoordinate 8 /BitsPerComponent 4 /VerticesPerRow 2 /Decode [0 255 0 255 0 1 0 1 0 1] /Length 16 >>\nstream\n" + data + "\nendstream");
		String out = main(dir, "examples.PdfToJpegDemo");
		BufferedImage image = ImageIO.read(dir.resolve("output_0.jpg").toFile());
		assertTrue(near(image, 312, 312, 0xFF0000), out);
	}

	@Test
	public void watermarkDemoDrawsTheWatermarkOverThePage() throws Exception {
		input();
		String out = main(dir, "examples.WatermarkDemo");
		BufferedImage image = ImageIO.read(dir.resolve("output_1.jpg").toFile());
		assertEquals(1275, image.getWidth(), out);
		// the page text, and the half transparent grey of the watermark over white
		assertTrue(pixels(image, 0, 60) > 2000, out);
		assertTrue(pixels(image, 180, 200) > 10000, out);
	}

	@Test
	public void tiffToPdfDemoMakesAPagePerTiffImage() throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(dir.resolve("input.tif").toFile())) {
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (int i = 0; i < 2; i++) {
				BufferedImage image = new BufferedImage(200, 100 + 50 * i, BufferedImage.TYPE_INT_RGB);
				writer.writeToSequence(new IIOImage(image, null, null), null);
			}
			writer.endWriteSequence();
		}
		String out = main(dir, "examples.TiffToPdfDemo");
		ProcessDocument doc = new ProcessDocument(dir.resolve("output.pdf").toString(), null);
		assertEquals(2, doc.getPageCount(), out);
		assertEquals(2.0, doc.getPage(0).getDisplayWidth() / doc.getPage(0).getDisplayHeight(), 0.01, out);
		assertEquals(200.0 / 150, doc.getPage(1).getDisplayWidth() / doc.getPage(1).getDisplayHeight(), 0.01, out);
	}

	@Test
	public void demoPanelConvertWritesAnImagePerPage() throws Exception {
		Vector<File> files = DemoPanel.convert(input(), dir.resolve("page.png").toFile(), 72, null);
		assertEquals(2, files.size());
		BufferedImage image = ImageIO.read(files.get(1));
		assertEquals(612, image.getWidth());
		assertTrue(pixels(image, 0, 60) > 500);
	}
}
