/*
 * Runs a command-line demo that optimizes one PDF with most cleanup options on, using this class
 * as the image filter. It then prints the sizes before and after and the result tree, and saves
 * the results as XML. createOptions picks compression and color codes by image kind and scales
 * images down to a resolution cap of 200. Any exception is caught and printed.
 */
package pdf.optimize;

import java.beans.PropertyChangeEvent;
import java.io.FileOutputStream;

public class OptimizeExample implements com.solvalio.optimizer.ImageOptionsFactory {

	/**
	 * Runs the sample from the command line.
	 */
	public static void main(String[] args) {
		runOptimizeDemo(args);
	}

	public static void runOptimizeDemo(String[] args) {

		try {
			com.solvalio.optimizer.PDFOptimizer otpimizer = new com.solvalio.optimizer.PDFOptimizer("C:\\test\\myfile.pdf",null); //$NON-NLS-1$

			// set options
			com.solvalio.optimizer.OptimizeOptions options = new com.solvalio.optimizer.OptimizeOptions();

			options.setDiscardAltImages(true);
			options.setRemoveComments(true);
			options.setRemoveBookmarks(true);
			options.setDiscardDocInfo(true);
			options.setRemoveEmbeddedFiles(true);

			options.setRemoveFormFields(true);
			options.setRemoveJavaScript(true);
			options.setRemoveThumbnails(true);
			options.setRemoveMetadata(true);
			options.setDiscardLinks(true);

			options.setCompressObjectsIntoStreams(true);
			options.setRemoveUnusedResources(true);
			options.setMergeDupImages(true);
			options.setMergeDupFonts(true);
			options.setCompressStreams(true);

			// Each image in the document is passed to createOptions below to choose its output
			// settings.
			options.setImageFilter(new OptimizeExample());
			options.setImageFilter(new OptimizeExample());

			// Writes the optimized file to the second path and returns the results printed below.
			com.solvalio.optimizer.OptimizeResults audit = otpimizer.optimize(options,
					"C:\\test\\myfile_opt.pdf"); //$NON-NLS-1$

			System.out.println("Optimize file saved!"); //$NON-NLS-1$

			// print results
			System.out.println("originalBytes " + audit.getOriginalBytes()); //$NON-NLS-1$
			System.out.println("newBytes " + audit.getNewBytes()); //$NON-NLS-1$
			if (audit.getResults() != null) {
				for (com.solvalio.optimizer.OptimizeResult results : audit.getResults()) {
					printResultTree(results);
				}
			}
			System.out.println("Optimize results output to the console!"); //$NON-NLS-1$

			// save the results as xml
			FileOutputStream fout = new FileOutputStream(
					"c:\\test\\myfile_opt_results.xml"); //$NON-NLS-1$
			audit.writeTo(fout);
			fout.flush();
			fout.close();
			System.out.println("Optimize results saved!"); //$NON-NLS-1$

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Filter that sets gray and black and white images to compression code 3 with color code 4,
	 * color images to compression code 2 with quality 0.8, and scales down images that exceed
	 * 200 in either direction.
	 */
	public com.solvalio.optimizer.ImageOutputOptions createOptions(com.solvalio.optimizer.ImageInfo ii) {
		// Starts from codes 0 and the image's own size, so an image of none of the three kinds
		// keeps these unless it is scaled.
		com.solvalio.optimizer.ImageOutputOptions parms = new com.solvalio.optimizer.ImageOutputOptions(0, 0,
				ii.getWidth(), ii.getHeight());
		
		if ((ii.isGray() || ii.isBw()) )
		{
			parms.setCompression(3);
			parms.setColorType(4);
		}
		
		// Checked after the gray branch, so an image reporting both gray and color gets
		// compression 2 but keeps color type 4.
		if (ii.isColor()) {
			parms.setCompression(2);
			parms.setQuality(0.80f);
		}
		
		// The smaller ratio is used so both resolutions end at or below 200; a ratio of 0.5 turns
		// a 1200-pixel width into 600.
		if (ii.getHorizontalResolution() > 200 	|| ii.getVerticalResolution() > 200) {
			float averageScale = Math.min(200 / ii.getHorizontalResolution(), 200
					/ ii.getVerticalResolution());
			int width = (int) (ii.getWidth() * averageScale + .5);
			int height = (int) (ii.getHeight() * averageScale + .5);
			parms.setWidth(width);
			parms.setHeight(height);
		}
		return parms;
	}
	
	public void printProgress(PropertyChangeEvent arg0) {
		System.out.println("IN PROGRESS " +  (String)arg0.getNewValue() + "..."); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	
	/**
	 * Prints each node before its children, depth first and without indentation; a null child list
	 * ends that branch.
	 */
	public static void printResultTree(com.solvalio.optimizer.OptimizeResult r) {
		System.out.println(r.getName() + " " + r.getSize()); //$NON-NLS-1$
		if (r.getChildren() != null) {
			for (com.solvalio.optimizer.OptimizeResult sub : r.getChildren()) {
				printResultTree(sub);
			}
		}
	}
}
