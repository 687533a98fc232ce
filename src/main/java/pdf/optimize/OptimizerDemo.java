package pdf.optimize;

import com.solvalio.optimizer.ImageOutputOptions;
import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.optimizer.PDFOptimizer;
import com.solvalio.optimizer.OptimizeResults;
import com.solvalio.optimizer.ImageOptionsFactory;
import com.solvalio.optimizer.ImageInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;

/**
 * Command-line example that optimizes a fixed input file with every OptimizeOptions flag set to true. It also
 * supplies the per-image settings through b(ImageInfo) and prints each property change as a progress
 * line.
 */
public class OptimizerDemo implements ImageOptionsFactory, PropertyChangeListener {

	public static void main(String[] args){
		try {
			PDFOptimizer optimizer = new PDFOptimizer("C:\\test\\test.pdf", null);
			OptimizerDemo vp = new OptimizerDemo();
			optimizer.addStatusListener(vp);
			OptimizeOptions ops = new OptimizeOptions();
			
			ops.setDiscardAltImages(true);
			ops.setRemoveComments(true);
			ops.setRemoveBookmarks(true);
			ops.setDiscardDocInfo(true);
			ops.setRemoveEmbeddedFiles(true);
			ops.setRemoveFormFields(true);
			ops.setRemoveJavaScript(true);
			ops.setRemoveThumbnails(true);
			ops.setRemoveMetadata(true);
			ops.setDiscardLinks(true);
			ops.setCompressObjectsIntoStreams(true);
			ops.setRemoveUnusedResources(true);
			ops.setMergeDupImages(true);
			ops.setMergeDupFonts(true);
			ops.setCompressStreams(true);
			
			// Set the image options factory
			ops.setImageFilter(vp);
			
			// Perform the optimisations
			OptimizeResults results = optimizer.optimize(ops, "C:\\test\\test_opt.pdf");
			
			// Write the results
			FileOutputStream out = new FileOutputStream("c:\\test\\test_opt.xml");
			results.writeTo(out);
			out.flush();
			out.close();
			
			System.out.print("Done!");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public ImageOutputOptions createOptions(ImageInfo pdfImgInfo) {
		ImageOutputOptions rv = new ImageOutputOptions(0,0,pdfImgInfo.getWidth(),pdfImgInfo.getHeight());
		// When both checks match, c is called with 3 and then with 2, so the later call is the
		// last one applied.
		if (pdfImgInfo.isGray() || pdfImgInfo.isBw()) {
			rv.setCompression(3);
			rv.setColorType(4);
		}
		if (pdfImgInfo.isColor()) {
			rv.setCompression(2);
			rv.setQuality(0.8f);
		}
		// scale the output size down when either value exceeds 200
		if (pdfImgInfo.getHorizontalResolution() > 200 || pdfImgInfo.getVerticalResolution()> 200) {
			// The smaller ratio keeps both values within 200. With i()=400, c()=300 and b()=1000
			// the scale is min(0.5, 0.667)=0.5, so w=500. A zero divisor gives Infinity, so min
			// picks the other ratio.
			float scale = Math.min(200f/pdfImgInfo.getHorizontalResolution(), 200f/pdfImgInfo.getVerticalResolution());
			
			// Adding 0.5 before the int cast rounds non-negative values to the nearest integer.
			int w = (int) (pdfImgInfo.getWidth() * scale + 0.5);
			int h = (int) (pdfImgInfo.getHeight() * scale + 0.5);
			rv.setWidth(w);
			rv.setHeight(h);
		}
		
		return rv;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// The new value must be a String, or this cast throws ClassCastException.
		System.out.println("IN PROGRESS " + (String) e.getNewValue() + "...");
	}
}
