package com.solvalio.resize;

import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.optimizer.PDFOptimizer;

public class ScalingDemo {
	public static void main(String args[]) {
		try{ 
		// A license must be registered before the optimizer is created or used.
		PDFOptimizer.registerLicense("YOUR_LICENSE_KEY");
			
		//initialize the optimizer with the input pdf
		PDFOptimizer po = new PDFOptimizer("c:/pdfs/auto/test27.pdf", null);

		//merged box contains all optimizer options
		OptimizeOptions mb = new OptimizeOptions();
		
		// The scaler decides how each image is resized when the document is optimized.
		mb.setImageFilter(new SizeScaler(2));
		
		po.optimize(mb, "c:/pdfs/auto/test27-opt.pdf");
		
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
